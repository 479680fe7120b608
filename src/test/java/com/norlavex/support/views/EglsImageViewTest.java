/*
 * Checks the GIF view and its decoder. The view test feeds an in-memory two-frame GIF through a
 * context whose resources return those bytes for any raw resource. It then draws the view into an
 * 8x8 bitmap and samples the center pixel to see which frame is showing. The decoder test checks
 * that only complete GIF data reads with status 0, that frames keep their delay, and that with
 * looping off the decoder stays on its last frame.
 */
package com.norlavex.support.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.norlavex.support.R;
import com.norlavex.support.components.EglsGifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

/** An animated GIF set as the view's src plays frame after frame and loops; other data is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EglsImageViewTest {

	/** 2x2 GIF89a: a red frame, then a blue frame, 40 ms each. */
	private static final byte[] GIF = new BigInteger("47494638396102000200800000ff00000000ff21f90400040000002c00000000020002000002030408140021f90400040000002c00000000020002000002034c9814003b", 16).toByteArray();

	/**
	 * Each draw while playing advances one frame, so the sampled colour tells the frame apart.
	 */
	@Test
	public void framesAreDrawnInTurn() {
		Context app = RuntimeEnvironment.getApplication();
		// Every raw resource opened through these resources is the GIF, whatever id is asked for.
		Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(GIF);
			}
		};
		// Hands those resources to the view, so its src loads the GIF bytes.
		Context context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
		// The src id does not matter, since the stream is replaced above.
		EglsImageView view = new EglsImageView(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/egls_push_icon").build());
		// Measured and laid out at 8x8, the same size as the bitmap drawn into in drawn.
		view.measure(View.MeasureSpec.makeMeasureSpec(8, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 8, 8);

		// Stopped, the view shows the first, red frame.
		view.stopGif();
		assertEquals(Color.RED, drawn(view));
		// Once playing, the draws give blue and then red, looping back to the first frame.
		view.beginGif();
		assertEquals(Color.BLUE, drawn(view));
		assertEquals(Color.RED, drawn(view));
		// taken off its screen, the view stops playing
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
		((ViewGroup) view.getParent()).removeView(view);
		assertEquals(Color.RED, drawn(view));
		assertEquals(Color.RED, drawn(view));
	}

	@Test
	public void onlyGifDataIsDecoded() {
		EglsGifDecoder decoder = new EglsGifDecoder();
		// A PNG resource, the first 40 bytes of the GIF and a null stream all return a non-zero
		// status.
		assertNotEquals(0, decoder.read(RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.egls_push_icon)));
		assertNotEquals(0, decoder.read(new ByteArrayInputStream(Arrays.copyOf(GIF, 40))));
		assertNotEquals(0, decoder.read(null));
		// Only the full GIF reads with status 0.
		assertEquals(0, decoder.read(new ByteArrayInputStream(GIF)));
		decoder.setLoop(false);
		// With looping off, nextFrame keeps returning frame 1, the last of the two.
		assertSame(decoder.getFrame(1), decoder.nextFrame());
		assertSame(decoder.getFrame(1), decoder.nextFrame());
		// The first frame's delay is 40, as the GIF was built with.
		assertEquals(40, decoder.getFrame(0).delay);
	}

	/**
	 * Draws the view into a fresh 8x8 bitmap and returns the colour of its center pixel.
	 */
	private static int drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(4, 4);
	}
}
