/*
 * Shows the cart held by HPApplication as one editable row per entry, with quantity, discount rate
 * and price, plus a grand total, a total discount rate field and an email export. Row edits change
 * the MyData objects in the cart map directly, then refresh that row's price and recompute the
 * total from every entry. dcRateList keeps each row's rate field, so the total rate can be copied
 * into all of them, and each row's text watcher then applies it. buildMyList and updateTotalPrice
 * need convertView, which onCreateView inflates first.
 */
package com.valvavo.hp.proliant;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvavo.hp.proliant.mylist.MyData;
import com.valvavo.util.MemoryStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyListFragment extends Fragment {
	
	private HPApplication app;
	
	/**
	 * The application's cart map, edited in place; rows and email lines follow its iteration
	 * order.
	 */
	private Map<String, MyData> cart;
	    
    /**
     * The inflated layout, kept so later updates can find the total price view.
     */
    private View convertView;
    
    /**
     * One rate field per row built by buildMyList.
     */
    private List<View> dcRateList;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Context context = getActivity();
        app = (HPApplication) context.getApplicationContext();
        cart = app.getCart();
        
        dcRateList = new ArrayList<View>();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = this.getActivity();
		convertView = inflater.inflate(R.layout.my_list, null);
		
		// Without usable external storage the bare layout is returned with no rows, listeners or
		// total.
		if(!MemoryStatus.checkExternalStorage(context)) {
			return convertView;
		}
			
		// This screen leaves the activity's search button deselected and not activated.
		Button searchButton = (Button) ((Activity) context).findViewById(R.id.btn_search);
		searchButton.setSelected(false);
		searchButton.setActivated(false);
		
		Button emailExportButton = (Button) convertView.findViewById(R.id.my_list_emailExportButton);
		emailExportButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				eventSendMail();
			}
		});
		
		EditText totalDcRateEdit = (EditText) convertView.findViewById(R.id.my_list_totalDcRate);		
		// Starts from the application-wide rate, which the activity's onDestroy resets to "0".
		totalDcRateEdit.setText(app.getTotalDcRate());
		totalDcRateEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On Done, a number above 100 or a non-number restores the last accepted rate, so
				// "120" shows the old value again. An accepted value is pushed to every row and
				// stored on the application. Returning false leaves the event unconsumed.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					try {
						int dcRate = Integer.valueOf(v.getText().toString());
						if(dcRate > 100) throw new NumberFormatException();	
						
						updateTotalDcRate(String.valueOf(dcRate));				
						app.setTotalDcRate(String.valueOf(dcRate));
					} catch(NumberFormatException ex) {
						v.setText(app.getTotalDcRate());
					}					
				}
				return false;
			}			
		});
		
		buildMyList(context);
		updateTotalPrice();
			
		return convertView;
	}
	
	public void eventSendMail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.my_email_subject));
		// The cart is rendered as HTML and turned by Html.fromHtml into styled text for the mail
		// body.
		intent.putExtra(Intent.EXTRA_TEXT,	Html.fromHtml(createHtmlString()));
		
		startActivity(Intent.createChooser(intent, "Choose Email Client"));
	}
	
	public String createHtmlString() {				
		StringBuffer strBuffer = new StringBuffer();
		
		strBuffer.append("<HTML><HEAD></HEAD><BODY>")
				 .append("<blockquote>")
				 .append(getString(R.string.pl_part_no) + " / ")
				 .append(getString(R.string.pl_pl) + " / ")
				 .append(getString(R.string.pl_description) + " / ")
				 .append(getString(R.string.pl_qty) + " / ")
				 .append(getString(R.string.pl_dc_rate) + " / ")
				 .append(getString(R.string.pl_price) + "</blockquote>");
		
		int totalPrice = 0;
		MyData data;		
		
		for(Iterator<String> keySet = cart.keySet().iterator(); keySet.hasNext();) {
			String key = keySet.next();
			data = cart.get(key);
			// The total sums computePrice over every entry, the same rule as updateTotalPrice.
			totalPrice += data.computePrice();
			
			strBuffer.append("<blockquote>")
					 .append(data.getPartno() + " / ")
					 .append(data.getPl() + " / ")
					 .append(data.getDesc() + " / ")
					 .append(data.getQty() + "EA  / ")
					 .append(data.getDcRate() + "% / ")
					 .append(data.computePriceByFormat()).append("</blockquote>");				
		}
		
		// "%,d" groups digits by the default locale, so 1234567 becomes 1,234,567 in English.
		strBuffer.append("<P ALIGN=\"RIGHT\"><B>" + getString(R.string.pl_total_price) + "</B>  " + String.format("%,d", totalPrice) +"</P>")
				 .append("<P>" + getString(R.string.my_email_text) + "</P>")
				 .append("</BODY></HTML>");		
		
		return strBuffer.toString();
	}	
	
	public void buildMyList(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewGroup contentLayout = (ViewGroup) convertView.findViewById(R.id.my_list_content);
		// A view built again, as after the back stack, drops the rows of the earlier one.
		dcRateList.clear();
	        
		for(Iterator<String> mapKey = cart.keySet().iterator(); mapKey.hasNext();) {
			final MyData data = cart.get(mapKey.next()); 
	        final View myListEntry = inflater.inflate(R.layout.my_list_row, null);
	        
	        TextView partNo = (TextView) myListEntry.findViewById(R.id.my_list_row_partNo);
	        partNo.setText(data.getPartno());
	        
	        TextView pl = (TextView) myListEntry.findViewById(R.id.my_list_row_pl);
	        pl.setText(data.getPl());
	        
	        TextView desc = (TextView) myListEntry.findViewById(R.id.my_list_row_desc);
	        desc.setText(data.getDesc());
	        
	        final TextView price = (TextView) myListEntry.findViewById(R.id.my_list_row_price);
	        price.setText(data.computePriceByFormat());
	        
	        final EditText qty = (EditText) myListEntry.findViewById(R.id.my_list_row_qty);
	        qty.setText(String.valueOf(data.getQty()));	        
	        
	        // On Done an invalid number puts the stored quantity back, and price and total are
	        // refreshed either way.
	        qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_DONE) {
						try {
							data.setQty(Integer.valueOf(v.getText().toString()));						
						} catch(NumberFormatException e) {
							qty.setText(String.valueOf(data.getQty()));
						}
						
						price.setText(data.computePriceByFormat());
						updateTotalPrice();
					}
					return false;
				}
	        });
	        
	        Button increaseQty = (Button) myListEntry.findViewById(R.id.my_list_row_increaseQty);
	        increaseQty.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// increaseQty and decreaseQty return the new quantity, which is written back
					// to the field.
					Integer ea = data.increaseQty();
					qty.setText(ea.toString());
					price.setText(data.computePriceByFormat());
					
					updateTotalPrice();
				}
			});
	        
	        Button decreaseQty = (Button) myListEntry.findViewById(R.id.my_list_row_decreaseQty);
	        decreaseQty.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Integer ea = data.decreaseQty();
					qty.setText(ea.toString());
					price.setText(data.computePriceByFormat());
					
					updateTotalPrice();
				}
			});
	        
	        final EditText dcRate = (EditText) myListEntry.findViewById(R.id.my_list_row_dcRate);
	        // Set before the watcher is added, so filling the field does not trigger a recompute.
	        dcRate.setText(String.valueOf(data.getDcRate()));
	        dcRate.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					// Runs on every change, from typing or from setText in updateTotalDcRate.
					// Empty or out-of-range text leaves the stored rate unchanged, and the field
					// itself is corrected only on Done below.
					try {
						int dcRate = Integer.valueOf(s.toString());
						if(dcRate > 100) throw new NumberFormatException();					
						data.setDcRate(dcRate);
					} catch(NumberFormatException e) {}
					
					price.setText(data.computePriceByFormat());					
					updateTotalPrice();		
				}
			});
	        dcRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_DONE) {
						try {
							int dcRateInt = Integer.valueOf(v.getText().toString());
							if(dcRateInt > 100) throw new NumberFormatException();					
							data.setDcRate(dcRateInt);
						} catch(NumberFormatException e) {
							dcRate.setText(String.valueOf(data.getDcRate()));
						}
						
						price.setText(data.computePriceByFormat());
						updateTotalPrice();
					}
					return false;
				}
	        });
	        
	        // Collected so updateTotalDcRate can reach this row.
	        dcRateList.add(dcRate);
	        
	        // 마지막 라인은 삭제
	        if(mapKey.hasNext() == false) {
	        	myListEntry.findViewById(R.id.my_list_row_line).setVisibility(View.GONE);
	        }
	        
	        contentLayout.addView(myListEntry);
		}		        
	}
	
	public void updateTotalPrice() {
    	int totalPrice = 0;
    	
    	
		// Recomputed from every cart entry rather than adjusted, so any sequence of row edits ends
		// with a total matching the rows.
		for(Iterator<String> mapKey = cart.keySet().iterator(); mapKey.hasNext();) {
			String key = mapKey.next();
			MyData data = cart.get(key);
			totalPrice += data.computePrice();
		}
		
		
		TextView totalPriceText = (TextView) convertView.findViewById(R.id.my_list_totalPrice);
		totalPriceText.setText(String.format("%,d", totalPrice));
    }
	
	public void updateTotalDcRate(String totalDcRate) {
		// Each setText fires that row's watcher, which stores the rate and refreshes price and
		// total once per row.
		for(View view : dcRateList) {
			((EditText) view).setText(totalDcRate);
		}
	}	
	
	public static String ellipsize(String input, int maxLength) {
	    String ellip = "..";
	    // Short or null input is returned as is; otherwise it is cut to maxLength minus two and
	    // ".." is appended, so "ProLiant" with 6 gives "ProL..".
	    if (input == null || input.length() <= maxLength
	            || input.length() <= ellip.length()) {
	        return input;
	    }
	    return input.substring(0, maxLength - ellip.length()).concat(ellip);
	}
}
