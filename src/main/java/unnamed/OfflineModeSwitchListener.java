/*
 * Switches offline mode from a settings toggle. Turning it on requires mounted storage; then the
 * choice is saved and PlayerService is sent a start_proxy or stop_proxy action.
 */
package unnamed;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;

import valmefen.babystory.activity.PlayerService;
import valmefen.babystory.activity.TabSetting;

public class OfflineModeSwitchListener implements CompoundButton.OnCheckedChangeListener{
    final TabSetting tabSetting;

    public OfflineModeSwitchListener(TabSetting tabSetting) {
        this.tabSetting = tabSetting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intent intent = new Intent(this.tabSetting, PlayerService.class);
        if (isChecked) {
            //检查SD卡状态
            if(!AppHelper.isStorageMounted()){
                AppHelper.showToast(
                        this.tabSetting,
                        "当前SD卡不可用，无法启用离线模式",
                        Toast.LENGTH_LONG);
                buttonView.setChecked(false);
                return;
            }
            intent.setAction("start_proxy");
        } else {
            intent.setAction("stop_proxy");
        }
        AppHelper.setEnableOffLine(this.tabSetting, isChecked);
        this.tabSetting.startService(intent);
    }
}
