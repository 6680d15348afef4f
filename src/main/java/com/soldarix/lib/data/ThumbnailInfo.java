/*
 * Pairs a thumbnail link with an ImageResolution. The single width and height setters create a 0
 * by 0 resolution on first use, so either side can be set alone; the other side stays 0 until it
 * is set. The string setters parse with Integer.parseInt and swallow any failure, leaving the
 * resolution unchanged. The two-value setters replace the whole resolution object rather than
 * updating it.
 */
package com.soldarix.lib.data;

import com.soldarix.lib.util.ImageResolution;

public class ThumbnailInfo {
	private ImageResolution thumbnailResolution = null;
	private String thumbnailLink = null;
	
	public ThumbnailInfo(){
		
	}
	
	public ThumbnailInfo(String width, String height, String link){
		setThumbnailResolution(width, height);
		this.thumbnailLink = link;
	}
	
	public ThumbnailInfo(int width, int height, String link){
		setThumbnailResolution(width, height);
		this.thumbnailLink = link;
	}
	
	public void setThumbnailWidth(int width){
		if(null == thumbnailResolution){
			thumbnailResolution = new ImageResolution(0, 0);	
		}
		thumbnailResolution.width = width;
	}
	
	public void setThumbnailWidth(String widthStr){
		try{
			// Parsing happens before the resolution is created. Input such as "12a" or null throws
			// and is ignored, so no 0 by 0 object appears.
			int width = Integer.parseInt(widthStr);
			if(null == thumbnailResolution){
				thumbnailResolution = new ImageResolution(0, 0);	
			}
			thumbnailResolution.width = width;
		}catch(Exception e){
			;
		}
	}
	
	public void setThumbnailHeight(int height){
		if(null == thumbnailResolution){
			thumbnailResolution = new ImageResolution(0, 0);
		}
		thumbnailResolution.height = height;
	}
	
	public void setThumbnailHeight(String heightStr){
		try{
			int height = Integer.parseInt(heightStr);
			if(null == thumbnailResolution){
				thumbnailResolution = new ImageResolution(0, 0);
			}
			thumbnailResolution.height = height;
		}catch(Exception e){
			;
		}
	}

	public void setThumbnailResolution(String widthStr, String heightStr) {
		// Parsing of both strings is left to the ImageResolution constructor.
		this.thumbnailResolution = new ImageResolution(widthStr, heightStr);
	}
	
	public void setThumbnailResolution(int width,int height) {
		this.thumbnailResolution = new ImageResolution(width, height);
	}


	public void setThumbnailLink(String thumbnailLink) {
		this.thumbnailLink = thumbnailLink;
	}
	public String getThumbnailLink() {
		return thumbnailLink;
	}

	public void setThumbnailResolution(ImageResolution thumbnailResolution) {
		this.thumbnailResolution = thumbnailResolution;
	}


	public ImageResolution getThumbnailResolution() {
		return thumbnailResolution;
	}

	
}
