/*
 * Adds the column names the MyPocket slideshow table needs beyond those inherited from
 * SlideshowServerColumn: a file id, a position and a folder id on the server.
 */
package jp.co.zallanor.npf.controller.slideshow;

import jp.co.zallanor.yubee.slideshow.SlideshowServerColumn;

public class SlideshowMyPocketColumn extends SlideshowServerColumn
{
    // ---------------------------------------------------
    // column definition
    // ---------------------------------------------------
    public static final String COL_FILE_ID = "file_id";
    public static final String COL_POSITION = "position";
    public static final String COL_FOLDER_ID_ON_SERVER = "folder_id_on_server";

}
