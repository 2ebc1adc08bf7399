/*
 * Holds process-wide state for the app: the single instance returned by getInstance, the playlist
 * and playback objects, in-memory navigation flags and a cached favorites list. Most other methods
 * read and write SharedPreferences. Category and media JSON go to the "Category" and "Media"
 * files, keyed by id. Hosts, the debug flag, the playing category and position, and per-day
 * download counts go to the default preferences. onCreate must finish before getInstance returns
 * non-null; it also reads remote config values that can overwrite the static download quota and
 * peak-hour window. Favorites are loaded lazily from the database, and add and remove keep them in
 * step under one lock.
 */
package valmefen.babystory.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.baidu.frontia.FrontiaApplication;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import valmefen.babystory.entity.MediaEntity;

import unnamed.AppHelper;
import unnamed.CategoryItem;
import unnamed.MediaPlayerController;
import unnamed.PlayListDetailDao;
import unnamed.PlaybackControl;
import unnamed.PlaybackListener;
import unnamed.Playlist;

public class StoryApplication extends FrontiaApplication {
    /**
     * Assigned as the last step of onCreate, so getInstance returns null until then.
     */
    private static StoryApplication instance;
    public static final String appRootDir = AppHelper.storageDir;
    /**
     * Daily download quota, default 10; onCreate replaces it when the remote FreeDownloadOnDay
     * value is non-empty.
     */
    public static int freeDownloadOnDay = 10;
    /**
     * Peak window in 24-hour clock hours. isFastigiumTime treats the start as inclusive and the
     * end as exclusive, so the defaults cover 19:00 through 21:59.
     */
    public static int fastigiumStartHour = 19;
    public static int fastigiumEndHour = 22;
    /**
     * Only setPlayerEngine and playerEngineOf touch this field; it is separate from
     * playerController.
     */
    private PlaybackControl playerEngine;

    private PlaybackControl playerController;
    private PlaybackListener playback;
    public Playlist getPlaylist() {
		return playlist;
	}

	public static Playlist playlistOf(StoryApplication application) {
		return application.playlist;
	}

	public static void setPlaylist(StoryApplication application, Playlist playlist) {
		application.playlist = playlist;
	}

    private Playlist playlist;
    /**
     * ready and position live only in memory and reset when the process restarts; the persisted
     * playing position is handled by savePlayingPosition and getPlayingPosition.
     */
    private boolean ready = false;
    private int position = 0;
    /**
     * Null until getFavorites first loads it. Every read or change of the list happens while
     * holding favoritesLock.
     */
    private List<MediaEntity> favorites = null;
    private Object favoritesLock = new Object();
    private MainTabs mainTabs = null;
    private Welcome welcome = null;

    public void setPlayerEngine(PlaybackControl value) {
        playerEngine = value;
    }

    public static PlaybackControl playerEngineOf(StoryApplication application) {
        return application.playerEngine;
    }

    public PlaybackControl getPlayerController() {
        // Built on first request and then reused. applyPlayback always binds to this instance,
        // never to the one passed to setPlayerEngine.
        if (playerController == null) {
            playerController = new MediaPlayerController(this);
        }
        return playerController;
    }

    public static void setPlayback(StoryApplication application, PlaybackListener value) {
        application.playback = value;
    }

    public static PlaybackListener playbackOf(StoryApplication application) {
        return application.playback;
    }

    public PlaybackListener getPlayback() {
        return playback;
    }

    /**
     * Binds the listener to the lazily built controller. It does not change the playback field
     * that getPlayback returns.
     */
    public void applyPlayback(PlaybackListener value) {
        this.getPlayerController().setBindListener(value);
    }

    public void setMainTabs(MainTabs value) {
        mainTabs = value;
    }

    public MainTabs getMainTabs() {
        return mainTabs;
    }

    public static StoryApplication getInstance() {
        return instance;
    }

    public void setReady(boolean value) {
        ready = value;
    }

