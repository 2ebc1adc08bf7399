/*
 * Plays a playlist through a single PlayerWrapper and picks, for each entry, a cached local file,
 * the direct URL, or that URL routed through the local ProxyServer. play prepares a player
 * asynchronously and starts it when PreparedListener calls play again. The listener classes write
 * back into this engine's fields and call next or stop. ProgressTask reposts itself every second
 * to publish progress and update position. A PlaybackListener must be set before play, because
 * play calls isActive on it without a null check.
 */
package unnamed;

import android.media.AudioManager;
import android.os.Handler;

import com.ikij.yvc.kpqvop.R;

import java.io.File;
import java.io.IOException;

import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.entity.MediaEntity;

public class PlayerEngineImpl implements PlaybackControl {

	/**
	 * The only live player, null when stopped; play compares its currentEntity with the playlist's
	 * current entry to decide whether to rebuild it.
	 */
	PlayerWrapper player;
	Playlist playlist;
	PlaybackListener listener;
	ProxyServer proxy;
	Handler handler;
	private Runnable progressTask = new ProgressTask(this);
	/**
	 * Playback position in seconds, written by ProgressTask; getPosition and getProgress both
	 * return it.
	 */
	int position=0;
	/**
	 * Last buffering percentage from BufferingListener, reset to 0 for each new player.
	 */
	int bufferPercent = 0;
	long lastFailTime = 0;
	long failCount = 0;

	public PlayerEngineImpl() {
		playlist = null;
		handler = new Handler();
	}

	/**
	 * Builds a player for e and starts preparing it. Returns null when e is null, when its URL is
	 * not http, or when setting up the source throws. On the invalid-URL path it also calls stop,
	 * which releases the current player, and reports the error along with the current entry.
	 */
	private PlayerWrapper preparePlayer(MediaEntity e) {
		PlayerWrapper tmpPlayer = null;
		if (e == null) {
			tmpPlayer = null;
		} else {
			tmpPlayer = new PlayerWrapper(this);
			bufferPercent = 0;
			String path = e.url;
			
			if (path == null || path.length() == 0
					|| path.toLowerCase().startsWith("http://") == false) {
				if (listener != null) {
					listener.onError(R.string.error_play_fileinvalid);
					listener.onTrackChanged(playlist.getCurrent());					
				}
				this.stop();
				tmpPlayer.release();
				return null;
			}
			
			//转换path，格式为 <id>.<扩展名>，没有扩展名时只是 <id>
			String mediaFileName = FileUtils.getFileName(e.url);
			// This name matches the one ProxyServer gives a completely downloaded cache file, so a
			// track cached by the proxy is found here the next time it plays.
			mediaFileName = String.valueOf(e.id)+FileUtils.getExtension(mediaFileName);
			File mediaFile = new File(StoryApplication.appRootDir 
					+ mediaFileName);
			
			if (mediaFile.exists()) {
				path = mediaFile.getAbsolutePath();
				LogUtil.debug("APP", "play with local file:"+path);
				tmpPlayer.localFile = true;				
			} else {
				//如果缓存文件不存在，则尝试以原文件名命名的缓存文件。
				String urlFileName = FileUtils.getFileName(e.url);
				File urlMediaFile = new File(StoryApplication.appRootDir + urlFileName);
				
				if (urlMediaFile.exists()) {
					path = urlMediaFile.getAbsolutePath();
					LogUtil.debug("APP", "play with local file:"+path);
					tmpPlayer.localFile = true;
				} else {
					
					String server = StoryApplication.getInstance().getMediaServerHost();
					// URLs that contain the fixed host string checked here get that host replaced
					// by getMediaServerHost; all other URLs are used unchanged.
					if (path.toLowerCase().indexOf("http://media.example") < 0){
						path = e.url;
					}else{
						path = e.url.replace("media.example", server);
					}
					LogUtil.debug("APP", "play:"+path);
					
					if (isProxyActive() && FileUtils.isStorageMounted()) {
						path = String.format("http://127.0.0.1:%d/%s",getProxyPort(),path);					
					}
					LogUtil.debug("xt-debug", "path:"+path);
				}
			}
			try {
				tmpPlayer.reset();
				tmpPlayer.setDataSource(path);
				tmpPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				tmpPlayer.currentEntity = e;

				tmpPlayer.setOnCompletionListener(new CompletionListener(this));
				tmpPlayer.setOnPreparedListener(new PreparedListener(this,tmpPlayer,e));
				tmpPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
				tmpPlayer.setOnErrorListener(new ErrorListener(this));
				
				LogUtil.info("APP", "Player [buffering] "
						+ tmpPlayer.currentEntity.title);
				// While preparing is true, start, seek and isPlaying are held back;
				// PreparedListener clears it.
				tmpPlayer.preparing = true;
				tmpPlayer.prepareAsync();
				if (listener != null) {
					listener.onTrackChanged(playlist.getCurrent());
				}
				return tmpPlayer;
			} catch (IllegalArgumentException e1) {
				AppHelper.logException(e1);
			} catch (IllegalStateException e1) {
				AppHelper.logException(e1);
			} catch (IOException e1) {
				AppHelper.logException(e1);
			}
			// Reached only when setup threw: the half-built player is released and null is
			// returned.
			tmpPlayer.release();
		}
		return null;
	}

