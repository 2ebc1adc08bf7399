/*
 * Splash activity: it shows the welcome layout and starts a timer task that drives the wait
 * through the static countdown.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ikij.yvc.kpqvop.R;

import java.util.Timer;

import unnamed.SplashCountdownTask;

/**
 * The launcher's splash screen. SplashCountdownTask counts countdown up every 200 ms and opens
 * MainTabs at 10, so the splash shows for about two seconds.
 */
public class Welcome extends Activity {
	public static int countdown = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// countdown is static and outlives the activity, so it is reset before each new timer
		// starts.
		countdown = 0;
		new Timer().schedule(new SplashCountdownTask(this), 200, 200);
	}
}
