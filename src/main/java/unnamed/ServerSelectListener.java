/*
 * Saves the media server host chosen on the settings screen. Each of three radio buttons maps to a
 * fixed index into TabSetting's server values.
 */
package unnamed;

import android.widget.RadioGroup;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.TabSetting;

public class ServerSelectListener implements RadioGroup.OnCheckedChangeListener{
    final TabSetting tabSetting;

    public ServerSelectListener(TabSetting tabSetting) {
        this.tabSetting = tabSetting;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // rdoMainServer takes entry 0 and the next two buttons take entries 1 and 2, so the values
        // array must keep that order. Any other id saves nothing.
        switch (i) {
            case R.id.rdoMainServer:
                TabSetting.getApp(this.tabSetting).saveMediaServerHost(TabSetting.getServerValues(this.tabSetting)[0]);
                break;
            case R.id.rdoChinaNet:
                TabSetting.getApp(this.tabSetting).saveMediaServerHost(TabSetting.getServerValues(this.tabSetting)[1]);
                break;
            case R.id.rdoUnicom:
                TabSetting.getApp(this.tabSetting).saveMediaServerHost(TabSetting.getServerValues(this.tabSetting)[2]);
                break;
        }
    }
}
