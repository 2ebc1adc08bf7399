/*
 * Turns player engine events into changes on TabPlaying's labels, seek bar, loading image, buffer
 * indicator and play/pause button, reaching each view through TabPlaying's static accessors. A
 * track change disables the button and starts the loading animation; the first progress tick,
 * isActive, onStopped or onError clear that state. The button's tag is the state these callbacks
 * share about which look is shown. Track changes and errors are counted with MobclickAgent, and
 * isActive and onError report the current story through reportPlay.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;
import com.mobclick.android.MobclickAgent;

import valmefen.babystory.activity.TabPlaying;
import valmefen.babystory.entity.MediaEntity;

/**
 * Playback listener that mirrors player engine events into TabPlaying's views.
 */
public class PlayingViewCallback implements PlaybackListener {
	/**
	 * The activity whose views every callback updates; it is passed to each TabPlaying accessor.
	 */
	final TabPlaying playing;

	public PlayingViewCallback(TabPlaying playing) {
		this.playing = playing;
	}
	
	@Override
	public void onStopped()
    {
        // Resets both labels and all seek-bar values to zero and enables the play button again.
        TabPlaying.getPlayedTimeLabel(playing).setText(FormatUtils.formatDuration(0));
        TabPlaying.getDurationLabel(playing).setText(FormatUtils.formatDuration(0));
        TabPlaying.getSeekBar(playing).setMax(0);
        TabPlaying.getSeekBar(playing).setProgress(0);
        TabPlaying.getSeekBar(playing).setSecondaryProgress(0);
        // onStopped leaves the button's tag and background alone, so it keeps whatever look it
        // had.
        TabPlaying.getBufferProgress(playing).setVisibility(View.GONE);
        TabPlaying.getLoadingImage(playing).clearAnimation();
        TabPlaying.getLoadingImage(playing).setVisibility(View.GONE);
        TabPlaying.getPlayedTimeLabel(playing).setVisibility(View.VISIBLE);
        TabPlaying.getPlayPauseButton(playing).setEnabled(true);
    }

	@Override
    public void onBuffering(int percent)
    {
        // percent is a percentage, e.g. 40 with max 300 gives secondary progress 120.
        int secondary = (int)(percent / 100F * TabPlaying.getSeekBar(playing).getMax());
        // After onStopped the max is 0, so any buffering percent gives secondary progress 0 until
        // a new max is set.
        TabPlaying.getSeekBar(playing).setSecondaryProgress(secondary);
    }
    
	@Override
	public void onProgress(int current, int max) {
		
		// A non-null play-button tag marks the play look. The first progress tick switches it to
		// pause and stops the loading animation.
		if(TabPlaying.getPlayPauseButton(playing).getTag() != null)
        {
            TabPlaying.getPlayPauseButton(playing).setBackgroundResource(R.drawable.btn_pause);
            TabPlaying.getPlayPauseButton(playing).setTag(null);
            TabPlaying.getLoadingImage(playing).clearAnimation();
            TabPlaying.getLoadingImage(playing).setVisibility(View.GONE);
        }
        
        // Only the first ticks (current at most 2) set the duration label and the bar maximum.
        if(current <= 2)
        {
            TabPlaying.getDurationLabel(playing).setText(FormatUtils.formatDuration(max));
            TabPlaying.getSeekBar(playing).setMax(max);
        }
        
        // The label is updated on every tick, even during a drag, so only the bar waits for the
        // seek to end.
        TabPlaying.getPlayedTimeLabel(playing).setText(FormatUtils.formatDuration(current));
        // Skipped while the user drags the seek bar; see SeekBarListener.
        if(!TabPlaying.isSeeking(playing))
            TabPlaying.getSeekBar(playing).setProgress(current);
		
	}

