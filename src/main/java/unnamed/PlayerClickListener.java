package unnamed;

import android.view.View;

import valmefen.babystory.activity.TabPlaying;

/**
 * Any click this is attached to runs TabPlaying.loadHotStorys.
 */
public class PlayerClickListener implements View.OnClickListener {
	final TabPlaying playing;

	public PlayerClickListener(TabPlaying playing) {
		this.playing = playing;
	}

	@Override
	public void onClick(View v) {
		TabPlaying.loadHotStorys(playing);
	}

}
