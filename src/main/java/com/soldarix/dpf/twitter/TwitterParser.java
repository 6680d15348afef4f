/*
 * Turns JSON user responses into TwitterUserInfo objects and fetches small avatar icons. The
 * stream overloads read the whole body into one string, build a JSONObject and read fields through
 * ParserUtil, whose getters return null instead of throwing, so absent fields become null values
 * rather than errors. readIcon downloads raw bytes through http2data, decodes them and scales the
 * image to a 40 by 40 drawable.
 */
package com.soldarix.dpf.twitter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.soldarix.lib.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TwitterParser {
    /** log tag */
    private static final String TAG = "TwitterParser";

    /** total user in the page */
    private static int totalUser = 0;

    private final static String RESPONSE_ATTR_TWITTER_ID = "id";

    private final static String RESPONSE_ATTR_NAME = "name";

    private final static String RESPONSE_ATTR_SCREENNAME = "screen_name";

    private final static String RESPONSE_ATTR_IMAGE_URL = "profile_image_url";

    private final static String RESPONSE_ATTR_STATUS_ID = "id_str";

    private final static String RESPONSE_ATTR_STATUS_CREATED = "created_at";

    private final static String RESPONSE_ATTR_TEXT = "text";

    private final static String RESPONSE_ATTR_FOLLOWING = "following";

    private final static String RESPONSE_ATTR_STATUS = "status";

    private final static String RESPONSE_TAG_USER = "user";

    private final static String RESPONSE_TAG_NEXT_CURSOR = "next_cursor";

    /**
     * Lines are joined without separators, which keeps valid JSON intact because line breaks in it
     * are only whitespace between tokens; the stream is read to its end but not closed here.
     */
    public static TwitterUserInfo parseTwitterUserInfo(InputStream is) throws Exception {
        Log.d(TAG, "begin parse JSON parseTwitterUserInfo");
        InputStreamReader isr = new InputStreamReader(is);
        StringWriter sw = new StringWriter();
        BufferedReader buf = new BufferedReader(isr);
        String temp = null;
        while ((temp = buf.readLine()) != null) {
            sw.write(temp);
            Log.d(TAG, temp);
        }
        // A body that is not one JSON object makes this constructor throw, and the exception
        // reaches the caller.
        JSONObject jsonObject = new JSONObject(sw.toString());
        return parseTwitterUserInfo(jsonObject);
    }

    /**
     * parse 1 user
     * 
     * @throws Exception
     */
    public static TwitterUserInfo parseTwitterUserInfo(JSONObject jsonObject) throws Exception {
        Log.d(TAG, "begin parse JSON parseTwitterUserInfo");
        TwitterUserInfo twitterUserInfo = null;
        // the id of user

        String twitterId = ParserUtil.getStringByJSONObject(jsonObject, RESPONSE_ATTR_TWITTER_ID);

        Log.d(TAG, "twitter id " + twitterId);
        // Without an id no user is built: the method returns null, not a partly filled object, so
        // callers must check for null.
        if (twitterId == null || twitterId.equals("")) {
            return null;
        }
        // the username of user
        String username = ParserUtil.getStringByJSONObject(jsonObject, RESPONSE_ATTR_SCREENNAME);
        Log.d(TAG, "username " + username);

        // the image url
        String thumbnailURL = ParserUtil.getStringByJSONObject(jsonObject, RESPONSE_ATTR_IMAGE_URL);
        Log.d(TAG, "thumbnailURL " + thumbnailURL);

        // the following
        boolean following = true;
        String followingStr = ParserUtil
                .getStringByJSONObject(jsonObject, RESPONSE_ATTR_FOLLOWING);
        if (followingStr != null) {
            if (followingStr.equals("false")) {
                following = false;
            }
        }
        // The status object is optional; when absent, text, statusId and statusCreateDate stay
        // null and are passed on as null.
        JSONObject status = ParserUtil.getJSONObject(jsonObject, RESPONSE_ATTR_STATUS);
        String text = null;
        String statusId = null;
        String statusCreateDate = null;
        if (status != null) {
            text = ParserUtil.getStringByJSONObject(status, RESPONSE_ATTR_TEXT);
            statusId = ParserUtil.getStringByJSONObject(status, RESPONSE_ATTR_STATUS_ID);
            statusCreateDate = ParserUtil.getStringByJSONObject(status, RESPONSE_ATTR_STATUS_CREATED);
        }
        Log.d(TAG, "text " + text);

        twitterUserInfo = new TwitterUserInfo(twitterId, username, thumbnailURL, null, statusId,
                text, following, statusCreateDate);

        return twitterUserInfo;
    }

    /**
     * parse twitter ID
     * 
     * @param atom
     * @return
     * @throws Exception
     */
    public static String parseTwitterUserID(InputStream atom) throws Exception {
        // Same read as parseTwitterUserInfo(InputStream), but only the id is extracted, and it is
        // null when the key is missing.
        Log.d(TAG, "begin parse parseTwitterUserID");
        InputStreamReader isr = new InputStreamReader(atom);
        StringWriter sw = new StringWriter();
        BufferedReader buf = new BufferedReader(isr);
        String temp = null;
        while ((temp = buf.readLine()) != null) {
            sw.write(temp);
            Log.d(TAG, temp);
        }
        JSONObject jsonObject = new JSONObject(sw.toString());
        // the id of user

        String twitterId = ParserUtil.getStringByJSONObject(jsonObject, RESPONSE_ATTR_TWITTER_ID);

        Log.d(TAG, "twitter id " + twitterId);
        return twitterId;
    }

    /**
     * read the image from url
     * 
     * @throws Exception
     */
    public static Drawable readIcon(String iconUri) throws Exception {
        Drawable icon = null;
        try {
            // Only OutOfMemoryError is caught below, so a network failure from http2data
            // propagates; undecodable bytes make decodeByteArray return null and the scaling call
            // then throws too.
            byte[] temp = http2data(iconUri);
            Bitmap bmp = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            // Aspect ratio is not kept: a 100 by 50 image becomes 40 by 40, stretched vertically.
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bmp, 40, 40, true);
            icon = new BitmapDrawable(bitmapResized);
            if (bmp.getWidth() == (-1) || bmp.getHeight() == (-1)) {
                icon = null;
            }
            // The source bitmap is recycled unless it is already 40 by 40, when scaling returns
            // the same bitmap and the drawable holds it.
            if (bitmapResized != bmp) {
                bmp.recycle();
            }
            System.gc();
        } catch (OutOfMemoryError e) {
            System.gc();
            icon = null;
            System.out.println("readIcon with error = " + e.toString());
        }
        return icon;
    }

    /**
     * convert url to byte array
     * 
     * @param path
     *            the url address to load
     * @return created byte array
     */
    private static byte[] http2data(String path) throws Exception {
        // No connect timeout is set, so connecting uses the connection's default; only reads are
        // limited to 15 seconds.
        final int bufferLen = 4096, timeout = 15000;
        byte[] w = new byte[bufferLen];
        HttpURLConnection c = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            URL url = new URL(path);
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setReadTimeout(timeout);
            c.connect();
            in = c.getInputStream();
            out = new ByteArrayOutputStream();
            int size;
            // Ends when read returns -1 at end of stream; a 10,000-byte body takes at least three
            // reads (4096, 4096, 1808).
            while ((size = in.read(w)) > 0) {
                out.write(w, 0, size);
            }
            // Closing a ByteArrayOutputStream has no effect, so its bytes stay available to
            // toByteArray after this close and the one in finally.
            out.close();
            in.close();

        } catch (Exception e) {
            System.out.println(" http2data error when load image = " + e.toString());
            // Logged and rethrown, so the return below is reached only after a completed read;
            // finally still disconnects and closes both streams.
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.disconnect();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
            }
        }
        return out.toByteArray();
    }
}
