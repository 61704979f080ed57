/*
 * Keeps the app's per-user settings in one preferences file, each value under its own key:
 * bookmarks text, first-launch and delivery flags, city, parent-city and contractor ids, a sort
 * value, and login credentials. Getters fall back to a default when a key is absent: null for
 * strings, 0 for ids, true for both flags. Password and token are the only values changed on the
 * way in and out. They are encrypted with EncryptionUtils and Base64-encoded on write, and decoded
 * and decrypted on read, so setUserCredentials and getUserCredentials must change together.
 */
package ru.galtavan.mobapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alretor.utility.EncryptionUtils;

import ru.galtavan.mobapp.settings.UserCredentials;

/**
 * All values live in the private "galtavan" preferences file. Every setter calls commit(), which
 * writes synchronously, so the setter blocks until the write finishes and its boolean result
 * reports whether the write succeeded.
 */
public class SharedPreferencesUtils {

    private static String TAG = "SharedPreferencesUtils";

    private static final String GALTAVAN_PREFERNCES_KEY = "galtavan";
    private static final String USER_LOGIN_KEY = "galtavan_login";
    private static final String USER_PASSWORD_KEY = "galtavan_password";
    private static final String USER_PROVIDER_KEY = "social_provider";
    private static final String USER_TOKEN_KEY = "socoial_token";

    private static final String CITY_ID_KEY = "city_id";
    private static final String PARENT_CITY_ID_KEY = "parent_city_id";
    private static final String USER_CONTRACTOR_KEY = "user_contractor";

    /**
     * The same key goes to both encryptMsg and decryptMsg, so stored password and token are read
     * back with the key they were written with.
     */
    private static String secretKey = "SECRET_KEY_PLACEHOLDER";

    private final static String USER_BOOKMARKS = "bookmarks";
    private static final String IS_FIRST_LAUNCH_KEY = "is_first_launch";

    private static final String SORT_KEY = "sort_key";
    private static final String SHARED_PRE_KEY = "parent_city_id";

