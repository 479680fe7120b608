/*
 * A custom ViewGroup that stacks an EglsVideoView, a center play/pause icon and a top-right skip
 * button, and scales the whole player by scaleW and scaleH. init builds and adds the three
 * children in that order. It also passes every status code from the video view to the outer
 * OnVideoPlayListener and swaps the center icon to match. onMeasure stores the parent-given size,
 * and onLayout uses it to place each child, so layout depends on a measure pass having run first.
 * After release, setVideoUri and setVideoPath dereference the null video view and must not be
 * called.
 */
package com.norlavex.support.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.norlavex.support.R;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.LogUtil;

public class EglsVideoPlayer extends ViewGroup implements View.OnClickListener {
    private Context mContext;
    private EglsVideoView mEglsVideoView;
    private ImageView ivCenterController;
    private Button btnSkip;
    /**
     * ccWidth and ccHeight hold the unscaled 60dp icon size; onLayout scales it. btnSkipWidth and
     * btnSkipHeight are already multiplied by scaleW in init.
     */
    private int ccWidth;
    private int ccHeight;
    private int btnSkipWidth;
    private int btnSkipHeight;
    private OnVideoPlayListener mOnVideoPlayListener;
    /**
     * Holds the unscaled size from the last onMeasure; onLayout multiplies it by the scale
     * factors.
     */
    private int viewWitdh;
    private int viewHeight;
    /**
     * Only the four-argument constructor changes these defaults, so the other constructors draw at
     * full size with stretching off.
     */
    private float scaleW = 1.0f;
    private float scaleH = 1.0f;
    private boolean isEnableStretch = false;

    public EglsVideoPlayer(Context context, float scaleW, float scaleH, boolean isEnableStretch) {
        super(context);
        // These are assigned before init because init reads scaleW to size the skip button and
        // reads isEnableStretch for the video view.
        this.scaleW = scaleW;
        this.scaleH = scaleH;
        this.isEnableStretch = isEnableStretch;
        init(context);
    }

