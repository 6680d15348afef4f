/*
 * Holds one mail message as a serializable record: identifiers, subject, body, received time,
 * sender, size as text, read and parse flags, and its list of photos, all read and written through
 * plain getters and setters.
 */
package com.soldarix.mail.data;

import java.io.Serializable;
import java.util.Date;

public class MailInfo implements Serializable {

	/**
	 * Fixed version number for Java serialization; changing it makes records serialized before the
	 * change fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String mailID;
	private String title;
	private String text;
	private Date receivedDate;
	private String senderName;
	private String senderAddress;
	private String size;
	private String messageId;
	private String pathThumnail;
	/**
	 * Both flags start true, so a record built with the no-argument constructor counts as unread
	 * and parsed until a setter changes it.
	 */
	private boolean unRead = true;
	private boolean parsed = true;

	/**
	 * Held by reference: the setter stores the given list and the getter returns that same list,
	 * so edits through either show up here.
	 */
	private MailPhotoInfoList photoList;

	/**
	 * Leaves messageId and pathThumnail null and parsed true; note that senderAddress comes last,
	 * after photoList.
	 */
	public MailInfo(String mailID, String title, String text, Date receivedDate, String senderName, String size,
			boolean unRead, MailPhotoInfoList photoList, String senderAddress) {
		this.mailID = mailID;
		this.title = title;
		this.text = text;
		this.receivedDate = receivedDate;
		this.senderName = senderName;
		this.size = size;
		this.unRead = unRead;
		this.photoList = photoList;
		this.senderAddress = senderAddress;
	}

	public MailInfo() {
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getPathThumnail() {
		return pathThumnail;
	}

	public void setPathThumnail(String pathThumnail) {
		this.pathThumnail = pathThumnail;
	}

	public String getMailID() {
		return mailID;
	}

	public void setMailID(String mailID) {
		this.mailID = mailID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	public MailPhotoInfoList getPhotoList() {
		return photoList;
	}

	public void setPhotoList(MailPhotoInfoList photoList) {
		this.photoList = photoList;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public boolean isParsed() {
		return parsed;
	}

	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}
}
