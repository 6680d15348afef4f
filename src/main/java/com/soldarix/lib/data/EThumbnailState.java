/*
 * Lists the loading stages a thumbnail can be in.
 */
package com.soldarix.lib.data;

public enum EThumbnailState{
	NONE,
	PROCESSING,
	LOAD_OK,
	LOAD_FAIL
}
