/*
 * Feeds the Google Tag Manager data layer with screen views and custom events. Each pushed map is
 * filled with the same common values: login state, city, Analytics client id, device token, cart
 * size and a per-hit id. init must run first: it reads the client id and loads the container
 * asynchronously, and its callback pushes a first map of common values. openScreen nulls every key
 * recorded so far, pushes an "openScreen" event and records the new keys. pushEvent does nothing
 * until one screen has been pushed, then pushes under the "OWOX" event. Both calls hold the same
 * lock while touching the key list and the flag.
 */
package ru.galtavan.mobapp.util.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UApplication;

public class TagManagerHelper {

    /**
     * Volatile so that getInstance's unlocked first check sees a fully built object once another
     * thread has assigned it.
     */
    private static volatile TagManagerHelper instance;
    private static final Object mutex = new Object();

    private static final String TRACKING_ID = "UA-00000000-0";

    private static final String HIT_ID = "hitId";
    private static final String CITY_ID_KEY = "cityId";
    private static final String CITY_NAME_KEY = "cityName";
    private static final String TOUCHPOINT_KEY = "touchpoint";
    private static final String DEVICE_TOKEN = "deviceToken";

    private static final String COMPANY_USER_TYPE = "company";
    private static final String PERSON_USER_TYPE = "person";

    private static final String GALTAVAN_AUTH_TYPE = "galtavan";

    private static final String CLIENT_ID = "clientId";

    private static final String USER_AUTH = "userAuth";
    private static final String USER_ID_KEY = "userId";
    private static final String USER_TYPE_KEY = "userType";
    private static final String AUTH_TYPE_KEY = "authType";

    private static final String CART_QUANTITY_KEY = "cartProductsQuantity";

    private static final String OPEN_SCREEN_EVENT = "openScreen";
    private static final String OWOX = "OWOX";

    private GlobalState mGlobalState;

    /**
     * Names of every key pushed through openScreen or pushEvent, kept without duplicates by
     * mergeKeySet, so that cleanDataLayer can null them all before the next screen.
     */
    private List<String> mKeySet = new ArrayList<>();
    /**
     * Stays false until the first openScreen push, and pushEvent drops every event before then.
     */
    private boolean mOpenScreenSending = false;

    private String mClientId;

    private TagManager mTagManager;

    private TagManagerHelper() {
    }

