/*
 * Pauses the PlayerService player during calls and resumes it when the phone returns to idle, but
 * only if this listener did the pausing, which pausedByCall records.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import valmefen.babystory.activity.PlayerService;

public class PhoneCallListener extends PhoneStateListener {
	
	boolean pausedByCall = false;
	final PlayerService service;
	
	public PhoneCallListener(PlayerService service) {
		this.service = service;
	}
	
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		LogUtil.debug("APP","onCallStateChanged:");
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			// Resuming only when pausedByCall is set keeps playback stopped if the user had paused
			// it before the call.
			if (PlayerService.playerOf(service) != null && pausedByCall) {
				PlayerService.playerOf(service).play();
				pausedByCall = false;
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (PlayerService.playerOf(service) != null && PlayerService.playerOf(service).isPlaying()) {
				PlayerService.playerOf(service).pause();
				pausedByCall = true;
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			if (PlayerService.playerOf(service) != null && PlayerService.playerOf(service).isPlaying()) {
				PlayerService.playerOf(service).pause();
				pausedByCall = true;
			}
			break;
		default:
			// Unknown states clear the flag, so the next idle does not resume playback.
			pausedByCall = false;
			break;
		}
		
		// 其他状态均停止播放
		if (state != TelephonyManager.CALL_STATE_IDLE && PlayerService.playerOf(service) != null) {
			// This pause runs even when the player was not playing, and it does not set
			// pausedByCall. For example, ringing while paused leaves the flag false, so the player
			// stays paused when the phone returns to idle.
			PlayerService.playerOf(service).pause();
		}
	}

}
