/*
 * Shows price rows for either one product or a keyword search, and lets the user toggle rows into
 * a cart shared through the application object. onCreate creates the manager and picks up the
 * shared cart. onCreateView opens the database, reads the fragment arguments and hands the
 * resulting price list to buildPriceList, which inflates rows on a background task and attaches
 * them on the UI thread. Entry rows fold open to show specs through eventDescriptionClick, which
 * keeps one entry open at a time by remembering its views in lastFoldingViews. The database is
 * opened in onCreateView, reopened in onResume if closed, closed in onPause and released in
 * onDestroy.
 */
package com.valvavo.hp.proliant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.hp.proliant.mylist.MyData;
import com.valvavo.hp.proliant.pricelist.CustomScrollView;
import com.valvavo.hp.proliant.pricelist.PriceData;
import com.valvavo.hp.proliant.pricelist.ProductData;
import com.valvavo.hp.proliant.pricelist.ProductManager;
import com.valvavo.util.MemoryStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class PriceListFragment extends Fragment {

	private ProductManager manager;
	/**
	 * Cart shared with the rest of the app through HPApplication and keyed by part number; rows
	 * are added to and removed from it here, and its size drives the cart button state.
	 */
	private Map<String, MyData> cart;

	private LayoutInflater mInflater;
	/**
	 * Views of the entry that is folded open (five selected views plus its spec scroller), kept so
	 * the next open or close can undo them; empty when nothing is open.
	 */
	private List<View> lastFoldingViews;

	/**
	 * Root layout kept from onCreateView; buildPriceList, inflateEntry and eventAddPrice look up
	 * views inside it, so they must run after it is inflated.
	 */
	private View convertView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context context = getActivity();

		// The search button belongs to the activity layout, not this fragment's, and is cleared
		// while a price list is shown.
		Button seachButton = (Button)((Activity)context).findViewById(R.id.btn_search);
		seachButton.setSelected(false);
		seachButton.setActivated(false);

		manager = new ProductManager(context);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		HPApplication app = (HPApplication)context.getApplicationContext();
		cart = app.getCart();

		lastFoldingViews = new ArrayList<View>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();

		convertView = inflater.inflate(R.layout.price_list, null);

		// When the storage check fails, the bare layout is returned and no database is opened.
		if (!MemoryStatus.checkExternalStorage(context)) {
			return convertView;
		}
		try {
			manager.openDatabase(context);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.db_open_failed_msg), Toast.LENGTH_LONG).show();

			// On an open failure the fragment removes itself, but onCreateView must still return a
			// view.
			getActivity().getFragmentManager()
				.beginTransaction()
				.remove(this)
				.commit();

			return convertView;
		}

		Bundle arguments = getArguments();
		if (arguments == null) {
			return convertView;
		}

		ProductData productData = arguments.getParcelable("ProductData");
		String keyword = arguments.getString("SearchKeyword");

		// A ProductData argument takes precedence over a keyword; with neither set, only the cart
		// button setup below runs.
		if (productData != null) {
			String productName = productData.getName();
			List<PriceData> priceList = manager.getPriceByProductName(productName);
			buildPriceList(context, priceList);
		}
		else if (keyword != null) {
			List<PriceData> priceList = manager.getPriceByKeyword(keyword);

			View sectionLayout = mInflater.inflate(R.layout.price_list_row_section, null);
			TextView section = (TextView)sectionLayout.findViewById(R.id.pr_list_row_section);
			// A null list counts as zero results, so the header still shows (e.g. "0 <search
			// result text> ssd") and buildPriceList is skipped.
			int resultCount = 0;
			if (priceList != null) {
				resultCount = priceList.size();
			}
			section.setText(resultCount + " " + context.getString(R.string.pl_search_result) + " " + keyword);

			// The header is added synchronously, so it sits above the rows that buildPriceList
			// appends later.
			ViewGroup rootView = (ViewGroup)convertView.findViewById(R.id.pr_list_content);
			rootView.addView(sectionLayout);

			if (resultCount > 0) {
				buildPriceList(context, priceList);
			}
		}

		Button cartButton = (Button)convertView.findViewById(R.id.pr_list_cartButton);
		// Activated state mirrors whether the cart has any items; eventAddPrice repeats this check
		// after every change.
		if (cart.size() > 0) {
			if (!cartButton.isActivated()) {
				cartButton.setActivated(true);
			}
		}
		else {
			cartButton.setActivated(false);
		}

		cartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cart.size() > 0) {
					Fragment cartFragment = new MyListFragment();

					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					// Using add rather than replace keeps this fragment under the cart list, and
					// the back stack entry returns to it.
					transaction.add(R.id.contentLayout, cartFragment);
					transaction.addToBackStack(null);
					transaction.commit();
				}
				else {
					String confirmMsg = context.getString(R.string.pl_cart_empty_error_msg);
					String confirmOk = context.getString(R.string.ok);
					new AlertDialog.Builder(context)
						.setMessage(confirmMsg)
						.setPositiveButton(confirmOk, null)
						.setInverseBackgroundForced(false)
						.show();
				}
			}
		});

		return convertView;
	}

	/**
	 * Inflates rows off the UI thread and attaches them on it in list order; a type code other
	 * than G, C, S, R or T is skipped. Any exception, including a null list or a null type, aborts
	 * the whole build so no rows are shown, and the progress bar is hidden either way.
	 */
	public void buildPriceList(final Context context, final List<PriceData> priceList) {
		final ViewGroup rootView = (ViewGroup)convertView.findViewById(R.id.pr_list_content);
		// Used only as an ordered collection: iterating a Stack walks from the first added to the
		// last, so rows keep the order of priceList.
		final Stack<View> inflatedViewStack = new Stack<View>();

		final ProgressBar progress = (ProgressBar)convertView.findViewById(R.id.pr_list_progress);

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progress.setVisibility(View.VISIBLE);
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					for (PriceData data : priceList) {
						String type = data.getType();

						if (type.equals("G")) {
							inflatedViewStack.add(inflateLargeGroup(data));
						}
						else if (type.equals("C")) {
							inflatedViewStack.add(inflateMiddleGroup(data));
						}
						else if (type.equals("S")) {
							inflatedViewStack.add(inflateSection(data));
						}
						else if (type.equals("R")) {
							inflatedViewStack.add(inflateEntry(context, data));
						}
						else if (type.equals("T")) {
							inflatedViewStack.add(inflateText(data));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Views are attached only here, on the UI thread, and only when every row inflated
				// without error.
				if (result) {
					for (View inflatedView : inflatedViewStack) {
						rootView.addView(inflatedView);
					}
				}
				progress.setVisibility(View.INVISIBLE);
			}

		}.execute();
	}

	/**
	 * Group, section and text rows all reuse the part number field as their label text.
	 */
	public View inflateLargeGroup(PriceData data) throws Exception {
		View groupLayout = mInflater.inflate(R.layout.price_list_row_largegroup, null);
		TextView section = (TextView)groupLayout.findViewById(R.id.pr_list_row_largegroup);
		section.setText(data.getPartno());
		return groupLayout;
	}

	public View inflateMiddleGroup(PriceData data) throws Exception {
		View groupLayout = mInflater.inflate(R.layout.price_list_row_middlegroup, null);
		TextView section = (TextView)groupLayout.findViewById(R.id.pr_list_row_middlegroup);
		section.setText(data.getPartno());
		return groupLayout;
	}

	public View inflateSection(PriceData data) throws Exception {
		View sectionLayout = mInflater.inflate(R.layout.price_list_row_section, null);
		TextView section = (TextView)sectionLayout.findViewById(R.id.pr_list_row_section);
		section.setText(data.getPartno());
		return sectionLayout;
	}

	public View inflateEntry(final Context context, final PriceData data) throws Exception {
		final View entryLayout = mInflater.inflate(R.layout.price_list_row_entry, null);

		// The outer vertical scroller comes from the fragment layout, not from this row.
		final CustomScrollView contentScrollView = (CustomScrollView)convertView.findViewById(R.id.pr_list_content_container);
		HorizontalScrollView specScrollView = (HorizontalScrollView)entryLayout.findViewById(R.id.pr_list_row_spec_scrollView);
		specScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down on the spec row, the outer scroller stops intercepting,
				// so horizontal drags reach the spec scroller; lifting the finger restores
				// interception. Returning false leaves the event to the HorizontalScrollView
				// itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					contentScrollView.setNeedIntercept(false);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					contentScrollView.setNeedIntercept(true);
				}
				return false;
			}
		});

		// The detail button and the part number, list and description cells all toggle the same
		// fold.
		Button detailButton = (Button)entryLayout.findViewById(R.id.pr_list_row_detail);
		detailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eventDescriptionClick(entryLayout);
			}
		});

		TextView partNo = (TextView)entryLayout.findViewById(R.id.pr_list_row_partNo);
		partNo.setText(data.getPartno());
		partNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eventDescriptionClick(entryLayout);
			}
		});

		TextView pl = (TextView)entryLayout.findViewById(R.id.pr_list_row_pl);
		pl.setText(data.getPl());
		pl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eventDescriptionClick(entryLayout);
			}
		});

		TextView desc = (TextView)entryLayout.findViewById(R.id.pr_list_row_desc);
		desc.setText(data.getDesc());
		desc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eventDescriptionClick(entryLayout);
			}
		});

		TextView price = (TextView)entryLayout.findViewById(R.id.pr_list_row_price);
		price.setText(data.getPrice());

		ViewGroup specContent = (ViewGroup)entryLayout.findViewById(R.id.pr_list_row_spec_content);
		Map<String, String> text = data.getText();
		if (text != null) {
			// Adds one spec row per map entry in the map's key order, with a divider between rows
			// but none after the last: three entries give three rows and two dividers.
			Iterator<String> iterator = text.keySet().iterator();
			while(iterator.hasNext()) {
				View specDetailView = mInflater.inflate(R.layout.price_list_spec_detail, null);

				String key = iterator.next();
				String value = text.get(key);

				TextView specName = (TextView)specDetailView.findViewById(R.id.pr_list_spec_detail_name);
				specName.setText(key);

				TextView specDesc = (TextView)specDetailView.findViewById(R.id.pr_list_spec_detail_desc);
				specDesc.setText(value);

				specContent.addView(specDetailView);

				if (iterator.hasNext()) {
					ImageView specBar = new ImageView(context);
					specBar.setImageResource(R.drawable.pricelist_specbar_line);
					specContent.addView(specBar);
				}
			}
		}

		Button addButton = (Button)entryLayout.findViewById(R.id.pr_list_row_add);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eventAddPrice(context, v, data);
			}
		});

		// Rows for parts already in the cart start with the add button selected, so that state
		// survives a rebuild of the list.
		if (cart.containsKey(data.getPartno())) {
			addButton.setSelected(true);
		}

		return entryLayout;
	}

	public View inflateText(PriceData data) throws Exception {
		View textLayout = mInflater.inflate(R.layout.price_list_row_text, null);
		TextView section = (TextView)textLayout.findViewById(R.id.pr_list_row_text);
		section.setText(data.getPartno());
		return textLayout;
	}

	/**
	 * Adds or removes the row's part in the cart and flips the add button to match. The price must
	 * parse as an int once commas are removed and the string is trimmed: "1,299 " becomes "1299"
	 * and passes, while text such as "Call", or a value past Integer.MAX_VALUE, throws, shows a
	 * dialog and leaves the cart unchanged.
	 */
	public void eventAddPrice(final Context context, final View v, final PriceData data) {

		try {
			String priceStr = data.getPrice().replace(",", "").trim();
			Integer.parseInt(priceStr);
		} catch (NumberFormatException e) {

			String confirmMsg = context.getString(R.string.pl_cart_add_error_msg);
			String confirmOk = context.getString(R.string.ok);
			new AlertDialog.Builder(context)
				.setMessage(confirmMsg)
				.setPositiveButton(confirmOk, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) { }
				})
				.setInverseBackgroundForced(false)
				.show();

			return;
		}

		// Button selection and cart membership flip together; they stay in step because
		// inflateEntry starts the button matching the cart.
		v.setSelected(!v.isSelected());

		// The part number is the cart key, so two rows with the same part number share one cart
		// entry.
		if (cart.containsKey(data.getPartno())) {
			cart.remove(data.getPartno());
		}
		else {
			MyData myData = new MyData();
			myData.setPriceData(data);
			cart.put(data.getPartno(), myData);
		}

		Button cartButton = (Button)convertView.findViewById(R.id.pr_list_cartButton);
		if (cart.size() > 0) {
			if (!cartButton.isActivated()) {
				cartButton.setActivated(true);
			}
		}
		else {
			cartButton.setActivated(false);
		}
	}

	/**
	 * Folds an entry open or shut. Opening first closes whichever entry was open, so only one
	 * stays open. Closing undoes the recorded views, which belong to this entry because it is the
	 * one currently open.
	 */
	public void eventDescriptionClick(View entryLayout) {
		View detail = entryLayout.findViewById(R.id.pr_list_row_detail);
		View partNo = entryLayout.findViewById(R.id.pr_list_row_partNo);
		View pl = entryLayout.findViewById(R.id.pr_list_row_pl);
		View desc = entryLayout.findViewById(R.id.pr_list_row_desc);
		View price = entryLayout.findViewById(R.id.pr_list_row_price);
		View detailScrollView = entryLayout.findViewById(R.id.pr_list_row_spec_scrollView);

		if (detailScrollView.getVisibility() == View.GONE) {

			if (!lastFoldingViews.isEmpty()) {
				closeFoldingView(lastFoldingViews);
			}

			detail.setSelected(true);
			partNo.setSelected(true);
			pl.setSelected(true);
			desc.setSelected(true);
			price.setSelected(true);

			detailScrollView.setVisibility(View.VISIBLE);

			// Recorded so the next call can undo this entry without knowing which row it was.
			lastFoldingViews.add(detail);
			lastFoldingViews.add(partNo);
			lastFoldingViews.add(pl);
			lastFoldingViews.add(desc);
			lastFoldingViews.add(price);
			lastFoldingViews.add(detailScrollView);

		} else {
			closeFoldingView(lastFoldingViews);
		}
	}

	/**
	 * Hides the HorizontalScrollView entries and deselects the rest, then empties the given list
	 * (here lastFoldingViews) so the next open starts from nothing.
	 */
	public void closeFoldingView(List<View> foldingViews) {

		for (View view : foldingViews) {
			if (view instanceof HorizontalScrollView) {
				view.setVisibility(View.GONE);
			} else {
				view.setSelected(false);
			}
		}

		foldingViews.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		Context context = getActivity();
		// On the first resume the database is already open from onCreateView; it only needs
		// reopening after onPause has closed it.
		if (!manager.isDataBaseOpened()) {
			try {
				manager.openDatabase(context);
			} catch (Exception e) {
				Toast.makeText(context, context.getString(R.string.db_open_failed_msg), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		manager.closeDatabase();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onDestroy follows onPause, so the release always comes after the close.
		manager.releaseDatabase();
	}
}
