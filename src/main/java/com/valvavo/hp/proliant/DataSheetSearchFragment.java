/*
 * Searches data sheets by keyword. Once the search box holds at least two characters, every text
 * change queries DataSheetManager and replaces the ListView adapter with the results. Tapping a
 * result routes as on the list screen: to a group's list when the row has no title, otherwise to
 * the sheet content. Unlike the list fragment, the manager is created in onCreateView, and only
 * when external storage is available, so later lifecycle methods check it for null. The database
 * opens with the view, closes in onPause and reopens in onResume.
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

import com.valvavo.hp.proliant.datasheet.DataSheet;
import com.valvavo.hp.proliant.datasheet.DataSheetListAdapter;
import com.valvavo.hp.proliant.datasheet.DataSheetManager;
import com.valvavo.util.MemoryStatus;

import java.util.List;

public class DataSheetSearchFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Null until onCreateView finds external storage available. A new manager is made each time
     * the view is created.
     */
    private DataSheetManager manager;
    /**
     * Kept in a field so onPause can reach the search box to hide the keyboard.
     */
    private View convertView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        convertView = inflater.inflate(R.layout.datasheet_search, null);

        /* Check External Storage Availability */
        if (MemoryStatus.checkExternalStorage(context)) {
            manager = new DataSheetManager(context);
            try {
                manager.openDatabase(context);
            } catch (Exception e) {
                // On failure the fragment removes itself and returns the bare view, with no list
                // or text listeners attached.
                Toast.makeText(context, context.getString(R.string.db_open_failed_msg), Toast.LENGTH_LONG).show();
                // close fragment
                getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                return convertView;
            }

            /* Set Selected Button */
            Button searchButton = (Button) ((Activity) context).findViewById(R.id.btn_search);
            searchButton.setSelected(true);
            // Selected plus activated marks the search screen, while the list screen sets only
            // selected.
            searchButton.setActivated(true);

            /* ListView handling */
            final ListView listView = (ListView) convertView.findViewById(R.id.ds_search_listView);
            listView.setOnItemClickListener(this);

            EditText searchEditText = (EditText) convertView.findViewById(R.id.ds_search_keyword);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty or one-character text runs no query and leaves the last results
                    // showing, so "ab" queries but "a" does not. Each qualifying keystroke builds
                    // a new adapter.
                    if (s.length() >= 2) { // 2글자 이상이면
                        List<DataSheet> searchList = manager.getProductByKeyword(s.toString());
                        // A null result keeps the previous adapter instead of clearing the list.
                        if (searchList != null) {
                            DataSheetListAdapter adapter = new DataSheetListAdapter(context, R.layout.datasheet_list_row, searchList);
                            listView.setAdapter(adapter);
                        }
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        DataSheet data = (DataSheet) parent.getItemAtPosition(position);
        String group = data.getGroup();
        String title = data.getTitle();
        // Same routing as DataSheetListFragment.onItemClick: a null title means a group row, which
        // opens that group's product list.
        if (title == null) {
            /* open sublist fragment */
            Fragment listFragment = new DataSheetListFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle(); // Set Argument
            bundle.putString("Group", group);
            listFragment.setArguments(bundle);
            transaction.replace(R.id.contentLayout, listFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            /* open datasheet fragment */
            Fragment contentFragment = new DataSheetContentFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle(); // Set Argument
            bundle.putParcelable("DataSheet", data);
            contentFragment.setArguments(bundle);
            transaction.replace(R.id.contentLayout, contentFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        // Set Selected Button
        Context context = getActivity();
        Button backButton = (Button) ((Activity) context).findViewById(R.id.btn_back);
        backButton.setSelected(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();

        // manager is only created when external storage is available
        if (manager != null && !manager.isDataBaseOpened()) {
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
        Context context = getActivity();

        // hide keyboard
        EditText searchEditText = (EditText) convertView.findViewById(R.id.ds_search_keyword);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the screen leaves, using the search box's window token.
        // This relies on convertView, which onCreateView always sets.
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        if (manager != null)
            manager.closeDatabase();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (manager != null)
            manager.releaseDatabase();
    }
}