	/**
	 * Stops and releases the current player and clears the field. If stop throws because of the
	 * player's state, the finally block still releases and clears it.
	 */
	private void releasePlayer() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				return;
			} finally {
				player.release();
				player = null;
			}

		}
	}

	@Override
	public Playlist getPlaylist() {
		return playlist;
	}

	@Override
	public void seekTo(int position) {
		if (player != null) {
			if (player.preparing == false){
				if (player.isPlaying()){
					player.seekTo(position * 1000);
				}
			}
		}
	}

	@Override
	public void setPlaylist(Playlist p) {
		// An empty playlist is stored as null, which makes play do nothing; p itself must not be
		// null.
		if (!p.isEmpty()) {
			playlist = p;
		} else {
			playlist = null;
		}
	}

	@Override
	public void setListener(PlaybackListener li) {
		listener = li;
	}

	@Override
	public void setProxy(ProxyServer d) {
		proxy = d;
	}

	@Override
	public void playIndex(int index) {
		// Needs a playlist to be set; an index outside 0..size-1 only reports an error and leaves
		// the position as it was.
		if (index < 0 || index >= playlist.size()) {
			if (listener != null)
				listener.onError(R.string.error_play_outofrange);
		} else {
			playlist.setPosition(index);
			this.play();
		}
	}

	@Override
	public boolean isPlaying() {

		if (this.player != null) {
			if (player.preparing == false) {
				return player.isPlaying();
			}
		}
		return false;
	}


	@Override
	public void next() {
		playlist.next();
		if (playlist.getPosition() >= playlist.size()) {
			playlist.setPosition(playlist.size() - 1);
			if (listener != null)
				listener.onError(R.string.error_play_tolast);
			this.stop();
		} else {
			this.play();
		}
	}

	@Override
	public void pause() {
		if (player != null) {
			// A preparing player has nothing to pause, so clearing playWhenReady keeps
			// PreparedListener from starting it.
			if (player.preparing) {
				player.playWhenReady = false;
			} else {
				if (player.isPlaying()) {
					player.pause();
					if (listener != null)
						listener.onPaused();
				}
			}
		}
	}

	@Override
	public void play() {
		if (!listener.isActive())
			return;
		if (playlist == null)
			return;
		if (player == null) {
			player = this.preparePlayer(playlist.getCurrent());
		}
		if (player != null) {
			// The playlist has moved to another entry through next, previous or playIndex, so the
			// old player is replaced; entities are compared by reference.
			if (player.currentEntity != playlist.getCurrent()) {
				releasePlayer();
				player = this.preparePlayer(playlist.getCurrent());
			}
		}
		if (player != null) {
			// The proxy needs the entity so it can name its finished cache file after the entity's
			// id.
			if (proxy != null) {
				proxy.setEntity(player.currentEntity);
			}
			if (player.preparing == false) {
				if (!player.isPlaying()) {
					LogUtil.info("APP", "Player [playing] "
							+ player.currentEntity.title);
					// Removing the task first keeps only one progress task queued, even when play
					// is called repeatedly.
					handler.removeCallbacks(progressTask);
					handler.postDelayed(progressTask, 1000);
					player.start();
				}
			} else {
				player.playWhenReady = true;
			}

		}
	}

	@Override
	public void previous() {
		// Works like next: moving before the first entry sets the position to 0, reports an error
		// and stops.
		playlist.previous();
		if (playlist.getPosition() < 0) {
			playlist.setPosition(0);
			if (listener != null)
				listener.onError(R.string.error_play_tofirst);
			this.stop();
		} else {
			this.play();
		}
	}

	@Override
	public void stop() {
		// The progress task is not removed here; ProgressTask keeps reposting while a listener is
		// set and skips reporting while player is null.
		releasePlayer();
		if (listener != null)
			listener.onStopped();
	}

	@Override
	public boolean isProxyActive() {
		return (proxy != null && proxy.isRunning());
	}

	@Override
	public boolean isPlayingLocalFile() {
		if (this.player != null && player.isPlaying())
			return this.player.localFile;
		else
			return false;
	}

	@Override
	public int getPosition() {
		return this.position;
	}

	@Override
	public void setIndex(int index) {
		if (playlist != null)
			playlist.setPosition(index);
	}

	@Override
	public void setBindListener(PlaybackListener li) {
		setListener(li);
	}

	@Override
	public void setStateListener(ProxyServer d) {
		setProxy(d);
	}

	@Override
	public void setPlayMode(int mode) {
		if (playlist != null)
			playlist.setShuffle(mode != 0);
	}

	@Override
	public boolean isRepeat() {
		return playlist != null && playlist.isLoop();
	}

	@Override
	public boolean isShuffle() {
		return playlist != null && playlist.isShuffle();
	}

	@Override
	public int getProgress() {
		return this.position;
	}

	@Override
	public boolean isStreaming() {
		// True for any existing player that is not backed by a cached file, including one that is
		// still preparing.
		return player != null && !player.localFile;
	}

	@Override
	public boolean isBufferComplete() {
		// Only BufferingListener raises bufferPercent; the onBuffering(100) calls made for local
		// files go to the listener and leave this value unchanged.
		return bufferPercent >= 100;
	}

	public int getProxyPort() {

		if (this.proxy != null)
			return this.proxy.getPort();
		return 0;
	}
}
