/*
 * Builds API request URLs from a request key. The host is read from the bfo.host system property
 * on every call, so changing the property affects the next request.
 */
package dna.bfo_app.bean;

/**
 * 接口地址：服务器地址在请求时读取系统属性 bfo.host（默认 localhost:8080）
 */
public class URLs {

	public final static String VERSIONNAME = "1.0";

	private final static String HTTP = "http://";
	private final static String API = "/api/";

	/**
	 * 请求类型对应的接口地址，如 http://localhost:8080/api/NEWS_LIST
	 */
	public static String getRequestUrl(String key) {
		return HTTP + System.getProperty("bfo.host", "localhost:8080") + API + key;
	}
}
