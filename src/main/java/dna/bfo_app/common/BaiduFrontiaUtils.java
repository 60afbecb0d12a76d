/*
 * Shares a title, text and link through the system share chooser using a plain-text send intent,
 * then reports the outcome to the given listener.
 */
package dna.bfo_app.common;

import android.app.Activity;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;

/**
 * 分享工具：通过系统的分享选择器分享标题、内容和链接
 */
public class BaiduFrontiaUtils {

	public static void ShareWindow(Activity activity, FrontiaSocialShareContent content, FrontiaSocialShareListener listener) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
		// The shared body is the content and the link separated by one space.
		intent.putExtra(Intent.EXTRA_TEXT, content.getContent() + " " + content.getLinkUrl());
		try {
			activity.startActivity(Intent.createChooser(intent, "分享到"));
			// Success is reported as soon as the chooser starts, not when the user finishes
			// sharing. If the chooser cannot start, failure is reported with code -1 and the
			// exception message.
			listener.onSuccess();
		} catch (Exception e) {
			listener.onFailure(-1, e.getMessage());
		}
	}
}
