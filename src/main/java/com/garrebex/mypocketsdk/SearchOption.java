/*
 * Adds two fixed key lists to SearchParam, one for category searches and one for feed searches.
 * Each list is passed to the inherited stringValue to build the option string.
 */
package com.garrebex.mypocketsdk;

import com.garrebex.mypocketsdk.common.SearchParam;

import java.util.ArrayList;
import java.util.List;

public class SearchOption extends SearchParam {

	public String stringValueForCategory() {
		List<String> keys = new ArrayList<String>();
		keys.add("extension");
		keys.add("showRange");
		keys.add("pngFlg");
		keys.add("category");
		return stringValue(keys);
	}
	
	public String stringValueForFeed() {
		List<String> keys = new ArrayList<String>();
		keys.add("fileType");
		keys.add("extension");
		keys.add("pngFlg");
		keys.add("shareFlg");
		return stringValue(keys);
	}

}
