/*
 * Keeps a name-to-value cookie map for server requests: onHeadersReceived and restoreCookie fill
 * it through parseCookie, getCookie joins it back into one header string, and relogged and equals
 * copy it from, or compare it with, another source. Every method works on the same plain HashMap,
 * with no synchronization.
 */
package ru.galtavan.mobapp.server.cookie;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class CookieManager {

    private static final String COOKIE_HEADER_NAME = "Set-Cookie";
    private static final String COOKIE_VALUE_PREFIX = "JSESSIONID=";

    /**
     * Package-visible so relogged can read another manager's map directly; keys are trimmed names,
     * and values are kept exactly as parsed.
     */
    final HashMap<String, String> cookies = new HashMap<String, String>();

    public void onHeadersReceived(Header[] headers) {
        if (headers != null) {
            for (Header header : headers) {
                // Header names match case-insensitively, and each match is merged in, overwriting
                // equal keys; for example, "JSESSIONID=abc; Path=/" adds JSESSIONID→abc and
                // Path→/.
                if (header.getName().equalsIgnoreCase(COOKIE_HEADER_NAME)) {
                    parseCookie(header.getValue(), cookies);
                }
            }
        }
    }

    public String getCookie() {
        final StringBuilder sb = new StringBuilder();
        // The order follows HashMap iteration, not the order in which cookies arrived.
        for (String key : cookies.keySet()) {
            sb.append(key).append('=')
              .append(cookies.get(key)).append("; ");
        }
        int length = sb.length();
        // Strips the trailing "; ", so an empty map gives "".
        if (length > 2) {
            sb.delete(length - 2, length);
        }
        return sb.toString();
    }

    public void relogged(CookieManager manager) {
        cookies.clear();
        cookies.putAll(manager.cookies);
    }

    public void restoreCookie(String cookieStr) {
        cookies.clear();
        parseCookie(cookieStr, cookies);
    }

    private void parseCookie(String cookieStr, Map<String, String> map) {
        String key = "";
        String value = "";
        boolean k = true;
        for (char c : cookieStr.toCharArray()) {
            if (k) {
                if (c == '=') {
                    k = false;
                } else {
                    key += c;
                }
            } else {
                if (c == ';') {
                    map.put(key.trim(), value);
                    key = "";
                    value = "";
                    k = true;
                } else {
                    value += c;
                }
            }
            // Stores the pair being read after every character, so a last pair with no closing ';'
            // still lands; for example, "a=1; b=2" gives a→1 and b→2.
            if (!key.isEmpty() && !value.isEmpty()) {
                map.put(key.trim(), value);
            }
        }
    }

    /**
     * This overloads Object.equals rather than overriding it, and the map comparison ignores the
     * order of the pairs.
     */
    public boolean equals(String cookie) {
        final Map<String, String> map = new HashMap<String, String>();
        parseCookie(cookie, map);
        return map.equals(cookies);
    }
}
