/*
 * Copies an HTTP or HTTPS response body in 8192-byte chunks, either into a file or into a byte
 * array, with a cancel flag that another thread can raise through stop. Both download methods open
 * the connection via HttpUtils and keep it in a shared field so stop can disconnect it;
 * downloadByteData also disconnects when it finishes. Once stopped, an instance refuses new
 * downloads until reset is called.
 */
package com.soldarix.lib.network.util;

import com.soldarix.lib.sdcard.file.FileUtils;
import com.soldarix.lib.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class HttpDownloader {
	private static final String TAG = "HttpDownloader";
	/**
	 * Volatile so that a stop from another thread is seen by the copy loop, which checks the flag
	 * once per chunk.
	 */
	private volatile boolean mIsStop = false;
	/**
	 * Holds the connection of the latest download call so that stop can disconnect it.
	 */
	private URLConnection conn;

	/**
	 * Returns true only when the whole stream was copied; a cancel leaves a partly written file and
	 * returns false.
	 */
	public boolean downloadFile(String url, String targetPath) {
		boolean result = false;
		Log.d(TAG, "downloadFile url=" + url);
		Log.d(TAG, "downloadFile targetPath=" + targetPath);
		if (mIsStop){
			Log.e(TAG, "downloadFile fails, this is stopped");
		} else {
			if (url != null && !url.equals("") && targetPath != null
					&& !targetPath.equals("")) {
				BufferedInputStream in = null;
				OutputStream out = null;
				// Parent folders are created before connecting, and the false flag below truncates
				// an existing file instead of appending to it.
				FileUtils.makeFoldersFromFilePath(targetPath);
				try {
					conn = HttpUtils.getHttpConnection(url);
					in = new BufferedInputStream(conn.getInputStream(), 8192);
					out = new BufferedOutputStream(new FileOutputStream(targetPath, false));
					// read from in, then write to out
					byte[] buffer = new byte[8192];
					int count = 0;
					while ((count = in.read(buffer)) != -1) {
						// The flag is checked after a read and before its write, so a cancel drops
						// the chunk just read.
						if (mIsStop) {
							Log.w(TAG, "cancel downloading at step: downloadFile-1");
							break;
						}
						out.write(buffer, 0, count);
					}
					// count is -1 only when the loop ended at end of stream; a break leaves the
					// size of the last chunk.
					result = count == -1;
				} catch (Exception e) {
					Log.printStackTrace(e);
				} finally {
					FileUtils.closeStreamSilently(in, out);
				}
			}
		}
		return result;
	}

	/**
	 * Each call builds its own instance that no other code holds, so these downloads cannot be
	 * stopped.
	 */
	public static boolean downloadFileStatic(String url, String targetPath){
		HttpDownloader downloader = new HttpDownloader();
		return downloader.downloadFile(url, targetPath);
	}

	public static byte[] downloadByteDataStatic(String url) {
		HttpDownloader downloader = new HttpDownloader();
		return downloader.downloadByteData(url);
	}

	public byte[] downloadByteData(String url) {
		byte[] result = null;
		Log.d(TAG, "downloadThumbnailData url=" + url);
		if (mIsStop){
			Log.e(TAG, "downloadThumbnailData fails, this is stopped");
		} else {
			if (url != null && !url.equals("")) {
				BufferedInputStream in = null;
				ByteArrayOutputStream out = null;
				try {
					conn = HttpUtils.getHttpConnection(url);
					in = new BufferedInputStream(conn.getInputStream(), 8192);
					out = new ByteArrayOutputStream(8192);
					// read from in, then write to out
					byte[] buffer = new byte[8192];
					int count = 0;
					while ((count = in.read(buffer)) != -1) {
						if (mIsStop) {
							Log.w(TAG, "cancel downloading at step: downloadFile-1");
							break;
						}
						out.write(buffer, 0, count);
					}
					// After a cancel, null is returned rather than the bytes read so far.
					if (count == -1) {
						result = out.toByteArray();
					}
				} catch (Exception e) {
					// download failed; null is returned
				} finally {
					FileUtils.closeStreamSilently(in, out);
					disconnect();
				}
			}
		}
		return result;
	}

	public void stop() {
		// The flag is set before disconnecting, so the copy loop sees it and any later download on
		// this instance returns at once.
		this.mIsStop = true;
		disconnect();
	}

	private void disconnect() {
		if (this.conn != null && this.conn instanceof HttpURLConnection) {
			((HttpURLConnection) this.conn).disconnect();
		} 
		else if (this.conn != null && this.conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) this.conn).disconnect();
		}
	}	

	public void reset() {
		// Clears the flag so the same instance can download again after stop.
		this.mIsStop = false;
	}
}