    /**
     * Double-checked locking, where the second null check inside the lock stops two racing threads
     * from each creating a helper. The object comes back empty, and init must run before any
     * method that reads mGlobalState or mTagManager.
     */
    public static TagManagerHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (TagManagerHelper.class) {
                if (null == instance) {
                    instance = new TagManagerHelper();
                }
            }
        }
        return instance;
    }

    public void init(final UApplication application) {

        mGlobalState = application.getGlobalState();

        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);
        Tracker tracker = googleAnalytics.newTracker(TRACKING_ID);
        // "&cid" is the Analytics client id parameter. It is read once here and reused by
        // appendClientId and appendHitId.
        mClientId = tracker.get("&cid");

        mTagManager = TagManager.getInstance(application);
        mTagManager.setVerboseLoggingEnabled(true);
        // Prefers a saved or downloaded container version and falls back to the bundled raw
        // resource.
        PendingResult<ContainerHolder> pending = mTagManager.loadContainerPreferNonDefault(
                "GTM-XXXXXX", R.raw.gtm_tgmqtv_binary);

        ResultCallback<ContainerHolder> callback = new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                initTagManagerContainer(containerHolder);
                Map<String, Object> initMap = new HashMap<>();
                appendAuthData(initMap);
                appendCartQuantity(initMap);
                // Pushes a fresh map filled only by processValues, so the data layer starts out
                // holding the common values.
                mTagManager.getDataLayer().push(processValues(new HashMap<String, Object>()));
            }

            private void initTagManagerContainer(ContainerHolder containerHolder) {
                // A failed status is only logged, and setup carries on with whatever container the
                // holder returns.
                if (!containerHolder.getStatus().isSuccess()) {
                    Log.d("sdsds", "failure loading container");
                }
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                Container container = containerHolder.getContainer();
                ContainerHolderSingleton.setContainerHolder(containerHolder);

                ContainerLoadedCallback.registerCallbacksForContainer(container);
                // The holder calls this listener when a newer container version becomes available.
                containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());
            }
        };
        pending.setResultCallback(callback);
    }

    public GlobalState getGlobals() {
        return mGlobalState;
    }

    private void appendClientId(Map<String, Object> map) {
        map.put(CLIENT_ID, mClientId);
    }

    private void appendHitId(Map<String, Object> map) {
        // A client id "abc" at 1000 ms gives "abc_1000". Two pushes in the same millisecond get
        // the same id.
        String hitId = mClientId + "_" + String.valueOf(System.currentTimeMillis());
        map.remove(HIT_ID);
        map.put(HIT_ID, hitId);
    }

    /**
     * Does nothing when init hasn't set mTagManager or screenMap is null. Old keys are cleared
     * before the push so values from earlier screens don't carry over. Keys are recorded after it
     * so the next screen clears them. screenMap itself is changed in place.
     */
    public void openScreen(Screens.ScreenMap screenMap) {
        synchronized (mutex) {
            if (mTagManager != null && screenMap != null) {
                DataLayer dataLayer = mTagManager.getDataLayer();
                if (dataLayer != null) {
                    cleanDataLayer(dataLayer);
                    processValues(screenMap);
                    dataLayer.pushEvent(OPEN_SCREEN_EVENT, screenMap);
                    mergeKeySet(screenMap);
                    mOpenScreenSending = true;
                }
            }
        }
    }

    public void pushEvent(Map<String, Object> properties) {
        synchronized (mutex) {
            // mTagManager isn't null-checked here, because the flag is set only inside openScreen
            // after mTagManager was found non-null.
            if (mOpenScreenSending) {
                clearEcommerce();
                processValues(properties);
                mTagManager.getDataLayer().pushEvent(OWOX, properties);
                mergeKeySet(properties);
            }
        }
    }

    private void clearEcommerce() {
        // Nulling "ecommerce" keeps a previous event's ecommerce data from being merged into this
        // one.
        mTagManager.getDataLayer().push("ecommerce", null);
    }

    private void mergeKeySet(Map<String, Object> properties) {
        for (String key : properties.keySet()) {
            if (!mKeySet.contains(key)) {
                mKeySet.add(key);
            }
        }
    }

    public void cleanDataLayer(DataLayer dataLayer) {
        for (String key : mKeySet) {
            // A null push clears that key's stored value in the data layer.
            dataLayer.push(key, null);
        }
    }

    public boolean contains(String key) {
        return mKeySet != null && mKeySet.contains(key);
    }

    /**
     * Adds or overwrites the common keys in the given map and returns that same map. Because of
     * this, callers' maps are modified.
     */
    private Map<String, Object> processValues(Map<String, Object> map) {
        appendAuthData(map);
        appendTouchpoint(map);
        appendCityName(map);
        appendClientId(map);
        appendDeviceToken(map);
        appendHitId(map);
        appendCartQuantity(map);
        return map;
    }

    /**
     * Appended to every pushed map, since cleanDataLayer nulls the key before each screen. An empty
     * stored token is skipped.
     */
    private void appendDeviceToken(Map<String, Object> map) {
        // With no main activity set, no token is read and the key is left out.
        if (getGlobals().getMainActivity() != null) {
            String deviceToken = getGlobals().getMainActivity().
                    getSharedPreferences("InsiderMain", Context.MODE_PRIVATE)
                    .getString("device_token", "");
            if (!deviceToken.isEmpty()) {
                map.put(DEVICE_TOKEN, deviceToken);
            }
        }
    }

    private void appendCityName(Map<String, Object> map) {
        // When no city is selected, the city keys are left as they are in the map.
        if (mGlobalState.getSelectedCity() != null) {
            map.put(CITY_ID_KEY, mGlobalState.getSelectedCity().getId());
            map.put(CITY_NAME_KEY, mGlobalState.getSelectedCity().getName());
        }
    }

    public void appendAuthData(Map<String, Object> map) {
        // When logged out, userAuth is 0 and userId and authType are put as null, which clears
        // values from an earlier login. userType is nulled only when a contractor is selected.
        // When logged in, a contractor whose isUserContractor() is true gives "person", otherwise
        // "company".
        boolean userLoggedIn = mGlobalState.isUserLoggedIn();
        map.put(USER_AUTH, userLoggedIn ? 1 : 0);
        if (userLoggedIn) {
            map.put(USER_ID_KEY, String.valueOf(mGlobalState.getUser().getUserId()));
        } else {
            map.put(USER_ID_KEY, null);
        }

        if (mGlobalState.getSelectedContractor() != null) {
            if (userLoggedIn) {
                map.put(USER_TYPE_KEY, (mGlobalState.getSelectedContractor().isUserContractor() ? PERSON_USER_TYPE : COMPANY_USER_TYPE));
            } else {
                map.put(USER_TYPE_KEY, null);
            }
        }
        if (userLoggedIn) {
            map.put(AUTH_TYPE_KEY, GALTAVAN_AUTH_TYPE);
        } else {
            map.put(AUTH_TYPE_KEY, null);
        }

    }

    public void appendTouchpoint(Map<String, Object> map) {
        map.put(TOUCHPOINT_KEY, "app");
    }

    public void appendCartQuantity(Map<String, Object> map) {
        // The basket's total amount is sent with every hit as the cart quantity.
        map.put(CART_QUANTITY_KEY, mGlobalState.getBasket().getTotalAmount());
    }
}
