/*
 * Runs on the engine's Handler once a second. While the player is playing it sends the current
 * position and duration in seconds to the listener, and it copies the position into the engine. It
 * keeps rescheduling itself until the listener becomes null.
 */
package unnamed;

class ProgressTask implements Runnable {

	ProgressTask(PlayerEngineImpl owner){
		this.owner=owner;
	}
	final PlayerEngineImpl owner;
	@Override
	public void run() {
		if (owner.listener != null) {
			if (owner.player != null) {
				if (owner.player.localFile) {
					owner.listener.onBuffering(100);
				}
				if (owner.player != null) {
					if (owner.player.isPlaying()) {
						owner.listener.onProgress(owner.player
								.getCurrentPosition() / 1000,
								owner.player.getDuration() / 1000);
					}
				}
				// The position is updated even while paused, so getPosition keeps the last
				// position.
				owner.position = owner.player.getCurrentPosition() / 1000;
			}
			owner.handler.postDelayed(this, 1000);
		}
	}
}
