package jp.co.zallanor.yubee.data.common;

/**
 * @class ESlideshowColorEffect
 * @brief This class used to define color occur types for slideshow function
 *        including:
 *        <ul>
 *        <li>Color</li>
 *        <li>Sepia</li>
 *        <li>Monochrome</li>
 *        </ul>
 */
public enum ESlideshowColorEffect {
	/**
	 * Color treatment applied to slideshow images.
	 */
	COLOR, // Using color effect
	SEPIA, // Using Sepia effect
	MONOCHROME // Using BLACK AND WHITE effect
}
