/*
 * Bitmap helpers: download and decode an image from a URL on a new thread, compress a Bitmap to
 * JPEG bytes, and render a Drawable into a new Bitmap.
 */
package com.norlavex.support.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 圖片工具.
 */
public final class ImageUtil {

	public interface OnLoadImageCallback {
		void onLoaded(Bitmap bitmap);
	}

	private ImageUtil() {

	}

	/** 在工作線程下載並解碼, 失敗時回傳null */
	public static void uriToBitmap(final String url, final OnLoadImageCallback callback) {
		new Thread(() -> {
			Bitmap bmp = null;
			try (InputStream in = new URL(url).openStream()) {
				bmp = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				LogUtil.error("ImageUtil -> uriToBitmap(" + url + "):" + e);
			}
			// The callback runs on the worker thread, so UI work inside it must be posted to the
			// main thread.
			callback.onLoaded(bmp);
		}).start();
	}

	/** JPEG位元組, needRecycle時回收bmp */
	public static byte[] bitmapToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 85 on a 0 to 100 scale; JPEG drops any alpha channel.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		// Recycling comes after compress because the pixels must be written out first.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** 畫成新的Bitmap, 呼叫者可回收 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// Drawables without an intrinsic size report -1; clamping to 1 gives a 1x1 bitmap instead
		// of an invalid size for createBitmap.
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bmp;
	}
}
