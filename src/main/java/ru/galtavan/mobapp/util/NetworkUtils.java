package ru.galtavan.mobapp.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    /**
     * Address of the first active, non-loopback network interface, as text. With useIPv4 only an
     * IPv4 address is taken ("192.168.1.5"); otherwise only an IPv6 one, upper-case and without the
     * "%zone" suffix. Returns "" when the device has no such address.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return address.getHostAddress();
                    }
                    if (!useIPv4 && !isIPv4) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase(Locale.US);
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // getNetworkInterfaces() returns null when the device has no interfaces at all.
            Logger.logE(TAG, "getIPAddress: " + e);
        }
        return "";
    }
}
