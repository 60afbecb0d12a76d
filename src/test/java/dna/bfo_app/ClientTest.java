/*
 * Checks how screens handle errors using a local HTTP server, and checks the text rules of
 * StringUtils. The server answers the news detail with status 500 and the item info with a body
 * that is not JSON, so each screen should end with its own error toast. The text test covers
 * numbers, dates, HTML stripping and relative times, building its past times relative to now with
 * ago.
 */
package dna.bfo_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Date;

import dna.bfo_app.common.StringUtils;
import dna.bfo_app.ui.NewsDetail;
import dna.bfo_app.ui.ShopItemInfoActivity;

/** The request and parsing error paths every screen rests on, and the text rules of lists and prices. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest extends AppTest {

	@Test
	public void httpErrorsAndUnreadableRepliesShowTheirToast() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the bfo.host
		// property.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/api/NEWS_DETAIL", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		bad.createContext("/api/SHOPITEMINFO", ex -> {
			// 8 is the byte length of the body written below.
			ex.sendResponseHeaders(200, 8);
			try (OutputStream os = ex.getResponseBody()) {
				os.write("not json".getBytes());
			}
		});
		bad.start();
		try {
			// This overrides the address the base class set, so the app sends its requests to this
			// server instead.
			System.setProperty("bfo.host", "127.0.0.1:" + bad.getAddress().getPort());
			start(NewsDetail.class, new Intent().putExtra("news_id", 1));
			// Toasts are counted rather than cleared, so the second check waits for the count to
			// reach two.
			waitFor(() -> ShadowToast.shownToastCount() == 1);
			assertEquals("网络异常，错误码：500", ShadowToast.getTextOfLatestToast());
			start(ShopItemInfoActivity.class, new Intent().putExtra("id", 101));
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			assertEquals("数据解析异常", ShadowToast.getTextOfLatestToast());
		} finally {
			bad.stop(0);
		}
	}

	/**
	 * Gives the moment that lies amount units of field before now, formatted as yyyy-MM-dd
	 * HH:mm:ss like the other date inputs.
	 */
	private static String ago(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, -amount);
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}

	@Test
	public void textRules() {
		assertEquals("30", StringUtils.toIntString("30.00"));
		assertEquals("免费", StringUtils.toIntString("免费"));
		assertEquals(7, StringUtils.toInt("x", 7));
		assertEquals(0, StringUtils.toInt((Object) null));
		assertEquals("2026-01-02 03:04", StringUtils.toDateYMDHM("2026-01-02 03:04:05"));
		assertEquals("2026年01月02日 03:04", StringUtils.toDateYMDHM3("2026-01-02 03:04:05"));
		// A date with other separators yields null rather than an exception.
		assertNull(StringUtils.toDate("2026/01/02"));
		// Script content is dropped along with the tags, and the trailing space is removed.
		assertEquals("加油", StringUtils.delHTMLTag("<script>alert(1)</script><p>加油</p> "));
		assertEquals(true, StringUtils.isEmpty("  "));
		assertEquals("abc", StringUtils.subString("abcdef", 3));
		assertEquals(true, StringUtils.isToday(ago(Calendar.MINUTE, 1)));
		assertEquals(false, StringUtils.isToday(ago(Calendar.DATE, 1)));
		assertEquals("前天", StringUtils.friendly_time(ago(Calendar.DATE, 2)));
		assertEquals("5天前", StringUtils.friendly_time(ago(Calendar.DATE, 5)));
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= 5) // five minutes ago is still today
			assertEquals("5分钟前", StringUtils.friendly_time(ago(Calendar.MINUTE, 5)));
		// At thirty days the expected result is just the plain yyyy-MM-dd date of that day.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 30L * 86400000)),
				StringUtils.friendly_time(ago(Calendar.DATE, 30)));
	}
}
