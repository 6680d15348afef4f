/*
 * One node of a folder tree: its name, path, a type number, an image count, image path strings and
 * child folders. The stored count is set separately and is not derived from the image list. Lists
 * passed to setListImages and setFolders are kept by reference, so later changes by the caller
 * show up here.
 */
package com.soldarix.lib.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ImageFolder{

	private Context mContext = null;
	private int mType;
	private String mFolderName;
	private String mPath;
	private int mNumberImage;
	private List<String> mListImages;
	private List<ImageFolder> mListFolders;
	
	public ImageFolder(Context context){
		mContext = context;
		mFolderName = "";
		mPath = "";
		mNumberImage = 0;
		mListImages = new ArrayList<String>();
		mListFolders = new ArrayList<ImageFolder>();
	}
	
	public int getType(){
		return mType;
	}
	public void setType(int type){
		mType = type;
	}
	
	public String getFolderName(){
		return mFolderName;
	}
	public void setFolderName(String foderName){
		mFolderName = foderName;
	}
	
	public void setPath(String path){
		mPath = path;
	}
	public String getPath(){
		return mPath;
	}
	
	public void setNumberImage(int num){
		mNumberImage = num;
	}
	public int getNumberImage(){
		return mNumberImage;
	}
	
	/**
	 * A null path is added as an empty string, so setOneImage itself never puts null into the
	 * list.
	 */
	public void setOneImage(String img){
		if(null == img)
			img = new String();
		mListImages.add(img);
	}
	/**
	 * Zero or negative returns null. A smaller count returns a live subList view of the first
	 * number items, so 3 of 5 yields 3; otherwise the whole list itself is returned.
	 */
	public List<String> getImageWithNumber(int number){
		final List<String> imgs;
		if(0 >= number)
			return null;
		else{
			imgs = mListImages;
			if(number< imgs.size())
				return imgs.subList(0, number);
		}
		return imgs;
	}
	
	public void setListImages(List<String> imgs){
		mListImages = imgs;
	}
	public List<String> getListImages(){
		return mListImages;
	}
	
	public void setFolders(List<ImageFolder> folders){
		mListFolders = folders;
	}
	
	public List<ImageFolder> getFolders(){
		return mListFolders;
	}
}
