/*
 * Stand-in for Baidu Frontia's share listener (the Frontia SDK cannot be had here).
 */
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {

	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();
}
