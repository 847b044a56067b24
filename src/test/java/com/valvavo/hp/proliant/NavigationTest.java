/*
 * Robolectric tests of MainActivity's navigation. They cover the back key and back button against
 * the fragment back stack, the exit prompt, the 250 ms tap guard, the prompt before a link opens
 * in the browser, the cart reset on destroy, and the storage and network checks that gate a menu.
 */
package com.valvavo.hp.proliant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.valvavo.hp.proliant.mylist.MyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Navigation, and the checks that every menu runs first. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private static void pressBack(MainActivity activity) {
		// Only the ACTION_DOWN event is sent. Pending work then runs through TestSupport.idle
		// before anything is checked.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idle();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backKeyAndBackButtonPopTheContentAndClearTheMenuAtTheTop() throws Exception {
		MainActivity activity = TestSupport.open("ds", "_BROCHURE", R.id.btn_brochure);
		TestSupport.tapRow((ListView) activity.findViewById(R.id.ds_list_listView), 0);
		// Tapping a group adds a second back stack entry. The back key pops it but keeps the
		// brochure button selected; the back button then pops the last one, clears every selection
		// and raises no dialog.
		assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());

		pressBack(activity);
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
		assertTrue(activity.findViewById(R.id.btn_brochure).isSelected());
		TestSupport.tap(activity.findViewById(R.id.btn_back));

		assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
		assertFalse(activity.findViewById(R.id.btn_brochure).isSelected() || activity.findViewById(R.id.btn_back).isSelected());
		assertTrue(latestDialog() == null);
	}

	@Test
	public void backKeyWithNothingOpenAsksBeforeQuitting() {
		// With no content open, the back key asks with exit_confirm_msg, and the positive button
		// finishes the activity.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		pressBack(activity);
		assertEquals(activity.getString(R.string.exit_confirm_msg), shadowOf(latestDialog()).getMessage());
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSecondTapWithin250msIsDropped() throws Exception {
		MainActivity activity = TestSupport.open("ds", "_BROCHURE", R.id.btn_brochure);

		// A performClick right after the opening tap falls inside 250 ms and is dropped, leaving
		// the button unselected; the tap through TestSupport.tap is taken.
		activity.findViewById(R.id.btn_quickSpec).performClick();
		assertFalse(activity.findViewById(R.id.btn_quickSpec).isSelected());
		TestSupport.tap(activity.findViewById(R.id.btn_quickSpec));
		assertTrue(activity.findViewById(R.id.btn_quickSpec).isSelected());
	}

	@Test
	public void aLinkInAPageAsksBeforeItOpensInTheBrowser() throws Exception {
		MainActivity activity = TestSupport.open("ds", "_BROCHURE", R.id.btn_brochure);
		TestSupport.tapRow((ListView) activity.findViewById(R.id.ds_list_listView), 1);
		TestSupport.tapRow((ListView) activity.findViewById(R.id.ds_list_listView), 0);
		HTML5WebView page = (HTML5WebView) activity.findViewById(R.id.ds_content_webview);

		// shouldOverrideUrlLoading returns true, so the page does not load the link. No activity
		// starts until the dialog's positive button sends an ACTION_VIEW for the same URL.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/"));
		assertEquals(activity.getString(R.string.qs_web_link_msg), shadowOf(latestDialog()).getMessage());
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();

		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/", browser.getDataString());
	}

	@Test
	public void closingMainActivityEmptiesTheCart() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		HPApplication app = (HPApplication) controller.get().getApplication();
		app.getCart().put("R100-001", new MyData());
		// Destroying the activity empties the application's cart and sets the total rate back to
		// "0".
		app.setTotalDcRate("20");

		controller.pause().stop().destroy();

		assertTrue(app.getCart().isEmpty());
		assertEquals("0", app.getTotalDcRate());
	}

	@Test
	public void storageAndNetworkChecksShowTheirMessages() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// An unmounted state fails with memory_unmount_msg even for a size of 0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(activity.checkExternalStorage(activity, 0));
		assertEquals(activity.getString(R.string.memory_unmount_msg), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Asking for Long.MAX_VALUE bytes fails the size check with its own message, while 1024
		// bytes passes.
		assertFalse(activity.checkExternalStorage(activity, Long.MAX_VALUE));
		assertEquals(activity.getString(R.string.memory_unavailable_size_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.checkExternalStorage(activity, 1024));

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network lets checkNetwork pass.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(activity.checkNetwork(activity));
		// With no active network, tapping a menu shows network_disable_msg and leaves the button
		// unselected.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btn_brochure).performClick();
		assertEquals(activity.getString(R.string.network_disable_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.btn_brochure).isSelected());
	}
}
