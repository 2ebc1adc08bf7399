/*
 * Callbacks through which the player engine reports track changes, progress, buffering, pauses,
 * stops and errors; isActive decides whether play goes ahead.
 */
package unnamed;

import valmefen.babystory.entity.MediaEntity;

public interface PlaybackListener {
	public void onTrackChanged(MediaEntity entity);
	public void onStopped();
	public void onError(int messageId);
	public boolean isActive();
	public void onProgress(int current, int max);
	public void onBuffering(int percent);
	public void onPaused();
	
}
