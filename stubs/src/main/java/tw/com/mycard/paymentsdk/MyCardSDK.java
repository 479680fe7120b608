// Stand-in for the MyCard payment SDK (vendor SDK, not served): starts its screen for request code 9999; unpaid unless test code calls setPaid(true).
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

public class MyCardSDK {
	static boolean paid = false;
	private final Activity activity;

	/** Test code only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public MyCardSDK(Activity activity) {
		this.activity = activity;
	}

	public void StartPayActivityForResult(boolean isSandbox, String... authCodes) {
		activity.startActivityForResult(new Intent(activity, PSDKActivity.class).putExtra("sandbox", isSandbox).putExtra("authCode", authCodes[0]), 9999);
	}
}
