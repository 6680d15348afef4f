/*
 * Declares what the rest of the app can ask of a photo-hosting client: stored account handling
 * (own, friend and selected accounts), album and photo listing, paged photo fetches, album
 * creation and photo upload, and per-user records of photos that are new or already seen. One
 * UploadStatusListener can be registered through setOnUploadStatusListener. Separate setters raise
 * cancel flags for downloading, parsing and uploading. Many methods declare the broad Exception,
 * so callers must catch Exception and not only the listed subclasses.
 */
package com.soldarix.dpf.picasa.service;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaAlbumList;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoList;
import com.soldarix.dpf.picasa.utils.UploadStatusListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public interface PicasaService {
    public int getTotalPhotos(PicasaAccount account);

    public PicasaAccount getAccount();

    public PicasaPhotoList getAllPhoto(PicasaAccount selectedAccount);

    /**
     * Paged variant of getAllPhoto; the interface does not fix whether startIndex counts from zero
     * or one, so callers must follow the implementation.
     */
    public PicasaPhotoList getAllPhotoStartIndex(PicasaAccount account, int startIndex,
            int photoCount);

    /**
     * Looks up another person by id and returns the result as an account; declaring
     * XmlPullParserException lets parse errors reach the caller apart from other failures.
     */
    public PicasaAccount searchFriends(String personId) throws XmlPullParserException, Exception;

    public void setOnUploadStatusListener(UploadStatusListener uploadStatusListener);

    public PicasaPhotoInfo getPhotoById(String albumID, String photoID,
            String userName, String authentication);

    public PicasaAlbumList getUploadAlbumList(PicasaAccount selectedAccount)
            throws SocketException, Exception;

    public PicasaPhotoList getPhotoInAlbum(String albumId, PicasaAccount selectedAccount,
            PicasaAlbumInfo albumInfo) throws FileNotFoundException, Exception;

    public PicasaPhotoList getPhotoInAlbumStartIndex(String albumId, PicasaAccount account,
            int startIndex, int photoCount);

    public PicasaAlbumList getAlbumList(PicasaAccount selectedAccount)
            throws FileNotFoundException, Exception;

    public PicasaAlbumInfo postNewAlbumXML(PicasaAlbumInfo albumInfo, PicasaAccount myAccount)
            throws Exception;

    public String getPostedXMLString(PicasaAlbumInfo albumInfo) throws Exception;

    /**
     * Takes the target album and account plus two lists, photo URI strings and photo infos; the
     * boolean gives the overall result.
     */
    public boolean uploadPhotoPicasa(PicasaAlbumInfo mAlbumInfo, PicasaAccount account,
            ArrayList<String> mPhotoUris, ArrayList<PicasaPhotoInfo> mPhotoInfos) throws Exception;

    public boolean addAccount(PicasaAccount account);

    public ArrayList<PicasaAccount> getAccountList() throws Exception;

    public ArrayList<PicasaAccount> getAccountsInUserList() throws Exception;

    public PicasaAccount getUserAccount() throws Exception;

    public PicasaAccount getSelectedAccount() throws Exception;

    public boolean deleteAccount(PicasaAccount account);

    public boolean addFriendAccount(PicasaAccount account);

    public boolean addUserAccount(PicasaAccount account);

    public boolean updateAccount(PicasaAccount account);

    public boolean deleteUserAccount(PicasaAccount account);

    public boolean deleteFriendAccount(PicasaAccount account);

    public String getAlbumNameByAlbumId(PicasaAccount mAccount, String mAlbumId);

    public void abortConnect() throws Exception;

    public PicasaPhotoList getLastestPhoto(PicasaAccount myAccount);

    public PicasaAlbumList requestAlbumList(PicasaAccount account);

    /**
     * publishDate is a String here, while updatePublishedDate and getLastPublishedDateOfPhoto use
     * java.util.Date, so callers convert between the two forms themselves.
     */
    public boolean insertPhotoNew(String user_name, String photo_id, String publishDate, String albumID,
            String albumName);

    public int countPhotosNew(String userId);

    public PicasaPhotoInfo getTheNewestPhotoInfo(String userId);

    public PicasaPhotoList getTheNewestPhotoInfoList(String user_name);

    /**
     * Returns nothing, so its outcome reaches callers only through the exceptions it throws.
     */
    public void isNotAvaiableAlbum(PicasaAccount selectedAccount, String albumId)
            throws FileNotFoundException, SocketException, Exception;

    public void insertPhotoInfo(String user_name, String photoId, String albumId);

    public PicasaPhotoList searchAllPhoto(PicasaAccount tempAccount) throws FileNotFoundException,
            Exception;

    public int getTotalPhotosInAlbumString(String albumId, PicasaAccount account);

    public boolean deletePhotoNew(String user_name, String photo_id);

    public void setCancelDownloading(boolean isCanceled);

    public boolean getCancelDownloading();

    public Date getLastPublishedDateOfPhoto(String user_name, String auth) throws Exception;

    /**
     * Declared without public, but interface methods are implicitly public; unlike setCancelParse
     * it takes a boxed Boolean, so null can be passed.
     */
    void stopParser(Boolean isCancel);

    public void setCancelParse(boolean isCanceled);

    public void updatePublishedDate(Date lastDate, String userId);

    public void saveFileToSdcard(String dirPath, String urlInput) throws IOException, Exception;

    public void setCancelUploading(boolean isCanceled);

    /**
     * Unlike deleteAccount, this declares Exception instead of reporting failure only through its
     * boolean.
     */
    public boolean deleteAllAccount() throws Exception;

    public List<String> getListPhotoIdHasSeen(PicasaAccount account);

    public List<String> getListPhotoIdHasSeenInAlbum(PicasaAccount account, String albumId);

    public boolean deletePhotosNew(String user_id);

    public boolean checkThisPhotoHasBeenSeen(PicasaAccount account, String photoId);
}
