package ru.galtavan.mobapp.settings;

/**
 * The saved sign-in of the user: either an e-mail login with its password, or a token from a
 * social network together with the network's name (provider).
 */
public class UserCredentials {

    private final String mLogin;
    private final String mPassword;
    private final String mToken;
    private final String mProvider;

    /**
     * E-mail credentials. (null, null) stands for "no saved sign-in".
     */
    public UserCredentials(String login, String password) {
        mLogin = login;
        mPassword = password;
        mToken = null;
        mProvider = null;
    }

    /**
     * Social network credentials. The flag only tells this constructor apart from the
     * (login, password) one; it carries no data.
     */
    public UserCredentials(String token, String provider, boolean unused) {
        mLogin = null;
        mPassword = null;
        mToken = token;
        mProvider = provider;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getToken() {
        return mToken;
    }

    public String getProvider() {
        return mProvider;
    }

    /**
     * True for social network credentials that hold a token.
     */
    public boolean isToken() {
        return !isBlank(mToken);
    }

    /**
     * True when nothing usable is saved: neither a token nor both a login and a password.
     */
    public boolean isEmpty() {
        return !isToken() && (isBlank(mLogin) || isBlank(mPassword));
    }

    private static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }
}
