/*
 * Dialog button handler that asks TabSetting to clear its cache. It ignores which button was
 * pressed, so any button it is attached to triggers the clear.
 */
package unnamed;

import android.content.DialogInterface;

import valmefen.babystory.activity.TabSetting;

public class RefreshOnClickListener implements DialogInterface.OnClickListener{
    final TabSetting tabSetting;

    public RefreshOnClickListener(TabSetting tabSetting) {
        this.tabSetting = tabSetting;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        TabSetting.runClearCache(this.tabSetting);
    }
}
