/*
 * Reads a saved HTML page into one string and rewrites it for display in three passes. First, each
 * QSNav block becomes a named anchor followed by the block's first paragraph. Next, the first
 * style block is swapped for CSS taken from a string resource. Last, image src values are
 * lowercased. Titles found while anchoring are appended to a section list that callers read after
 * resultString; nothing in this class clears that list, so reusing one instance for several pages
 * makes the titles pile up.
 */
package com.valvavo.hp.proliant.quickspec;

import android.content.Context;
import android.util.Log;

import com.valvavo.hp.proliant.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuickSpecHTMLRetouch {
	private final static String LOGTAG = QuickSpecHTMLRetouch.class.getSimpleName();
		private final static String START_OF_STYLE = "<style";
		private final static String END_OF_STYLE = "</style>";
	private final static String START_OF_QSNAV = "<QSNav";
	private final static String END_OF_QSNAV = "</QSNav>";
	private final static String START_OF_TITLE = ">";
	private final static String END_OF_TITLE = "</";
	private final static String START_OF_PAGE = "<p";
	private final static String END_OF_PAGE = "</p>";
	
	/**
	 * Section titles in document order, filled by stripQSNav; getSectionList hands out this same
	 * list rather than a copy.
	 */
	private List<String> mSectionList;
	
	public QuickSpecHTMLRetouch() {
		mSectionList = new ArrayList<String>();
	}
	
	public ArrayList<String> getSectionList() {
		return (ArrayList<String>) mSectionList;
	}
	
	public String resultString(Context context, String fileName) {
		StringBuffer strBuffer = new StringBuffer();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(fileName));

			// readLine drops line terminators, so the lines are joined with no separator: "a\nb"
			// becomes "ab". If reading fails, the stack trace is printed and whatever was read so
			// far, possibly nothing, is still processed.
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				strBuffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		String html = strBuffer.toString();
		String retouchedStr = stripQSNav(html);
		retouchedStr = replaceCSSblock(context, retouchedStr);
		retouchedStr = LinkToLowerCase(retouchedStr);
		
		return retouchedStr;
	}
	
	public String stripQSNav(String html) {
		StringBuffer strBuffer = new StringBuffer(html);
		int startOfNav = strBuffer.indexOf(START_OF_QSNAV);
		int endOfNav;

		// Each pass replaces one QSNav block in place, then searches again from the end of the
		// inserted text so the replacement is never rescanned.
		while (startOfNav != -1) {
			endOfNav = strBuffer.indexOf(END_OF_QSNAV, startOfNav);
			
			// With an unclosed QSNav the original input is returned, dropping replacements made
			// earlier in the loop, though their titles stay in the section list.
			if (endOfNav == -1) {
				Log.d(LOGTAG, "something wrong...");
			    return html;
			}

			String qsNavString = strBuffer.substring(startOfNav,
					endOfNav + END_OF_QSNAV.length());
			
			// The block must contain a "<p" ... "</p>" paragraph; the title is the text between
			// that paragraph's first ">" and the next "</". For example, <QSNav><p
			// class="h">Memory</p></QSNav> gives the title "Memory" and becomes <br/><a
			// name="Memory"><p class="h">Memory</p>.
			int startOfTitle = qsNavString.indexOf(START_OF_PAGE);
			int endOfTitle = qsNavString.indexOf(END_OF_PAGE);
			
			String tmpStr = qsNavString.substring(startOfTitle, endOfTitle + END_OF_PAGE.length());
			
			startOfTitle = tmpStr.indexOf(START_OF_TITLE);
			endOfTitle = tmpStr.indexOf(END_OF_TITLE);
			
			String strTitle = tmpStr.substring(startOfTitle + 1, endOfTitle);
			
			mSectionList.add(strTitle);
			
			String strReplace = String.format("<br/><a name=\"%s\">%s", strTitle, tmpStr);
			
			strBuffer.replace(startOfNav, endOfNav + END_OF_QSNAV.length(), strReplace);
			
			startOfNav = strBuffer.indexOf(START_OF_QSNAV, startOfNav + strReplace.length());
		}

		html = strBuffer.toString();
		return html;
	}
	
	/**
	 * Replaces the span from the first "<style" to the first "</style>" in the page; if either one
	 * is missing, the input comes back unchanged.
	 */
	public String replaceCSSblock(Context context, String html) {
		String newCSS = context.getString(R.string.newCSS);
		StringBuffer strBuffer = new StringBuffer(html);
		int start = strBuffer.indexOf(START_OF_STYLE);
		int end = strBuffer.indexOf(END_OF_STYLE);

		if (start != -1 && end != -1) {
			strBuffer.replace(start, end + END_OF_STYLE.length(), newCSS);
			html = strBuffer.toString();
		}

		return html;
	}
	
	public String LinkToLowerCase(String html) {
		StringBuffer strBuffer = new StringBuffer(html);
		
		// Group 1 captures the src value without its surrounding quotes.
		Pattern pImage = Pattern.compile("<img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*>");
	    Matcher mImage = pImage.matcher(html);
	    
	    // Offsets come from the unmodified html, and each lowercased link is written over the same
	    // span, so later offsets still line up as long as lowercasing keeps the length.
	    while (mImage.find()) {
	    	String strLink = mImage.group(1);
	    	int startOfLink = mImage.start(1);
	    	int endOfLink = startOfLink + strLink.length();
	    	
	    	strBuffer.replace(startOfLink, endOfLink, strLink.toLowerCase());
	    }
		return strBuffer.toString();
	}
}
