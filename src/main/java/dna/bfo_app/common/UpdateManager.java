/*
 * Checks the server for a newer app version and, when one exists, offers to download it in the
 * browser. checkAppUpdate posts CHECKVERSION on a background thread. It passes the outcome to a
 * handler on the calling thread, where versions are compared and dialogs or toasts are shown. The
 * single shared instance is created on first request.
 */
package dna.bfo_app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;

import dna.bfo_app.R;
import dna.bfo_app.api.ApiClient;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.bean.Update;
import dna.bfo_app.main.AppException;

import java.io.IOException;

/**
 * 应用程序更新工具包
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新：有新版本时提示下载；isShowMsg为true时，已是最新版本或检查出错也提示
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		// The no-argument Handler binds to the calling thread's looper, so checkAppUpdate must be
		// called from a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what is 1 for a parsed update and -1 for an exception, and it stays 0 when the
				// server reports failure. The -1 and 0 cases are shown to the user only when
				// isShowMsg is true.
				if (msg.what == 1) {
					Update update = (Update) msg.obj;
					// With installed code 3 and server code 4 the notice is shown; equal codes
					// count as up to date.
					if (update.getVersionCode() > getCurrentVersionCode(context)) {
						showNoticeDialog(context, update);
					} else if (isShowMsg) {
						new AlertDialog.Builder(context).setTitle("系统提示").setMessage("您当前已经是最新版本")
								.setPositiveButton("确定", null).show();
					}
				} else if (isShowMsg && msg.what == -1) {
					((AppException) msg.obj).makeToast(context);
				} else if (isShowMsg) {
					UIHelper.ToastMessage(context, R.string.load_error);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// No parameters are sent; http_post accepts a null map and posts an empty
					// body.
					ResultData data = Update.parse(ApiClient.http_post(context, "CHECKVERSION", null));
					if (data.getIsSuccess()) {
						msg.what = 1;
						msg.obj = data.getReturnObject();
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				} catch (IOException e) {
					msg.what = -1;
					msg.obj = AppException.io(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// An unknown package counts as version 0, so any positive server code offers an
			// update.
			return 0;
		}
	}

	/**
	 * 显示版本更新通知对话框，立即更新用浏览器下载
	 */
	private void showNoticeDialog(final Context context, final Update update) {
		new AlertDialog.Builder(context).setTitle("软件版本更新").setMessage(update.getUpdateLog())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UIHelper.openBrowser(context, update.getDownloadUrl());
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
