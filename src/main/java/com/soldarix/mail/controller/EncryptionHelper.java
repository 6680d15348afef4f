package com.soldarix.mail.controller;

import com.soldarix.lib.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Wraps a Crypto built from a fixed pass phrase and offers string, number and stream encryption,
 * with Base64 text for the string and number forms.
 */
public class EncryptionHelper {

	private static final String TAG = "EncryptionHelper";

	private final int ENCRYPT_FILE_BUFFER_SIZE = 1024 * 1024; 
	// An encrypted chunk is its plain chunk plus Crypto's 16-byte IV and a 16-byte padding block.
	private final int DECRYPT_FILE_BUFFER_SIZE = ENCRYPT_FILE_BUFFER_SIZE + 32; 

	private final String PASS_PHRASE = "<PASS_PHRASE>";

	private Crypto mCrypto = null;

	/**
	 * Every call builds a new helper and a new Crypto, so nothing is shared between callers.
	 */
	public static EncryptionHelper getInstance() {
		return new EncryptionHelper();
	}

	private EncryptionHelper() {
		mCrypto = new Crypto(PASS_PHRASE);
	}

	/**
	 * The input is trimmed before encryption. Null or blank input returns null, and any failure is
	 * logged and also returns null.
	 */
	public String encryptBase64ToString(String data) {
		String res = null;

		try {
			if(mCrypto != null) {
				if(data == null || data.trim().length() == 0)
					return res;
				
				res = mCrypto.encryptAsBase64(data.trim().getBytes());
			}

		} catch(Exception e) {
			Log.e(TAG + ".encryptBase64ToString", "Source=" + data, e);
		}

		return res;
	}

	// Encrypt args with base64-format
	public String[] encryptWithBase64(String[] args) {

		String[] ret = null;
		
		if(args == null) {
			
		} else {
			
			ret = new String[args.length];
			
			for(int  i = 0; i < args.length; i++) {
				String val = args[i];
				// A null or blank element becomes a null entry, so the result always has the same
				// length as args.
				ret[i] = EncryptionHelper.getInstance().encryptBase64ToString(val);
			}
		}
		return ret;
	}
	
	// Encrypt args with base64-format, except to ignore a specific index value
	public String[] encryptWithBase64(String[] args, int ignoredIdx) {

		String[] ret = null;
		
		if(args == null) {
			
		} else {
			
			ret = new String[args.length];
			
			for(int  i = 0; i < args.length; i++) {
				String val = args[i];
				
				if(i == ignoredIdx)
					ret[i] = val;
				else
					ret[i] = EncryptionHelper.getInstance().encryptBase64ToString(val);
			}
		}
		
		return ret;
	}
	
	/**
	 * Splits on the literal, case-sensitive " AND " and returns the position of the first clause
	 * containing "_id". For example, "name=? AND _id=?" gives 1, and null, empty or no match gives
	 * -1. The position lines up with an argument array only when each clause carries exactly one
	 * argument.
	 */
	public int getIgnoredIndex(String currWhere) {
		int ret = -1;
		
		if(currWhere == null || currWhere.length() == 0)
			return ret;
		
		String[] queries = currWhere.split(" AND ");
		
		if(queries != null) {
			int idx = 0;
			found: for(String str: queries) {
				
				if(str.contains("_id")) {
					ret = idx;
					break found;
				}
				
				idx++;
			}
		}
		
		return ret;
	}
	
	// Decrypts the values in place; a value that fails to decrypt is left unchanged
	public String[] decryptWithBase64(String[] args) {

		String[] ret = null;
		
		if(args == null) 
			return ret;
		else {
			
			// ret is the same array as args, so the caller's array is overwritten in place.
			ret = args;
		}
		
		for(int i = 0; i < args.length; i++) {
			try {
				ret[i] = EncryptionHelper.getInstance().decryptBase64ToString(args[i]);
			} catch (Exception e) {
				Log.e(TAG, String.format("i=%s, args[%s]=%s, msg=%s", i, i, args[i], e.getMessage()), e);
			}
		}

		return ret;
	}
	
	/**
	 * Unlike encryptBase64ToString, the data is not trimmed before decoding. Blank input returns
	 * null, and failures propagate to the caller.
	 */
	public String decryptBase64ToString(String data) 
		throws Exception {
		String res = null;
		
		if(mCrypto == null || data == null)
			return res;
		
		try {
			
			if(data.trim().length() == 0) 
				return res;
			
			res = mCrypto.decryptAsBase64(data.getBytes());

		} catch(Exception e) {
			throw e;
		}
		
		return res;
	}
	
