/*
 * Named ArrayList of PicasaAlbumInfo entries that adds no behavior of its own.
 */
package com.soldarix.dpf.picasa.data;

import java.util.ArrayList;

public class PicasaAlbumList extends ArrayList<PicasaAlbumInfo>
{
  private static final long serialVersionUID = 1L;
}
