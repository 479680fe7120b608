/*
 * A SurfaceView that drives one MediaPlayer and reports each state change as an integer code to an
 * optional listener. setVideoUri or setVideoPath releases any player and records the source; start
 * then builds a fresh player and prepares it asynchronously, and onPrepared begins playback.
 * isPrepared guards the calls that touch the player, and onMeasure sizes the view to the video's
 * aspect ratio once the size callback arrives. The surface callbacks attach or detach the display,
 * whichever of player and surface appears first.
 */
package com.norlavex.support.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.LogUtil;

/**
 * MediaPlayer 视频视图, 状态码: -1 错误, 0 空闲, 1 准备中, 2 播放, 3 暂停, 4 停止, 5 播放完成
 */
public class EglsVideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private Uri mUri;
	/**
	 * True only between onPrepared and stop, release or an error; pause, resume, stop and
	 * isPlaying all check it so they never touch an unprepared player.
	 */
	private boolean isPrepared = false;
	private boolean isEnableStretch = false;
	private int videoWidth, videoHeight;
	private OnVideoPlayListener mOnVideoPlayListener;

	public EglsVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public boolean isVideoPrepared() {
		return isPrepared;
	}

	public boolean isPlaying() {
		// Short-circuit keeps mMediaPlayer from being used when it is null or still preparing.
		return isPrepared && mMediaPlayer.isPlaying();
	}

	/**
	 * 未准备时先异步准备, 准备好后自动播放
	 */
	public void start() {
		if (isPrepared) {
			mMediaPlayer.start();
			notifyStatus(2);
			return;
		}
		// Discards any existing player so at most one exists per view; after stop isPrepared is
		// false, so a stopped player is rebuilt rather than restarted.
		release();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setDataSource(getContext(), mUri);
			// If the surface is not ready yet, surfaceCreated attaches it later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.prepareAsync();
			// Status 1 means preparing; playback and status 2 follow from onPrepared.
			notifyStatus(1);
		} catch (Exception e) {
			LogUtil.error("EglsVideoView -> start():" + e);
			notifyStatus(-1);
		}
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
			notifyStatus(3);
		}
	}

	public void resume() {
		if (isPrepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
			notifyStatus(2);
		}
	}

	public void stop() {
		if (isPrepared) {
			// A stopped MediaPlayer needs preparing again, so the flag is cleared and the next
			// start builds a new player.
			mMediaPlayer.stop();
			isPrepared = false;
			notifyStatus(4);
		}
	}

	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Cleared even when no player existed, keeping the flag consistent with a null player.
		isPrepared = false;
	}

	public void setVideoUri(Uri uri) {
		release();
		mUri = uri;
		notifyStatus(0);
	}

	public void setVideoPath(String path) {
		setVideoUri(Uri.parse(path));
	}

	public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		mOnVideoPlayListener = listener;
	}

	/**
	 * true 拉伸铺满, false 保持视频宽高比
	 */
	public void setEnableStretch(boolean enable) {
		isEnableStretch = enable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Starts from the video size as the default, then, unless stretching, shrinks one side to
		// keep the ratio. Example: a 1920x1080 video in an exact 1000x1000 spec gives 1920*1000 >
		// 1000*1080, so height becomes 1000*1080/1920 = 562.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		// A zero video size, before the size callback, skips the ratio math and its division.
		if (!isEnableStretch && videoWidth > 0 && videoHeight > 0) {
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		// Starts playback as soon as preparation ends, so one start call both prepares and plays.
		mp.start();
		notifyStatus(2);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		notifyStatus(5);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.error("EglsVideoView -> onError():what = " + what + ", extra = " + extra);
		isPrepared = false;
		notifyStatus(-1);
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		// Triggers onMeasure again with the new video size.
		requestLayout();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		// The player may exist before the surface; attach the display now.
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			// Detaches the display so the player stops drawing to the destroyed surface.
			mMediaPlayer.setDisplay(null);
		}
	}

	private void notifyStatus(int code) {
		if (mOnVideoPlayListener != null) {
			mOnVideoPlayListener.onStatus(code);
		}
	}
}
