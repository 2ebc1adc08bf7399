/*
 * Applies the play-mode radio choice. The random button saves random mode as on and puts the
 * current playlist into shuffle; any other button saves it as off and turns shuffle off.
 */
package unnamed;

import android.widget.RadioGroup;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.TabSetting;

public class PlayModeRadioListener implements RadioGroup.OnCheckedChangeListener{
    final TabSetting tabSetting;

    public PlayModeRadioListener(TabSetting tabSetting) {
        this.tabSetting = tabSetting;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.rdoRandom) {
            AppHelper.setRandPlayMode(this.tabSetting, true);
            // The player controller and its playlist may not exist yet. The preference above is
            // always saved, but the live playlist changes only when both are present.
            if (TabSetting.getApp(this.tabSetting).getPlayerController() != null && TabSetting.getApp(this.tabSetting).getPlayerController().getPlaylist() != null) {
                TabSetting.getApp(this.tabSetting).getPlayerController().getPlaylist().setShuffle(true);
            }
        } else {
            AppHelper.setRandPlayMode(this.tabSetting, false);
            if (TabSetting.getApp(this.tabSetting).getPlayerController() != null && TabSetting.getApp(this.tabSetting).getPlayerController().getPlaylist() != null) {
                TabSetting.getApp(this.tabSetting).getPlayerController().getPlaylist().setShuffle(false);
            }
        }
    }
}