	public long encrypt(InputStream fis, OutputStream fos) 
		throws IOException {

		long total = 0l;
		int readBytes = 0;

		try {
			
			byte[] inBuffer = new byte[ENCRYPT_FILE_BUFFER_SIZE];

			boolean stop = false;

			do {
				// Read data from the decrypted object.
				readBytes = readChunk(fis, inBuffer);

				// Nothing is left when the stream ends exactly at a chunk border.
				if(readBytes == 0)
					break;
				
				// A read shorter than the buffer is taken as the last chunk and ends the loop
				// after it is written.
				if(readBytes < ENCRYPT_FILE_BUFFER_SIZE) {
					byte[] temp = inBuffer;
					inBuffer = new byte[readBytes];
					System.arraycopy(temp, 0, inBuffer, 0, readBytes);
					stop = true;
				}

				// Each chunk of up to 1 MiB is encrypted on its own, so the output is a series of
				// separately encrypted blocks.
				byte[] outBuffer = mCrypto.encrypt(inBuffer);
				fos.write(outBuffer);
				total += readBytes;
				
			} while(readBytes != -1 && !stop);

		} catch(Exception e) {
			Log.e(TAG + ".encrypt", String.format("Exception while encrypting: readBytes=%s; total=%s", readBytes, total), e);
			throw (e instanceof IOException) ? (IOException) e : new IOException(e);
		}
		
		// The total counts plaintext bytes read, not bytes written. Exceptions are logged and
		// passed on to the caller as IOException.
		return total;
	}

	/**
	 * Fills the buffer until it is full or the stream ends, and returns the count read; 0 means
	 * the stream had ended.
	 */
	private static int readChunk(InputStream in, byte[] buffer) throws IOException {
		int count = 0;
		int n;
		while(count < buffer.length && (n = in.read(buffer, count, buffer.length - count)) != -1)
			count += n;
		return count;
	}

	public long decrypt(InputStream fis, OutputStream fos) 
		throws IOException {
		long total = 0l;

		try {
			
			byte[] inBuffer = new byte[DECRYPT_FILE_BUFFER_SIZE];

			boolean stop = false;
			int readBytes = 0;

			do {
				// Read data from the encrypted object.
				readBytes = readChunk(fis, inBuffer);

				// Nothing is left when the stream ends exactly at a chunk border.
				if(readBytes == 0)
					break;

				// Chunking mirrors encrypt: a short read ends the loop after this chunk.
				if(readBytes < DECRYPT_FILE_BUFFER_SIZE) {
					byte[] temp = inBuffer;
					inBuffer = new byte[readBytes];
					System.arraycopy(temp, 0, inBuffer, 0, readBytes);
					stop = true;
				}

				byte[] outBuffer = mCrypto.decrypt(inBuffer);
				fos.write(outBuffer);
				total += readBytes;
				
			} while(readBytes != -1 && !stop);

		} catch(Exception e) {
			Log.e(TAG + ".decrypt", e.getMessage(), e);
			throw (e instanceof IOException) ? (IOException) e : new IOException(e);
		}

		// The total counts encrypted bytes read from fis. Failures are logged and passed on to
		// the caller as IOException.
		return total;
	}
	
	/**
	 * The value is encrypted as its decimal text, for example 42 becomes "42", which is what
	 * decryptBase64StringToLong parses back.
	 */
	public String encryptBase64ToString(long value) {
		String res = null;
		
		String data = String.valueOf(value);
		try {
			res = mCrypto.encryptAsBase64(data.getBytes());
		} catch(Exception e) {
			Log.e(TAG, String.format("value=%s. Exception: %s", value, e.getMessage()), e);
		}
			
		return res;
	}
	
	public String encryptBase64ToString(int value) {
		return encryptBase64ToString((long)value);
	}

	/**
	 * Returns 0 for blank, undecodable or non-numeric input, which cannot be told apart from a
	 * stored 0.
	 */
	public long decryptBase64StringToLong(String encodedValue) {
		long longValue = 0l;
		String res = null;
		
		try {
			res = mCrypto.decryptAsBase64(encodedValue.trim().getBytes());
			
			if(res == null || res.trim().length() == 0)
				return longValue;
			
			try {
				longValue = Long.parseLong(res);
			} catch(Exception e) {
				Log.e(TAG, String.format("value=%s, decrypted=%s, msg=%s", encodedValue, res, e.getMessage()), e);
			}

		} catch(Exception e) {
			Log.e(TAG, String.format("value=%s. Exception: %s", encodedValue, e.getMessage()), e);
		}
		
		return longValue;
	}
	
	public int decryptBase64StringToInteger(String encodedValue) {
		int intValue = 0; 
		
		long longValue = decryptBase64StringToLong(encodedValue);
		// Only the upper bound is checked. Values above Integer.MAX_VALUE are logged and give 0.
		if(longValue <= Integer.MAX_VALUE)
			intValue = (int) longValue;
		else {
			Exception e = new Exception("Exceeds integer MAX VALUE");
			Log.e(TAG, String.format("value=%s, longValue=%s. Exception: %s", encodedValue, longValue, e.getMessage()), e);
		}
		
		return intValue;
	}
	
	@Deprecated
	private byte[] longToByteArray(long value) {
		// Big-endian order, for example 1 becomes 00 00 00 00 00 00 00 01. This matches
		// ByteBuffer's default order used in byteArrayToLong.
		byte[] b = new byte[8];
	    for (int i = 0; i < b.length; i++) {
	      int offset = (b.length - 1 - i) * 8;
	      b[i] = (byte) ((value >>> offset) & 0xFF);
	    }
	    return b;
	}
	
	@Deprecated
	private long byteArrayToLong(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		return buffer.getLong();
	}
}
