package jp.co.zallanor.yubee.data.common;

/**
 * @class ESlideshowStyle
 * @brief This class used to define types of slideshow style including:
 *        <ul>
 *        <li>Single: Single slideshow style</li>
 *        <li>Multi : Multi slideshow style, device can adjust style number
 *        automatically</li>
 *        <li>Clock : Slideshow style with clock</li>
 *        <li>Calendar : Slideshow style using calendar</li>
 *        <li>Memories : Slideshow style using memories</li>
 *        <li>Random : Slideshow style in radom</li>
 *        </ul>
 */
public enum ESlideshowStyle {
	/**
	 * Layout styles for the slideshow screen.
	 */
	SINGLE, // Single slideshow style
	MULTI, // Multi
	CLOCK, // Slideshow has clock
	CALENDAR, // Slideshow with calendar
	MEMORIES, // Slideshow using memories
	RANDOM // Slideshow style in mode radom
}
