package jp.co.zallanor.npf.ui.management.sdcard;

import java.io.File;
import java.io.FileInputStream;

/**
 * FileInputStream extension for FileManager which does not calculate the loaded data size.
 *
 */
public class FileInputStreamEx {
	
	private FileInputStream mIn = null;
	
	/**
	 * Constructor.
	 * 
	 * @param file		input path
	 * @throws Exception
	 */
	public FileInputStreamEx(File file) throws Exception {
		mIn = new FileInputStream(file);
	}
	
	/**
	 * Wrapper for FileInputStream.read()
	 * 
	 * @param buf	 buffer to read data
	 * @return
	 * @throws Exception
	 */
	public int read(byte[] buf) throws Exception {
		// Returns the number of bytes read, or -1 at end of file.
		return mIn.read(buf);
	}
	
	/**
	 * Wrapper for FileInputStream.close()
	 * @throws Exception
	 */
	public void close() throws Exception {
		mIn.close();
		
	}

}
