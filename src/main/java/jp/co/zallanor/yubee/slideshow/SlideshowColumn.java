package jp.co.zallanor.yubee.slideshow;

/**
 * 
 * <code>SlideshowColumn</code> is a common column interface for slideshow db
 * 
 */
public  abstract class SlideshowColumn {
	/** Photo id */
	public static final String COL_PHOTO_ID = "photo_id";
	
	/** Photo file name */
	public static final String COL_PHOTO_FILE_NAME = "file_name";
	
	/** Photo width */
	public static final String COL_WIDTH = "width";
	
	/** Photo height */
	public static final String COL_HEIGHT = "height";
	
	/** Photo geo */
	public static final String COL_GEO = "geo";
	
	/** Photo take date */
	public static final String COL_TAKEN_DATE = "take_date";

}
