/*
 * Key names for the fields of a stored mail account: login ID and password, full name, last and
 * update dates, and active flag. It also covers incoming and outgoing host, port and SSL settings,
 * the filter mode, and the sample and system account flags.
 */
package com.soldarix.mail.utils;

public class UserAccountColumns {

	public static final String KEY_ID = "user_id";
	public static final String KEY_PASS = "user_pass";
	public static final String KEY_FULL_NAME = "full_name";
	public static final String KEY_LAST_DATE = "last_date";
	public static final String KEY_UPDATE_DATE = "update_date";
	public static final String KEY_ACCOUNT_ACTIVE = "status_active";
	public static final String KEY_HOST_IN = "host_in";
	public static final String KEY_HOST_OUT = "host_out";
	public static final String KEY_PORT_IN = "port_in";
	public static final String KEY_PORT_OUT = "port_out";
	public static final String KEY_SSL_IN = "ssl_in";
	public static final String KEY_SSL_OUT = "ssl_out";
	public static final String MAIL_FILTER_MODE = "mail_filter_mode";
	public static final String IS_SAMPLE_ACCOUNT = "isSampleAccount";
	public static final String IS_SYSTEM_ACCOUNT = "isSystemAccount";
}
