/*
 * Declares what a caller needs to drive playback: choosing a playlist and index, play, pause,
 * skip, stop and seek, plus listener and proxy hookup and queries on the current state.
 */
package unnamed;

/**
 * Playback commands and state. PlayerEngineImpl plays in PlayerService; MediaPlayerController
 * hands each call on to that engine, or to the service by intent when it is not running.
 */
public interface PlaybackControl {
	Playlist getPlaylist();

	void setPlaylist(Playlist playlist);

	void setIndex(int index);

	void playIndex(int index);

	void setListener(PlaybackListener listener);

	void setBindListener(PlaybackListener listener);

	void setProxy(ProxyServer proxy);

	void setStateListener(ProxyServer listener);

	/**
	 * The mode is a plain int; the interface fixes no set of values.
	 */
	void setPlayMode(int mode);

	boolean isPlaying();

	void play();

	void pause();

	void next();

	void previous();

	void stop();

	void seekTo(int seconds);

	boolean isRepeat();

	boolean isShuffle();

	/** The played seconds of the current story. */
	int getProgress();

	int getPosition();

	boolean isProxyActive();

	boolean isPlayingLocalFile();

	/** True while the current story plays from the network rather than a kept file. */
	boolean isStreaming();

	/** True once the whole current story has been buffered. */
	boolean isBufferComplete();
}
