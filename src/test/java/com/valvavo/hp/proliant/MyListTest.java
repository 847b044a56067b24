/*
 * Robolectric tests of My list. setUp opens the first product's price rows, adds the parts at rows
 * 3 and 6 to the cart and opens the list. Every test therefore starts with R100-001 at 2,499 and
 * MEM-32G, whose 399 follows from the 2,898 total.
 */
package com.valvavo.hp.proliant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.valvavo.hp.proliant.mylist.MyData;
import com.valvavo.hp.proliant.pricelist.PriceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My list, with two parts of the rack price list in the cart, and its e-mail. */
@RunWith(RobolectricTestRunner.class)
public class MyListTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = TestSupport.open("pricelist", "_PRICELIST", R.id.btn_priceList);
		ViewGroup rows = TestSupport.openProduct(activity, 0);
		rows.getChildAt(3).findViewById(R.id.pr_list_row_add).performClick();
		rows.getChildAt(6).findViewById(R.id.pr_list_row_add).performClick();
		activity.findViewById(R.id.pr_list_cartButton).performClick();
		TestSupport.idle();
	}

	/**
	 * Loops with no bound until a row's part number matches, so the part must be in the list.
	 */
	private View row(String partNo) {
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.my_list_content);
		for (int i = 0; ; i++) {
			if (TestSupport.text(rows.getChildAt(i), R.id.my_list_row_partNo).equals(partNo)) {
				return rows.getChildAt(i);
			}
		}
	}

	private static EditText field(View parent, int id) {
		return (EditText) parent.findViewById(id);
	}

	private static void enter(EditText field, String text) {
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private String total() {
		return TestSupport.text(activity.getWindow().getDecorView(), R.id.my_list_totalPrice);
	}

	@Test
	public void quantitiesAndRatesRecomputeThePricesAndTheTotal() {
		View server = row("R100-001");
		assertEquals("2,898", total());

		server.findViewById(R.id.my_list_row_increaseQty).performClick();
		// Quantity 2 gives 2 × 2,499 = 4,998, and a total of 4,998 + 399 = 5,397.
		assertEquals("4,998", TestSupport.text(server, R.id.my_list_row_price));
		assertEquals("5,397", total());
		server.findViewById(R.id.my_list_row_decreaseQty).performClick();
		assertEquals("1", field(server, R.id.my_list_row_qty).getText().toString());
		enter(field(server, R.id.my_list_row_qty), "3");
		assertEquals("7,497", TestSupport.text(server, R.id.my_list_row_price));
		// A rate applies as soon as its text changes: 7,497 less 10% is 6,747.3, shown as 6,747.
		field(server, R.id.my_list_row_dcRate).setText("10");
		assertEquals("6,747", TestSupport.text(server, R.id.my_list_row_price));

		// A total rate of 50 is copied into every row. 7,497 × 0.5 = 3,748.5 shows as 3,748 and
		// 399 × 0.5 = 199.5 as 199, so the total is 3,947; halves are dropped, not rounded up.
		enter(field(activity.getWindow().getDecorView(), R.id.my_list_totalDcRate), "50");
		assertEquals("50", field(row("MEM-32G"), R.id.my_list_row_dcRate).getText().toString());
		assertEquals("3,748", TestSupport.text(server, R.id.my_list_row_price));
		assertEquals("3,947", total());
	}

	@Test
	public void fieldsRevertABadValueOrARateOver100OnDone() {
		View server = row("R100-001");
		EditText totalRate = field(activity.getWindow().getDecorView(), R.id.my_list_totalDcRate);

		// On Done, a non-number quantity goes back to 1 and a rate of 150 back to 0. A total rate
		// of 101 goes back to the previous 20, which still applies: 2,499 × 0.8 = 1,999.2, shown
		// as 1,999.
		enter(field(server, R.id.my_list_row_qty), "two");
		assertEquals("1", field(server, R.id.my_list_row_qty).getText().toString());
		enter(field(server, R.id.my_list_row_dcRate), "150");
		assertEquals("0", field(server, R.id.my_list_row_dcRate).getText().toString());
		enter(totalRate, "20");
		enter(totalRate, "101");
		assertEquals("20", totalRate.getText().toString());
		assertEquals("20", field(server, R.id.my_list_row_dcRate).getText().toString());
		assertEquals("1,999", TestSupport.text(server, R.id.my_list_row_price));
	}

	@Test
	public void aListShownAgainLeavesItsEarlierRowsOutOfTheTotalRate() throws Exception {
		// This rate field is kept from before the list is left for the brochure menu and shown
		// again. The total rate then reaches the new row but leaves this earlier field at 0.
		EditText earlierRate = field(row("R100-001"), R.id.my_list_row_dcRate);
		TestSupport.install(activity, "ds", "_BROCHURE", 1);
		TestSupport.tap(activity.findViewById(R.id.btn_brochure));
		TestSupport.tap(activity.findViewById(R.id.btn_back));

		enter(field(activity.getWindow().getDecorView(), R.id.my_list_totalDcRate), "30");
		assertEquals("30", field(row("R100-001"), R.id.my_list_row_dcRate).getText().toString());
		assertEquals("0", earlierRate.getText().toString());
	}

	@Test
	public void mailSendsTheListAsHtmlTextThroughAChooser() {
		// The e-mail goes through a chooser that wraps ACTION_SEND. A part appears as one line of
		// fields separated by " / ", ending in quantity, rate and price.
		activity.findViewById(R.id.my_list_emailExportButton).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.my_email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("R100-001 / A1 / R100 base model, 1 processor / 1EA / 0% / 2,499"));
		assertTrue(text.contains(activity.getString(R.string.pl_total_price) + " 2,898"));
	}

	@Test
	public void myDataAppliesQuantityAndOnlyRatesFrom1To100() {
		// A price of "1,000 " is read as 1000 despite the comma and space, so 3 × 1000 less 15% is
		// 2,550. A rate of 101 is ignored, 100 given as text makes the price 0, quantity cannot go
		// below 1, and a price like "Call" counts as 0.
		PriceData price = new PriceData();
		price.setPrice("1,000 ");
		MyData data = new MyData();
		data.setPriceData(price);

		data.setQty(3);
		data.setDcRate(15);
		assertEquals("2,550", data.computePriceByFormat());
		data.setDcRate(101);
		assertEquals(3000, data.computePrice());
		data.setDcRate("100");
		assertEquals(0, data.computePrice());
		data.setQty(1);
		assertEquals(1, data.decreaseQty());
		price.setPrice("Call");
		assertEquals(0, data.getPriceByInteger());
	}
}
