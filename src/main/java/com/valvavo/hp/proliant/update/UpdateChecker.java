/*
 * Fetches an XML update description over HTTP on a background AsyncTask and hands the parsed
 * UpdateInfo to the registered listener on the UI thread. The parser reads key/string pairs: the
 * text of a key element names the value, and the text of the next string element supplies it, for
 * the keys version, filesize and fileurl. The listener is read only when the task finishes; with
 * none set, the result is dropped.
 */
package com.valvavo.hp.proliant.update;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valvavo.hp.proliant.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateChecker {
	
	@SuppressWarnings("unused")
	private final static String LOGTAG = UpdateChecker.class.getSimpleName();
	
	public interface OnUpdateCheckerListener {
	    void onUpdateComplate(UpdateInfo updateInfo);
	}
	
	private OnUpdateCheckerListener mOnUpdateCheckerListener;
	
	/**
	 * The catch here covers only failure to start the task; network and parse errors are handled
	 * inside parsingXml and never reach this toast.
	 */
	public void getUpdateInfo(Context context, String url) {
		XMLParsingTask task = new XMLParsingTask();
		try {
			task.execute(url);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.update_check_error_msg), Toast.LENGTH_LONG).show();
			e.printStackTrace();		
		}
	}
	
	class XMLParsingTask extends AsyncTask<String, Void, UpdateInfo> {
		@Override
		protected UpdateInfo doInBackground(String... params) {
			String url = params[0];
			return parsingXml(url);
		}

		@Override
		protected void onPostExecute(UpdateInfo updateInfo) {
			super.onPostExecute(updateInfo);
			
			if (mOnUpdateCheckerListener != null)
				mOnUpdateCheckerListener.onUpdateComplate(updateInfo);
		}
	}
	
	/**
	 * Never returns null. On any failure it returns the fields parsed so far, with defaults
	 * elsewhere: version 0, size and URL null.
	 */
	protected UpdateInfo parsingXml(String url) {
    	UpdateInfo updateInfo = new UpdateInfo();
		
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.connect();
			
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	        parser.setInput(conn.getInputStream(), "utf-8");
	        
	        int eventType = parser.getEventType();
	        // The flags record that the last start tag was a key or a string, so the next text
	        // event is read as that element's content.
	        boolean inKeyNode = false;
	        boolean inStringNode = false;
	        String keyString = null;
	        
			while (eventType != XmlPullParser.END_DOCUMENT) {
			    switch (eventType) {
			    	case XmlPullParser.START_TAG:
			        { 
			        	// Tag names and keys are lowercased, so they match regardless of case; the
			        	// stored size and URL keep theirs.
			        	String startTag = parser.getName().toLowerCase();
			        	
			        	if (startTag.equals("key")) {
			        		inKeyNode = true;
			        	} else if (startTag.equals("string")) {
			        		inStringNode = true;
			        	}
			        	
			        	break; 
			        }
		            case XmlPullParser.TEXT:
		            {
		            	String text = parser.getText();
		            	
		            	// Only the first text event after a key tag names the key, lowercased. For
		            	// example, <key>Version</key><string>42</string> sets the version to 42.
		            	// The key stays set until the next key, so a second string in a row would
		            	// overwrite the same field.
		            	if (inKeyNode) {
		            		keyString = text.toLowerCase();
		            		inKeyNode = false;
		            	}
		            	
		            	if (inStringNode) {
		            		// A string element that comes before any key is skipped.
		            		if (keyString != null) {
		            			if (keyString.equals("version")) {
		            				try {
		            					// A version that is not a number leaves the previous
		            					// value, 0 if none was parsed.
		            					updateInfo.setVersion(Long.parseLong(text));
		            				} catch (NumberFormatException e) {
		            					// an invalid version number is ignored
		            				}
		            			}
		            			else if (keyString.equals("filesize")) {
		            				updateInfo.setSize(text);
		            			}
		            			else if (keyString.equals("fileurl")) {
		            				updateInfo.setFileUrl(text);
		            			}
		            		}
		            		
		            		inStringNode = false;
		            	}
		            	
		            	break;
		            }
	        	}
			    
			    eventType = parser.next();
			} 
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}

        return updateInfo;
	}
	
	public void setOnUpdateCheckerListener(OnUpdateCheckerListener onUpdateCheckerListener) {
		mOnUpdateCheckerListener = onUpdateCheckerListener;
	}
}
