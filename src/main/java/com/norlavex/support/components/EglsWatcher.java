/*
 * Shows an on-screen log panel over the game activity's root FrameLayout. checkState() builds a
 * transparent full-size backdrop and the panel, but only if setEnable(true) was called before it;
 * until checkState() succeeds, every other method returns without doing anything. setTitle() and
 * appendText() post their text changes to the UI thread. show()/hide() and onResume()/onPause()
 * attach or detach the backdrop and panel as a pair: isVisibility records whether the panel should
 * be shown, and mContainer records the root they were last attached to.
 */
package com.norlavex.support.components;

import android.graphics.Color;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.StringUtil;
import com.norlavex.support.utils.ViewUtil;
import com.norlavex.support.views.EglsWatcherView;

public class EglsWatcher {
	private static final int RESULT_INIT_WATCHER_SUCCESS = 0;
	private static final int RESULT_INIT_WATCHER_WITHOUT_PARAM = 1;
	private static final int RESULT_INIT_WATCHER_NOT_ENABLE = 2;

	private static EglsWatcher instance = null;
	private EglsWatcherView mEglsWatcherView = null;
	private ImageView ivBackground = null;
	
	/**
	 * Root the panel was last added to. It is null once hide() or onPause() has detached the views
	 * from the current root, and it lets onResume() and show() take the views off an old root
	 * before adding them to a new one.
	 */
	private FrameLayout mContainer = null;
	
	private boolean isEnable = false;
	/**
	 * Whether the panel should be on screen: hide() clears it and show() sets it. onPause() leaves
	 * it as it is, so onResume() puts the panel back only if it was showing.
	 */
	private boolean isVisibility = true;
	
	/**
	 * Set only by checkState(), and true only if isEnable was true at that moment; a later
	 * setEnable(true) has no effect until checkState() runs again.
	 */
	private boolean checkState = false;
	private String lastText = "";

	private EglsWatcher () {
		
	}
	public static EglsWatcher getInstance ( ) {
		if ( instance == null ) {
			instance = new EglsWatcher ( );
		}
		return instance;
	}
	
	public void setTitle (final String title) {
		if (!isReady() || EglsBase.gameActivity == null) {
			return;
		}
		EglsBase.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if (mEglsWatcherView != null) {
					// The title is shown with "Watcher " in front of it.
					mEglsWatcherView.getWatcheBar().setText("Watcher " + title);
				}
            }
		});
	}
	
	public void appendText (final String text) {
		if (!isReady() || EglsBase.gameActivity == null) {
			return;
		}
		EglsBase.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if (mEglsWatcherView != null) {
					// Each entry becomes one line of the form "[date]text", with the date taken
					// from StringUtil.getDate().
					mEglsWatcherView.getWatcherContent().append("[" + StringUtil.getDate() + "]" + text + "\n");
					lastText = mEglsWatcherView.getWatcherContent().getText().toString();
					
					// keep the newest line in view once the text outgrows the box
					int height = mEglsWatcherView.getWatcherContent().getLineCount() * mEglsWatcherView.getWatcherContent().getLineHeight();
					// e.g. 30 lines of 20 px make 600 px; in a 400 px box the text scrolls to y =
					// 200, so the last lines fill the view.
					if(height > mEglsWatcherView.getWatcherContent().getHeight()) {
						mEglsWatcherView.getWatcherContent().scrollTo(0, height - mEglsWatcherView.getWatcherContent().getHeight());
					}
				}
            }
		});
	}
	
	public boolean isReady() {
		return checkState;
	}
	
	public void checkState() {
		if (isEnable) {
			checkState = true;
			// The backdrop is always added to the root just before the panel, so it sits beneath
			// the panel and fills the root.
			ivBackground = new ImageView(EglsBase.gameActivity);
			ivBackground.setBackgroundColor(Color.TRANSPARENT);
			mEglsWatcherView = new EglsWatcherView(EglsBase.gameActivity);
			
			LogUtil.debug("EglsWatcher -> checkState():resultCode = " + RESULT_INIT_WATCHER_SUCCESS);
		} else {
			checkState = false;
			
			LogUtil.debug("EglsWatcher -> checkState():resultCode = " + RESULT_INIT_WATCHER_NOT_ENABLE);
		}
	}
	
	public void onResume() {
		if (!isReady() || EglsBase.gameActivity == null) {
			return;
		}
		
		FrameLayout root = ViewUtil.getRoot(EglsBase.gameActivity);
		
		if (root != null) {
			// Nothing has been built yet, so only the root is remembered.
			if (mEglsWatcherView == null) {
				mContainer = root;
				return;
			}
			// Already attached to this root; adding the view again would fail, because a view can
			// have only one parent.
			if(mEglsWatcherView.getParent() == root) {
				return;
			}
			
			if (mContainer != null) {
				if (mEglsWatcherView.getParent() == mContainer) {
					mContainer.removeView(mEglsWatcherView);
					mContainer.removeView(ivBackground);
				}
			}
			mContainer = root;
			
			// Re-adds the views after a pause only if the panel was showing; after hide(),
			// isVisibility is false and the panel stays off until show().
			if (isEnable && isVisibility) {
				root.addView(ivBackground, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				root.addView(mEglsWatcherView);
				isVisibility = true;
			}
		} else {
			mContainer = root;
		}
	}
	
	public void onPause() {
		if (!isReady() || EglsBase.gameActivity == null) {
			return;
		}
		
		FrameLayout root = ViewUtil.getRoot(EglsBase.gameActivity);
		// isVisibility is left unchanged here, and that is what lets onResume() bring the panel
		// back.
		if (mEglsWatcherView != null && root != null && isVisibility) {
			root.removeView(mEglsWatcherView);
			
			if (mContainer != null && ivBackground != null) {
				mContainer.removeView(ivBackground);
			}
		}
		if (mContainer == root) {
			mContainer = null;
		}
	}
	
	public void show() {
		if (!isReady() || EglsBase.gameActivity == null) {
			return;
		}
		
		FrameLayout root = ViewUtil.getRoot(EglsBase.gameActivity);
		LogUtil.debug("EglsWatcher -> show()");
		if (root != null) {
			if (mEglsWatcherView == null) {
				mContainer = root;
				return;
			}
			if(mEglsWatcherView.getParent() == root) {
				return;
			}

			if (mContainer != null) {
				if (mEglsWatcherView.getParent() == mContainer) {
					mContainer.removeView(mEglsWatcherView);
					mContainer.removeView(ivBackground);
				}
			}
			mContainer = root;
			
			// The !isVisibility check stops show() from adding the panel a second time while it is
			// already meant to be showing.
			if (isEnable && !isVisibility) {
				root.addView(ivBackground, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				root.addView(mEglsWatcherView);
				isVisibility = true;
			}
		} else {
			mContainer = root;
		}
	}
	
	public void hide() {
		if (!isReady() || EglsBase.gameActivity == null) {
			return;
		}
		
		FrameLayout root = ViewUtil.getRoot(EglsBase.gameActivity);
		LogUtil.debug("EglsWatcher -> hide()");
		if (isVisibility && mEglsWatcherView != null && root != null) {
			root.removeView(mEglsWatcherView);
			root.removeView(ivBackground);
		}
		
		// Cleared even when nothing was attached, so the next onResume() keeps the panel off until
		// show() is called.
		isVisibility = false;
		
		if (mContainer == root) {
			mContainer = null;
		}
	}
	
	public boolean isEnable() {
		return isEnable;
	}
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}
}
