/*
 * Base for the SDK screens. Every lifecycle, activity-result and permission callback is forwarded
 * with this activity to the EglsPlatformHelper singleton alongside the platform default, and the
 * back key goes to onPressCross. Subclasses supply initData, initViews, changeUI and
 * handleResultFromPlatform. One progress dialog is shown and hidden through runOnUiThread, so both
 * calls may come from worker threads.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * SDK 頁面基類: 生命週期轉給 EglsPlatformHelper, 提供進度框.
 */
public abstract class EglsBaseActivity extends Activity {

	/**
	 * At most one dialog exists at a time; null means none is showing.
	 */
	private ProgressDialog progress;

	protected abstract void initData();

	protected abstract void initViews();

	protected abstract void changeUI(View view);

	protected abstract void handleResultFromPlatform(int state, int requestAction, int responseAction, String message);

	/**
	 * The default close just finishes; pages with several steps override it to step back first.
	 */
	protected void onPressCross(boolean isSystem) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EglsPlatformHelper.getInstance().onActivityCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EglsPlatformHelper.getInstance().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EglsPlatformHelper.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EglsPlatformHelper.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EglsPlatformHelper.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving the destroyed activity window.
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		EglsPlatformHelper.getInstance().onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EglsPlatformHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EglsPlatformHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		onPressCross(true);
	}

	protected void show(int id, boolean visible) {
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns trimmed text, so input of only spaces reads as empty.
	 */
	protected static String text(EditText et) {
		return et.getText().toString().trim();
	}

	protected void showProgress() {
		runOnUiThread(() -> {
			// A second showProgress while one is up does nothing, and no dialog opens once the
			// activity is finishing.
			if (progress == null && !isFinishing()) {
				progress = new ProgressDialog(this);
				progress.setCancelable(false);
				progress.show();
			}
		});
	}

	protected void hideProgress() {
		runOnUiThread(() -> {
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
		});
	}
}
