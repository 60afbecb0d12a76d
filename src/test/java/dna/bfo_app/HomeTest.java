/*
 * Robolectric tests of the home screen and its footbar. Each test starts an activity, drives it
 * with clicks or key events, and checks the views, toasts, dialogs, started intents or log lines
 * that result. startHome is the shared entry point: it returns only once all three home blocks
 * hold rows, so later assertions never race the loads. Some tests change the server's data or the
 * bfo.host property, and that setup must happen before the screen starts. Started screens are read
 * back from the shadow's queue of started intents, one read per click.
 */
package dna.bfo_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import dna.bfo_app.ui.Main;
import dna.bfo_app.ui.MainMore;
import dna.bfo_app.ui.MainNews;
import dna.bfo_app.ui.NewsDetail;
import dna.bfo_app.ui.PanicBuyingActivity;
import dna.bfo_app.ui.ShopCenterActivity;
import dna.bfo_app.ui.ShopItemInfoActivity;
import dna.bfo_app.ui.SysLogin2;
import dna.bfo_app.ui.UserInfoActivity;

/** The home screen, tab bar, head button, exit prompt, update check, page views. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	/**
	 * Looks up one of the home screen's row containers by id; the generic findViewById casts to
	 * ViewGroup at this call, so an id naming a plain view fails here.
	 */
	private static ViewGroup block(Main main, int id) {
		return main.findViewById(id);
	}

	/**
	 * Starts Main and waits until the news, shop and panicbuying blocks each have at least one
	 * child. Tests that read rows call this instead of start so the loads have finished.
	 */
	private Main startHome() {
		Main main = start(Main.class);
		waitFor(() -> block(main, R.id.main_news).getChildCount() > 0 && block(main, R.id.main_shop).getChildCount() > 0
				&& block(main, R.id.main_panicbuying).getChildCount() > 0);
		return main;
	}

	@Test
	public void homeShowsThreeRowsOfEachBlockFromTheServer() {
		// The server's data gives three rows per block, and each row is checked through its own
		// view ids.
		Main main = startHome();
		assertEquals(3, block(main, R.id.main_news).getChildCount());
		assertEquals(3, block(main, R.id.main_shop).getChildCount());
		assertEquals(3, block(main, R.id.main_panicbuying).getChildCount());
		ViewGroup news = block(main, R.id.main_news);
		assertEquals("【活动】新版本「风云再起」今日上线", ((TextView) news.getChildAt(0).findViewById(R.id.main_news_list_title)).getText().toString());
		android.text.Spanned title = (android.text.Spanned) ((TextView) news.getChildAt(0).findViewById(R.id.main_news_list_title)).getText();
		// The literal has its top bit set, so as a Java int it is negative; it must match the
		// span's colour int exactly, alpha byte included.
		assertEquals(0xffc000dd, title.getSpans(0, 4, android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals("100阅|5分享", ((TextView) news.getChildAt(0).findViewById(R.id.main_news_list_count)).getText().toString());
		// the third news has an out link: the mark instead of the counts
		assertTrue(shown(news.getChildAt(2).findViewById(R.id.main_news_list_outlink)));
		assertFalse(shown(news.getChildAt(2).findViewById(R.id.main_news_list_count)));
		assertEquals("豪华坐骑", ((TextView) block(main, R.id.main_shop).getChildAt(1).findViewById(R.id.main_item_shop_name)).getText().toString());
		assertEquals("300点券", ((TextView) block(main, R.id.main_shop).getChildAt(1).findViewById(R.id.main_item_shop_price)).getText().toString());
		assertEquals("限时神兵", ((TextView) block(main, R.id.main_panicbuying).getChildAt(0).findViewById(R.id.main_item_p_name)).getText().toString());
		// Once rows arrive the news loading view is hidden; in the unreachable-server test it
		// stays shown.
		assertFalse(shown(main.findViewById(R.id.main_loading_news)));
	}

	@Test
	public void rowsOpenTheirScreens() {
		Main main = startHome();
		block(main, R.id.main_news).getChildAt(0).performClick();
		// getNextStartedActivity removes the oldest queued intent, so each click is read straight
		// after it, or a later read would get an earlier screen.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), intent.getComponent().getClassName());
		// The extra key differs by screen: news rows use news_id, while shop and panicbuying rows
		// use id. The default of 0 would show that the extra is absent.
		assertEquals(1, intent.getIntExtra("news_id", 0));
		block(main, R.id.main_shop).getChildAt(1).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopItemInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The second shop row carries 102 and the second panicbuying row carries 202, so the id
		// comes from the row's data.
		assertEquals(102, intent.getIntExtra("id", 0));
		block(main, R.id.main_panicbuying).getChildAt(1).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PanicBuyingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(202, intent.getIntExtra("id", 0));
	}

	@Test
	public void emptyListsHideTheirBlocks() throws Exception {
		// Both arrays are emptied before start, so the very first load sees no rows; put returns
		// the JSONObject, which lets the calls chain.
		server.getData().put("news", new org.json.JSONArray()).put("items", new org.json.JSONArray());
		Main main = start(Main.class);
		// The wait needs three toasts and a hidden panicbuying block before the other blocks and
		// the latest toast text are checked.
		waitFor(() -> !shown(main.findViewById(R.id.main_panicbuying)) && ShadowToast.shownToastCount() == 3);
		assertFalse(shown(main.findViewById(R.id.main_news)));
		assertFalse(shown(main.findViewById(R.id.main_shop)));
		assertEquals(main.getString(R.string.load_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerShowsTheNetworkError() {
		// Nothing normally listens on port 1 of the loopback address, so the loads fail. The
		// property has to be set before start to take effect.
		System.setProperty("bfo.host", "127.0.0.1:1");
		Main main = start(Main.class);
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(main.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main.findViewById(R.id.main_loading_news)));
	}

	@Test
	public void updateCheckAtStartIsSilentUnlessTheServerHasANewerVersion() throws Exception {
		startHome();
		// With the server's default version, no dialog is present even after pass(300), so the
		// start-up check stays silent.
		pass(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Raising VersionCode to 2 makes the second start show the update dialog, whose message is
		// the server's update log.
		server.getData().getJSONObject("update").put("VersionCode", 2);
		startHome();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("1. 首页改版\n2. 修复已知问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void tabBarOpensEachTabAndClosesTheCurrentOne() {
		// tabs and buttons are parallel arrays: index t pairs a screen with its own footbar
		// button, so the two orders must stay matched.
		Class<?>[] tabs = { Main.class, MainNews.class, ShopCenterActivity.class, PanicBuyingActivity.class, MainMore.class };
		int[] buttons = { R.id.main_footbar_home, R.id.main_footbar_news, R.id.main_footbar_shop, R.id.main_footbar_secKill, R.id.main_footbar_more };
		for (int t = 0; t < tabs.length; t++) {
			@SuppressWarnings("unchecked")
			android.app.Activity screen = start((Class<android.app.Activity>) tabs[t]);
			// the current tab is highlighted
			assertEquals(R.drawable.widget_bar_bg_c, shadowOf(screen.findViewById(buttons[t]).getBackground()).getCreatedFromResId());
			// Each other button is clicked on the same screen instance. Each click must start the
			// paired screen and leave the current one finishing.
			for (int b = 0; b < buttons.length; b++) {
				if (b == t)
					continue;
				screen.findViewById(buttons[b]).performClick();
				assertEquals(tabs[b].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
				assertTrue(screen.isFinishing());
			}
		}
	}

	@Test
	public void headButtonOpensMemberCentreOrLogin() {
		Main main = start(Main.class);
		// Without a login the head button opens SysLogin2; after setLogin(true) the same button
		// opens the member centre.
		main.findViewById(R.id.main_head_bind).performClick();
		assertEquals(SysLogin2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		app(main).setLogin(true);
		main.findViewById(R.id.main_head_bind).performClick();
		assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeExiting() {
		// Main is started first so the test can show that confirming the exit from another screen
		// also finishes Main.
		Main main = start(Main.class);
		MainMore more = start(MainMore.class);
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the prompt and leaves MainMore running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		assertFalse(more.isFinishing());
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back press opens a new prompt; its positive button finishes both MainMore and
		// Main.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> more.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void screensReportPageViewsOnResumeAndPause() {
		// setup runs the lifecycle through resume and pause follows. The log tag must hold exactly
		// these two lines in this order, so any extra line fails the check.
		org.robolectric.android.controller.ActivityController<Main> c = org.robolectric.Robolectric.buildActivity(Main.class).setup();
		c.pause();
		List<String> logs = ShadowLog.getLogsForTag("FrontiaStatistics").stream().map(l -> l.msg).collect(Collectors.toList());
		assertEquals(List.of("pageviewStart Main 首页", "pageviewEnd Main 首页"), logs);
	}
}
