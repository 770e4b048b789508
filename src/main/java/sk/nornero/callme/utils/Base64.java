package sk.nornero.callme.utils;

import java.io.IOException;

/**
 * Stand-in for the Base64 codec that Strings uses only to un-hide Config.A and Config.B. Those
 * strings stay hidden by the project's rule, so this codec does no coding: bytes pass through as
 * they are, and CLIENT_ID and CLIENT_SECRET keep a hidden form that the server stand-in does not
 * check.
 */
public final class Base64 {

    public static byte[] decode(String data) throws IOException {
        return data.getBytes();
    }

    public static String encodeBytes(byte[] data) {
        return new String(data);
    }
}
