/*
 * Singleton that shows a temporary text banner at the top centre of the game activity's root
 * FrameLayout. init must run first, after EglsBase.gameActivity is set, because show reuses the
 * one TextView it builds. show does all view work on the UI thread and schedules the banner's
 * removal.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ViewUtil;

/**
 * 登入後的歡迎橫幅, 加在遊戲頁面的根 FrameLayout 上, 數秒後移除.
 */
public class PlatformBanner {

	private static PlatformBanner instance = null;
	private TextView banner;

	private PlatformBanner() {
	}

	public static synchronized PlatformBanner getInstance() {
		if (instance == null) {
			instance = new PlatformBanner();
		}
		return instance;
	}

	public void init() {
		banner = new TextView(EglsBase.gameActivity);
		banner.setBackgroundColor(0xCC202020);
		banner.setTextColor(Color.WHITE);
		banner.setPadding(32, 16, 32, 16);
	}

	public void show(final String text, final boolean requiresRebind) {
		final Activity activity = EglsBase.gameActivity;
		activity.runOnUiThread(() -> {
			FrameLayout root = ViewUtil.getRoot(activity);
			// With no root FrameLayout, nothing is shown and no removal is scheduled.
			if (root == null) {
				return;
			}
			LogUtil.debug("PlatformBanner -> show():" + text);
			// The same TextView is reused, so it is detached from any earlier parent before being
			// added again, since adding a view that already has a parent throws.
			if (banner.getParent() != null) {
				((ViewGroup) banner.getParent()).removeView(banner);
			}
			banner.setText(requiresRebind ? text + "\n" + activity.getString(R.string.egls_agp_acc_banner_rebind) : text);
			root.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
			banner.postDelayed(() -> root.removeView(banner), 3000);
		});
	}
}
