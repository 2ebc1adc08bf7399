package unnamed;

import android.content.Intent;

import valmefen.babystory.activity.PlayerService;
import valmefen.babystory.activity.StoryApplication;

/**
 * Routes playback commands to the fetcher from StoryApplication when one exists. Otherwise it
 * sends an intent action to PlayerService. Every call looks the fetcher up again, so it may appear
 * or vanish between calls.
 */
public class MediaPlayerController implements PlaybackControl {
	final StoryApplication application;

	private MediaPlayerController(StoryApplication app) {
		application = app;
	}

	/**
	 * The second argument is never read. This only delegates to the private constructor.
	 */
	public MediaPlayerController(StoryApplication app, MediaPlayerController ignored) {
		this(app);
	}


	private  void sendAction(String action) {
		Intent intent = new Intent(application, PlayerService.class);
		intent.setAction(action);
		application.startService(intent);
	}

	/**
	 * Gives the stored playlist to the fetcher only when the fetcher has none. A playlist the
	 * fetcher already holds is never overwritten here.
	 */
	private void syncPlaylist(){
		if (StoryApplication.getFetcher(application) != null
				&& StoryApplication.getFetcher(application).getPlaylist() == null
				&& StoryApplication.dataStoreOf(application) != null) {
			StoryApplication.getFetcher(application).setPlaylist(
					StoryApplication.dataStoreOf(application));
		}		
	}

	/**
	 * Returns the stored playlist, which may differ from the playlist the fetcher is playing.
	 */
	@Override
	public Playlist getPlaylist() {
		return StoryApplication.dataStoreOf(application);
	}
	
	@Override
	public void setIndex(int index) {
		if (StoryApplication.getFetcher(application) != null) {
			StoryApplication.getFetcher(application).setIndex(index);
		}

	}

	@Override
	public void setPlaylist(Playlist arr) {
		// Stored first, even with no fetcher, so a later syncPlaylist can hand it over.
		StoryApplication.setDataStore(application, arr);
		if (StoryApplication.getFetcher(application) != null) {
			StoryApplication.getFetcher(application).setPlaylist(arr);
		}
	}

	@Override
	public void setBindListener(PlaybackListener listener) {
		// The listener is stored before the check. Any non-null listener therefore sends
		// "bind_listener", and a null listener with no fetcher sends nothing.
		StoryApplication.setPlayback(application, listener);
		if (StoryApplication.getFetcher(application) != null || StoryApplication.playbackOf(application)!=null) {
			sendAction("bind_listener");
		}
	}

	@Override
	public void setStateListener(ProxyServer listener) {
		if (StoryApplication.getFetcher(application) != null) {
			StoryApplication.getFetcher(application).setStateListener(listener);
		}
	}

	@Override
	public void setPlayMode(int mode) {
		if (StoryApplication.getFetcher(application) != null) {
			StoryApplication.getFetcher(application).setPlayMode(mode);
		}

	}

	@Override
	public boolean isPlaying() {
		return StoryApplication.getFetcher(application) == null ? false
				: StoryApplication.getFetcher(application).isPlaying();
	}

	@Override
	public void next() {
		if (StoryApplication.getFetcher(application) != null) {
			syncPlaylist();
			StoryApplication.getFetcher(application).next();
		} else {
			// With no fetcher, play, next and previous go to the service instead. Pause does
			// nothing in that case.
			sendAction("next");
		}

	}
	
	@Override
	public void pause() {
		if (StoryApplication.getFetcher(application) != null) {
			StoryApplication.getFetcher(application).pause();
		} 

	}

	@Override
	public void play() {
		if (StoryApplication.getFetcher(application) != null) {
			syncPlaylist();
			StoryApplication.getFetcher(application).play();
		} else {
			sendAction("play");
		}
	}

	@Override
	public void previous() {
		if (StoryApplication.getFetcher(application) != null) {
			syncPlaylist();
			StoryApplication.getFetcher(application).previous();
		} else {
			sendAction("prev");
		}
	}
	
	@Override
	public void stop() {
		// Stop always goes through the service, even when a fetcher exists.
		sendAction("stop");	
	}
	
	@Override
	public boolean isRepeat() {
		// Without a fetcher, repeat and shuffle read false and progress reads 0.
		return StoryApplication.getFetcher(application) != null ? StoryApplication.getFetcher(application)
				.isRepeat() : false;
	}

	@Override
	public boolean isShuffle() {
		return StoryApplication.getFetcher(application) != null ? StoryApplication.getFetcher(application)
				.isShuffle() : false;
	}

	@Override
	public int getProgress() {
		return StoryApplication.getFetcher(application) != null ? StoryApplication.getFetcher(application)
				.getProgress() : 0;
	}

	@Override
	public void playIndex(int index) {
		if (StoryApplication.getFetcher(application) != null) {
			syncPlaylist();
			StoryApplication.getFetcher(application).playIndex(index);
		} else if (StoryApplication.dataStoreOf(application) != null) {
			// The service plays the stored playlist from this position once it starts.
			StoryApplication.dataStoreOf(application).setPosition(index);
			sendAction("play");
		}
	}

	@Override
	public void seekTo(int seconds) {
		if (StoryApplication.getFetcher(application) != null) {
			StoryApplication.getFetcher(application).seekTo(seconds);
		}
	}

	@Override
	public void setListener(PlaybackListener listener) {
		if (StoryApplication.getFetcher(application) != null) {
			StoryApplication.getFetcher(application).setListener(listener);
		}
	}

	@Override
	public void setProxy(ProxyServer proxy) {
		if (StoryApplication.getFetcher(application) != null) {
			StoryApplication.getFetcher(application).setProxy(proxy);
		}
	}

	@Override
	public int getPosition() {
		return StoryApplication.getFetcher(application) != null ? StoryApplication.getFetcher(application)
				.getPosition() : 0;
	}

	@Override
	public boolean isProxyActive() {
		return StoryApplication.getFetcher(application) != null ? StoryApplication.getFetcher(application)
				.isProxyActive() : false;
	}

	@Override
	public boolean isPlayingLocalFile() {
		return StoryApplication.getFetcher(application) != null ? StoryApplication.getFetcher(application)
				.isPlayingLocalFile() : false;
	}

	@Override
	public boolean isStreaming() {
		return StoryApplication.getFetcher(application) != null ? StoryApplication.getFetcher(application)
				.isStreaming() : false;
	}

	@Override
	public boolean isBufferComplete() {
		return StoryApplication.getFetcher(application) != null ? StoryApplication.getFetcher(application)
				.isBufferComplete() : false;
	}

	
}
