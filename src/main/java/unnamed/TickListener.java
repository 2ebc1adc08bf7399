/*
 * Callback for TickTask, invoked with the running tick count on each tick.
 */
package unnamed;

import java.util.EventListener;

public abstract class TickListener implements EventListener {
    public abstract void onTick(int ticks);
}
