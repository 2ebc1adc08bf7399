package unnamed;

import java.util.TimerTask;

import valmefen.babystory.activity.Welcome1;

public class SplashCancelTask extends TimerTask{
    final Welcome1 splash;

    public SplashCancelTask(Welcome1 splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        Welcome1.countdown++;
        if (Welcome1.countdown>= 20) {
            this.cancel();
        }
    }
}
