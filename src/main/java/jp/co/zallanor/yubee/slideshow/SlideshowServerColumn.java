package jp.co.zallanor.yubee.slideshow;

/**
 * Definition column name of Slideshow client DB
 *
 */
public abstract class SlideshowServerColumn extends SlideshowColumn {
	
	/**
	 * user id column
	 */
	public static final String COL_USER_ID = "user_id";
	
	/**
     * album id column
     */
	public static final String COL_ALBUM_ID = "album_id";
	
	/**
     * album name column
     */
	public static final String COL_ALBUM_NAME = "album_name";

	/**
     * title column
     */
	public static final String COL_TITLE = "title";
	
	/**
     * description column
     */
	public static final String COL_DESCRIPTION = "description";
	
	/**
     * photo url original column
     */
	public static final String COL_PHOTO_URL_ORIGINAL = "url_original";

	/**
     * photo url large column
     */
	public static final String COL_PHOTO_URL_LARGE = "url_large";
	
	/**
     * photo size column
     */
	public static final String COL_SIZE= "size";
}
