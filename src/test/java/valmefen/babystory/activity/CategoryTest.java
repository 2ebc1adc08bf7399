/*
 * Drives the category tab of MainTabs and checks five things: browsing the grid, the back key,
 * error toasts, playing from a media list and the favourite heart. It then checks the category and
 * media lists that StoryApplication keeps, and the playlist rows that PlayListDetailDao writes.
 * Each UI test builds MainTabs and opens TabCategory through openCategory. Lists arrive in the
 * background, so every assertion on an adapter is preceded by AppHost.waitFor, which polls until
 * the expected count is there. Category ids and titles come from whatever server AppHost.setUp
 * prepares, unless the HttpServerHost preference points elsewhere.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AppHelper;
import unnamed.CategoryItem;
import unnamed.PlayListDetailDao;
import valmefen.babystory.entity.MediaEntity;

/** J9, J12 and J13: categories, playing from a category, and the favourite toggle. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private Application app;
    private StoryApplication story;
    /**
     * Set by openCategory; the play and heart tests reuse it to switch to TabPlaying after the
     * category tab is open.
     */
    private MainTabs tabs;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
        story = StoryApplication.getInstance();
    }

    /**
     * Builds a fresh MainTabs through create, start and resume, keeps it in tabs, and opens the
     * TabCategory child the way the tab host would.
     */
    private TabCategory openCategory() {
        tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        return AppHost.openTab(tabs, "TabCategory", TabCategory.class);
    }

    /**
     * Joins the titles of every adapter item with a trailing comma: CategoryItem.title for grid
     * cells, MediaEntity.title for anything else. Three items give "a,b,c,", while a null or empty
     * adapter gives "". Any other item type fails the cast.
     */
    private static String titles(View list) {
        StringBuilder sb = new StringBuilder();
        android.widget.Adapter adapter = ((android.widget.AdapterView<?>) list).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            sb.append(item instanceof CategoryItem ? ((CategoryItem) item).title : ((MediaEntity) item).title).append(',');
        }
        return sb.toString();
    }

    /**
     * Sends only the ACTION_DOWN half of a back press, straight to the tab's onKeyDown.
     */
    private void back(TabCategory category) {
        category.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void browsesDownAndBackWithKeptLists() {
        TabCategory category = openCategory();
        GridView grid = (GridView) category.findViewById(R.id.gridView1);
        ListView medias = (ListView) category.findViewById(R.id.listView1);
        // The progress dialog shown while the top level loads is picked out of all shown dialogs
        // by type; it must be gone once the grid has its three cells.
        android.app.Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 3));
        assertFalse(progress.isShowing());
        assertEquals("胎教音乐,睡前故事,儿歌童谣,", titles(grid));
        // The root category has id 0; its version is recorded from the loaded reply.
        assertEquals(3, story.getCategoryVersion(0));
        // Passes once AppHelper.picDir holds three files, matching the three top-level cells.
        assertTrue(AppHost.waitFor(() -> new File(AppHelper.picDir).list().length == 3));

        // performItemClick(view, position, id) with no view: position 1 is the second top-level
        // cell, which has two children.
        grid.performItemClick(null, 1, 1);
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 2));
        assertEquals("童话故事,寓言故事,", titles(grid));
        assertEquals("睡前故事", TabCategory.getTitleLabel(category).getText().toString());
        grid.performItemClick(null, 1, 1);
        // The second child has no children of its own, so the media list is shown with its three
        // entries.
        assertTrue(AppHost.waitFor(() -> medias.isShown() && medias.getCount() == 3));
        assertEquals("龟兔赛跑,狐狸和乌鸦,小马过河,", titles(medias));
        // That leaf is category 22: its three media are kept by StoryApplication and its version
        // is 1.
        assertEquals(3, story.loadMedias(22).size());
        assertEquals(1, story.getCategoryVersion(22));

        // Back shows the kept child grid at once. The wait on categoryTask lets any reload finish,
        // and the titles must be unchanged after it.
        back(category);
        assertTrue(grid.isShown());
        assertEquals("童话故事,寓言故事,", titles(grid));
        AppHost.waitFor(() -> category.categoryTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("童话故事,寓言故事,", titles(grid));
        back(category);
        assertEquals("胎教音乐,睡前故事,儿歌童谣,", titles(grid));
        // At the root the back button is hidden.
        assertFalse(category.findViewById(R.id.btnBack).isShown());
        // Reset so that a dialog from earlier steps cannot pass the null check below.
        ShadowAlertDialog.reset();
        // At the root the first back only toasts the press-again message. The second back opens
        // the exit confirmation.
        back(category);
        assertEquals(app.getString(R.string.alert_message_agan_exit), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        back(category);
        assertEquals(app.getString(R.string.alert_message_exit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        grid.performItemClick(null, 1, 1);
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 2));
        grid.performItemClick(null, 1, 1);
        assertTrue(AppHost.waitFor(() -> medias.isShown()));
        // Pausing and resuming while the media list shows returns to the grid one level up (the
        // two children), so one back reaches the root.
        category.onPause();
        category.onResume();
        assertTrue(grid.isShown());
        back(category);
        assertEquals("胎教音乐,睡前故事,儿歌童谣,", titles(grid));
    }

    @Test
    public void serverAndNetworkErrorsShowTheirToasts() throws Exception {
        // A stored HttpServerHost overrides the default host. This path ends in error_ServerErr,
        // while port 1, which refuses the connection, ends in error_NetWorkErr.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", "127.0.0.1:80/missing").commit();
        openCategory();
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.error_ServerErr).equals(ShadowToast.getTextOfLatestToast())));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", "127.0.0.1:1").commit();
        openCategory();
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.error_NetWorkErr).equals(ShadowToast.getTextOfLatestToast())));

        // Local server on a free port that answers every path with 200 and one item that has a
        // Title but no Id.
        HttpServer partial = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        partial.createContext("/", ex -> {
            byte[] body = "{\"Version\":9,\"Items\":[{\"Title\":\"没有编号\"}]}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        partial.start();
        // Removing the preference returns to the default host, so the root and its second cell
        // still load normally.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("HttpServerHost").commit();
        GridView grid = (GridView) openCategory().findViewById(R.id.gridView1);
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 3));
        grid.performItemClick(null, 1, 1);
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 2));
        // Switching host just before the leaf click sends only that request to the partial server.
        // Its reply fails to parse, so error_parsejson_fail is toasted and category 22 keeps
        // version 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", "127.0.0.1:" + partial.getAddress().getPort()).commit();
        grid.performItemClick(null, 1, 1);
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.error_parsejson_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, story.getCategoryVersion(22));
        // Stops with no delay so the port is freed before the next test.
        partial.stop(0);
    }

    @Test
    public void tappingAStoryPlaysItsCategoryInPlaying() {
        TabCategory category = openCategory();
        GridView grid = (GridView) category.findViewById(R.id.gridView1);
        ListView medias = (ListView) category.findViewById(R.id.listView1);
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 3));
        grid.performItemClick(null, 1, 1);
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 2));
        grid.performItemClick(null, 1, 1);
        assertTrue(AppHost.waitFor(() -> medias.getCount() == 3));
        // Tapping the second media (position 1) plays the whole category with that entry current.
        // The playing category is 22, its name is the leaf's title, the position is 1, and
        // MainTabs switches to TabPlaying.
        medias.performItemClick(null, 1, 1);
        // The engine is checked for null first, so the wait keeps polling instead of throwing
        // while no engine exists.
        assertTrue(AppHost.waitFor(() -> StoryApplication.playerEngineOf(story) != null && StoryApplication.playerEngineOf(story).isPlaying()));
        assertEquals("狐狸和乌鸦", StoryApplication.playerEngineOf(story).getPlaylist().getCurrent().title);
        assertEquals(22, story.getPlayingCategory());
        assertEquals("寓言故事", story.getPlayingCategoryName());
        assertEquals(1, story.getPlayingPosition());
        assertEquals("TabPlaying", MainTabs.tabHostOf(tabs).getCurrentTabTag());
        TabPlaying playing = AppHost.openTab(tabs, "TabPlaying", TabPlaying.class);
        assertEquals("寓言故事", TabPlaying.getTitleLabel(playing).getText().toString());
    }

    @Test
    public void heartsAddAndRemoveFavouritesThatStay() {
        TabCategory category = openCategory();
        GridView grid = (GridView) category.findViewById(R.id.gridView1);
        ListView medias = (ListView) category.findViewById(R.id.listView1);
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 3));
        // Position 2 is the third top-level cell, which opens its media list directly. Waiting on
        // getChildCount makes sure the three rows are laid out, so their heart buttons exist.
        grid.performItemClick(null, 2, 2);
        assertTrue(AppHost.waitFor(() -> medias.isShown() && medias.getChildCount() == 3));
        Button heart = (Button) medias.getChildAt(0).findViewById(R.id.btnLove);
        // The first click makes media 301 a favourite and swaps in the filled heart drawable.
        heart.performClick();
        assertTrue(story.isFavorite(301));
        assertEquals(R.drawable.btn_love_1, shadowOf(heart.getBackground()).getCreatedFromResId());

        TabPlaying playing = AppHost.openTab(tabs, "TabPlaying", TabPlaying.class);
        ListView playlist = TabPlaying.getPlaylistView(playing);
        assertTrue(AppHost.waitFor(() -> playlist.getChildCount() > 2));
        // The playing list's third row is a different media. Its heart adds a second favourite,
        // and the next category click removes 301, leaving exactly one favourite.
        Button playingHeart = (Button) playlist.getChildAt(2).findViewById(R.id.btnLove);
        playingHeart.performClick();
        heart.performClick();
        assertFalse(story.isFavorite(301));
        assertEquals(R.drawable.btn_love_0, shadowOf(heart.getBackground()).getCreatedFromResId());

        // A new StoryApplication is attached to the same base context through reflection, because
        // attachBaseContext is protected. It reads favourites back from storage, which shows that
        // the remaining one was saved and not only held in memory.
        StoryApplication fresh = new StoryApplication();
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, fresh, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        assertEquals(1, fresh.getFavorites().size());
        assertEquals(story.getFavorites().get(0).id, fresh.getFavorites().get(0).id);
    }

    @Test
    public void keptListsReadBackOrNothing() {
        assertNull(story.loadCategories(9));
        story.saveCategoryChildren(9, "");
        assertNull(story.loadCategories(9));
        story.saveCategoryChildren(9, "[{\"Id\":\"91\",\"Title\":\"摇篮曲\",\"Total\":2,\"HasChild\":\"true\",\"IconUrl\":\"\",\"Version\":4}]");
        List<CategoryItem> items = story.loadCategories(9);
        assertEquals(91, items.get(0).id);
        assertTrue(items.get(0).hasChild);
        story.saveCategoryChildren(9, "not json");
        assertEquals(0, story.loadCategories(9).size());

        // The same holds for media lists: nothing saved gives null, and the saved Duration 95
        // reads back as 95.
        assertNull(story.loadMedias(9));
        story.saveMediasInCategory(9, "[{\"Id\":5,\"Title\":\"小星星\",\"Format\":\"mp3\",\"Size\":30,\"Duration\":95,\"Url\":\"http://media.example/5.mp3\"}]");
        assertEquals(95, story.loadMedias(9).get(0).duration);
    }

    @Test
    public void daoKeepsDetailsAndTheListTotal() {
        MediaEntity a = new MediaEntity(), b = new MediaEntity();
        a.id = 7;
        a.title = "小马过河";
        b.id = 8;
        PlayListDetailDao dao = new PlayListDetailDao(app);
        dao.insertDetails(1, Arrays.asList(a, b));
        assertEquals("小马过河", dao.queryDetails(1).get(0).title);
        assertEquals(2, total(1));
        dao.insertDetails(2, Arrays.asList(a));
        assertTrue(dao.deleteDetails(1, new int[] { 7 }));
        assertEquals(1, dao.queryDetails(1).size());
        assertEquals(7, dao.queryDetails(2).get(0).id);
        assertEquals(1, total(1));
        dao.replaceDetails(1, Arrays.asList(a), true);
        assertEquals(7, dao.queryDetails(1).get(0).id);
        assertEquals(1, total(1));
    }

    /**
     * Reads PlayList.total for one row through its own dao, then closes both cursor and dao. If
     * the row is missing, moveToFirst returns false and getInt throws.
     */
    private int total(int playList) {
        PlayListDetailDao dao = new PlayListDetailDao(app);
        android.database.Cursor cursor = dao.readDatabase()
                .rawQuery("select total from PlayList where _id=?", new String[] { String.valueOf(playList) });
        cursor.moveToFirst();
        int total = cursor.getInt(0);
        cursor.close();
        dao.close();
        return total;
    }
}
