package unnamed;

import android.content.Intent;

import valmefen.babystory.activity.PlayerService;
import valmefen.babystory.activity.StoryApplication;

/**
 * Routes playback commands to the engine from StoryApplication when one exists. Otherwise it
 * sends an intent action to PlayerService. Every call looks the engine up again, so it may appear
 * or vanish between calls.
 */
public class MediaPlayerController implements PlaybackControl {
	final StoryApplication application;

	public MediaPlayerController(StoryApplication app) {
		application = app;
	}


	private  void sendAction(String action) {
		Intent intent = new Intent(application, PlayerService.class);
		intent.setAction(action);
		application.startService(intent);
	}

	/**
	 * Gives the stored playlist to the engine only when the engine has none. A playlist the
	 * engine already holds is never overwritten here.
	 */
	private void syncPlaylist(){
		if (StoryApplication.playerEngineOf(application) != null
				&& StoryApplication.playerEngineOf(application).getPlaylist() == null
				&& StoryApplication.playlistOf(application) != null) {
			StoryApplication.playerEngineOf(application).setPlaylist(
					StoryApplication.playlistOf(application));
		}		
	}

	/**
	 * Returns the stored playlist, which may differ from the playlist the engine is playing.
	 */
	@Override
	public Playlist getPlaylist() {
		return StoryApplication.playlistOf(application);
	}
	
	@Override
	public void setIndex(int index) {
		if (StoryApplication.playerEngineOf(application) != null) {
			StoryApplication.playerEngineOf(application).setIndex(index);
		}

	}

	@Override
	public void setPlaylist(Playlist arr) {
		// Stored first, even with no engine, so a later syncPlaylist can hand it over.
		StoryApplication.setPlaylist(application, arr);
		if (StoryApplication.playerEngineOf(application) != null) {
			StoryApplication.playerEngineOf(application).setPlaylist(arr);
		}
	}

	@Override
	public void setBindListener(PlaybackListener listener) {
		// The listener is stored before the check. Any non-null listener therefore sends
		// "bind_listener", and a null listener with no engine sends nothing.
		StoryApplication.setPlayback(application, listener);
		if (StoryApplication.playerEngineOf(application) != null || StoryApplication.playbackOf(application)!=null) {
			sendAction("bind_listener");
		}
	}

	@Override
	public void setStateListener(ProxyServer listener) {
		if (StoryApplication.playerEngineOf(application) != null) {
			StoryApplication.playerEngineOf(application).setStateListener(listener);
		}
	}

	@Override
	public void setPlayMode(int mode) {
		if (StoryApplication.playerEngineOf(application) != null) {
			StoryApplication.playerEngineOf(application).setPlayMode(mode);
		}

	}

	@Override
	public boolean isPlaying() {
		return StoryApplication.playerEngineOf(application) == null ? false
				: StoryApplication.playerEngineOf(application).isPlaying();
	}

	@Override
	public void next() {
		if (StoryApplication.playerEngineOf(application) != null) {
			syncPlaylist();
			StoryApplication.playerEngineOf(application).next();
		} else {
			// With no engine, play, next and previous go to the service instead. Pause does
			// nothing in that case.
			sendAction("next");
		}

	}
	
	@Override
	public void pause() {
		if (StoryApplication.playerEngineOf(application) != null) {
			StoryApplication.playerEngineOf(application).pause();
		} 

	}

	@Override
	public void play() {
		if (StoryApplication.playerEngineOf(application) != null) {
			syncPlaylist();
			StoryApplication.playerEngineOf(application).play();
		} else {
			sendAction("play");
		}
	}

	@Override
	public void previous() {
		if (StoryApplication.playerEngineOf(application) != null) {
			syncPlaylist();
			StoryApplication.playerEngineOf(application).previous();
		} else {
			sendAction("prev");
		}
	}
	
	@Override
	public void stop() {
		// Stop always goes through the service, even when an engine exists.
		sendAction("stop");	
	}
	
	@Override
	public boolean isRepeat() {
		// Without an engine, repeat and shuffle read false and progress reads 0.
		return StoryApplication.playerEngineOf(application) != null ? StoryApplication.playerEngineOf(application)
				.isRepeat() : false;
	}

	@Override
	public boolean isShuffle() {
		return StoryApplication.playerEngineOf(application) != null ? StoryApplication.playerEngineOf(application)
				.isShuffle() : false;
	}

	@Override
	public int getProgress() {
		return StoryApplication.playerEngineOf(application) != null ? StoryApplication.playerEngineOf(application)
				.getProgress() : 0;
	}

	@Override
	public void playIndex(int index) {
		if (StoryApplication.playerEngineOf(application) != null) {
			syncPlaylist();
			StoryApplication.playerEngineOf(application).playIndex(index);
		} else if (StoryApplication.playlistOf(application) != null) {
			// The service plays the stored playlist from this position once it starts.
			StoryApplication.playlistOf(application).setPosition(index);
			sendAction("play");
		}
	}

	@Override
	public void seekTo(int seconds) {
		if (StoryApplication.playerEngineOf(application) != null) {
			StoryApplication.playerEngineOf(application).seekTo(seconds);
		}
	}

	@Override
	public void setListener(PlaybackListener listener) {
		if (StoryApplication.playerEngineOf(application) != null) {
			StoryApplication.playerEngineOf(application).setListener(listener);
		}
	}

	@Override
	public void setProxy(ProxyServer proxy) {
		if (StoryApplication.playerEngineOf(application) != null) {
			StoryApplication.playerEngineOf(application).setProxy(proxy);
		}
	}

	@Override
	public int getPosition() {
		return StoryApplication.playerEngineOf(application) != null ? StoryApplication.playerEngineOf(application)
				.getPosition() : 0;
	}

	@Override
	public boolean isProxyActive() {
		return StoryApplication.playerEngineOf(application) != null ? StoryApplication.playerEngineOf(application)
				.isProxyActive() : false;
	}

	@Override
	public boolean isPlayingLocalFile() {
		return StoryApplication.playerEngineOf(application) != null ? StoryApplication.playerEngineOf(application)
				.isPlayingLocalFile() : false;
	}

	@Override
	public boolean isStreaming() {
		return StoryApplication.playerEngineOf(application) != null ? StoryApplication.playerEngineOf(application)
				.isStreaming() : false;
	}

	@Override
	public boolean isBufferComplete() {
		return StoryApplication.playerEngineOf(application) != null ? StoryApplication.playerEngineOf(application)
				.isBufferComplete() : false;
	}

	
}
