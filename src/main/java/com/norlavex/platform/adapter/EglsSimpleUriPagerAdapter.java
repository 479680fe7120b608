/*
 * Supplies a ViewPager with one image page per URI string. Each page's view is inflated once and
 * kept in the ImageCache slot for its position. Its bitmap is fetched through
 * ImageUtil.uriToBitmap and set on the page's ImageView on the UI thread. Destroyed pages are only
 * detached from the container, so a later instantiateItem for that position re-adds the same
 * cached view without loading again.
 */
package com.norlavex.platform.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlavex.platform.R;
import com.norlavex.support.utils.ImageUtil;

public class EglsSimpleUriPagerAdapter extends PagerAdapter {

	private Activity activity;
	private String[] uris;

	private ImageCache imageCache;

	public ImageCache getImageCache() {
		return imageCache;
	}

	public EglsSimpleUriPagerAdapter(Activity activity, String[] uris) {
		this.activity = activity;
		this.uris = uris;
		// uris must be non-null here, as its length sizes the three cache arrays.
		imageCache = new ImageCache(this.uris.length);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return (uris == null) ? 0 : uris.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Only the first request for a position inflates the page and starts its load; the
		// callback stores the bitmap, so getBitmaps shows it once loading finishes.
		if (imageCache != null && imageCache.views[position] == null) {
			imageCache.views[position] = View.inflate(activity, R.layout.egls_agp_image_pager_item, null);
			imageCache.imageViews[position] = imageCache.views[position].findViewById(R.id.iv_image_pager_item);
			ImageUtil.uriToBitmap(uris[position], new ImageUtil.OnLoadImageCallback() {
				@Override
				public void onLoaded(final Bitmap bitmap) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							imageCache.bitmaps[position] = bitmap;
							imageCache.imageViews[position].setImageBitmap(bitmap);
						}
					});

				}
			});
		}

		container.addView(imageCache.views[position]);
		return imageCache.views[position];
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	public class ImageCache {

		View[] views;
		ImageView[] imageViews;
		Bitmap[] bitmaps;

		public ImageCache(int size) {
			views = new View[size];
			imageViews = new ImageView[size];
			bitmaps = new Bitmap[size];
		}

		public Bitmap[] getBitmaps() {
			return bitmaps;
		}

	}

}
