/*
 * Launches the app as the launcher would, from the package's launch intent, then lets the intro's
 * delay pass on the paused main looper. It starts whichever activity the intro asked for and
 * prints that activity's class name. Native graphics mode gives real pixels when the window is
 * drawn into target/start.png. Finally it checks that the shown activity is MainActivity and that
 * its five menu buttons are on screen with text.
 */
package com.valvavo.hp.proliant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: does the phone's part of launching the app, prints the activity that shows after the
 * intro and writes a picture of its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsIntroThenMainMenu() throws Exception {
		// The app keeps its content under getExternalFilesDir, so storage is reported as mounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		Activity intro = start(launch);
		// idleFor moves the looper clock forward by exactly the intro delay, which runs the
		// delayed step that finishes the intro.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Consts.INTRO_DELAY_MILLIS));
		assertTrue(intro.isFinishing());
		// Robolectric does not start the next activity by itself; the intent the intro fired is
		// read back and built by start.
		Activity shown = start(shadowOf(intro).getNextStartedActivity());

		System.out.println("Showing: " + shown.getClass().getName());
		View window = shown.getWindow().getDecorView();
		// setup has already laid out the window, so its width and height are non-zero, which
		// createBitmap requires.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertEquals(MainActivity.class, shown.getClass());
		for (int id : new int[] {R.id.btn_back, R.id.btn_brochure, R.id.btn_quickSpec, R.id.btn_priceList, R.id.btn_search}) {
			Button button = (Button) shown.findViewById(id);
			// A positive width shows that layout really gave the button space, not merely that it
			// is marked visible.
			assertTrue(button.isShown() && button.getWidth() > 0 && button.getText().length() > 0);
		}
	}

	private static Activity start(Intent intent) throws Exception {
		// asSubclass throws if the intent names a class that is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
