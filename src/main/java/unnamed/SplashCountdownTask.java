/*
 * Timer task that advances the shared Welcome.countdown. Once the count reaches 10, it stops
 * itself and replaces the welcome screen with MainTabs. SplashCancelTask advances the same
 * counter.
 */
package unnamed;

import android.content.Intent;

import java.util.TimerTask;

import valmefen.babystory.activity.MainTabs;
import valmefen.babystory.activity.Welcome;

public class SplashCountdownTask extends TimerTask{
    final Welcome welcome;

    public SplashCountdownTask(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void run() {
        Welcome.countdown++;
        if (Welcome.countdown>= 10) {
            // Cancelling first stops further runs, so the screen switch and finish happen once.
            this.cancel();

            //跳转到主界面
            Intent intent = new Intent(welcome, MainTabs.class);
            welcome.startActivity(intent);
            welcome.finish();
        }
    }
}
