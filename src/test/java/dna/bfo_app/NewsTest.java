/*
 * Drives the news list, news detail and favourites screens against the test server and checks what
 * they show. The helpers work on a PullToRefreshListView whose adapter adds a head row at position
 * 0 and a footer last, so data row n sits at adapter position n. scrollToEnd and pull stand in for
 * the gestures that load the next page or reload from the first. Several tests change
 * server.getData() mid-test, or restart the server to drop its sessions, and then check how the
 * screen follows.
 */
package dna.bfo_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dna.bfo_app.ui.MainNews;
import dna.bfo_app.ui.NewsDetail;
import dna.bfo_app.ui.SysLogin2;
import dna.bfo_app.ui.UserFavoriteList;
import dna.bfo_app.widget.NewDataToast;
import dna.bfo_app.widget.PullToRefreshListView;

/** The news tab, news detail and favourites. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

	/** Rows of a pull-to-refresh list, less its head and footer. */
	private static int rows(PullToRefreshListView lv) {
		// The 2 are the pull head and the footer, so a first page of 10 news gives an adapter
		// count of 12.
		return lv.getAdapter().getCount() - 2;
	}

	private static String footer(PullToRefreshListView lv) {
		return ((TextView) lv.getRootView().findViewById(R.id.listview_foot_more)).getText().toString();
	}

	private static void scrollToEnd(PullToRefreshListView lv) {
		lv.setSelection(lv.getAdapter().getCount() - 1);
		waitFor(() -> true);
		// No real scroll happens here, so the list's scroll listener is called by hand with the
		// idle state. The list loads its next page on that call when its end is in view.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void pull(PullToRefreshListView lv) {
		lv.setSelection(0);
		waitFor(() -> true);
		long t = SystemClock.uptimeMillis();
		// One drag of 590 pixels straight down, from y 10 to y 600 over 300 ms, then the finger
		// lifts; the lift is the release that starts the reload.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void newsTabPagesAtTheFooterAndReloadsOnPull() throws Exception {
		MainNews news = start(MainNews.class);
		PullToRefreshListView lv = news.findViewById(R.id.frame_listview_news);
		waitFor(() -> rows(lv) == 10);
		assertEquals(news.getString(R.string.load_more), footer(lv));
		// today's news in green (the first was published an hour ago), older in black (the fifth, 29 hours ago)
		if (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) >= 1)
			assertEquals(android.graphics.Color.rgb(135, 166, 1), ((TextView) row(lv, 1).findViewById(R.id.news_list_title)).getCurrentTextColor());
		// getView(5) is the fifth news, since position 0 is the head. 29 hours ago always falls
		// before today, so unlike the green check this one needs no hour guard.
		assertEquals(android.graphics.Color.BLACK, ((TextView) lv.getAdapter().getView(5, null, lv).findViewById(R.id.news_list_title)).getCurrentTextColor());
		scrollToEnd(lv);
		// The second page brings only 3 more rows, fewer than a full page of 10, which is when the
		// footer turns to load_full.
		waitFor(() -> rows(lv) == 13);
		assertEquals(news.getString(R.string.load_full), footer(lv));
		// a new news on the server shows after a pull
		JSONArray all = server.getData().getJSONArray("news");
		// The first entry is copied through its JSON text, so changing the copy's Id and Title
		// leaves the entry itself unchanged.
		JSONObject fresh = new JSONObject(all.getJSONObject(0).toString()).put("Id", 99).put("Title", "最新消息");
		// The server's news becomes this single entry, so a pull that reloads from the first page
		// ends with one row rather than adding it to the 13.
		server.getData().put("news", new JSONArray().put(fresh));
		pull(lv);
		waitFor(() -> rows(lv) == 1);
		assertEquals("【活动】最新消息", ((TextView) row(lv, 1).findViewById(R.id.news_list_title)).getText().toString());
		assertTrue(((TextView) news.findViewById(R.id.head_lastUpdatedTextView)).getText().toString().startsWith("最近更新"));
	}

	@Test
	public void newsRowOpensTheDetailWithItsContent() {
		MainNews news = start(MainNews.class);
		PullToRefreshListView lv = news.findViewById(R.id.frame_listview_news);
		waitFor(() -> rows(lv) == 10);
		lv.performItemClick(row(lv, 2), 2, 0);
		NewsDetail detail = next(news);
		waitFor(() -> ((TextView) detail.findViewById(R.id.news_detail_title)).length() > 0);
		assertEquals("周末双倍经验活动开启", ((TextView) detail.findViewById(R.id.news_detail_title)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.news_detail_content)).getText().toString().contains("详情请关注官方网站"));
		// 16 characters is the length of a date shown as yyyy-MM-dd HH:mm, without seconds.
		assertEquals(16, ((TextView) detail.findViewById(R.id.news_detail_date)).getText().length());
		// a row with an out link opens the browser
		lv.performItemClick(row(lv, 3), 3, 0);
		Intent browser = shadowOf(news).getNextStartedActivity();
		assertEquals("http://bbs.game.example/thread/3", browser.getDataString());
	}

	@Test
	public void unknownNewsShowsTheServerMessage() {
		NewsDetail detail = start(NewsDetail.class, new Intent().putExtra("news_id", 777));
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("该新闻不存在或已删除", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(detail.findViewById(R.id.head_refresh)));
	}

	@Test
	public void favouritesNeedALogin() {
		UserFavoriteList list = start(UserFavoriteList.class);
		// Without login() the list shows its empty view and opens the login screen at once.
		assertTrue(shown(list.findViewById(R.id.frame_favorite_list_none)));
		assertEquals(SysLogin2.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouritesListPageAndRefreshWithTheNewDataToast() throws Exception {
		login();
		UserFavoriteList list = start(UserFavoriteList.class);
		PullToRefreshListView lv = list.findViewById(R.id.frame_favorite_list);
		waitFor(() -> rows(lv) == 10);
		scrollToEnd(lv);
		// Here the second page holds a single favourite, hence 11 rows and load_full.
		waitFor(() -> rows(lv) == 11);
		assertEquals(list.getString(R.string.load_full), footer(lv));
		server.getData().getJSONObject("member").getJSONArray("Favorites").put(3);
		list.findViewById(R.id.head_refresh).performClick();
		// The refresh reports the number of new entries in a NewDataToast, a toast with its own
		// view, so the text is read from that view; here it is 1.
		waitFor(() -> ShadowToast.getLatestToast() instanceof NewDataToast);
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.new_data_toast_message);
		assertEquals("已为您更新1条新数据", toast.getText().toString());
		lv.performItemClick(row(lv, 1), 1, 0);
		assertEquals(NewsDetail.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouritesPageOnAfterAnExpiredSessionAndEmptyOnRefresh() throws Exception {
		login();
		UserFavoriteList list = start(UserFavoriteList.class);
		PullToRefreshListView lv = list.findViewById(R.id.frame_favorite_list);
		waitFor(() -> rows(lv) == 10);
		stopServer();
		startServer(); // the session is gone
		scrollToEnd(lv);
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(SysLogin2.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		login();
		scrollToEnd(lv);
		// After a new login the same scroll loads the page the failed request missed, so the list
		// still grows from 10 to 11.
		waitFor(() -> rows(lv) == 11);
		// all removed elsewhere
		server.getData().getJSONObject("member").put("Favorites", new JSONArray());
		list.findViewById(R.id.head_refresh).performClick();
		// A refresh replaces the rows rather than adding to them, so an empty answer leaves none.
		waitFor(() -> rows(lv) == 0);
		assertEquals(list.getString(R.string.load_empty), footer(lv));
	}

	@Test
	public void favouritesWithAnExpiredSessionOpenTheLogin() throws Exception {
		login();
		stopServer();
		startServer(); // the new server knows no session
		UserFavoriteList list = start(UserFavoriteList.class);
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(SysLogin2.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
