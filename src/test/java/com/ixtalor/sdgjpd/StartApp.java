package com.ixtalor.sdgjpd;

import static com.ixtalor.sdgjpd.AppTestSupport.start;
import static com.ixtalor.sdgjpd.AppTestSupport.texts;
import static com.ixtalor.sdgjpd.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (not a test): runs the app from its launcher screen as Android would, against the
 * stand-in server, and for each screen prints what it shows and saves a screenshot in target/screens/.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/** A screen counts as settled when what it shows has not changed for this long. */
	private static final long QUIET_MS = 2500;
	private static final long MAX_MS = 20000;

	@Test
	public void run() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity screen = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Set<Dialog> shown = new HashSet<Dialog>();
		for (int n = 1;; n++) {
			Intent next = settle(screen);
			String name = n + "-" + screen.getClass().getSimpleName();
			System.out.println("==== " + name + " shows: " + texts(screen.getWindow().getDecorView()));
			save(screen.getWindow().getDecorView(), new File(dir, name + ".png"));
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing() && shown.add(dialog)) {
					System.out.println("==== " + name + " dialog " + shown.size() + " shows: " + texts(dialog.getWindow().getDecorView()));
					save(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog" + shown.size() + ".png"));
				}
			if (next == null)
				break;
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(screen.getPackageName())) {
				System.out.println("==== " + name + " hands on to another app: " + next);
				break;
			}
			System.out.println("==== " + name + " starts " + next.getComponent().getClassName());
			screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		System.out.println("==== screenshots in " + dir.getAbsolutePath());
	}

	/**
	 * Lets the screen's timers and the server's answers run until it starts another activity (returned) or
	 * until what it shows stays the same for QUIET_MS (null).
	 */
	private static Intent settle(Activity screen) {
		final Intent[] next = new Intent[1];
		final String[] shown = { "" };
		final long[] since = { System.currentTimeMillis() };
		final long end = System.currentTimeMillis() + MAX_MS;
		waitUntil(() -> {
			if ((next[0] = shadowOf(screen).getNextStartedActivity()) != null)
				return true;
			String now = texts(screen.getWindow().getDecorView()) + " " + ShadowDialog.getShownDialogs().size();
			if (!now.equals(shown[0])) {
				shown[0] = now;
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > QUIET_MS || System.currentTimeMillis() > end;
		});
		return next[0];
	}

	private static void save(View view, File file) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
