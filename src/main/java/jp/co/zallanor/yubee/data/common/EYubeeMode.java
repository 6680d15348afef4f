package jp.co.zallanor.yubee.data.common;

/**
 * @class EYubeeMode
 * @brief This is mode for Yubee application including:
 *        <ul>
 *        <li>FATHER MODE</li>
 *        <li>CHILD MODE</li>
 *        </ul>
 */
public enum EYubeeMode {
	/**
	 * Operating modes of the application.
	 */
	FATHER_MODE,
	CHILD_MODE
}
