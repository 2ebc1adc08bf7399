/*
 * Reacts when a sleep-timer radio becomes checked. It reads the radio's minute value from the tag
 * set by SleepDialog.bindListeners, clears the other radios, and saves the choice. It then applies
 * the choice, which also closes the dialog.
 */
package unnamed;

import android.widget.CompoundButton;

import valmefen.babystory.activity.StoryApplication;

class SleepCheckListener implements CompoundButton.OnCheckedChangeListener {

	final SleepDialog dialog;
	
	SleepCheckListener(SleepDialog dialog) {
		this.dialog = dialog;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the other radios fires this listener again with false, which is ignored here.
		if (isChecked == true) {
			Integer minute = (Integer) buttonView.getTag();
			dialog.uncheckOthers(minute);
			SleepDialog.sleepMinutes = minute.intValue();
			AppHelper.setSleepMinute(StoryApplication.getInstance(), SleepDialog.sleepMinutes);
			AppHelper.logDebug("Check Minute:"
					+ SleepDialog.sleepMinutes);
			dialog.applySleep();
		}
	}
}
