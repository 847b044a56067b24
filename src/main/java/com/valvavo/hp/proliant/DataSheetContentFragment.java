/*
 * Shows one data sheet. It loads the sheet's phone HTML template from the app's external files
 * into an HTML5WebView. If the sheet names an XML file, it parses that file up front and, once the
 * page has finished loading, writes each parsed entry into the page by element id. The DataSheet
 * arrives as the "DataSheet" parcelable argument, which the list and search fragments set. When
 * external storage is unavailable or no arguments were given, the web view loads nothing, but the
 * inflated layout is still returned.
 */
package com.valvavo.hp.proliant;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.valvavo.hp.proliant.datasheet.DataSheet;
import com.valvavo.util.MemoryStatus;
import com.valvavo.util.XMLParser;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class DataSheetContentFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        final View convertView = inflater.inflate(R.layout.datasheet_content, null);

        /* Check External Storage Availability */
        if (MemoryStatus.checkExternalStorage(context)) {

            /* Set Selected Button */
            Button searchButton = (Button) ((Activity) context).findViewById(R.id.btn_search);
            // The search button belongs to the host activity, so it is found through the activity.
            // The list screen sets it selected, the search screen sets it selected and activated,
            // and this screen clears both.
            searchButton.setSelected(false);
            searchButton.setActivated(false);

            // Get WebView
            final HTML5WebView webView = (HTML5WebView) convertView.findViewById(R.id.ds_content_webview);

            // Get Datasheet Path
            String path = context.getExternalFilesDir(null).getAbsolutePath();
            // Sheet files live under "hp/ds/" in the external files directory, so a template named
            // "x.html" loads from "<external files dir>/hp/ds/x.html".
            path = path + "/" + "hp/ds/";

            // Set Webview text zoom
            WebSettings settings = webView.getSettings();
            // The zoom percent comes from a string resource parsed as an int, so a value like
            // "120" gives 120 percent text. A non-numeric value throws NumberFormatException here.
            int webViewZoom = Integer.valueOf(context.getString(R.string.ds_webview_textzoom));
            settings.setTextZoom(webViewZoom);

            // Get Arguments
            Bundle bundle = getArguments();
            if (bundle != null) {
                DataSheet data = bundle.getParcelable("DataSheet");

                // Load Template
                String strTemplate = path + data.getPhoneTemplate();
                webView.loadUrl("file://" + strTemplate);

                // Load XML if exist
                if (data.getExternalXml().length() > 0) {
                    String strExternalXml = path + data.getExternalXml();

                    XMLParser parser = new XMLParser();
                    // Parsing happens before the page loads, so the listener only reads nodeList.
                    // Each map is read for the keys name, string and image.
                    final List<Map<String, String>> nodeList = parser.deserialize(strExternalXml);

                    // Registering after loadUrl still catches the finish, since WebView loads
                    // asynchronously and reports completion later through its client.
                    webView.setPageLoadListener(new HTML5WebView.OnPageLoadListener() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // replace data
                            for( Map<String, String> attr : nodeList ) {
                                String name = attr.get("name");
                                String string = attr.get("string");
                                String image = attr.get("image");
                                String scriptStr = null;
                                // Values go in as quoted script strings, so quotes, backslashes and line breaks stay text.
                                if( name != null ) {
                                    // When an entry has both string and image, the image script
                                    // overwrites the string one, so only src is set. The if guard
                                    // in each script makes a missing element id do nothing.
                                    if( string != null )
                                        scriptStr = String.format("javascript:if(document.getElementById(\"%s\")){document.getElementById(\"%s\").innerHTML = %s};", name, name, JSONObject.quote(string));
                                    if( image != null )
                                        scriptStr = String.format("javascript:if(document.getElementById(\"%s\")){document.getElementById(\"%s\").src = %s};", name, name, JSONObject.quote(image));
                                }
                                // Each entry runs as its own javascript: URL, in list order.
                                webView.loadUrl(scriptStr);
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, String url) {
                        }
                    });
                }
            }
        }

        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
