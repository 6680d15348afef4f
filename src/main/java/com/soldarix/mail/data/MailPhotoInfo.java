/*
 * Plain serializable bean for one image attachment, with getters and setters for each field and no
 * logic of its own. It holds the mail id and the mail object as separate fields, plus file
 * details, size, take date, position, resolution, and selection and read flags.
 */
package com.soldarix.mail.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One image attachment of a received mail, as stored in the photo table. The file path is relative
 * to Def.PATH_ATTACH_STORE when written and absolute when read back.
 */
public class MailPhotoInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized data readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String photoID;
	private String mailId;
	/**
	 * Set apart from mailId, so the setters do not keep the two in step.
	 */
	private MailInfo mailInfo;
	private String fileName;
	private String filePath;
	private long size;
	private Date takeDate;
	private String geoPos;
	private String resolution;
	/**
	 * A flag of its own, set only through its setter and independent of unRead.
	 */
	private boolean selected;
	/**
	 * New photos start unread, like MailInfo.
	 */
	private boolean unRead = true;

	public MailPhotoInfo() {
	}

	public String getPhotoID() {
		return photoID;
	}

	public void setPhotoID(String photoID) {
		this.photoID = photoID;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public MailInfo getMailInfo() {
		return mailInfo;
	}

	public void setMailInfo(MailInfo mailInfo) {
		this.mailInfo = mailInfo;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getTakeDate() {
		return takeDate;
	}

	public void setTakeDate(Date takeDate) {
		this.takeDate = takeDate;
	}

	public String getGeoPos() {
		return geoPos;
	}

	public void setGeoPos(String geoPos) {
		this.geoPos = geoPos;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}
}
