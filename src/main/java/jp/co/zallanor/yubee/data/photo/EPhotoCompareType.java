/*
 * Sort orders read by PhotoInfo.compareTo; only the two date-taken values change the order there.
 */
package jp.co.zallanor.yubee.data.photo;

public enum EPhotoCompareType {
	COMPARE_AS_DATE_TAKEN_ASC, COMPARE_AS_DATE_TAKEN_DES, COMPARE_AS_TIME_STAMP_ASC, COMPARE_AS_TIME_STAMP_DES
}
