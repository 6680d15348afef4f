/*
 * Adds the publish_date column name, used by the Picasa slideshow table, to the columns inherited
 * from SlideshowServerColumn.
 */
package jp.co.zallanor.npf.controller.slideshow;

import jp.co.zallanor.yubee.slideshow.SlideshowServerColumn;

public class SlideshowPicasaColumn extends SlideshowServerColumn
{
    // -------------------------------------
    // column definition
    // -------------------------------------
    public static final String COL_PUBLISH_DATE = "publish_date";
}
