/*
 * Browses data sheets in two levels backed by a DataSheetManager. With no arguments it lists
 * groups; with a "Group" argument it lists that group's products. Tapping a group row, which has
 * no title, pushes another instance of this fragment for that group. Tapping a product pushes
 * DataSheetContentFragment with the row as a parcelable. The database is opened in onCreateView,
 * closed in onPause, reopened in onResume if closed and released in onDestroy, so list queries
 * rely on onCreateView having opened it first.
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

import com.valvavo.hp.proliant.datasheet.DataSheet;
import com.valvavo.hp.proliant.datasheet.DataSheetListAdapter;
import com.valvavo.hp.proliant.datasheet.DataSheetManager;
import com.valvavo.util.MemoryStatus;

import java.util.List;

public class DataSheetListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Created once in onCreate, so it outlives view recreation, while the database it holds is
     * opened and closed with the lifecycle.
     */
    private DataSheetManager manager;
    private List<DataSheet> dataSheetList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        manager = new DataSheetManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        final View convertView = inflater.inflate(R.layout.datasheet_list, null);

        /* Check External Storage Availability */
        if (MemoryStatus.checkExternalStorage(context)) {
            try {
                // If opening fails, the user is told and the fragment removes itself. It returns
                // the bare inflated view with no adapter, so no list query runs.
                manager.openDatabase(context);
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.db_open_failed_msg), Toast.LENGTH_LONG).show();
                // close fragment
                getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                return convertView;
            }

            // Set Selected Button
            Button searchButton = (Button) ((Activity) context).findViewById(R.id.btn_search);
            searchButton.setSelected(true);
            searchButton.setActivated(false);

            /* Parameter handling */
            Bundle bundle = getArguments();
            // Arguments come from onItemClick here and in DataSheetSearchFragment, always with a
            // "Group" key, so any bundle means a group's product list.
            if (bundle == null)
                dataSheetList = manager.getGroupList();
            else {
                String group = bundle.getString("Group");
                dataSheetList = manager.getProductList(group);
            }

            /* ListView handling */
            ListView listView = (ListView) convertView.findViewById(R.id.ds_list_listView);
            DataSheetListAdapter adapter = new DataSheetListAdapter(context, R.layout.datasheet_list_row, dataSheetList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        DataSheet data = (DataSheet) parent.getItemAtPosition(position);
        String group = data.getGroup();
        String title = data.getTitle();
        // A null title marks a group row rather than a product, which decides between drilling
        // down and opening the sheet.
        if (title == null) {
            /* open sublist fragment */
            Fragment listFragment = new DataSheetListFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle(); // Set Argument
            bundle.putString("Group", group);
            listFragment.setArguments(bundle);
            transaction.replace(R.id.contentLayout, listFragment);
            // Adding to the back stack lets the back key return to this list.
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
        // The back button lives in the activity and is marked selected whenever a deeper screen is
        // pushed.
        Button backButton = (Button) ((Activity) context).findViewById(R.id.btn_back);
        backButton.setSelected(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();

        // On first resume the database is already open from onCreateView, so this reopen matters
        // only after onPause has closed it. A failure here only shows a toast, and the list keeps
        // the rows it already loaded.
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
        manager.releaseDatabase();
    }
}
