/*
 * Exercises three things: the favourites tab, downloading through DownloadService, and the online
 * parameters that StoryApplication reads from MobclickAgent.configParams. setUp builds one
 * MainTabs per test. favourite() saves entries through addFavorite before the tab is opened, so
 * the tab's list is built from them. Download tests set FastigiumRange to 0-0 so the peak-hour
 * check never blocks, and FreeDownloadOnDay to cap the day's count. ServerSockets that are never
 * accepted on let a connection open but never answer it, which keeps a download running for as
 * long as a test needs.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppHelper;
import valmefen.babystory.entity.Download;
import valmefen.babystory.entity.MediaEntity;

/** J16, J17 and J23: the Favorites tab, downloads and the online parameters. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    private Application app;
    private StoryApplication story;
    private MainTabs tabs;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
        story = StoryApplication.getInstance();
        tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
    }

    /**
     * Every entry gets duration 182 and is saved as a favourite at once; its url decides what a
     * download fetches.
     */
    private MediaEntity favourite(int id, String title, String url) {
        MediaEntity entity = new MediaEntity();
        entity.id = id;
        entity.title = title;
        entity.url = url;
        entity.duration = 182;
        story.addFavorite(entity);
        return entity;
    }

    private TabFavorite openFavorite() {
        return AppHost.openTab(tabs, "TabFavorite", TabFavorite.class);
    }

    /**
     * Waits until the list has laid out more than index rows, then returns that row; if the wait
     * runs out, getChildAt gives null.
     */
    private View row(TabFavorite favorite, int index) {
        ListView list = TabFavorite.getFavoriteList(favorite);
        AppHost.waitFor(() -> list.getChildCount() > index);
        return list.getChildAt(index);
    }

    private AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void favouritesListPlaysAndRemovesOrShowsHelp() {
        // With no favourites the help label shows the default limit of 10 and three ImageSpans:
        // the first is the empty heart, the third the add-to-download icon.
        TabFavorite empty = openFavorite();
        TextView help = (TextView) empty.findViewById(R.id.labNothing);
        assertTrue(help.isShown());
        assertTrue(help.getText().toString().contains("每天限下载10个故事"));
        ImageSpan[] icons = ((Spanned) help.getText()).getSpans(0, help.getText().length(), ImageSpan.class);
        assertEquals(3, icons.length);
        assertEquals(R.drawable.btn_love_0, shadowOf(icons[0].getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_addto_dl_0, shadowOf(icons[2].getDrawable()).getCreatedFromResId());

        favourite(101, "莫扎特摇篮曲", "http://media.example/story/101.mp3");
        favourite(201, "小红帽", "http://media.example/story/201.mp3");
        TabFavorite favorite = openFavorite();
        ListView list = TabFavorite.getFavoriteList(favorite);
        assertFalse(favorite.findViewById(R.id.labNothing).isShown());
        assertEquals(2, list.getCount());
        // Clicking the second row plays the favourites as a list with that entry current. The
        // playing category is -2, and the category name is that of the favourites.
        list.performItemClick(row(favorite, 1), 1, 1);
        assertTrue(AppHost.waitFor(() -> StoryApplication.playerEngineOf(story) != null && StoryApplication.playerEngineOf(story).isPlaying()));
        assertEquals("小红帽", StoryApplication.playerEngineOf(story).getPlaylist().getCurrent().title);
        assertEquals(-2, story.getPlayingCategory());
        assertEquals("我的收藏", story.getPlayingCategoryName());
        assertEquals("TabPlaying", MainTabs.tabHostOf(tabs).getCurrentTabTag());

        // The heart on the first row removes the entry from both the list and the stored
        // favourites.
        row(favorite, 0).findViewById(R.id.btnLove).performClick();
        assertEquals(1, list.getCount());
        assertFalse(story.isFavorite(101));
    }

    @Test
    public void downloadsOneAtATimeUpToTheDailyLimit() throws Exception {
        // With a start of 0 and an end of 0, no hour falls in the half-open peak window. A limit
        // of 1 lets exactly one download through today.
        MobclickAgent.configParams.put("FastigiumRange", "0-0");
        MobclickAgent.configParams.put("FreeDownloadOnDay", "1");
        favourite(101, "莫扎特摇篮曲", "http://media.example/story/101.mp3");
        favourite(102, "舒伯特小夜曲", "http://media.example/story/102.mp3");
        TabFavorite favorite = openFavorite();
        row(favorite, 0).findViewById(R.id.btnDownload).performClick();
        // The downloads map is keyed by this address, not by the favourite's url.
        String url = "http://media-server.example/story/101.mp3";
        assertTrue(AppHost.waitFor(() -> story.getDownloadCount() == 1));
        File kept = new File(AppHelper.storageDir + "101.mp3");
        // Status 2 marks a finished download; total and downloaded sizes both equal the 48000
        // bytes written to storageDir.
        assertEquals(48000, kept.length());
        Download done = (Download) TabFavorite.getDownloads(favorite).get(url);
        assertEquals(2, done.status);
        assertEquals(48000, done.totalSize);
        assertEquals(48000, done.downloadedSize);
        assertTrue(AppHost.waitFor(() -> row(favorite, 0).findViewById(R.id.btnDone).isShown()));
        // Reaching the limit of 1 shows the restricted alert as soon as that download completes.
        assertEquals(app.getString(R.string.alert_download_restricted, 1), message(latestAlert()));

        ShadowAlertDialog.reset();
        // With today's count at the limit, a second download only shows the same alert, and no
        // file for 102 appears.
        row(favorite, 1).findViewById(R.id.btnDownload).performClick();
        assertEquals(app.getString(R.string.alert_download_restricted, 1), message(latestAlert()));
        AppHost.waitFor(() -> true);
        assertFalse(new File(AppHelper.storageDir + "102.mp3").exists());

        TabFavorite.getFavoriteList(favorite).performItemClick(row(favorite, 0), 0, 0);
        assertTrue(AppHost.waitFor(() -> StoryApplication.playerEngineOf(story) != null && StoryApplication.playerEngineOf(story).isPlaying()));
        // Playing the downloaded entry uses the local file instead of the url.
        assertTrue(StoryApplication.playerEngineOf(story).isPlayingLocalFile());
    }

    @Test
    public void cancellingARunningDownloadAsksFirst() throws Exception {
        MobclickAgent.configParams.put("FastigiumRange", "0-0");
        try (ServerSocket silent = new ServerSocket(0)) {
            favourite(9, "慢慢下载", "http://127.0.0.1:" + silent.getLocalPort() + "/story/9.mp3");
            TabFavorite favorite = openFavorite();
            row(favorite, 0).findViewById(R.id.btnDownload).performClick();
            // Status 1 marks a running download. The silent server keeps it there, with the cancel
            // button and progress bar shown.
            assertTrue(AppHost.waitFor(() -> row(favorite, 0).findViewById(R.id.btnCancel).isShown()
                    && ((Download) TabFavorite.getDownloads(favorite).values().iterator().next()).status == 1));
            assertTrue(row(favorite, 0).findViewById(R.id.prsDownload).isShown());
            // Cancel asks for confirmation first. The positive button stops the download, and the
            // row goes back to its download button.
            row(favorite, 0).findViewById(R.id.btnCancel).performClick();
            AlertDialog confirm = latestAlert();
            assertEquals(app.getString(R.string.alert_cancel_download), message(confirm));
            AppHost.click(confirm, DialogInterface.BUTTON_POSITIVE);
            assertTrue(AppHost.waitFor(() -> row(favorite, 0).findViewById(R.id.btnDownload).isShown()));
        }
    }

    @Test
    public void onlineParametersSetTheLimitAndThePeakHours() {
        MobclickAgent.configParams.put("FreeDownloadOnDay", "3");
        MobclickAgent.configParams.put("FastigiumRange", "0-24");
        // Running onCreate again makes StoryApplication reread the online parameters:
        // FreeDownloadOnDay 3 sets freeDownloadOnDay, and FastigiumRange 0-24 sets the end hour to
        // 24.
        story.onCreate();
        assertEquals(3, StoryApplication.freeDownloadOnDay);
        assertEquals(24, StoryApplication.fastigiumEndHour);
        // Static fields outlive the test, so the limit is set back to 10. The help text below
        // still shows 3, so it does not come from this field when the tab opens.
        StoryApplication.freeDownloadOnDay = 10;

        favourite(101, "莫扎特摇篮曲", "http://media.example/story/101.mp3");
        TabFavorite favorite = openFavorite();
        assertTrue(((TextView) favorite.findViewById(R.id.labNothing)).getText().toString().contains("每天限下载3个故事"));
        row(favorite, 0).findViewById(R.id.btnDownload).performClick();
        // 0-24 covers every hour, so the download is refused with the peak alert naming both
        // hours, and no service is started.
        assertEquals("0点至24点是收听高峰，暂停下载，请稍后再试", message(latestAlert()));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void peakWindowIsHalfOpen() {
        // isFastigiumTime holds for start <= hour < end. At 14, the range 14-15 is peak, while
        // 13-14 and 15-16 are not.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        StoryApplication.fastigiumStartHour = hour;
        StoryApplication.fastigiumEndHour = hour + 1;
        assertTrue(story.isFastigiumTime());
        StoryApplication.fastigiumStartHour = hour - 1;
        StoryApplication.fastigiumEndHour = hour;
        assertFalse(story.isFastigiumTime());
        StoryApplication.fastigiumStartHour = hour + 1;
        StoryApplication.fastigiumEndHour = hour + 2;
        assertFalse(story.isFastigiumTime());
    }

    @Test
    public void downloadCountIsTodays() {
        // The count is stored under DownloadCount_ plus today's yyyyMMdd, so yesterday's 5 is
        // ignored; two increments give 2.
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DownloadCount_" + yesterday, 5).commit();
        assertEquals(0, story.getDownloadCount());
        story.incrementDownloadCount();
        story.incrementDownloadCount();
        assertEquals(2, story.getDownloadCount());
    }

    private static Download download(String url) {
        Download download = new Download();
        download.url = url;
        // The file name comes from the url's hashCode, so equal urls share one savePath.
        download.savePath = AppHelper.storageDir + url.hashCode() + ".mp3";
        return download;
    }

    @Test
    public void serviceQueuesCancelsAndCancelsAll() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        try (ServerSocket silent = new ServerSocket(0)) {
            String base = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            Download first = download(base + "1.mp3"), second = download(base + "2.mp3"), third = download(base + "3.mp3");
            assertTrue(service.addDownload(first));
            AppHost.waitFor(() -> first.status == 1);
            assertTrue(service.addDownload(second));
            assertTrue(service.addDownload(third));
            assertFalse(service.addDownload(download(base + "2.mp3")));
            assertTrue(service.isQueued(second.url) && service.isQueued(third.url));

            assertTrue(service.removeDownload(third.url));
            assertEquals(3, third.status);
            assertFalse(service.isQueued(third.url));
            assertTrue(service.cancelDownload(first.url, true));
            assertEquals(3, first.status);
            assertFalse(service.isQueued(second.url));
            AppHost.waitFor(() -> second.status == 1);
            assertEquals(AsyncTask.Status.RUNNING, service.downloadTask.getStatus());

            service.addDownload(third);
            Intent cancelAll = new Intent(app, DownloadService.class).setAction("cancelall");
            service.onStartCommand(cancelAll, 0, 1);
            assertEquals(3, second.status);
            assertEquals(3, third.status);
            assertFalse(service.isQueued(third.url));
        }
    }
}
