package com.umeng.commonsdk;

import android.content.Context;

/*
 * Stand-in for Umeng's analytics SDK, which no registry serves: analytics is not rebuilt,
 * init only records that the app initialised it.
 */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }
}
