package com.welleno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.welleno.community.activity.LoginActivity;
import com.welleno.community.activity.MainActivity;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.User;
import com.welleno.network.ManGoHttpClient;
import com.welleno.stubserver.StubServer;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Base of the app's tests: a freshly seeded server stand-in on the port the build names, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// The counting pool goes in before the server starts, so every request of this test is
		// counted.
		requests();
		// The port defaults to 18089 when the welleno.port property is unset.
		server = StubServer.start(Integer.getInteger("welleno.port", 18089));
	}

	/** Lets the requests still in flight answer first: a request cut off by the stop is retried against the next test's server. */
	@After
	public void stopServer() {
		try {
			// This waits until no request is pending and the looper is idle. The finally still
			// stops the server if that wait times out.
			waitFor(() -> true);
		} finally {
			server.stop();
		}
	}

	/**
	 * Runs the main looper until the condition holds (the server's answers arrive on it) while the app awaits no answer
	 * and the looper has nothing left to run (a later answer, e.g. of a screen's second load, may still change what the
	 * condition reads); fails after 10 s.
	 */
	public static void waitFor(BooleanSupplier done) {
		// The 10 s deadline is measured on the wall clock, not on the looper's own clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Answers posted from worker threads only run when the looper is idled, so this comes
			// before the check.
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is read last, only once nothing is pending and nothing is queued.
			if (!awaiting() && shadowOf(Looper.getMainLooper()).isIdle() && done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(awaiting() ? "timed out waiting for an answer" : "timed out");
			}
			try {
				// The sleep gives the worker threads time to post their answers.
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Whether the app still waits for an answer: a request handed to its HTTP client and not finished, or an answer
	 * being parsed (loopj's JSON handlers parse on a new thread of the app's group, then post the result to the main looper).
	 */
	private static boolean awaiting() {
		if (requests().pending.get() > 0) {
			return true;
		}
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// Only threads of this test's group count; other groups' threads are ignored.
			if (t.getKey().getThreadGroup() != Thread.currentThread().getThreadGroup()) {
				continue;
			}
			if (t.getValue().length == 0) {
				return true; // started, not yet running
			}
			for (StackTraceElement frame : t.getValue()) {
				// The prefix also matches the handler's nested and anonymous classes.
				if (frame.getClassName().startsWith(JsonHttpResponseHandler.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The HTTP client's pool, swapped once for a cached pool that counts each request from its hand-over to its end:
	 * a ThreadPoolExecutor's own counts miss a request that an idle worker has taken and not yet begun.
	 */
	private static CountingPool requests() {
		try {
			// This reads a private static field by name; renaming it fails every test with an
			// AssertionError.
			Field f = ManGoHttpClient.class.getDeclaredField("client");
			f.setAccessible(true);
			AsyncHttpClient client = (AsyncHttpClient) f.get(null);
			// Later calls find the pool already swapped and return the same instance.
			if (!(client.getThreadPool() instanceof CountingPool)) {
				client.setThreadPool(new CountingPool());
			}
			return (CountingPool) client.getThreadPool();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static final class CountingPool extends ThreadPoolExecutor {
		final AtomicInteger pending = new AtomicInteger();

		CountingPool() {
			// No core threads, no upper limit and a SynchronousQueue mean each request gets a
			// thread at once and nothing queues. Idle threads end after 60 s.
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
		}

		@Override
		public void execute(Runnable request) {
			// The count goes up before the hand-over, so it covers the gap before a worker begins.
			pending.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable failure) {
			// afterExecute also runs when the request throws, so the count always comes back down.
			pending.decrementAndGet();
		}
	}

	/** Waits until a toast with this text is shown. */
	public static void waitForToast(String text) {
		// Only the latest toast is compared; one replaced by a later toast no longer matches.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs the seeded user in as the login screen would: the server's answer saved as the stored user. */
	public static User logIn(String phone) {
		JSONObject row = StubServer.user(phone);
		// No request is sent; the seeded row is turned straight into the stored user.
		User user = com.alibaba.fastjson.JSON.toJavaObject(row, User.class);
		MyApp.getInstance().saveUserInfo(user);
		return user;
	}

	/** Logs in on the login screen as the user does, and opens the main screen it starts once its loads answered. */
	public static ActivityController<MainActivity> logInToMain(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
		// The login screen finishes once the login answer arrives.
		waitFor(login::isFinishing);
		// getNextStartedActivity consumes the intent, so a later call sees only what starts after
		// it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		// This waits for the main screen's own loads.
		waitFor(() -> true);
		return main;
	}

	/** Texts of every shown TextView under the view, one a line. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		// Hidden and gone views are skipped along with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so the output has no blank lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The activity the given one started last, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		// A missing start or a start of another class fails with what did start.
		if (started == null || !type.getName().equals(started.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + started);
		}
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Asserts that the activity the given one started last is of this type. */
	protected static void assertStarted(Activity a, Class<?> type) {
		// This also consumes the started intent. It fails with a NullPointerException when nothing
		// started.
		assertEquals(type.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The text of the activity's TextView with this id. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the text into the activity's EditText with this id. */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The list of the pull-to-refresh view (R.id.listlv) under the view. */
	protected static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.listlv)).getRefreshableView();
	}

	/** That list's rows, the pull header left out. */
	protected static ListAdapter rows(View root) {
		// The cast holds only while the list has its pull header. Wrapped positions start at 0
		// without it.
		return ((HeaderViewListAdapter) list(root).getAdapter()).getWrappedAdapter();
	}

	/** A freshly bound view of list row i. */
	protected static View row(View root, int i) {
		// Passing no convert view binds a fresh view from the current data rather than a view on
		// screen.
		return rows(root).getView(i, null, list(root));
	}

	/** The pager page (a fragment's view) holding a view with this id; index picks among pages that have it. */
	protected static View page(Activity a, int id, int index) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The one-element array lets the lambda hand out its result.
		View[] found = new View[1];
		// Pages are fragment views added after setup, so this waits for them.
		waitFor(() -> {
			int n = 0;
			for (int i = 0; i < pager.getChildCount(); i++) {
				View p = pager.getChildAt(i);
				// Only children holding the id are counted, in child order. With index 1, the
				// second such child is chosen.
				if (p.findViewById(id) != null && n++ == index) found[0] = p;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Clicks this button of the latest alert dialog and runs what the click posted. */
	protected static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the listener and dismissal the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a small JPEG picture to the file, its folder made if missing. */
	protected static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The JPEG is 40×30 at quality 80; it only needs to be a decodable JPEG.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file;
	}

	/** Gives the seeded user a new token on the server (the app's stored one is then refused); returns the old one. */
	protected static String setToken(String phone, String token) {
		// The server's lock keeps its threads from reading the row mid-change. put returns the
		// previous token, or null if there was none.
		synchronized (StubServer.lock()) {
			return (String) StubServer.user(phone).put("token", token);
		}
	}

	/** The server's row of the table with this id, or null. */
	protected static JSONObject find(String table, int id) {
		return first(table, r -> r.getIntValue("id") == id);
	}

	/** The server's first row of the table that passes the test, or null; read under the server's lock. */
	protected static JSONObject first(String table, Predicate<JSONObject> p) {
		synchronized (StubServer.lock()) {
			return StubServer.table(table).stream().map(o -> (JSONObject) o).filter(p).findFirst().orElse(null);
		}
	}

	/** Whether the pull-to-refresh list under the view (or the list itself) still shows a refresh running. */
	public static boolean refreshing(View root) {
		try {
			Field f = PullToRefreshBase.class.getDeclaredField("mRefreshing");
			f.setAccessible(true);
			// The root may be the pull-to-refresh view itself or any ancestor of it.
			return f.getBoolean(root instanceof PullToRefreshListView ? root : root.findViewById(R.id.listlv));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Drags the list down (or up) past its loading view and lets go, as the user's finger does. */
	public static void drag(PullToRefreshListView v, boolean up) {
		long t = SystemClock.uptimeMillis();
		// The drag runs from y 300 to 0 (up) or 600 (down), a 300 px travel, with events 10 ms
		// apart.
		float from = 300, to = up ? 0 : 600;
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, from, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 0, to, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, to, 0));
	}

	/** Drags the list down and waits for the toast, which comes with the refresh ended. */
	public static void refreshEndsWith(PullToRefreshListView v, String toast) {
		// This clears the last toast so an earlier toast with the same text cannot end the wait.
		ShadowToast.reset();
		drag(v, false);
		waitForToast(toast);
		// The refresh must have ended by the time its toast shows.
		assertFalse(refreshing(v));
	}

	/** Runs the list's pull-down (or pull-up) action as the drag would. */
	@SuppressWarnings("unchecked")
	public static void pullAction(PullToRefreshListView v, boolean up) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mListener");
		f.setAccessible(true);
		// The cast assumes the list's listener is an OnRefreshListener2.
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
		// This calls the listener directly, bypassing touch handling.
		if (up) l.onPullUpToRefresh(v); else l.onPullDownToRefresh(v);
	}
}
