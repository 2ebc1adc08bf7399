/*
 * Activity for browsing a category tree: a grid of subcategories and, at the leaves, a list of
 * media items, plus a title label, back button, search box and an animated recommend button. Each
 * show step first binds any JSON cached in StoryApplication, then starts an AsyncTask that asks
 * the server for data newer than the cached version. It shows a blocking progress dialog only when
 * no version is cached. navStack records visited levels as {id, title} string pairs: bind steps
 * push onto it, and the back button pops it and re-shows the new top as a category. The static
 * helpers let the load tasks and item click listeners reach private members and trigger show and
 * bind.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;
import com.mobclick.android.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.Stack;

import valmefen.babystory.entity.MediaEntity;

import unnamed.AdManager;
import unnamed.AppHelper;
import unnamed.CategoryAdapter;
import unnamed.CategoryItem;
import unnamed.CategoryItemClickListener;
import unnamed.CategoryLoadTask;
import unnamed.LogUtil;
import unnamed.MediaAdapter;
import unnamed.MediaItemClickListener;
import unnamed.MediaLoadTask;
import unnamed.ServiceRequest;

public class TabCategory extends Activity implements OnClickListener {
    private StoryApplication app;
    private TextView titleLabel;
    private Button backButton;
    private Button searchButton;
    private EditText keywordInput;
    private GridView categoryGrid = null;
    private ListView mediaList;
    /**
     * Each entry holds {id as a String, title}. pushNavEntry skips any id already present anywhere
     * in the stack, so each level appears at most once.
     */
    private Stack<String[]> navStack = new Stack<String[]>();
    CategoryLoadTask categoryTask = null;
    MediaLoadTask mediaTask = null;
    /**
     * Static, so the flag is shared across instances. setResumeRefresh(false) skips exactly the
     * next onResume reset, which then sets the flag back to true.
     */
    private static boolean resumeRefresh = true;
    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * opens the exit dialog instead.
     */
    private long lastBackTime = 0;

    private void initViews() {
        titleLabel = (TextView) this.findViewById(R.id.labTitle);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        searchButton = (Button) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);
        ImageView btnBird = (ImageView) findViewById(R.id.btnBird);
        btnBird.setOnClickListener(this);
        btnBird.setImageResource(R.anim.birdmove);
        AnimationDrawable rocketAnimation = (AnimationDrawable) btnBird
                .getDrawable();
        rocketAnimation.start();

        keywordInput = (EditText) findViewById(R.id.txtKeyword);

        categoryGrid = (GridView) this.findViewById(R.id.gridView1);
        CategoryItemClickListener itemClickListener = new CategoryItemClickListener(
                this);
        categoryGrid.setOnItemClickListener(itemClickListener);

        mediaList = (ListView) this.findViewById(R.id.listView1);
        MediaItemClickListener mediaItemClickListener = new MediaItemClickListener(
                this);
        mediaList.setOnItemClickListener(mediaItemClickListener);
    }

    /**
     * 显示分类
     *
     * @param categoryId    分类ID
     * @param categoryTitle 分类标题
     */
    private void showCategory(int categoryId, String categoryTitle) {
        // Id 0 is the root level, so the back button is hidden only there.
        if (categoryId == 0) {
            this.backButton.setVisibility(View.GONE);
        } else {
            this.backButton.setVisibility(View.VISIBLE);
        }

        // version stays 0 when nothing is cached. The server request then asks for full data, and
        // the progress dialog is shown.
        int version = 0;
        List<CategoryItem> list = app.loadCategories(categoryId);
        if (list != null) {
            bindCategories(categoryId, categoryTitle, list);
            version = app.getCategoryVersion(categoryId);
        }

        loadCategoriesFromServer(categoryId, categoryTitle, version);
    }

    /**
     * 加载分类
     *
     * @param parent    父ID
     * @param title     父标题
     * @param version   数据版本号
     */
    private void loadCategoriesFromServer(int parent, String title, int version) {
        // Only a task that is still running is cancelled; a pending or finished task is simply
        // replaced.
        if (categoryTask != null
                && categoryTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            categoryTask.cancel(true);
        }

        categoryTask = new CategoryLoadTask(this, parent, title);
        // A positive version means cached items are already on screen, so the refresh runs in the
        // background without a dialog.
        if (version <= 0) {
            AppHelper.showProgressDialog(this, R.string.alert_wait,
                    categoryTask);
        }

        ServiceRequest req = new ServiceRequest();
        req.action = "GetStoryCategorysWithNewVersion";
        // Argument order is parent id, then cached version.
        req.addArg(parent);
        req.addArg(version);
        categoryTask.execute(new ServiceRequest[]{req});
    }

    private void bindCategories(int parent, String title, List<CategoryItem> list) {
        titleLabel.setText(title);
        titleLabel.setTag(parent);

        // Pushes before the grid is shown, so the back button can return to this level. A repeated
        // bind of the same id leaves the stack unchanged.
        this.pushNavEntry(parent, title);
        this.logNavStack("bindData", navStack);
        mediaList.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.VISIBLE);
        CategoryAdapter adapter = (CategoryAdapter) categoryGrid.getAdapter();
        if (adapter == null) {
            adapter = new CategoryAdapter(this, list);
            categoryGrid.setAdapter(adapter);
        } else {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }

        // Scrolls back to the first item after each rebind.
        if (adapter.getCount() > 0) {
            categoryGrid.setSelection(0);
        }
    }

    private void logNavStack(String label, Stack<String[]> navStack) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < navStack.size(); i++) {
            // Walks from the bottom of the stack, so titles appear root first. For example, root,
            // A, B logs as "root->A->B->".
            sb.append(navStack.get(i)[1]).append("->");
        }

        String str = sb.toString();
        AppHelper.logDebug(label + ":" + str);
    }

    public static void showCategoryFor(TabCategory tab, int categoryId, String categoryTitle) {
        tab.showCategory(categoryId, categoryTitle);
    }

    public static void bindCategoriesFor(TabCategory tab, int parent,
                                         String title, List list) {
        tab.bindCategories(parent, title, list);
    }

    public static void setResumeRefresh(boolean value) {
        resumeRefresh = value;
    }

    public static StoryApplication getApp(TabCategory tab) {
        return tab.app;
    }

    public static ListView getMediaList(TabCategory tab) {
        return tab.mediaList;
    }

    private void pushNavEntry(int id, String title) {
        for (int i = 0; i < navStack.size(); i++) {
            // Ids are compared as strings, which matches how they were pushed with String.valueOf.
            if (navStack.get(i)[0].equals(String.valueOf(id))) {
                return;
            }
        }

        navStack.push(new String[]{String.valueOf(id), title});
    }

    /**
     * 加载音频
     *
     * @param categoryId    分类ID
     * @param categoryTitle 分类标题
     */
    private void loadMediasFromServer(int categoryId, String categoryTitle,
                                      int version) {
        if (mediaTask != null
                && mediaTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            mediaTask.cancel(true);
        }

        mediaTask = new MediaLoadTask(this, categoryId, categoryTitle);
        // Same dialog rule as for categories: a blocking dialog is shown only when there is no
        // cached version.
        if (version <= 0) {
            AppHelper.showProgressDialog(this, R.string.alert_wait, mediaTask);
        }

        ServiceRequest req = new ServiceRequest();
        req.action = "GetStorysWithNewVersion";
        req.addArg(categoryId);
        req.addArg(version);
        mediaTask.execute(new ServiceRequest[]{req});
    }

    private void bindMedias(int categoryId, String categoryTitle,
                            List<MediaEntity> medias) {
        titleLabel.setText(categoryTitle);
        titleLabel.setTag(categoryId);

        pushNavEntry(categoryId, categoryTitle);
        this.logNavStack("bindMediasData", navStack);

        mediaList.setVisibility(View.VISIBLE);
        categoryGrid.setVisibility(View.GONE);

        MediaAdapter adapter = (MediaAdapter) mediaList.getAdapter();
        if (adapter == null) {
            adapter = new MediaAdapter(this, medias);
            mediaList.setAdapter(adapter);
        } else {
            adapter.setItems(medias);
            adapter.notifyDataSetChanged();
        }

        if (adapter.getCount() > 0) {
            mediaList.setSelection(0);
        }

        // Media levels are never the root, so back is always shown here.
        this.backButton.setVisibility(View.VISIBLE);
    }

    public static void showMediasFor(TabCategory tab, int categoryId,
                                     String categoryTitle) {
        tab.showMedias(categoryId, categoryTitle);
    }

    public static void bindMediasFor(TabCategory tab, int categoryId,
                                     String categoryTitle, List medias) {
        tab.bindMedias(categoryId, categoryTitle, medias);
    }

    public static TextView getTitleLabel(TabCategory tab) {
        return tab.titleLabel;
    }

    private void showMedias(int categoryId, String categoryTitle) {
        int version = 0;
        List<MediaEntity> medias = app.loadMedias(categoryId);
        if (medias != null) {
            this.bindMedias(categoryId, categoryTitle, medias);
            // The category's version, not a separate media version, marks how fresh the cached
            // media list is.
            version = app.getCategoryVersion(categoryId);
        } else {
            // With no cache, the old adapter is dropped so items from another category are not
            // shown while the request runs.
            mediaList.setAdapter(null);
        }

        this.loadMediasFromServer(categoryId, categoryTitle, version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:

                this.logNavStack("back0", navStack);
                // Empty only if nothing has been bound yet. The first press shows a toast, and a
                // second press within 2000 ms opens the exit dialog.
                if (navStack.isEmpty()) {
                    // 已到根目录
                    backButton.setVisibility(View.GONE);
                    if (System.currentTimeMillis() - lastBackTime > 2000) {
                        AppHelper.showToast(this, "再按一次退出程序", Toast.LENGTH_SHORT);
                        lastBackTime = System.currentTimeMillis();
                    } else {
                        AppHelper.showExitDialog(this);
                    }
                    return;
                }

                // Removes the current level, so the new top is the level to return to.
                navStack.pop();

                // Popping the last entry leaves the view at the root. After the same two-press
                // exit check, the root entry (id 0) is pushed back so later back presses reach
                // this branch again.
                if (navStack.isEmpty()) {
                    if (System.currentTimeMillis() - lastBackTime > 2000) {
                        AppHelper.showToast(
                                this,
                                this.getString(R.string.alert_message_agan_exit),
                                Toast.LENGTH_SHORT);
                        lastBackTime = System.currentTimeMillis();
                    } else {
                        AppHelper.showExitDialog(this);
                    }
                    this.pushNavEntry(0, this.getString(R.string.tab_category_title));
                    return;
                }

                // The new top is always shown as a category, which also reloads it from cache and
                // server. It is already in the stack, so pushNavEntry adds nothing.
                String[] entry = navStack.get(navStack.size() - 1);
                int id = Integer.parseInt(entry[0]);
                String title = entry[1];
                this.showCategory(id, title);
                break;
            case R.id.btnSearch:
                // An empty keyword shows an error on the field instead of opening the search
                // screen.
                if (keywordInput.getText().length() > 0) {
                    Intent intent = new Intent(this, TabSearch.class);
                    intent.putExtra("Keyword", keywordInput.getText().toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    keywordInput.setError(this.getString(R.string.alert_miss_input));
                }
                break;
            case R.id.btnBird:
                MobclickAgent.onEvent(this, "Recommend", "Recommend");
                // Opens AppsUnion only when AdManager reports that no ad is ready.
                if (!AdManager.isAdReady(this)) {
                    Intent intent = new Intent(this, AppsUnion.class);
                    this.startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("xt-debug", "TabCategory1" + new Date());
        // Application.onCreate runs before any activity is created, so the shared instance is
        // already set here.
        app = StoryApplication.getInstance();

        this.setContentView(R.layout.tabcategory);
        this.initViews();
        LogUtil.debug("xt-debug", "TabCategory2" + new Date());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With one level left, the back button is hidden before the click handler runs.
                // The back key is always consumed, so it never finishes the activity directly.
                if (navStack.size() == 1) {
                    backButton.setVisibility(View.GONE);
                }
                this.onClick(backButton);
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume resets the view, and the levels to go back through, to the root category
        // unless the flag was cleared.
        if (resumeRefresh) {
            // Clearing first lets showCategory rebuild the stack from the root entry alone.
            navStack.clear();
            this.showCategory(0, this.getString(R.string.tab_category_title));
        }
        resumeRefresh = true;

        // 友盟
        MobclickAgent.onResume(this);
    }
}
