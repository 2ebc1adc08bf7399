/*
 * Waits out an idle period for a CircleFlowIndicator on a background thread, then starts a
 * fade-out animation on the UI thread. reset zeroes the counter to restart the wait, and isRunning
 * reports whether the countdown is still going.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import valmefen.babystory.activity.CircleFlowIndicator;

public class IndicatorFadeTask extends AsyncTask<Void, Void, Void>{
	    
	    final CircleFlowIndicator indicator;
	    private int counter = 0;
	    private boolean running = true;
	    
		public IndicatorFadeTask(CircleFlowIndicator indicator) {
			this.indicator = indicator;
		}

		public static boolean isRunning(IndicatorFadeTask task) {
			return task.running;
		}
	    
		protected Void runTimer(Void... values) {
			while(running) {
			    try {
			        // Each pass sleeps at least 1 ms, so a fade-out time of 500 waits about half a
			        // second or more. An interrupted sleep is logged, and that pass is not
			        // counted.
			        Thread.sleep(1);
			        counter++;
			        // The test is equality, so the fade-out time must be at least 1 for the loop
			        // to end.
			        if(counter == CircleFlowIndicator.getFadeOutTime(indicator))
			            running = false;
			    } catch (InterruptedException e) {
			        e.printStackTrace();
			    }
			}
		 return null;
		}
	    
		public void reset(){
			counter = 0;
		}
		
		protected void fadeOut(Void aVoid) {
				// Loads the platform fade-out animation and gives it a linear interpolator and the
				// indicator's own listener before starting it.
				CircleFlowIndicator.setFadeAnimation(indicator, AnimationUtils.loadAnimation(indicator.getContext(), android.R.anim.fade_out));
			    LinearInterpolator interpolator = new LinearInterpolator();
			    CircleFlowIndicator.getFadeAnimation(indicator).setInterpolator(interpolator);
			    CircleFlowIndicator.getFadeAnimation(indicator).setAnimationListener(indicator.animationListener);
			    indicator.startAnimation(CircleFlowIndicator.getFadeAnimation(indicator));
		}
		
		@Override
		protected Void doInBackground(Void... values) {
			return runTimer(values);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			fadeOut(aVoid);
		}
	}
