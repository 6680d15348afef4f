/*
 * Holds, as public non-final instance strings, a feed base address, a client-login address, and
 * XML element and attribute names in the gphoto and media namespaces plus plain attribute keys
 * such as url, type and width. Because the fields are neither static nor final, callers need an
 * instance to read them and can reassign them per instance.
 */
package com.soldarix.dpf.picasa.data;

public class ServiceDef
{
  public String URL_WEBSERVICE = "http://picasaweb.google.com/data/feed/api/user/";
  public String API_PICASA_CLIENT_LOGIN = "https://www.google.com/accounts/ClientLogin?";
  // PICASA ATTRIBUTE
  public String TAG_ID = "gphoto:id";
  public String TAG_ACCESS = "gphoto:access";
  public String TAG_TIMESTAMP = "gphoto:timestamp";
  public String TAG_NUMPHOTOS = "gphoto:numphotos";
  public String TAG_NUMPHOTOREMAIN = "gphoto:numphotosremaining";
  public String TAG_ALBUMID = "gphoto:albumid";
  public String TAG_WIDTH = "gphoto:width";
  public String TAG_HEIGHT = "gphoto:height";
  public String TAG_SIZE = "gphoto:size";
  public String TAG_MEDIA_GROUP = "media:group";
  public String TAG_MEDIA_DESCRIPTION = "media:description";
  public String TAG_MEDIA_CONTENT = "media:content";
  public String TAG_MEDIA_THUMB = "media:thumbnail";
  public String TAG_MEDIA_TITLE = "media:title";
  public String KEY_URL = "url";
  public String KEY_TYPE = "type";
  public String KEY_WIDTH = "width";
  public String KEY_TITLE = "title";
}
