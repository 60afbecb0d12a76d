/*
 * Stand-in for the passport sign-in SDK's auto-login callback (the real SDK cannot be had here).
 * Only the member that the app implements.
 */
package com.snda.woa.android.callback;

public interface AutoLoginCallBack {

	/** 登录结果：code 为 0 时 sessionId 为新的会话 */
	void callBack(int code, String message, String sessionId);
}
