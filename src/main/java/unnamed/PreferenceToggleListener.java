/*
 * Saves the auto-play preference through AppHelper whenever the settings switch changes, passing
 * the new checked state straight through.
 */
package unnamed;

import android.widget.CompoundButton;

import valmefen.babystory.activity.TabSetting;

public class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener{
    final TabSetting tabSetting;

    public PreferenceToggleListener(TabSetting tabSetting) {
        this.tabSetting = tabSetting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppHelper.setAutoPlay(this.tabSetting, isChecked);
    }
}
