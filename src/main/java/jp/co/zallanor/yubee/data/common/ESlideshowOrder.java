package jp.co.zallanor.yubee.data.common;

/**
 * @class ESlideshowOrder
 * @brief This class is used to show slideshow order such as:
 *        <ul>
 *        <li>Default: No slideshow order</li>
 *        <li>Random: Slideshow in random order</li>
 *        <li>File name ASC : Slideshow order with File Name rising</li>
 *        <li>File name DESC : Slideshow order with File Name descending</li>
 *        </ul>
 */
public enum ESlideshowOrder {
	/**
	 * Order in which slideshow photos are shown.
	 */
	DEFAULT,
	RANDOM,
	FILE_NAME_ASC,
	FILE_NAME_DESC
}
