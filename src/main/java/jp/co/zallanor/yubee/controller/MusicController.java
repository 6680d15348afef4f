/*
 * Supplies music paths for background playback: either the list stored in the BGM setting, read
 * through BGMManager, or every .mp3 file the MediaStore lists on external storage, in random
 * order.
 */
package jp.co.zallanor.yubee.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldarix.lib.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.zallanor.yubee.setting.bgm.BGMManager;

public class MusicController {
	private static final String TAG = "MusicController";
	private static final String MP3 = ".mp3";

	/**
	 * get BGM of Setting
	 * 
	 * @param context
	 * @return paths of the BGM musics in the setting
	 */
	public static ArrayList<String> getMusicBMGFromListSetting(Context context) {
		ArrayList<String> result;

		result = new BGMManager(context).getMusicsPath();
		return result;
	}

	/**
	 * getRandomListFromSDCard
	 * 
	 * @param context
	 * @return shuffled paths of the .mp3 files in external storage
	 */
	public static ArrayList<String> getRandomListFromSDCard(Context context) {
		ArrayList<String> randomList = new ArrayList<String>();

		//request for search media list from specific type , .mp3
		String[] mPathList;
		Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ALBUM_KEY, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.MIME_TYPE };
		String strFilter = MediaStore.Audio.Media.TITLE_KEY;
		Cursor cur = context.getContentResolver().query(uri, projection, null, null, strFilter);

		String[] tmpPathList;
		// A null or empty cursor leaves randomList empty; the cursor is closed on both non-null
		// paths.
		if (cur != null) {
			int count = cur.getCount();
			String type;
			if (count == 0) {
				cur.close();
			} else {
				//set the default start point
				cur.moveToFirst();
				int pos = 0;
				// Sized to the row count, the most matches possible; pos counts matches and marks
				// how far the array is filled.
				tmpPathList = new String[count];
				do {
					type = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					// The suffix test is case-sensitive, so a path ending in .MP3 is skipped.
					if (type.endsWith(MP3)) {
						tmpPathList[pos] = cur.getString(cur
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						pos++;
					}
				} while (cur.moveToNext());

				// Copies only the filled prefix into an array of exact length.
				mPathList = new String[pos];
				for (int ipos = 0; ipos < pos; ipos++) {
					mPathList[ipos] = tmpPathList[ipos];
				}
				cur.close();

				List<String> tmpToRand = new ArrayList<String>();
				for (int im = 0; im < mPathList.length; im++) {
					tmpToRand.add(mPathList[im]);
				}
				int randNumber;
				Random rand = new Random();
				// Each round moves one random remaining path into randomList, so every match
				// appears once in shuffled order.
				while (tmpToRand.size() > 0) {
					randNumber = rand.nextInt(tmpToRand.size());
					randomList.add(tmpToRand.get(randNumber));
					tmpToRand.remove(randNumber);
				}
			}
		} else {
			Log.e(TAG, "Cur is null");
		}
		return randomList;
	}
}
