/*
 * One-shot layout listener: on the first global layout it unregisters the flow's stored layout
 * listener and reapplies the stored selected position.
 */
package unnamed;

import android.view.ViewTreeObserver;

import valmefen.babystory.activity.ViewFlow;

public class ViewFlowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final ViewFlow flow;

    public ViewFlowLayoutListener(ViewFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onGlobalLayout() {
        flow.getViewTreeObserver().removeGlobalOnLayoutListener(ViewFlow.getLayoutListener(flow));
        flow.setSelection(ViewFlow.getSelectedPosition(flow));
    }
}
