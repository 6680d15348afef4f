/*
 * Named ArrayList of PicasaPhotoInfo entries that adds no behavior of its own.
 */
package com.soldarix.dpf.picasa.data;

import java.util.ArrayList;

public class PicasaPhotoList extends ArrayList<PicasaPhotoInfo>
{

  private static final long serialVersionUID = 1L;
}
