/*
 * Drives MainActivity's quick spec screens in Robolectric against sample content that
 * TestSupport.open installs under hp/qs before tapping the quick spec button. The UI tests walk
 * the list tree down to a page, read what the page's WebView was given, use the section popup, and
 * run the search. The last two tests call QuickSpecHTMLRetouch and QuickSpecManager directly.
 * setUp builds a fresh activity for each test, so the retouch's section list and the open database
 * last only within one test.
 */
package com.valvavo.hp.proliant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.valvavo.hp.proliant.quickspec.QuickSpecHTMLRetouch;
import com.valvavo.hp.proliant.quickspec.QuickSpecManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

/** The quick spec tree, its pages and their search. */
@RunWith(RobolectricTestRunner.class)
public class QuickSpecTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// "qs" names the content folder and "_QUICKSPEC" the preference key that receives
		// installed version 1, stamped with the current time as an update would stamp it.
		activity = TestSupport.open("qs", "_QUICKSPEC", R.id.btn_quickSpec);
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	/**
	 * The row is built fresh through the adapter, so its text comes from the adapter rather than
	 * from a recycled on-screen view.
	 */
	private String row(ListView list, int position) {
		return TestSupport.rowText(list, position, R.id.qs_list_row_title);
	}

	/**
	 * The shadow records the last loadDataWithBaseURL and loadUrl calls, and the tests read those
	 * records instead of rendered output.
	 */
	private ShadowWebView shownPage() {
		return shadowOf((WebView) activity.findViewById(R.id.qs_content_webview));
	}

	@Test
	public void treeFromTheRootDownToAPageWhoseSectionButtonJumps() {
		ListView branches = list(R.id.qs_list_listView);
		assertEquals(2, branches.getCount());
		assertEquals("Rack servers", row(branches, 0));
		TestSupport.tapRow(branches, 0);
		// Tapping a branch swaps in a new list under the same id, so the list is looked up again
		// before row 1, a page, is tapped.
		TestSupport.tapRow(list(R.id.qs_list_listView), 1);

		assertEquals("R200 Rack Server", TestSupport.text(activity.getWindow().getDecorView(), R.id.qs_content_title));
		assertEquals("Changed 2026-10-15", TestSupport.text(activity.getWindow().getDecorView(), R.id.qs_content_date));
		ShadowWebView.LoadDataWithBaseURL page = shownPage().getLastLoadDataWithBaseURL();
		// The base URL is the page's own folder on external storage, so relative links such as
		// images/r200.png in the data resolve beside the page.
		assertEquals("file://" + activity.getExternalFilesDir(null) + "/hp/qs/12_div/12_div.html", page.baseUrl);
		assertTrue(page.data.contains(activity.getString(R.string.newCSS)) && page.data.contains("src=\"images/r200.png\""));

		activity.findViewById(R.id.qs_content_section).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu sections = popup.getMenu();
		assertEquals(2, sections.size());
		assertEquals("Memory", sections.getItem(1).getTitle().toString());
		// Calling the popup's listener stands in for a tap on the Memory item.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(sections.getItem(1));
		// The jump reaches the WebView as a loadUrl call whose text ends with the section name as
		// an anchor.
		assertTrue(shownPage().getLastLoadedUrl().endsWith("+ \"#Memory\";"));
	}

	@Test
	public void searchNeedsTwoLettersAndFindsTitlesOrTextsThenOpensThePage() throws Exception {
		TestSupport.tap(activity.findViewById(R.id.btn_search));
		EditText keyword = (EditText) activity.findViewById(R.id.qs_search_keyword);
		ListView results = list(R.id.qs_search_listView);

		keyword.setText("s");
		// A single letter leaves the results list without an adapter at all, not with an empty
		// one.
		assertNull(results.getAdapter());
		keyword.setText("server");
		assertEquals(3, results.getCount());
		activity.findViewById(R.id.qs_search_category).performClick();
		// Switching the search category empties the keyword box, so the next search starts from
		// scratch.
		assertEquals("", keyword.getText().toString());
		keyword.setText("quiet");
		assertEquals(1, results.getCount());

		TestSupport.tapRow(results, 0);
		assertEquals("Changed 2026-09-30", TestSupport.text(activity.getWindow().getDecorView(), R.id.qs_content_date));
		assertTrue(shownPage().getLastLoadDataWithBaseURL().baseUrl.endsWith("/hp/qs/21_div/21_div.html"));
	}

	@Test
	public void retouchAnchorsSectionsSwapsTheStyleAndLowercasesImageLinks() {
		QuickSpecHTMLRetouch retouch = new QuickSpecHTMLRetouch();

		// Each QSNav block becomes a line break and an anchor named after its paragraph text,
		// followed by the block's content trimmed of the spaces around it, so " <p>Power</p> "
		// yields the anchor Power.
		assertEquals("a<br/><a name=\"Memory\"><p class=x>Memory</p>b<br/><a name=\"Power\"><p>Power</p>",
				retouch.stripQSNav("a<QSNav><p class=x>Memory</p></QSNav>b<QSNav> <p>Power</p> </QSNav>"));
		assertEquals(List.of("Memory", "Power"), retouch.getSectionList());
		// An opening QSNav with no closing tag is left untouched.
		assertEquals("x<QSNav><p>Open</p>", retouch.stripQSNav("x<QSNav><p>Open</p>"));

		assertEquals("<head>" + activity.getString(R.string.newCSS) + "</head>",
				retouch.replaceCSSblock(activity, "<head><style>p { color: red; }</style></head>"));
		// Input without a style block comes back unchanged.
		assertEquals("<head></head>", retouch.replaceCSSblock(activity, "<head></head>"));

		// Only src values are lowercased, quoted or not, so the text A.GIF and the alt value keep
		// their case.
		assertEquals("<p>A.GIF</p><img alt=\"A\" src=\"img/a.gif\"><img src=img/b.png>",
				retouch.LinkToLowerCase("<p>A.GIF</p><img alt=\"A\" src=\"Img/A.GIF\"><img src=IMG/B.png>"));
	}

	@Test
	public void managerFindsTheRootAndSearchesOnlyPagesGivingNullForNoRows() throws Exception {
		QuickSpecManager manager = new QuickSpecManager(activity);
		manager.openDatabase(activity);

		assertEquals(1, manager.getRootNode().getId());
		// A node without children gives null rather than an empty list, and so does an unknown id
		// such as 99.
		assertNull(manager.getQuickSpecList(11));
		assertNull(manager.getQuickSpec(99));
		// Matching ignores case, since "SERVER" finds the same three pages as the lowercase search
		// in the UI; a keyword with no matches gives null.
		assertEquals(3, manager.getQuickSpecByKeyword("SERVER", false).size());
		assertEquals(2, manager.getQuickSpecByKeyword("memory slots", true).size());
		assertNull(manager.getQuickSpecByKeyword("zz", true));
		manager.closeDatabase();
	}
}
