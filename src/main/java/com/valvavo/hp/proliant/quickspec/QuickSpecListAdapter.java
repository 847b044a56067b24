/*
 * Fills one row layout per QuickSpecData item with its title, reusing row views the list passes
 * back, and marks odd positions as activated so alternate rows can be styled apart.
 */
package com.valvavo.hp.proliant.quickspec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvavo.hp.proliant.R;

import java.util.List;

public class QuickSpecListAdapter extends ArrayAdapter<QuickSpecData> {
	private Context context;
	private List<QuickSpecData> quickSpecList;
	
	public QuickSpecListAdapter(Context context, int resourceId, List<QuickSpecData> objects) {
		super(context, resourceId, objects);
		
		this.context = context;
		this.quickSpecList = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.quickspec_list_row, null);
		}
		
		// Both states are set because a recycled view keeps the previous row's state; position 3,
		// for example, becomes activated and position 4 does not.
		if (position % 2 == 0)
			v.setActivated(false);
		else
			v.setActivated(true);
		
		QuickSpecData data = quickSpecList.get(position);
		
		String title = data.getTitle();
		
		// A null title leaves whatever text a recycled row already shows.
		if (title != null) {
			TextView view = (TextView)v.findViewById(R.id.qs_list_row_title);
			if (view != null) {
				view.setText(title);
			}
		}
		
		return v;
	}
}
