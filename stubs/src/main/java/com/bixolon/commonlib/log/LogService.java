// Stand-in for Bixolon commonlib's LogService: only the members this app's vendor code calls.
package com.bixolon.commonlib.log;

import android.util.Log;

public class LogService {
    public static void LogD(int level, String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(int level, String tag, String msg) {
        Log.e(tag, msg);
    }
}
