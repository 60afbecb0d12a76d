/*
 * Sends form-encoded POST requests to the server's API and returns each response fully buffered in
 * memory. A session cookie is kept in two places, a static field and default shared preferences.
 * getCookie fills the static field from preferences whenever it is null or empty. http_post saves
 * any Set-Cookie value the server returns, so the cookie from a login response is sent on later
 * requests. getNetBitmap opens a plain GET stream for image downloads, using the same timeouts.
 */
package dna.bfo_app.api;

import android.content.Context;
import android.preference.PreferenceManager;

import dna.bfo_app.bean.URLs;
import dna.bfo_app.main.AppException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * API客户端接口：用于访问网络数据，保存登录时服务器设置的会话cookie
 */
public class ApiClient {

	private final static String COOKIE = "cookie";
	/**
	 * Both timeouts are in milliseconds, 20 seconds each.
	 */
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;

	private static String appCookie;

	/**
	 * 清除内存中的cookie，下次请求重新读取登录时保存的cookie
	 */
	public static void cleanCookie() {
		// Setting the field to empty rather than null still makes getCookie reload the cookie from
		// preferences on the next request.
		appCookie = "";
	}

	/**
	 * 保存会话cookie，null为清除
	 */
	public static void saveCookie(Context ctx, String cookie) {
		// commit writes synchronously, and the static copy is updated afterwards so both agree.
		// Passing null clears the stored value and leaves the static field null, which getCookie
		// then treats as absent.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(COOKIE, cookie).commit();
		appCookie = cookie;
	}

	private static String getCookie(Context ctx) {
		if (appCookie == null || appCookie.equals("")) {
			appCookie = PreferenceManager.getDefaultSharedPreferences(ctx).getString(COOKIE, "");
		}
		return appCookie;
	}

	/**
	 * 公用post方法：把参数提交到请求对应的地址，返回服务器的应答流
	 */
	public static InputStream http_post(Context ctx, String key, Map<String, Object> params) throws AppException {
		StringBuilder body = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			if (params != null) {
				// Pairs are joined in the map's iteration order, with both key and value
				// URL-encoded. For example, {page=1, q="a b"} in that order gives page=1&q=a+b,
				// and a null value is sent as the text null.
				for (Map.Entry<String, Object> e : params.entrySet()) {
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(URLs.getRequestUrl(key)).openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setReadTimeout(TIMEOUT_SOCKET);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			String cookie = getCookie(ctx);
			// An empty cookie means there is no session, so no Cookie header is sent.
			if (!cookie.equals(""))
				conn.setRequestProperty("Cookie", cookie);
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body.toString().getBytes("UTF-8"));
			}
		} catch (IOException e) {
			// Failures while connecting or writing the body are reported as network errors;
			// failures after that point are reported as I/O errors.
			throw AppException.network(e);
		}
		try {
			// A non-200 status throws an HTTP-type AppException carrying the status code. Because
			// it is not an IOException, it passes the catch below, but the disconnect in finally
			// still runs.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			// 登录成功时服务器设置会话cookie
			String setCookie = conn.getHeaderField("Set-Cookie");
			// Only the part before the first semicolon is kept, e.g. "SID=abc; Path=/" is saved as
			// "SID=abc".
			if (setCookie != null)
				saveCookie(ctx, setCookie.split(";")[0]);
			// The whole body is copied into memory so the connection can be disconnected in
			// finally while the caller still reads the returned stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			}
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			throw AppException.io(e);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 获取网络图片
	 */
	public static InputStream getNetBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_CONNECTION);
		conn.setReadTimeout(TIMEOUT_SOCKET);
		// The caller must close the returned stream; the connection is not disconnected here.
		return conn.getInputStream();
	}
}
