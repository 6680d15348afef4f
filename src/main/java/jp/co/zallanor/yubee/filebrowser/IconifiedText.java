/*
 * Holds a grid entry's display text and file type, which is FOLDER unless the constructor or
 * setter sets another, plus a selectable flag. Entries order by plain String comparison of their
 * text, so the ordering is case-sensitive.
 */
package jp.co.zallanor.yubee.filebrowser;

import jp.co.zallanor.yubee.data.common.EFileType;

public class IconifiedText implements Comparable<IconifiedText> {

	private String mText = "";

	private boolean mSelectable = true;

	boolean enabled = true;

	private EFileType fileType = EFileType.FOLDER;

	public IconifiedText(String text, EFileType fileType) {
		mText = text;
		this.fileType = fileType;
	}

	public EFileType getFileType() {
		return fileType;
	}

	public void setFileType(EFileType fileType) {
		this.fileType = fileType;
	}


	public boolean isSelectable() {
		return mSelectable;
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	@Override
	public int compareTo(IconifiedText other) {
		// A null own text throws IllegalArgumentException, while a null text on the other entry
		// makes String.compareTo throw a NullPointerException.
		if (this.mText != null) {

			return this.mText.compareTo(other.getText());
		} else {
			throw new IllegalArgumentException();
		}
	}

}
