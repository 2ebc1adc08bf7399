/*
 * A MediaPlayer that also carries the engine's per-track state: its entity, whether it plays a
 * cached local file, and the preparing and play-when-ready flags.
 */
package unnamed;

import android.media.MediaPlayer;

import valmefen.babystory.entity.MediaEntity;

class PlayerWrapper extends MediaPlayer {

	final PlayerEngineImpl owner;
	PlayerWrapper(PlayerEngineImpl owner){
        super();
		this.owner=owner;
	}
	public boolean localFile = false;
	public boolean preparing = false;
	public boolean playWhenReady = false;
	public MediaEntity currentEntity;
}
