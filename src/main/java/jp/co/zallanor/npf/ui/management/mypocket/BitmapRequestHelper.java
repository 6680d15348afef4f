/*
 * Fetches a stored file by id through the storage SDK and decodes its bytes into a Bitmap,
 * returning null when the request throws an ApiClientException.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garrebex.mypocketsdk.ApiClientException;
import com.garrebex.mypocketsdk.Storage;
import com.garrebex.mypocketsdk.common.Response;

public class BitmapRequestHelper {

    public static Bitmap requestBitmap(String fileId, int mode) {
        Bitmap bitmap = null;
        Storage storage = new Storage();
        Response response = null;
        try {
            response = storage.requestGetFile(fileId, mode, true, false);
            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image,
            // so callers get null both for a failed request and for non-image data.
            bitmap = BitmapFactory.decodeByteArray(response.getBinarydata(), 0, response.getBinarydata().length);
        } catch (ApiClientException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
