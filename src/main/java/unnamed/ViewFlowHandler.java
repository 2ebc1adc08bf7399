/*
 * Advances a ViewFlow to the next child on each message, wrapping at the end. It then schedules
 * the next message after the switch interval, so one message keeps the rotation going.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import valmefen.babystory.activity.ViewFlow;

public class ViewFlowHandler extends Handler {
    final ViewFlow flow;

    public ViewFlowHandler(ViewFlow flow) {
        this.flow = flow;
    }

    @Override
    public void handleMessage(Message msg) {
        // With 3 children at position 2, (2 + 1) % 3 = 0 goes back to the first.
        ViewFlow.setCurrentPosition(flow, (ViewFlow.getCurrentPosition(flow) + 1) % flow.getChildCount());
        sendMessageDelayed(ViewFlow.getHandler(flow).obtainMessage(0), ViewFlow.getSwitchInterval(flow));
    }
}
