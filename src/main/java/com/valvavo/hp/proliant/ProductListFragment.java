/*
 * Lists products from the manager's database and opens a PriceListFragment for the one tapped.
 * onCreateView opens the database, loads the product list into a ListView adapter and registers
 * this fragment as the item click listener. The database is reopened in onResume when closed,
 * closed in onPause and released in onDestroy.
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

import com.valvavo.hp.proliant.pricelist.ProductData;
import com.valvavo.hp.proliant.pricelist.ProductListAdapter;
import com.valvavo.hp.proliant.pricelist.ProductManager;
import com.valvavo.util.MemoryStatus;

import java.util.List;

public class ProductListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ProductManager manager;
	private List<ProductData> productList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getActivity();

		manager = new ProductManager(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();

		View convertView = inflater.inflate(R.layout.product_list, null);

		if (!MemoryStatus.checkExternalStorage(context)) {
			return convertView;
		}
		try {
			manager.openDatabase(context);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.db_open_failed_msg), Toast.LENGTH_LONG).show();

			getActivity().getFragmentManager()
				.beginTransaction()
				.remove(this)
				.commit();

			return convertView;
		}

		// The search button is updated only after the database opens, so a failed open leaves the
		// button as it was.
		Button seachButton = (Button)((Activity)context).findViewById(R.id.btn_search);
		seachButton.setSelected(true);
		seachButton.setActivated(false);

		productList = manager.getProductList();

		ListView listView = (ListView)convertView.findViewById(R.id.pd_list_listView);
		ProductListAdapter adapter = new ProductListAdapter(context, R.layout.product_list_row, productList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The tapped item's ProductData travels as the "ProductData" argument, which
		// PriceListFragment prefers over a search keyword.
		ProductData productData = (ProductData)parent.getItemAtPosition(position);

		Fragment priceListFragment = new PriceListFragment();

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putParcelable("ProductData", productData);
		priceListFragment.setArguments(bundle);
		// replace swaps out this list, and the back stack entry brings it back when the user
		// presses Back.
		transaction.replace(R.id.contentLayout, priceListFragment);
		transaction.addToBackStack(null);
		transaction.commit();

		Context context = getActivity();
        Button backButton = (Button)((Activity)context).findViewById(R.id.btn_back);
        backButton.setSelected(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Context context = getActivity();
		// Skips reopening when onCreateView has already opened the database before the first
		// resume.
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
