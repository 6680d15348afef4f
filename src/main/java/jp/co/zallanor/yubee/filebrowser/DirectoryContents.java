/*
 * Holds one scan's entries in four groups, shown in field order by the folder picker.
 */
package jp.co.zallanor.yubee.filebrowser;

import java.util.ArrayList;

public class DirectoryContents {

	public ArrayList<IconifiedText> listUp;

	public ArrayList<IconifiedText> listSdCard;

	public ArrayList<IconifiedText> listDir;

	public ArrayList<IconifiedText> listFile;
}
