/*
 * Album record that adds a path string and an integer album type to the base fields. Each
 * constructor sets either, both or neither; when a value is not given, the path stays null and the
 * type stays 0.
 */
package jp.co.zallanor.yubee.data.photo;

public class PhotoAlbumTakenDateInfo extends PhotoAlbumInfo {
	private String albumPath;
	/**
	 * Stays 0 unless the three-argument constructor or setAlbumType sets it.
	 */
	private int mAlbumType;

	public PhotoAlbumTakenDateInfo() {
	}

	public PhotoAlbumTakenDateInfo(String path) {
		this.albumPath = path;
	}

	public PhotoAlbumTakenDateInfo(String path, int albumType) {
		this.albumPath = path;
		mAlbumType = albumType;
	}

	/**
	 * @param albumPath
	 *            the albumPath to set
	 */
	public void setAlbumPath(String albumPath) {
		this.albumPath = albumPath;
	}

	/**
	 * @return the albumPath
	 */
	public String getAlbumPath() {
		return albumPath;
	}

	public void setAlbumType(int albumType) {
		mAlbumType = albumType;
	}

	public int getAlbumType() {
		return mAlbumType;
	}
}
