/*
 * Static UI shortcuts for short toasts, starting the app's screens, opening links, clearing caches
 * and confirming exit. Screens are opened from the given context with explicit intents. The item
 * detail and news detail screens receive their id as the extras "id" and "news_id", and those
 * activities must read the extras under the same keys.
 */
package dna.bfo_app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import dna.bfo_app.bean.AppItemInfo;
import dna.bfo_app.bean.News;
import dna.bfo_app.main.AppContext;
import dna.bfo_app.main.AppManager;
import dna.bfo_app.ui.NewsDetail;
import dna.bfo_app.ui.ShopItemInfoActivity;
import dna.bfo_app.ui.SysLogin2;
import dna.bfo_app.ui.UserFavoriteList;
import dna.bfo_app.ui.UserInfoActivity;
import dna.bfo_app.ui.UserScoreList;

import java.io.File;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Here msg is a string resource id rather than text.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	private static void show(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 显示登录页面
	 */
	public static void showLoginDialog(Context context) {
		show(context, SysLogin2.class);
	}

	/**
	 * 显示会员中心
	 */
	public static void showUserInfo(Context context) {
		show(context, UserInfoActivity.class);
	}

	/**
	 * 显示积分日志
	 */
	public static void showUserScoreList(Context context) {
		show(context, UserScoreList.class);
	}

	/**
	 * 显示新闻收藏
	 */
	public static void showUserFavoriteList(Context context) {
		show(context, UserFavoriteList.class);
	}

	/**
	 * 显示商品详情
	 */
	public static void showAppItemRedirect(Context context, AppItemInfo item) {
		Intent intent = new Intent(context, ShopItemInfoActivity.class);
		intent.putExtra("id", item.getId());
		context.startActivity(intent);
	}

	/**
	 * 新闻跳转：有外链的用浏览器打开，否则显示新闻详情
	 */
	public static void showNewsRedirect(Context context, News news) {
		// A non-blank outLink takes priority: the news opens in the browser and the detail screen
		// is not started.
		if (!StringUtils.isEmpty(news.getOutLink())) {
			openBrowser(context, news.getOutLink());
		} else {
			Intent intent = new Intent(context, NewsDetail.class);
			intent.putExtra("news_id", news.getId());
			context.startActivity(intent);
		}
	}

	/**
	 * 打开浏览器
	 */
	public static void openBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 清除app缓存
	 */
	public static void clearAppCache(Activity activity) {
		((AppContext) activity.getApplication()).clearAppCache();
		// The cached object files in the files directory are removed first, then the entries of
		// the cache directory. Only top-level entries are deleted, so a non-empty subdirectory
		// stays.
		for (File f : activity.getCacheDir().listFiles()) {
			f.delete();
		}
		ToastMessage(activity, "缓存清除成功");
	}

	/**
	 * 点击返回监听事件
	 */
	public static View.OnClickListener finish(final Activity activity) {
		// Returns a listener for back buttons that finishes the given activity.
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 退出程序
	 */
	public static void Exit(final Context cont) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cont);
		builder.setTitle("提示");
		builder.setMessage("确定退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming closes the dialog and then hands off to AppManager.finishAllActivity;
				// cancelling only closes the dialog.
				AppManager.getAppManager().finishAllActivity();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
