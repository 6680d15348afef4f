/*
 * Static helpers for a mail app: external storage checks and reading streams into text. They also
 * re-decode byte-preserved lines in a given charset with emoji filtering, map carrier mail domains
 * to a variant name, and parse or format dates. Others check file names and sum folder sizes. The
 * helpers share no state apart from the constant tables.
 */
package com.soldarix.mail.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Util class
 */
public class Utility {
	private static final int UTF8_CODE_RANGE = 0x10000;
	/**
	 * U+FFFD is the Unicode replacement character that decoders emit for bytes they cannot map.
	 * replaceEmoji and removeNotUnicode remove it.
	 */
	private static final int HTML_ENTITY = 0xFFFD;
	/**
	 * isFileName rejects names containing these, and getCorectFileNam replaces them with
	 * underscores.
	 */
	private static final String[] ILLEGAL_CHARACTERS = {
        "/", "\n", "\r", "\t", "\0", "\f", "`", "?", "*", "\\", "<", ">", "|", "\"", ":", "\u001A"
    };
	/**
	 * check if card is not found
	 * @return
	 */
	public static boolean NotFoundCard(){
    	String state = Environment.getExternalStorageState();

    	// Any state other than mounted, such as read-only or removed, counts as no card.
    	if (!Environment.MEDIA_MOUNTED.equals(state)) 
    	{
    		return true;
    	}
    	return false;
	}
	/**
	 * check if database is not exist
	 * @return
	 */
	public static boolean NotFoundDatabase(){
		File file = new File(Def.PATH_DATABASE_FOR_SDCARD + File.separator + "Database_PhotoFrame");
    	//check exists database
    	if(!file.exists())
    	{
    		return true;
    	}
    	return false;
	}
	/**
	   * Convert a given inputstream into a string.
	   * 
	   * @param is inputstream to be converted into string.
	   * @param charsetName character set for the data.
	   * @param aiSkipLine lines to skip from the input stream.
	   * @return the converted string.
	   */	
	public static String convertStreamToString(InputStream is,String charsetName,int aiSkipLine) throws IOException 
	{
		// A null or empty charset falls back to UTF-8.
		if(charsetName == null || charsetName.length() == 0)
		{	
			charsetName = "UTF8";
		}
		int liCount = 0;
		if (is != null)
		{
			StringBuilder sb = new StringBuilder();
			String line;
			try 
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, charsetName));
				while ((line = reader.readLine()) != null) {
					liCount ++;
					// Lines are counted from 1, so aiSkipLine 2 drops the first two lines, and
					// zero or a negative value keeps them all. Every kept line ends with \n,
					// including the last one.
					if (liCount>aiSkipLine)
					{
						sb.append(line).append("\n");
					}
				}
			} 
			finally 
			{
				// The stream is closed even when reading fails, so the caller cannot reuse it.
				is.close();
			}
	
			return sb.toString();
		}
		else
		{
			return "";
		}
	}	
	/**
	   * Convert a given inputstream into a string.
	   * 
	   * @param is inputstream to be converted into string.
	   * @param charsetName character set for the data.
	   * @return the converted string.
	   */	
	public static String convertStreamToString(InputStream is,String charsetName) throws IOException 
	{
		if(charsetName == null || charsetName.length() == 0)
		{	
			charsetName = "UTF8";
		}

		if (is != null)
		{
			StringBuilder sb = new StringBuilder();
			String line;
			// Unlike the three-argument overload, this one ends lines with the platform separator
			// rather than \n.
			String sep = System.getProperty("line.separator");
			try 
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, charsetName));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append(sep);
				}
			} 
			finally 
			{
				if (is != null) {
					is.close();
				}
			}
	
			return sb.toString();
		}
		else
		{
			return "";
		}
	}
	public static String convertSjisStreamToString(InputStream is, List<String> emojiList, String charsetName) throws IOException 
	{
		if (is != null)
		{
			StringBuilder sb = new StringBuilder();
			String line;
			try 
			{
				// Read byte for byte, as convertToJapanese turns each line back into its bytes
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
				while ((line = reader.readLine()) != null) {
					// readLine has already removed the line-break bytes, so each line gets a \n
					// again after filtering.
					String body = convertToJapanese(line, charsetName);
					body = replaceEmoji(body, emojiList);
					sb.append(body).append("\n");
				}
			} 
			finally 
			{
				if (is != null) {
					is.close();
				}
			}
	
			return sb.toString();
		}
		else
		{
			return "";
		}
	}

	private static String convertToJapanese(String line, String charsetName) {
		String body = line;
	    try {
	    	// If charsetName is not supported, the exception is printed and the line is returned
	    	// unchanged.
	    	body = new String(line.getBytes("iso-8859-1"), charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    
	    return body;
	}
	
	/**
	 * Keeps each code point unless it is U+FFFD or its uppercase hex form without leading zeros is
	 * in emojiList. For example, U+1F600 is checked as "1F600". Stepping by code points keeps
	 * surrogate pairs together.
	 */
	private static String replaceEmoji(String body, List<String> emojiList) {
		StringBuilder buff = new StringBuilder();
		for (int offset = 0; offset < body.length();) {
			int codePoint = body.codePointAt(offset);
			String c = Integer.toHexString(codePoint);
			c = c.toUpperCase();
			if(!emojiList.contains(c) && codePoint != HTML_ENTITY){
				buff.appendCodePoint(codePoint);
			}
			offset = body.offsetByCodePoints(offset, 1);
		}
		return buff.toString();
	}

	/**
	 * Removes replacement characters (U+FFFD)<br>
	 * @param body
	 * @return result
	 */
	public static String removeNotUnicode(String body){
		// Null input gives an empty string rather than null.
		if(body != null){
			StringBuilder buff = new StringBuilder();
			for (int offset = 0; offset < body.length();) {
				int codePoint = body.codePointAt(offset);
				if(codePoint != HTML_ENTITY){
					buff.appendCodePoint(codePoint);
				}
				offset = body.offsetByCodePoints(offset, 1);
			}
			return buff.toString();
		}else{
			return "";
		}
	}	
	/**
	 * Returns a carrier name when the address ends with one of the listed domains at an '@' or '.'
	 * boundary. Otherwise it returns null, as it does for null or empty input. Matching is
	 * case-sensitive.
	 */
	public static String getJisVariantFromAddress(String address) {
		String code = null;

		if (!TextUtils.isEmpty(address)) {
			if (isInDomain(address, "docomo.ne.jp") 
					|| isInDomain(address, "dwmail.jp")
					|| isInDomain(address, "pdx.ne.jp") 
					|| isInDomain(address, "willcom.com")) {
				code = "docomo";
			} else if (isInDomain(address, "softbank.ne.jp") 
					|| isInDomain(address, "vodafone.ne.jp") 
					|| isInDomain(address, "disney.ne.jp") 
					|| isInDomain(address, "vertuclub.ne.jp")) {
				code = "softbank";
			} else if (isInDomain(address, "ezweb.ne.jp") 
					|| isInDomain(address, "ido.ne.jp")) {
				code = "kddi";
			}
		}
		return code;
	}

	private static boolean isInDomain(String address, String domain) {
		int pos = address.length() - domain.length() - 1;
		if (pos >= 0) {
			char prev = address.charAt(pos);
			if (prev == '@' || prev == '.') {
				return address.endsWith(domain);
			}
		}
		return false;
	}
	public static String generateMailId()
	{
		// The ID is the current millisecond clock as decimal text, so two calls in the same
		// millisecond return the same ID.
		Long tsLong = System.currentTimeMillis();
		return tsLong.toString();
	}
	
	public static Date convertStringToDate(String value, String patern) {

		// Empty input and unparsable values both give null; parse failures are only printed.
		if(value == null || value.length() == 0) return null;
		
		DateFormat dateFormat = new SimpleDateFormat(patern);
		java.util.Date reverted = null;
		try {
			reverted = dateFormat.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return reverted;
	}
	
	public static String convertDateToString(Date value, String patern) {
		if(value == null) return "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(patern);
		String converted = dateFormat.format(value);
		return converted;
	}
	
	public static String convertToNewDateFormat(String oldPatern, String newPatern){
		return null;
	}
	public static boolean isFileName(String text)
	{
		FilenameFilter fileNameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File directory, String name) {
                // Empty names are rejected. The directory argument is never read, which lets the
                // call below pass null.
                if (name.length() == 0) return false;
                for (String illegalCharacter : ILLEGAL_CHARACTERS) {
                    if (name.contains(illegalCharacter)) return false;
                }
                return true;
            }
        };
        return fileNameFilter.accept(null, text);
	}
	public static String getCorectFileNam(String name)
	{
		String correctName = name;
		for (String illegalCharacter : ILLEGAL_CHARACTERS) {
            // Each illegal character is replaced everywhere it occurs. For example, "a/b?c"
            // becomes "a_b_c".
            if (name.contains(illegalCharacter))
            {
            	correctName = correctName.replace(illegalCharacter, "_");
            }
        }
		return correctName;
	}
	public static long getFolderSize(File dir) {
	    long size = 0;
	    // A null, missing or unlistable directory counts as size 0.
	    File[] files = (dir != null && dir.exists()) ? dir.listFiles() : null;
	    if(files != null)
	    {
		    for (File file : files) {
		        // Anything that is not a plain file goes through the same call, so subfolder
		        // contents are included.
		        if (file.isFile()) {
		            size += file.length();
		        }
		        else
		            size += getFolderSize(file);
		    }
	    }
	    return size;
	}
	public static boolean canWriteSDCard()
	{
		// Any exception during the check leaves the result false.
		boolean canWrite = false;
		try {
			File file = Environment.getExternalStorageDirectory();
			canWrite = file.canWrite();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return canWrite;
	}
}
