/*
 * Holds a PicasaAlbumInfo inside a PhotoAlbumInfo subtype. The second constructor or the setter
 * stores it, the getter returns it as is, and none of its fields are read here.
 */
package jp.co.zallanor.npf.data.album;

import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;

import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;

public class PhotoAlbumPicasaInfo extends PhotoAlbumInfo
{
	/****************************************
	 * [START] Variable
	 ****************************************/

	private PicasaAlbumInfo picasaAlbumInfo;

	/****************************************
	 * [START] Constructor
	 ****************************************/

	public PhotoAlbumPicasaInfo()
	{
		super();
	}

	/**
	 * Stores the reference as given, with no copy or null check. A null argument leaves the same
	 * state as the no-argument constructor, so getPicasaAlbumInfo can return null.
	 */
	public PhotoAlbumPicasaInfo(PicasaAlbumInfo picasaAlbumInfo)
	{
		super();
		this.picasaAlbumInfo = picasaAlbumInfo;
	}

	/****************************************
	 * [START] Set // Get
	 ****************************************/

	public void setPicasaAlbumInfo(PicasaAlbumInfo picasaAlbumInfo)
	{
		this.picasaAlbumInfo = picasaAlbumInfo;
	}

	public PicasaAlbumInfo getPicasaAlbumInfo()
	{
		return picasaAlbumInfo;
	}
}
