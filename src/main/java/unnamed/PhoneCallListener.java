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
		Logger.d("APP","onCallStateChanged:");
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			if (PlayerService.getPlayer(service) != null && pausedByCall) {
				PlayerService.getPlayer(service).resume();
				pausedByCall = false;
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (PlayerService.getPlayer(service) != null && PlayerService.getPlayer(service).isPlaying()) {
				PlayerService.getPlayer(service).pause();
				pausedByCall = true;
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			if (PlayerService.getPlayer(service) != null && PlayerService.getPlayer(service).isPlaying()) {
				PlayerService.getPlayer(service).pause();
				pausedByCall = true;
			}
			break;
		default:
			pausedByCall = false;
			break;
		}
		
		// 其他状态均停止播放
		if (state != TelephonyManager.CALL_STATE_IDLE && PlayerService.getPlayer(service) != null) {
			PlayerService.getPlayer(service).pause();
		}
	}

}
