/*
 * String column names for the rows of mail records, so that queries and inserts use the same keys.
 */
package com.soldarix.mail.utils;

/**
 * provide information of MailNec table structure
 * 
 */
public class MailColumns {
	public static final String KEY_MAIL_NEC_MAIL_ID = "mail_id";
	/**
	 * The column is "user_id" here, while PhotoInfoColumns gives its KEY_ACCOUNT_ID the name
	 * "account_id".
	 */
	public static final String KEY_ACCOUNT_ID = "user_id";
	public static final String KEY_MAIL_NEC_SENDER_NAME = "sender_name";
	public static final String KEY_MAIL_NEC_SENDER_MAIL_ADDR = "sender_mail_addr";
	public static final String KEY_MAIL_NEC_MAIL_TITLE = "mail_title";
	public static final String KEY_MAIL_NEC_MAIL_CONTENT = "mail_content";
	public static final String KEY_MAIL_NEC_RECEIVE_DATE = "receive_date";
	public static final String KEY_MAIL_NEC_UNREAD = "unread";
	public static final String KEY_MAIL_NEC_SIZE = "size";

	public static final String KEY_MAIL_NEC_MESSAGE_ID = "message_id";
}
