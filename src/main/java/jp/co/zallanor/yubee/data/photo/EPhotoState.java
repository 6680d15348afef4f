/*
 * Enumeration of four photo states, from NONE through LOAD_FAIL.
 */
package jp.co.zallanor.yubee.data.photo;

public enum EPhotoState {

	NONE,
	PROCESSING,
	LOAD_OK,
	LOAD_FAIL,
}