    public boolean isReady() {
        return ready;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Each category's version has its own key in the "Category" file; for example, id 5 is stored
     * under "CategoryVersion:5". commit writes synchronously before returning.
     */
    public void saveCategoryVersion(int categoryId, int version) {
        SharedPreferences sp = this.getSharedPreferences("Category", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("CategoryVersion:" + categoryId, version);
        editor.commit();
    }

    /**
     * The JSON text is stored as-is and parsed only when loadCategories reads it back under the
     * same "CategorysInParent:" key.
     */
    public void saveCategoryChildren(int categoryId, String json) {
        SharedPreferences sp = this.getSharedPreferences("Category", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CategorysInParent:" + categoryId, json);
        editor.commit();
    }

    public void saveMediaServerHost(String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("MediaServerHost", value);
        editor.commit();
    }

    public void savePlayingCategory(int categoryId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PlayingCategory", categoryId);
        editor.commit();
    }

    public void savePlayingPosition(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // The key "PlayinPosition" must match the one in getPlayingPosition exactly, or the saved
        // position reads back as 0.
        editor.putInt("PlayinPosition", value);
        editor.commit();
    }

    public int getPlayingPosition() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getInt("PlayinPosition", 0);
    }

    public int getPlayingCategory() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getInt("PlayingCategory", 0);
    }

    /**
     * When the platform reports no device id, this returns the literal "stone", so callers always
     * get a non-null string.
     */
    public String getPhoneDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null) {
            deviceId = "stone";
        }
        return deviceId;
    }

    public void saveMediasInCategory(int categoryId, String jsonString) {
        SharedPreferences sp = this.getSharedPreferences("Media", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("MediasInCategory:" + categoryId, jsonString);
        editor.commit();
    }

    public void setDebugMode(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("Debug", value);
        editor.commit();
    }

    /**
     * Returns the stored host, or the built-in default when the key has never been written.
     */
    public String getHttpServerHost() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String value = sp.getString("HttpServerHost", "http-server.example");
        return value;
    }

    public String getMediaServerHost() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String value = sp.getString("MediaServerHost", "media-server.example");
        return value;
    }

    public void savePlayingCategoryName(String categoryName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PlayingCategoryName", categoryName);
        editor.commit();
    }

    public String getPlayingCategoryName() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getString("PlayingCategoryName", "宝宝胎教");
    }

    public boolean isDebugMode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getBoolean("Debug", false);
    }

    /**
     * Delegates the offline permission check to AppHelper.
     */
    public boolean isAllowed() {
        return AppHelper.isOffLineEnabled(this);
    }

    /**
     * 根据节点获取分类数据
     */
    public List<CategoryItem> loadCategories(int parent) {
        // Returns null when nothing is cached for this parent. TabCategory uses that null to mean
        // "no cache" and skips binding.
        List<CategoryItem> list = null;
        SharedPreferences sp = this.getSharedPreferences("Category", MODE_PRIVATE);
        String jsonString = sp.getString("CategorysInParent:" + parent, null);

        if (jsonString != null && jsonString.length() > 0) {
            list = new ArrayList<CategoryItem>();
            JSONParser parser = new JSONParser();
            try {
                // Malformed JSON is logged and yields an empty, non-null list, because the list is
                // created before parsing starts.
                Object root = parser.parse(jsonString);
                JSONArray items = (JSONArray) root;
                for (int i = 0; i < items.size(); i++) {
                    JSONObject node = (JSONObject) items.get(i);
                    CategoryItem item = new CategoryItem();
                    // Numeric fields go through toString and then parseInt, because the JSON
                    // parser returns Long for integers. For example, 12 becomes Long 12, then
                    // "12", then int 12. Values stored as quoted strings also parse.
                    item.id = Integer.parseInt(node.get("Id").toString());
                    item.title = (String) node.get("Title");
                    item.total = Integer.parseInt(node.get("Total").toString());
                    // parseBoolean returns true only for the text "true", ignoring case; any other
                    // value gives false.
                    item.hasChild = Boolean.parseBoolean(node.get("HasChild").toString());
                    item.iconUrl = (String) node.get("IconUrl");
                    item.version = Integer.parseInt(node.get("Version").toString());
                    list.add(item);
                }
            } catch (ParseException e) {
                AppHelper.logException(e);
            }
        }

        return list;
    }

    /**
     * Returns 0 for an unknown category. Callers pass that 0 to the server as "no cached version".
     */
    public int getCategoryVersion(int categoryId) {
        int version = 0;
        SharedPreferences sp = this.getSharedPreferences("Category", MODE_PRIVATE);
        version = sp.getInt("CategoryVersion:" + categoryId, 0);
        return version;
    }

    /**
     * Uses the same null-versus-empty rules as loadCategories, reading from the "Media" file under
     * "MediasInCategory:" keys.
     */
    public List<MediaEntity> loadMedias(int categoryId) {
        List<MediaEntity> list = null;

        SharedPreferences sp = this.getSharedPreferences("Media", MODE_PRIVATE);
        String jsonString = sp.getString("MediasInCategory:" + categoryId, null);

        if (jsonString != null && jsonString.length() > 0) {
            list = new ArrayList<MediaEntity>();

            JSONParser parser = new JSONParser();
            try {
                Object root = parser.parse(jsonString);
                JSONArray items = (JSONArray) root;
                for (int i = 0; i < items.size(); i++) {
                    JSONObject node = (JSONObject) items.get(i);
                    MediaEntity item = new MediaEntity();
                    item.id = Integer.parseInt(node.get("Id").toString());
                    item.title = (String) node.get("Title");
                    item.format = (String) node.get("Format");
                    item.size = Integer.parseInt(node.get("Size").toString());
                    item.duration = Integer.parseInt(node.get("Duration").toString());
                    item.url = (String) node.get("Url");

                    list.add(item);
                }
            } catch (ParseException e) {
                AppHelper.logException(e);
            }

        }
        return list;
    }

    /**
     * The key ends with the current local date in yyyyMMdd form. Each calendar day therefore
     * starts at 0 without any reset step, and older days' keys stay in the file.
     */
    public int getDownloadCount() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int value = sp.getInt("DownloadCount_" + sdf.format(now), 0);
        return value;
    }

    /**
     * Adds one to today's count and writes it back under the date-based key, which is rebuilt from
     * the clock at write time.
     */
    public void incrementDownloadCount() {
        int value = getDownloadCount() + 1;

        AppHelper.logDebug("updateDownloadCount:" + value);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("DownloadCount_" + sdf.format(now), value);
        editor.commit();
    }

    /**
     * Both tests must hold. With the defaults 19 and 22, only hours 19, 20 and 21 match, and a
     * range whose start is not below its end matches no hour.
     */
    public boolean isFastigiumTime() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
	    return hour >= fastigiumStartHour && hour < fastigiumEndHour;
    }

    /**
     * Loads the details for list id 1 from the database once, then keeps returning the same list
     * object. Callers holding it therefore see later adds and removes.
     */
    public List<MediaEntity> getFavorites() {
        synchronized (favoritesLock) {
            if (favorites == null) {
                PlayListDetailDao dao = new PlayListDetailDao(this);
                favorites = dao.queryDetails(1);
                dao.close();
            }
            return favorites;
        }
    }

    public void addFavorite(MediaEntity e) {
        synchronized (favoritesLock) {
            List<MediaEntity> list = new ArrayList<MediaEntity>();
            list.add(e);
            PlayListDetailDao dao = new PlayListDetailDao(this);
            // The database is written first, then the cached list when it is loaded; a first load
            // reads the new row from the database. Duplicates are not checked.
            dao.insertDetails(1, list);
            dao.close();

            if (favorites != null) {
                favorites.add(e);
            }
        }

        MobclickAgent.onEvent(this, "Favorite");
    }

    /**
     * Deletes the row from the database first and then from the cache. If the cache was not loaded
     * yet, getFavorites loads it after the delete, so the row is already absent.
     */
    public void removeFavorite(int mediaId) {
        synchronized (favoritesLock) {
            int[] ids = new int[]{mediaId};
            PlayListDetailDao dao = new PlayListDetailDao(this);
            dao.deleteDetails(1, ids);
            dao.close();

            List<MediaEntity> favorites = this.getFavorites();
            // Walking backward lets remove(i) run without skipping the element that shifts into
            // position i. Every entry with the id is removed, including duplicates.
            for (int i = favorites.size() - 1; i >= 0; i--)
            {
                MediaEntity entity = favorites.get(i);
                if (entity.id == mediaId)
                {
                    favorites.remove(i);
                }
            }
        }
    }

    /**
     * A linear scan of the cached list; the first call also triggers the database load.
     */
    public boolean isFavorite(int mediaId) {
        synchronized (favoritesLock) {
            List<MediaEntity> favorites = this.getFavorites();
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i).id == mediaId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Falls back to "0.0.0" when the package lookup fails.
     */
    public String getVersionName() {
        String value = "0.0.0";
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            value = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppHelper.logException(e);
        }
        return value;
    }

    /**
     * Falls back to 1000 when the package lookup fails.
     */
    public int getVersionCode() {
        int value = 1000;
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            value = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppHelper.logException(e);
        }
        return value;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        System.out.println("=======================================\napp is created.");
        AppHelper.logDebug("=======================================\napp is created.");

        // mkdir creates only the last path segment. It returns false when the directory already
        // exists or its parent is missing, and startup continues either way.
        File dir = new File(appRootDir);
        if (dir.mkdir()) {
            System.out.println("created app root dir:" + appRootDir);
        }

        // Copies the persisted debug flag into AppHelper once per process start. setDebugMode
        // alone only writes the preference.
        AppHelper.debugEnabled = isDebugMode();

        // Session continuation window of 1000 × 60 × 20 = 1,200,000 ms, that is, 20 minutes.
        MobclickAgent.setSessionContinueMillis(1000 * 60 * 20);

        // 友盟config
        MobclickAgent.updateOnlineConfig(this);
        String FreeDownloadOnDay = MobclickAgent
                .getConfigParams(this, "FreeDownloadOnDay");
        AppHelper.logDebug("FreeDownloadOnDay:" + FreeDownloadOnDay);
        if (FreeDownloadOnDay != null
                && FreeDownloadOnDay.length() > 0) {
            freeDownloadOnDay = Integer.valueOf(FreeDownloadOnDay);
        }
        String FastigiumRange = MobclickAgent.getConfigParams(this,
                "FastigiumRange");
        AppHelper.logDebug("FastigiumRange:" + FastigiumRange);
        if (FastigiumRange != null && FastigiumRange.length() > 0) {
            // Expects a value in the form "start-end". For example, "19-22" splits into ranges[0]
            // = 19 and ranges[1] = 22, which replace the static peak window for this process.
            String[] ranges = FastigiumRange.split("-");
            fastigiumStartHour = Integer.parseInt(ranges[0]);
            fastigiumEndHour = Integer.parseInt(ranges[1]);

        }
        // Published last, so code that calls getInstance while onCreate is still running receives
        // null.
        instance = this;
    }
}
