/*
 * Shows the user's favourite stories as a list, or an HTML help text with inline icons when there
 * are none. onCreate sets the layout, takes the shared StoryApplication, registers a download
 * handler with DownloadService and builds the views; onDestroy unregisters that handler. Each
 * onResume re-reads the media server host and rebuilds or refreshes the list from
 * app.getFavorites(). Helper classes such as the item click listener and the download handler
 * reach the private state only through the static accessors at the end.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valmefen.babystory.entity.Download;
import valmefen.babystory.entity.MediaEntity;

import unnamed.HtmlImageGetter;
import unnamed.DownloadHandler;
import unnamed.FavoriteItemClickListener;
import unnamed.FavoriteAdapter;
import unnamed.AppHelper;
import unnamed.AdManager;

public class TabFavorite extends Activity implements View.OnClickListener {	
	/**
	 * Re-read from the application on every onResume, so getMediaServerHost returns the host
	 * current at the last resume and null before the first one.
	 */
	private String mediaServerHost;
	private ListView favoriteList;
	private Button backButton;
	private StoryApplication app;
	/**
	 * Time in milliseconds of the last back press that showed the "press again" toast; 0 means
	 * none yet.
	 */
	private long lastBackTime = 0;
	private TextView emptyText;
	// 自定义图片获取类
	private Html.ImageGetter imageGetter = new HtmlImageGetter(this);
	/**
	 * Starts empty; helpers read it through getDownloads and may swap the whole map through
	 * setDownloads.
	 */
	private Map<String, Download> downloads= new HashMap<String, Download>();
	
	//首页的TitleBar面板
	private TextView titleLabel;						//标题栏的标题
	
	public boolean busy = false;
	/**
	 * Built with this activity at field initialisation; it is registered with DownloadService in
	 * onCreate and removed in onDestroy, and that pairing has to be kept.
	 */
	private Handler downloadHandler = new DownloadHandler(this);
	
	/**
	 * 初始化界面UI(查找，事件绑定)
	 */
	private void initViews() {
		//初始化Menu面板
		titleLabel = (TextView)findViewById(R.id.labTitle);
		backButton = (Button)findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		// The back button stays hidden, but onKeyDown still passes it to onClick, which only looks
		// at its id.
		backButton.setVisibility(View.GONE);
		
		ImageView birdBt = (ImageView)findViewById(R.id.btnBird);
		birdBt.setOnClickListener(this);
		birdBt.setImageResource(R.anim.birdmove);
		AnimationDrawable fly =(AnimationDrawable)birdBt.getDrawable();
		fly.start();
		
		// 友盟设置参数
		MobclickAgent.updateOnlineConfig(this);
		String FreeDownloadOnDay = MobclickAgent.getConfigParams(this, "FreeDownloadOnDay");
		AppHelper.logDebug("FreeDownloadOnDay1:" + FreeDownloadOnDay);
		// A null or empty parameter keeps the current limit. A non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		if(FreeDownloadOnDay != null && FreeDownloadOnDay.length() > 0){
			StoryApplication.freeDownloadOnDay = Integer.valueOf(FreeDownloadOnDay);
		}
		String FastigiumRange = MobclickAgent.getConfigParams(this, "FastigiumRange");
		AppHelper.logDebug("FastigiumRange1:" + FastigiumRange);
		if(FastigiumRange != null && FastigiumRange.length() > 0){
			// The range has the form start-end. For example "20-23" gives start hour 20 and end
			// hour 23. A value without a dash fails on hours[1] with
			// ArrayIndexOutOfBoundsException.
			String[] hours = FastigiumRange.split("-");
			StoryApplication.fastigiumStartHour = Integer.parseInt(hours[0]);
			StoryApplication.fastigiumEndHour = Integer.parseInt(hours[1]);
		}	
		
		emptyText = (TextView)findViewById(R.id.labNothing);
		// Built only after the online parameters are read, so the text shows the download limit
		// just loaded. The img sources are names handed to imageGetter to produce the icons.
		emptyText.setText(Html.fromHtml("你还没有收藏喜欢的胎教<br/><br/>" +
		"<img src=\"btn_love_0\"/>点击它收藏喜欢的胎教。<br/>" +
		"<img src=\"btn_love_1\"/>点击它取消收藏。<br/>" + 
		"<img src=\"btn_download\"/>点击它下载胎教，每天限下载"+StoryApplication.freeDownloadOnDay+"个故事!", imageGetter,null));
		
		favoriteList = (ListView)findViewById(R.id.listView1);
		favoriteList.setOnItemClickListener(new FavoriteItemClickListener(this));
	}
	
	/**
	 * 刷新收藏夹的列表
	 */
	private void refreshList() {
		// Favorites can change in other tabs, so this runs on every onResume and not only once.
		List<MediaEntity> entities = app.getFavorites();
		if(entities != null && entities.size()>0){
			// The adapter is created once with the list fetched here. Later calls do not hand it
			// the newly fetched list; they only notify it that its data changed.
			if(this.favoriteList.getAdapter() == null) {
				FavoriteAdapter adapter = new FavoriteAdapter(this, entities);
				this.favoriteList.setAdapter(adapter);				
			} else {
				((FavoriteAdapter)this.favoriteList.getAdapter()).notifyDataSetChanged();
			}
			this.favoriteList.setVisibility(View.VISIBLE);
			this.emptyText.setVisibility(View.GONE);
		} else {
			this.favoriteList.setVisibility(View.GONE);
			this.emptyText.setVisibility(View.VISIBLE);
		}
	}
	
	public void onClick(View view) {
		
		switch(view.getId()) {
		case R.id.btnBack:
			// Two presses within 2000 ms open the exit dialog. For example, a press at t=10000
			// with lastBackTime 0 gives 10000 > 2000, so the toast shows and lastBackTime becomes
			// 10000. A press at t=11500 gives 1500, so the exit dialog opens. A gap of exactly
			// 2000 also opens it.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				AppHelper.showToast(this, getString(R.string.alert_message_agan_exit), Toast.LENGTH_SHORT);
				lastBackTime = System.currentTimeMillis();			
			} else {
				AppHelper.showExitDialog(this);
			}
			break;
		case R.id.btnBird:
			// 友盟统计---------------------------
			MobclickAgent.onEvent(this, "Recommend", "Recommend");
				if(!AdManager.showAppWall(this)){
					startActivity(new Intent(TabFavorite.this,AppsUnion.class));	
				}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		this.setContentView(R.layout.tabfavorite);	
		this.app = StoryApplication.getInstance();
		
		// 注册下载消息处理器
		DownloadService.registerHandler(downloadHandler);

		this.initViews();
	}

	@Override
	protected void onDestroy() {
		DownloadService.unregisterHandler(downloadHandler);	
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		boolean flag = false;
		switch(keyCode) {
		// The hardware back key goes through the same double-press logic as the back button and is
		// always consumed, so the activity never finishes directly from it.
		case KeyEvent.KEYCODE_BACK:
			onClick(backButton);
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, evt);
			break;
		}
		return flag;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计---------------------------
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Host is refreshed before refreshList, so helpers that run from the new list read the
		// current value.
		this.mediaServerHost = StoryApplication.getInstance().getMediaServerHost();
		this.refreshList();
		// 友盟统计---------------------------
		MobclickAgent.onResume(this);
	}	
	
	// 供辅助类访问的方法
	public static Map getDownloads(TabFavorite favorite) {
		return favorite.downloads;
	}
	
	public static void setDownloads(TabFavorite favorite, Map downloads) {
		favorite.downloads = downloads;
	}
	
	public static ListView getFavoriteList(TabFavorite favorite) {
		return favorite.favoriteList;
	}
	
	public static StoryApplication getApp(TabFavorite favorite) {
		return favorite.app;
	}
	
	public static String getMediaServerHost(TabFavorite favorite) {
		return favorite.mediaServerHost;
	}
	
	public static void refreshList(TabFavorite favorite) {
		favorite.refreshList();
	}
	
	public static TextView getTitleLabel(TabFavorite favorite) {
		return favorite.titleLabel;
	}
}
