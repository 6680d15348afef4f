package com.garrebex.mypocketsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Query strings that SearchQuery and SearchOption (through SearchParam) build for the file feed.
 */
public class SearchParamTest {

	@Test
	public void photoListOptionFollowsTheKeyListAndDropsOtherKeys() {
		// as MyPocketPhotoListActivity builds it, put in another order and with a key the feed doesn't take
		SearchOption opt = new SearchOption();
		opt.put("pngFlg", "on");
		opt.put("category", "1");
		opt.put("extension", "photo");
		opt.put("fileType", "file");
		assertEquals("fileType=file&extension=photo&pngFlg=on", opt.stringValueForFeed());
	}

	@Test
	public void nullValueIsLeftOutAndEmptyValueKept() {
		SearchQuery query = new SearchQuery();
		query.put("searchName", null);
		query.put("searchFolderId", "");
		assertEquals("searchFolderId=", query.stringValueForFeed());
	}

	@Test
	public void valuesAreUrlEncodedAsUtf8() {
		SearchQuery query = new SearchQuery();
		query.put("searchName", "\u30d5\u30a9\u30c8 a&b=c");
		assertEquals("searchName=%E3%83%95%E3%82%A9%E3%83%88+a%26b%3Dc", query.stringValueForFeed());
	}
}
