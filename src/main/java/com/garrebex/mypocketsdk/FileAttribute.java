/*
 * Keeps file attributes in a string map and turns selected ones into HTTP headers for an upload. A
 * "slug" entry, matched without regard to case, becomes a URL-encoded Slug header. Each requested
 * key then becomes an "X-" header.
 */
package com.garrebex.mypocketsdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FileAttribute {

	private Map<String, String> data = new HashMap<String, String>();

	public String get(String key) {
		return data.get(key);
	}

	public void put(String key, String value) {
		data.put(key, value);
	}

	public void remove(String key) {
		data.remove(key);
	}

	public void clear() {
		data.clear();
	}

	public List<NameValuePair> getRequestHeadersForUpload() {
		List<String> xkeys = new ArrayList<String>();
		xkeys.add("comment");
		xkeys.add("shotDate");
		xkeys.add("latitude");
		xkeys.add("longitude");
		return getRequestHeaders(xkeys);
	}

	/**
	 * A value stored under the X- form of a key overrides one stored under the plain name. For
	 * example, if both "comment" and "X-Comment" are set, the second wins. Only "comment" values
	 * are URL-encoded, and a key with no value adds no header.
	 */
	protected List<NameValuePair> getRequestHeaders(List<String> xkeys) {
		List<NameValuePair> NameValuePairList = new ArrayList<NameValuePair>();
		// Parse "slug" parameter
		NameValuePair pair = null;
		String slugValue = null;
		// Only the first slug match is used, and HashMap iteration order decides which one when
		// several case variants exist.
		for (Map.Entry<String, String> att : data.entrySet()) {
			if (att.getKey().equalsIgnoreCase("slug")) {
				slugValue = att.getValue();
				try {
					slugValue = URLEncoder.encode(slugValue, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					continue;
				}
				pair = new BasicNameValuePair("Slug", slugValue);
				NameValuePairList.add(pair);
				break;
			}
		}
		// Parse custom parameters
		for (int i = 0; i < xkeys.size(); i ++) {
			String custom = xkeys.get(i);
			String value = null;
			for (Map.Entry<String, String> att : data.entrySet()) {
				if (att.getKey().equalsIgnoreCase(custom)) {
					value = att.getValue();
				}
			}
			// For example, "shotDate" becomes "X-ShotDate", and that is also the header name.
			custom = "X-" + capitalizeFirstLetter(custom);
			for (Map.Entry<String, String> att : data.entrySet()) {
				if (att.getKey().equalsIgnoreCase(custom)) {
					value = att.getValue();
				}
			}
			if (value != null) {
				if (xkeys.get(i).equals("comment")) {
					try {
						value = URLEncoder.encode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						continue;
					}
				}
				pair = new BasicNameValuePair(custom, value);
				NameValuePairList.add(pair);
			}
		}		
		return NameValuePairList;
	}

	/**
	 * Expects a non-empty key; an empty one throws StringIndexOutOfBoundsException.
	 */
	protected String capitalizeFirstLetter(String key) {		
		return key.substring(0, 1).toUpperCase(Locale.ENGLISH) + key.substring(1);
	}
	
}
