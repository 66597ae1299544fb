package kh.com.e_water.spot_billing.logics;

import android.util.Log;

/**
 * Loads a native library by name; a missing one is logged, and its native methods then fail when called.
 */
public class JNILoad {
    public static boolean jniLoad(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.e("JNILoad", "no lib" + name + ".so", e);
            return false;
        }
    }
}
