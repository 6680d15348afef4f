/*
 * Column names for stored account rows; "_id" is the row key Android's CursorAdapter requires, and
 * the rest hold name, id, password, full name, auth, thumbnail, dates and two selection flags.
 */
package com.soldarix.dpf.picasa.utils;

public class UserAccountColumn {
    public final static String KEY_ID = "_id";

    public final static String USER_NAME = "user_name";

    public final static String USER_ID = "user_id";

    public final static String USER_PASS = "user_pass";

    public final static String FULL_NAME = "full_name";

    public final static String AUTH = "auth";

    public final static String THUMBNAIL = "thumbnail";

    public final static String LAST_DATE = "last_date";

    public final static String SELECT = "selected";

    public final static String SELECT_USER_LIST = "selected_for_user_list";

    public final static String UPDATE_DATE = "update_date";

}
