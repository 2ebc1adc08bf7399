/*
 * Robolectric tests for searching. A keyword typed in TabCategory starts TabSearch, which asks the
 * app's server and turns to the web search site when the server finds nothing. The tests check the
 * rows shown, the favourite toggle, the toasts for empty and failed searches, and playing a chosen
 * result through the Playing tab. They also test the site's page parser and SearchTask's request
 * and result handling directly.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valmefen.babystory.activity.AppHost;
import valmefen.babystory.activity.MainTabs;
import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabCategory;
import valmefen.babystory.activity.TabSearch;
import valmefen.babystory.entity.MediaEntity;

/** J14 and J15: search, with the web search site as fallback, and playing a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Application app;
    private MainTabs tabs;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
        tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
    }

    /**
     * Types the keyword, taps search and builds TabSearch from the intent TabCategory started;
     * visible() gives the list real child rows for getChildCount and getChildAt.
     */
    private TabSearch search(String keyword) {
        TabCategory category = AppHost.openTab(tabs, "TabCategory", TabCategory.class);
        ((EditText) category.findViewById(R.id.txtKeyword)).setText(keyword);
        category.findViewById(R.id.btnSearch).performClick();
        Intent intent = shadowOf(category).getNextStartedActivity();
        return Robolectric.buildActivity(TabSearch.class, intent).setup().visible().get();
    }

    /**
     * Searches again inside the open TabSearch, reusing its result list.
     */
    private void searchAgain(TabSearch search, String keyword) {
        ((EditText) search.findViewById(R.id.txtKeyword)).setText(keyword);
        search.findViewById(R.id.btnSearch).performClick();
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private StoryApplication story() {
        return StoryApplication.getInstance();
    }

    @Test
    public void searchesTheServerThenTheWebSite() {
        TabCategory category = AppHost.openTab(tabs, "TabCategory", TabCategory.class);
        // An empty keyword sets an error on the field and starts no activity.
        category.findViewById(R.id.btnSearch).performClick();
        assertEquals(app.getString(R.string.alert_miss_input),
                ((EditText) category.findViewById(R.id.txtKeyword)).getError().toString());
        assertNull(shadowOf(category).getNextStartedActivity());

        TabSearch search = search("小");
        ListView results = (ListView) search.findViewById(R.id.listView1);
        // The server answers this keyword with six rows, and the second row is story 201.
        assertTrue(AppHost.waitFor(() -> results.getChildCount() == 6));
        assertEquals("小红帽", text(results.getChildAt(1), R.id.labTitle));
        // The love button toggles the row's story in and out of favourites.
        results.getChildAt(1).findViewById(R.id.btnLove).performClick();
        assertTrue(story().isFavorite(201));
        results.getChildAt(1).findViewById(R.id.btnLove).performClick();
        assertFalse(story().isFavorite(201));

        searchAgain(search, "勃拉姆斯");
        // The server has nothing for this keyword, so the row comes from the web site; waiting for
        // the speed image tells that row apart.
        assertTrue(AppHost.waitFor(() -> results.getChildCount() == 1 && results.getChildAt(0).findViewById(R.id.imgSpeed) != null));
        android.view.View row = results.getChildAt(0);
        assertEquals("摇篮曲（钢琴版）", text(row, R.id.labTitle));
        assertEquals("勃拉姆斯", text(row, R.id.labAuthor));
        // The size shows in megabytes with two decimals.
        assertEquals("2.50MB", text(row, R.id.labSize));
        assertEquals("mp3", text(row, R.id.labFormat));
        // The speed image is three resources past speed_0; the next assertion pins speed_0's id so
        // the offset keeps its meaning.
        assertEquals(2130837590 + 3, shadowOf(((ImageView) row.findViewById(R.id.imgSpeed)).getDrawable()).getCreatedFromResId());
        assertEquals(2130837590, R.drawable.speed_0);

        searchAgain(search, "没有这个故事");
        // Finding nothing from either source ends with the empty-list toast and an empty list.
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.list_is_empty).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, results.getCount());

        // With the server unreachable, a search shows the network-error toast, yet the web search
        // still fills the list for the second keyword.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", "127.0.0.1:1").commit();
        searchAgain(search, "小");
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.error_NetWorkErr).equals(ShadowToast.getTextOfLatestToast())));
        searchAgain(search, "勃拉姆斯");
        assertTrue(AppHost.waitFor(() -> results.getCount() == 1));
        assertEquals("摇篮曲（钢琴版）", ((MediaEntity) results.getItemAtPosition(0)).title);
    }

    @Test
    public void playsAServerResultOrAResolvedWebResult() {
        TabSearch search = search("龟兔");
        ListView results = (ListView) search.findViewById(R.id.listView1);
        assertTrue(AppHost.waitFor(() -> results.getCount() == 1));
        // A server result finishes TabSearch, switches to the Playing tab and plays a playlist of
        // just that story.
        results.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals("TabPlaying", MainTabs.tabHostOf(tabs).getCurrentTabTag());
        assertTrue(AppHost.waitFor(() -> StoryApplication.playerEngineOf(story()) != null && StoryApplication.playerEngineOf(story()).isPlaying()));
        assertEquals(1, StoryApplication.playerEngineOf(story()).getPlaylist().size());
        assertEquals("http://media.example/story/211.mp3", StoryApplication.playerEngineOf(story()).getPlaylist().getCurrent().url);

        TabSearch web = search("巴士");
        ListView songs = (ListView) web.findViewById(R.id.listView1);
        assertTrue(AppHost.waitFor(() -> songs.getCount() == 1));
        // A web result needs its download link resolved first, so the test waits for finishing and
        // playing; the URL played is the resolved one, not the row's.
        songs.performItemClick(null, 0, 0);
        assertTrue(AppHost.waitFor(() -> web.isFinishing()));
        assertTrue(AppHost.waitFor(() -> StoryApplication.playerEngineOf(story()).isPlaying()));
        assertEquals("http://mp3.sogou.com/song/2.wma", StoryApplication.playerEngineOf(story()).getPlaylist().getCurrent().url);

        TabSearch stale = search("巴士");
        ListView staleSongs = (ListView) stale.findViewById(R.id.listView1);
        assertTrue(AppHost.waitFor(() -> staleSongs.getCount() == 1));
        ((MediaEntity) staleSongs.getItemAtPosition(0)).url = "http://http-server.example/page/tips.html";
        // The row's URL now points at an ordinary page, so resolving fails: the stale-result toast
        // shows and TabSearch stays open.
        staleSongs.performItemClick(null, 0, 0);
        assertTrue(AppHost.waitFor(() -> "播放失败，该媒体来源于搜索引擎，可能已经过时失效".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(stale.isFinishing());
    }

    /**
     * Two rows: the first is complete; the second has plain-text cells, a size without a number
     * and no speed bar.
     */
    private static final String PAGE = "<html><body><div>结果</div>\n<table id=\"songlist\">\n<tr>\n"
            + "<td  class=\"cbbox\"><input/></td>\n<td><a>摇篮曲</a></td>\n<td>舒伯特&nbsp;</td>\n<td>经典</td>\n"
            + "<td></td><td></td>\n<td><a onclick=\"window.open('/song?id=0')\">试听</a></td><td></td>\n"
            + "<td>3.5M</td>\n<td>mp3</td>\n<td><span class=\"spdbar7\"></span></td>\n</tr>\n<tr>\n"
            + "<td  class=\"cbbox\"></td><td>小夜曲</td><td>群星</td><td></td><td></td><td></td>"
            + "<td>window.open('/song?id=1')</td><td></td><td>大约</td><td>wma</td><td></td>\n</tr>\n</table></body></html>";

    @Test
    public void parsesTheSitesRowsAndDownloadLink() {
        SogouSearchProvider provider = new SogouSearchProvider();
        ArrayList<MediaEntity> songs = provider.parseSongs(PAGE);
        assertEquals(2, songs.size());
        MediaEntity song = songs.get(0);
        assertEquals("摇篮曲", song.title);
        // The trailing &nbsp; is stripped from the author.
        assertEquals("舒伯特", song.author);
        assertEquals("经典", song.album);
        // The onclick path is joined to the site's address.
        assertEquals("http://mp3.sogou.com/song?id=0", song.url);
        // 3.5M is read as 3.5 × 1048576 = 3670016 bytes.
        assertEquals(3670016, song.size);
        assertEquals("mp3", song.format);
        assertEquals(7, song.quality);
        // A size without a number gives 0, and a missing speed bar gives quality -1.
        assertEquals(0, songs.get(1).size);
        assertEquals(-1, songs.get(1).quality);
        // A page without the song table gives null, not an empty list.
        assertNull(provider.parseSongs("<html><body>没有结果</body></html>"));
        assertEquals("http://mp3.sogou.com/song/0.mp3",
                provider.parseDownloadUrl("<h1>摇篮曲</h1><div class=\"dl\"><a href=\"http://mp3.sogou.com/song/0.mp3\">下载</a></div>"));
        // The download link is the anchor inside the dl div; without an anchor the result is null.
        assertNull(provider.parseDownloadUrl("<div class=\"dl\"></div>"));
        // The keyword is percent-encoded into the query as two bytes per character.
        assertEquals("http://mp3.sogou.com/music.so?query=%D2%A1%C0%BA", provider.buildSearchUrl("摇篮"));
    }

    @Test
    public void searchTaskFallsBackOnlyWhenTheServerFindsNothing() {
        TabSearch search = search("小");
        ServiceRequest request = new ServiceRequest();
        request.action = "SearchStorys";
        // args[0] is 0 and args[1] is the keyword, which is replaced further down.
        request.addArg(0);
        request.addArg("摇篮曲");
        RequestResult found = new SearchTask(search).request(request);
        // A server hit returns the server's body and no web data.
        assertTrue(found.body.contains("莫扎特摇篮曲"));
        assertNull(found.data);

        request.args.set(1, "勃拉姆斯");
        RequestResult fallback = new SearchTask(search).request(request);
        // When the server returns an empty list, the body stays "[]" and data carries the web
        // results.
        assertEquals("[]", fallback.body);
        assertEquals(1, ((ArrayList<?>) fallback.data).size());

        // The progress dialog is shown first so the test can see showResult dismiss it.
        AppHelper.showProgressDialog(search, R.string.alert_wait, null);
        RequestResult notAList = new RequestResult();
        notAList.body = "{\"Id\":1}";
        // A JSON object where a list is expected gives the parse-failure toast.
        new SearchTask(search).showResult(notAList);
        assertEquals(app.getString(R.string.error_parsejson_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
