package pt.staples.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;
import pt.staples.app.activities.SplashActivity;
import pt.staples.app.net.clients.BaseClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: the API stand-in on a free port, the launcher
 * activity through the manifest's Application, then each screen the app moves on to. For each screen
 * it prints the activity's name and visible texts and writes a PNG under target/screens/ (or -Dscreens=DIR).
 * Not part of the test run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	static final int MAX_SCREENS = 5;

	@Test
	public void launch() throws Exception {
		ApiServer server = ApiServer.start(0, ApiServer.seedFile());
		BaseClient.BASE_URL = server.getBaseUrl();
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		try {
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			for (int n = 1; screen != null && n <= MAX_SCREENS; n++) {
				Intent next = run(screen);
				show(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
				screen = next == null ? null : start(next);
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Runs the main looper until the screen starts another one, or for a while (the splash screen
	 * longer: it moves on by itself).
	 */
	static Intent run(Activity screen) throws InterruptedException {
		long end = System.currentTimeMillis() + (screen instanceof SplashActivity ? 15000 : 3000);
		while (System.currentTimeMillis() < end) {
			Intent next = shadowOf(screen).getNextStartedActivity();
			// the system's own screens (the permission request) name no component of the app
			if (next != null && next.getComponent() != null)
				return next;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return null;
	}

	static Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void show(Activity screen, File png) throws Exception {
		View root = screen.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("== " + screen.getClass().getName());
		for (String t : texts)
			System.out.println("   " + t);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   -> " + png.getPath());
	}

	static void collect(View v, List<String> texts) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
			if (!s.trim().isEmpty())
				texts.add(s.replace('\n', ' '));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
