package jp.co.zallanor.yubee.data.common;

import android.content.Context;
import android.graphics.Typeface;

/**
 * @class ESlideshowMsgFontStyle
 * @brief This class using font style for slideshow messages. All style font are
 *        including:
 *        <ul>
 *        <li>MONOSPACE</li>
 *        <li>SANS_SERIF</li>
 *        <li>SERIF</li>
 *        <li>CARRINGTON</li>
 *        <li>CHOPINSCRIPT</li>
 *        <li>FREEBOOTER</li>
 *        <li>CHANTELI</li>
 *        <li>VLADIMIR</li>
 *        <li>IMPACT</li>
 *        </ul>
 */
public enum ESlideshowMsgFontStyle {
	/**
	 * MONOSPACE
	 */
	FONT0,
	/**
	 * SANS_SERIF
	 */
	FONT1,
	/**
	 * SERIF
	 */
	FONT2,
	/**
	 * CARRINGTON
	 */
	FONT3,
	/**
	 * CHOPINSCRIPT
	 */
	FONT4,
	/**
	 * FREEBOOTER
	 */
	FONT5,
	/**
	 * CHANTELI
	 */
	FONT6,
	/**
	 * VLADIMIR
	 */
	FONT7,
	/**
	 * IMPACT
	 */
	FONT8,

	;

	/**
	 * @method getMessagesFontStyle
	 * @brief Give out specific font face depend on input font type.
	 * @param fontType
	 *            set font type.
	 * @return Typeface.
	 */
	public static Typeface getMessagesFontStyle(ESlideshowMsgFontStyle fontType, Context ctx) {
		try {
			switch (fontType) {
			case FONT0:
				return Typeface.MONOSPACE;
			case FONT1:
				return Typeface.SANS_SERIF;
			case FONT2:
				return Typeface.SERIF;
			case FONT3:
				// The asset path must match the file name under assets/fonts exactly, including
				// case.
				return Typeface.createFromAsset(ctx.getAssets(), "fonts/Carrington.ttf");
			case FONT4:
				return Typeface.createFromAsset(ctx.getAssets(), "fonts/ChopinScript.ttf");
			case FONT5:
				return Typeface.createFromAsset(ctx.getAssets(), "fonts/freebooterscript.ttf");
			case FONT6:
				return Typeface.createFromAsset(ctx.getAssets(), "fonts/Chantelli_Antiqua.ttf");
			case FONT7:
				return Typeface.createFromAsset(ctx.getAssets(), "fonts/tradbdo.ttf");
			case FONT8:
				return Typeface.createFromAsset(ctx.getAssets(), "fonts/impact.ttf");
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Typeface.DEFAULT;
	}
}
