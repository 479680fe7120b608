// Stand-in for the Gash client SDK's payment screen (vendor SDK, not served): result 1 with SDKRESULT when paid (test code: setPaid(true)), else cancelled.
package com.gashpoint.gpclientsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SdkActivity extends Activity {
	private static boolean paid = false;

	/** Test code only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paid) {
			setResult(1, new Intent().putExtra("SDKRESULT", "{\"PAY_STATUS\":\"S\",\"PAY_RCODE\":\"0000\",\"COID\":\"" + getIntent().getStringExtra("COID") + "\"}"));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
