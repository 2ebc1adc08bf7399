/*
 * Prepares what each test needs from the host and lets tests run work that Android would run by
 * itself. setUp must be called before any activity is built, since the app reads the server,
 * storage and static settings it resets. waitFor, click and deliverServices all idle the main
 * looper; deliverServices fills the services map, which service reads back. openTab builds a tab's
 * activity from the spec that MainTabs registered.
 */
package valmefen.babystory.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.mobclick.android.MobclickAgent;

import storyserver.StoryServer;
import unnamed.AppHelper;
import unnamed.FileUtils;

/**
 * Does the host's part for the start and the tests, as a device and Android would: the stand-in
 * server on port 80 (stubs/hosts names it), started afresh for each test, mounted storage, a media player that knows every
 * source, AsyncTasks side by side (the platform's default for the app's target), started
 * services delivered to the real service objects, and tabs opened as TabHost would.
 */
public final class AppHost {
    /**
     * Kept static so the next setUp can stop the old server before it binds port 80 again.
     */
    public static StoryServer server;
    /** The services Android has created, by class; later intents go to the same object. */
    public static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Never reset, so every onStartCommand in the run gets a new, larger id.
     */
    private static int startId = 0;

    public static void setUp() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = StoryServer.start(80, "stubs/server/storyserver/data.txt");
        services.clear();
        // A new process: the app's static state and kept files start afresh.
        TabCategory.setResumeRefresh(true);
        DownloadService.getHandlers().clear();
        MobclickAgent.configParams.clear();
        StoryApplication.freeDownloadOnDay = 10;
        StoryApplication.fastigiumStartHour = 19;
        StoryApplication.fastigiumEndHour = 22;
        // Empties the story and picture directories so no file kept by an earlier test is found.
        FileUtils.deleteFiles(AppHelper.storageDir);
        FileUtils.deleteFiles(AppHelper.picDir);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports 180000 ms of length and no delay in preparing, so playback can
        // start for any URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Runs the main looper, and delivers started services, until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        // 500 passes with a 20 ms sleep give about 10 s; the condition is checked after each idle,
        // so waitFor(() -> true) runs exactly one pass.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Hands each started service intent to its service, creating it on the first one. */
    @SuppressWarnings("unchecked")
    public static void deliverServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Delivering one intent can start further services, so the loop runs until none are left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(type);
                if (controller == null) {
                    // The first intent creates the service; later ones call onStartCommand on that
                    // same object, so it keeps its state as a running service would.
                    services.put(type, Robolectric.buildService(type, intent).create().startCommand(0, ++startId));
                } else {
                    controller.get().onStartCommand(intent, 0, ++startId);
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            // Work the service posted runs before the next intent is handed over.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        // Returns null for a service that was never started.
        return controller == null ? null : type.cast(controller.get());
    }

    /** Taps a dialog button; the dialog handles it on the main looper. */
    public static void click(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a tab the way MainTabs' TabHost would, with MainTabs as its parent. */
    public static <T extends Activity> T openTab(MainTabs tabs, String tag, Class<T> type) {
        TabHost.TabSpec spec = shadowOf(MainTabs.tabHostOf(tabs)).getSpecByTag(tag);
        // The intent comes from the spec, so the activity gets the same extras the TabHost would
        // give it.
        Intent intent = shadowOf(spec).getContentAsIntent();
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The parent is set before setup, so getParent during onCreate already returns MainTabs.
        shadowOf(controller.get()).setParent(tabs);
        return controller.setup().visible().get();
    }
}
