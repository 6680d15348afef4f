package jp.co.zallanor.yubee.data.common;

/**
 * @class ESlideshowEffect
 * @brief This class is used to apply all slideshow effect in app
 */
public enum ESlideshowEffect {
	/**
	 * Transition effects between slides; NONE means no transition.
	 */
	CENTER_CROSS, // Center cross
	BLIND_VERT, // Blind vertical
	BLIND_HORI, // Blind horizontal
	FADE, // Fade in and fade out
	TURN_PAGE, // Turn pages
	WIPE_UP_DOWN, // Wipe up and down
	WIPE_LEFT_RIGHT, // Wipe left and right
	RANDOM, // Random
	NONE
}
