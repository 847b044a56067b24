/*
 * Binds ProductData items to rows inflated from product_list_row, reusing a recycled row when one
 * is given. Each row shows only the item's description. Odd positions are marked activated so the
 * layout can alternate row backgrounds.
 */
package com.valvavo.hp.proliant.pricelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvavo.hp.proliant.R;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter<ProductData> {

    private Context context;
    private List<ProductData> productList;
    
    public ProductListAdapter(Context context, int textViewResourceId, List<ProductData> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        productList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.product_list_row, null);
        }
        // Even: activated(false), Odd: activated(true)
        if (position % 2 == 0) {
            row.setActivated(false);
        } else {
            row.setActivated(true);
        }
        // Items come from the list passed to the constructor, so the position must be within that
        // list's size.
        ProductData data = productList.get(position);
        String description = data.getDescription(); // DESC
        
        // When the description is null, the text is cleared, since the row may be a recycled one.
        if (description != null ) {
            // Product List Description
            TextView descView = (TextView) row.findViewById(R.id.pd_list_row_desc);
            if (descView != null) {
                descView.setText(description);
            }
        } else {
            ((TextView) row.findViewById(R.id.pd_list_row_desc)).setText(null);
        }
        return row;
    }

}
