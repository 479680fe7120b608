/*
 * Floating panel laid over the screen. init inflates a layout holding a bar and a scrollable
 * content text, sizes the view to full screen width by a fixed dimension height, and pins it to
 * the top-left. Moving is enabled on the EglsFloateLayout parent, and onTouchEvent forwards every
 * event to it before calling isMoving() on each move. Callers write into the panel through the two
 * TextView getters.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlavex.support.R;
import com.norlavex.support.utils.AppUtil;

public class EglsWatcherView extends EglsFloateLayout {

    private boolean isShowContent = false;
    private int displayWidth, disPlayHeight;
    private TextView tvWatcherBar;
    private TextView tvWatcherContent;
    private ConstraintLayout clWatcherRoot;
    ConstraintSet mConstraintSet = new ConstraintSet();

    public EglsWatcherView(Context context) {
        super(context);
        init(context);
    }

    public EglsWatcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EglsWatcherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;

                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    isMoving();
                    break;
            }
        }
        // Returning true claims every gesture, including ACTION_DOWN, so the later move events
        // keep arriving here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public TextView getWatcheBar() {
        return tvWatcherBar;
    }

    public TextView getWatcherContent() {
        return tvWatcherContent;
    }

    private void init(Context context) {
        inflate(context, R.layout.egls_support_watcher_layout, this);
        clWatcherRoot = (ConstraintLayout) findViewById(R.id.cl_watcher_root);
        // Captures the inflated root's current constraints into mConstraintSet.
        mConstraintSet.clone(clWatcherRoot);
        tvWatcherBar = (TextView) findViewById(R.id.tv_watcher_bar);
        tvWatcherContent = (TextView) findViewById(R.id.tv_watcher_content);
        // Lets the content text scroll inside its fixed height instead of growing the panel.
        tvWatcherContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        displayWidth = AppUtil.getScreenWidth(context);
        // The height comes from a fixed dimension resource rather than being measured from the
        // content.
        disPlayHeight = getResources().getDimensionPixelSize(R.dimen.egls_support_dp_96);
        setLayoutParams(getParams());
        setEnableMove(true);
    }

    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayWidth, disPlayHeight);
        // These are FrameLayout params, so the TOP|LEFT gravity takes effect only when the parent
        // is a FrameLayout.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }
}
