/*
 * Holds the preference key under which a theme id is stored, four numeric theme ids, and the style
 * resource ids paired with them by their number suffix.
 */
package jp.co.zallanor.yubee.controller;

import jp.co.zallanor.yubee.R;

public class ThemeConstants {
	public final static String PREF_KEY_THEME_ID = "key_theme_id";

	public final static int THEME_ID_THEME1 = 1;
	public final static int THEME_ID_THEME2 = 2;
	public final static int THEME_ID_THEME3 = 3;
	public final static int THEME_ID_THEME4 = 4;

	public final static int THEME_RESID_THEME1 = R.style.Theme_Theme1;
	public final static int THEME_RESID_THEME2 = R.style.Theme_Theme2;
	public final static int THEME_RESID_THEME3 = R.style.Theme_Theme3;
	public final static int THEME_RESID_THEME4 = R.style.Theme_Theme4;
}
