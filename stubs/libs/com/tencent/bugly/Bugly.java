/*
 * Stand-in for the Bugly crash-report service (com.tencent.bugly), which can't be had here: it
 * starts nothing and sends nothing.
 */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
    }
}
