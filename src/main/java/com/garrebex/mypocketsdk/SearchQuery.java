/*
 * Chooses which SearchParam keys go into a query string. Category searches use date, location,
 * coordinates and scene category. Feed searches use name, folder, tag, date range, location, file
 * type, scene and face.
 */
package com.garrebex.mypocketsdk;

import com.garrebex.mypocketsdk.common.SearchParam;

import java.util.ArrayList;
import java.util.List;

public class SearchQuery extends SearchParam {

	public String stringValueForCategory() {
		List<String> keys = new ArrayList<String>();
		keys.add("reqDate");
		keys.add("reqLocation");
		keys.add("reqPartLat");
		keys.add("reqPartLong");
		keys.add("reqSceneCategoryId");
		return stringValue(keys);
	}
	
	public String stringValueForFeed() {
		List<String> keys = new ArrayList<String>();
		keys.add("searchName");
		keys.add("searchFolderId");
		keys.add("searchTagId");
		keys.add("searchStartDate");
		keys.add("searchEndDate");
		keys.add("searchLocation");
		keys.add("searchFileTypeId");
		keys.add("searchSceneId");
		keys.add("searchFaceId");
		return stringValue(keys);
	}
	
}
