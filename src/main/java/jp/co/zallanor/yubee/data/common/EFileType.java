package jp.co.zallanor.yubee.data.common;

/**
 * @class EFileType
 * @brief This value is using for file manager in the app child file list.
 *        Define type is image,folder and back.
 */
public enum EFileType {
	/**
	 * Kinds of entry in the file list.
	 */
	IMAGE, FOLDER, BACK
}
