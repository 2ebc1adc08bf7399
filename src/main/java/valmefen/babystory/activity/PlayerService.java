/*
 * Owns the playback engine and what surrounds it: a local caching proxy on a fixed port, a phone
 * call listener, a Wi-Fi lock, an ongoing notification and a sleep timer. onCreate builds these
 * and registers the engine with the application; each start intent then carries an action that
 * drives playback, the proxy or sleep mode. Helper classes built with this service, such as
 * PlayerCallback, PhoneCallListener and SleepTimerListener, reach its private state through the
 * static accessors. onDestroy tears everything down and ends the process.
 */
package valmefen.babystory.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.entity.MediaEntity;

import unnamed.AppHelper;
import unnamed.FileUtils;
import unnamed.LogUtil;
import unnamed.PhoneCallListener;
import unnamed.PlaybackControl;
import unnamed.PlaybackListener;
import unnamed.PlayerCallback;
import unnamed.PlayerEngineImpl;
import unnamed.ProxyServer;
import unnamed.SleepTimerListener;
import unnamed.TickTask;

public class PlayerService extends Service {

	private PlaybackControl player;
	private NotificationManager notificationManager = null;
	private ProxyServer proxyServer = null;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneListener;
	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock = null;

	private TickTask sleepTimer;
	/**
	 * Start time in milliseconds of the current sleep period, 0 when sleep mode is off; together
	 * with sleepMinutes it is exposed so the timer listener can tell when time is up.
	 */
	private long sleepStartTime = 0;
	private Integer sleepMinutes = 0;

	private PlaybackListener playerListener;
	private WifiManager wifiManager;

	// 供回调类访问服务内部状态
	public static PlaybackListener playerListenerOf(PlayerService service) {
		return service.playerListener;
	}

	public static void notifyPlaying(PlayerService service, MediaEntity media) {
		service.showNotification(media);
	}

	public static WifiManager.WifiLock wifiLockOf(PlayerService service) {
		return service.wifiLock;
	}

	public static NotificationManager notificationManagerOf(PlayerService service) {
		return service.notificationManager;
	}

	public static WifiManager wifiManagerOf(PlayerService service) {
		return service.wifiManager;
	}

	public static TelephonyManager telephonyManagerOf(PlayerService service) {
		return service.telephonyManager;
	}

	public static PlaybackControl playerOf(PlayerService service) {
		return service.player;
	}

	public static Integer sleepMinutesOf(PlayerService service) {
		return service.sleepMinutes;
	}

	public static long sleepStartTimeOf(PlayerService service) {
		return service.sleepStartTime;
	}

