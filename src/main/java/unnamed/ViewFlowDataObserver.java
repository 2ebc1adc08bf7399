/*
 * Keeps a ViewFlow's selection on the same view when its adapter data changes. It finds the child
 * currently shown among the adapter's items, stores that index as the selected position, then
 * refreshes the views.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;

import valmefen.babystory.activity.ViewFlow;

public class ViewFlowDataObserver extends DataSetObserver{
    final ViewFlow flow;

    public ViewFlowDataObserver(ViewFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onChanged() {
        View mCurrentView = this.flow.getChildAt(ViewFlow.getSelectedChildIndex(flow));
        if (mCurrentView != null) {
            for (int i = 0; i < ViewFlow.getAdapter(flow).getCount(); i++) {
                // Items are matched by equals against the child view, so the selection moves only
                // when the adapter returns the views themselves; otherwise the old position stays.
                if (mCurrentView.equals(ViewFlow.getAdapter(flow).getItem(i))) {
                    ViewFlow.setSelectedPosition(flow, i);
                    break;
                }
            }
        }
        ViewFlow.refreshViews(flow);
    }

    @Override
    public void onInvalidated() {
    }
}
