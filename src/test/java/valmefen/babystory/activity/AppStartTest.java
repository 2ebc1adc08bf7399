/*
 * Robolectric tests of the app's start: the splash screen, tab switching, the version check that
 * MainTabs runs at start, the exit paths, push messages, and a few helpers for errors, formatting
 * and URL encoding. Each test starts from AppHost.setUp, and each call to mainTabs builds a new
 * MainTabs, which runs the version check again against the served update (version 2.1, code 21).
 * Dialogs, toasts, started activities and stopped services are read through Robolectric shadows
 * after AppHost.waitFor has run the main looper.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.ikij.yvc.kpqvop.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import storyserver.StoryServer;
import unnamed.ApiError;
import unnamed.AppHelper;
import unnamed.FormatUtils;

/** J1 to J4 and J22: the splash, the tabs, the update check at start, exit and push messages. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private MainTabs mainTabs() {
        // Each call builds a new MainTabs, and each one runs the start-up version check again.
        return Robolectric.buildActivity(MainTabs.class).setup().get();
    }

    private AlertDialog waitForDialog() {
        // Returns null if no dialog has appeared when the wait ends.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void splashOpensMainTabsAfterItsCountdown() {
        // The launch intent comes from the package manager, as a launcher would get it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        assertTrue(StoryApplication.getInstance() != null);
        Intent[] next = new Intent[1];
        // The countdown runs on the main looper, so the test polls until MainTabs is started.
        assertTrue(AppHost.waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null));
        assertEquals(MainTabs.class.getName(), next[0].getComponent().getClassName());
        assertTrue(AppHost.waitFor(welcome::isFinishing));
        assertEquals(10, Welcome.countdown);
    }

    @Test
    public void eachRadioButtonSelectsItsTab() {
        MainTabs tabs = mainTabs();
        // TabPlaying is the tab shown first.
        assertEquals("TabPlaying", MainTabs.tabHostOf(tabs).getCurrentTabTag());
        RadioGroup radio = (RadioGroup) tabs.findViewById(R.id.main_radio);
        int[] ids = { R.id.radio_category, R.id.radio_favorite, R.id.radio_setting, R.id.radio_playing };
        String[] tags = { "TabCategory", "TabFavorite", "TabSetting", "TabPlaying" };
        for (int i = 0; i < ids.length; i++) {
            // Checking a button switches the tab; the last one returns to TabPlaying, which shows
            // the switch works in both directions.
            radio.check(ids[i]);
            assertEquals(tags[i], MainTabs.tabHostOf(tabs).getCurrentTabTag());
        }
    }

    @Test
    public void startCheckIsSilentWhenCurrentOrFailing() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Code 21 equals the served version, so the check finds nothing new and stores false as
        // the updated flag.
        info.versionCode = 21;
        mainTabs();
        AppHost.waitFor(() -> "false".equals(AppHelper.getUpdated(app)));
        assertEquals("false", AppHelper.getUpdated(app));

        info.versionCode = 20;
        // Code 20 makes the served version newer, so here only the failing host keeps the check
        // silent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", "127.0.0.1:1").commit();
        MainTabs tabs = mainTabs();
        // A failure shows nothing, so the test waits on the task's status and then checks that no
        // dialog or toast appeared.
        AppHost.waitFor(() -> tabs.versionCheckTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() {
        mainTabs();
        AlertDialog dialog = waitForDialog();
        // The message is built from the served version name and its notes.
        assertEquals("新版本：2.1\n更新内容：新增儿歌童谣分类，播放更流畅", shadowOf(dialog).getMessage().toString());
        AppHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
        File apk = new File(AppHelper.storageDir + app.getString(R.string.app_name) + ".apk");
        Intent[] install = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getPath(), install[0].getData().getPath());
        // 20000 bytes is the size of the served apk, stored in storageDir under app_name; the
        // download also leaves a notification under AppHelper.notifyId.
        assertEquals(20000, apk.length());
        assertNotNull(shadowOf((android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(AppHelper.notifyId));
    }

    @Test
    public void ignoreStoresTheVersion() {
        mainTabs();
        // The neutral button ignores the update and stores its version code, 21, as IgnoreUpdate.
        AppHost.click(waitForDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(21, PreferenceManager.getDefaultSharedPreferences(app).getInt("IgnoreUpdate", 0));
    }

    @Test
    public void necessaryUpdateCannotBeIgnoredAndCancelStopsTheServices() throws Exception {
        File data = File.createTempFile("data", ".txt");
        // A copy of the server data with the apk's flag changed from false to true marks the
        // update as necessary; it is served on a free port, and HttpServerHost points the app at
        // it.
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/storyserver/data.txt")), "UTF-8")
                .replace("babystory.apk\tfalse", "babystory.apk\ttrue").getBytes("UTF-8"));
        StoryServer necessary = StoryServer.start(0, data.getPath());
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("HttpServerHost", "127.0.0.1:" + necessary.port()).commit();
            mainTabs();
            AlertDialog dialog = waitForDialog();
            // A necessary update hides the neutral ignore button.
            assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
            dialog.cancel();
            // One pass of the looper lets the cancel take effect; PlayerService is then stopped
            // before DownloadService.
            AppHost.waitFor(() -> true);
            assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            necessary.stop();
        }
    }

    @Test
    public void exitDialogFromMenuAndFromASecondBackPress() {
        MainTabs tabs = mainTabs();
        // The start-up update dialog is dismissed and forgotten, so the latest dialog is the exit
        // dialog.
        waitForDialog().dismiss();
        ShadowAlertDialog.reset();
        shadowOf(tabs).clickMenuItem(R.string.optionmenu_exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_message_exit), shadowOf(dialog).getMessage().toString());
        // Positive only sends the user to the home screen; neutral on the same dialog then stops
        // both services.
        AppHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent home = shadowOf(tabs).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        AppHost.click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ShadowAlertDialog.reset();
        TabPlaying playing = AppHost.openTab(tabs, "TabPlaying", TabPlaying.class);
        // A first back press only shows a toast asking to press again; the second raises the exit
        // dialog, and negative just closes it.
        playing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.alert_message_agan_exit), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        playing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_message_exit), shadowOf(dialog).getMessage().toString());
        AppHost.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pushMessageWithAUrlOpensTheBrowser() {
        // A push-service MESSAGE broadcast; its custom content is JSON, and a Url in it opens the
        // browser with the message text as Title.
        Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE");
        push.putExtra("message_string", "今晚的新故事");
        push.putExtra("extra_extra_custom_content", "{\"Url\":\"http://http-server.example/page/tips.html\"}");
        app.sendBroadcast(push);
        AppHost.waitFor(() -> true);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrower.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://http-server.example/page/tips.html", browser.getStringExtra("url"));
        assertEquals("今晚的新故事", browser.getStringExtra("Title"));

        // Custom content without a Url starts nothing.
        push.putExtra("extra_extra_custom_content", "{\"Id\":3}");
        app.sendBroadcast(push);
        AppHost.waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void apiErrorTellsAnErrorBodyFromADataBody() {
        // A body holding Code and Message is an error; a body with other fields such as Items is
        // data even with a Code, and empty or null text gives null.
        ApiError error = ApiError.parse("{\"Code\":404,\"Message\":\"未知的操作\"}");
        assertEquals(Integer.valueOf(404), error.code);
        assertEquals("未知的操作", error.message);
        assertNull(ApiError.parse("{\"Version\":3,\"Items\":[]}"));
        assertNull(ApiError.parse("{\"Code\":1,\"Message\":\"x\",\"Items\":[]}"));
        assertNull(ApiError.parse(""));
        assertNull(ApiError.parse(null));
    }

    @Test
    public void formatsTextSizesAndUrls() {
        // Placeholders are filled by position; with no arguments they stay as written.
        assertEquals("19点至22点", FormatUtils.format("{0}点至{1}点", 19, 22));
        assertEquals("{0} {1}", FormatUtils.format("{0} {1}"));
        // 185 s is 3 min 5 s, with the seconds padded to two digits.
        assertEquals("3:05", FormatUtils.formatDuration(185));
        // Sizes under 1024 stay in bytes; 40960/1024 is 40.00KB, 1500/1024 is about 1.4648 and
        // shows as 1.46KB, and 3670016/1048576 is 3.50MB.
        assertEquals("512Byte(s)", FormatUtils.formatFileSize(512));
        assertEquals("40.00KB", FormatUtils.formatFileSize(40960));
        assertEquals("1.46KB", FormatUtils.formatFileSize(1500));
        assertEquals("3.50MB", FormatUtils.formatFileSize(3670016));
        // Letters and digits stay; other ASCII becomes %xx in lowercase hex, such as { as %7b and
        // space as %20, and 宝 becomes %u5b9d from its code point.
        assertEquals("ab12%7b%22%20%u5b9d", AppHelper.urlEncode("ab12{\" 宝"));
    }
}
