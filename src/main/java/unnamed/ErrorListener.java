/*
 * Handles media player errors by telling the playback listener which message to show and then
 * stopping the engine. Errors whose what is -1 are counted first: three within one second abort
 * with their own message, and otherwise the error falls through to the generic branch below.
 */
package unnamed;

import android.media.MediaPlayer;

import com.ikij.yvc.kpqvop.R;

class ErrorListener implements MediaPlayer.OnErrorListener {

	final PlayerEngineImpl owner;

	ErrorListener(PlayerEngineImpl owner) {
		this.owner = owner;
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		LogUtil.warn("APP", "PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");

		// The window starts at the first failure of a burst, because lastFailTime only moves on a
		// reset. Example: failures at 0, 400 and 900 ms give counts 1, 2 and 3 and abort, while a
		// failure at 1200 ms restarts the count at 1.
		if (what == -1) {
			long nowTime = System.currentTimeMillis();
			if (nowTime - owner.lastFailTime > 1000) {
				// it's been a while since last fail, reset fail counter
				owner.failCount = 1;
				owner.lastFailTime = nowTime;
				LogUtil.warn("APP", "PlayerEngineImpl " + owner.failCount + " fail within FAIL_TIME_FRAME");
			} else {
				owner.failCount++;
				if (owner.failCount > 2) {
		
					LogUtil.warn("APP", "PlayerEngineImpl too many fails, aborting playback");
					
					if (owner.listener != null)
                        owner.listener.onError(R.string.error_play_fail);
					
					owner.stop();
					return true;
				}
			}
		}
		
		if ((what == -38 || what == MediaPlayer.MEDIA_ERROR_UNKNOWN)){
			// A connection reset seen by the proxy while streaming gets its own message, and the
			// proxy is detached so that later tracks stream directly.
			if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && owner.proxy!=null && owner.proxy.isConnectionReset()) {
				if (owner.listener != null)
					owner.listener.onError(R.string.error_HttpProxyErr);
				owner.stop();
				owner.setProxy(null);
			} else {
				if (owner.listener != null)
					owner.listener.onError(R.string.error_NetWorkErr);
				owner.stop();
			}
		} else {
			if (owner.listener != null)
				owner.listener.onError(R.string.error_play_fail);
			owner.stop();
		}
		// Returning true marks the error as handled, so the player does not also call the
		// completion listener.
		return true;
	}

}
