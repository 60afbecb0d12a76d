/*
 * Tests of the member centre and the score log. Most tests log in first, then read fields, press
 * buttons and check which screens start. The score log test first makes twelve purchases through
 * SHOPBUY so that the log fills more than one page.
 */
package dna.bfo_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import dna.bfo_app.main.AppContext;
import dna.bfo_app.ui.SysLogin2;
import dna.bfo_app.ui.UserFavoriteList;
import dna.bfo_app.ui.UserInfoActivity;
import dna.bfo_app.ui.UserScoreList;
import dna.bfo_app.widget.NewDataToast;
import dna.bfo_app.widget.PullToRefreshListView;

/** The member centre and the score log. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest extends AppTest {

	/**
	 * Reads a TextView's text under any root view, such as a window's decor view, a list row or a
	 * toast's view.
	 */
	private static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void memberCentreShowsTheMemberAndRefreshes() throws Exception {
		login();
		UserInfoActivity info = start(UserInfoActivity.class);
		// Waiting for the character name ensures the member data has arrived before every field is
		// read.
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.user_info_charactername).length() > 0);
		android.view.View v = info.getWindow().getDecorView();
		assertEquals("风云少侠", text(v, R.id.user_info_charactername));
		assertEquals("拳霸天下", text(v, R.id.user_info_areaname));
		assertEquals("500", text(v, R.id.user_info_haomao));
		assertEquals("1000", text(v, R.id.user_info_dq));
		assertEquals("2000", text(v, R.id.user_info_score));
		// Only the length of the last-login text, 19 characters, is checked.
		assertEquals(19, text(v, R.id.user_info_lastlogintime).length());
		// Changing CurrentScore on the server and pressing refresh must show 2500, so refresh
		// reads the server again.
		server.getData().getJSONObject("member").put("CurrentScore", 2500);
		info.findViewById(R.id.head_refresh).performClick();
		waitFor(() -> text(v, R.id.user_info_score).equals("2500"));
		info.findViewById(R.id.btnuser_score_list).performClick();
		assertEquals(UserScoreList.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		info.findViewById(R.id.btnUserFavorite).performClick();
		assertEquals(UserFavoriteList.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// The exit button ends the login and finishes the member centre at once, without a prompt.
		info.findViewById(R.id.btnExitLogin).performClick();
		assertFalse(app(info).isLogin());
		assertTrue(info.isFinishing());
	}

	@Test
	public void memberCentreWithoutALoginOpensTheLogin() {
		// Without a login the screen shows the not-logged-in message, hides the member view and
		// starts SysLogin2 right away.
		UserInfoActivity info = start(UserInfoActivity.class);
		assertTrue(shown(info.findViewById(R.id.user_info_unlogin_mess)));
		assertFalse(shown(info.findViewById(R.id.user_info_view)));
		assertEquals(SysLogin2.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Buys one unit of the given item. The type is the id divided by 100, so 103 gives type 1 and
	 * 301 gives type 3.
	 */
	private static void buy(AppContext app, int id) throws Exception {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("id", id);
		p.put("quantity", 1);
		p.put("type", id / 100);
		assertTrue(app.getResultData("SHOPBUY", true, p).getIsSuccess());
	}

	private static int rows(PullToRefreshListView lv) {
		// The adapter holds two rows besides the data rows, so they are subtracted.
		return lv.getAdapter().getCount() - 2;
	}

	@Test
	public void scoreLogListsThePurchasesInPagesWithRefresh() throws Exception {
		AppContext app = login();
		// Eleven purchases of 103 plus one of 301 make twelve log rows: a first page of ten and a
		// second page of two.
		for (int i = 0; i < 11; i++)
			buy(app, 103);
		buy(app, 301);
		UserScoreList log = start(UserScoreList.class);
		PullToRefreshListView lv = log.findViewById(R.id.frame_score_list);
		waitFor(() -> rows(lv) == 10);
		android.view.View first = row(lv, 1);
		assertEquals("兑换积分礼包×1", text(first, R.id.score_list_type));
		assertEquals("-100", text(first, R.id.score_list_score));
		// The date must look like four digits, the year mark, two digits, the month mark, two
		// digits, the day mark, then HH:mm.
		assertTrue(text(first, R.id.score_list_date).matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
		assertEquals(log.getString(R.string.load_more), text(log.getWindow().getDecorView(), R.id.listview_foot_more));
		lv.setSelection(lv.getAdapter().getCount() - 1);
		waitFor(() -> true);
		// Selecting the last adapter row and reporting an idle scroll state loads the next page.
		// With all twelve rows shown, the footer switches to load_full.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(lv) == 12);
		assertEquals(log.getString(R.string.load_full), text(log.getWindow().getDecorView(), R.id.listview_foot_more));
		// One more purchase plus a refresh adds one row, which is reported through a NewDataToast
		// with a count of 1.
		buy(app, 101);
		log.findViewById(R.id.head_refresh).performClick();
		waitFor(() -> ShadowToast.getLatestToast() instanceof NewDataToast);
		assertEquals("已为您更新1条新数据", text(ShadowToast.getLatestToast().getView(), R.id.new_data_toast_message));
	}

	@Test
	public void scoreLogWithAnExpiredSessionOpensTheLogin() throws Exception {
		login();
		// After the restart the score log's request is rejected, and the screen sends the user to
		// SysLogin2.
		stopServer();
		startServer(); // the new server knows no session
		UserScoreList log = start(UserScoreList.class);
		// The wait peeks so that the intent stays queued for the read below.
		waitFor(() -> shadowOf(log).peekNextStartedActivity() != null);
		assertEquals(SysLogin2.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
	}
}
