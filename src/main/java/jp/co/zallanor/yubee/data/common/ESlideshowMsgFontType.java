package jp.co.zallanor.yubee.data.common;

/**
 * @class ESlideshowMsgFontType
 * @brief This class using font type for slideshow messages. All style font are
 *        including:
 *        <ul>
 *        <li>Large font</li>
 *        <li>Medium font</li>
 *        <li>Small font</li>
 *        </ul>
 */
public enum ESlideshowMsgFontType {
	/** Large font */
	LARGE,
	/** Medium font */
	MEDIUM,
	/** Small font */
	SMALL,

	;

	private static final float FONT_TITLE_LARGE = 20;// EX:Normal
	private static final float FONT_TITLE_MEDIUM = 18;// EX:Normal
	private static final float FONT_TITLE_SMALL = 16;// EX:Normal
	private static final float FONT_MSG_LARGE = 18;
	private static final float FONT_MSG_MEDIUM = 16;
	private static final float FONT_MSG_SMALL = 14;

	/**
	 * @method getMessagesTitleFontSize
	 * @brief Give out specific font title size depend on input font type.
	 * @param fontType
	 *            set font type.
	 * @return Float - font size for messages title.
	 */
	public static float getMessagesTitleFontSize(ESlideshowMsgFontType fontType) {
		// MEDIUM uses this default of 18, since the switch has no MEDIUM case. FONT_TITLE_MEDIUM
		// holds the same value but is never read.
		float fontSize = 18;
		// A null fontType throws NullPointerException here.
		switch (fontType) {
		case LARGE:
			fontSize = FONT_TITLE_LARGE;
			break;
		case SMALL:
			fontSize = FONT_TITLE_SMALL;
			break;
		default:
			break;
		}
		return fontSize;
	}

	/**
	 * @method getMessagesFontSize
	 * @brief Give out specific font message size depend on input font type.
	 * @param fontType
	 *            set font type.
	 * @return Float - font size for messages.
	 */
	public static float getMessagesFontSize(ESlideshowMsgFontType fontType) {
		// MEDIUM falls through to 16, the same as FONT_MSG_MEDIUM. Message sizes are always 2
		// smaller than the title size of the same type, for example LARGE gives 20 for the title
		// and 18 for messages.
		float fontSize = 16;
		switch (fontType) {
		case LARGE:
			fontSize = FONT_MSG_LARGE;
			break;
		case SMALL:
			fontSize = FONT_MSG_SMALL;
			break;
		default:
			break;
		}
		return fontSize;
	}
}
