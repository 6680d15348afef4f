/*
 * Holder for one Picasa upload job: target album, account, local photo paths and a photo info
 * list, plus a context, an id, an upload notification and a service. ThreadUploading reads the
 * album, account, paths and photo list to call uploadPhotoPicasa; the other fields are only stored
 * and returned by this class.
 */
package jp.co.zallanor.npf.controller.common;

import android.content.Context;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;
import com.soldarix.dpf.picasa.service.PicasaService;

import java.util.ArrayList;

import jp.co.zallanor.npf.ui.management.picasa.upload.PicasaUploadNotification;

public class UploadItem {

	private PicasaAlbumInfo mAlbumInfo;
	private PicasaAccount mUserAcc;
	private ArrayList<String> mPhotoPath;
	private ArrayList<PicasaPhotoInfo> mPhotoList;
	private Context mContext;
	private int mId;
	private PicasaUploadNotification mNotification;
	private PicasaService mPicasaService;

	/**
	 * Starts with an empty album, account and lists, so those four getters return non-null
	 * objects; context, notification and service stay null and id is 0.
	 */
	public UploadItem() {
		mAlbumInfo = new PicasaAlbumInfo();
		mUserAcc = new PicasaAccount();
		mPhotoPath = new ArrayList<String>();
		mPhotoList = new ArrayList<PicasaPhotoInfo>();
	}

	/**
	 * Every argument is stored by reference through its setter; the lists are not copied, so later
	 * changes by the caller show through this item.
	 */
	public UploadItem(Context context, PicasaAlbumInfo mAlbumInfo,
			PicasaAccount mUserAcc, ArrayList<String> mPhotoPath,
			ArrayList<PicasaPhotoInfo> mPhotoList, int id,
			PicasaUploadNotification notify, PicasaService picasaService) {
		setAlbumInfo(mAlbumInfo);
		setUserAcc(mUserAcc);
		setPhotoPath(mPhotoPath);
		setPhotoList(mPhotoList);
		setContext(context);
		setId(id);
		setNotification(notify);
		setPicasaService(picasaService);
	}

	public void setAlbumInfo(PicasaAlbumInfo mAlbumInfo) {
		this.mAlbumInfo = mAlbumInfo;
	}

	public PicasaAlbumInfo getAlbumInfo() {
		return this.mAlbumInfo;
	}

	public void setUserAcc(PicasaAccount mUserAcc) {
		this.mUserAcc = mUserAcc;
	}

	public PicasaAccount getUserAcc() {
		return this.mUserAcc;
	}

	public void setPhotoPath(ArrayList<String> mPhotoPath) {
		this.mPhotoPath = mPhotoPath;
	}

	public ArrayList<String> getPhotoPath() {
		return this.mPhotoPath;
	}

	public void setPhotoList(ArrayList<PicasaPhotoInfo> mPhotoList) {
		this.mPhotoList = mPhotoList;
	}

	public ArrayList<PicasaPhotoInfo> getPhotoList() {
		return this.mPhotoList;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public Context getContext() {
		return this.mContext;
	}

	/**
	 * The id is only stored here; any uniqueness is up to the caller.
	 */
	public void setId(int mId) {
		this.mId = mId;
	}

	public int getId() {
		return this.mId;
	}

	public void setNotification(PicasaUploadNotification mNotification) {
		this.mNotification = mNotification;
	}

	public PicasaUploadNotification getNotification() {
		return this.mNotification;
	}

	public void setPicasaService(PicasaService picasaService) {
		this.mPicasaService = picasaService;
	}

	public PicasaService getPicasaService() {
		return this.mPicasaService;
	}
}
