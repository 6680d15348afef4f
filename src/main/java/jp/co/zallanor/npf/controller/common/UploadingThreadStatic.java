/*
 * Static state shared by Picasa uploads: a queue of UploadItems, two preallocated ThreadUploading
 * instances with finish flags, and the waiting-thread list that ThreadUploading.run drains in
 * order.
 */
package jp.co.zallanor.npf.controller.common;

import java.util.ArrayList;

public class UploadingThreadStatic {

	public static ArrayList<UploadItem> mQue = new ArrayList<UploadItem>();

	public static ThreadUploading threadUpload1 = new ThreadUploading();
	public static boolean isFirstThreadFinish = false;

	public static ThreadUploading threadUpload2 = new ThreadUploading();
	public static boolean isSecondThreadFinish = false;

	public static ArrayList<ThreadUploading> mUploadThreadList = new ArrayList<ThreadUploading>();

}
