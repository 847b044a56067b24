/*
 * Robolectric tests that drive the data sheet screens from the brochure menu. They cover the group
 * list, the sheet list shown in the same ListView, the WebView that loads a sheet, the script it
 * runs once the page finishes, the keyword search, and DataSheetManager's queries on their own.
 */
package com.valvavo.hp.proliant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.valvavo.hp.proliant.datasheet.DataSheet;
import com.valvavo.hp.proliant.datasheet.DataSheetManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Browsing and searching the data sheets. */
@RunWith(RobolectricTestRunner.class)
public class DataSheetTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Each test starts with the brochure menu open, set up through TestSupport.open with "ds"
		// and "_BROCHURE".
		activity = TestSupport.open("ds", "_BROCHURE", R.id.btn_brochure);
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	private String row(ListView list, int position) {
		return TestSupport.rowText(list, position, R.id.ds_list_row_title);
	}

	private HTML5WebView shownSheet() {
		return (HTML5WebView) activity.findViewById(R.id.ds_content_webview);
	}

	@Test
	public void groupsThenSheetsThenASheetFilledFromItsExternalXml() {
		ListView groups = list(R.id.ds_list_listView);
		assertEquals("Tower servers", row(groups, 1));
		TestSupport.tapRow(groups, 0);
		// The sheets replace the groups in the same ListView, so the list is looked up again after
		// the tap.
		ListView sheets = list(R.id.ds_list_listView);
		assertEquals(2, sheets.getCount());
		assertEquals("R200 Rack Server", row(sheets, 1));

		TestSupport.tapRow(sheets, 0);
		ShadowWebView sheet = shadowOf(shownSheet());
		String page = "file://" + activity.getExternalFilesDir(null) + "/hp/ds/template/sheet.html";
		assertEquals(page, sheet.getLastLoadedUrl());
		// When the template page finishes, the view runs a script that sets the photo element's
		// src from the image item of the sheet's external XML.
		sheet.getWebViewClient().onPageFinished(shownSheet(), page);
		assertEquals("javascript:if(document.getElementById(\"photo\")){document.getElementById(\"photo\").src = \"r100.png\"};",
				sheet.getLastLoadedUrl());
	}

	@Test
	public void aValueWithAQuoteBackslashOrLineBreakStaysInsideTheScriptString() throws Exception {
		File xml = new File(activity.getExternalFilesDir(null), "hp/ds/r100.xml");
		// Appends an item whose string holds a quote, a backslash and a line break (&#10;). The
		// expected script shows them escaped as \", \\ and \n, so the value cannot end the script
		// string early.
		Files.writeString(xml.toPath(), Files.readString(xml.toPath())
				.replace("</datasheet>", "<item name=\"size\" string=\"19&quot; rack \\ 2.5&quot;&#10;bays\"/></datasheet>"));
		TestSupport.tapRow(list(R.id.ds_list_listView), 0);
		TestSupport.tapRow(list(R.id.ds_list_listView), 0);

		shadowOf(shownSheet()).getWebViewClient().onPageFinished(shownSheet(), "");
		assertEquals("javascript:if(document.getElementById(\"size\")){document.getElementById(\"size\").innerHTML = \"19\\\" rack \\\\ 2.5\\\"\\nbays\"};",
				shadowOf(shownSheet()).getLastLoadedUrl());
	}

	@Test
	public void searchNeedsTwoLettersThenFindsTitlesAndOpensTheSheet() throws Exception {
		TestSupport.tap(activity.findViewById(R.id.btn_search));
		EditText keyword = (EditText) activity.findViewById(R.id.ds_search_keyword);
		ListView results = list(R.id.ds_search_listView);

		// This search runs as the text changes, without a Done action: one letter leaves the list
		// without an adapter, and two letters fill it.
		keyword.setText("t");
		assertNull(results.getAdapter());
		keyword.setText("t1");
		assertEquals(1, results.getCount());
		assertEquals("T10 Tower Server", row(results, 0));

		TestSupport.tapRow(results, 0);
		// A found sheet loads its own page under hp/ds, not the shared template used when
		// browsing.
		assertEquals("file://" + activity.getExternalFilesDir(null) + "/hp/ds/t10.html", shadowOf(shownSheet()).getLastLoadedUrl());
	}

	@Test
	public void managerMatchesGroupsExactlyTitlesByLikeAndGivesNullForNoRows() throws Exception {
		DataSheetManager manager = new DataSheetManager(activity);
		manager.openDatabase(activity);

		// Groups match exactly and by case, so "rack servers" finds nothing, while the keyword
		// "RACK" still matches titles. No rows gives null rather than an empty list.
		assertEquals("Rack servers", manager.getGroupList().get(0).getGroup());
		assertNull(manager.getProductList("rack servers"));
		DataSheet found = manager.getProductByKeyword("RACK").get(1);
		assertEquals("R200 Rack Server", found.getTitle());
		assertEquals("r200.html", found.getPhoneTemplate());
		assertNull(manager.getProductByKeyword("zz"));
		manager.closeDatabase();
	}
}
