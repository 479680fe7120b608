// Stand-in for the passport/paycenter server (no server or protocol ships with the SDK): a JDK HttpServer
// with in-memory state, speaking the protocol of EglsPlatformNativeHelper: form POST to
// /passport/<action> or /paycenter/<action> (Action.Request name, lower case), JSON answer
// {"action","response"(Action.Response name),"message",...}. Captchas and reset passwords are "sent" by printing.
package com.norlavex.passport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PassportServer {

	static class Account {
		String uid, name, password = "", mobile = "", mail = "", device = "";
		final Map<String, String> channels = new HashMap<>(); // channel -> channel uid
	}

	static class Order {
		String id, channel, productId, amount, auth = "";
		boolean paid;
	}

	private HttpServer server;
	private final Random random = new Random();
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final Map<String, Order> orders = new HashMap<>();
	private final Set<String> cards = new HashSet<>();
	private String lastOrderId;
	private boolean aliPayWeb;
	private long next = 100000;

	public synchronized void start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String getCaptcha(String identity) {
		return captchas.get(identity);
	}

	public synchronized String getPassword(String user) {
		Account a = find(user);
		return a == null ? null : a.password;
	}

	public synchronized String getLastOrderId() {
		return lastOrderId;
	}

	public synchronized boolean isPaid(String orderId) {
		Order o = orders.get(orderId);
		return o != null && o.paid;
	}

	/** Session expiry: every token issued so far becomes unknown. */
	public synchronized void forgetTokens() {
		tokens.clear();
	}

	/** An account registered earlier (name and password). */
	public synchronized void addAccount(String name, String password) {
		create("").name = name;
		find(name).password = password;
	}

	/** 支付寶訂單改為網頁(H5)訂單 */
	public synchronized void setAliPayWeb(boolean web) {
		aliPayWeb = web;
	}

	/** A prepaid card the card channel accepts (none by default). */
	public synchronized void addCard(String number, String password) {
		cards.add(number + ":" + password);
	}

	private void handle(HttpExchange ex) {
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			String raw = buf.toString("UTF-8");
			Map<String, String> f = parse(ex.getRequestURI().getRawQuery());
			f.putAll(parse(raw));
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String answer;
			String type = "application/json";
			synchronized (this) {
				if (path.endsWith("/notify")) {
					answer = notify(path, f);
					type = "text/plain";
				} else if (path.equals("/passport/agreement") || path.equals("/passport/policy")) {
					answer = path.endsWith("agreement") ? "User agreement: play fair, keep your account safe." : "Privacy policy: we keep only the data your account needs.";
					type = "text/plain; charset=utf-8";
				} else if (path.equals("/passport/crunchyroll")) {
					answer = "<html><body><button onclick='CRSignInCallback.onCallback(JSON.stringify({code:200,oauthToken:\"" + id("crt") + "\",userId:\"" + id("cr") + "\",sign:\"" + id("crs") + "\"}))'>Sign in</button></body></html>";
					type = "text/html";
				} else if (path.endsWith("/web")) {
					answer = "<html><body>Order " + f.getOrDefault("order", f.getOrDefault("MerchantTradeNo", f.get("OrderId"))) + "</body></html>";
					type = "text/html";
				} else if (path.equals("/passport/profile")) {
					answer = ok("REQUEST_POLICY", "").put("passportHost", host).put("clientVersionStatus", "0")
							.put("agreementUri", "/passport/agreement").put("policyUri", "/passport/policy")
							.put("portalUrl", "http://" + host + "/portal").toString();
				} else {
					String action = path.substring(path.lastIndexOf('/') + 1).toUpperCase();
					answer = (path.startsWith("/paycenter/") ? pay(action, f, host) : passport(action, f)).toString();
				}
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		}
		ex.close();
	}

	private JSONObject passport(String action, Map<String, String> f) throws Exception {
		String identity = f.getOrDefault("identity", "");
		Account session = tokens.get(f.getOrDefault("session", ""));
		boolean expired = session == null && !f.getOrDefault("session", "").isEmpty();
		if (action.startsWith("LOGIN")) {
			if (expired) {
				return answer(action, "LOGIN_FAIL", "Login expired");
			}
			Account a;
			boolean created = false;
			if (action.equals("LOGIN_QUICK")) {
				a = null;
				for (Account x : accounts) {
					if (x.device.equals(f.get("device"))) {
						a = x;
					}
				}
				if (a == null) {
					a = create("guest");
					a.device = f.get("device");
					created = true;
				}
			} else if (action.equals("LOGIN")) {
				a = find(f.get("user"));
				if (a == null || !a.password.equals(f.get("password"))) {
					return answer(action, "AUTHENTICATION_FAIL", "Wrong account or password");
				}
			} else {
				String channel = action.substring("LOGIN_THIRD_".length());
				String uid = channelUid(f);
				a = null;
				for (Account x : accounts) {
					if (uid.equals(x.channels.get(channel))) {
						a = x;
					}
				}
				if (a == null) {
					a = create(channel.toLowerCase());
					a.channels.put(channel, uid);
					created = true;
				}
			}
			String token = id("t");
			tokens.put(token, a);
			// isNew "0" = 新帳號 (客戶端以0記錄註冊事件)
			JSONObject o = login(ok(action, "Login success"), a, token).put("isNew", created ? "0" : "1");
			return action.startsWith("LOGIN_THIRD_") ? o.put("ext", ext(f)) : o;
		}
		if (action.equals("QUERY_ACCOUNT")) {
			String token = f.getOrDefault("token", "");
			Account a = tokens.get(token);
			return a == null ? answer(action, "LOGIN_FAIL", "Unknown token") : login(ok(action, ""), a, token);
		}
		if (action.equals("SDK_ACTIVITY")) {
			return ok(action, "");
		}
		if (action.equals("CAPTCHA_SEND")) {
			String code = String.format("%06d", random.nextInt(1000000));
			captchas.put(identity, code);
			System.out.println("PassportServer -> captcha for " + identity + " (" + f.get("purpose") + "): " + code);
			return ok(action, "Captcha sent to " + identity);
		}
		if (action.equals("CAPTCHA_VALIDATE")) {
			return f.getOrDefault("captcha", "").equals(captchas.get(identity)) ? ok(action, "Captcha valid") : answer(action, "FAIL", "Wrong captcha");
		}
		Account owner = find(identity);
		if (action.endsWith("_VERIFY_FOR_REGISTER") || action.endsWith("_VERIFY_FOR_BIND")) {
			return owner == null ? ok(action, identity + " is available") : answer(action, "ACCOUNT_REPEAT", identity + " is already in use");
		}
		if (action.equals("PASSWORD_RESET")) {
			if (owner == null) {
				return answer(action, "AUTHENTICATION_FAIL", "Unknown account");
			}
			if (!useCaptcha(identity, f)) {
				return answer(action, "FAIL", "Wrong captcha");
			}
			owner.password = id("p");
			System.out.println("PassportServer -> new password for " + identity + ": " + owner.password);
			return ok(action, "A new password was sent to " + identity);
		}
		if (action.endsWith("_REGISTER")) {
			if (owner != null) {
				return answer(action, "ACCOUNT_REPEAT", identity + " is already in use");
			}
			if (!useCaptcha(identity, f)) {
				return answer(action, "FAIL", "Wrong captcha");
			}
			Account a = create("");
			a.name = identity;
			a.password = f.getOrDefault("password", "");
			setIdentity(a, action, identity);
			return ok(action, "Registered " + identity);
		}
		// 以下需要登入中的帳號
		if (session == null) {
			return answer(action, "LOGIN_FAIL", "Please log in again");
		}
		if (action.startsWith("BIND_THIRD_")) {
			String channel = action.substring("BIND_THIRD_".length());
			String uid = channelUid(f);
			for (Account x : accounts) {
				if (x != session && uid.equals(x.channels.get(channel))) {
					return answer(action, "ACCOUNT_REPEAT", "Already bound to another account");
				}
			}
			session.channels.put(channel, uid);
			return ok(action, "Bound").put("ext", ext(f));
		}
		if (action.endsWith("_BIND") || action.endsWith("_REBIND")) {
			if (owner != null && owner != session) {
				return answer(action, "ACCOUNT_REPEAT", identity + " is already in use");
			}
			if (!useCaptcha(identity, f)) {
				return answer(action, "FAIL", "Wrong captcha");
			}
			String old = action.startsWith("MOBILE") ? session.mobile : session.mail;
			if (session.name.equals(old)) {
				session.name = identity;
			}
			setIdentity(session, action, identity);
			if (action.endsWith("_BIND")) {
				session.password = f.getOrDefault("password", "");
			}
			return ok(action, identity + " bound");
		}
		if (action.equals("PASSWORD_MODIFY")) {
			if (!session.password.equals(f.get("password"))) {
				return answer(action, "AUTHENTICATION_FAIL", "Wrong password");
			}
			session.password = f.getOrDefault("newPassword", "");
			return ok(action, "Password changed");
		}
		if (action.equals("REAL_NAME_AUTHENTICATION")) {
			String number = f.getOrDefault("idNumber", "");
			if (f.getOrDefault("name", "").trim().isEmpty() || !number.matches("\\d{17}[\\dXx]")) {
				return answer(action, "FAIL", "Invalid identity");
			}
			return ok(action, "Identity verified");
		}
		return answer(action, "FAIL", "Unknown request");
	}

	private JSONObject pay(String action, Map<String, String> f, String host) throws Exception {
		Account a = tokens.get(f.getOrDefault("session", ""));
		if (a == null) {
			return answer(action, "LOGIN_FAIL", "Please log in again");
		}
		Order o = new Order();
		o.id = String.format("EG%d%05d", System.currentTimeMillis(), next++ % 100000);
		o.channel = action;
		o.productId = f.get("productId");
		o.amount = f.get("amount");
		String result = o.id;
		if (action.equals("ALI") && aliPayWeb) {
			action = "ALI_WEB";
			result = "http://" + host + "/paycenter/ali/web?order=" + o.id;
		} else if (action.equals("ALI")) {
			result = "out_trade_no=" + o.id + "&total_amount=" + o.amount + "&subject=" + URLEncoder.encode(o.productId, "UTF-8");
		} else if (action.equals("WX")) {
			result = new JSONObject().put("partnerid", "1900000109").put("prepayid", "wx" + o.id).put("noncestr", id("n"))
					.put("timestamp", "" + System.currentTimeMillis() / 1000).put("sign", id("s")).toString();
		} else if (action.equals("MYCARD")) {
			o.auth = id("MCAUTH");
			result = "2".equals(f.get("paymentCode")) ? "http://" + host + "/paycenter/mycard/web?order=" + o.id : o.auth;
		} else if (action.equals("GASH")) {
			result = o.id + "|" + id("PIN");
		} else if (action.equals("ADYEN")) {
			result = o.id + "|" + URLEncoder.encode(new JSONObject().put("orderId", o.id).put("paymentSession", f.get("paymentSession")).toString(), "UTF-8");
		} else if (action.equals("EC") || action.equals("EB")) {
			JSONObject order = new JSONObject().put(action.equals("EC") ? "MerchantTradeNo" : "OrderId", o.id).put("TotalAmount", o.amount).put("ItemName", o.productId);
			result = new JSONObject().put("order", order.toString()).put("callbackURL", "http://" + host + "/paycenter/" + action.toLowerCase() + "/web").toString();
		} else if (action.equals("CARD")) {
			if (!cards.remove(f.get("cardNumber") + ":" + f.get("cardPassword"))) {
				return answer(action, "FAIL", "Card not accepted");
			}
			o.paid = true;
		}
		orders.put(o.id, o);
		lastOrderId = o.id;
		return ok(action, o.paid ? "Paid, order " + o.id : "Order " + o.id).put("payResult", result);
	}

	// 通知付款完成: google 的 eglsOrder, onestore 的 purchaseData.developerPayload, mycard 的 facTradeSeq 或 authCode
	private String notify(String path, Map<String, String> f) throws Exception {
		String channel = path.contains("google") ? "GOOGLE" : path.contains("onestore") ? "ONE_STORE" : "MYCARD";
		String id = f.get("eglsOrder");
		if (channel.equals("ONE_STORE")) {
			id = new JSONObject(f.getOrDefault("purchaseData", "{}")).optString("developerPayload");
		}
		Order o = orders.get(channel.equals("MYCARD") ? f.get("facTradeSeq") : id);
		for (Order x : orders.values()) {
			if (o == null && channel.equals("MYCARD") && x.auth.equals(f.get("authCode"))) {
				o = x;
			}
		}
		if (o == null || !o.channel.equals(channel)) {
			return "fail";
		}
		o.paid = true;
		return "success";
	}

	private Account create(String prefix) {
		Account a = new Account();
		a.uid = "" + next++;
		a.name = prefix + a.uid;
		accounts.add(a);
		return a;
	}

	private Account find(String user) {
		for (Account a : accounts) {
			if (user != null && !user.isEmpty() && (user.equals(a.name) || user.equals(a.mobile) || user.equals(a.mail))) {
				return a;
			}
		}
		return null;
	}

	private void setIdentity(Account a, String action, String identity) {
		if (action.startsWith("MOBILE")) {
			a.mobile = identity;
		} else {
			a.mail = identity;
		}
	}

	private boolean useCaptcha(String identity, Map<String, String> f) {
		String code = captchas.get(identity);
		if (code == null || !code.equals(f.get("captcha"))) {
			return false;
		}
		captchas.remove(identity);
		return true;
	}

	private String channelUid(Map<String, String> f) {
		String uid = f.getOrDefault("channelUid", "");
		return uid.isEmpty() ? "code-" + f.getOrDefault("channelToken", "") : uid;
	}

	private String ext(Map<String, String> f) throws Exception {
		return new JSONObject().put("accessToken", f.getOrDefault("channelToken", "")).put("openId", channelUid(f)).toString();
	}

	private JSONObject login(JSONObject o, Account a, String token) throws Exception {
		return o.put("token", token).put("uid", a.uid).put("account", a.name).put("mobile", a.mobile).put("mail", a.mail);
	}

	private JSONObject ok(String action, String message) throws Exception {
		return answer(action, "SUCCESS", message);
	}

	private JSONObject answer(String action, String response, String message) throws Exception {
		return new JSONObject().put("action", action).put("response", response).put("message", message);
	}

	private String id(String prefix) {
		return prefix + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static Map<String, String> parse(String s) throws Exception {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}
}
