/*
 * Identifies the slideshow or photo management screen, or NONE for neither.
 */
package jp.co.zallanor.yubee.data.common;

public enum EScreenID {
	SLIDESHOW, PHOTO_MANAGEMENT, NONE
}