	private void showNotification(MediaEntity media) {
		// 通知栏显示当前播放的标题
		String title = media.title;
		// The ongoing flag keeps the user from clearing the notification; tapping it opens
		// MainTabs. onDestroy cancels the same id.
		Notification notification = new Notification(R.drawable.stat_notify,title, System.currentTimeMillis());
		Intent notificationIntent = new Intent(PlayerService.this, MainTabs.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(PlayerService.this,0, notificationIntent, 0);
		notification.setLatestEventInfo(PlayerService.this, "宝宝胎教", title,pendingIntent);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(667667,notification);
	}

	/**
	 * Created during construction with this service; onCreate hands it to the engine as its
	 * listener.
	 */
	private PlaybackListener defaultListener = new PlayerCallback(this);

	/**
	 * Compares by reference: only when the application holds a different, non-null playlist is it
	 * given to the engine, with shuffle taken from the random-play setting. An unchanged playlist
	 * keeps its shuffle state.
	 */
	private void syncMediaEntity() {
		if (player.getPlaylist() != StoryApplication.getInstance()
				.getPlaylist()) {
			if (StoryApplication.getInstance().getPlaylist() != null) {
				StoryApplication.getInstance().getPlaylist()
						.setShuffle(AppHelper.isRandPlayMode(PlayerService.this));
				player.setPlaylist(StoryApplication.getInstance()
						.getPlaylist());
			}
		}
	}

	/**
	 * Also called from onDestroy when sleep mode is off; then no toast is shown and only a wake
	 * lock, if held, is released.
	 */
	private void stopSleepMode() {
		if (sleepTimer != null) {
			sleepTimer.setStopped(true);
			sleepTimer = null;
			sleepStartTime = 0;
			sleepMinutes = 0;
			AppHelper.showToast(this, R.string.alert_stop_sleepmode,
					Toast.LENGTH_SHORT);
			AppHelper.logDebug("stop Sleep mode success");
		} else {
			AppHelper.logDebug("Sleep mode is already stoped");
		}
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void startSleepMode() {
		// A second start while the timer runs only restarts the countdown from now with the
		// current minute setting, synchronized on this; it creates no new timer or wake lock.
		if (sleepTimer != null) {
			synchronized (this) {
				sleepMinutes = AppHelper.getSleepMinute(this);
				sleepStartTime = System.currentTimeMillis();
			}
			AppHelper.showToast(this, getString(
					R.string.alert_start_sleepmode, sleepMinutes),
					Toast.LENGTH_LONG);
		} else {
			// Ticks every 60000 ms; the partial wake lock keeps the CPU running so the timer still
			// fires with the screen off.
			sleepTimer = new TickTask(60000, new SleepTimerListener(this));
			sleepTimer.execute();
			sleepStartTime = System.currentTimeMillis();
			sleepMinutes = AppHelper.getSleepMinute(this);
			// 创建锁，不让cpu睡眠
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"PLAY_SERVICE");
			wakeLock.acquire();
			AppHelper.showToast(
					this,
					getString(R.string.alert_start_sleepmode, sleepMinutes),
					Toast.LENGTH_LONG);
			AppHelper.logDebug("start Sleep mode, sleep after " + sleepMinutes
					+ " minutes");
		}

	}

	private void startProxy() {
		// Does nothing when a proxy already exists. If start throws, the field is reset to null,
		// which callers read as failure.
		if (proxyServer == null) {
			if (!FileUtils.isStorageMounted()) {
				AppHelper.showToast(this,
						R.string.error_SDCardInvalidWhenStartProxy,
						Toast.LENGTH_SHORT);
			} else {
				// 启动本地代理服务并绑定端口
				proxyServer = new ProxyServer();
				proxyServer.setCacheEnabled(true);
				proxyServer.setCacheDir(StoryApplication.appRootDir);
				proxyServer.setPort(8169);
				proxyServer.bind();
				try {
					proxyServer.start();
				} catch (Exception e) {
					proxyServer = null;
				}
			}
		}
	}

	// Service

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.info("APP", "Player Service onCreate");
		// The proxy starts only when the application allows it; the engine gets whatever results,
		// possibly null.
		if (proxyServer == null
				&& StoryApplication.getInstance().isAllowed()) {
			startProxy();
		}
		player = new PlayerEngineImpl();
		player.setListener(defaultListener);
		player.setProxy(proxyServer);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneCallListener(this);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock("BabyStoryV2");
		// Not reference counted, so one release frees it however many times it was acquired.
		wifiLock.setReferenceCounted(false);
		StoryApplication.getInstance().setPlayerEngine(player);
		playerListener = StoryApplication.getInstance().getPlayback();
	}

	@Override
	public void onDestroy() {
		LogUtil.info("APP", "Player Service onDestroy");
		// The engine is detached from the application before it is stopped and cleared.
		StoryApplication.getInstance().setPlayerEngine((PlaybackControl) null);
		player.stop();
		player = null;
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (proxyServer != null) {
			proxyServer.stop();
		}
		stopSleepMode();
		AppHelper.cancelNotification(this, 667667);
		super.onDestroy();
		
		AppHelper.logDebug("System.exit(0)");

		// After cleanup the home screen is brought forward and System.exit ends the process,
		// taking any other component running in it along.
		try {       
		        Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_HOME);        
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
		        System.exit(0);        
		}
		catch (Exception e) { 
		    e.printStackTrace(); 

		} 
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String action = intent.getAction();
			LogUtil.info("APP", "Player Service onStart, action:"
					+ action);
			if (action != null) {
				// stop ends the service through stopSelfResult; every other action first syncs the
				// playlist so the engine uses the application's current one.
				if (action.equals("stop")) {
					this.stopSelfResult(startId);
				} else {
					syncMediaEntity();
					if (action.equals("bind_listener")) {
						playerListener = StoryApplication.getInstance()
								.getPlayback();
					} else if (action.equals("play")) {
						player.play();
					} else if (action.equals("next")) {
						player.next();
					} else if (action.equals("prev")) {
						player.previous();
					} else if (action
							.equals("start_proxy")) {
						this.startProxy();
						if (proxyServer != null) {
							AppHelper
									.showToast(
											this,
											R.string.alert_proxy_server_started,
											Toast.LENGTH_LONG);
						} else {
							AppHelper.showToast(this,
									R.string.error_HttpProxy_StartErr,
									Toast.LENGTH_LONG);
						}
						// The engine is updated after either outcome, so a failed start leaves it
						// with no proxy.
						player.setProxy(proxyServer);
					} else if (action.equals("stop_proxy")) {
						if (proxyServer != null) {
							proxyServer.stop();
							proxyServer = null;
							AppHelper
									.showToast(
											this,
											R.string.alert_proxy_server_stoped,
											Toast.LENGTH_SHORT);
						}
						player.setProxy(proxyServer);
					} else if (action
							.equals("start_sleeping")) {
						this.startSleepMode();
					} else if (action
							.equals("stop_sleeping")) {
						this.stopSleepMode();
					}
				}
			}
		}
	}
}
