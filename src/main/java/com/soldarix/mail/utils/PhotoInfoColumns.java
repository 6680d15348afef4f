/*
 * String column names for photo rows, shared so that reads and writes use the same keys.
 */
package com.soldarix.mail.utils;

public class PhotoInfoColumns {
	public static final String KEY_PHOTO_INFO_ID = "photo_id"; 
																
	public static final String KEY_ACCOUNT_ID = "account_id";
	/**
	 * The same "mail_id" string as MailColumns.KEY_MAIL_NEC_MAIL_ID.
	 */
	public static final String KEY_PHOTO_INFO_MAIL_ID = "mail_id"; 
	public static final String KEY_PHOTO_INFO_TIME = "photo_time"; 
	public static final String KEY_PHOTO_INFO_PATH = "photo_path"; 
	public static final String KEY_PHOTO_INFO_FILE_NAME = "file_name"; 
	public static final String KEY_PHOTO_INFO_SIZE = "photo_size"; 
	public static final String KEY_PHOTO_INFO_SELECTED = "selected"; 
	public static final String KEY_PHOTO_NEC_UNREAD = "photo_unread";
	public static final String KEY_PHOTO_GEO_POS = "geo_pos";
	public static final String KEY_PHOTO_INFO_RESOLUTION = "resolution"; 
	
}
