/*
 * Both calls are empty here; the push SDK starts its push service.
 */
package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the push SDK, which can't be had here. There is no push service: these calls
 * start nothing, and messages reach PushMessageReceiver only as broadcasts sent by hand.
 */
public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void enableLbs(Context context) {
    }
}
