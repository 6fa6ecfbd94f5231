package com.pellelix.myciti.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Hex text and byte helpers for card and APDU work. Hex is upper case without separators; numbers
 * are unsigned big-endian.
 */
public final class HexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    /**
     * A null array gives null.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(byteToHex(b));
        }
        return hex.toString();
    }

    public static String byteToHex(byte b) {
        return "" + DIGITS[(b >> 4) & 0x0F] + DIGITS[b & 0x0F];
    }

    /**
     * Either case is accepted.
     */
    public static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Bytes from index from up to and including index to.
     */
    public static byte[] slice(byte[] src, int from, int to) {
        return Arrays.copyOfRange(src, from, to + 1);
    }

    /**
     * The status word in the last two bytes of a response.
     */
    public static int statusWord(byte[] response) {
        return ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF);
    }

    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static int toInt(byte[] bytes) {
        return (int) bytesToLong(bytes);
    }

    public static String formatNow() {
        return formatTimestamp(System.currentTimeMillis());
    }

    /**
     * Time of day as HH:mm:ss.SSS.
     */
    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
