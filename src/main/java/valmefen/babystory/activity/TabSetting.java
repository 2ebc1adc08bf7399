/*
 * Settings screen whose controls are each set from the stored value before their listener is
 * attached, so filling them in does not fire a change. showMenu runs on every resume, rebuilding
 * the server menu rows from the stored JSON string. Clicks go through onClick; the back key is
 * sent there too, and a second press within two seconds opens the exit dialog. Helper listeners
 * reach the app, the server list and cache clearing through the static methods at the end.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;
import com.mobclick.android.MobclickAgent;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import unnamed.AdManager;
import unnamed.AppHelper;
import unnamed.FileUtils;
import unnamed.ItemOpenListener;
import unnamed.OfflineModeSwitchListener;
import unnamed.PlayModeRadioListener;
import unnamed.PreferenceToggleListener;
import unnamed.RefreshOnClickListener;
import unnamed.ServerSelectListener;
import unnamed.ServiceRequest;
import unnamed.ToggleSettingListener;
import unnamed.VersionCheckTask;

/**
 * Settings tab: auto play, random or ordered play, media server, offline mode, debug log, clear
 * cache, check for a new version, and the menu entries from the server. Each control starts from
 * the stored setting. The menu list is a JSON array of {Key, Title, Url}.
 */
public class TabSetting extends Activity implements View.OnClickListener {
	private StoryApplication app;
	private Button backButton;
	/**
	 * Time in ms of the last warning back press, 0 until the first; onClick compares against it.
	 */
	private long lastBackTime = 0;
	/**
	 * Kept so checkVersion can see whether an earlier check is still running.
	 */
	VersionCheckTask versionTask = null;

	private void initViews() {
		((TextView) findViewById(R.id.labTitle)).setText(R.string.tab_setting_title);
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		// The back button is hidden here; the back key still reaches its handler through
		// onKeyDown.
		backButton.setVisibility(View.GONE);
		ImageView birdBt = (ImageView) findViewById(R.id.btnBird);
		birdBt.setOnClickListener(this);
		// The birdmove drawable is cast to AnimationDrawable below and must be started, or it
		// shows only its first frame.
		birdBt.setImageResource(R.anim.birdmove);
		((AnimationDrawable) birdBt.getDrawable()).start();

		CheckBox autoPlay = (CheckBox) findViewById(R.id.chkAutoPlay);
		autoPlay.setChecked(AppHelper.isAutoPlay(this));
		autoPlay.setOnCheckedChangeListener(new PreferenceToggleListener(this));

		RadioGroup playMode = (RadioGroup) findViewById(R.id.grpPlayMode);
		playMode.check(AppHelper.isRandPlayMode(this) ? R.id.rdoRandom : R.id.rdoOrder);
		playMode.setOnCheckedChangeListener(new PlayModeRadioListener(this));

		RadioGroup server = (RadioGroup) findViewById(R.id.grpServer);
		// Radio ids in the same order as the MediaServers array, so index i of one matches index i
		// of the other.
		int[] serverIds = { R.id.rdoMainServer, R.id.rdoChinaNet, R.id.rdoUnicom };
		String[] servers = getServerValues(this);
		// Checks the button whose host equals the current one; if none match, none is checked.
		for (int i = 0; i < servers.length; i++) {
			if (servers[i].equals(app.getMediaServerHost())) {
				server.check(serverIds[i]);
			}
		}
		server.setOnCheckedChangeListener(new ServerSelectListener(this));

		CheckBox offline = (CheckBox) findViewById(R.id.chkOffline);
		offline.setChecked(AppHelper.isOffLineEnabled(this));
		offline.setOnCheckedChangeListener(new OfflineModeSwitchListener(this));

		CheckBox debug = (CheckBox) findViewById(R.id.chkDebug);
		debug.setChecked(app.isDebugMode());
		debug.setOnCheckedChangeListener(new ToggleSettingListener(this));

		findViewById(R.id.btnClearCache).setOnClickListener(this);
		findViewById(R.id.btnCheckVersion).setOnClickListener(this);
	}

