// Stand-in for the beldera POS SDK's DataUtils: only the members UpdateFujitsuISP calls.
package com.beldera.utils;

import java.util.Arrays;

public class DataUtils {
    public static byte[] getSubBytes(byte[] data, int start, int length) {
        return Arrays.copyOfRange(data, start, start + length);
    }

    /** Upper-case hex, bytes separated by a space. */
    public static String bytesToStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
}
