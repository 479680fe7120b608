// Stand-in for QQ Connect's sign-in screen (not served): signs in a generated user and answers with its session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.UUID;

public class AuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			JSONObject session = new JSONObject().put("ret", 0).put("openid", id()).put("access_token", id()).put("expires_in", "7776000");
			setResult(RESULT_OK, new Intent().putExtra("key_response", session.toString()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		finish();
	}

	private static String id() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
