/*
 * Switches the MainTabs tab host to the tab whose tag matches the checked radio button, so the
 * radio group acts as the tab bar.
 */
package unnamed;

import android.widget.RadioGroup;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.MainTabs;

public class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
	
    final MainTabs tabs;

    public TabCheckListener(MainTabs tabs) {
    	this.tabs = tabs;
	}


    @Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Ids other than these four leave the current tab unchanged.
		switch (checkId) {
		case R.id.radio_playing:
			MainTabs.tabHostOf(tabs).setCurrentTabByTag("TabPlaying");
			break;
		case R.id.radio_category:
			MainTabs.tabHostOf(tabs).setCurrentTabByTag("TabCategory");
			break;
		case R.id.radio_favorite:
			MainTabs.tabHostOf(tabs).setCurrentTabByTag("TabFavorite");
			break;
		case R.id.radio_setting:
			MainTabs.tabHostOf(tabs).setCurrentTabByTag("TabSetting");
			break;
		}
	}
}
