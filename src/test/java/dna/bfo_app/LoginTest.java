/*
 * Tests of the two login screens, driven through the sign-in SDK's dialogs: SysLogin2 with its
 * form, and SysLogin, whose password step is a dialog. The woa.check property picks the extra
 * verification step the SDK asks for (ecard, ekey, a8ekey or verifycode), and noSdkStep clears it
 * after each test. type fills in and submits the SysLogin2 form; sdkDialog and press then walk
 * through each dialog, waiting for it to show and then to close. Dialog fields are found by fixed
 * view ids: 1 and 3 for account and password, 10 upward for digits, and 20 for the verify code.
 */
package dna.bfo_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.snda.woa.android.OpenAPI;

import dna.bfo_app.ui.SysLogin;
import dna.bfo_app.ui.SysLogin2;

/** The login screens with the sign-in SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	/**
	 * Runs after every test. System properties outlive a test, so without this a verification step
	 * set by one test would carry into the next.
	 */
	@After
	public void noSdkStep() {
		System.clearProperty("woa.check");
	}

	/**
	 * Opens a new SysLogin2, types both fields and presses login without waiting, so callers wait
	 * for the outcome themselves.
	 */
	private static SysLogin2 type(String account, String password) {
		SysLogin2 login = start(SysLogin2.class);
		((EditText) login.findViewById(R.id.etUserName2)).setText(account);
		((EditText) login.findViewById(R.id.etPwd)).setText(password);
		login.findViewById(R.id.btnLogin2).performClick();
		return login;
	}

	private static boolean formShown(SysLogin2 login) {
		// The form is child 0 of the switcher; the failure tests wait for it to come back.
		return ((ViewSwitcher) login.findViewById(R.id.logindialog_view_switcher2)).getDisplayedChild() == 0;
	}

	/** The SDK's dialog, once it shows. */
	private static AlertDialog sdkDialog() {
		// Requires the latest dialog to be showing as well, so a dialog that was just dismissed is
		// not returned again.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks the button and waits until that dialog has closed, so the next sdkDialog call cannot
	 * pick up the same dialog.
	 */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void loginSendsTheAreaAndOffersQuickLoginNextTime() throws Exception {
		SysLogin2 login = start(SysLogin2.class);
		((Spinner) login.findViewById(R.id.etArea2)).setSelection(1);
		// Selecting index 1 picks the second area. The always-true wait gives queued work a turn
		// before the fields are typed.
		waitFor(() -> true);
		((EditText) login.findViewById(R.id.etUserName2)).setText("player1");
		((EditText) login.findViewById(R.id.etPwd)).setText("secret");
		login.findViewById(R.id.btnLogin2).performClick();
		waitFor(() -> login.isFinishing());
		assertTrue(app(login).isLogin());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// the server knows the chosen area
		dna.bfo_app.ui.UserInfoActivity info = start(dna.bfo_app.ui.UserInfoActivity.class);
		// The area name shown in the member centre proves that the chosen area reached the server.
		waitFor(() -> ((TextView) info.findViewById(R.id.user_info_areaname)).getText().toString().equals("世界大会"));
		// After Logout the reopened form offers quick login, with both login_uly rows hidden; one
		// click then logs in without typing.
		app(login).Logout();
		SysLogin2 again = start(SysLogin2.class);
		assertEquals("快捷登录", ((Button) again.findViewById(R.id.btnLogin2)).getText().toString());
		assertFalse(shown(again.findViewById(R.id.login_uly22)));
		assertFalse(shown(again.findViewById(R.id.login_uly23)));
		again.findViewById(R.id.btnLogin2).performClick();
		waitFor(() -> again.isFinishing());
		assertTrue(app(again).isLogin());
	}

	@Test
	public void emptyOrRefusedLoginsBringTheFormBack() throws Exception {
		// An empty password fails with a toast, and the form comes back.
		SysLogin2 empty = type("player1", "");
		waitFor(() -> formShown(empty) && ShadowToast.shownToastCount() > 0);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(app(empty).isLogin());
		// With an empty areas array the server refuses the login; the form returns with the
		// password field cleared.
		server.getData().put("areas", new JSONArray());
		SysLogin2 refused = type("player1", "secret");
		waitFor(() -> formShown(refused) && "所选大区没有您的角色".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) refused.findViewById(R.id.etPwd)).getText().toString());
		assertFalse(app(refused).isLogin());
		System.setProperty("woa.check", "ecard"); // refused after the card step
		SysLogin2 card = type("player1", "secret");
		// With ecard set, the card dialog takes three digits at ids 10 to 12. After it is
		// submitted the login is refused and the form returns with its close button.
		AlertDialog digits = sdkDialog();
		for (int i = 0; i < 3; i++)
			((EditText) digits.findViewById(10 + i)).setText("1" + i);
		press(digits, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> formShown(card) && shown(card.findViewById(R.id.login_close_button2)));
	}

	@Test
	public void securityCardDialogReopensWithMissingDigitsAndThenLogsIn() {
		System.setProperty("woa.check", "ecard");
		SysLogin2 login = type("player1", "secret");
		AlertDialog card = sdkDialog();
		((EditText) card.findViewById(10)).setText("12");
		((EditText) card.findViewById(11)).setText("34");
		// Only two of the three digits are filled, so the SDK shows a warning. Closing the warning
		// reopens the card dialog with the typed digits kept.
		press(card, DialogInterface.BUTTON_POSITIVE);
		AlertDialog warning = sdkDialog();
		assertEquals("请输入所有提示位置的数字", shadowOf(warning).getMessage().toString());
		press(warning, DialogInterface.BUTTON_POSITIVE);
		AlertDialog again = sdkDialog();
		// The first digit survives the reopening, so only the third digit is typed before
		// submitting again.
		assertEquals("12", ((EditText) again.findViewById(10)).getText().toString());
		((EditText) again.findViewById(12)).setText("56");
		press(again, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> login.isFinishing());
		assertTrue(app(login).isLogin());
	}

	@Test
	public void dynamicPasswordDialogsTakeDigitsOrAChallengeAnswer() {
		System.setProperty("woa.check", "ekey");
		SysLogin2 digits = type("player1", "secret");
		AlertDialog perDigit = sdkDialog();
		// ekey asks for four digits, one per field, at ids 10 to 13.
		for (int i = 0; i < 4; i++)
			((EditText) perDigit.findViewById(10 + i)).setText(String.valueOf(i));
		press(perDigit, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> digits.isFinishing());
		app(digits).Logout();
		// Logout together with clearPwdLoginData resets the saved login, so the next attempt goes
		// through a verification dialog again.
		OpenAPI.clearPwdLoginData(digits);
		System.setProperty("woa.check", "a8ekey");
		SysLogin2 challenge = type("player1", "secret");
		AlertDialog single = sdkDialog();
		// a8ekey shows a single answer field: id 11 is absent and the whole answer goes into id
		// 10.
		assertEquals(null, single.findViewById(11));
		((EditText) single.findViewById(10)).setText("987654");
		press(single, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> challenge.isFinishing());
		assertTrue(app(challenge).isLogin());
	}

	@Test
	public void cancellingTheVerifyCodeBringsTheFormBackWithoutAnError() {
		System.setProperty("woa.check", "verifycode");
		SysLogin2 login = type("player1", "secret");
		AlertDialog code = sdkDialog();
		// The verify code field is the EditText with id 20.
		assertTrue(code.findViewById(20) instanceof EditText);
		// The toast count is taken before cancelling so the test can show that cancelling adds no
		// error toast.
		int toasts = ShadowToast.shownToastCount();
		press(code, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> shown(login.findViewById(R.id.login_close_button2)));
		assertTrue(formShown(login));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(app(login).isLogin());
	}

	@Test
	public void sysLoginUsesThePasswordDialog() {
		SysLogin login = start(SysLogin.class);
		login.findViewById(R.id.btnLogin).performClick();
		// SysLogin opens its own password dialog, with the account at id 1 and the password at id
		// 3.
		AlertDialog dialog = sdkDialog();
		((EditText) dialog.findViewById(1)).setText("player1");
		((EditText) dialog.findViewById(3)).setText("secret");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> login.isFinishing());
		assertTrue(app(login).isLogin());
		// getUserName reads back the account name the SDK stored for this context.
		assertEquals("player1", OpenAPI.getUserName(login));
	}

	@Test
	public void sysLoginPasswordDialogTakesEnterToMoveOnAndToLogIn() {
		SysLogin login = start(SysLogin.class);
		login.findViewById(R.id.btnLogin).performClick();
		AlertDialog dialog = sdkDialog();
		EditText account = dialog.findViewById(1);
		account.setText("player1");
		// Enter in the account field leaves its text unchanged. Enter in the password field
		// submits, which closes the dialog and finishes the screen.
		account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("player1", account.getText().toString());
		EditText password = dialog.findViewById(3);
		password.setText("secret");
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> login.isFinishing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sysLoginPasswordDialogAsksAgainForAnEmptyPassword() {
		SysLogin login = start(SysLogin.class);
		login.findViewById(R.id.btnLogin).performClick();
		AlertDialog dialog = sdkDialog();
		((EditText) dialog.findViewById(1)).setText("player1");
		// Submitting without a password shows a warning. Once the warning is closed, the password
		// dialog reopens with the account kept.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		AlertDialog warning = sdkDialog();
		assertEquals("请输入您要绑定的通行证账号和密码", shadowOf(warning).getMessage().toString());
		press(warning, DialogInterface.BUTTON_POSITIVE);
		AlertDialog again = sdkDialog();
		assertEquals("player1", ((EditText) again.findViewById(1)).getText().toString());
		// Cancelling the reopened dialog leaves the user logged out, with the close button and the
		// login button shown.
		press(again, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> shown(login.findViewById(R.id.login_close_button)));
		assertFalse(app(login).isLogin());
		assertTrue(shown((View) login.findViewById(R.id.btnLogin)));
	}
}
