/*
 * Passes playback events from the player on to PlayerService. Each callback forwards to the
 * service's player listener when one is set, and track changes and stops also manage the service's
 * notification, Wi-Fi lock and analytics session. isActive decides whether playback may run, based
 * on that listener and the network preferences.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.mobclick.android.MobclickAgent;

import valmefen.babystory.activity.PlayerService;
import valmefen.babystory.entity.MediaEntity;

public class PlayerCallback implements PlaybackListener {
	
	final PlayerService service;
	
	public PlayerCallback(PlayerService service) {
		this.service = service;
	}
	
	/*
	 * 播放器状态已经停止
	 */
	@Override
	public void onStopped() {
		// Releases the Wi-Fi lock taken in onTrackChanged and removes the notification with id
		// 667667.
		PlayerService.wifiLockOf(service).release();
		PlayerService.notificationManagerOf(service).cancel(667667);
		if (PlayerService.playerListenerOf(service) != null) {
			PlayerService.playerListenerOf(service).onStopped();
		}
	}
	
	/*
	 * 播放器已经缓冲的百分比
	 */
	@Override
	public void onBuffering(int percent) {
		if (PlayerService.playerListenerOf(service)!= null) {
			PlayerService.playerListenerOf(service).onBuffering(percent);
		}
		
	}
	
	/*
	 * 播放进度
	 */
	@Override
	public void onProgress(int progress, int playSeconds) {
		if (PlayerService.playerListenerOf(service)!= null) {
			PlayerService.playerListenerOf(service).onProgress(progress, playSeconds);
		}
	}
	
	/*
	 * 播放内容已经变更
	 */
	@Override
	public void onTrackChanged(MediaEntity media) {
		PlayerService.notifyPlaying(service, media);
		if (PlayerService.playerListenerOf(service)!= null) {
			PlayerService.playerListenerOf(service).onTrackChanged(media);
		}
		
		//将屏幕唤醒锁定在播放时状态, 停止后再释放
		PlayerService.wifiLockOf(service).acquire();
		
		MobclickAgent.onResume(service);
	}
	
	/*
	 * 播放错误
	 */
	@Override
	public void onError(int errorCode) {
		if (PlayerService.playerListenerOf(service)!= null) {
			PlayerService.playerListenerOf(service).onError(errorCode);
		}
	}
	
	/*
	 * 是否允许播放
	 */
	@Override
	public boolean isActive() {
		boolean isActive = false;
		// Playback needs the listener, if there is one, to be active. When wifi_only is on (it
		// defaults to off), Wi-Fi must also be enabled.
		if ((PlayerService.playerListenerOf(service) == null
				|| PlayerService.playerListenerOf(service).isActive())
				&& (!PreferenceManager.getDefaultSharedPreferences(service)
						.getBoolean("wifi_only", false)
					|| PlayerService.wifiManagerOf(service).isWifiEnabled())) {
			boolean roamingProtect = PreferenceManager.getDefaultSharedPreferences(
					service).getBoolean("roaming_protection", true);
			// With roaming_protection on (it defaults to on), roaming on mobile data blocks
			// playback. For example, Wi-Fi off plus roaming with default settings gives false,
			// while turning Wi-Fi on gives true.
			if (PlayerService.wifiManagerOf(service).isWifiEnabled() || !roamingProtect 
					|| !PlayerService.telephonyManagerOf(service).isNetworkRoaming()) {
				isActive = true;
			}
		}
		return isActive;
	}

	/*
	 * 播放暂停
	 */
	@Override
	public void onPaused() {
		if (PlayerService.playerListenerOf(service) != null) {
			PlayerService.playerListenerOf(service).onPaused();
		}
	}

}
