package jp.co.zallanor.yubee.data.common;

/**
 * @class EWarningType
 * @brief This class is used for warning type in app, including:
 *        <ul>
 *        <li>CONNECTION_ERROR -- Connect to server error</li>
 *        <li>NO_IMAGE -- No image in slideshow</li>
 *        <li>NO_SDCARD No SDcard</li>
 *        </ul>
 */
public enum EWarningType {
	/**
	 * Warnings the app can show.
	 */
	CONNECTION_ERROR,
	NO_IMAGE,
	NO_SDCARD
}
