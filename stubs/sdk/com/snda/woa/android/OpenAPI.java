/*
 * Stand-in for the passport sign-in SDK (com.snda.woa.android), which cannot be had here. A plain
 * replacement that lets the app's login screens run: it checks no real account. A login with a
 * non-empty account and password answers callBack(0, ..., a new session id), an empty one an error
 * code. The system property "woa.check" (ecard, ekey, a8ekey or verifycode) makes it ask for that
 * extra step first; the step answers success for non-empty input. Login state is kept in the
 * context's preferences: canAutoLogin is true after a login that asked for it, until
 * clearPwdLoginData. Callbacks arrive on the main thread, as the app's handlers need.
 */
package com.snda.woa.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.snda.woa.android.callback.AutoLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;

import java.util.UUID;

public class OpenAPI {

	private static final String TAG = "OpenAPI";
	private static final int ERR_EMPTY_INPUT = -10801001;
	private static final int ERR_NO_AUTOLOGIN = -10801002;
	private static final int ERR_CANCELED = -10801017;
	private static final int NEED_ECARD = -10801030;
	private static final int NEED_EKEY = -10801010;
	private static final int NEED_A8EKEY = -10801020;
	private static final int NEED_VERIFYCODE = -10801040;

	private static Handler handler = new Handler(Looper.getMainLooper());

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("woa_stub", Context.MODE_PRIVATE);
	}

	public static boolean canAutoLogin(Context ctx) {
		return prefs(ctx).getBoolean("auto", false);
	}

	public static String getUserName(Context ctx) {
		return prefs(ctx).getString("user", "");
	}

	public static void clearPwdLoginData(Context ctx) {
		prefs(ctx).edit().remove("auto").commit();
	}

	public static String getStatusText(int code) {
		switch (code) {
		case 0:
			return "成功";
		case ERR_EMPTY_INPUT:
			return "账号、密码或验证信息为空";
		case ERR_NO_AUTOLOGIN:
			return "没有可用的快捷登录";
		case ERR_CANCELED:
			return "用户取消";
		default:
			return "错误码" + code;
		}
	}

	public static void loginFeedBack(Context ctx, boolean b, int code, String attributes) {
		Log.i(TAG, "loginFeedBack " + code);
	}

	public static void pwdAutoLogin(Context ctx, boolean b, final AutoLoginCallBack callBack, String attributes) {
		final boolean ok = canAutoLogin(ctx);
		post(new Runnable() {
			public void run() {
				if (ok)
					callBack.callBack(0, getStatusText(0), UUID.randomUUID().toString());
				else
					callBack.callBack(ERR_NO_AUTOLOGIN, getStatusText(ERR_NO_AUTOLOGIN), null);
			}
		});
	}

	public static void pwdLogin(final PwdLoginCallBack callBack, String userName, String pwd, final boolean autoLogin, boolean b, final Context ctx, String attributes) {
		if (isEmpty(userName) || isEmpty(pwd)) {
			answer(callBack, ctx, false, autoLogin);
			return;
		}
		prefs(ctx).edit().putString("user", userName).commit();
		final String guid = UUID.randomUUID().toString();
		final String check = System.getProperty("woa.check", "");
		post(new Runnable() {
			public void run() {
				if (check.equals("ecard"))
					callBack.eCardCallBack(NEED_ECARD, null, guid, new String[] { "A1", "C3", "E5" });
				else if (check.equals("ekey"))
					callBack.eKeyCallBack(NEED_EKEY, null, guid, "4821");
				else if (check.equals("a8ekey"))
					callBack.eKeyCallBack(NEED_A8EKEY, null, guid, "731904");
				else if (check.equals("verifycode"))
					callBack.verifyCodeCallBack(NEED_VERIFYCODE, null, guid,
							"http://" + System.getProperty("bfo.host", "localhost:8080") + "/img/code.png");
				else
					answer(callBack, ctx, true, autoLogin);
			}
		});
	}

	public static void eCardLogin(PwdLoginCallBack callBack, String guid, String[] cardData, Context ctx, boolean b, boolean autoLogin) {
		boolean ok = cardData != null && cardData.length > 0;
		for (int i = 0; ok && i < cardData.length; i++)
			ok = !isEmpty(cardData[i]);
		answer(callBack, ctx, ok, autoLogin);
	}

	public static void eKeyLogin(PwdLoginCallBack callBack, String guid, String eKey, Context ctx, boolean b, boolean autoLogin) {
		answer(callBack, ctx, !isEmpty(eKey), autoLogin);
	}

	public static void pwdVerifyCodeLogin(PwdLoginCallBack callBack, String guid, String code, Context ctx, boolean b, boolean autoLogin) {
		answer(callBack, ctx, !isEmpty(code), autoLogin);
	}

	/** 回答登录结果：成功时给出新的会话，要求快捷登录时记住 */
	private static void answer(final PwdLoginCallBack callBack, Context ctx, final boolean ok, boolean autoLogin) {
		if (ok && autoLogin)
			prefs(ctx).edit().putBoolean("auto", true).commit();
		post(new Runnable() {
			public void run() {
				if (ok)
					callBack.callBack(0, getStatusText(0), UUID.randomUUID().toString());
				else
					callBack.callBack(ERR_EMPTY_INPUT, getStatusText(ERR_EMPTY_INPUT), null);
			}
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static void post(Runnable r) {
		handler.post(r);
	}
}
