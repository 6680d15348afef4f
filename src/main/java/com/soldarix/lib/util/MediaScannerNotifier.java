/*
 * Asks the platform media scanner to index a single file. Building the object opens a
 * MediaScannerConnection. The connected callback requests a scan of the stored path and MIME type,
 * and the completion callback disconnects. An optional client gets both callbacks after this
 * object has handled them. The static factories only wrap the constructors, while scanSDCard
 * broadcasts a media-mounted intent for the whole external storage root.
 */
package com.soldarix.lib.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Environment;

public class MediaScannerNotifier implements MediaScannerConnectionClient {

	private static final String TAG = "MediaScannerNotifier";
	
	private MediaScannerConnection mConnection;
	private String mPath;
	private String mMimeType;
	private MediaScannerConnectionClient client = null;
	
	public MediaScannerNotifier(Context context, String path, String mime) {
		mPath = path;
		mMimeType = mime;
		mConnection = new MediaScannerConnection(context, this);
		// connect() returns at once and the scan is requested later from onMediaScannerConnected,
		// so the path and MIME type must be set before this call.
		mConnection.connect();
		
	}	
	
	public MediaScannerNotifier(Context context, String path, String mime, MediaScannerConnectionClient client) {
		mPath = path;
		mMimeType = mime;
		this.client = client;
		mConnection = new MediaScannerConnection(context, this);
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mConnection.scanFile(mPath, mMimeType);
		
		Log.d(TAG, "onMediaScannerConnected-->scan file:"+mPath);
		
		if(client != null){
			client.onMediaScannerConnected();
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnecting here ends the connection after its one scan; the client hears of
		// completion only after that.
		mConnection.disconnect();
		if(client != null){
			client.onScanCompleted(path, uri);
		}
	}
	
	public static MediaScannerNotifier scanMediaFile(Context context, String path, String mime){
		return new MediaScannerNotifier(context, path, mime);
	}
	
	public static MediaScannerNotifier scanMediaFile(Context context, String path, String mime, MediaScannerConnectionClient client){
		return new MediaScannerNotifier(context, path, mime, client);
	}

	public static void scanSDCard(Context context) {
		Intent mntInt = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+Environment.getExternalStorageDirectory()));
		context.sendBroadcast(mntInt);
	}
}
