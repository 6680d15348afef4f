/*
 * Holds image metadata on top of the file data kept by FileInfo: a "latitude,longitude" string, a
 * resolution and the date the picture was taken, each null until set.
 */
package com.soldarix.lib.image;

import com.soldarix.lib.data.FileInfo;
import com.soldarix.lib.util.ImageResolution;

import java.util.Date;

public class ImageInfo extends FileInfo {
	protected String geoPos = null;
	protected ImageResolution resolution = null;
	protected Date takenDate = null;

	/**
	 * Maps an extension such as ".png" to "image/png" before storing it; an unknown value is
	 * stored as given, and null leaves the type unchanged.
	 */
	public void setMimeType(String fileExt){
		if (fileExt != null) {
			super.setMimeType(ImageInfoUtil.getMimeTypeByFileExt(fileExt));
		}
	}

	public Date getTakenDate() {
		return takenDate;
	}

	public void setTakenDate(Date takenDate) {
		this.takenDate = takenDate;
	}

	public ImageResolution getResolution() {
		return resolution;
	}

	public void setResolution(ImageResolution resolution) {
		this.resolution = resolution;
	}

	public String getGeoPos() {
		return geoPos;
	}

	public void setGeoPos(String geoPos) {
		this.geoPos = geoPos;
	}

}
