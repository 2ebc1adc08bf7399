/*
 * Robolectric tests for the settings tab, the in-app browser, the recommended-apps list, the
 * caching proxy and the form POST helper, all run against the local story server that AppHost
 * starts. Every test begins in setUp, which builds MainTabs and dismisses the update dialog it
 * raises at start, so later dialog checks see only what the test itself caused. Tabs are opened
 * through AppHost.openTab so they have MainTabs as parent. Background work is awaited with
 * AppHost.waitFor, which idles the main looper and delivers started services while it polls. The
 * tests share the StoryApplication singleton, the preferences and the storage directories that
 * AppHost.setUp empties.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import valmefen.babystory.activity.AppHost;
import valmefen.babystory.activity.AppsUnion;
import valmefen.babystory.activity.MainTabs;
import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabPlaying;
import valmefen.babystory.activity.TabSetting;
import valmefen.babystory.activity.WebBrower;
import valmefen.babystory.entity.MediaEntity;

/** J11 and J18 to J21: the menu, settings, offline mode, the in-app browser and recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private Application app;
    /**
     * Read through StoryApplication.getInstance after AppHost.setUp; its player engine and saved
     * categories are what the playback checks inspect.
     */
    private StoryApplication story;
    private MainTabs tabs;

    @Before
    public void setUp() throws Exception {
        // Must run before MainTabs is built: it restarts the server and clears the static state
        // and kept files that the activity reads at creation.
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
        story = StoryApplication.getInstance();
        tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        // The served version is newer than the app's, so MainTabs always raises the update dialog
        // at start; the test waits for it and dismisses it so it does not cover later clicks.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // After the reset, getLatestAlertDialog returns only dialogs raised later, such as the
        // clear-cache confirmation, and not the start-up one.
        ShadowAlertDialog.reset();
    }

    private TabSetting openSetting() {
        return AppHost.openTab(tabs, "TabSetting", TabSetting.class);
    }

    private boolean playing() {
        // Before anything plays, playerEngineOf can return null; the check keeps the waitFor
        // lambdas from throwing while they poll.
        return StoryApplication.playerEngineOf(story) != null && StoryApplication.playerEngineOf(story).isPlaying();
    }

    @Test
    public void menuEntriesOpenTheirPageAndLoseTheNewMark() {
        AppHost.openTab(tabs, "TabPlaying", TabPlaying.class);
        // TabSetting builds its menu panel from the stored menu list, so the test waits until that
        // list is non-empty before opening the tab.
        assertTrue(AppHost.waitFor(() -> AppHelper.getMenuList(app).length() > 0));
        TabSetting setting = openSetting();
        LinearLayout menu = (LinearLayout) setting.findViewById(R.id.pnlMenu);
        assertEquals(2, menu.getChildCount());
        assertEquals("胎教小知识", ((TextView) menu.getChildAt(0).findViewById(R.id.labTitle)).getText().toString());
        // The view tagged m1 is the new mark on the first entry; it shows before the click and
        // must be hidden afterwards.
        assertTrue(menu.findViewWithTag("m1").isShown());
        menu.getChildAt(0).performClick();
        Intent page = shadowOf(setting).getNextStartedActivity();
        assertEquals(WebBrower.class.getName(), page.getComponent().getClassName());
        assertEquals("http://http-server.example/page/tips.html", page.getStringExtra("url"));
        assertFalse(menu.findViewWithTag("m1").isShown());

        // Reopening the tab builds a fresh panel, so m1 staying hidden shows the seen state is
        // kept outside the view, while m2 on the untouched entry still shows.
        LinearLayout again = (LinearLayout) openSetting().findViewById(R.id.pnlMenu);
        assertFalse(again.findViewWithTag("m1").isShown());
        assertTrue(again.findViewWithTag("m2").isShown());
    }

    @Test
    public void controlsChangeWhatTheAppDoes() throws Exception {
        TabSetting setting = openSetting();
        // The clicks turn on auto play, random order, the ChinaNet media host and debug logging;
        // the checks below test the effect of each one.
        setting.findViewById(R.id.chkAutoPlay).performClick();
        setting.findViewById(R.id.rdoRandom).performClick();
        setting.findViewById(R.id.rdoChinaNet).performClick();
        setting.findViewById(R.id.chkDebug).performClick();
        // The ChinaNet choice changes the host the app builds story URLs with, which is why the
        // player source further down uses this host and not the one in the saved Url.
        assertEquals("media-chinanet.example", story.getMediaServerHost());
        AppHelper.logDebug("调试日志");
        // With debug on, logDebug appends to debug.log in storageDir; the file is read as UTF-8 so
        // the Chinese text matches.
        assertTrue(new String(Files.readAllBytes(new File(AppHelper.storageDir + "debug.log").toPath()), StandardCharsets.UTF_8)
                .contains("调试日志"));

        // One story is saved to category 3 in the server's JSON form and then made the playing
        // category, so TabPlaying starts it on its own because auto play is on.
        story.saveMediasInCategory(3, "[{\"Id\":301,\"Title\":\"小星星\",\"Format\":\"mp3\",\"Size\":30000,\"Duration\":95,\"Url\":\"http://media.example/story/301.mp3\"}]");
        story.savePlayingCategory(3);
        AppHost.openTab(tabs, "TabPlaying", TabPlaying.class);
        assertTrue(AppHost.waitFor(() -> playing()));
        assertTrue(StoryApplication.playerEngineOf(story).getPlaylist().isShuffle());
        // The saved Url has host media.example, but the player is given media-chinanet.example
        // with the same path /story/301.mp3, so the host choice rewrites the source.
        assertEquals(DataSource.toDataSource("http://media-chinanet.example/story/301.mp3"),
                shadowOf(((PlayerEngineImpl) StoryApplication.playerEngineOf(story)).player).getDataSource());
        // Switching back to order changes the live playlist at once, without reopening the player.
        setting.findViewById(R.id.rdoOrder).performClick();
        assertFalse(StoryApplication.playerEngineOf(story).getPlaylist().isShuffle());

        // setUp deleted the files, and picDir may be missing, so it is created before the picture
        // file is made.
        new File(AppHelper.picDir).mkdirs();
        File kept = new File(AppHelper.storageDir + "301.mp3"), picture = new File(AppHelper.picDir + "icon.png");
        kept.createNewFile();
        picture.createNewFile();
        // Clearing asks first; only the positive button deletes, and both a kept story file and a
        // picture must be gone afterwards.
        setting.findViewById(R.id.btnClearCache).performClick();
        AppHost.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(kept.exists() || picture.exists());
        assertEquals(app.getString(R.string.alert_cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForANewVersionOffersTheUpdateOrSaysItIsCurrent() {
        TabSetting setting = openSetting();
        setting.findViewById(R.id.btnCheckVersion).performClick();
        String found = app.getString(R.string.Setting_version_foundnew);
        // The check runs in the background, so the test polls until a dialog with the found-new
        // title appears.
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && found.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found; accepting downloads
        // the apk and then starts the installer on it.
        assertTrue(AppHost.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).exists());

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The served update has version code 21, so setting the installed code to 21 makes the app
        // current and the check answers with the up-to-date toast.
        info.versionCode = 21;
        setting.findViewById(R.id.btnCheckVersion).performClick();
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.Setting_version_updated).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void offlineModeStreamsThroughTheProxyAndKeepsTheStory() throws Exception {
        View offline = openSetting().findViewById(R.id.chkOffline);
        offline.performClick();
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.alert_proxy_server_started).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHelper.isOffLineEnabled(app));
        // The finally block turns offline mode off again so the proxy stops even when an assertion
        // fails.
        try {
            AppHost.openTab(tabs, "TabPlaying", TabPlaying.class);
            assertTrue(AppHost.waitFor(() -> playing()));
            PlayerEngineImpl engine = (PlayerEngineImpl) StoryApplication.playerEngineOf(story);
            // The player is given the proxy's address followed by the whole upstream URL as its
            // path; the proxy fetches that URL and relays it.
            String source = "http://127.0.0.1:8169/http://media-server.example/story/101.mp3";
            assertEquals(DataSource.toDataSource(source), shadowOf(engine.player).getDataSource());
            // Reading the stream to its end pulls the whole story through the proxy, which is what
            // lets it keep a copy.
            try (InputStream stream = new URL(source).openStream()) {
                stream.readAllBytes();
            }
            File kept = new File(AppHelper.storageDir + "101.mp3");
            // Story 101 is served as 48000 bytes; the copy is written in the background and named
            // by the story id, hence the wait for its full length.
            assertTrue(AppHost.waitFor(() -> kept.length() == 48000));
            engine.stop();
            // After stop and play, the engine chooses the kept local file over the proxy URL.
            engine.play();
            assertEquals(DataSource.toDataSource(kept.getAbsolutePath()), shadowOf(engine.player).getDataSource());
        } finally {
            offline.performClick();
            assertTrue(AppHost.waitFor(() -> app.getString(R.string.alert_proxy_server_stoped).equals(ShadowToast.getTextOfLatestToast())));
        }

        // With storage removed, enabling offline mode is refused with a toast and the setting
        // stays off.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        offline.performClick();
        assertEquals("当前SD卡不可用，无法启用离线模式", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHelper.isOffLineEnabled(app));
    }

    @Test
    public void browserShowsThePageZoomsKeepsLinksInsideAndAsksBeforeClosing() {
        // The browser takes the page as url, its heading as Title, and InZoom as the string True.
        Intent intent = new Intent(app, WebBrower.class).putExtra("url", "http://http-server.example/page/spring.html")
                .putExtra("Title", "春季胎教音乐会").putExtra("InZoom", "True");
        WebBrower browser = Robolectric.buildActivity(WebBrower.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.webView);
        assertEquals("春季胎教音乐会", ((TextView) browser.findViewById(R.id.labTitle)).getText().toString());
        assertEquals("http://http-server.example/page/spring.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().supportZoom());
        // The view client returns true and loads the link in the same WebView, so links never
        // leave the app.
        assertTrue(new WebBrowserViewClient(browser).shouldOverrideUrlLoading(web, "http://http-server.example/page/vote.html"));
        assertEquals("http://http-server.example/page/vote.html", shadowOf(web).getLastLoadedUrl());

        // Back does not finish the browser at once; it asks first, and only the positive button
        // finishes it.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(browser.isFinishing());
        AppHost.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(browser.isFinishing());

        // putExtra replaces the earlier InZoom string with a boolean false, and the browser built
        // from it has zoom off.
        intent.putExtra("InZoom", false);
        WebBrower plain = Robolectric.buildActivity(WebBrower.class, intent).setup().get();
        assertFalse(((WebView) plain.findViewById(R.id.webView)).getSettings().supportZoom());
    }

    @Test
    public void birdButtonListsRecommendedApps() {
        TabPlaying playing = AppHost.openTab(tabs, "TabPlaying", TabPlaying.class);
        playing.findViewById(R.id.btnBird).performClick();
        Intent intent = shadowOf(playing).getNextStartedActivity();
        assertEquals(AppsUnion.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent and made visible so the list lays out its
        // rows for the checks.
        AppsUnion apps = Robolectric.buildActivity(AppsUnion.class, intent).setup().visible().get();
        ListView list = (ListView) apps.findViewById(R.id.listView1);
        // The apps are fetched from the server in the background; two are served, so the test
        // waits for two rows.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 2));
        assertEquals("宝宝识字", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("看图识字，边玩边学", ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        // Clicking the second row opens the browser with that app's page as url and its name as
        // Title.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent page = shadowOf(apps).getNextStartedActivity();
        assertEquals("http://http-server.example/page/helper.html", page.getStringExtra("url"));
        assertEquals("孕期助手", page.getStringExtra("Title"));

        // Nothing listens on port 1 of the loopback, so the fetch fails and the list shows the
        // network-error toast.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", "127.0.0.1:1").commit();
        Robolectric.buildActivity(AppsUnion.class, intent).setup();
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.error_NetWorkErr).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void proxyKeepsOnlyAWholeFileUnderTheStorysId() throws Exception {
        // The proxy runs on its own here, without the app, caching into a fresh temporary
        // directory.
        File dir = Files.createTempDirectory("cache").toFile();
        ProxyServer proxy = new ProxyServer();
        proxy.setCacheEnabled(true);
        proxy.setCacheDir(dir.getPath() + "/");
        // Port 0 lets the system pick a free port; getPort reads the real one after bind.
        proxy.setPort(0);
        proxy.bind();
        proxy.start();
        String base = "http://127.0.0.1:" + proxy.getPort() + "/";
        try {
            MediaEntity entity = new MediaEntity();
            entity.id = 7;
            // With an entity set, the kept file is named by its id, so 102.mp3 is stored as 7.mp3.
            proxy.setEntity(entity);
            try (InputStream stream = new URL(base + "http://media-server.example/story/102.mp3").openStream()) {
                assertEquals(52000, stream.readAllBytes().length);
            }
            assertTrue(AppHost.waitFor(() -> new File(dir, "7.mp3").length() == 52000));

            // Without an entity, the file is named after the last segment of the URL.
            proxy.setEntity(null);
            // This raw upstream promises 5000 bytes but sends 2000 and closes, so the download
            // through the proxy is cut short.
            try (ServerSocket upstream = new ServerSocket(0)) {
                new Thread(() -> {
                    try (Socket socket = upstream.accept()) {
                        socket.getInputStream().read(new byte[4096]);
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes());
                        socket.getOutputStream().write(new byte[2000]);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }).start();
                try (InputStream stream = new URL(base + "http://127.0.0.1:" + upstream.getLocalPort() + "/9.mp3").openStream()) {
                    stream.readAllBytes();
                } catch (IOException cut) {
                    // the upstream stopped short
                }
            }
            // The cut download's temp file is left; the next download removes it and is not kept.
            try (InputStream stream = new URL(base + "http://media-server.example/story/103.mp3").openStream()) {
                stream.readAllBytes();
            }
            assertFalse(new File(dir, "9.mp3").exists() || new File(dir, "103.mp3").exists());
            // This second request for story 103 finds no leftover, so its 50000 bytes are kept in
            // full.
            try (InputStream stream = new URL(base + "http://media-server.example/story/103.mp3").openStream()) {
                stream.readAllBytes();
            }
            assertTrue(AppHost.waitFor(() -> new File(dir, "103.mp3").length() == 50000));

            HttpServer upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            upstream.createContext("/empty", exchange -> {
                // A length of -1 means the response has no body, so the proxy must pass on a 204
                // with nothing after it.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            });
            upstream.createContext("/chunked", exchange -> {
                // A length of 0 makes HttpServer use chunked encoding, so the proxy has to relay a
                // body that has no Content-Length.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("分块的故事".getBytes(StandardCharsets.UTF_8));
                exchange.close();
            });
            upstream.start();
            String upstreamBase = "http://127.0.0.1:" + upstream.getAddress().getPort();
            try {
                // A blank line is no request line at all, and the proxy answers it with 404 and
                // closes.
                assertTrue(exchange(proxy, "\r\n").startsWith("HTTP/1.1 404"));
                // The raw exchange is used here so the status line of the 204 can be checked.
                assertTrue(exchange(proxy, "GET /" + upstreamBase + "/empty HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 204"));
                try (InputStream stream = new URL(base + upstreamBase + "/chunked").openStream()) {
                    assertEquals("分块的故事", new String(stream.readAllBytes(), StandardCharsets.UTF_8));
                }
            } finally {
                upstream.stop(0);
            }
        } finally {
            proxy.stop();
        }
    }

    /** What the proxy answers to a raw request, read until it closes the connection. */
    private static String exchange(ProxyServer proxy, String request) throws IOException {
        // The 5 second read timeout keeps the test from hanging if the proxy never closes the
        // connection.
        try (Socket socket = new Socket("127.0.0.1", proxy.getPort())) {
            socket.setSoTimeout(5000);
            // ISO-8859-1 maps each char to one byte, so the request goes out unchanged and reply
            // bytes come back one-to-one.
            socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void postSendsTheFormInGbkAndStripsMarkup() throws Exception {
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sends back the posted body followed by lines with markup, so one reply shows
        // both what was posted and how markup is stripped.
        echo.createContext("/taijiao_do.asp", exchange -> {
            byte[] reply = (new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)
                    + "\nabc <b>x</b> def\n<p>ad</p>").getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        echo.start();
        try {
            ServiceRequest request = new ServiceRequest();
            request.action = "SearchStorys";
            request.addArg(0);
            request.addArg("小");
            String[] reply = new String[1];
            // reply[0] is checked right after post returns, so the test relies on the listener
            // being called before post returns.
            new HttpClientHelper("127.0.0.1:" + echo.getAddress().getPort()).post(request, new ResponseListener() {
                public void onError(Object sender, ServiceRequest r, Exception e) {
                }

                public void onJsonResponse(Object sender, ServiceRequest r, String text) {
                    reply[0] = text;
                }
            });
            // Spaces in clientOs become +, ArgLen counts the two args, and 小 is sent as the GBK
            // bytes D0 A1; in the reply, the b element with its text and surrounding spaces is
            // removed, and the line that holds only the p element is dropped with its line break.
            assertEquals("ClientOS=" + request.clientOs.replace(" ", "+") + "&Action=SearchStorys&ArgLen=2&Arg1=0&Arg2=%D0%A1"
                    + "\nabcdef", reply[0]);
        } finally {
            echo.stop(0);
        }
    }
}
