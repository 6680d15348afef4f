/*
 * Describes an album on local storage by a path string and an integer type, on top of
 * PhotoAlbumInfo. Both values are only stored and returned, and no constructor or setter checks
 * them.
 */
package jp.co.zallanor.npf.data.album;

import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;

public class PhotoAlbumSDCardInfo extends PhotoAlbumInfo
{
	/****************************************
	 * [START] Variable
	 ****************************************/

	private String albumPath;
	/**
	 * Stays 0 unless the two-argument constructor or setAlbumType sets it, because Java zero-fills
	 * int fields.
	 */
	private int mAlbumType;

	/****************************************
	 * [START] Constructor
	 ****************************************/

	public PhotoAlbumSDCardInfo()
	{
		super();
	}

	/**
	 * Sets only the path; the album type stays at its default of 0.
	 */
	public PhotoAlbumSDCardInfo(String albumPath)
	{
		super();
		this.albumPath = albumPath;
	}

	public PhotoAlbumSDCardInfo(String albumPath, int albumType)
	{
		super();
		this.albumPath = albumPath;
		this.mAlbumType = albumType;
	}

	/****************************************
	 * [START] Set // Get
	 ****************************************/

	public void setAlbumPath(String albumPath)
	{
		this.albumPath = albumPath;
	}

	public String getAlbumPath()
	{
		return albumPath;
	}

	public void setAlbumType(int albumType)
	{
		this.mAlbumType = albumType;
	}

	public int getAlbumType()
	{
		return mAlbumType;
	}

}
