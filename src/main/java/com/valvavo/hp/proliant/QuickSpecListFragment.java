/*
 * Shows one level of a QuickSpec tree as a list and drills down on tap. Each instance creates its
 * own QuickSpecManager in onCreate, opens its database in onCreateView only when the external
 * storage check passes, and loads the children of the node id passed under "QuickSpecCode", or of
 * the root node when there are no arguments. Tapping a row with positive content opens
 * QuickSpecContentFragment; any other row opens a new list fragment for that row's id in
 * contentLayout. Both go on the back stack, so Back walks up the tree. The database is closed in
 * onPause, reopened in onResume if needed, and released in onDestroy.
 */
package com.valvavo.hp.proliant;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.valvavo.hp.proliant.quickspec.QuickSpecData;
import com.valvavo.hp.proliant.quickspec.QuickSpecListAdapter;
import com.valvavo.hp.proliant.quickspec.QuickSpecManager;
import com.valvavo.util.MemoryStatus;

import java.util.List;

public class QuickSpecListFragment extends Fragment  implements AdapterView.OnItemClickListener{
	private QuickSpecManager manager;
	/**
	 * Stays null when the storage check fails, because the list is never loaded in that case.
	 */
	private List<QuickSpecData> quickSpecList;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getActivity();
		manager =  new QuickSpecManager(context);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		View resultView = inflater.inflate(R.layout.quickspec_list, null);

		// If storage is unavailable, the inflated view is returned with no adapter, so the list
		// stays empty.
		if(MemoryStatus.checkExternalStorage(context)) {
			try {
				manager.openDatabase(context);
			} catch (Exception ex) {
				Toast.makeText(context, context.getString(R.string.db_open_failed_msg), Toast.LENGTH_LONG).show();
				
				// When the database cannot be opened, the fragment removes itself and returns the
				// unbound view.
				getActivity().getFragmentManager().beginTransaction().remove(this).commit();
				return resultView;
			}

			// The search button is part of the activity's layout, so it is looked up through the
			// activity. It is marked selected but not activated here, while the search screen sets
			// both.
			Button searchButton = (Button) ((Activity)context).findViewById(R.id.btn_search);
			searchButton.setSelected(true);
			searchButton.setActivated(false);

			Bundle args = getArguments();
			if (args == null) {
				quickSpecList = manager.getQuickSpecList(manager.getRootNode().getId());
			} else {
				// The key is absent only if a caller passes a Bundle without it, and Bundle.getInt
				// then returns 0.
				int quickSpecCode = args.getInt("QuickSpecCode");
				quickSpecList = manager.getQuickSpecList(quickSpecCode);
			}

			// 값 바인딩
			ListView listView =  (ListView) resultView.findViewById(R.id.qs_list_listView);
			QuickSpecListAdapter adapter = new QuickSpecListAdapter(context, R.layout.quickspec_list_row, quickSpecList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}

		return resultView;
	}
	
	@Override 
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		QuickSpecData item = (QuickSpecData) parent.getItemAtPosition(position);
		int quickSpecId = item.getId();
		int quickSpecContent = item.getContent();

		// A positive content value marks a leaf that has a content page. Zero or a negative value
		// is treated as a category, whose children are listed by a nested list fragment.
		if (quickSpecContent > 0) {
			QuickSpecContentFragment newFragment = new QuickSpecContentFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
	
			Bundle args = new Bundle();
			args.putParcelable("QuickSpecData", item);
			newFragment.setArguments(args);
			
			transaction.replace(R.id.contentLayout, newFragment);
			// With a null back-stack name, Back restores this list in place of the new fragment.
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			QuickSpecListFragment newFragment = new QuickSpecListFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();

			Bundle args = new Bundle();
			args.putInt("QuickSpecCode", quickSpecId);
			newFragment.setArguments(args);
			
			transaction.replace(R.id.contentLayout, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}

		Context context = getActivity();
		// Marked selected after either kind of navigation, so it reflects that there is now a
		// level to go back to.
		Button backButton = (Button) ((Activity)context).findViewById(R.id.btn_back);
		backButton.setSelected(true);
	}

	 @Override 
	 public void onResume() {
		 super.onResume();
		 Context context = getActivity();
		 
		 // On first display onCreateView has already opened the database before onResume runs, so
		 // this check avoids a second open. A failure here only shows a toast and the fragment is
		 // not removed.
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
		 manager.closeDatabase();
	 }

	@Override 
	 public void onDestroy() {
		 super.onDestroy();
		 // Runs after the onPause close and lets the manager release the database for good.
		 manager.releaseDatabase();
	 }

}
