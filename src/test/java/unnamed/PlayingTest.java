/*
 * Robolectric tests for the Playing tab. Most open MainTabs, switch to TabPlaying and use
 * AppHost.waitFor until AppHost's server data has loaded and the PlayerEngineImpl held by
 * StoryApplication is playing. They check what the user sees (rows, labels, toasts, notifications,
 * dialogs) together with the engine's state, and call listeners or tasks directly to reach cases a
 * finger cannot. The main looper is advanced with idle and idleFor so that timed work runs, such
 * as progress updates, banner switches and track ends. The last tests drive Playlist and
 * PlayerEngineImpl directly.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import valmefen.babystory.activity.AppHost;
import valmefen.babystory.activity.CircleFlowIndicator;
import valmefen.babystory.activity.MainTabs;
import valmefen.babystory.activity.PlayerService;
import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabPlaying;
import valmefen.babystory.activity.ViewFlow;
import valmefen.babystory.entity.MediaEntity;

/** J5 to J8 and J10: the Playing tab, the player service, the sleep timer and the banner. */
@RunWith(RobolectricTestRunner.class)
public class PlayingTest {
    private Application app;
    private StoryApplication story;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the tests rely on the default server host reaching AppHost's
        // server.
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
        story = StoryApplication.getInstance();
    }

    /**
     * Builds MainTabs through its whole start-up and switches to the TabPlaying tab, whose start
     * begins loading and playing.
     */
    private TabPlaying openPlaying() {
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        return AppHost.openTab(tabs, "TabPlaying", TabPlaying.class);
    }

    /**
     * Null until StoryApplication has an engine, which is why playing() checks for null first.
     */
    private PlayerEngineImpl engine() {
        return (PlayerEngineImpl) StoryApplication.playerEngineOf(story);
    }

    private boolean playing() {
        return engine() != null && engine().isPlaying();
    }

    /**
     * Each title is followed by a comma, so a one-item list gives the title plus one comma.
     */
    private static String titles(List<MediaEntity> list) {
        StringBuilder sb = new StringBuilder();
        for (MediaEntity e : list) {
            sb.append(e.title).append(',');
        }
        return sb.toString();
    }

    /** A finger's tap: a disabled button takes none. */
    private static void tap(android.view.View view) {
        if (view.isEnabled()) {
            view.performClick();
        }
    }

    @Test
    public void hotStoriesLoadIntoTheListAndPlay() {
        TabPlaying playing = openPlaying();
        ListView list = TabPlaying.getPlaylistView(playing);
        // The 15 rows are 14 stories plus one header view: the list's adapter is a
        // HeaderViewListAdapter, and getCount counts headers.
        assertTrue(AppHost.waitFor(() -> list.getCount() == 15 && playing()));
        // -1 is the hot-stories category the tab plays when nothing else is saved, and its stories
        // are cached under that id.
        assertEquals(-1, story.getPlayingCategory());
        assertEquals("宝宝胎教", story.getPlayingCategoryName());
        assertEquals(14, story.loadMedias(-1).size());
        assertEquals("莫扎特摇篮曲", engine().getPlaylist().getCurrent().title);
    }

    @Test
    public void savedCategoryOrFavouritesGiveThePlaylist() {
        // Caches one story for category 22 and selects that category, so opening the tab builds
        // the playlist from the cache instead of from hot stories.
        story.saveMediasInCategory(22, "[{\"Id\":211,\"Title\":\"龟兔赛跑\",\"Format\":\"mp3\",\"Size\":36000,\"Duration\":240,\"Url\":\"http://media.example/story/211.mp3\"}]");
        story.savePlayingCategory(22);
        story.savePlayingCategoryName("寓言故事");
        TabPlaying playing = openPlaying();
        assertEquals("龟兔赛跑,", titles(story.getPlayerController().getPlaylist().getItems()));
        assertEquals("寓言故事", TabPlaying.getTitleLabel(playing).getText().toString());

        MediaEntity loved = story.loadMedias(22).get(0);
        loved.title = "收藏的龟兔赛跑";
        story.addFavorite(loved);
        // -2 selects favourites; clearing the application's playlist makes the next opening
        // rebuild it from that category.
        story.savePlayingCategory(-2);
        StoryApplication.setPlaylist(story, null);
        openPlaying();
        assertEquals("收藏的龟兔赛跑,", titles(story.getPlayerController().getPlaylist().getItems()));
    }

    @Test
    public void failedLoadLeavesTapToRetry() {
        // Points the server host at an unreachable port so that loading fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", "127.0.0.1:1").commit();
        TabPlaying playing = openPlaying();
        TextView message = TabPlaying.getLoadingMsg(playing);
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.alert_refresh).equals(message.getText().toString())));
        assertTrue(TabPlaying.getRefreshPanel(playing).isShown());
        assertEquals(app.getString(R.string.error_NetWorkErr), ShadowToast.getTextOfLatestToast());

        // Removing the preference falls back to the default host, so tapping the head panel
        // retries against AppHost's server and hides the retry panel.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("HttpServerHost").commit();
        TabPlaying.getHeadPanel(playing).performClick();
        assertTrue(AppHost.waitFor(() -> TabPlaying.getPlaylistView(playing).getCount() == 15));
        assertFalse(TabPlaying.getRefreshPanel(playing).isShown());
    }

    @Test
    public void controlsDriveTheEngineAndTheViewsFollow() {
        // Takes the earlier report count first, so the wait below looks only for this test's two
        // new reports.
        int reported = AppHost.server.reports("http://media.example/story/101.mp3");
        TabPlaying playing = openPlaying();
        ListView list = TabPlaying.getPlaylistView(playing);
        assertTrue(AppHost.waitFor(() -> list.getCount() == 15 && playing()));
        assertTrue(AppHost.waitFor(() -> AppHost.server.reports("http://media.example/story/101.mp3") == reported + 2));
        // Unwraps the header adapter to read which row PlayingAdapter highlights.
        PlayingAdapter adapter = (PlayingAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(0, PlayingAdapter.getSelectedPosition(adapter));

        // List position 3 is playlist index 2 because the header sits at position 0; the highlight
        // follows the index.
        list.performItemClick(null, 3, 3);
        assertTrue(AppHost.waitFor(() -> playing() && engine().getPlaylist().getPosition() == 2));
        assertEquals(2, PlayingAdapter.getSelectedPosition(adapter));
        // Idling 3.5 s of main-looper time lets the progress updater run: a 180-second story shows
        // 3:00, and 3 whole seconds played show 0:03 and progress 3, one unit per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("3:00", TabPlaying.getDurationLabel(playing).getText().toString());
        assertEquals("0:03", TabPlaying.getPlayedTimeLabel(playing).getText().toString());
        assertEquals(3, TabPlaying.getSeekBar(playing).getProgress());

        SeekBar seekBar = TabPlaying.getSeekBar(playing);
        // Reporting the stream as fully buffered lets the seek to 60 s go through unclipped; the
        // last test shows the clipping at 50%.
        new BufferingListener(engine()).onBufferingUpdate(engine().player, 100);
        seekBar.setProgress(60);
        // Ends the drag by hand, the call the seek bar makes when a finger lifts.
        new SeekBarListener(playing).onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, engine().player.getCurrentPosition() / 1000);

        Button playPause = TabPlaying.getPlayPauseButton(playing);
        // A pause stores Boolean.TRUE in the button's tag, and the next tap resumes.
        tap(playPause);
        assertFalse(engine().isPlaying());
        assertEquals(Boolean.TRUE, playPause.getTag());
        tap(playPause);
        assertTrue(AppHost.waitFor(() -> playing()));
        // Next and previous each move one index, from 2 to 3 and back, and keep playing; the
        // adapter's highlight follows.
        playing.findViewById(R.id.btnNext).performClick();
        assertTrue(AppHost.waitFor(() -> playing() && engine().getPlaylist().getPosition() == 3));
        tap(playPause);
        assertFalse(engine().isPlaying());
        tap(playPause);
        assertTrue(AppHost.waitFor(() -> playing()));
        playing.findViewById(R.id.btnPrev).performClick();
        assertTrue(AppHost.waitFor(() -> playing() && engine().getPlaylist().getPosition() == 2));
        assertEquals(2, PlayingAdapter.getSelectedPosition(adapter));

        // Row 14 is index 13, the last story; next from there shows the end-of-list toast and
        // stops instead of wrapping.
        list.performItemClick(null, 14, 14);
        assertTrue(AppHost.waitFor(() -> playing() && engine().getPlaylist().getPosition() == 13));
        playing.findViewById(R.id.btnNext).performClick();
        assertEquals(app.getString(R.string.error_play_tolast), ShadowToast.getTextOfLatestToast());
        assertFalse(engine().isPlaying());
    }

    @Test
    public void serviceNotifiesPausesForCallsAndPlaysOn() {
        openPlaying();
        assertTrue(AppHost.waitFor(() -> playing()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification under id 667667, with the current title as the
        // ticker.
        assertEquals("莫扎特摇篮曲", shadowOf(notifications).getNotification(667667).tickerText.toString());

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback once the looper delivers the state change; returning to
        // idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(AppHost.waitFor(() -> playing()));

        // 181 s runs past the 180-second first story, so completion moves on to index 1 and the
        // notification takes the new title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertTrue(AppHost.waitFor(() -> playing() && engine().getPlaylist().getPosition() == 1));
        assertEquals("舒伯特小夜曲", shadowOf(notifications).getNotification(667667).tickerText.toString());

        // An ftp URL is refused with the invalid-file toast.
        MediaEntity invalid = new MediaEntity();
        invalid.url = "ftp://media.example/story/101.mp3";
        Playlist playlist = new Playlist();
        playlist.addItem(invalid);
        story.getPlayerController().setPlaylist(playlist);
        story.getPlayerController().play();
        assertEquals(app.getString(R.string.error_play_fileinvalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sleepDialogRunsSleepModeWhileOtherTasksRun() {
        TabPlaying playing = openPlaying();
        assertTrue(AppHost.waitFor(() -> playing()));
        PlayerService service = AppHost.service(PlayerService.class);
        // Choosing 30 in the sleep dialog reaches the service, saves 30 minutes through AppHelper,
        // shows the start toast with the minutes and closes the dialog.
        playing.findViewById(R.id.btnSleep).performClick();
        SleepDialog dialog = (SleepDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rdo30).performClick();
        assertTrue(AppHost.waitFor(() -> PlayerService.sleepMinutesOf(service) == 30));
        assertEquals(30, AppHelper.getSleepMinute(app));
        assertEquals(app.getString(R.string.alert_start_sleepmode, 30), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Loading hot stories again still completes while the sleep timer is set.
        TabPlaying.loadHotStorys(playing);
        assertTrue(AppHost.waitFor(() -> !TabPlaying.getRefreshPanel(playing).isShown()));

        // A tick before the 30 minutes have passed leaves the service running; backdating
        // sleepStartTime by 30 minutes makes the next tick stop it.
        new SleepTimerListener(service).onTick(1);
        assertFalse(shadowOf(service).isStoppedBySelf());
        ReflectionHelpers.setField(service, "sleepStartTime", System.currentTimeMillis() - 30 * 60000);
        new SleepTimerListener(service).onTick(30);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Choosing 0 turns sleep mode off and shows the stop toast.
        playing.findViewById(R.id.btnSleep).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rdo0).performClick();
        assertTrue(AppHost.waitFor(() -> PlayerService.sleepMinutesOf(service) == 0));
        assertEquals(app.getString(R.string.alert_stop_sleepmode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerShowsUnexpiredAdsFromServerOrCache() {
        TabPlaying playing = openPlaying();
        ViewFlow flow = (ViewFlow) playing.findViewById(R.id.viewflow);
        CircleFlowIndicator indicator = (CircleFlowIndicator) playing.findViewById(R.id.viewflowindic);
        // The server's ads give two banner children, and the ad list is also cached through
        // AppHelper.
        assertTrue(AppHost.waitFor(() -> flow.getChildCount() == 2 && TabPlaying.getBannerLayout(playing).isShown()));
        assertTrue(AppHelper.getAdList(app).contains("春季胎教音乐会"));
        assertEquals(0, ViewFlow.getCurrentPosition(flow));
        // With the default 3000 ms interval, 5 s brings exactly one switch (at 3 s; the next would
        // come at 6 s), so the flow and its indicator are both at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ViewFlow.getCurrentPosition(flow));
        assertEquals(1, (int) ReflectionHelpers.getField(indicator, "position"));

        // Tapping an ad starts WebBrower with the ad's page, its title and zoom off.
        flow.getChildAt(1).performClick();
        android.content.Intent page = shadowOf(playing).getNextStartedActivity();
        assertEquals("http://http-server.example/page/vote.html", page.getStringExtra("url"));
        assertEquals("最受欢迎的睡前故事评选", page.getStringExtra("Title"));
        assertFalse(page.getBooleanExtra("InZoom", true));

        // With the server unreachable, a new tab still builds the same two-item banner from the
        // cached ad list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", "127.0.0.1:1").commit();
        TabPlaying offline = openPlaying();
        ViewFlow cached = (ViewFlow) offline.findViewById(R.id.viewflow);
        assertTrue(AppHost.waitFor(() -> cached.getChildCount() == 2 && TabPlaying.getBannerLayout(offline).isShown()));

        // An ad without a date is handled without breaking, and the progress dialog shown
        // beforehand is dismissed.
        AppHelper.showProgressDialog(offline, R.string.alert_wait, null);
        RequestResult malformed = new RequestResult();
        malformed.body = "{\"ADList\":[{\"Title\":\"没有日期\"}]}";
        new AdLoadTask(offline).handleAdResponse(malformed);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playlistMovesWithinItsEnds() {
        MediaEntity a = new MediaEntity(), b = new MediaEntity(), c = new MediaEntity();
        Playlist playlist = new Playlist(java.util.Arrays.asList(a, b, c));
        assertEquals(0, playlist.getPosition());
        // previous from index 0 wraps round to the last item.
        playlist.previous();
        assertSame(c, playlist.getCurrent());
        // next from the last item moves to 3, one past the end, and setPosition(7) is held at 3
        // instead.
        playlist.next();
        assertEquals(3, playlist.getPosition());
        playlist.setPosition(7);
        assertEquals(3, playlist.getPosition());
        playlist.setPosition(1);
        playlist.setShuffle(true);
        // With shuffle on, next always picks a different index within the three items.
        for (int i = 0; i < 20; i++) {
            int before = playlist.getPosition();
            playlist.next();
            assertNotEquals(before, playlist.getPosition());
            assertTrue(playlist.getPosition() < 3);
        }
        Playlist single = new Playlist();
        single.addItem(a);
        // A single item leaves nothing else to pick, so a shuffled next keeps it.
        single.setShuffle(true);
        single.next();
        assertSame(a, single.getCurrent());
        // An empty list reports position -1 and no current item.
        assertEquals(-1, new Playlist().getPosition());
        assertNull(new Playlist().getCurrent());
    }

    @Test
    public void engineChoosesKeptFileThenUrlNameThenMediaHostThenProxy() throws Exception {
        PlayerEngineImpl engine = new PlayerEngineImpl();
        engine.setListener(new PlayingViewCallback(openPlaying()));
        MediaEntity entity = new MediaEntity();
        entity.id = 5;
        entity.url = "http://media.example/story/201.mp3";
        Playlist playlist = new Playlist();
        playlist.addItem(entity);
        engine.setPlaylist(playlist);
        // 5.mp3 comes from id 5, and 201.mp3 from the URL's file name.
        java.io.File kept = new java.io.File(AppHelper.storageDir + "5.mp3");
        java.io.File named = new java.io.File(AppHelper.storageDir + "201.mp3");
        kept.createNewFile();
        named.createNewFile();
        String[] expected = { kept.getAbsolutePath(), named.getAbsolutePath(),
                "http://media-chinanet.example/story/201.mp3", "http://127.0.0.1:8170/http://media-chinanet.example/story/201.mp3" };
        story.saveMediaServerHost("media-chinanet.example");
        ProxyServer proxy = new ProxyServer();
        proxy.setPort(8170);
        proxy.bind();
        for (int i = 0; i < 4; i++) {
            // The proxy is bound from the start but given to the engine only on the last pass, so
            // pass 2 still uses the direct URL.
            if (i == 3) {
                proxy.start();
                engine.setProxy(proxy);
            }
            engine.stop();
            engine.play();
            assertEquals(DataSource.toDataSource(expected[i]), shadowOf(engine.player).getDataSource());
            // localFile is true only for the two file sources; each pass then deletes the file
            // just used so the next rule takes over.
            assertEquals(i < 2, engine.player.localFile);
            (i == 0 ? kept : named).delete();
        }
        proxy.stop();
        // Once the proxy has stopped, a URL with no extension plays straight from the media host.
        entity.url = "http://media.example/story/stream";
        engine.stop();
        engine.play();
        assertEquals(DataSource.toDataSource("http://media-chinanet.example/story/stream"), shadowOf(engine.player).getDataSource());
    }

    @Test
    public void seekWhileStreamingStopsAtTheBufferedPart() {
        TabPlaying playing = openPlaying();
        assertTrue(AppHost.waitFor(() -> playing()));
        SeekBar seekBar = TabPlaying.getSeekBar(playing);
        // A max of 180 and 50% buffered give a secondary progress of 90.
        seekBar.setMax(180);
        new BufferingListener(engine()).onBufferingUpdate(engine().player, 50);
        assertEquals(90, seekBar.getSecondaryProgress());
        // A seek to 120 s, past the buffered part, stops at 89 s, just short of the buffered end;
        // 60 s, inside it, is reached exactly.
        seekBar.setProgress(120);
        new SeekBarListener(playing).onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(89, engine().player.getCurrentPosition() / 1000);
        seekBar.setProgress(60);
        new SeekBarListener(playing).onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, engine().player.getCurrentPosition() / 1000);
    }
}
