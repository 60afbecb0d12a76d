/*
 * Exercises the shop centre, item detail, flash sale and points conversion screens against the
 * test server, reading its data back to check what a purchase took. item and balance read
 * server.getData() directly, and item hands back the stored entry, so a put on it changes what the
 * next request sees. Purchases follow one order: press buy, take the toast count, confirm the
 * dialog, then wait for a toast beyond that count. The flash-sale tests read countdowns as seconds
 * and drive swipes and timers through the main looper.
 */
package dna.bfo_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dna.bfo_app.ui.MainConversionActivity;
import dna.bfo_app.ui.PanicBuyingActivity;
import dna.bfo_app.ui.ShopCenterActivity;
import dna.bfo_app.ui.ShopItemInfoActivity;
import dna.bfo_app.ui.SysLogin2;
import dna.bfo_app.widget.ScrollLayout;

/** The shop centre, item detail, flash sale and points conversion. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private JSONObject item(int id) throws Exception {
		// The loop has no bound: an id the items lack runs off the array's end, where
		// getJSONObject throws a JSONException.
		for (int i = 0;; i++)
			if (server.getData().getJSONArray("items").getJSONObject(i).getInt("Id") == id)
				return server.getData().getJSONArray("items").getJSONObject(i);
	}

	private int balance(String key) throws Exception {
		return server.getData().getJSONObject("member").getInt(key);
	}

	/** Confirms the latest UIDialog, checking its message. */
	private static void confirm(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(message, text(dialog.findViewById(R.id.uidialog_message).getRootView(), R.id.uidialog_message));
		dialog.findViewById(R.id.uidialog_positive).performClick();
	}

	private static String toastAfter(int count) {
		// count must be taken before the action that shows the toast. Waiting for "more than
		// count" then skips any toast already shown, so an earlier toast cannot pass for the
		// answer.
		waitFor(() -> ShadowToast.shownToastCount() > count);
		return ShadowToast.getTextOfLatestToast();
	}

	private static ShopItemInfoActivity detail(int id) {
		ShopItemInfoActivity a = start(ShopItemInfoActivity.class, new Intent().putExtra("id", id));
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.shop_item_info_itemname).length() > 0);
		return a;
	}

	@Test
	public void shopCentreShowsTheShopItemsAndOpensOne() {
		ShopCenterActivity shop = start(ShopCenterActivity.class);
		GridView grid = shop.findViewById(R.id.shopcenter_gridview);
		// The child count check waits for the grid to lay out, since getChildAt gives null before
		// any child exists.
		waitFor(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() > 0);
		assertTrue(shown(grid));
		assertEquals("经验加倍卡", text(grid.getChildAt(0), R.id.shopcenter_itemname));
		assertEquals("5豪毛", text(grid.getChildAt(2), R.id.shopcenter_itemprice));
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopItemInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(102, intent.getIntExtra("id", 0));
	}

	@Test
	public void itemDetailShowsStockAndCountButtons() throws Exception {
		View v = detail(103).getWindow().getDecorView();
		assertEquals("复活药水", text(v, R.id.shop_item_info_itemname));
		assertEquals("5", text(v, R.id.shop_item_info_itemprice));
		assertEquals("豪毛", text(v, R.id.shop_item_info_itemunit));
		assertEquals("库存充足", text(v, R.id.shop_item_info_itemkc));
		v.findViewById(R.id.shop_item_info_addcount).performClick();
		v.findViewById(R.id.shop_item_info_addcount).performClick();
		assertEquals("3", text(v, R.id.shop_item_info_count));
		// Three presses of minus from 3 would reach 0, but the count stops at 1.
		for (int i = 0; i < 3; i++)
			v.findViewById(R.id.shop_item_info_mincount).performClick();
		assertEquals("1", text(v, R.id.shop_item_info_count));
		// Changing the server's stock alone leaves the screen as it was; the head refresh button
		// reloads it.
		item(103).put("Quantity", 42);
		v.findViewById(R.id.head_refresh).performClick();
		waitFor(() -> text(v, R.id.shop_item_info_itemkc).equals("库存:42"));
		View single = detail(102).getWindow().getDecorView();
		assertEquals("库存:120", text(single, R.id.shop_item_info_itemkc));
		assertFalse(shown(single.findViewById(R.id.shop_item_info_addcount)));
		assertEquals("暂无库存", text(detail(104).getWindow().getDecorView(), R.id.shop_item_info_itemkc));
	}

	@Test
	public void buyingTakesTheCurrencyAndStockOnTheServer() throws Exception {
		ShopItemInfoActivity a = detail(103);
		a.findViewById(R.id.shop_item_info_buy).performClick();
		// Without a login the buy button opens the login screen.
		assertEquals(SysLogin2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login();
		a.findViewById(R.id.shop_item_info_addcount).performClick();
		a.findViewById(R.id.shop_item_info_buy).performClick();
		int toasts = ShadowToast.shownToastCount();
		// Two at 5 豪毛 each make the 10 in the message.
		confirm("确定花10豪毛购买2个复活药水吗？");
		assertEquals("购买成功,道具请登录游戏领取", toastAfter(toasts));
		// 490 is the balance less the 10 just spent; the stock likewise falls by the 2 bought, to
		// 798.
		assertEquals(490, balance("CurrentHaomao"));
		assertEquals(798, item(103).getInt("Quantity"));
	}

	@Test
	public void buyingRefusalsShowTheServerMessageOrTheLogin() throws Exception {
		login();
		ShopItemInfoActivity a = detail(101);
		// Forty presses from 1 make 41, and at 30 点券 each the cost is 41 × 30 = 1230.
		for (int i = 0; i < 40; i++)
			a.findViewById(R.id.shop_item_info_addcount).performClick();
		a.findViewById(R.id.shop_item_info_buy).performClick();
		int toasts = ShadowToast.shownToastCount();
		confirm("确定花1230点券购买41个经验加倍卡吗？");
		assertEquals("您的点券不足", toastAfter(toasts));
		// A refused purchase leaves the balance of 1000 点券 as it was, which is under the 1230
		// asked.
		assertEquals(1000, balance("CurrentDq"));
		stopServer();
		startServer(); // the session is gone
		ShopItemInfoActivity gone = detail(103);
		// The app still holds its old session, so it asks for confirmation, and only the server's
		// not-logged-in answer sends it to the login screen.
		gone.findViewById(R.id.shop_item_info_buy).performClick();
		confirm("确定花5豪毛购买1个复活药水吗？");
		waitFor(() -> shadowOf(gone).peekNextStartedActivity() != null);
		assertEquals(SysLogin2.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());
	}

	private static View page(ScrollLayout pages, int i) {
		return pages.getChildAt(i);
	}

	private static int secondsLeft(View page) {
		// Adds up the hours, minutes and seconds fields, so 04:59:58 gives 4×3600 + 59×60 + 58 =
		// 17998.
		return Integer.parseInt(text(page, R.id.panicbuying_item_itemhh)) * 3600 + Integer.parseInt(text(page, R.id.panicbuying_item_itemmm)) * 60
				+ Integer.parseInt(text(page, R.id.panicbuying_item_itemss));
	}

	@Test
	public void flashSaleShowsEachItemsStateOnItsPage() throws Exception {
		PanicBuyingActivity a = start(PanicBuyingActivity.class, new Intent().putExtra("id", 202));
		ScrollLayout pages = a.findViewById(R.id.panicbuying_scrolllayout);
		waitFor(() -> pages.getChildCount() == 4);
		// Opened with item 202, the layout scrolls one page width, to page 1. The width check
		// keeps a zero-width layout, whose scroll is also 0, from passing before layout.
		waitFor(() -> pages.getScrollX() == pages.getWidth() && pages.getWidth() > 0); // opened on the item's page
		// live countdown that ticks every second
		View live = page(pages, 0);
		assertTrue(shown(live.findViewById(R.id.panicbuying_item_itemtiming)));
		int left = secondsLeft(live);
		// Page 0's sale ends 5 hours on, read here less than a minute after loading.
		assertTrue(left > 5 * 3600 - 60 && left <= 5 * 3600);
		// Sleeping past one second makes sure at least one tick is due before the wait.
		Thread.sleep(1100);
		waitFor(() -> secondsLeft(live) < left);
		assertTrue(text(page(pages, 1), R.id.panicbuying_item_itemtimevalue).endsWith(" 结束"));
		assertTrue(text(page(pages, 2), R.id.panicbuying_item_itemtimevalue).endsWith(" 开始"));
		assertFalse(shown(page(pages, 2).findViewById(R.id.panicbuying_item_btns)));
		assertEquals("已结束", text(page(pages, 3), R.id.panicbuying_item_itemtimevalue));
		// the dots mark the page
		android.view.ViewGroup dots = page(pages, 1).findViewById(R.id.panicbuying_item_dots);
		assertEquals(4, dots.getChildCount());
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).findViewById(R.id.panicbuying_item_dot).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).findViewById(R.id.panicbuying_item_dot).getBackground()).getCreatedFromResId());
		// a swipe to the left shows the next page
		long t = android.os.SystemClock.uptimeMillis();
		// Five x positions from 300 to 60, 20 ms apart: a drag of 240 pixels to the left.
		int[] xs = { 300, 250, 150, 60, 60 };
		// Action 0 is ACTION_DOWN, 1 ACTION_UP and 2 ACTION_MOVE, so the first event presses, the
		// last lifts and the three between move.
		for (int i = 0; i < xs.length; i++)
			pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, i == 0 ? 0 : i == xs.length - 1 ? 1 : 2, xs[i], 200, 0));
		// At most 40 rounds of 50 ms, two seconds in all, for the scroll to land on page 2.
		for (int i = 0; i < 40 && pages.getScrollX() != 2 * pages.getWidth(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			pages.computeScroll(); // as each drawn frame does
		}
		assertEquals(2 * pages.getWidth(), pages.getScrollX());
	}

	@Test
	public void flashSaleBuysAndShares() throws Exception {
		login();
		PanicBuyingActivity a = start(PanicBuyingActivity.class);
		ScrollLayout pages = a.findViewById(R.id.panicbuying_scrolllayout);
		waitFor(() -> pages.getChildCount() == 4);
		View p = page(pages, 0);
		p.findViewById(R.id.panicbuying_item_addcount).performClick();
		// One press from 1 makes 2, and 198 for 2 is 99 点券 each.
		assertEquals("198点券", text(p, R.id.panicbuying_item_total));
		p.findViewById(R.id.panicbuying_item_buy).performClick();
		confirm("确定花198点券购买2个限时神兵吗？");
		waitFor(() -> text(p, R.id.panicbuying_item_itemkc).equals("48"));
		assertEquals(802, balance("CurrentDq"));
		// an emptied count buys one, and the minus button sets it back to one
		((TextView) p.findViewById(R.id.panicbuying_item_count)).setText("");
		p.findViewById(R.id.panicbuying_item_buy).performClick();
		// The message keeps the total of 198 from before and shows the count empty, yet the stock
		// still falls by one, to 47.
		confirm("确定花198点券购买个限时神兵吗？");
		waitFor(() -> text(p, R.id.panicbuying_item_itemkc).equals("47"));
		((TextView) p.findViewById(R.id.panicbuying_item_count)).setText("");
		p.findViewById(R.id.panicbuying_item_mincount).performClick();
		assertEquals("1", text(p, R.id.panicbuying_item_count));
		p.findViewById(R.id.panicbuying_item_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT; the send intent's subject is the item
		// name.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("限时神兵", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.game.example"));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flashSaleOfflineShowsTheNoConnectionView() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = start(PanicBuyingActivity.class);
		assertTrue(shown(a.findViewById(R.id.panicbuying_loading_noconnect)));
		assertFalse(shown(a.findViewById(R.id.panicbuying_loading_load1)));
	}

	@Test
	public void conversionExchangesPointsForItems() throws Exception {
		login();
		MainConversionActivity a = start(MainConversionActivity.class);
		ListView list = a.findViewById(R.id.frame_listview_conversion);
		waitFor(() -> list.getChildCount() == 3);
		View row = list.getChildAt(0);
		assertEquals("积分礼包", text(row, R.id.conversion_item_title));
		row.findViewById(R.id.conversion_item_addcount).performClick();
		// One press makes 2, so a total of 200 means 100 积分 each.
		assertEquals("200", text(row, R.id.conversion_item_total));
		((TextView) row.findViewById(R.id.conversion_item_count)).setText("3");
		// The total follows text typed into the count field, not only the buttons: 3 × 100 = 300.
		assertEquals("300", text(row, R.id.conversion_item_total));
		row.findViewById(R.id.conversion_item_buy).performClick();
		int toasts = ShadowToast.shownToastCount();
		confirm("确定花300积分兑换3个积分礼包吗？");
		assertEquals("兑换成功，道具请登录游戏领取", toastAfter(toasts));
		assertEquals(1700, balance("CurrentScore"));
		// an emptied count asks the server for none, which refuses
		((TextView) row.findViewById(R.id.conversion_item_count)).setText("");
		row.findViewById(R.id.conversion_item_buy).performClick();
		int refusals = ShadowToast.shownToastCount();
		// Unlike the flash sale page, where an empty count bought one, the total here reads 0.
		confirm("确定花0积分兑换个积分礼包吗？");
		assertEquals("数量不正确", toastAfter(refusals));
	}

	@Test
	public void liveCountdownsRunApartAndStopWithThePage() throws Exception {
		// Item 202, on page 1, now ends 3 seconds after the server answers. The copy with Id 205,
		// added last, gives a fifth page that ends 26 hours ahead.
		item(202).put("EndTime", "now+3s");
		server.getData().getJSONArray("items").put(new JSONObject(item(202).toString()).put("Id", 205).put("EndTime", "now+26h"));
		// buildActivity keeps the controller, which the test needs to pause, stop and destroy the
		// screen later.
		ActivityController<PanicBuyingActivity> c = Robolectric.buildActivity(PanicBuyingActivity.class).setup();
		ScrollLayout pages = c.get().findViewById(R.id.panicbuying_scrolllayout);
		waitFor(() -> pages.getChildCount() == 5);
		long t = System.currentTimeMillis();
		View day = page(pages, 4);
		int left = secondsLeft(day);
		assertTrue(left > 26 * 3600 - 60 && left <= 26 * 3600); // the hours count the day too
		// one item's end leaves the others counting down, a second each second
		waitFor(() -> text(page(pages, 1), R.id.panicbuying_item_itemtimevalue).endsWith(" 结束"));
		// Waits until 4 seconds after t, however long the end took to show, or not at all if that
		// time has already passed.
		pass(Math.max(0, t + 4000 - System.currentTimeMillis()));
		int later = secondsLeft(day);
		// Over about 4 seconds the countdown should drop by 4; the range 3 to 5 allows for a tick
		// just before or after either reading.
		assertTrue(left - later >= 3 && left - later <= 5);
		// a pause does not stop them; leaving the page stops them all
		c.pause().stop().start().resume();
		// After the pause, stop, start and resume cycle, sleeping past a second makes a tick due
		// again.
		Thread.sleep(1100);
		waitFor(() -> secondsLeft(day) < later);
		c.pause().stop().destroy();
		pass(100);
		int last = secondsLeft(page(pages, 0));
		pass(1500);
		// 1.5 seconds would hold at least one tick if any timer still ran, so an unchanged reading
		// shows that all of them stopped.
		assertEquals(last, secondsLeft(page(pages, 0)));
	}
}
