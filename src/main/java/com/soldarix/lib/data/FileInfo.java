/*
 * Describes one file by name, type, path and size, keeping the size both as a byte count and as
 * readable text. setFilePath drives the rest: it takes the name and the text after the last dot
 * from the path, reads the length from disk and passes it to setFileSizeLong. setFileSizeLong
 * always rebuilds the text form, so the two size fields stay in step. The static createFileSize
 * overloads chain path, then File, then byte count, and give null for a null or absent file.
 */
package com.soldarix.lib.data;

import java.io.File;
import java.text.DecimalFormat;

public class FileInfo{
	protected String fileName;
	protected String fileSizeStr;
	protected long fileSizeLong;
	protected String mimeType;
	protected String filePath;
	
	public FileInfo(){
		
	}
	public FileInfo(String path){
		setFilePath(path);	
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileSizeStr(){
		// The text size is read lazily from disk only when no size text exists yet and a path is
		// known.
		if (fileSizeStr == null && null != filePath){
			try{
				File file = new File(filePath);
				setFileSizeLong(file.length());	
			}catch(Exception e){
				e.printStackTrace();
			}			
		}
		return fileSizeStr;
	}
	public void setFileSizeStr(String fileSize){
		this.fileSizeStr = fileSize;
	}
	public long getFileSizeLong() {
		return fileSizeLong;
	}
	public void setFileSizeLong(long fileSizeLong) {
		this.fileSizeLong = fileSizeLong;	
		this.fileSizeStr = createFileSize(fileSizeLong);
	}

	public static String createFileSize(String filePath){
		String 	fileSize = null;
		if (null == filePath){
			return null;
		}	
		File file = new File(filePath);
		if(file.exists()){
			fileSize = createFileSize(file);
		}		
		return fileSize;
	}
	public static String createFileSize(File file){
		String fileSize = null;
		if (null == file || !file.exists()){
			return fileSize;
		}
		long size = file.length();	
		fileSize = 	createFileSize(size);
		return fileSize ;
	}
	/**
	 * Anything under 1024 bytes is shown in bytes; below 1048576 it is shown in KB with one
	 * decimal. For example, 500 gives "500B", 1536 gives 1536/1024 = "1.5KB", and 3145728 gives
	 * "3.0MB".
	 */
	public static String createFileSize(long size){
		final DecimalFormat mDecimal1 = new DecimalFormat("##0.0");
		String fileSize = null;
		if (size < 1024)
			fileSize = String.valueOf(size) + "B";
		else if (size < 1048576)
			fileSize = String.valueOf(mDecimal1.format((float) size / 1024)) + "KB";
		else
			fileSize = String.valueOf(mDecimal1.format((float) size / 1024 / 1024)) + "MB";
		return fileSize;
	}
	public String getMimeType() {
		return mimeType;
	}
	public void setMimeType(String mime) {
		this.mimeType = mime;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
		if(null != filePath){			
			File file = new File(filePath);		
			String imageName = file.getName();
			if(null != imageName){
				// A file name set before the path is kept; the path only fills a missing name.
				if (null == fileName) {
					setFileName(imageName);
				}			
				// For "a.jpg", lastIndexOf gives 1, so the type is "jpg". A name with no dot gives
				// -1 + 1 = 0, so the whole name becomes the type.
				String mime = imageName.substring(imageName.lastIndexOf('.') + 1, imageName.length());
				setMimeType(mime);
				setFileSizeLong(file.length());
			}
		}
	}
	public String getFilePath() {
		return filePath;
	}		
}
