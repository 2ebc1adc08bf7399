package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad SDK's wrapper, which can't be had here: there is no app wall and no ad is
 * ever ready, so the app opens its own AppsUnion list, and no ad is shown.
 */
public class AdManager {
    /** Set from the server's OpenAD value. */
    public static int openAd = 0;

    public static boolean showAppWall(Context context) {
        return false;
    }

    public static boolean isAdReady(Context context) {
        return false;
    }

    public static void showAd(Context context) {
    }

    public static void initAds(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPlayItem(Context context) {
    }

    public static void onDownload(Context context) {
    }

    public static void showOpenAd(Context context) {
    }
}
