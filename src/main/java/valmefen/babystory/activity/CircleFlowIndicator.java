/*
 * Draws a row of circles, one per child of the attached ViewFlow, with the one at position filled
 * white and the rest outlined in light grey. position changes through onItemSelected or from the
 * scroll offset in scrollTo. Each selection makes the view visible, clears any running fade, and
 * resets or starts an IndicatorFadeTask. That task reads fadeOutTime and stores fadeAnimation
 * through the static accessors, and this view, as the animation listener, hides itself when the
 * fade ends.
 */
package valmefen.babystory.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import unnamed.IndicatorFadeTask;
import unnamed.ViewFlowCallback;

/**
 * Draws a dot per banner view with the shown one filled. It fades out fadeOutTime ms after the
 * last change (IndicatorFadeTask) and shows again on the next one.
 */
public class CircleFlowIndicator extends View implements ViewFlowCallback, Animation.AnimationListener {
	/**
	 * Also sets the spacing: dot centres are 3 * RADIUS apart.
	 */
	private static final int RADIUS = 8;
	private ViewFlow viewFlow;
	private int position = 0;
	private int fadeOutTime = 3000;
	private Animation fadeAnimation;
	private IndicatorFadeTask fadeTask;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Animation.AnimationListener animationListener = this;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getCount() {
		// With no ViewFlow attached, the count is 0, so nothing is drawn and the width is just
		// RADIUS.
		return viewFlow == null ? 0 : viewFlow.getChildCount();
	}

	public void setViewFlow(ViewFlow viewflow) {
		viewFlow = viewflow;
		requestLayout();
		invalidate();
	}

	public void scrollTo(int w, int h, int oldw, int oldh) {
		if (viewFlow != null && viewFlow.getWidth() > 0) {
			// The offset in whole view widths gives the index, e.g. offset 650 with width 320
			// gives 2; a width of 0 is skipped to avoid dividing by zero.
			position = w / viewFlow.getWidth();
			invalidate();
		}
	}

	public void onItemSelected(View selectedView, int viewPos) {
		position = viewPos;
		requestLayout();
		invalidate();
		setVisibility(View.VISIBLE);
		clearAnimation();
		// A running task is reset instead of a new one being started, so only one fade countdown
		// runs at a time.
		if (fadeTask != null && IndicatorFadeTask.isRunning(fadeTask)) {
			fadeTask.reset();
		} else {
			fadeTask = new IndicatorFadeTask(this);
			fadeTask.execute();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes 3 * RADIUS plus one RADIUS margin, e.g. 5 dots ask for 128 px wide;
		// height asks for 24.
		setMeasuredDimension(resolveSize(getCount() * RADIUS * 3 + RADIUS, widthMeasureSpec),
				resolveSize(RADIUS * 3, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		// Centres the row, which spans count * 24 - 8 px, and moves to the first centre, e.g.
		// width 128 with 5 dots gives (128 - 112) / 2 + 8 = 16.
		float left = (getWidth() - (count * RADIUS * 3 - RADIUS)) / 2f + RADIUS;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == position ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(i == position ? Color.WHITE : Color.LTGRAY);
			paint.setStrokeWidth(2);
			canvas.drawCircle(left + i * RADIUS * 3, getHeight() / 2f, RADIUS, paint);
		}
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		// INVISIBLE keeps the space the dots take in the layout.
		setVisibility(View.INVISIBLE);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	// 供辅助类访问的方法
	public static int getFadeOutTime(CircleFlowIndicator indicator) {
		return indicator.fadeOutTime;
	}

	public static Animation getFadeAnimation(CircleFlowIndicator indicator) {
		return indicator.fadeAnimation;
	}

	public static void setFadeAnimation(CircleFlowIndicator indicator, Animation animation) {
		indicator.fadeAnimation = animation;
	}
}
