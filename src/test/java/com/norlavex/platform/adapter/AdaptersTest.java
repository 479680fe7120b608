/*
 * Checks two adapters outside any list or pager view, with one plain Robolectric Activity as
 * context. TradeListAdapter builds rows for recharge records and refills a row passed back to it.
 * EglsSimpleUriPagerAdapter adds a page to its container, loads that page's image from a file URI
 * and removes the page on destroy.
 */
package com.norlavex.platform.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Recharge records and the image pager show their items in their layouts. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tradeRowsShowTheirRecordAlsoWhenRecycled() {
		// Three records that differ only by index i, so each row's text shows which record it
		// holds; record 2 has EG002, USD 2.99 and 2024-01-03.
		List<Map<String, Object>> records = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			Map<String, Object> record = new HashMap<>();
			record.put("channelType", 1);
			record.put("purchaseOrder", "EG00" + i);
			record.put("purchaseCost", "USD " + i + ".99");
			record.put("purchaseDate", "2024-01-0" + (i + 1));
			records.add(record);
		}
		TradeListAdapter adapter = new TradeListAdapter(activity, records);
		FrameLayout list = new FrameLayout(activity);
		View first = adapter.getView(0, null, list);
		View second = adapter.getView(1, null, list);
		// Passing the first row as convertView for position 2 must return that same row, now
		// filled with record 2, while the second row keeps record 1.
		assertEquals(first, adapter.getView(2, first, list));
		assertEquals("EG002", text(first, R.id.tv_usercenter_rechargerecord_order));
		assertEquals("USD 2.99", text(first, R.id.tv_usercenter_rechargerecord_cost));
		assertEquals("2024-01-03", text(first, R.id.tv_usercenter_rechargerecord_date));
		assertEquals("EG001", text(second, R.id.tv_usercenter_rechargerecord_order));
	}

	@Test
	public void pagerPageShowsItsImage() throws Exception {
		// An 8x8 PNG in a temp file gives the adapter a real file URI to load.
		File png = File.createTempFile("page", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		EglsSimpleUriPagerAdapter adapter = new EglsSimpleUriPagerAdapter(activity, new String[]{png.toURI().toString()});
		FrameLayout pager = new FrameLayout(activity);
		View page = (View) adapter.instantiateItem(pager, 0);
		assertEquals(pager, page.getParent());
		ImageView image = page.findViewById(R.id.iv_image_pager_item);
		// The drawable is set once loading ends, so the test waits until it is a BitmapDrawable.
		assertTrue(SdkHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
		// The bitmap shown is the one at index 0 of the adapter's image cache.
		assertEquals(adapter.getImageCache().getBitmaps()[0], ((BitmapDrawable) image.getDrawable()).getBitmap());
		// destroyItem takes the page back out of the container, leaving it with no children.
		adapter.destroyItem(pager, 0, page);
		assertEquals(0, pager.getChildCount());
	}
}