	@Override
	public void onTrackChanged(MediaEntity entity) {
		
		// On a new track, the bar maximum comes from the entity's duration until onProgress
		// replaces it. The button stays disabled until onStopped, onError or isActive enables it.
		TabPlaying.getPlayedTimeLabel(playing).setText(FormatUtils.formatDuration(0));
        TabPlaying.getDurationLabel(playing).setText(FormatUtils.formatDuration(entity.duration));
        TabPlaying.getSeekBar(playing).setMax(entity.duration);
        TabPlaying.getSeekBar(playing).setProgress(0);
        TabPlaying.getSeekBar(playing).setSecondaryProgress(0);
        // The loading animation stays until a progress tick, isActive, onStopped or onError clears
        // it.
        TabPlaying.startLoadingAnim(playing);
        TabPlaying.getPlayedTimeLabel(playing).setVisibility(View.VISIBLE);
        TabPlaying.getPlayPauseButton(playing).setEnabled(false);
        
        // A null tag means the button shows pause, and a Boolean true tag means it shows play.
        // onProgress reads this tag.
        if(TabPlaying.getPlayerEngine(playing) != null)
        {
            if(TabPlaying.getPlayerEngine(playing).isPlaying())
            {
                TabPlaying.getPlayPauseButton(playing).setBackgroundResource(R.drawable.btn_pause);
                TabPlaying.getPlayPauseButton(playing).setTag(null);
                LogUtil.debug("xt-debug", "btn_pause2");
            } else
            {
                TabPlaying.getPlayPauseButton(playing).setBackgroundResource(R.drawable.btn_play);
                TabPlaying.getPlayPauseButton(playing).setTag(Boolean.valueOf(true));
            }
        }
        // Unlike the check above, the engine and its playlist are read here with no null check, so
        // both must exist when a track changes.
        int position = TabPlaying.getPlayerEngine(playing).getPlaylist().getPosition();
        TabPlaying.highlightItem(playing,position);
        MobclickAgent.onEvent(playing, "Play", "Play");
		
	}

	@Override
	public void onError(int messageId) {
		
		// Shows string resource messageId as a long toast, then reports the current story to the server with false.
		TabPlaying.getBufferProgress(playing).setVisibility(View.GONE);
        TabPlaying.getLoadingImage(playing).clearAnimation();
        TabPlaying.getLoadingImage(playing).setVisibility(View.GONE);
        TabPlaying.getPlayedTimeLabel(playing).setVisibility(View.VISIBLE);
        TabPlaying.getPlayPauseButton(playing).setEnabled(true);
        // The play look with a true tag means the next progress tick switches the button back to
        // pause.
        TabPlaying.getPlayPauseButton(playing).setBackgroundResource(R.drawable.btn_play);
        TabPlaying.getPlayPauseButton(playing).setTag(Boolean.valueOf(true));
        Toast.makeText(playing, playing.getString(messageId), Toast.LENGTH_LONG).show();
        MobclickAgent.onEvent(playing, "Play", "Error");
        // The report happens only when a playlist is loaded.
        if(TabPlaying.getPlayerEngine(playing).getPlaylist() != null)
            TabPlaying.reportPlay(playing, TabPlaying.getPlayerEngine(playing).getPlaylist().getCurrent(), false);
		
	}

	/**
	 * Besides returning true, this switches to the pause look, saves the selected index and
	 * reports the current story to the server with true.
	 */
	@Override
	public boolean isActive() {
		
		TabPlaying.getPlayPauseButton(playing).setBackgroundResource(R.drawable.btn_pause);
        TabPlaying.getPlayPauseButton(playing).setTag(null);
        TabPlaying.getBufferProgress(playing).setVisibility(View.GONE);
        TabPlaying.getLoadingImage(playing).clearAnimation();
        TabPlaying.getLoadingImage(playing).setVisibility(View.GONE);
        TabPlaying.getPlayedTimeLabel(playing).setVisibility(View.VISIBLE);
        TabPlaying.getPlayPauseButton(playing).setEnabled(true);
        // Saving and reporting are skipped when no playlist is loaded; the view changes above
        // still happen.
        if(TabPlaying.getPlayerEngine(playing).getPlaylist() != null)
        {
            int position = TabPlaying.getPlayerEngine(playing).getPlaylist().getPosition();
            TabPlaying.getApp(playing).savePlayingPosition(position);
            TabPlaying.reportPlay(playing, TabPlaying.getPlayerEngine(playing).getPlaylist().getCurrent(), true);
        }
        return true;
	}

	@Override
	public void onPaused() {
		// The true tag marks the play look, which onProgress later clears.
		TabPlaying.getPlayPauseButton(playing).setBackgroundResource(R.drawable.btn_play);
        TabPlaying.getPlayPauseButton(playing).setTag(Boolean.valueOf(true));
		
	}

}
