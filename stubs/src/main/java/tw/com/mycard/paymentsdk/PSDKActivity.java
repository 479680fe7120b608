// Stand-in for the MyCard payment SDK's screen (vendor SDK, not served): with no MyCard server, the trade sequence returned is the auth code.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class PSDKActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String authCode = getIntent().getStringExtra("authCode");
		try {
			JSONObject result = new JSONObject().put("returnCode", "1").put("facTradeSeq", authCode).put("currency", "TWD")
					.put("paymentType", getIntent().getBooleanExtra("sandbox", false) ? "SANDBOX" : "INGAME");
			if (MyCardSDK.paid) {
				result.put("payResult", "3").put("myCardTradeNO", "MC" + System.currentTimeMillis()).put("returnMsg", "Success");
			} else {
				result.put("payResult", "0").put("returnMsg", "User cancelled");
			}
			setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		finish();
	}
}
