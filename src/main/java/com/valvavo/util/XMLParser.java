package com.valvavo.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the attributes of an XML file, such as a data sheet's external XML of
 * <item name="..." string="..."/> and <item name="..." image="..."/> elements.
 */
public class XMLParser {

	/**
	 * @return one map per element that has attributes, from attribute name to value, in document
	 *         order; an empty list when the file can't be read
	 */
	public List<Map<String, String>> deserialize(String path) {
		List<Map<String, String>> nodeList = new ArrayList<Map<String, String>>();
		InputStream input = null;

		try {
			input = new FileInputStream(path);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(input, "utf-8");

			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG && parser.getAttributeCount() > 0) {
					Map<String, String> attributes = new HashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					nodeList.add(attributes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			nodeList.clear();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return nodeList;
	}
}
