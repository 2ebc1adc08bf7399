/*
 * Sleep-timer picker dialog. onCreate maps each minute value to its radio, checks the remembered
 * choice, then wires the listeners. A new check goes through SleepCheckListener to uncheckOthers
 * and applySleep, which sends start_sleeping or stop_sleeping to PlayerService and then closes the
 * dialog. The static sleepMinutes is shared by every instance, so reopening the dialog shows the
 * last choice.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ikij.yvc.kpqvop.R;

import java.util.HashMap;
import java.util.Map;

import valmefen.babystory.activity.PlayerService;
import valmefen.babystory.activity.StoryApplication;

public class SleepDialog extends AlertDialog {
	
	/**
	 * Zero means no sleep timer; the other valid values are the keys 15, 30, 45, 60 and 90 added
	 * in onCreate.
	 */
	static int sleepMinutes = 0;

	private Map<Integer, RadioButton> radioButtons = new HashMap<Integer, RadioButton>();
	private CompoundButton.OnCheckedChangeListener checkListener = new SleepCheckListener(this);

	public SleepDialog(Context context) {
		super(context);
	}

	/**
	 * 选中指定的时间
	 */
	private void selectMinute(int minutes) {
		for (Integer minute : radioButtons.keySet()) {
			// If minutes matches no key, no radio is checked and sleepMinutes keeps its value.
			if (minute.equals(minutes)) {
				radioButtons.get(minute).setChecked(true);
				sleepMinutes = minutes;
			}
		}
	}
	
	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		for (Integer minute : radioButtons.keySet()) {
			radioButtons.get(minute).setTag(minute);
			radioButtons.get(minute).setOnCheckedChangeListener(checkListener);
			radioButtons.get(minute).setOnClickListener(new SleepClickListener(this));
		}
	}

	final void uncheckOthers(int minutes) {
		for (Integer minute : radioButtons.keySet()) {
			if (!minute.equals(minutes)) {
				radioButtons.get(minute).setChecked(false);
			}
		}
	}
	
	
	/**
	 * 应用休眠设置
	 */
	protected void applySleep() {
		AppHelper.logDebug("apply sleep after " + sleepMinutes + " minutes");
		Intent intent = new Intent(StoryApplication.getInstance(),
				PlayerService.class);
		// For example, 45 sends start_sleeping and 0 sends stop_sleeping.
		if (sleepMinutes > 0) {
			intent.setAction("start_sleeping");
		} else {
			intent.setAction("stop_sleeping");
		}
		StoryApplication.getInstance().startService(intent);
		cancel();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_sleep);

		radioButtons.put(15, (RadioButton) this.findViewById(R.id.rdo15));
		radioButtons.put(30, (RadioButton) this.findViewById(R.id.rdo30));
		radioButtons.put(45, (RadioButton) this.findViewById(R.id.rdo45));
		radioButtons.put(60, (RadioButton) this.findViewById(R.id.rdo60));
		radioButtons.put(90, (RadioButton) this.findViewById(R.id.rdo90));
		radioButtons.put(0, (RadioButton) this.findViewById(R.id.rdo0));

		// selectMinute runs before bindListeners, so the initial check does not trigger applySleep
		// and close the dialog as it opens.
		selectMinute(sleepMinutes);
		bindListeners();
	}

	
}
