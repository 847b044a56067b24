/*
 * Takes a search keyword and, when the keyboard's done action fires with at least two characters,
 * replaces itself with a PriceListFragment given the "SearchKeyword" argument. onPause hides the
 * soft keyboard so it does not stay up over the next screen.
 */
package com.valvavo.hp.proliant;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.util.MemoryStatus;

public class ProductSearchFragment extends Fragment {

	private View convertView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();

		convertView = inflater.inflate(R.layout.product_search, null);

		if (!MemoryStatus.checkExternalStorage(context)) {
			return convertView;
		}

		// Selected and activated together mark search as the active mode, unlike the list screens,
		// which leave the button unactivated.
		Button seachButton = (Button)((Activity)context).findViewById(R.id.btn_search);
		seachButton.setSelected(true);
		seachButton.setActivated(true);

		EditText searchEditText = (EditText)convertView.findViewById(R.id.pd_search_keyword);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Keywords under two characters are rejected: "a" shows a toast and returns
					// true, consuming the action so the editor stays as it is.
					if (v.getText().length() >= 2) {
						Fragment priceListFragment = new PriceListFragment();

						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						Bundle bundle = new Bundle();
						bundle.putString("SearchKeyword", v.getText().toString());
						priceListFragment.setArguments(bundle);
						transaction.replace(R.id.contentLayout, priceListFragment);
						transaction.addToBackStack(null);
						transaction.commit();
					}
					else {
						Toast.makeText(context, context.getString(R.string.ps_keyword_invaild_msg), Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				// After navigating, or for any other action, returning false lets the default
				// editor handling run.
				return false;
			}
		});

		return convertView;
	}

	@Override
	public void onPause() {
		super.onPause();

		Context context = getActivity();

		// convertView is inflated even when the storage check fails, so this lookup still finds
		// the field.
		EditText searchEditText = (EditText)convertView.findViewById(R.id.pd_search_keyword);
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
}
