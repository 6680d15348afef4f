/*
 * Plain record of an album's ID, name and optional type string for a slide show. Both constructors
 * go through the setters.
 */
package jp.co.zallanor.yubee.data.photo;

public class SlideShowAlbumInfo {
	private String albumType = null;
	private String albumID = null;
	private String albumName = null;

	/**
	 * Leaves albumType null; use the three-argument constructor or setAlbumType to give it a
	 * value.
	 */
	public SlideShowAlbumInfo(String albumID, String albumName) {
		this.setAlbumID(albumID);
		this.setAlbumName(albumName);
	}

	public SlideShowAlbumInfo(String albumID, String albumName, String albumType) {
		this.setAlbumID(albumID);
		this.setAlbumName(albumName);
		this.setAlbumType(albumType);
	}

	/**
	 * @param albumName
	 *            the albumName to set
	 */
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	/**
	 * @return the albumName
	 */
	public String getAlbumName() {
		return this.albumName;
	}

	/**
	 * Accepts null, which is also the value when the type is never set.
	 */
	public void setAlbumType(String type) {
		this.albumType = type;
	}

	public String getAlbumType() {
		return albumType;
	}

	public String getAlbumID() {
		return albumID;
	}

	public void setAlbumID(String albumID) {
		this.albumID = albumID;
	}
}
