// Stand-in for ONE store's purchase screen: answers from the in-memory store (user cancel unless set to paid).
package com.onestore.extern.iap;

import android.app.Activity;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, InAppPurchaseService.purchase(getIntent().getStringExtra("packageName"),
				getIntent().getStringExtra("productId"), getIntent().getStringExtra("developerPayload")));
		finish();
	}
}
