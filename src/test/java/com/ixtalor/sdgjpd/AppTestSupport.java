package com.ixtalor.sdgjpd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdgjpd.utils.SSLSocketFactoryEx;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Waits for the app's server answers and hands on started activities, as Android would, for the tests. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Runs the main looper until the condition holds (the answers come from the stand-in server on other threads). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.nanoTime() + 15_000_000_000L;
		try {
			while (System.nanoTime() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call()))
					return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Waits for the activity to start another one and starts that one as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName()))
			fail("started " + started[0].getComponent().getClassName() + " instead of " + type.getName());
		return start(type, started[0]);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		T activity = controller.setup().get();
		assertNotNull(activity);
		return activity;
	}

	/** The texts that a screen shows. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** Weibo's sign-in page as a person would pass it: where it redirects to, with the token it hands out. */
	public static String signInRedirect(String authorizeUrl) throws Exception {
		HttpGet get = new HttpGet(authorizeUrl);
		HttpClientParams.setRedirecting(get.getParams(), false);
		return SSLSocketFactoryEx.getNewHttpClient().execute(get).getFirstHeader("Location").getValue();
	}
}
