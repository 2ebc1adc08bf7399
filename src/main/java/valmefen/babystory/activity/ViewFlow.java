/*
 * Shows an adapter's views as a row of full-width children and moves between them by scrolling to
 * the child index times the width. refreshViews binds at most sideBuffer adapter views as children
 * and keeps currentPosition in range. onMeasure and onLayout size the children and place them side
 * by side. setCurrentPosition, setSelection and the auto-flow handler change the index and scroll
 * to it. The static accessors let the handler, layout listener and data observer read and change
 * the shared position and interval fields, and every scroll is passed on to the indicator.
 */
package valmefen.babystory.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;

import unnamed.ViewFlowCallback;
import unnamed.ViewFlowDataObserver;
import unnamed.ViewFlowHandler;
import unnamed.ViewFlowLayoutListener;

/**
 * The banner: one adapter view at a time, full width. The views stand side by side and the flow
 * scrolls to the current one; after startAutoFlow the next one shows every time span, wrapping
 * round.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter adapter;
	/**
	 * Caps how many children get bound; an adapter with 5 items and a buffer of 3 yields 3
	 * children.
	 */
	private int sideBuffer = 3;
	/**
	 * The raw position given to setSelection, kept apart from currentPosition, the child index
	 * actually shown; setSelection(5) with 3 children stores 5 here and 2 there.
	 */
	private int selectedPosition = 0;
	private int currentPosition = 0;
	/**
	 * Delay in milliseconds between auto-flow switches; a change applies only to messages sent
	 * after it.
	 */
	private long switchInterval = 3000;
	private ViewFlowCallback indicator;
	/**
	 * The auto-flow timer: startAutoFlow posts message 0 to it with the switch interval as the
	 * delay.
	 */
	private Handler handler = new ViewFlowHandler(this);
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewFlowLayoutListener(this);
	private DataSetObserver dataObserver = new ViewFlowDataObserver(this);

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Detaches the observer from the previous adapter so that adapter's data changes no longer
		// rebind this flow.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(dataObserver);
		// Drops the old adapter's children before refreshViews runs, so the new adapter is never
		// offered one of them as a view to reuse.
		removeAllViewsInLayout();
		refreshViews(this);
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	/** The number of adapter views the flow holds. */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		refreshViews(this);
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		switchInterval = timeSpan;
	}

	public void startAutoFlow() {
		// Clears any pending switch first, so repeated calls keep one timer running instead of
		// stacking; with no children nothing is scheduled.
		handler.removeMessages(0);
		if (getChildCount() > 0) {
			handler.sendMessageDelayed(handler.obtainMessage(0), switchInterval);
		}
	}

	@Override
	public View getSelectedView() {
		return getChildAt(currentPosition);
	}

	@Override
	public void setSelection(int position) {
		selectedPosition = position;
		// Before any child exists only selectedPosition changes; otherwise the modulus wraps the
		// position, so position 5 over 3 children shows child 2.
		if (getChildCount() > 0) {
			setCurrentPosition(this, position % getChildCount());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height starts as the exact spec size, or 0 otherwise, and then grows to the tallest
		// child: under AT_MOST with children 120 and 150 high it is 150, and an EXACTLY spec of
		// 100 still becomes 150.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is measured at the flow's full width exactly, so one child fills the
			// view.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans from i*width to (i+1)*width, so the children form one row wider than
			// the view.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
		}
		// Reapplies the scroll after every layout; with a width of 480 and current position 2 the
		// offset is 960.
		scrollTo(currentPosition * width, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (indicator != null) {
			// Keeps the indicator in step with the scroll offset, including scrolls made by
			// setCurrentPosition.
			indicator.scrollTo(l, t, oldl, oldt);
		}
	}

	// 供辅助类访问的方法
	public static ViewTreeObserver.OnGlobalLayoutListener getLayoutListener(ViewFlow flow) {
		return flow.layoutListener;
	}

	public static int getSelectedPosition(ViewFlow flow) {
		return flow.selectedPosition;
	}

	public static void setSelectedPosition(ViewFlow flow, int position) {
		flow.selectedPosition = position;
	}

	public static int getCurrentPosition(ViewFlow flow) {
		return flow.currentPosition;
	}

	/** Shows the view at this child index and tells the indicator. */
	public static void setCurrentPosition(ViewFlow flow, int position) {
		flow.currentPosition = position;
		// Before the first layout getWidth() is 0 and this scrolls to 0; onLayout later restores
		// currentPosition times the real width.
		flow.scrollTo(position * flow.getWidth(), 0);
		if (flow.indicator != null) {
			flow.indicator.onItemSelected(flow.getChildAt(position), position);
		}
	}

	public static Handler getHandler(ViewFlow flow) {
		return flow.handler;
	}

	public static long getSwitchInterval(ViewFlow flow) {
		return flow.switchInterval;
	}

	/**
	 * Returns the same value as getCurrentPosition, the child index, not selectedPosition.
	 */
	public static int getSelectedChildIndex(ViewFlow flow) {
		return flow.currentPosition;
	}

	public static Adapter getAdapter(ViewFlow flow) {
		return flow.adapter;
	}

	/** Binds the adapter's first views (up to the side buffer) as the flow's children. */
	public static void refreshViews(ViewFlow flow) {
		if (flow.adapter == null) {
			return;
		}
		int count = Math.min(flow.adapter.getCount(), flow.sideBuffer);
		for (int i = 0; i < count; i++) {
			// The existing child in this slot is offered to the adapter for reuse; if the adapter
			// returns that same view, it stays in place.
			View old = flow.getChildAt(i);
			View view = flow.adapter.getView(i, old, flow);
			if (view != old) {
				if (old != null) {
					// A different view replaces the old one at the same index. The InLayout calls
					// skip a layout request for each change, and a single requestLayout follows at
					// the end.
					flow.removeViewInLayout(old);
				}
				flow.addViewInLayout(view, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
			}
		}
		// Removes children past the new count, as when the adapter shrinks from 3 items to 1.
		while (flow.getChildCount() > count) {
			flow.removeViewInLayout(flow.getChildAt(count));
		}
		// Keeps the shown index inside the bound children: with 2 children and position 2, it
		// falls back to 0.
		if (flow.currentPosition >= count) {
			flow.currentPosition = 0;
		}
		flow.requestLayout();
		flow.invalidate();
	}
}
