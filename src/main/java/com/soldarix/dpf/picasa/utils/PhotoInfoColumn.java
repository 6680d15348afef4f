/*
 * Column names for a per-photo record: user name, photo id, publish date, album id and album name.
 */
package com.soldarix.dpf.picasa.utils;

public class PhotoInfoColumn {
    public final static String USER_NAME = "user_name";

    public final static String PHOTO_ID = "photo_id";

    public final static String PUBLISH_DATE = "publish_date";

    public final static String ALBUM_ID = "album_id";

    public final static String ALBUM_NAME = "album_name";

}
