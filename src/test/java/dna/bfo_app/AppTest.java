package dna.bfo_app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import dna.bfo_app.main.AppContext;
import dna.bfo_app.ui.SysLogin2;
import stubserver.ApiServer;

/**
 * Starts the API server stand-in for each test and points the app at it.
 */
public abstract class AppTest {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
		// Every request the app makes goes to this per-test server.
		System.setProperty("bfo.host", server.getAddress());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 10);
	}

	protected static void waitFor(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			// Runs the handler messages that worker threads have posted so far.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Gives worker threads time to reply before the next pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the given time pass, then runs what the main looper holds by then. */
	protected static void pass(long millis) throws InterruptedException {
		Thread.sleep(millis);
		// A condition that always holds drains the looper exactly once.
		waitFor(() -> true);
	}

	/** Logs in through the login screen, as a user would, and returns the application. */
	protected static AppContext login() {
		SysLogin2 login = start(SysLogin2.class);
		((EditText) login.findViewById(R.id.etUserName2)).setText("player1");
		((EditText) login.findViewById(R.id.etPwd)).setText("secret");
		login.findViewById(R.id.btnLogin2).performClick();
		// Both must hold: the app reports the login, and the login screen has closed itself.
		waitFor(() -> app(login).isLogin() && login.isFinishing());
		return app(login);
	}

	/** The screen that the activity started last, built and started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// Built from the very intent that was started, so its extras reach the new screen.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The row view at a list position (the collapsed pull head may or may not be laid out). */
	protected static View row(android.widget.ListView lv, int position) {
		// Children are counted from the first visible position, not from 0.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	protected static AppContext app(Activity a) {
		return (AppContext) a.getApplication();
	}
}
