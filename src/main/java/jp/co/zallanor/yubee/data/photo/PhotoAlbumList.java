/*
 * Typed ArrayList of album records with no added behaviour.
 */
package jp.co.zallanor.yubee.data.photo;

import java.util.ArrayList;

public class PhotoAlbumList extends ArrayList<PhotoAlbumInfo> {
	private static final long serialVersionUID = 1L;
}
