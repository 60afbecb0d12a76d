/*
 * Tests the lottery screen against ApiServer. The cases cover a draw that spins to the server's
 * prize and shows the new balance, prize lists longer or shorter than the twelve cells, a shake,
 * drawing without a login, failed draws and an offline start. open builds the screen and waits
 * until the prize tags and the unit price have loaded. confirmDraw taps start and accepts the
 * confirmation dialog, so each test acts on a loaded screen.
 */
package dna.bfo_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import dna.bfo_app.ui.MainDrawActivity;
import dna.bfo_app.ui.SysLogin2;

/** The lottery. */
@RunWith(RobolectricTestRunner.class)
public class DrawTest extends AppTest {

	/**
	 * The twelve prize cells; once loaded, each carries a prize id in its tag.
	 */
	private static final int[] CELLS = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9,
			R.id.tv10, R.id.tv11, R.id.tv12 };

	private static String text(MainDrawActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ActivityController<MainDrawActivity> open() {
		ActivityController<MainDrawActivity> c = Robolectric.buildActivity(MainDrawActivity.class).setup();
		// The first cell's tag shows that the prizes arrived, and the price text shows that the
		// cost arrived.
		waitFor(() -> c.get().findViewById(R.id.tv1).getTag() != null && text(c.get(), R.id.main_draw_unitPrice).equals("每次抽奖需消耗10豪毛"));
		return c;
	}

	private static Dialog confirmDraw(MainDrawActivity a) {
		a.findViewById(R.id.btnStart).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The dialog text is checked before confirming, so a changed price message fails here.
		assertEquals("每次抽奖消耗10豪毛,继续吗？", ((TextView) confirm.findViewById(R.id.uidialog_message)).getText().toString());
		confirm.findViewById(R.id.uidialog_positive).performClick();
		return confirm;
	}

	@Test
	public void drawSpinsToTheServersPrizeAndShowsTheNewBalance() throws Exception {
		login();
		ActivityController<MainDrawActivity> c = open();
		MainDrawActivity a = c.get();
		// The server's member starts with 500, and one draw costs 10, so 490 is expected
		// afterwards.
		waitFor(() -> text(a, R.id.main_draw_CurrentHaomao).equals("您还剩余500豪毛"));
		a.findViewById(R.id.tv3).performClick();
		// Tapping a cell shows its prize name in a dialog; the third cell holds the prize named
		// 经验卡.
		assertEquals("经验卡", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.uidialog_message)).getText().toString());
		Dialog confirm = confirmDraw(a);
		a.findViewById(R.id.btnStart).performClick(); // no second draw while the first is on its way
		// The latest dialog is still the confirm dialog, so the second tap opened nothing.
		assertEquals(confirm, ShadowDialog.getLatestDialog());
		// the wheel goes on after the screen is left and shown again mid-spin
		waitFor(() -> spinning(a));
		// Pausing and stopping the screen mid-spin, then bringing it back, must not keep the wheel
		// from reaching the prize.
		c.pause().stop().start().resume();
		// Allows up to 20 s, twice the default, for the whole spin to finish and the prize dialog
		// to open.
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing(), 20);
		assertEquals("您还剩余490豪毛", text(a, R.id.main_draw_CurrentHaomao));
		// The server's own record confirms the charge, not only the screen text.
		assertEquals(490, server.getData().getJSONObject("member").getInt("CurrentHaomao"));
		// the wheel stopped on the drawn prize's cell, and the dialog names it
		int stopped = -1;
		// A highlighted cell is drawn at alpha 80; the last such cell is taken as where the wheel
		// stopped.
		for (int i = 0; i < CELLS.length; i++)
			if (((ImageView) a.findViewById(CELLS[i])).getImageAlpha() == 80)
				stopped = i;
		int prizeId = (Integer) a.findViewById(CELLS[stopped]).getTag();
		JSONArray items = server.getData().getJSONArray("items");
		String name = null;
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getInt("Id") == prizeId)
				name = items.getJSONObject(i).getString("ItemName");
		Dialog prize = ShadowDialog.getLatestDialog();
		assertEquals("恭喜您抽中了：" + name + ",道具请登录游戏领取。", ((TextView) prize.findViewById(R.id.uidialog_message)).getText().toString());
		prize.findViewById(R.id.uidialog_positive).performClick();
		// Closing the prize dialog restores the start button's image and the stopped cell's full
		// alpha of 255.
		assertEquals(R.drawable.btndraw, shadowOf(a.findViewById(R.id.btnStart).getBackground()).getCreatedFromResId());
		assertEquals(255, ((ImageView) a.findViewById(CELLS[stopped])).getImageAlpha());
	}

	/**
	 * True when any cell is highlighted, which shows the wheel has started.
	 */
	private static boolean spinning(MainDrawActivity a) {
		for (int cell : CELLS)
			if (((ImageView) a.findViewById(cell)).getImageAlpha() == 80)
				return true;
		return false;
	}

	@Test
	public void wheelsOfMoreOrFewerPrizesThanCellsStillDraw() throws Exception {
		login();
		JSONArray items = server.getData().getJSONArray("items");
		List<JSONObject> prizes = new ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getInt("Type") == 4)
				prizes.add(items.getJSONObject(i));
		// The new prize copies the first one with a fresh id, so the server now offers thirteen
		// type-4 items.
		items.put(new JSONObject(prizes.get(0).toString()).put("Id", 499)); // a thirteenth prize
		// With thirteen prizes, the twelfth cell still holds the twelfth, so the extra prize is
		// left off the wheel.
		assertEquals(prizes.get(11).getInt("Id"), open().get().findViewById(R.id.tv12).getTag());
		// one prize on the wheel, while the server draws another
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getInt("Type") == 4)
				items.getJSONObject(i).put("Type", 0);
		// prizes holds the same objects as the server's items, so these puts change what the
		// server serves. The screen loads with only the first prize, and the second becomes the
		// only prize before the draw, so the server draws a prize that no cell shows.
		prizes.get(0).put("Type", 4);
		MainDrawActivity a = open().get();
		prizes.get(0).put("Type", 0);
		prizes.get(1).put("Type", 4);
		int toasts = ShadowToast.shownToastCount();
		confirmDraw(a);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// A drawn prize with no matching cell ends in this toast.
		assertEquals("无抽中项", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShakePastTheThresholdAsksToDraw() {
		// An accelerometer is added before login and open, so the screen finds one when it
		// registers its listener.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		login();
		MainDrawActivity a = open().get();
		// A sideways value of 3 stays under the shake threshold, so no dialog opens.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 3, 9.8f, 1 }).setTimestamp(1).build());
		assertEquals(null, ShadowDialog.getLatestDialog());
		// A sideways value of 14 passes the threshold and opens the same confirm dialog as the
		// start button.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 14, 9.8f, 1 }).setTimestamp(2).build());
		assertEquals("每次抽奖消耗10豪毛,继续吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.uidialog_message)).getText().toString());
	}

	@Test
	public void startWithoutALoginOpensTheLogin() {
		// Without a login, the prizes still load, but the cost shows as unknown.
		MainDrawActivity a = start(MainDrawActivity.class);
		waitFor(() -> a.findViewById(R.id.tv12).getTag() != null && text(a, R.id.main_draw_unitPrice).equals("每次抽奖需消耗未知豪毛"));
		// Empties the record of started activities, so the check below sees only what the start
		// tap opens.
		while (shadowOf(a).getNextStartedActivity() != null)
			; // the cost needs a login too
		a.findViewById(R.id.btnStart).performClick();
		assertEquals(SysLogin2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawFailuresGiveTheStartButtonBackOrTheLogin() throws Exception {
		login();
		// A balance below the cost of 10 makes the server refuse the draw.
		server.getData().getJSONObject("member").put("CurrentHaomao", 5);
		MainDrawActivity a = open().get();
		int toasts = ShadowToast.shownToastCount();
		confirmDraw(a);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("抽奖失败", ShadowToast.getTextOfLatestToast());
		// After the failure, the start button shows its normal image again, ready for another try.
		assertEquals(R.drawable.btndraw, shadowOf(a.findViewById(R.id.btnStart).getBackground()).getCreatedFromResId());
		stopServer();
		// A restarted server has no record of the earlier login, so the next draw is refused and
		// the login screen opens.
		startServer(); // the session is gone
		confirmDraw(a);
		// peek leaves the started intent in place for the get below.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(SysLogin2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineShowsTheNotConnectedText() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen shows the not-connected text in the price line.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainDrawActivity a = start(MainDrawActivity.class);
		assertEquals(a.getString(R.string.network_not_connected), text(a, R.id.main_draw_unitPrice));
	}
}
