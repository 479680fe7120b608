/*
 * Taps the video player's center button through play, pause, resume, stop, replay and completion,
 * and checks both the icon and the reported status codes. The shadow MediaPlayer prepares only a
 * source that has registered media info, so a bad path fails at once. The main looper is idled by
 * hand so that preparation and playback time run forward.
 */
package com.norlavex.support.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.norlavex.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EglsVideoPlayerTest {

	@Test
	public void tapsPlayPauseResumeAndTheIconFollows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Uri video = Uri.parse("https://example.com/intro.mp4");
		// Registers 5000 ms of media for this URI only; the missing.mp4 path has none, so it
		// cannot prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<Integer> codes = new ArrayList<>();
		EglsVideoPlayer player = new EglsVideoPlayer(activity, 1f, 1f, false);
		player.setOnVideoPlayListener(codes::add);
		activity.setContentView(player);
		// Child 1 is the center play/pause button.
		ImageView center = (ImageView) player.getChildAt(1);

		player.setVideoPath("https://example.com/missing.mp4");
		center.performClick();
		// The unregistered source reports 0 and then -1, and the icon stays on play.
		assertEquals(List.of(0, -1), codes);
		assertIcon(R.drawable.egls_support_media_play, center);

		codes.clear();
		player.setVideoUri(video);
		center.performClick();
		// Lets the queued prepare finish, so playback starts and the icon turns to pause.
		idle(0);
		assertIcon(R.drawable.egls_support_media_pause, center);
		center.performClick();
		assertIcon(R.drawable.egls_support_media_play, center);
		center.performClick();
		player.stop();
		assertIcon(R.drawable.egls_support_media_stop, center);
		// After stop, a tap replays from preparing; idling 6000 ms runs past the 5000 ms length,
		// so the clip completes and the icon stays on stop.
		center.performClick();
		idle(0);
		idle(6000);
		assertIcon(R.drawable.egls_support_media_stop, center);
		// Child 2 is the skip button, which reports -2.
		player.getChildAt(2).performClick();
		// 0 idle, 1 preparing, 2 playing, 3 paused, 4 stopped, 5 completed, -2 skipped
		assertEquals(List.of(0, 1, 2, 3, 2, 4, 1, 2, 5, -2), codes);
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Compares the resource id the view's current drawable was created from.
	 */
	private static void assertIcon(int drawable, ImageView view) {
		assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
