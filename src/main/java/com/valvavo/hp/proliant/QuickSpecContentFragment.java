/*
 * Shows one spec document in a WebView with its title and change text, and offers a popup of its
 * sections that scrolls to the chosen anchor. onCreateView reads the QuickSpecData argument and
 * calls loadContent. loadContent builds the file path from the id, gets the processed HTML and
 * section list from QuickSpecHTMLRetouch, and wires the section button to eventSectionClick.
 * mSectionList is shared by the popup items and the click handler, which maps an item id back to
 * its section.
 */
package com.valvavo.hp.proliant;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valvavo.hp.proliant.quickspec.QuickSpecData;
import com.valvavo.hp.proliant.quickspec.QuickSpecHTMLRetouch;
import com.valvavo.util.MemoryStatus;

import java.util.List;

public class QuickSpecContentFragment extends Fragment {

	private List<String> mSectionList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();

		View convertView = inflater.inflate(R.layout.quickspec_content, null);

		if (!MemoryStatus.checkExternalStorage(context)) {
			return convertView;
		}

		Button seachButton = (Button)((Activity)context).findViewById(R.id.btn_search);
		seachButton.setSelected(false);
		seachButton.setActivated(false);

		Bundle bundle = getArguments();
		// Without arguments, no content is loaded and the section button gets no listener.
		if (bundle != null) {
			QuickSpecData data = bundle.getParcelable("QuickSpecData");
			TextView titleTextView = (TextView)convertView.findViewById(R.id.qs_content_title);
			titleTextView.setText(data.getTitle());

			TextView dateTextView = (TextView)convertView.findViewById(R.id.qs_content_date);
			dateTextView.setText(data.getChanges());

			loadContent(context, data, convertView);
		}

		return convertView;
	}

	public void loadContent(final Context context, QuickSpecData qsData, final View convertView) {
		int code = qsData.getId();

		String externalFilesDir = context.getExternalFilesDir(null).getAbsolutePath();
		// The path is built from the id: for example, id 1234 gives <external files
		// dir>/hp/qs/1234_div/1234_div.html.
		String qsFileName = externalFilesDir + String.format("/hp/qs/%d_div/%d_div.html", code, code);

		QuickSpecHTMLRetouch retouch = new QuickSpecHTMLRetouch();
		String htmlStr = retouch.resultString(context, qsFileName);
		mSectionList = retouch.getSectionList();

		WebView webView = (WebView)convertView.findViewById(R.id.qs_content_webview);
		// Using the file URL as the base lets relative references in the HTML resolve against the
		// file's folder.
		webView.loadDataWithBaseURL("file://" + qsFileName, htmlStr, "text/html", "utf-8", null);

		final Button button = (Button)convertView.findViewById(R.id.qs_content_section);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
				}
				eventSectionClick(context, v, convertView);
			}
		});
	}

	public void eventSectionClick(final Context context, final View button, final View convertView) {
		PopupMenu popup = new PopupMenu(context, button);
		Menu menu = popup.getMenu();
		int sectionId = 0;
		// Undoes the selection set by the button's click listener once the popup closes.
		popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

			@Override
			public void onDismiss(PopupMenu menu) {
				button.setSelected(false);
			}
		});
		for (String section : mSectionList) {
			// Item ids are the list positions 0, 1, 2 and so on, so onMenuItemClick can index
			// mSectionList directly.
			menu.add(0, sectionId++, 0, section);
		}

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String section = mSectionList.get(item.getItemId());
				// Strips any existing #fragment from the current location and appends the chosen
				// one; for example, page.html#old with section Models becomes page.html#Models.
				String script = String.format("javascript:window.location = String(window.location).replace(/\\#.*$/, \"\") + \"#%s\";", section);
				WebView webView = (WebView)convertView.findViewById(R.id.qs_content_webview);
				webView.loadUrl(script);
				return true;
			}
		});
		popup.show();
	}
}
