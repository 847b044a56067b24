/*
 * Robolectric tests of the price list, starting from its menu. They cover the product list, one
 * product's price rows and their spec panels, the keyword search, adding parts to the cart, and
 * ProductManager's parsing and queries on their own.
 */
package com.valvavo.hp.proliant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.valvavo.hp.proliant.pricelist.PriceData;
import com.valvavo.hp.proliant.pricelist.ProductManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The price list, its search and the cart. */
@RunWith(RobolectricTestRunner.class)
public class PriceListTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = TestSupport.open("pricelist", "_PRICELIST", R.id.btn_priceList);
	}

	/**
	 * Reads every second child of the spec panel, starting at 0, as a name and value pair. It
	 * joins them as "name=value" separated by spaces, such as "Form=1U CPU=1".
	 */
	private static String spec(View entry) {
		ViewGroup specs = (ViewGroup) entry.findViewById(R.id.pr_list_row_spec_content);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < specs.getChildCount(); i += 2) {
			View detail = specs.getChildAt(i);
			text.append(TestSupport.text(detail, R.id.pr_list_spec_detail_name)).append('=')
					.append(TestSupport.text(detail, R.id.pr_list_spec_detail_desc)).append(' ');
		}
		return text.toString().trim();
	}

	private static boolean specShown(View entry) {
		return entry.findViewById(R.id.pr_list_row_spec_scrollView).getVisibility() == View.VISIBLE;
	}

	@Test
	public void productsThenRowsOfEachTypeAndOneSpecPanelOpenAtATime() throws Exception {
		assertEquals("Rack servers", TestSupport.rowText((ListView) activity.findViewById(R.id.pd_list_listView), 0, R.id.pd_list_row_desc));
		ViewGroup rows = TestSupport.openProduct(activity, 0);

		// The first product shows 9 rows in order: large group, middle group, section, priced
		// parts from row 3, and a closing text row at 8.
		assertEquals(9, rows.getChildCount());
		assertEquals("Rack servers", TestSupport.text(rows.getChildAt(0), R.id.pr_list_row_largegroup));
		assertEquals("R100 family", TestSupport.text(rows.getChildAt(1), R.id.pr_list_row_middlegroup));
		assertEquals("Base models", TestSupport.text(rows.getChildAt(2), R.id.pr_list_row_section));
		assertEquals("2,499", TestSupport.text(rows.getChildAt(3), R.id.pr_list_row_price));
		assertEquals("Prices in USD, without tax.", TestSupport.text(rows.getChildAt(8), R.id.pr_list_row_text));

		View first = rows.getChildAt(3);
		View second = rows.getChildAt(4);
		assertFalse(specShown(first));
		// Tapping a row's description or detail opens its spec panel and selects detail. Opening
		// another row's panel closes the first, and tapping the part number of an open row closes
		// it.
		first.findViewById(R.id.pr_list_row_desc).performClick();
		assertTrue(specShown(first) && first.findViewById(R.id.pr_list_row_detail).isSelected());
		assertEquals("Form=1U CPU=1 Memory=64GB Drives=4 PSU=1", spec(first));
		second.findViewById(R.id.pr_list_row_detail).performClick();
		assertTrue(specShown(second) && !specShown(first) && !first.findViewById(R.id.pr_list_row_partNo).isSelected());
		second.findViewById(R.id.pr_list_row_partNo).performClick();
		assertFalse(specShown(second));
	}

	@Test
	public void searchNeedsTwoLettersThenListsMatchingPartsOfEveryProduct() throws Exception {
		TestSupport.tap(activity.findViewById(R.id.btn_search));
		EditText keyword = (EditText) activity.findViewById(R.id.pd_search_keyword);

		// This search runs on the Done action; one letter shows ps_keyword_invaild_msg instead.
		keyword.setText("m");
		keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(activity.getString(R.string.ps_keyword_invaild_msg), ShadowToast.getTextOfLatestToast());
		keyword.setText("base model");
		keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestSupport.idle();

		// The results header reads count, result label and keyword, here "2 ... base model".
		ViewGroup rows = TestSupport.priceRows(activity);
		assertEquals("2 " + activity.getString(R.string.pl_search_result) + " base model",
				TestSupport.text(rows.getChildAt(0), R.id.pr_list_row_section));
		assertEquals("T10-001", TestSupport.text(rows.getChildAt(2), R.id.pr_list_row_partNo));
	}

	@Test
	public void addTogglesThePartInTheCartWhichOpensMyList() throws Exception {
		ViewGroup rows = TestSupport.openProduct(activity, 0);
		activity.findViewById(R.id.pr_list_cartButton).performClick();
		// An empty cart only shows pl_cart_empty_error_msg. The part at row 7 cannot be added; it
		// shows pl_cart_add_error_msg and leaves the cart empty.
		assertEquals(activity.getString(R.string.pl_cart_empty_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Map<String, ?> cart = ((HPApplication) activity.getApplication()).getCart();

		View add = rows.getChildAt(7).findViewById(R.id.pr_list_row_add);
		add.performClick();
		assertEquals(activity.getString(R.string.pl_cart_add_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(cart.isEmpty() && !add.isSelected());

		add = rows.getChildAt(3).findViewById(R.id.pr_list_row_add);
		// Add toggles, so a second tap removes the part. The cart button is activated only while
		// the cart holds something.
		add.performClick();
		assertTrue(add.isSelected() && cart.containsKey("R100-001"));
		add.performClick();
		assertTrue(!add.isSelected() && cart.isEmpty() && !activity.findViewById(R.id.pr_list_cartButton).isActivated());
		add.performClick();
		assertTrue(activity.findViewById(R.id.pr_list_cartButton).isActivated());

		activity.findViewById(R.id.pr_list_cartButton).performClick();
		TestSupport.idle();
		assertEquals("R100-001", TestSupport.text(activity.findViewById(R.id.my_list_content), R.id.my_list_row_partNo));
	}

	@Test
	public void managerPairsSpecsWithTheHeaderAndSearchesEveryProduct() throws Exception {
		ProductManager manager = new ProductManager(activity);
		manager.openDatabase(activity);

		// getText pairs header names with comma-separated values. Quotes and surrounding spaces
		// are stripped, and a name whose value is empty is left out, so TV and PW drop from the
		// third case. A row of only empty values, or null, gives null.
		assertEquals("{Form=Tower, CPU=1, Memory=32GB}", manager.getText("Form,CPU,Memory", "\"Tower\",1,32GB").toString());
		assertEquals("{X=A}", manager.getText("X,Y", " A ,\"\"").toString());
		assertEquals("{ViewFormat=Large, BD=Y, SBD=Y}", manager.getText("ViewFormat,TV,BD,PW,SBD", "\"Large\",,Y,,Y").toString());
		assertNull(manager.getText("X,Y", ",,"));
		assertNull(manager.getText("X,Y", null));

		// getHeader returns the named product's header row as one comma-separated string.
		assertEquals("Form,CPU,Memory", manager.getHeader("tower"));
		// Keyword search ignores case ("MEMORY KIT" finds MEM-32G) and gives null when nothing
		// matches.
		List<PriceData> found = manager.getPriceByKeyword("MEMORY KIT");
		assertEquals(1, found.size());
		assertEquals("MEM-32G", found.get(0).getPartno());
		assertNull(manager.getPriceByKeyword("zz"));
		assertEquals(9, manager.getPriceByProductName("rack").size());
		manager.closeDatabase();
	}
}
