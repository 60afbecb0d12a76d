/*
 * Tests of the More screen and of the feedback, help and push message screens. opened clicks an
 * entry and returns the started class name, or the data URI when the intent has no component, so
 * one helper covers both screens and web links. offline removes the shadow's active network before
 * MainMore starts, so entries that need the network show the not-connected toast. Some tests
 * change the server's data between clicks to show what is read again and what comes from the
 * cache.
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
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import dna.bfo_app.main.AppContext;
import dna.bfo_app.ui.FeedBack;
import dna.bfo_app.ui.HelpCenter;
import dna.bfo_app.ui.MainConversionActivity;
import dna.bfo_app.ui.MainDrawActivity;
import dna.bfo_app.ui.MainMore;
import dna.bfo_app.ui.PushMessage;
import dna.bfo_app.ui.SysLogin2;
import dna.bfo_app.ui.UserInfoActivity;

/** The More screen, feedback, help centre and push message. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTest {

	private static String opened(Activity from, int button) {
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Intents for web links carry only a data URI, so the component is checked first.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow connectivity manager reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void moreEntriesOpenTheirScreens() {
		MainMore more = start(MainMore.class);
		assertEquals(MainConversionActivity.class.getName(), opened(more, R.id.main_more_conversion));
		assertEquals(MainDrawActivity.class.getName(), opened(more, R.id.main_more_draw));
		assertEquals(FeedBack.class.getName(), opened(more, R.id.main_more_feedback));
		assertEquals(HelpCenter.class.getName(), opened(more, R.id.main_more_helpcenter));
		assertEquals(SysLogin2.class.getName(), opened(more, R.id.main_more_userinfo));
		assertTrue(opened(more, R.id.main_more_bfo).startsWith("http://")); // the official site
		assertEquals("http://baike.example", opened(more, R.id.main_more_baike));
		// After setLogin(true) the same user-info entry opens the member centre instead of the
		// login.
		app(more).setLogin(true);
		assertEquals(UserInfoActivity.class.getName(), opened(more, R.id.main_more_userinfo));
	}

	@Test
	public void offlineEntriesSayTheNetworkIsNotConnected() {
		offline();
		MainMore more = start(MainMore.class);
		more.findViewById(R.id.main_more_userinfo).performClick();
		assertEquals(more.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		// reset clears the first toast, so the second assertion cannot pass on the first toast's
		// text.
		ShadowToast.reset();
		more.findViewById(R.id.main_more_update).performClick();
		assertEquals(more.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateEntryShowsTheVersionAndChecksTheServer() throws Exception {
		MainMore more = start(MainMore.class);
		// The entry label includes the app version, 1.0 here.
		assertEquals("检测更新(V:1.0)", ((TextView) more.findViewById(R.id.main_more_update_tv)).getText().toString());
		more.findViewById(R.id.main_more_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您当前已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// VersionCode 3 with a new UpdateLog makes the check offer an update. Its message is the
		// log text, and accepting starts a view of the download URL.
		server.getData().getJSONObject("update").put("VersionCode", 3).put("UpdateLog", "新版本");
		more.findViewById(R.id.main_more_update).performClick();
		waitFor(() -> "新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		assertEquals("http://download.game.example/app.apk", shadowOf(more).getNextStartedActivity().getDataString());
	}

	@Test
	public void cleanCacheEmptiesTheCachedReplies() throws Exception {
		MainMore more = start(MainMore.class);
		AppContext app = app(more);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("type", 1);
		// The SHOPCENTER reply is stored under the files directory. After the item is renamed on
		// the server, the call with false still returns the old name, so that call is answered
		// from the stored copy.
		app.getResultData("SHOPCENTER", true, p);
		assertTrue(app.getFilesDir().list().length > 0);
		server.getData().getJSONArray("items").getJSONObject(0).put("ItemName", "改名了");
		assertFalse(((dna.bfo_app.bean.AppItemInfoList) app.getResultData("SHOPCENTER", false, p).getReturnObject())
				.getItemList().get(0).getItemName().equals("改名了"));
		// Clean empties the files directory, so the same call then returns the renamed item.
		more.findViewById(R.id.main_more_clean).performClick();
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.getFilesDir().list().length);
		assertEquals("改名了", ((dna.bfo_app.bean.AppItemInfoList) app.getResultData("SHOPCENTER", false, p).getReturnObject())
				.getItemList().get(0).getItemName());
	}

	@Test
	public void logoutShowsAfterAQuickLoginIsPossibleAndEndsTheLogin() {
		// Before any login the logout entry is hidden; after login() it shows.
		assertFalse(shown(start(MainMore.class).findViewById(R.id.main_more_loginout)));
		login();
		MainMore more = start(MainMore.class);
		assertTrue(shown(more.findViewById(R.id.main_more_loginout)));
		more.findViewById(R.id.main_more_loginout).performClick();
		assertFalse(app(more).isLogin());
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSentAndTheInputClearedOnOk() throws Exception {
		FeedBack feedback = start(FeedBack.class);
		EditText content = feedback.findViewById(R.id.feedback_content);
		// Tags are stripped before the feedback is sent, so the server stores only the bare text.
		content.setText("<p>商城打不开</p>");
		feedback.findViewById(R.id.feedback_sure).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("感谢您的反馈，我们会尽快处理", ((TextView) dialog.findViewById(R.id.uidialog_message)).getText().toString());
		assertEquals("商城打不开", server.getData().getJSONArray("feedback").getString(0));
		// The dialog's positive button clears the input.
		dialog.findViewById(R.id.uidialog_positive).performClick();
		assertEquals("", content.getText().toString());
		// an answer that comes after the screen is left shows nothing
		content.setText("还是打不开");
		feedback.findViewById(R.id.feedback_sure).performClick();
		// finish() right after sending means the reply arrives once the screen is gone. The server
		// still receives the second feedback, but the latest dialog is still the first one.
		feedback.finish();
		waitFor(() -> server.getData().optJSONArray("feedback").length() == 2);
		pass(300);
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		FeedBack feedback = start(FeedBack.class);
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("<br/> <b></b>");
		feedback.findViewById(R.id.feedback_sure).performClick();
		assertEquals("网络异常或者无反馈内容", ShadowToast.getTextOfLatestToast());
		// The sleep gives any request time to arrive before the server's feedback count is
		// checked.
		Thread.sleep(200);
		assertEquals(0, server.getData().getJSONArray("feedback").length());
	}

	@Test
	public void helpCentreShowsTheHelpAndBackCloses() {
		HelpCenter help = start(HelpCenter.class);
		// The body comes from the help_content string, the header shows the title, and head_back
		// finishes the screen.
		assertEquals(help.getString(R.string.help_content), ((TextView) help.findViewById(R.id.helpcenter_content)).getText().toString());
		assertEquals("帮助中心", ((TextView) help.findViewById(R.id.head_title)).getText().toString());
		help.findViewById(R.id.head_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void pushMessageShowsTheGivenText() {
		// The text arrives in the pushMessage extra and is shown unchanged.
		PushMessage push = start(PushMessage.class, new Intent().putExtra("pushMessage", "今晚8点停机维护"));
		assertEquals("今晚8点停机维护", ((TextView) push.findViewById(R.id.push_message_tv)).getText().toString());
	}
}
