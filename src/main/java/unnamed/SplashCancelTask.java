/*
 * Timer task that adds one to the shared Welcome.countdown on each run and cancels itself once the
 * count reaches 20.
 */
package unnamed;

import java.util.TimerTask;

import valmefen.babystory.activity.Welcome;

public class SplashCancelTask extends TimerTask{
    final Welcome splash;

    public SplashCancelTask(Welcome splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        Welcome.countdown++;
        if (Welcome.countdown>= 20) {
            this.cancel();
        }
    }
}
