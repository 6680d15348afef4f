package com.soldarix.lib.util;

/**
 * Width and height of an image in pixels; stored as text in the form "<width>x<height>".
 */
public class ImageResolution {
	public int width;
	public int height;

	public ImageResolution(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Text that does not parse as an int is taken as 0.
	 */
	public ImageResolution(String width, String height) {
		this.width = parseInt(width);
		this.height = parseInt(height);
	}

	/**
	 * Parses the form returned by {@link #getFormatedResolution()}; null or malformed text gives 0x0.
	 */
	public ImageResolution(String formatedResolution) {
		if (formatedResolution != null) {
			String[] parts = formatedResolution.split(ImageOperation.SPLITCHAR);
			if (parts.length == 2) {
				this.width = parseInt(parts[0]);
				this.height = parseInt(parts[1]);
			}
		}
	}

	public String getFormatedResolution() {
		return width + ImageOperation.SPLITCHAR + height;
	}

	public static boolean isValidResolution(ImageResolution resolution) {
		return resolution != null && resolution.width > 0 && resolution.height > 0;
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
