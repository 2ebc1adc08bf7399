/*
 * Every call but getConfigParams is empty here, unlike the analytics SDK, which sends events and
 * fetches online parameters.
 */
package com.mobclick.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK, which can't be had here. Events and sessions go nowhere. The
 * online parameters come from {@link #configParams}, which a run or a test fills; it is empty by
 * default, so the app's own defaults apply.
 */
public class MobclickAgent {
    public static final Map<String, String> configParams = new HashMap<String, String>();

    public static void onEvent(Context context, String event) {
    }

    public static void onEvent(Context context, String event, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        String value = configParams.get(key);
        return value == null ? "" : value;
    }
}
