/*
 * Searches stories by keyword and plays a chosen result. onCreate reads the keyword from the
 * launching Intent and starts a search at once; the search button starts further ones. SearchTask
 * and PlayUrlTask run in the background behind a progress dialog and report back through the
 * static accessors, such as showResults and playEntity. Playing a result installs it as a one-item
 * playlist in the shared player engine, finishes this screen and switches the main tabs to the
 * playing tab.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;
import com.mobclick.android.MobclickAgent;

import java.util.List;

import valmefen.babystory.entity.MediaEntity;

import unnamed.SearchItemClickListener;
import unnamed.SearchTask;
import unnamed.PlayUrlTask;
import unnamed.SearchAdapter;
import unnamed.Playlist;
import unnamed.ServiceRequest;
import unnamed.AppHelper;
import unnamed.AdManager;

public class TabSearch extends Activity implements View.OnClickListener {	
	private Button backButton, searchButton;
	private EditText keywordInput;
	private ListView resultList;
	private TextView titleLabel;
	private GridView gridView = null;
	private String keyword = null;
	private StoryApplication app;
	
	//后台任务
	PlayUrlTask listTask = null;
	SearchTask searchTask = null;
	
	/**
	 * 读取用户请求服务器的查询关键字
	 */
	private void readKeyword() {
		// Runs before initViews and searchStorys, both of which read keyword. getStringExtra
		// yields null when the extra is absent.
		this.keyword = this.getIntent().getStringExtra("Keyword");
	}
	
	/**
	 * 显示搜索结果列表
	 * @param entities		搜索结果数据
	 */	
	private void showResults(List<MediaEntity> entities){
		SearchAdapter adapter = (SearchAdapter)(this.resultList.getAdapter());
		// The adapter is created on the first results and reused after that. Later results replace
		// its entities and notify it.
		if(adapter == null) {				
			adapter = new SearchAdapter(this, entities);
			this.resultList.setAdapter(adapter);
		} else {
			adapter.setEntities(entities);
			adapter.notifyDataSetChanged();
		}
		// Jumps back to the top so a new search never opens scrolled to where the previous one was
		// left.
		if(adapter.getCount() > 0) {
			this.resultList.setSelection(0);
		}
		if(entities.size() <= 0) {
			AppHelper.showToast(this, R.string.list_is_empty, Toast.LENGTH_LONG);
		}
	}
	/**
	 * 立即播放指定的音频记录
	 * @param entity
	 */
	private void playEntity(MediaEntity entity) {
		// The result replaces the engine's playlist outright as a single entry, so whatever was
		// queued before is dropped.
		Playlist playlist = new Playlist();
		playlist.addItem(entity);
		this.app.getPlayerController().setPlaylist(playlist);
		this.app.getPlayerController().play();
		//返回主面板并将播放面板显示出来
		this.finish();
		// The tab switch happens only when the main tab host is registered with the app; otherwise
		// the screen just closes.
		if(this.app.getMainTabs() != null) {
			this.app.getMainTabs().selectTab(R.id.radio_playing);
		}
	}

	/**
	 * 先解析搜索引擎结果的下载地址，再播放
	 * @param entity
	 */
	private void playUrl(MediaEntity entity) {
		if(listTask != null && listTask.getStatus().equals(AsyncTask.Status.RUNNING)){
			this.listTask.cancel(true);
		}
		this.listTask = new PlayUrlTask(this);
		// The dialog is tied to this task.
		AppHelper.showProgressDialog(this, R.string.alert_wait, this.listTask);
		ServiceRequest request = new ServiceRequest();
		// No action is set on this request; it only carries the entity, which the task resolves to
		// a playable address.
		request.addArg(entity);
		this.listTask.execute(new ServiceRequest[]{request});
	}

	/**
	 * 初始化界面UI(查找，事件绑定)
	 */
	private void initViews() {
		//初始化Menu面板
		titleLabel = (TextView)findViewById(R.id.labTitle);
		backButton = (Button)findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		
		ImageView birdBt=(ImageView)findViewById(R.id.btnBird);
		birdBt.setOnClickListener(this);
		birdBt.setImageResource(R.anim.birdmove);
		AnimationDrawable fly =(AnimationDrawable)birdBt.getDrawable();
		fly.start();
		
		keywordInput = (EditText)findViewById(R.id.txtKeyword);
		keywordInput.setText(this.keyword);
		
		searchButton = (Button)findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(this);
		gridView = (GridView)findViewById(R.id.gridView1);
		// In this layout the grid is hidden and results go to the list.
		gridView.setVisibility(View.GONE);
		resultList = (ListView)findViewById(R.id.listView1);
		resultList.setOnItemClickListener(new SearchItemClickListener(this));
		resultList.setVisibility(View.VISIBLE);
	}
	
	private void searchStorys(){
		this.titleLabel.setText("搜索\""+this.keyword+"\"");

		// Cancels a search still running, so results of an older keyword do not show up after a
		// newer one.
		if(searchTask != null && searchTask.getStatus().equals(AsyncTask.Status.RUNNING)){
			this.searchTask.cancel(true);
		}
		this.searchTask = new SearchTask(this);
		AppHelper.showProgressDialog(this, R.string.alert_wait, this.searchTask);
		
		ServiceRequest request = new ServiceRequest();
		request.action = "SearchStorys";
		request.addArg(Integer.valueOf(0));
		request.addArg(keyword);
		
		this.searchTask.execute(new ServiceRequest[]{request});
	}
	
	public void onClick(View view) {
		
		switch(view.getId()) {			
	
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnSearch:
			// Empty input marks the field with an error and sends nothing. Otherwise keyword is
			// taken from the field before searching, so later searches ignore the Intent's
			// keyword.
			if(this.keywordInput.getText().length() <= 0) {
				this.keywordInput.setError(this.getString(R.string.alert_miss_input));
			} else {
				this.keyword = this.keywordInput.getText().toString();
				this.searchStorys();
				// 友盟统计---------------------------
				MobclickAgent.onEvent(this, "Search", "Search");
			}
			break;
		case R.id.btnBird:
			// 友盟统计---------------------------
			MobclickAgent.onEvent(this, "Recommend", "Recommend");
				if(!AdManager.showAppWall(this)){
					startActivity(new Intent(TabSearch.this,AppsUnion.class));	
				}
			break;
		} 
	}
	
	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		this.app = StoryApplication.getInstance();
		this.setContentView(R.layout.tabcategory);
		this.readKeyword();
		this.initViews();
		this.searchStorys();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent evt) {

		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back finishes this screen through onClick, and the key is then also passed to
				// the default handling.
				this.onClick(this.backButton);
				break;
		}
		return super.onKeyDown(keyCode, evt);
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

		// 友盟统计---------------------------
		MobclickAgent.onResume(this);
	}				
	
	// 供辅助类访问的方法
	public static StoryApplication getApp(TabSearch search) {
		return search.app;
	}
	
	public static void showResults(TabSearch search, List list) {
		search.showResults(list);
	}
	
	public static void playEntity(TabSearch search, MediaEntity entity) {
		search.playEntity(entity);
	}

	public static void playUrl(TabSearch search, MediaEntity entity) {
		search.playUrl(entity);
	}
}
