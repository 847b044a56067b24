/*
 * Binds a list of DataSheet items to rows inflated from datasheet_list_row, reusing a recycled row
 * when one is given. Each row shows the item's title, or its group when the title is null. Odd
 * positions are marked activated so the layout can alternate row backgrounds.
 */
package com.valvavo.hp.proliant.datasheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvavo.hp.proliant.R;

import java.util.List;

/**
 * DS List Adapter
 */
public class DataSheetListAdapter extends ArrayAdapter<DataSheet> {

    private Context context;
    private List<DataSheet> groupList;

    public DataSheetListAdapter(Context context, int textViewResourceId, List<DataSheet> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        groupList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.datasheet_list_row, null);
        }
        // Even: background(false), Odd: background(true)
        if (position % 2 == 0) {
            row.setActivated(false);
        } else {
            row.setActivated(true);
        }
        DataSheet data = groupList.get(position);
        String group = data.getGroup();
        String title = data.getTitle();

        // Data sheet row title
        TextView titleView = (TextView) row.findViewById(R.id.ds_list_row_title);

        // title이 없는 경우 group명을 대치한다.
        if (title == null) {
            titleView.setText(group);
        } else {
            titleView.setText(title);
        }
        return row;

    }

}