	/**
	 * 显示服务器下发的菜单，未打开过的菜单项带"新"标记
	 */
	private void showMenu() {
		LinearLayout menuPanel = (LinearLayout) findViewById(R.id.pnlMenu);
		// Cleared first because this runs on every resume; without it rows from earlier visits
		// would pile up.
		menuPanel.removeAllViews();
		String menuList = AppHelper.getMenuList(this);
		// An empty stored list leaves the panel empty and skips parsing.
		if (menuList.length() == 0) {
			return;
		}
		try {
			JSONArray items = (JSONArray) new JSONParser().parse(menuList);
			for (int i = 0; i < items.size(); i++) {
				JSONObject item = (JSONObject) items.get(i);
				String key = item.get("Key").toString();
				View row = getLayoutInflater().inflate(R.layout.item_menu, menuPanel, false);
				((TextView) row.findViewById(R.id.labTitle)).setText((String) item.get("Title"));
				ImageView newMark = (ImageView) row.findViewById(R.id.imgNew);
				newMark.setTag(key);
				// Prefixing a comma and matching ",key," finds whole keys only, and a key counts
				// only if a comma follows it in the stored string, e.g. "3,7," hides the marks for
				// keys 3 and 7 but not 73.
				if (("," + AppHelper.getShowNewsIco(this)).indexOf("," + key + ",") >= 0) {
					newMark.setVisibility(View.GONE);
				}
				row.setOnClickListener(new ItemOpenListener(this, key, menuPanel, (String) item.get("Url")));
				menuPanel.addView(row);
			}
		} catch (ParseException e) {
			AppHelper.logException(e);
		}
	}

	private void checkVersion() {
		// While an earlier check runs, a toast is shown instead of starting a second task.
		if (versionTask != null && versionTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			AppHelper.showToast(this, R.string.Setting_version_updateing, Toast.LENGTH_LONG);
			return;
		}
		versionTask = new VersionCheckTask(this);
		AppHelper.showProgressDialog(this, R.string.alert_wait, versionTask);
		ServiceRequest request = new ServiceRequest();
		request.action = "CheckVersion3";
		request.addArg(app.getVersionCode());
		request.addArg("0");
		request.addArg(app.getPhoneDeviceId());
		request.addArg("");
		versionTask.execute(request, this, false);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			// A first press, or one more than 2000 ms after the last, only warns and records the
			// time; e.g. presses at 0 and 1500 ms exit, at 0 and 2500 ms both warn.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				AppHelper.showToast(this, getString(R.string.alert_message_agan_exit), Toast.LENGTH_SHORT);
				lastBackTime = System.currentTimeMillis();
			} else {
				AppHelper.showExitDialog(this);
			}
			break;
		case R.id.btnBird:
			MobclickAgent.onEvent(this, "Recommend", "Recommend");
			// The ad SDK's app wall is tried first; AppsUnion opens only when showAppWall returns
			// false.
			if (!AdManager.showAppWall(this)) {
				startActivity(new Intent(this, AppsUnion.class));
			}
			break;
		case R.id.btnClearCache:
			// Nothing is deleted here; only the confirm dialog is shown, with
			// RefreshOnClickListener as its listener.
			AppHelper.showConfirmDialog(this, getString(R.string.alert_clear_cache),
					new RefreshOnClickListener(this), null);
			break;
		case R.id.btnCheckVersion:
			checkVersion();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsetting);
		// app must be set before initViews, which reads the media host and debug mode from it.
		app = StoryApplication.getInstance();
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true keeps the default back handling from closing the activity.
			onClick(backButton);
			return true;
		}
		return super.onKeyDown(keyCode, evt);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt here rather than in onCreate so menu changes and cleared marks show on return to
		// the tab.
		showMenu();
		MobclickAgent.onResume(this);
	}

	// 供辅助类访问的方法
	public static StoryApplication getApp(TabSetting tab) {
		return tab.app;
	}

	/** The three media hosts, in the order of the server radio buttons. */
	public static String[] getServerValues(TabSetting tab) {
		return tab.getResources().getStringArray(R.array.MediaServers);
	}

	/** Deletes the stories and pictures the app keeps. */
	public static void runClearCache(TabSetting tab) {
		// Both folders are cleared before the toast is shown.
		FileUtils.deleteFiles(AppHelper.storageDir);
		FileUtils.deleteFiles(AppHelper.picDir);
		AppHelper.showToast(tab, R.string.alert_cache_cleared, Toast.LENGTH_SHORT);
	}
}
