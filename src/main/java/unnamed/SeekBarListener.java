package unnamed;

import android.widget.SeekBar;

import valmefen.babystory.activity.TabPlaying;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final TabPlaying playing;
	
	public SeekBarListener(TabPlaying playing) {
		this.playing = playing;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The seeking flag stays set while dragging, so PlayingViewCallback.onProgress stops moving the
		// bar under the finger.
		TabPlaying.setSeeking(playing, true);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
        int target;
        // While the stream is still buffering, a seek may not pass the buffered part
        boolean limitToBuffer = TabPlaying.getPlayerEngine(playing).isStreaming() && !TabPlaying.getPlayerEngine(playing).isBufferComplete();
        target = progress;
        if(limitToBuffer)
        {
            int secondary = seekBar.getSecondaryProgress();
            // E.g. secondary progress 120 and a drag to 150 seeks to 119, one below the buffered
            // end; with nothing buffered yet it seeks to 0.
            if(progress >= secondary)
                target = Math.max(seekBar.getSecondaryProgress() - 1, 0);
        }
        TabPlaying.getPlayerEngine(playing).seekTo(target);
        // Cleared only after seeking, so progress updates resume from the new position.
        TabPlaying.setSeeking(playing, false);
	}
}
