/*
 * Stand-in for the passport sign-in SDK's password-login callback (the real SDK cannot be had
 * here). Only the members that the app implements.
 */
package com.snda.woa.android.callback;

public interface PwdLoginCallBack {

	/** 登录结果：code 为 0 时 sessionId 为新的会话 */
	void callBack(int code, String message, String sessionId);

	/** 需要输入安全卡上 cardInfos 各位置的数字 */
	void eCardCallBack(int code, String message, String sessionId, String[] cardInfos);

	/** 需要输入动态密码：keyInfo 为逐位的位置串或挑战码 */
	void eKeyCallBack(int code, String message, String sessionId, String keyInfo);

	/** 需要输入 verifyCode 地址上图片的验证码 */
	void verifyCodeCallBack(int code, String message, String sessionId, String verifyCode);
}
