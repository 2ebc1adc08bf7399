/*
 * Debug switch handler: it sets the static AppHelper.debugEnabled flag and passes the same state
 * to the application's setDebugMode, so both stay in step.
 */
package unnamed;

import android.widget.CompoundButton;

import valmefen.babystory.activity.TabSetting;

public class ToggleSettingListener implements CompoundButton.OnCheckedChangeListener{
    final TabSetting tabSetting;

    public ToggleSettingListener(TabSetting tabSetting) {
        this.tabSetting = tabSetting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppHelper.debugEnabled = isChecked;
        TabSetting.getApp(this.tabSetting).setDebugMode(isChecked);
    }
}
