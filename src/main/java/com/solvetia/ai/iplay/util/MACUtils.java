package com.solvetia.ai.iplay.util;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * The device MAC: the wired interface first, else Wi-Fi; "" when neither has one.
 */
public class MACUtils {

    /** In the form "AA:BB:CC:DD:EE:FF". */
    public static String getMac() {
        String mac = getMac("eth0");
        if (mac.isEmpty()) {
            mac = getMac("wlan0");
        }
        return mac;
    }

    /** The same MAC without separators, "AABBCCDDEEFF". */
    public static String getMac2() {
        return getMac().replace(":", "");
    }

    private static String getMac(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            byte[] address = ni == null ? null : ni.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
