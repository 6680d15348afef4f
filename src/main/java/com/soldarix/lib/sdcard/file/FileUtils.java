/*
 * Static helpers for files on local storage. They check a name for forbidden characters, sum
 * folder sizes, and test that a path exists or is non-empty. They also take extensions and parent
 * paths, format byte counts as short B/KB/MB text, create folders, copy a stream into a file and
 * delete folder contents. Overloads chain from a path string to a File to the plain value, so
 * getFileExtension(String) ends in getFileExtensionByFileName and createFileSize(String) ends in
 * createFileSize(long). saveFile creates the parent folders through makeFoldersFromFilePath before
 * writing, and its finally block hands both streams to closeStreamSilently.
 */
package com.soldarix.lib.sdcard.file;

import android.text.TextUtils;

import com.soldarix.lib.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtils {
	/**
	 * isFileName rejects any name that holds one of these strings. Matching is a plain substring
	 * search, so a single backslash or colon anywhere is enough.
	 */
	private static final String [] ILLEGAL_CHARACTERS = {
        "/", "\n", "\r", "\t", "\0", "\f", "`", "?", "*", "\\", "<", ">", "|", "\"", ":"
	};
	
	public static boolean isFileName (String name) 
	{
		if (name == null) return false;
		// Leading and trailing whitespace is trimmed before testing, so " a.txt " is checked as
		// "a.txt", and a name of only spaces returns false.
		name = name.trim ();
	    if (TextUtils.isEmpty (name)) return false;
	    // The filter only holds the check: accept is called directly with a null directory, so no
	    // folder is listed.
	    FilenameFilter filter = new FilenameFilter ()
	    {
	    	@Override
	    	public boolean accept (File dir, String filename) 
	    	{
	            if (filename.length() == 0) return false;
	            for (String character : ILLEGAL_CHARACTERS) 
	            {
	                if (filename.contains(character)) return false;
	            }
	            return true;
	        }
	    };
	    return filter.accept (null, name);
	}
	
	/**
	 * Recursively adds the length of every file below path; directories add nothing themselves. A
	 * missing path gives 0. So does a path that listFiles cannot list, which includes a plain file
	 * passed in directly.
	 */
	public static long getFolderSize (File path)
	{
		long Size = 0;
		
		if (path == null || !path.exists()) return Size;

		File[] allFiles = path.listFiles();
		
	    if (allFiles == null) return Size;
	    for (File temp:allFiles) 
	    {
	        if (temp.isFile()) 
	        {
	        	Size += temp.length();
	        } 
	        else 
	        {
	        	// Anything that is not a plain file recurses, and an unlistable subfolder adds 0
	        	// through the null check above.
	        	Size += getFolderSize (temp);
	        }
	    }

	    return Size; 
	}
	
	public static boolean isSpecialFolder (File path)
	{
		String spath = path.getAbsolutePath();
		// path must not be null. For /sdcard/.cache the text after the last '/' is ".cache", which
		// starts with a dot, so the result is true.
		String folderName = spath.substring (spath.lastIndexOf ("/")+1, spath.length());
		return folderName.startsWith (".") ? true : false; 
	}
	
	/* 
	 * 检查路径下的文件夹是否有效
	 * @param path - 路径
	 * @return boolean - 有效:true 无效:false
	 */ 
	public static boolean checkFilePathIsValid(String path)
	{	
		// True when the path exists, whether it is a file or a folder; null or empty input gives
		// false.
		boolean bRet = false;
		if(path == null || path.equals(""))
		{;}
		else
		{
			try {
  				File proFile = new File(path);
  				if(proFile.exists()){
  					bRet = true;
  				}
  			} catch (Exception e) {
  				Log.printStackTrace(e);
  			}
		}
		return bRet;
	}
	
	/* 
	 * 检查路径下的文件是否有效
	 * @param path - 路径
	 * @return boolean - 有效:true 无效:false
	 */ 
	public static boolean checkFileIsValid(String path)
	{	
		boolean bRet = false;
		if(path == null || path.equals("")){
			;
		}else if(checkFilePathIsValid(path)){
  			File proFile = new File(path);
  			// The path counts only if it exists and has a non-zero length, so an empty file gives
  			// false.
  			if(proFile.length() != 0){
  				bRet = true;
  			}
		}
		return bRet;
	}
	
	/**
	 * 从文件路径取得扩展名
	 * 
	 * @param filePath
	 * @return
	 * 		扩展名  null表示路径非法
	 */
	public static String getFileExtension(String filePath)
	{
		if(filePath == null || filePath.equals("")){
			return null;
		}
		File file = new File(filePath);
		
		return getFileExtension(file);
	}
	
	/**
	 * 从文件获取扩展名
	 * 
	 * @param file
	 * @return
	 * 		扩展名  null表示文件非法
	 */
	public static String getFileExtension(File file)
	{
		// A path that does not exist is not a directory, so its name is still used for the
		// extension.
		if(file == null || file.isDirectory()){
			return null;
		}
		String fileName = file.getName();
		  
		return getFileExtensionByFileName(fileName);
	}
	
	/**
	 * 通过文件名获取扩展名
	 * 
	 * @param fileName
	 * @return
	 * 		扩展名 null表示文件名非法
	 */
	public static String getFileExtensionByFileName(String fileName)
	{
		if(fileName == null || fileName.equals("")){
			return null;
		}
		
		// Takes the text after the last '.', so "a.tar.gz" gives "gz". A name with no dot gives
		// -1+1 = 0 and returns the whole name, so "README" gives "README".
		return fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
	}
	
	
	/* 
	 * 从文件路径中返回文件大小
	 * @param filePath - 文件路径
	 * @return String 文件大小
	 */ 
	public static String createFileSize(String filePath)
	{	
		String fileSize = null;
		if(filePath == null || filePath.equals(""))
		{;}
		else
		{
			File file = new File(filePath);
			// A missing file gives null rather than "0B".
			if(file.exists())
			{
				fileSize = createFileSize(file);
			}
		}
		return fileSize;
	}
	
	/* 
	 * 从文件中返回文件大小
	 * @param file - 文件
	 * @return String 文件大小
	 */ 
	public static String createFileSize(File file)
	{	
		String fileSize = null;
		if(file != null && file.exists())
		{
			long size = file.length();
			fileSize = createFileSize(size);
		}
		return fileSize;
	}
	
	/* 
	 * 从文件大小数据中返回文件大小
	 * @param size - 文件大小(单位:Byte)
	 * @return String 文件大小
	 */ 
	public static String createFileSize(long size)
	{	
		String fileSize = null;
		
		// The pattern keeps one decimal place, so 1536 bytes gives 1.5 and then "1.5KB".
		DecimalFormat df = new DecimalFormat("##0.0");
		
		// Thresholds are powers of 1024. Anything from 1048576 bytes up is shown in MB, so 3145728
		// gives "3.0MB". Values below 1024, including 0, print as bytes, such as "0B".
		if (size < 1024)
		{
			fileSize = size + "B";
		}
		else if (size < 1024 * 1024) 
		{
			float fvalue = size/(float)1024;
			fileSize = df.format(fvalue) + "KB";
		}
		else
		{
			float fvalue = size/(float)(1024*1024);
			fileSize = df.format(fvalue) + "MB";
		}
		
		return fileSize;
	}
	
	/* 
	 * 从文件路径中返回文件夹路径
	 * @param filePath - 文件路径
	 * @return String 文件夹路径
	 */ 
	public static String getFolderPath(String filePath)
	{	
		// Null or empty input gives an empty string, not null.
		String path = "";
		if(filePath == null || filePath.equals(""))
		{;}
		else
		{
			int endI = filePath.lastIndexOf("/");
			// Everything before the last "/" is kept, so "/a/b.txt" gives "/a". A path with no "/"
			// gives -1 here and an empty string is returned.
			if (endI >= 0) path = filePath.substring(0, endI);
		}
		return path;
	}
	
	/**
	 * 关闭流
	 * <p>如果有异常，忽略</p>
	 * @param is
	 * @param out
	 */
	public static void closeStreamSilently(InputStream is, OutputStream out)
	{
		// Each stream is closed in its own try, so a failure closing the input still lets the
		// output be closed; exceptions are dropped.
		if(is != null)
		{
			try
			{
				is.close();
			}
			catch (Exception e)
			{;}
		}
		
		if(out != null)
		{
			try
			{
				out.close();
			}
			catch (Exception e)
			{;}
		}
	}
	
	/**
	 * 通过文件创建文件夹
	 * @param filePath	文件路径
	 * @return
	 * 		true 创建或文件夹存在成功,false 创建文件夹失败(或文件路径为NULL)
	 */
	public static boolean makeFoldersFromFilePath(String filePath)
	{
		if(filePath == null)
		{
			return false;
		}
		// Parent folders are made only when the file does not exist; an existing file returns true
		// at once. For a bare name such as "a.txt", getParent returns null and the result is
		// false.
		File file = new File(filePath);
		if (!file.exists())
		{
			return makeFoldersFromFolderPath(file.getParent());
		}
		return true;
	}
	
	/**
	 * 通过路径创建文件夹
	 * @param foloderPath
	 * 			文件夹路径
	 * @return
	 * 		true 创建或文件夹存在成功,false 创建文件夹失败(或文件路径为NULL)
	 */
	public static boolean makeFoldersFromFolderPath(String foloderPath)
	{
		if(foloderPath == null)
		{
			return false;
		}
		
		File floder = new File(foloderPath);
		
		// mkdirs creates every missing ancestor. An existing path returns true even if it is a
		// file rather than a folder.
		return floder.exists() ? true : floder.mkdirs();
	}
	
	/**
	 * 保存文件
	 * 
	 * @param inputStream
	 * @param savefilePath
	 * @return
	 */
	public static String saveFile(InputStream inputStream, String savefilePath)
	{
		FileOutputStream out = null;
		
		File newFile = null;
		
		String saveFilePath = null;
		try
		{
			// If the folders cannot be made, null is returned, and the finally block still closes
			// the input stream.
			if (!FileUtils.makeFoldersFromFilePath(savefilePath))
			{
				Log.w("FileUtils", "saving file is error, making folders is fails");
				return null;
			}
			
			newFile = new File(savefilePath);
			
			out = new FileOutputStream(newFile);
			
			// Copies in 8192-byte chunks until read returns -1. read may fill less than the
			// buffer, so only offset bytes are written each time.
			byte[] buffer = new byte[8192];
			int offset = -1;
			while ((offset = inputStream.read(buffer)) != -1)
			{
				out.write(buffer, 0, offset);
				out.flush();
			}
			out.flush();
			// The success path flushes and closes before returning, and closeStreamSilently in
			// finally calls close again with any error dropped.
			out.close();
			Log.d("FileUtil", "New file created!");

			saveFilePath = newFile.getAbsolutePath();
			
			return saveFilePath;
			
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
			// On any failure the target file is deleted so no partial copy is left behind.
			if(newFile != null)
			{
				newFile.delete();
				newFile = null;
			}
			return null;
		}
		finally
		{
			//关闭流
			FileUtils.closeStreamSilently(inputStream, out);
			
		}
	}
	
	/**
	 * 保存文件
	 * 
	 * @param inputStream
	 * @param savedFolder	文件夹
	 * @param fileName
	 * @param fileExtension
	 * @return
	 */
	public static String saveFile(InputStream inputStream, String savedFolder, String fileName, String fileExtension)
	{
		try
		{
			// buildFile appends the extension as given, so the caller includes its dot: ("/a",
			// "b", ".png") gives /a/b.png.
			File file = buildFile(savedFolder, fileName, fileExtension);
			String saveFilePath = saveFile(inputStream, file.getAbsolutePath());
			
			return saveFilePath;
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
			return null;
		}
	}

	public static File buildFile(String folder, String fileName, String fileExtension)
	{
		// folder must not be null. A separator is added only when the folder does not already end
		// with one, so "/a" and "/a/" both give "/a/". For "" both sides are -1, so just the file
		// name is used.
		if(folder.lastIndexOf(File.separator) != (folder.length() - 1))
		{
			folder += File.separator;
		}
		
		return new File(folder + fileName + fileExtension);
	}
	
    /**
     * Empties each subfolder by recursion before deleting it, then removes the folder itself.
     * Failures are ignored, and a path that cannot be listed is left untouched.
     */
    public static void deleteFolder(String fileName) {
        if (fileName == null) return;

        File myNewPath;
        myNewPath = new File(fileName);
        File[] files = myNewPath.listFiles();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            try {
                if (files[i].isDirectory()) {
                    deleteFolder(files[i].getAbsolutePath());
                }
                files[i].delete();
            } catch (Exception e) {
                ;
            }
        }
        myNewPath.delete();
    }

    /**
     * Deletes only plain files directly inside the folder; subfolders and their contents stay.
     */
    public static void deleteFilesInFolder(String fileFolderName) {
        if (fileFolderName == null) return;

        File myNewPath;
        myNewPath = new File(fileFolderName);
        File[] files = myNewPath.listFiles();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            try {
                if (files[i].isDirectory()) {
                    continue;
                }
                files[i].delete();
            } catch (Exception e) {
                ;
            }
        }
        
    }
}
