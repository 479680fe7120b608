/*
 * A FrameLayout that, once moving is enabled, follows drags by rewriting its own margins. On down
 * it records the raw touch point and current margins; moves within the touch slop are ignored,
 * after which each move sets the margins to start plus offset, clamped inside the parent. isMoving
 * stays true until the next down, so callers can tell a drag from a tap.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可拖动的浮动布局: 拖动时改变其 FrameLayout.LayoutParams 的 leftMargin/topMargin, 不超出父布局
 */
public class EglsFloateLayout extends FrameLayout {
	private boolean isEnableMove = false;
	private boolean isMoving = false;
	private float downX, downY;
	private int downLeft, downTop;
	private int touchSlop;

	public EglsFloateLayout(Context context) {
		this(context, null);
	}

	public EglsFloateLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EglsFloateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableMove(boolean enable) {
		isEnableMove = enable;
	}

	/**
	 * 当前手势是否已移动超过 touch slop (区分拖动与点击)
	 */
	public boolean isMoving() {
		return isMoving;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnableMove) {
			return super.onTouchEvent(event);
		}
		// The cast requires FrameLayout.LayoutParams; any other LayoutParams type throws
		// ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates stay stable while the view itself moves under the finger.
				downX = event.getRawX();
				downY = event.getRawY();
				downLeft = params.leftMargin;
				downTop = params.topMargin;
				isMoving = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				float dy = event.getRawY() - downY;
				if (!isMoving && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
					break;
				}
				isMoving = true;
				View parent = (View) getParent();
				// Example: parent width 1080, view width 200, downLeft 900 and dx 100 give
				// min(1000, 880) = 880, so the view stops at the right edge; negative results
				// clamp to 0.
				params.leftMargin = Math.max(0, Math.min(downLeft + (int) dx, parent.getWidth() - getWidth()));
				params.topMargin = Math.max(0, Math.min(downTop + (int) dy, parent.getHeight() - getHeight()));
				setLayoutParams(params);
				break;
		}
		// Returns true for every action so the layout keeps receiving the rest of the gesture.
		return true;
	}
}
