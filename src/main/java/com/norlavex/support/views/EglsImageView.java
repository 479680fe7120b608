/*
 * Shows a GIF given as android:src, animated or held on one frame, and otherwise draws like a
 * plain ImageView. A decode status of 0 from init turns on frame drawing, clicks and the play
 * controls. Any other status, including the -1 left when no src is found, leaves them all inert.
 * While the GIF plays, a thread started by beginGif sleeps for each frame's delay and posts an
 * invalidate, and onDraw on the UI thread then takes the next frame from the decoder. Both threads
 * share isPlaying: stopGif clears it to end the loop and puts frame 0 back on screen.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norlavex.support.R;
import com.norlavex.support.components.EglsGifDecoder;

import java.io.InputStream;

/**
 * 使用gif文件静态作为src属性上,可以自适应内容,这点和imageview有点不一样. 注意不要发生OOM级别的异常.
 */
public class EglsImageView extends ImageView implements Runnable, View.OnClickListener {

    private EglsGifDecoder mEglsGifDecoder;
    private EglsGifDecoder.GifFrame mGifFrame;
    private boolean isPlaying;
    private int displayWidth;
    private int displayHeight;
    private boolean isAutoPlay;
    private boolean isLoopPlay;
    /**
     * This stays -1 until a src is decoded. After that it holds the decoder's read() result, where
     * 0 means frames are usable.
     */
    private int gifDecodeStatus = -1;

    /**
     * This constructor skips init, so the status stays -1 and the view acts as an ordinary
     * ImageView.
     */
    public EglsImageView(Context context) {
        super(context);
    }

    /**
     * 在布局文件里面用的构造函数.
     */
    public EglsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EglsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * gif解码成功时绘制当前帧,否则按普通ImageView绘制.
     */
    @Override protected void onDraw(Canvas canvas) {
        if (gifDecodeStatus == 0) {
            //把bitmap铺满这个区域
            if (isPlaying) {
                // The decoder advances once per draw, so the animation speed follows how often
                // run() invalidates. While paused, the stored frame is drawn again.
                mGifFrame = mEglsGifDecoder.nextFrame();
            }
            // The frame is stretched to the size taken in onMeasure, ignoring its aspect ratio.
            canvas.drawBitmap(Bitmap.createScaledBitmap(mGifFrame.image, displayWidth, displayHeight, true), 0, 0, null);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * 动画线程,用于在onDraw()方法那边更新bitmap.
     */
    @Override
    public void run() {
        if (gifDecodeStatus == 0) {
            while (isPlaying && !Thread.currentThread().isInterrupted()) {
                try {
                    if (mGifFrame != null) {
                        Thread.sleep(mGifFrame.delay);
                    }
                } catch (InterruptedException e) {
                    // This restores the interrupt flag, so the while test ends the loop after this
                    // last invalidate.
                    Thread.currentThread().interrupt();
                }
                this.postInvalidate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId() && gifDecodeStatus == 0) {
            playGif();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoPlay) {
            // beginGif does nothing if init already started playback, so autoplay does not start a
            // second thread here.
            beginGif();
        }
    }

    /**
     * 离开窗口时停止动画线程,重新显示时按自动播放再开始.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopGif();
    }

    /**
     * 使用测量规格中的尺寸作为显示尺寸.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used whatever the mode, so wrap_content takes all the room the parent
        // offers rather than the GIF's own size.
        displayWidth = MeasureSpec.getSize(widthMeasureSpec);
        displayHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(displayWidth, displayHeight);
    }

    /**
     * 播放/暂停动画. 如果是自动播放的话,在初始化时播放.
     */
    public void playGif() {
        if (gifDecodeStatus == 0) {
            if (isPlaying) {
                stopGif();
            } else {
                beginGif();
            }
        }
    }

    /**
     * 开始播放
     */
    public void beginGif() {
        if (gifDecodeStatus == 0 && !isPlaying) {
            isPlaying = true;
            new Thread(this).start();
        }
    }

    /**
     * 停止播放,并回到第一帧
     */
    public void stopGif() {
        if (gifDecodeStatus == 0 && isPlaying) {
            isPlaying = false;
            mGifFrame = mEglsGifDecoder.getFrame(0);
            mEglsGifDecoder.reset();
        }
    }

    /**
     * 获取src属性的资源id,并回收TypedArray.
     */
    private int getSrcImageResId(TypedArray typedArray, Context context, AttributeSet attrs) {
        try {
            return attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (typedArray != null) {
                // The array is recycled here, so callers must read everything they need from it
                // before this call, as init does.
                typedArray.recycle();

            }
        }
    }

    /**
     * 构造函数的公用代码.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EglsImageViewAttrs);
        // Both flags default to true when the attribute is missing.
        this.isAutoPlay = array.getBoolean(R.styleable.EglsImageViewAttrs_gif_autoPlay, true);
        this.isLoopPlay = array.getBoolean(R.styleable.EglsImageViewAttrs_gif_loopPlay, true);
        int srcId = getSrcImageResId(array, context, attrs);
        if (srcId != 0) {
            InputStream is = getResources().openRawResource(srcId);
            mEglsGifDecoder = new EglsGifDecoder();
            gifDecodeStatus = mEglsGifDecoder.read(is);
            if (gifDecodeStatus == 0) {
                mEglsGifDecoder.setLoop(isLoopPlay);
                mGifFrame = mEglsGifDecoder.getFrame(0);
                if (isAutoPlay) {
                    // This starts the animation thread during construction, before the view is
                    // attached. The click listener below is set only when decoding succeeded.
                    playGif();
                }
                setOnClickListener(this);
            }
        }
    }
}
