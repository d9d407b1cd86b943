/*
 * Gates all plugin logging behind a compile-time constant; with it false each method does nothing,
 * and every message goes under one tag.
 */
package com.iap;

public class Logger {
    private static final String TAG = "IAPManager";
    private static final boolean ENABLE_IAP_LOG = false;

    public static void d(String m) {
        if (ENABLE_IAP_LOG) {
            android.util.Log.d(TAG, m);
        }
    }

    public static void w(String m) {
        if (ENABLE_IAP_LOG) {
            android.util.Log.w(TAG, m);
        }
    }

    public static void e(String m) {
        if (ENABLE_IAP_LOG) {
            android.util.Log.e(TAG, m);
        }
    }
}
