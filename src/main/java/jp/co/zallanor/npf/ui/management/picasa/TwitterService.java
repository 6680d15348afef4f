/*
 * Posts to Twitter for a user whose consumer and access credentials are passed in. updateStatus
 * builds a twitter4j client on each attempt and posts a text status, trying at most twice when
 * exceptions occur. uploadPhotoToTwitter builds a multipart body holding the status text and a
 * file's bytes, then signs the connection with the signpost consumer set by getConsumer. It
 * streams the body and reads the first line of the response through myInputStream. getConsumer has
 * to run before signing because it sets the mConsumer field that uploadPhotoToTwitter uses.
 */
package jp.co.zallanor.npf.ui.management.picasa;

import com.soldarix.dpf.twitter.Service;
import com.soldarix.lib.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import oauth.signpost.basic.DefaultOAuthConsumer;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterService {
    /**
     * Set by getConsumer and used to sign the connection in uploadPhotoToTwitter. Since it is an
     * instance field, the upload needs a TwitterService object, while updateStatus is static.
     */
    protected DefaultOAuthConsumer mConsumer;

    // update status, retrying once when an exception occurs
    public static boolean updateStatus(String message, String consumer_key,
            String consumer_secret, String access_key, String access_secret) {
        boolean check = false;
        int i = 0;
        Log.d("Check Key twitter", consumer_key + "-" + access_key);
        // Success breaks out with true. A response that fails the checks also ends the loop, with
        // false and no retry. An exception raises i and retries until i reaches 2. If both
        // attempts throw, i goes 1 then 2 and the method returns false.
        do {
            try {
                Twitter twitter = new TwitterFactory().getInstance();
                twitter.setOAuthConsumer(consumer_key, consumer_secret);
                AccessToken access = new AccessToken(access_key, access_secret);
                twitter.setOAuthAccessToken(access);
                StatusUpdate status = new StatusUpdate(message);
                Status response = twitter.updateStatus(status);
                // Counts as posted only when the returned status has a non-zero id and a non-null,
                // non-blank creation date.
                if ((response.getId() != 0L) && (response.getCreatedAt() != null) && (!response.getCreatedAt().toString().trim().equals(""))) {
                    check = true;
                    break;
                } else {
                    check = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Error in updateStatus of Twitter = " + e.toString());
                i++;
                if (i == 2)
                    break;
                continue;
            }
            break;
        } while (true);
        return check;
    }

    /**
     * Reads text lines ending in CR, LF or CRLF from a byte stream, turning each byte into one
     * char.
     */
    public class myInputStream {
        private static final int _CR = 13;

        private static final int _LF = 10;

        private InputStream in;

        /**
         * A byte read ahead after a CR. If it is not LF, it belongs to the next line and is put
         * back at that line's start.
         */
        private int _last = -1;

        private int _ch = -1;

        public myInputStream(InputStream inputStream) {
            in = inputStream;
        }

        /**
         * "ab\r\ncd" gives "ab", then "cd". "ab\rcd" gives "ab" with 'c' held in _last, then "cd".
         * At end of stream it returns "".
         */
        public String readLine() throws IOException {
            StringBuffer sb = new StringBuffer("");
            
            if (_last != -1)
                sb.append((char) _last);
            
            _ch = in.read();
            while (_ch != _CR && _ch != _LF && _ch != -1){
                sb.append((char) _ch);
                _ch = in.read();
            }

            // After a CR one more byte is read so that the LF of a CRLF pair is consumed, not
            // returned as an empty next line.
            _last = (_ch == _CR) ? in.read() : -1;
            if (_last == _LF)
                _last = -1;
            return new String(sb);
        }
    }
    
    /**
     * The arguments come in the order token, token secret, key, secret, which differs from
     * uploadPhotoToTwitter's order, so the call there passes them rearranged.
     */
    public void getConsumer(String oauthToken, String oauthTokenSecret, String CONSUMER_KEY, String CONSUMER_SECRET) {
        mConsumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        mConsumer.setTokenWithSecret(oauthToken, oauthTokenSecret);
    }
    
    /**
     * upload data to twitter.
     */
    public boolean uploadPhotoToTwitter(String path, String status, String consumerKey, String consumer_secret, String access_key, String access_secret) throws Exception {
        String urlString = "https://upload.twitter.com/1/statuses/update_with_media.json";

        String filename = "IMAG0001.jpg";
       
        String boundary = "uploadtwitter";
        // Closes the multipart body, with CRLF before and after the boundary marker; 21 characters
        // for this boundary.
        String endBoundary = "\r\n--" + boundary + "--\r\n";
        
        String oauth_signature = access_secret;
        String oauth_nonce = consumer_secret;
        String oauth_timestamp = "1315870735";
        String oauth_signature_method = "HMAC-SHA1";

        String oauth_token = access_key;

        String HEADER = "POST /1/statuses/update_with_media.json HTTP/1.1" + "\r\n";

        HEADER += "Content-Type: multipart/related; boundary=\"" + boundary + "\"" + "\r\n";
        HEADER += "Host: upload.twitter.com" + "\r\n";
        HEADER += "Authorization: OAuth " + "oauth_consumer_key=\""
                + consumerKey + "\"," + "oauth_nonce=\"" + oauth_nonce
                + "\"," + "oauth_signature=\"" + oauth_signature + "\","
                + "oauth_signature_method=\"" + oauth_signature_method + "\","
                + "oauth_timestamp=\"" + oauth_timestamp + "\"," + "oauth_token=\"" + oauth_token + "\"," + "oauth_version=\"1.0\"" + "\r\n";

        // Holds the status part and the header of the media part; the file bytes follow it
        // directly, then endBoundary.
        String POST = "";
        POST += "--" + boundary + "\r\n";
        POST += "Content-Disposition: form-data; name=\"status\"" + "\r\n";
        POST += "Content-Transfer-Encoding: binary" + "\r\n";
        POST += "Content-Type: text/plain; charset=utf-8" + "\r\n\r\n"; 
        POST += status + "\r\n";
        POST += "--" + boundary + "\r\n"; 
        POST += "Content-Disposition: form-data; name=\"media[]\"; filename=\"" + filename + "\" " + "\r\n";
        POST += "Content-Type: application/octet-stream" + "\r\n\r\n";

        System.out.println("POST = " + POST);
        
        URLConnection conn = Service.getConnection(urlString);
        
        // No request is sent when no connection could be obtained.
        if (conn == null) {
            return false;
        }
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        File photoFile = new File(path);
        // Adds the preamble's char count, the file size and the closing boundary. writeBytes sends
        // one byte per char, so the char counts equal the bytes sent. A 300-character preamble and
        // a 50000-byte file give 300 + 50000 + 21 = 50321.
        int num = POST.length() + (int) photoFile.length()
                + endBoundary.length();

        conn.setRequestProperty("Content-length", num + "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ((HttpURLConnection) conn).setRequestMethod("POST");

        getConsumer(access_key, access_secret, consumerKey, consumer_secret);
        // Signing adds the Authorization header, so it must come after the method and properties
        // are set and before getOutputStream opens the connection, when headers can no longer
        // change.
        mConsumer.sign(conn);

        DataOutputStream dtus = new DataOutputStream(conn.getOutputStream());
        try {
            dtus.writeBytes(POST);
            dtus.flush();

            FileInputStream fin = new FileInputStream(photoFile);
            try {
                // The file is copied through a 4096-byte buffer, flushing after each chunk.
                int MAX = 4096;
                byte[] bytearray = new byte[MAX];
                int len = 0;
                int all = 0;
                do {
                    len = fin.read(bytearray);
                    if (len > 0) {
                        dtus.write(bytearray, 0, len);
                        dtus.flush();
                        all = all + len;
                    }
                } while (len == MAX);
            } finally {
                fin.close();
            }

            // Ends the body after the file bytes so the server can find where the media part
            // stops.
            dtus.writeBytes(endBoundary);
            dtus.flush();
        } finally {
            dtus.close();
        }
        
        // Only the first response line is read and printed. The method returns true whenever no
        // exception is thrown, whatever the response says.
        InputStream in = conn.getInputStream();
        try {
            String strResult = new myInputStream(in).readLine();
            System.out.println("result = " + strResult);
        } finally {
            in.close();
        }

        return true;
    }

}
