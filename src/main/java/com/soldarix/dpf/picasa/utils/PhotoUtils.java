package com.soldarix.dpf.picasa.utils;

import android.graphics.Bitmap;

import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Helpers for fetching thumbnails and handling streams.
 */
public class PhotoUtils {

	private final static int TIME_OUT = 15000;

	/**
	 * Returns null on any failure, including a timeout or running out of memory while decoding;
	 * callers must check for null.
	 */
	public static Bitmap loadPhotoBitmap(String strUrl) {
		Bitmap bm = null;

		URL url;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Only the read timeout is set, so connecting waits for the platform default; TIME_OUT
			// is not applied here.
			conn.setReadTimeout(5000);
			in = conn.getInputStream();
			// Decodes at reduced size to keep bitmap memory low on the device.
			bm = ImageOperation.decodeBitmap(in, 144, 108, 100, 75);
		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError toE) {
			Log.d("LoadPhoto", "Could not load photo: " + toE.getMessage());
		} finally {
			closeStream(in);
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception ex) {
			}
		}
		return bm;
	}

	/**
	 * Copies all of the bytes from <tt>in</tt> to <tt>out</tt>. Neither stream
	 * is closed.
	 * 
	 * @param in
	 *            the input stream to read from
	 * @param out
	 *            the output stream to write to
	 * @throws IOException
	 */
	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		// 8192-byte chunks; the loop ends only at end of stream (-1), so a stream that never ends
		// blocks here.
		byte[] b = new byte[Def.IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * closeStream, simplifies stream closing to reduce code overhead.
	 * 
	 * @param s
	 *            the Closeable stream to close.
	 */
	public static void closeStream(Closeable s) {
		// Null is accepted so finally blocks can pass a stream that was never opened.
		if (null != s) {
			try {
				s.close();
			} catch (IOException e) {
				Log.d("close stream", e.getMessage());
			}
		}
	}
}