    public EglsVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EglsVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EglsVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivCenterController)) {
            if (mEglsVideoView != null) {
                // A first tap before the video is prepared calls start. Later taps toggle between
                // pause and resume depending on isPlaying.
                if (mEglsVideoView.isVideoPrepared() == false) {
                    start();
                } else {
                    if (mEglsVideoView.isPlaying() == true) {
                        pause();
                    } else {
                        resume();
                    }
                }
            }
        } else if (v.equals(btnSkip)) {
            // The -2 code goes only to the outer listener. It bypasses the relay set up in init,
            // so the center icon does not change.
            if (mOnVideoPlayListener != null) {
                // skip
                mOnVideoPlayListener.onStatus(-2);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.equals(mEglsVideoView)) {
                // The result is truncated to int before the integer halving. For example, with
                // viewWitdh 1080, a measured width of 960 and scaleW 0.5, left = (int)(120 × 0.5)
                // / 2 = 30 and right = 30 + 480 = 510. That centers the video inside the 540-pixel
                // scaled width.
                int left = (int) ((viewWitdh - child.getMeasuredWidth()) * scaleW) / 2;
                int top = (int) ((viewHeight - child.getMeasuredHeight()) * scaleH) / 2;
                int right = left + (int) (child.getMeasuredWidth() * scaleW);
                int bottom = top + (int) (child.getMeasuredHeight() * scaleH);
                LogUtil.error("mEglsVideoView left = " + left);
                LogUtil.error("mEglsVideoView top = " + top);
                LogUtil.error("mEglsVideoView right = " + right);
                LogUtil.error("mEglsVideoView bottom = " + bottom);
                child.layout(0 + left, 0 + top, right, bottom);
            } else if (child.equals(ivCenterController)) {
                // The smaller scale is used on both axes so the square icon keeps its shape. The
                // two branches cover every ordinary pair of values.
                float finalScale = 0.0f;
                if (scaleW > scaleH) {
                    finalScale = scaleH;
                } else if (scaleW <= scaleH) {
                    finalScale = scaleW;
                }
                // Centers the icon on the scaled view. For example, with viewWitdh 1080, scaleW
                // 0.5, scaleH 0.8 and ccWidth 180, finalScale is 0.5, the icon is 90 pixels wide
                // and left = 270 − 45 = 225.
                int left = ((int) (viewWitdh * scaleW) / 2) - ((int) (ccWidth * finalScale) / 2);
                int top = ((int) (viewHeight * scaleH) / 2) - ((int) (ccHeight * finalScale) / 2);
                int right = left + (int) (ccWidth * finalScale);
                int bottom = top + (int) (ccHeight * finalScale);
                child.layout(0 + left, 0 + top, right, bottom);
            } else if (child.equals(btnSkip)) {
                // Pins the button to the top-right corner of the scaled width. No further scaling
                // is applied here because btnSkipWidth was already scaled in init.
                int left = 0 + (int) (viewWitdh * scaleW - btnSkipWidth);
                int top = 0;
                int right = (int) (viewWitdh * scaleW);
                int bottom = btnSkipHeight;
                LogUtil.error("btnSkip left = " + left);
                LogUtil.error("btnSkip top = " + top);
                LogUtil.error("btnSkip right = " + right);
                LogUtil.error("btnSkip bottom = " + bottom);
                child.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // MeasureSpec.getSize ignores the spec mode, so an AT_MOST spec yields the full available
        // size here.
        viewWitdh = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        LogUtil.error("viewWitdh = " + viewWitdh);
        LogUtil.error("viewHeight = " + viewHeight);
        // The player reports its scaled size, but the children are measured against the original
        // specs. onLayout therefore scales the video view's measured size itself.
        setMeasuredDimension((int) (viewWitdh * scaleW), (int) (viewHeight * scaleH));
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void start() {
        if (mEglsVideoView != null) {
            mEglsVideoView.start();
            // Shows the play icon immediately. Later status codes from the video view overwrite it
            // through the relay in init.
            ivCenterController.setImageResource(R.drawable.egls_support_media_play);
        }
    }

    public void pause() {
        if (mEglsVideoView != null) {
            // The pause is only sent while playing, whereas resume below is forwarded
            // unconditionally.
            if (mEglsVideoView.isPlaying() == true) {
                mEglsVideoView.pause();
            }
        }
    }

    public void resume() {
        if (mEglsVideoView != null) {
            mEglsVideoView.resume();
        }
    }

    public void stop() {
        if (mEglsVideoView != null) {
            mEglsVideoView.stop();
        }
    }

    public void release() {
        if (mEglsVideoView != null) {
            mEglsVideoView.release();
            // Clearing the reference turns later start, pause, resume and stop calls into no-ops.
            mEglsVideoView = null;
        }
    }

    public void setCenterControllerVisibility(int visibility) {
        ivCenterController.setVisibility(visibility);
    }

    public void setSkipVisibility(int visibility) {
        btnSkip.setVisibility(visibility);
    }

    public void setVideoUri(Uri uri) {
        mEglsVideoView.setVideoUri(uri);
    }

    public void setVideoPath(String path) {
        mEglsVideoView.setVideoPath(path);
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        this.mOnVideoPlayListener = listener;
    }

    private void init(Context context) {
        mContext = context;
        mEglsVideoView = new EglsVideoView(context);
        mEglsVideoView.setOnVideoPlayListener(new OnVideoPlayListener() {
            @Override
            public void onStatus(int code) {
                // The outer listener is notified before the icon changes. Code 2 shows the pause
                // icon, 4 and 5 show the stop icon, -1, 0, 1 and 3 show the play icon, and any
                // other code leaves the icon unchanged.
                if (mOnVideoPlayListener != null) {
                    mOnVideoPlayListener.onStatus(code);
                }
                switch (code) {
                    case -1: {
                        ivCenterController.setImageResource(R.drawable.egls_support_media_play);
                        break;
                    }
                    case 0: {
                        ivCenterController.setImageResource(R.drawable.egls_support_media_play);
                        break;
                    }
                    case 1: {
                        ivCenterController.setImageResource(R.drawable.egls_support_media_play);
                        break;
                    }
                    case 2: {
                        ivCenterController.setImageResource(R.drawable.egls_support_media_pause);
                        break;
                    }
                    case 3: {
                        ivCenterController.setImageResource(R.drawable.egls_support_media_play);
                        break;
                    }
                    case 4: {
                        ivCenterController.setImageResource(R.drawable.egls_support_media_stop);
                        break;
                    }
                    case 5: {
                        ivCenterController.setImageResource(R.drawable.egls_support_media_stop);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
        // Through the one-, two- and three-argument constructors this is always false, because
        // only the four-argument constructor assigns the field before init.
        mEglsVideoView.setEnableStretch(isEnableStretch);
        addView(mEglsVideoView);
        ivCenterController = new ImageView(context);
        ivCenterController.setBackgroundColor(Color.TRANSPARENT);
        ivCenterController.setScaleType(ImageView.ScaleType.FIT_XY);
        ivCenterController.setOnClickListener(this);
        ccWidth = getResources().getDimensionPixelSize(R.dimen.egls_support_dp_60);
        ccHeight = getResources().getDimensionPixelSize(R.dimen.egls_support_dp_60);
        addView(ivCenterController);
        btnSkip = new Button(context);
        // Both dimensions and the text size use scaleW, so the button stays square even when
        // scaleH differs.
        btnSkipWidth = (int) (getResources().getDimensionPixelSize(R.dimen.egls_support_dp_48) * scaleW);
        btnSkipHeight = (int) (getResources().getDimensionPixelSize(R.dimen.egls_support_dp_48) * scaleW);
        btnSkip.setLayoutParams(new LayoutParams(btnSkipWidth, btnSkipHeight));
        btnSkip.setBackgroundColor(Color.TRANSPARENT);
        btnSkip.setTextSize(12.0f * scaleW);
        btnSkip.setGravity(Gravity.CENTER);
        btnSkip.setTextColor(Color.WHITE);
        btnSkip.setText(mContext.getString(R.string.egls_support_dialog_text_5));
        btnSkip.setOnClickListener(this);
        addView(btnSkip);
    }
}
