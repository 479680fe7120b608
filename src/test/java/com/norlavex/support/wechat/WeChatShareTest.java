/*
 * Sends WeChat every kind of share and feeds WeChat's answers back, so each answer reaches the
 * callback of the share before it. The helper singleton is reset by reflection, and WeChat is
 * installed in the test host. Each share is read from the started activity queue, with its
 * transaction type taken from the request. An answer is built as a SendMessageToWX response, sent
 * through the SDK's channel to the app's entry activity and handled there. Sound and video shares
 * made right after the reset start nothing, but the same calls at the end do reach WeChat.
 */
package com.norlavex.support.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.norlavex.support.components.EglsBase;
import com.norlavex.testing.SdkHost;
import com.norlavex.testing.WeChatApp;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

	/**
	 * Filled by the callback in answer order.
	 */
	private final List<String> results = new ArrayList<>();

	/** The share request WeChat got next, as its transaction type. */
	private static String sentToWeChat() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails unless the start targets the WeChat package.
		assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
		// The transaction is the type followed by digits, so stripping the digits turns, say,
		// "webpage123" into "webpage".
		return intent.getStringExtra("_wxapi_basereq_transaction").replaceAll("\\d", "");
	}

	/** WeChat answers through the SDK's own channel to <package>.wxapi.WXEntryActivity, with the token WeChat adds. */
	private static void weChatAnswers(int errCode) {
		// Builds a response with the given error code and writes it into the bundle the channel
		// sends.
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = errCode;
		MMessageActV2.Args args = new MMessageActV2.Args();
		// Addresses the message to this app's own package.
		args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
		args.bundle = new android.os.Bundle();
		resp.toBundle(args.bundle);
		MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
		// Takes the intent the channel started, adds WeChat's token and creates the entry activity
		// from it, which delivers the answer.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(WeChatSocialEntryActivity.class, intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token")).create();
	}

	@Test
	public void sharesReachWeChatAndItsAnswerReachesTheCallback() throws Exception {
		SdkHost.meta("egls_wx_app_id", "wx0123456789abcdef");
		SdkHost.meta("egls_wx_secret", "wx-secret");
		// Clears the static instance, so getInstance below builds a fresh helper.
		Field instance = WeChatSocialHelper.class.getDeclaredField("instance"); // a helper no share or login set up yet
		instance.setAccessible(true);
		instance.set(null, null);
		Activity activity = SdkHost.gameActivity();
		EglsBase.initApplication(activity.getApplication());
		EglsBase.initActivity(activity, 100, 0, "1.0", "", result -> { });
		WeChatApp.install();

		WeChatSocialHelper.WeChatShareCallback callback = new WeChatSocialHelper.WeChatShareCallback() {
			public void onSuccess() { results.add("success"); }
			public void onCancel() { results.add("cancel"); }
			public void onError(int code, String message) { results.add("error " + code); }
		};
		WeChatSocialHelper wx = WeChatSocialHelper.getInstance();
		wx.shareSound("song", "text", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "https://example.com/a.mp3", false, false);
		wx.shareVideo("clip", "text", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "https://example.com/v.mp4", true, false);
		// Neither the sound nor the video share started anything yet.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		wx.shareLink(activity, "page", "text", "", "https://example.com", false, callback);
		// Peeks without consuming, so sentToWeChat can still take this entry next.
		SendMessageToWX.Req sent = new SendMessageToWX.Req(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getExtras());
		assertEquals("page https://example.com", sent.message.title + " " + ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
		assertEquals("webpage", sentToWeChat());
		// A failed send reaches the callback as "error" with its code.
		weChatAnswers(BaseResp.ErrCode.ERR_SENT_FAILED);
		wx.shareText(activity, "hello", false, callback);
		assertEquals("text", sentToWeChat());
		weChatAnswers(BaseResp.ErrCode.ERR_OK);

		File image = new File(activity.getCacheDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		wx.shareImage(activity, image.getPath(), true, callback);
		assertEquals("img", sentToWeChat());
		weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
		// This image share gets no answer, so it adds nothing to the results.
		wx.shareImage(activity, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), false, callback);
		assertEquals("img", sentToWeChat());

		// Made after shares that took the activity, the same sound and video calls now reach
		// WeChat as music and video.
		wx.shareSound("song", "text", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "https://example.com/a.mp3", false, false);
		assertEquals("music", sentToWeChat());
		wx.shareVideo("clip", "text", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "https://example.com/v.mp4", true, false);
		assertEquals("video", sentToWeChat());

		// One entry for each answered share: the failed link, the successful text and the
		// cancelled file image.
		assertEquals(List.of("error " + BaseResp.ErrCode.ERR_SENT_FAILED, "success", "cancel"), results);
	}
}
