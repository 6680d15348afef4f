/*
 * Search types whose ordinals serve as stored codes; both getType methods turn codes back into
 * values, falling back to ALL.
 */
package jp.co.zallanor.yubee.data.common;

public enum ESearchType {
	ALL, // － 全て
	DATE_RANGE, // － 日付範囲
	FILE_SPECIFICATION, // － ファイル指定
	FOLDER_SPECIFICATION, // － フォルダ指定
	SENDER_MAIL;// － 送信者メール

	/**
	 * A null or non-numeric string makes parseInt throw, which gives ALL; "2" gives
	 * FILE_SPECIFICATION.
	 */
	public static ESearchType getType(String type) {
		ESearchType lType = ESearchType.ALL;
		try {

			int value = Integer.parseInt(type);
			lType = getType(value);
		} catch (Exception e) {
			lType = ESearchType.ALL;
		}
		return lType;
	}

	/**
	 * Compares against ordinals, so reordering the constants changes what each stored code means;
	 * 7 or -1 gives ALL.
	 */
	public static ESearchType getType(int type) {
		ESearchType lType = ESearchType.ALL;
		if (type == ESearchType.ALL.ordinal()) {
			lType = ALL;
		} else if (type == ESearchType.DATE_RANGE.ordinal()) {
			lType = DATE_RANGE;
		} else if (type == ESearchType.FILE_SPECIFICATION.ordinal()) {
			lType = FILE_SPECIFICATION;
		} else if (type == ESearchType.FOLDER_SPECIFICATION.ordinal()) {
			lType = FOLDER_SPECIFICATION;
		} else if (type == ESearchType.SENDER_MAIL.ordinal()) {
			lType = SENDER_MAIL;
		} else {
			lType = ALL;
		}
		return lType;
	}
}
