/*
 * Drives the playback screen for the shared player engine from StoryApplication. It shows a
 * playlist list with a header panel used for loading messages, a seek bar, played and total time
 * labels, transport buttons and an ad banner. onCreate builds the views, requests ads and the
 * menu, and seeds a playlist from the saved category only when the engine has none. If that
 * category yields nothing, it asks the server for hot stories. onResume brings buttons, list and
 * seek bar in line with the engine and registers playerListener through applyPlayback; onPause
 * passes null to applyPlayback. Helper classes such as the seek listener, the playback callback
 * and the async tasks work on the screen through the static accessors.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import valmefen.babystory.entity.MediaEntity;

import unnamed.SleepDialog;
import unnamed.SeekBarListener;
import unnamed.PlayingViewCallback;
import unnamed.PlaylistItemClickListener;
import unnamed.PlayerClickListener;
import unnamed.AdLoadTask;
import unnamed.DataLoadTask;
import unnamed.RequestTask;
import unnamed.PlayingListTask;
import unnamed.BannerAdapter;
import unnamed.PlayingAdapter;
import unnamed.AdItem;
import unnamed.Playlist;
import unnamed.PlaybackControl;
import unnamed.PlaybackListener;
import unnamed.ServiceRequest;
import unnamed.LogUtil;
import unnamed.FormatUtils;
import unnamed.AppHelper;
import unnamed.AdManager;

public class TabPlaying extends Activity implements View.OnClickListener {
	private Button prevButton,nextButton,sleepButton,backButton;			
	private Button playPauseButton;			
	private ProgressBar bufferProgress;	
	private ImageView loadingImage;					//播放器等待缓冲时的图标
	private TextView playedTimeLabel;				//显示已经播放的时间	
	private TextView durationLabel;					//显示总的时间长度	
	private TextView titleLabel;					//标题栏的标题
	private ListView playlistView;					//播放列表				
	private StoryApplication app;
	private SeekBar seekBar;						//滑动条
	/**
	 * Saved playing category read in onCreate. -2 selects the favorites list; any other value goes
	 * to app.loadMedias.
	 */
	private int startIndex = 0;
	private Playlist playlist;
	PlayingListTask hotStoryTask = null;
	private long lastBackTime = 0;	
	/**
	 * Set by the seek bar listener through setSeeking and read back through isSeeking.
	 */
	private boolean seeking = false;

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);
	/**
	 * Receives playback events once onResume hands it to applyPlayback.
	 */
	private PlaybackListener playerListener = new PlayingViewCallback(this);
	// viewflow
	private LinearLayout bannerLayout;		
	private ViewFlow viewFlow;		
	
	private PlaybackControl getPlayerEngine(){
		return StoryApplication.getInstance().getPlayerController();
	}
	private void highlightItem(int position){
		// The adapter is a HeaderViewListAdapter because initViews adds a header before any
		// adapter is set, so the PlayingAdapter has to be unwrapped.
		HeaderViewListAdapter headAdapter = (HeaderViewListAdapter)this.playlistView.getAdapter();
		if(headAdapter != null){
			PlayingAdapter playingAdapter = (PlayingAdapter)headAdapter.getWrappedAdapter();
			if(playingAdapter != null){
				playingAdapter.setSelectedPosition(position);
				playingAdapter.notifyDataSetChanged();
				if(position >= 0 && position < playingAdapter.getCount()){
					// Scrolls only when the item is off screen. For example, with rows 0 to 7
					// visible, position 12 calls setSelection(12), while position 3 leaves the
					// scroll as it is.
					if(position > playlistView.getLastVisiblePosition() || position < playlistView.getFirstVisiblePosition()){
						playlistView.setSelection(position);
					}
				}
			}
		}	
		
		// Runs even when no adapter is bound, so highlighting always collapses the header loading
		// panel.
		this.refreshPanel.setVisibility(View.GONE);
		this.headPanel.setMinimumHeight(0);
	}
	/**
	 * 加载播放列表
	 * @param entities		播放列表数据
	 * @param autoPlay		是否启动自动播放
	 */	
	private void loadPlaylist(List<MediaEntity> entities, boolean autoPlay) {
		LogUtil.info("APP", "PlayerActivity.loadPlaylist");

		Playlist newPlaylist = new Playlist(entities);
		int position = app.getPlayingPosition();
		AppHelper.logDebug("LastPlaying:" + position);
		// The saved position is applied only when it lies inside the new list. For example, a
		// saved 5 with 3 entries leaves the playlist at its own starting position and highlights
		// nothing.
		if(position < newPlaylist.size()) {
			//如果上次收听的位置有效，则将之设为默认位置
			newPlaylist.setPosition(position);
			highlightItem(position);
		}
		this.playlist = newPlaylist;
		// Hands the new playlist to the shared engine. Playback starts only when the caller asks
		// for it or the app's auto-play setting is on.
		if(this.playlist != this.getPlayerEngine().getPlaylist()){
			this.getPlayerEngine().setPlaylist(this.playlist);
			if(autoPlay || AppHelper.isAutoPlay(this)) {
				this.getPlayerEngine().play();
			}
		}
		// The transport buttons start disabled in initViews and are enabled here, once a playlist
		// exists.
		this.nextButton.setEnabled(true);
		this.prevButton.setEnabled(true);
		this.playPauseButton.setEnabled(true);
		this.loadingImage.clearAnimation();
		this.loadingImage.setVisibility(View.GONE);
		this.refreshPanel.setVisibility(View.GONE);
		this.headPanel.setMinimumHeight(0);
	}
	/**
	 * 向服务器报告播放记录
	 */
	private void reportPlay(MediaEntity entity, boolean finished){
		if(entity != null && entity.url != null && entity.url.startsWith("http://")){
			ServiceRequest request = new ServiceRequest();
			request.action = "Report";
			request.addArg(entity.url);		
			request.addArg(finished ? "1" : "0");
			new RequestTask(this).execute(new ServiceRequest[] { request });
		}
	}
	/**
	 * 初始化界面UI(查找，事件绑定)
	 */
	private void initViews() {
		//初始化Menu面板
		titleLabel = (TextView)findViewById(R.id.labTitle);
		backButton = (Button)findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.GONE);
		
		ImageView birdBt=(ImageView)findViewById(R.id.btnBird);
		birdBt.setImageResource(R.anim.birdmove);
		AnimationDrawable fly =(AnimationDrawable)birdBt.getDrawable();
		fly.start();
		birdBt.setOnClickListener(this);
		
		//初始化播放列表
		playlistView = (ListView)findViewById(R.id.listView1);
		playlistView.setOnItemClickListener(new PlaylistItemClickListener(this));
		//初始化播放状态条
		playedTimeLabel = (TextView)findViewById(R.id.labPlayedTime);
		durationLabel = (TextView)findViewById(R.id.labDurable);
		seekBar = (SeekBar)findViewById(R.id.SeekBar01);
		seekBar.setOnSeekBarChangeListener(seekListener);
		
		sleepButton = (Button)findViewById(R.id.btnSleep);
		sleepButton.setOnClickListener(this);
		//初始化播放控制面板
		playPauseButton = (Button)findViewById(R.id.btnPlayAndPause);
		playPauseButton.setOnClickListener(this);
		// Play, next and previous stay disabled until loadPlaylist or onResume finds a non-empty
		// playlist.
		playPauseButton.setEnabled(false);
		nextButton = (Button)findViewById(R.id.btnNext);
		nextButton.setOnClickListener(this);
		nextButton.setEnabled(false);
		prevButton = (Button)findViewById(R.id.btnPrev);
		prevButton.setOnClickListener(this);
		prevButton.setEnabled(false);
		bufferProgress = (ProgressBar)findViewById(R.id.proWaitBuffer);
		bufferProgress.setVisibility(View.GONE);
		loadingImage = (ImageView)findViewById(R.id.imageLoading);
		loadingImage.clearAnimation();
		loadingImage.setVisibility(View.GONE);	
		
		headerView = getLayoutInflater().inflate(R.layout.refresh_header, null /*parent*/); 
    	refreshProgress = (ProgressBar)headerView.findViewById(R.id.progress_refresh);
    	refreshPanel = (LinearLayout)headerView.findViewById(R.id.pnlItem_refresh);
    	headPanel = (LinearLayout)headerView.findViewById(R.id.pnlItem_head);
    	loadingMsg = (TextView)headerView.findViewById(R.id.loading_msg_refresh);
    	// The header is added before any adapter is set, which is why getAdapter later returns a
    	// HeaderViewListAdapter. Passing false makes the header row itself unselectable, while its
    	// click listener still fires.
    	playlistView.addHeaderView(headerView,0,false);
    	headerView.setOnClickListener(new PlayerClickListener(this));
    	
    	bannerLayout = (LinearLayout)findViewById(R.id.linearBanner);
    	bannerLayout.setVisibility(View.GONE);
	}
	
	private void bindAdapter(List<MediaEntity> list){
		PlayingAdapter playingAdapter = new PlayingAdapter(this, list);
		// Falls back to row 0 when the engine or its playlist is missing.
		int position = 0;
		if(this.getPlayerEngine() != null && this.getPlayerEngine().getPlaylist() != null){
			position = this.getPlayerEngine().getPlaylist().getPosition();
		}

		playingAdapter.setSelectedPosition(position);
		playlistView.setAdapter(playingAdapter);
		if(position >= 0 && position < playingAdapter.getCount()){
			if(position > playlistView.getLastVisiblePosition() || position < playlistView.getFirstVisiblePosition()){
				playlistView.setSelection(PlayingAdapter.getSelectedPosition(playingAdapter));
			}
		}
						
    	// 在加载全部结束了，默认加载20项,至少应该大于1，才设置面板小
    	if ( playlistView.getCount() > 1 ) {
    		this.refreshPanel.setVisibility(View.GONE);
    		this.headPanel.setMinimumHeight(0);    			
    	}
	}
	
	/**
	 * 加载热播节目
	*/
	private void loadHotStorys(){
		// A request still running is cancelled, so only the newest hot-story request goes on.
		if(hotStoryTask != null && hotStoryTask.getStatus().equals(AsyncTask.Status.RUNNING)){
			hotStoryTask.cancel(true);		
		}
		hotStoryTask = new PlayingListTask(this);
	    	
		// 设置面板可见，主要是因为表头隐藏了，需要显示给人看
		this.refreshPanel.setVisibility(View.VISIBLE);
		//显示加载面板
		this.loadingMsg.setText(getString(R.string.alert_loading));
		// Gives the header a minimum height of 52 pixels so the loading message and progress bar
		// show while the list is empty.
		this.headPanel.setMinimumHeight(52);
		this.refreshProgress.setVisibility(View.VISIBLE);
	
		ServiceRequest request = new ServiceRequest();
		request.action = "GetHotStorys";
		request.addArg(Integer.valueOf(0));
		request.addArg(Integer.valueOf(20));
	
		hotStoryTask.execute(new ServiceRequest[] { request });
	}
	private void startLoadingAnim(){
    	// 加载动画
		this.loadingImage.clearAnimation();
		this.loadingImage.setVisibility(View.VISIBLE);
		
		Animation  mImageAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_blue_0);
		mImageAnim.setInterpolator(new LinearInterpolator());
		this.loadingImage.setAnimation(mImageAnim);
		mImageAnim.setFillAfter(true); // 动画执行完后是否停留在执行完的状态
    }

	/**
	 * 可视化广告的类
	 */
	AdLoadTask adTask = null;
	DataLoadTask menuTask = null;
	private void loadAds(){
    	// A new ad request starts only when none is running; otherwise the call does nothing and
    	// the user is not told.
    	if(adTask == null || !adTask.getStatus().equals(AsyncTask.Status.RUNNING)){
            adTask = new AdLoadTask(this);
            ServiceRequest request = new ServiceRequest();
            request.action = "GetAdList";	
    		request.addArg(Integer.valueOf(app.getVersionCode()));
            // The task receives the request, this activity and a false flag, in that order.
            adTask.execute(new Object[] { request, this, Boolean.valueOf(false)});        		
    	}    	
    }
    
	private void loadMenu() {
		// Unlike loadAds, a running menu request makes the user see a wait toast rather than being
		// ignored silently.
		if(menuTask != null && menuTask.getStatus().equals(AsyncTask.Status.RUNNING)){
			AppHelper.showToast(this, R.string.alert_wait, Toast.LENGTH_LONG);
		} else {			
    		menuTask = new DataLoadTask(this);
    		ServiceRequest request = new ServiceRequest();
    		request.action = "GetMenu";	
    		request.addArg(Integer.valueOf(app.getVersionCode()));
    		menuTask.execute(new Object[] { request, this, Boolean.valueOf(false)});        			
		}
	}
	
	public void onClick(View view) {
		
		switch(view.getId()) {					
		case R.id.btnBack:
			// Two presses within 2000 ms open the exit dialog. For example, presses at t=5000 and
			// t=6200 differ by 1200, so the second opens it. A gap of 2001 only shows the toast
			// again.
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
					startActivity(new Intent(TabPlaying.this,AppsUnion.class));	
				}
			break;
		case R.id.btnSleep:
			SleepDialog sleepDialog = new SleepDialog(this);
			sleepDialog.show();
			break;
		case R.id.btnPrev:
			this.getPlayerEngine().previous();
			break;
		case R.id.btnPlayAndPause:
			// The button toggles on the engine's live state, not on its own tag.
			if(this.getPlayerEngine().isPlaying()) {
				this.getPlayerEngine().pause();
			} else {
				this.getPlayerEngine().play();
			}
			break;
		case R.id.btnNext:
			this.getPlayerEngine().next();
			break;
		} 
	}
	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		this.setContentView(R.layout.tabplaying);		
		
		// initViews runs before app is assigned, since it does not use it. loadAds must follow the
		// assignment because it reads app.getVersionCode().
		this.initViews();
		this.app = StoryApplication.getInstance();
		
		this.loadAds();
		
		LogUtil.debug("xt-debug","tabplay-onCreate");
		// The seed only happens when the engine has no playlist, so returning to this screen never
		// replaces what is already playing.
		if(this.getPlayerEngine() == null || this.getPlayerEngine().getPlaylist() == null){
			this.startIndex = app.getPlayingCategory();		
			List<MediaEntity> entities = null;
			if(this.startIndex == -2) {
				entities = this.app.getFavorites();
			} else {
				entities = this.app.loadMedias(this.startIndex);			
			}
			// A null or empty list falls back to the server's hot stories, with the loading panel
			// shown meanwhile.
			if(entities != null && entities.size() > 0) {
				this.loadPlaylist(entities, false);
			} else {
				this.loadHotStorys();
			}

			//将分类名称显示到标题上
			this.titleLabel.setText(this.app.getPlayingCategoryName());
		}
		
		this.loadMenu();
	}
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		boolean flag = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key reuses the double-press exit through onClick and is always consumed.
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
	public void onPause() {		
		super.onPause();
		LogUtil.info("APP", "PlayerActivity.onPause");
		// Passing null detaches this screen's playback callback while it is not in front; onResume
		// attaches it again.
		StoryApplication.getInstance().applyPlayback(null);
		// 友盟统计---------------------------
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		AdManager.onResume(this);
		LogUtil.debug("xt-debug","tabplay-onResume");
		if(this.getPlayerEngine() != null ){
			if(this.getPlayerEngine().isPlaying()){
				// The tag mirrors the same state: null while playing, Boolean true while paused.
				this.playPauseButton.setBackgroundResource(R.drawable.btn_pause);
				this.playPauseButton.setTag(null);
				LogUtil.debug("xt-debug","btn_pause1");
			} else {
				this.playPauseButton.setBackgroundResource(R.drawable.btn_play);
				this.playPauseButton.setTag(true);
			}		
			// There are three cases. With no playlist an empty list is bound. With no adapter yet
			// the engine's items are bound. Otherwise the existing adapter is pointed at the
			// engine's current item list and re-highlighted.
			if(this.getPlayerEngine().getPlaylist()== null){
				this.bindAdapter(new ArrayList());
			}	
			else if( this.playlistView.getAdapter() == null){
				this.bindAdapter(this.getPlayerEngine().getPlaylist().getItems());
			} else{
				PlayingAdapter playingAdapter = (PlayingAdapter)((HeaderViewListAdapter)this.playlistView.getAdapter()).getWrappedAdapter();
				// The comparison is by reference, so entities are replaced only when the engine
				// holds a different list object.
				if(playingAdapter.getEntities() != this.getPlayerEngine().getPlaylist().getItems()){
					playingAdapter.setEntities(this.getPlayerEngine().getPlaylist().getItems());
				}
				playingAdapter.setSelectedPosition(this.getPlayerEngine().getPlaylist().getPosition());
				playingAdapter.notifyDataSetChanged();
				this.highlightItem(this.getPlayerEngine().getPlaylist().getPosition());
			}
			
			if(this.getPlayerEngine().getPlaylist() != null && this.getPlayerEngine().getPlaylist().size() > 0){
				this.nextButton.setEnabled(true);
				this.prevButton.setEnabled(true);
				this.playPauseButton.setEnabled(true);
				this.loadingImage.clearAnimation();
				this.loadingImage.setVisibility(View.GONE);
			 }
			if(this.getPlayerEngine().getPlaylist() != null){
				MediaEntity entity = this.getPlayerEngine().getPlaylist().getCurrent();
				if(entity != null){
					this.durationLabel.setText(FormatUtils.formatDuration(entity.duration));
					// Max and progress share one unit, so entity.duration and getPosition must
					// agree.
					this.seekBar.setMax(entity.duration);
					this.playedTimeLabel.setText(FormatUtils.formatDuration(this.getPlayerEngine().getPosition()));
					this.seekBar.setProgress(this.getPlayerEngine().getPosition());
					LogUtil.debug("xt-debug","getPlayerEngine().getPosition():"+this.getPlayerEngine().getPosition());				
				}
			}
		}
			// Runs whether or not the engine exists. When the app is flagged ready, this fires the
			// stopped callback, clears the flag, starts the loading animation and shows
			// app.getPosition() formatted in the duration label.
			if(this.app.isReady()) {
				this.playerListener.onStopped();
				this.app.setReady(false);
				this.startLoadingAnim();
				this.playedTimeLabel.setVisibility(View.VISIBLE);				
				this.durationLabel.setText(FormatUtils.formatDuration(this.app.getPosition()));
			}	
			
			// Must come after the UI sync above, so callbacks arriving from now on update a screen
			// that already matches the engine.
			StoryApplication.getInstance().applyPlayback(this.playerListener);
			this.titleLabel.setText(this.app.getPlayingCategoryName());			
			// 友盟统计---------------------------
			MobclickAgent.onResume(this);
	}
	
	//头部panel
	private LinearLayout refreshPanel;
	private LinearLayout headPanel;
	private TextView loadingMsg;
	private ProgressBar refreshProgress;
	private View headerView;
	
    public void setupViewFlow(List<AdItem> flowItems) {
		viewFlow = (ViewFlow)findViewById(R.id.viewflow);
        BannerAdapter adapter = new BannerAdapter(this,flowItems);
        viewFlow.setAdapter(adapter);
        // The side buffer is set to the number of banner items.
        viewFlow.setmSideBuffer(flowItems.size()); // 实际图片张数
        // 滑动图标布局
        CircleFlowIndicator indic = (CircleFlowIndicator)findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        viewFlow.setTimeSpan(5000);        
        viewFlow.setSelection(3*1000); // 设置初始位置    
        viewFlow.startAutoFlow(); // 发动banner
    }
	//广播view
	public List<AdItem> flowItems = new ArrayList<AdItem>(); 	

	// 供辅助类访问的方法
	public static PlaybackControl getPlayerEngine(TabPlaying playing) {
		// Static accessors below let helper classes reach private views, fields and methods of a
		// given instance.
		return playing.getPlayerEngine();
	}
	
	public static void highlightItem(TabPlaying playing, int position) {
		playing.highlightItem(position);
	}
	
	public static void bindAdapter(TabPlaying playing, List list) {
		playing.bindAdapter(list);
	}
	
	public static void loadPlaylist(TabPlaying playing, List list, boolean autoPlay) {
		playing.loadPlaylist(list, autoPlay);
	}
	
	public static void reportPlay(TabPlaying playing, MediaEntity entity, boolean finished) {
		playing.reportPlay(entity, finished);
	}
	
	public static void setSeeking(TabPlaying playing, boolean seeking) {
		playing.seeking = seeking;
	}
	
	public static TextView getPlayedTimeLabel(TabPlaying playing) {
		return playing.playedTimeLabel;
	}
	
	public static TextView getDurationLabel(TabPlaying playing) {
		return playing.durationLabel;
	}
	
	public static SeekBar getSeekBar(TabPlaying playing) {
		return playing.seekBar;
	}
	
	public static void startLoadingAnim(TabPlaying playing) {
		playing.startLoadingAnim();
	}
	
	public static Button getPlayPauseButton(TabPlaying playing) {
		return playing.playPauseButton;
	}
	
	public static ImageView getLoadingImage(TabPlaying playing) {
		return playing.loadingImage;
	}
	
	public static boolean isSeeking(TabPlaying playing) {
		return playing.seeking;
	}
	
	public static ProgressBar getBufferProgress(TabPlaying playing) {
		return playing.bufferProgress;
	}
	
	public static StoryApplication getApp(TabPlaying playing) {
		return playing.app;
	}
	
	public static LinearLayout getRefreshPanel(TabPlaying playing) {
		return playing.refreshPanel;
	}
	
	public static LinearLayout getHeadPanel(TabPlaying playing) {
		return playing.headPanel;
	}
	
	public static ListView getPlaylistView(TabPlaying playing) {
		return playing.playlistView;
	}
	
	public static ProgressBar getRefreshProgress(TabPlaying playing) {
		return playing.refreshProgress;
	}
	
	public static TextView getLoadingMsg(TabPlaying playing) {
		return playing.loadingMsg;
	}
	
	public static TextView getTitleLabel(TabPlaying playing) {
		return playing.titleLabel;
	}
	
	public static LinearLayout getBannerLayout(TabPlaying playing) {
		return playing.bannerLayout;
	}
	
	public static void loadHotStorys(TabPlaying playing) {
		playing.loadHotStorys();
	}
}
