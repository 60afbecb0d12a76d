/*
 * Application-wide state and data access: an in-memory login flag, network and sound checks, and a
 * file cache of server results. getResultData is the main path. It derives a cache file name from
 * the request key and parameters, and returns the cached ResultData unless a refresh is requested.
 * Otherwise it posts the request through ApiClient, picks a parser by key and caches successful
 * results. Cached results are serialized objects in the app's files directory and stay until a
 * refresh overwrites them or clearAppCache deletes them.
 */
package dna.bfo_app.main;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import dna.bfo_app.api.ApiClient;
import dna.bfo_app.bean.AppItemInfo;
import dna.bfo_app.bean.AppItemInfoList;
import dna.bfo_app.bean.AppItemLogList;
import dna.bfo_app.bean.News;
import dna.bfo_app.bean.NewsList;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.bean.UserInfo;
import dna.bfo_app.bean.UserScoreLogList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	/**
	 * The login flag is held only in memory, so it starts as false whenever the process starts.
	 */
	private boolean login = false; // 登录状态

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A connection that is still being set up also counts as available.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 用户是否登录
	 */
	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/**
	 * 用户注销：清除登录状态和会话cookie
	 */
	public void Logout() {
		// Clearing the saved cookie means later requests are sent without a session.
		ApiClient.saveCookie(this, null);
		this.login = false;
	}

	/**
	 * 是否发出提示音
	 */
	public boolean isAppSound() {
		// Reads the perf_voice preference, which defaults to on.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("perf_voice", true);
	}

	/**
	 * 读取服务器数据：非刷新时有缓存则读缓存，成功的数据都写入缓存
	 */
	public ResultData getResultData(String key, boolean isRefresh, HashMap<String, Object> parameters) throws AppException {
		// Parameters are copied into a sorted map so insertion order does not change the name, and
		// every non-word character becomes '_'. For example, NEWS_LIST with {page=1, catalog=2}
		// gives NEWS_LIST__catalog_2__page_1_. parameters must not be null, because the TreeMap
		// copy needs a map.
		String cacheKey = (key + "_" + new TreeMap<String, Object>(parameters)).replaceAll("\\W", "_");
		if (!isRefresh && isReadDataCache(cacheKey)) {
			// An unreadable cache file yields null, and the request then goes to the network
			// instead.
			ResultData data = (ResultData) readObject(cacheKey);
			if (data != null)
				return data;
		}
		InputStream is = ApiClient.http_post(this, key, parameters);
		ResultData data;
		try {
			// Each key selects its own parser, and keys not listed here fall back to
			// ResultData.parse.
			if ("MAINNEWS_LIST".equals(key) || "NEWS_LIST".equals(key) || "USERFAVORITENEWS".equals(key))
				data = NewsList.parse(is);
			else if ("NEWS_DETAIL".equals(key))
				data = News.parse(is);
			else if ("SHOPCENTER".equals(key))
				data = AppItemInfoList.parse(is);
			else if ("SHOPITEMINFO".equals(key))
				data = AppItemInfo.parse(is);
			else if ("USERINFO".equals(key))
				data = UserInfo.parse(is);
			else if ("USERSCORELOG_LIST".equals(key))
				data = UserScoreLogList.parse(is);
			else if ("APPITEMLOG_LIST".equals(key))
				data = AppItemLogList.parse(is);
			else
				data = ResultData.parse(is);
		} catch (IOException e) {
			throw AppException.io(e);
		}
		// Only successful results are cached; failures are returned to the caller but not stored.
		if (data.getIsSuccess())
			saveObject(data, cacheKey);
		return data;
	}

	/**
	 * 判断缓存数据是否可读
	 */
	public boolean isReadDataCache(String cachefile) {
		return getFileStreamPath(cachefile).exists();
	}

	/**
	 * 保存对象到应用文件目录
	 */
	public boolean saveObject(Serializable ser, String file) {
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getFileStreamPath(file)))) {
			oos.writeObject(ser);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取对象，读不到时返回null
	 */
	public Serializable readObject(String file) {
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getFileStreamPath(file)))) {
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 清除缓存的对象文件
	 */
	public void clearAppCache() {
		// This deletes every top-level file in the files directory, not only those written by
		// saveObject.
		for (File f : getFilesDir().listFiles()) {
			f.delete();
		}
	}
}
