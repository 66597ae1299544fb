// Stand-in for android.serialport.helper's FuncUtils: only the member the melritor driver calls.
package android.serialport.helper;

public class FuncUtils {
    /** Upper-case hex, one byte per pair, pairs separated by a space. */
    public static String ByteArrToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
}
