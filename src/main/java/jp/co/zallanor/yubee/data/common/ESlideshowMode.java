package jp.co.zallanor.yubee.data.common;

/**
 * @class ESlideshowMode
 * @brief This class is used to apply slideshow mode such as :
 *        <ul>
 *        <li>All pictures : All pictures in phone</li>
 *        <li>Object setting: Local setting with FOLDER mode</li>
 *        <li>Target object: Using your create target group mode</li>
 *        </ul>
 */
public enum ESlideshowMode {
	/**
	 * Which photo source the slideshow uses. TARTGET is spelled this way in code, and renaming it
	 * changes its name() string.
	 */
	ALL, // Apply all pictures
	OBJECT_SETTING, // Apply local setting
	TARTGET // Apply your create target group
}