    public static boolean putBookmarks(Context context, String bookmarks) {
        SharedPreferences prefs = context.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE);
        return prefs.edit().putString(USER_BOOKMARKS, bookmarks).commit();
    }

    /**
     * Returns null when nothing is stored, including after clearBookmarks.
     */
    public static String getBookmarks(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE);
        return prefs.getString(USER_BOOKMARKS, null);
    }

    public static boolean clearBookmarks(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE);
        // Removes the key rather than storing an empty string, so getBookmarks returns null again.
        return prefs.edit().remove(USER_BOOKMARKS).commit();
    }

    /**
     * Reads true until setIsFirstLaunch has stored false.
     */
    public static boolean isFirstLaunch(Context context) {
        return context.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE)
                .getBoolean(IS_FIRST_LAUNCH_KEY, true);
    }

    public static boolean setIsFirstLaunch(Context ctx, boolean isFirst) {
        SharedPreferences prefs = ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(IS_FIRST_LAUNCH_KEY, isFirst).commit();
    }

    public static boolean setUserCityId(Context ctx, int cityId) {
        SharedPreferences prefs = ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE);
        return prefs.edit().putInt(CITY_ID_KEY, cityId).commit();
    }

    public static boolean setUserParentCityId(Context ctx, int cityId) {
        SharedPreferences prefs = ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE);
        return prefs.edit().putInt(PARENT_CITY_ID_KEY, cityId).commit();
    }

    /**
     * Used only as a key name, shared by the setter and getter below.
     */
    private static String deliveryAvailability = "delivery_availability";

    public static boolean setDeliveryAvailability(Context ctx, boolean availability) {
        SharedPreferences prefs = ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(deliveryAvailability, availability).commit();
    }

    public static Boolean isDeliveryAvailable(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE);
        // An unset flag reads as available; the boxed Boolean is never null here, because a
        // default is supplied.
        return prefs.getBoolean(deliveryAvailability, true);
    }

    public static boolean isParentCitySelected(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE);
        // Both ids default to 0, so with neither stored they compare equal and the result is true.
        // City 12 with parent 12 gives true; city 12 with no parent stored gives false.
        int cityId = prefs.getInt(CITY_ID_KEY, 0);
        int parentCityId = prefs.getInt(PARENT_CITY_ID_KEY, 0);
        return cityId == parentCityId;
    }

    public static int getUserCityId(Context ctx) {
        return ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE)
                .getInt(CITY_ID_KEY, 0);
    }

    public static int getUserParentCityId(Context ctx) {
        // The only getter here that accepts a null context; it returns 0, the same value as a
        // missing key.
        if (ctx != null) {
            return ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE)
                    .getInt(PARENT_CITY_ID_KEY, 0);
        } else {
            return 0;
        }
    }

    public static int getUserContractorId(Context ctx) {
        return ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE)
                .getInt(USER_CONTRACTOR_KEY, 0);
    }

    public static boolean setUserContractorId(Context ctx, int contractorId) {
        SharedPreferences prefs = ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE);
        return prefs.edit().putInt(USER_CONTRACTOR_KEY, contractorId).commit();
    }

    public static boolean setUserCredentials(Context ctx, UserCredentials credentials) {
        String password = credentials.getPassword();
        String token = credentials.getToken();

        // A null password or token skips encryption and reaches the editor as null.
        if (password != null) {
            try {
                // Base64.DEFAULT here must match the flag used by Base64.decode in
                // getUserCredentials.
                password = Base64.encodeToString(EncryptionUtils.encryptMsg(credentials.getPassword(), secretKey), Base64.DEFAULT);
            } catch (Exception e) {
                Logger.logE(TAG, e.getMessage());
            }
        }

        if (token != null) {
            try {
                token = Base64.encodeToString(EncryptionUtils.encryptMsg(credentials.getToken(), secretKey), Base64.DEFAULT);
            } catch (Exception e) {
                Logger.logE(TAG, e.getMessage());
            }
        }

        // All four keys go through one editor and one commit, so they are saved together. Android
        // treats putString with a null value as removing that key.
        return ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE)
                .edit()
                .putString(USER_LOGIN_KEY, credentials.getLogin())
                .putString(USER_PASSWORD_KEY, password)
                .putString(USER_PROVIDER_KEY, credentials.getProvider())
                .putString(USER_TOKEN_KEY, token).commit();
    }

    public static UserCredentials getUserCredentials(Context ctx) {
        String password = ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE)
                .getString(USER_PASSWORD_KEY, null);
        String token = ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY, Context.MODE_PRIVATE)
                .getString(USER_TOKEN_KEY, null);

        // A stored token takes priority. When it decrypts, the result holds the token, the stored
        // provider and false, and login and password are not read. If decryption throws, the error
        // is logged and control falls through to the login and password path.
        if (token != null) {
            try {
                token = EncryptionUtils.decryptMsg(Base64.decode(token, Base64.DEFAULT), secretKey);
                return new UserCredentials(token, ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY,
                        Context.MODE_PRIVATE).getString(USER_PROVIDER_KEY, null), false);
            } catch (Exception e) {
                Logger.logE(TAG, e.getMessage());
            }
        }

        // The password is decrypted only when one is stored. Otherwise null goes into the
        // credentials.
        if (password != null) {
            try {
                password = EncryptionUtils.decryptMsg(Base64.decode(password, Base64.DEFAULT), secretKey);
            } catch (Exception e) {
                Logger.logE(TAG, e.getMessage());
            }
        }

        return new UserCredentials(ctx.getSharedPreferences(GALTAVAN_PREFERNCES_KEY,
                Context.MODE_PRIVATE).getString(USER_LOGIN_KEY, null), password);
    }

    public static boolean eraseUserCredentials(Context ctx) {
        // Erasure reuses the normal write path with a two-null UserCredentials, so the same four
        // keys are overwritten in one commit.
        return setUserCredentials(ctx, new UserCredentials(null, null));
    }

    public static String getSort(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(GALTAVAN_PREFERNCES_KEY,
                Context.MODE_PRIVATE);
        // The sort value is stored and returned as raw text, null when never set.
        return preferences.getString(SORT_KEY, null);
    }

    public static boolean putSort(Context context, String sort) {
        SharedPreferences preferences = context.getSharedPreferences(GALTAVAN_PREFERNCES_KEY,
                Context.MODE_PRIVATE);
        return preferences.edit().putString(SORT_KEY, sort).commit();
    }
}
