/*
 * Exposes native printer calls from the jni_cloudpos_printer library, which is loaded once when
 * the class initializes. All calls except close are synchronized on the class, so no two of them
 * run at the same time.
 */
package kh.com.e_water.spot_billing.logics;

public class PrinterInterface {
    static {
        // Static initialization runs before the first native call, so the library is always loaded
        // before it is used.
        JNILoad.jniLoad("jni_cloudpos_printer");
    }

    public static native int close();

    public native synchronized static int open();

    public native synchronized static int end();

    public native synchronized static int write(byte[] data, int length);

    public native synchronized static int write(byte[] data, int timeout, int length);

    public native synchronized static int read(byte[] data, int timeout, int length);

    public native synchronized static int begin();

    public native synchronized static int queryStatus();

    public native synchronized static int queryVoltage(int[] data, int[] count);
}
