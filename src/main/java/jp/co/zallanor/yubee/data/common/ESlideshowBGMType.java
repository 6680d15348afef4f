package jp.co.zallanor.yubee.data.common;

/**
 * @Description: This enum defines bgm audio types for app
 */
public enum ESlideshowBGMType {
	/**
	 * Background music choices for the slideshow.
	 */
	NONE, // None
	PRE_INSTALL, // Pre-install
	SELECT_FROM_LIST, // Select from your own audio list
	RANDOM // Random
}
