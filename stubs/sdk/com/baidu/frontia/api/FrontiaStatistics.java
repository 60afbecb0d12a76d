/*
 * Stand-in for Baidu Frontia's page-view statistics (the Frontia SDK and its service cannot be had
 * here): it logs each page view's start and end under the tag "FrontiaStatistics".
 */
package com.baidu.frontia.api;

import android.content.Context;
import android.util.Log;

public class FrontiaStatistics {

	private static final String TAG = "FrontiaStatistics";

	public void pageviewStart(Context context, String pageName) {
		Log.i(TAG, "pageviewStart " + context.getClass().getSimpleName() + " " + pageName);
	}

	public void pageviewEnd(Context context, String pageName) {
		Log.i(TAG, "pageviewEnd " + context.getClass().getSimpleName() + " " + pageName);
	}
}
