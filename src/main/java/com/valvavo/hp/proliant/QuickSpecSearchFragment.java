/*
 * Searches QuickSpec entries by keyword as the user types, and opens the content page of a tapped
 * result. onCreateView opens the manager's database and wires a toggle button that sets
 * isContentSearch. It also adds a TextWatcher that calls getQuickSpecByKeyword once the text has
 * at least two characters and swaps in a new list adapter with the results. A tapped result is
 * reloaded by id through the manager before being handed to QuickSpecContentFragment. As on the
 * list screen, the database is closed on pause, reopened on resume and released on destroy, and
 * onPause also hides the soft keyboard.
 */
package com.valvavo.hp.proliant;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valvavo.hp.proliant.quickspec.QuickSpecData;
import com.valvavo.hp.proliant.quickspec.QuickSpecListAdapter;
import com.valvavo.hp.proliant.quickspec.QuickSpecManager;
import com.valvavo.util.MemoryStatus;

import java.util.List;

public class QuickSpecSearchFragment extends Fragment implements AdapterView.OnItemClickListener {
	private QuickSpecManager manager;
	/**
	 * Kept as a field so onPause can find the keyword field and hide the keyboard for its window.
	 */
	private View convertView;
	/**
	 * Shared by the toggle listener, which writes it, and the text watcher, which passes it as the
	 * second argument of the keyword query. It is true while the toggle button is selected.
	 */
	private boolean isContentSearch;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getActivity();
		manager =  new QuickSpecManager(context);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		convertView = inflater.inflate(R.layout.quickspec_search, null);

		// Without storage, the view is returned before any listener is attached, so typing and
		// tapping do nothing.
		if(!MemoryStatus.checkExternalStorage(context)) {
			return convertView;
		}
		
		try {
			manager.openDatabase(context);
		} catch (Exception ex) {
			Toast.makeText(context, context.getString(R.string.db_open_failed_msg), Toast.LENGTH_LONG).show();
			
			getActivity().getFragmentManager().beginTransaction().remove(this).commit();
			return convertView;
		}
		Button searchButton = (Button) ((Activity)context).findViewById(R.id.btn_search);
		searchButton.setSelected(true);
		// Selected and activated are both true, which sets this screen apart from the list screen,
		// where the button stays unactivated.
		searchButton.setActivated(true);

		isContentSearch = false;
		final EditText searchEditText = (EditText)convertView.findViewById(R.id.qs_search_keyword);

		final Button categoryButton = (Button) convertView.findViewById(R.id.qs_search_category);
		categoryButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with length 0, which is below the
				// threshold. The old results therefore stay in the list until a new keyword of two
				// or more characters is typed.
				searchEditText.setText("");
				if (v.isSelected()) {
					categoryButton.setSelected(false);
				} else {
					categoryButton.setSelected(true);
				}
				// Mirrors the button's new state. Each click flips search mode, and the first
				// click switches from false to true.
				isContentSearch = categoryButton.isSelected();
			}
		});

		final ListView listView =  (ListView) convertView.findViewById(R.id.qs_search_listView);
		listView.setOnItemClickListener(this);

		searchEditText.addTextChangedListener(new TextWatcher () {
			 public void afterTextChanged(Editable s) {
				 // For example, typing "D" runs no query, while "DL" runs one. Every later edit
				 // that leaves two or more characters runs the query again and builds a fresh
				 // adapter.
				 if (s.length() >= 2) {
					 List<QuickSpecData> quickSpecList = manager.getQuickSpecByKeyword(s.toString(), isContentSearch);
					 // A null result leaves the previous adapter, and its rows, in place.
					 if (quickSpecList != null) {
							QuickSpecListAdapter adapter = new QuickSpecListAdapter(context, R.layout.quickspec_list_row, quickSpecList);
							listView.setAdapter(adapter);
					 }
				 }
			 }
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			 public void onTextChanged(CharSequence s, int start, int before, int count) { }
		} );

		return convertView;
	}
	
	@Override 
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		QuickSpecData item = (QuickSpecData) parent.getItemAtPosition(position);
		int quickSpecId = item.getId();
		// The row's object is replaced by the record the manager returns for its id, and that
		// record is what the content fragment receives.
		item = manager.getQuickSpec(quickSpecId);

		QuickSpecContentFragment newFragment = new QuickSpecContentFragment();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		Bundle args = new Bundle();
		args.putParcelable("QuickSpecData", item);
		newFragment.setArguments(args);
		
		transaction.replace(R.id.contentLayout, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();

	}

	 @Override 
	 public void onResume() {
		 super.onResume();
		 Context context = getActivity();
		 
		 if(!manager.isDataBaseOpened()) {
			try {
				manager.openDatabase(context);
			} catch (Exception ex) {
				Toast.makeText(context, context.getString(R.string.db_open_failed_msg), Toast.LENGTH_LONG).show();
			}
		 }
	 }

	 @Override 
	 public void onPause() {
		 super.onPause();

		 Context context = getActivity();

		 EditText searchEditText = (EditText)convertView.findViewById(R.id.qs_search_keyword);
		 InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Hides the keyboard before the database is closed, so it does not stay up over the next
		 // screen.
		 imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

		 manager.closeDatabase();
	 }

	@Override 
	 public void onDestroy() {
		 super.onDestroy();
		 manager.releaseDatabase();
	 }

}
