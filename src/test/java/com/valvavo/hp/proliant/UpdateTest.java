/*
 * Exercises the brochure content update against a local HttpServer on port 8080 that answers
 * /ds.xml with a descriptor and every other path with the archive, or a 404 when none is given.
 * Tapping the brochure button makes MainActivity fetch the descriptor through UpdateChecker, ask
 * in an AlertDialog, download the zip with FileDownloader, unpack it to hp/ds and show the
 * DataSheet list. The tests steer this path through the version stored under "_BROCHURE", the age
 * of "_BROCHURE_UPDATE_TIME" and the served archive, while waitFor pumps the main looper as
 * background work runs. The last tests drive FileDownloader and UpdateChecker directly.
 */
package com.valvavo.hp.proliant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.valvavo.hp.proliant.datasheet.DataSheet;
import com.valvavo.hp.proliant.update.UpdateChecker;
import com.valvavo.hp.proliant.update.UpdateInfo;
import com.valvavo.util.FileDownloader;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The content update, against a server on ds_update_url's port that serves ds.xml and ds.zip. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The %s slot takes the version, and each key element is followed by its string value; fileurl
	 * points back at the same test server.
	 */
	private static final String DESCRIPTOR = "<update><key>version</key><string>%s</string>"
			+ "<key>filesize</key><string>1MB</string><key>fileurl</key><string>http://localhost:8080/ds.zip</string></update>";

	/**
	 * Created by serve and stopped in tearDown, so the next test can bind port 8080 again.
	 */
	private HttpServer server;
	/**
	 * Request paths in arrival order, used to show which files were fetched, or that none were.
	 */
	private final List<String> requests = new ArrayList<String>();
	private MainActivity activity;
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@After
	public void tearDown() {
		// Tests that never call serve leave this null.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves the descriptor, and the archive at /ds.zip (a 404 when it is null). */
	private void serve(String descriptor, byte[] archive) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body = path.equals("/ds.xml") ? descriptor.getBytes("UTF-8") : archive;
			// Sending -1 as the length means the 404 carries no body; a 200 announces the exact
			// byte count.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) out.write(body);
			}
		});
		server.start();
	}

	private AlertDialog tapBrochureAndAwaitQuestion() throws Exception {
		TestSupport.tap(activity.findViewById(R.id.btn_brochure));
		// The question appears only after the background check returns, so the looper is pumped
		// until a dialog exists.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private ListView shownList() {
		return (ListView) activity.findViewById(R.id.ds_list_listView);
	}

	@Test
	public void yesDownloadsInstallsAndShowsTheGroups() throws Exception {
		File content = new File(activity.getCacheDir(), "package");
		TestSupport.copyContent("ds", content);
		// The sample ds content, with its .sql already run into ds.db3, is zipped as the archive
		// the app must download and unpack.
		serve(String.format(DESCRIPTOR, "7"), TestSupport.zip(content));

		AlertDialog question = tapBrochureAndAwaitQuestion();
		// The size shown in the question comes straight from the descriptor's filesize string.
		assertEquals(activity.getString(R.string.update_confirm_msg, "1MB"), shadowOf(question).getMessage());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shownList() != null);

		assertEquals(7, preferences.getLong("_BROCHURE", 0));
		File installed = new File(activity.getExternalFilesDir(null), "hp/ds");
		assertTrue(new File(installed, "ds.db3").isFile() && new File(installed, "template/sheet.html").isFile());
		// The downloaded archive is gone after unpacking, while its contents remain.
		assertFalse(new File(installed, "ds.zip").exists());
		assertEquals(2, shownList().getCount());
		assertEquals("Rack servers", ((DataSheet) shownList().getItemAtPosition(0)).getGroup());
		assertTrue(activity.findViewById(R.id.btn_brochure).isSelected());
	}

	@Test
	public void anOlderInstalledVersionShowsOnceWhetherTheUpdateIsDeclinedOrTaken() throws Exception {
		File content = new File(activity.getCacheDir(), "package");
		TestSupport.copyContent("ds", content);
		serve(String.format(DESCRIPTOR, "8"), TestSupport.zip(content));
		TestSupport.install(activity, "ds", "_BROCHURE", 7);
		// An update time 25 hours old, 90,000,000 ms, is more than a day, so the check runs even
		// though version 7 is installed and 8 is served.
		preferences.edit().putLong("_BROCHURE_UPDATE_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();

		tapBrochureAndAwaitQuestion().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		// Declining still shows the installed list as one back stack entry.
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
		TestSupport.tap(activity.findViewById(R.id.btn_back));
		// reset clears the remembered dialog, so the next wait sees the new question rather than
		// the old one.
		ShadowAlertDialog.reset();
		tapBrochureAndAwaitQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> preferences.getLong("_BROCHURE", 0) == 8);
		TestSupport.idle();

		// Taking the update leaves a single entry, so the list is not pushed a second time.
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
		assertEquals(2, shownList().getCount());
	}

	@Test
	public void failedDownloadShowsTheErrorAndClearsTheMenu() throws Exception {
		serve(String.format(DESCRIPTOR, "7"), null);

		tapBrochureAndAwaitQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> activity.getString(R.string.update_error_msg).equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(activity.findViewById(R.id.btn_brochure).isSelected());
		// A failed download records no version at all.
		assertFalse(preferences.contains("_BROCHURE"));
		// The last request was for the archive, so the failure came from the download and not from
		// the descriptor.
		assertEquals("/ds.zip", requests.get(requests.size() - 1));
	}

	@Test
	public void downloaderReportsAFailureAsErrorThenIncomplete() throws Exception {
		serve(String.format(DESCRIPTOR, "7"), null);
		List<String> events = new ArrayList<String>();
		FileDownloader downloader = new FileDownloader("http://localhost:8080/ds.zip", activity.getCacheDir().getPath(), "ds.zip");
		downloader.setDownloadListener(new FileDownloader.OnDownloadListener() {
			public void onPrepare() { events.add("prepare"); }
			public void onProgressUpdate(int percent) { events.add("progress"); }
			public void onError() { events.add("error"); }
			public void onComplete(boolean isSuccess) { events.add("complete " + isSuccess); }
		});

		downloader.startDownload();
		// A 404 brings no progress events, so exactly three events arrive: prepare, error, then
		// complete false.
		TestSupport.waitFor(() -> events.size() == 3);

		assertEquals(List.of("prepare", "error", "complete false"), events);
	}

	@Test
	public void noWithNothingInstalledClearsTheMenu() throws Exception {
		serve(String.format(DESCRIPTOR, "7"), null);

		tapBrochureAndAwaitQuestion().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();

		assertFalse(activity.findViewById(R.id.btn_brochure).isSelected());
		assertNull(shownList());
	}

	@Test
	public void aFailedCheckWithNothingInstalledClearsTheMenu() throws Exception {
		// No server runs here, so the check fails; the button is selected at once and cleared when
		// the failure returns.
		activity.findViewById(R.id.btn_brochure).performClick();
		assertTrue(activity.findViewById(R.id.btn_brochure).isSelected());

		TestSupport.waitFor(() -> !activity.findViewById(R.id.btn_brochure).isSelected());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shownList());
	}

	@Test
	public void noCheckRunsWithinADayOfAnUpdate() throws Exception {
		serve(String.format(DESCRIPTOR, "8"), null);
		// install stamps the update time as now, so the check is skipped and the installed list
		// shows even though the server offers version 8.
		TestSupport.install(activity, "ds", "_BROCHURE", 7);

		activity.findViewById(R.id.btn_brochure).performClick();
		TestSupport.idle();

		assertTrue(requests.isEmpty());
		assertEquals(2, shownList().getCount());
	}

	@Test
	public void anEqualVersionAsksNothing() throws Exception {
		serve(String.format(DESCRIPTOR, "7"), null);
		TestSupport.install(activity, "ds", "_BROCHURE", 7);
		preferences.edit().putLong("_BROCHURE_UPDATE_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();

		activity.findViewById(R.id.btn_brochure).performClick();
		TestSupport.waitFor(() -> requests.contains("/ds.xml"));
		// The short sleep and idle give the check's result time to reach the main looper before
		// the test asserts that no question appeared.
		Thread.sleep(200);
		TestSupport.idle();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, shownList().getCount());
	}

	/** Reads a descriptor through UpdateChecker as MainActivity does. */
	private UpdateInfo check(String url) throws Exception {
		// A one-element array lets the listener lambda hand back its result.
		UpdateInfo[] result = new UpdateInfo[1];
		UpdateChecker checker = new UpdateChecker();
		checker.setOnUpdateCheckerListener(info -> result[0] = info);
		checker.getUpdateInfo(activity, url);
		TestSupport.waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void checkerMatchesKeysInAnyCaseKeepsValuesAndSkipsAVersionThatIsNotWhole() throws Exception {
		// Tag names and keys come in mixed case, the version 1.2 is not a whole number, and the
		// fileurl value is upper case, so the test shows matching that ignores case, a version of
		// 0, and values kept exactly as sent.
		serve("<Update><KEY>Version</KEY><STRING>1.2</STRING><Key>FileSize</Key><String>12MB</String>"
				+ "<key>FILEURL</key><string>HTTP://LocalHost:8080/DS.ZIP</string></Update>", null);

		UpdateInfo info = check("http://localhost:8080/ds.xml");

		assertEquals(0, info.getVersion());
		assertEquals("12MB", info.getSize());
		assertEquals("HTTP://LocalHost:8080/DS.ZIP", info.getFileUrl());
	}

	@Test
	public void checkerGivesAnEmptyResultWhenTheDescriptorCannotBeFetched() throws Exception {
		serve("", null);

		// A fetch that fails still returns an UpdateInfo, with version 0 and a null size and file
		// URL.
		UpdateInfo info = check("http://localhost:8080/missing.xml");

		assertEquals(0, info.getVersion());
		assertNull(info.getSize());
		assertNull(info.getFileUrl());
	}
}
