package com.soldarix.mail.service;

import android.net.Uri;

import com.soldarix.mail.data.MailAccount;
import com.soldarix.mail.data.MailInfo;
import com.soldarix.mail.data.MailInfoList;
import com.soldarix.mail.data.MailPhotoInfo;
import com.soldarix.mail.data.MailPhotoInfoList;
import com.soldarix.mail.exception.NotFoundSDCardException;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

public interface MailInterface {

	/**
	 * Add Item Mail Info to List Mailinfo
	 * 
	 * @param mailInfo
	 *            is MailInfo contain item of list mail info
	 * @param account
	 *            is account of mail.
	 * @throws Exception
	 *             when have error add mailinfo
	 * @throws MessagingException
	 *             when have error headers mail
	 */

	Uri saveMail(MailInfo mailInfo, MailAccount account) throws MessagingException, Exception;

	/**
	 * Return data of photo
	 * 
	 * @param photoId
	 *            is id of photo
	 * @return photo contain all infomation of photo
	 */
	MailPhotoInfo getPhotoById(String photoId);

	/**
	 * Return List Mail Info filter by mail
	 * 
	 * @return List MailInfo
	 * @throws NotFoundSDCardException
	 */
	MailInfoList getAllEmailByAccount() throws NotFoundSDCardException;

	/**
	 * Get Item Mail By MailID
	 * 
	 * @param mailID
	 *            is id of mail
	 * @return MailInfo contain item of list mail
	 * @throws NotFoundSDCardException
	 */
	MailInfo getEmail(String mailID) throws NotFoundSDCardException;

	/**
	 * Delete mail by MailID
	 * 
	 * @param mailID
	 *            is id of mail
	 * @return result of deleting
	 * @throws NotFoundSDCardException
	 */
	boolean deleteMail(String mailID) throws NotFoundSDCardException;

	/**
	 * Get folder size of application.<br>
	 * 
	 * @return size of folder.
	 * @throws NotFoundSDCardException
	 */
	double getFolderSize() throws NotFoundSDCardException;

	/**
	 * Return Counting of List Photo
	 * 
	 * @return Counting list photo
	 */
	int countPhotoSlideShow() throws Exception;

	/**
	 * Return list of photo info
	 * 
	 * @param isCheckMarked
	 * @return List Photoinfo contain photo contain properties
	 * @throws NotFoundSDCardException
	 */
	MailPhotoInfoList getPhotoList(boolean isCheckMarked) throws NotFoundSDCardException;

	/**
	 * Get Slide show
	 * 
	 * @return MailPhotoInfoList contain slide list
	 */
	MailPhotoInfoList getSlideshowPhotoList();

	

	/**
	 * Add Account to list account
	 * 
	 * @param account
	 *            is information of account
	 * @return result of adding
	 * 
	 */
	boolean addAccount(MailAccount account);

	/**
	 * Delete Item Account from list account
	 * 
	 * @param account
	 *            is AccountInfo contain information of account
	 * @return result of deleting
	 */
	boolean deleteAccount(MailAccount account);

	/**
	 * Find account by name of user
	 * 
	 * @param userName
	 * @return account contain information of account
	 */
	MailAccount getAccountByName(String userName);

	/**
	 * Get All Account Info
	 * 
	 * @return List AccountInfo contain information of all account.
	 */
	ArrayList<MailAccount> getAllAccount();

	/**
	 * Update account
	 * 
	 * @param mailAccount
	 * @param isActive
	 * @return result of updating
	 */
	boolean updateAccount(MailAccount mailAccount, boolean isActive);

	/**
	 * Get Account active if have [true], account will active.
	 * 
	 * @return Account Info contain full information of account.
	 */
	MailAccount getAccountActive();

	/**
	 * Logout of active
	 * 
	 * @param userName
	 *            is information of account
	 * @return result of logout.
	 */
	boolean logout(String userName);

	/**
	 * Login mail
	 * 
	 * @param mailAccount
	 *            contain infomation account :host_out,post_out,...
	 * @return status login
	 */
	boolean login(MailAccount mailAccount);

	/**
	 * Returns list unicode Emotion
	 * 
	 * @param type
	 *            of Emoji
	 * @return List Contain Unicode Emoji
	 */
	List<String> getUnicodeEmoji(String type);

	/**
	 * Update read flag of mail
	 * 
	 * @param mailId
	 * @param flag
	 * @throws NotFoundSDCardException
	 * @return result update
	 */
	boolean updateReadMail(String mailId, boolean flag) throws NotFoundSDCardException;

	/**
	 * The flag's meaning is set by the implementing class.
	 */
	MailPhotoInfoList getPhotoListWithMail(boolean flag) throws NotFoundSDCardException;

	/**
	 * Check mail by login mailAccount
	 * 
	 * @param mailAccount
	 * @return result of checking
	 * @throws Exception
	 */
	int checkMail(MailAccount mailAccount) throws Exception;

	/**
	 * Same throws pattern as saveMail: callers must handle plain Exception.
	 */
	Uri savePhoto(MailPhotoInfo photo, MailAccount mailAccount) throws MessagingException, Exception;

	/**
	 * Update read flag of photo
	 * 
	 * @param photoId
	 * @param flag
	 * @throws NotFoundSDCardException
	 * @return result of updating read.
	 */
	boolean updateReadPhoto(String photoId, boolean flag) throws NotFoundSDCardException;

	/**
	 * Sets the selection flag on a single photo by id.
	 */
	boolean updateSelectePhoto(String photoID, boolean isSelected) throws NotFoundSDCardException;

	MailPhotoInfoList getPhotoByMailId(String mailId);

	MailInfoList getMailListBySenderList(String[] mailAddressList) throws NotFoundSDCardException;

	List<String> getSenderEmailList() throws NotFoundSDCardException;

	/**
	 * Dates are passed as strings, so the implementation decides their format.
	 */
	int getCountPhotoListByDateRange(String fromDate, String toDate);

	/**
	 * Overloaded with an ArrayList version further down; a null argument will not compile without
	 * a cast.
	 */
	boolean updateSelectedWithSenderMail(String[] senderList) throws NotFoundSDCardException;

	boolean updateSelectedWithMailIDList(ArrayList<String> mailIDList) throws NotFoundSDCardException;

	boolean updateSelectedWithDateRange(String fromDate, String toDateString) throws NotFoundSDCardException;

	MailPhotoInfoList getPhotoListFromSenderEmail(ArrayList<String> senderList);

	/**
	 * ArrayList overload of the array form above.
	 */
	boolean updateSelectedWithSenderMail(ArrayList<String> senderList) throws NotFoundSDCardException;

	MailPhotoInfoList getPhotoListByDateRange(String fromDate, String toDate);

	boolean updateResolution(String photoID, String resolution);

	/**
	 * Get data photo with list
	 * @param fileNameSortType
	 * @return list photo
	 */

	MailPhotoInfoList getSlideshowPhotoListBySortFileName(String fileNameSortType);

	/**
	 * Applies one selection state to every photo.
	 */
	boolean updateSelectedAll(boolean isSelected) throws NotFoundSDCardException;

	void clearSlideshowPhotoList() throws NotFoundSDCardException;

	ArrayList<String> getSelectedPhotoList();

}
