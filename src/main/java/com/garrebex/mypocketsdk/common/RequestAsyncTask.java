/*
 * Runs HTTP requests on an AsyncTask background thread, trying each Request in turn until one
 * finishes without an exception and with either no status code or a status below 400. doTask opens
 * the connection, applies method, timeouts, headers and an optional body (JSON, streamed file, or
 * an empty Content-Length), then stores the status, headers and whole body in a Response through
 * readStreamingBody. Upload and download progress goes out through publishProgress as a
 * three-value array tagged by direction. onProgressUpdate, onPostExecute and the cancel hooks then
 * deliver to the weakly held callbacks of the last request started, which sit in a field that
 * requestServer replaces for each request.
 */
package com.garrebex.mypocketsdk.common;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;

public class RequestAsyncTask extends AsyncTask<Request, Long, Response> {

    /**
     * Chunk size in bytes (32 KiB) for both the upload copy loop and the download read loop, so
     * each progress step covers at most this many bytes.
     */
    private final static int BUFFER_SIZE = 32768;

    /**
     * Tag placed in the first slot of each publishProgress array so onProgressUpdate can tell
     * upload progress from download progress.
     */
    private static final int PROGRESS_TYPE_UP = 0;
    private static final int PROGRESS_TYPE_DOWN = 1;

    /**
     * Replaced by requestServer with each request's list, so UI-thread callbacks reach whichever
     * request ran last; weak references let a callback's owner be collected while the task is
     * still running.
     */
    private List<WeakReference<RequestCallback>> callbacks = new ArrayList<>();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // Every request passed to execute goes to requestServer, and the last attempted Response
        // becomes the argument of onPostExecute.
        return requestServer(requests);
    }

    /**
     * 次々にリクエストを実施。
     * 成功した場合、若しくはすべて読み終わった場合中断する。
     * @param requests
     */
    public Response requestServer(Request ... requests) {
        // Remains null if requests is empty.
        Response response = null;
        for (int i = 0; i < requests.length; ++i) {

            Request param = requests[i];
            this.callbacks = param.getCallbacksWeak();

            // A response with an exception, or with a status of 400 or more, moves on to the next
            // request; for example a 404 from the first request followed by a 200 from the second
            // returns the second.
            response = doTask(param);
            // キャンセル時はレスポンスコードが無いので、そこで中断する
            if (response.getException() == null &&
                    (response.getResponseCode() == null || response.getResponseCode() < 400)) {
                break;
            }
        }
        return response;
    }

    /**
     * サーバー通信を行う。
     * @return レスポンス
     */
    @SuppressWarnings("ConstantConditions")
    protected Response doTask(Request argument) {

        Response response = new Response();
        response.setRequest(argument);

        // Must not be null, since it is compared with equals before the body is written.
        String method = argument.getRequestMethod();
        URL url;
        try {
            url = new URL(argument.getUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            response.setException(e);
            return response;
        }

        HttpsURLConnection httpsConn;
        try {
            httpsConn = (HttpsURLConnection) url.openConnection();

        } catch (IOException e) {
            // A connection that cannot be opened is returned with the exception set and no status
            // code, so requestServer tries the next request.
            response.setException(e);
            return response;
        }

        try {
            httpsConn.setRequestMethod(method);
            httpsConn.setUseCaches(false);
            // Connect and read timeouts are each 30 seconds; a timeout arrives as an IOException,
            // which the catch below stores on the response.
            httpsConn.setConnectTimeout(30000);
            httpsConn.setReadTimeout(30000);
            httpsConn.setRequestProperty("Connection", "close");

            // Caller headers go first, so a Content-Type from getContentType replaces one given
            // here, and the JSON and file writers later replace both.
            List<NameValuePair> headers = argument.getHeaders();
            if (headers != null) {
                for (int i = 0; i < headers.size(); ++i) {
                    NameValuePair header = headers.get(i);
                    httpsConn.setRequestProperty(header.getName(), header.getValue());
                }
            }

            if (argument.getContentType() != null) {
                httpsConn.setRequestProperty("Content-Type", argument.getContentType());
            }

            // Only POST and PUT send a body; when both are present, JSON parameters win over an
            // upload file, and getJsonParams must be non-null because length() is called on it.
            if (method.equals("POST") || method.equals("PUT")) {
                if (argument.getJsonParams().length() > 0) {
                    writeJsonRequestBody(httpsConn, argument);
                } else if (argument.getUploadFilePath() != null) {
                    writeStreamingRequestBody(httpsConn, argument);
                } else {
                    // Content-Lengthが無い場合POSTやPUTでは411エラーとなる
                    // 内容が無いので0設定
                    httpsConn.setRequestProperty("Content-Length", "0");
                }
            }

            // Checked after the body is written; returning here leaves the status null, which
            // requestServer treats as a reason to stop, and the finally block still disconnects.
            if (isCancelled()) {
                httpsConn.disconnect();
                return response;
            }

            // レスポンス
            response.setResponseCode(httpsConn.getResponseCode());

            // ヘッダ読み込み
            Map<String, List<String>> header = httpsConn.getHeaderFields();
            // HttpURLConnection reports the status line under a null key; addHeader stores that
            // entry under an empty name.
            for (String key : header.keySet()) {
                List<String> values = header.get(key);
                for (String value : values) {
                    response.addHeader(key, value);
                }
            }

            // ストリームのまま処理する
            readStreamingBody(httpsConn, response);

        } catch (IOException e) {
            e.printStackTrace();
            response.setException(e);
        } finally {
            httpsConn.disconnect();
        }

        return response;
    }

    /**
     * UIスレッドなので、必ずおわったら処理する、進捗を受け取る等
     */
    @Override
    protected void onPostExecute(Response response) {
        // An exception or a status of 400 or more goes to onFailure, and anything else to
        // onSuccess; for example 399 counts as success and 400 as failure.
        for(int i=0; i<callbacks.size(); ++i) {
            RequestCallback callback = callbacks.get(i).get();
            if (callback != null) {
                if (response.getException() != null) {
                    callback.onFailure(response);
                } else if (response.getResponseCode() < 400) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            }
         }
    }

    @Override
    protected void onCancelled() {
        // Both cancel overloads use the same handler, so callbacks get onCancelled whether or not
        // the platform passes the result.
        handleOnCancelled();
    }

    @Override
    protected void onCancelled(Response response) {
        handleOnCancelled();
    }

    protected void handleOnCancelled() {
        for(int i=0; i<callbacks.size(); ++i) {
            RequestCallback callback = callbacks.get(i).get();
            if (callback != null) {
                callback.onCancelled();
            }
        }
    }

    /**
     * UIスレッドなので、バッググラウンドのbyte読み込み等の進捗を出力できる
     */
    @Override
    protected void onProgressUpdate(Long ... values) {
        // values holds direction, bytes done and total; after two full chunks of a 100000-byte
        // upload it is (0, 65536, 100000).
        int type = values[0].intValue();
        for(int i=0; i<callbacks.size(); ++i) {
            RequestCallback callback = callbacks.get(i).get();
            if (callback != null) {
                if (type == PROGRESS_TYPE_UP) {
                    callback.onUploadProgress(values[1], values[2]);
                } else if (type == PROGRESS_TYPE_DOWN) {
                    callback.onProgress(values[1], values[2]);
                }
            }
        }
    }

    /**
     * Request properties must be set before getOutputStream, because opening the stream connects
     * and headers can no longer change after that.
     */
    protected void writeJsonRequestBody(HttpURLConnection httpsConn, Request argument) throws IOException {
        if (isCancelled()) {
            return;
        }

        httpsConn.setDoOutput(true);

        // The text is encoded with the platform default charset, and Content-length counts these
        // bytes, not characters.
        byte[] postDataBytes = argument.getJsonParams().toString().getBytes();
        httpsConn.setRequestProperty("Content-Type", "application/json");
        httpsConn.setRequestProperty("Content-length", Integer.toString(postDataBytes.length));

        OutputStream os = null;
        try {
            os = new BufferedOutputStream(httpsConn.getOutputStream());
            os.write(postDataBytes);
            os.flush();
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * サーバーにアップロードする場合、基本的にファイルだけしか想定していないので、
     * 直接ストリームを流す
     * @param httpsConn
     * @param argument
     * @throws IOException
     */
    protected void writeStreamingRequestBody(HttpURLConnection httpsConn, Request argument) throws IOException {
        if (isCancelled()) {
            return;
        }

        httpsConn.setDoOutput(true);

        File readFile = new File(argument.getUploadFilePath());

        // A missing file reports length 0, and the FileInputStream below then throws
        // FileNotFoundException, which reaches doTask and is stored on the response.
        long uploadSize = readFile.length();
        // Fixed-length mode takes an int, so files over Integer.MAX_VALUE bytes use chunked mode,
        // where a chunk length of 0 selects the default; neither mode holds the whole body in
        // memory.
        if (uploadSize > Integer.MAX_VALUE) {
            httpsConn.setChunkedStreamingMode(0); // DEFAULT SIZE
        } else{
            // intじゃないとfixedstreamにさせてくれないのでダウンキャスト
            httpsConn.setFixedLengthStreamingMode((int)uploadSize);
        }

        httpsConn.setRequestProperty("Content-Type", "application/octet-stream");
        httpsConn.setRequestProperty("Content-length", Long.toString(uploadSize));

        InputStream in;
        try {
            // ファイルストリームを使用して、ファイルからBody側に書き込む
            in = new BufferedInputStream(new FileInputStream(readFile));
        } catch (FileNotFoundException e) {
            throw e;
        }

        OutputStream out;
        try {
            // If the output stream cannot be opened, the file stream is closed before the
            // exception is rethrown.
            out = new BufferedOutputStream(httpsConn.getOutputStream());
        } catch (IOException e) {
            try {
                in.close();
            } catch (IOException e1) {
                // fail to close input stream.
            }
            throw e;
        }

        byte[] buffer = new byte[BUFFER_SIZE];

        long progress_len = 0L;
        try {
            int len;
            // Cancellation is checked after each read, so a cancel stops the upload part-way;
            // progress reports the running byte count against the file size.
            while ((len = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    break;
                }

                out.write(buffer, 0, len);
                progress_len += len;

                publishProgress( (long) PROGRESS_TYPE_UP, progress_len, uploadSize );
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // Close failures are ignored so they cannot hide an exception thrown from the copy
            // loop.
            try {
                in.close();
            } catch (IOException e) {}

            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                // fail to flush and close output stream
            }
        }

    }

    /**
     * サーバーからの値を読み込むのに、基本的にファイルのみを想定しているので、
     * bodyはstringではなく、byte配列にそのまま読み込む。
     * @param httpsConn
     * @param response
     * @throws IOException
     */
    protected void readStreamingBody(HttpURLConnection httpsConn, Response response) throws IOException {

        // For error statuses getInputStream throws IOException, so the error stream is read
        // instead and its body is still captured.
        InputStream is = null;
        // 200番台でerrorstreamはnullが返却されるので、200系以外はInputStreamが返却される
        try {
            is = new BufferedInputStream(httpsConn.getInputStream());
        } catch (IOException e) {
            is = new BufferedInputStream(httpsConn.getErrorStream());
        }

        // Taken from the Content-Length header; it is 0 when the header is absent or not numeric,
        // so download progress totals can be 0.
        long content_length = response.getContentLength();

        // ここは厳密には無駄だが、バックグラウンドスレッドの進捗なので、重い処理じゃない
        byte[] buf = new byte[BUFFER_SIZE];
        long progress_len = 0L;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bytesRead = 0;

        try {
            // Stops at end of stream (-1) or on cancellation, in which case only the bytes read so
            // far are kept.
            while ((bytesRead = is.read(buf, 0, buf.length)) > 0) {
                if (isCancelled()) {
                    break;
                }
                out.write(buf, 0, bytesRead);
                progress_len += bytesRead;
                publishProgress( (long) PROGRESS_TYPE_DOWN, progress_len, content_length );

            }
            // Order matters: setBody ignores its argument and decodes the binary data just stored,
            // so setBinarydata must come first.
            response.setBinarydata(out.toByteArray());
            response.setBody(null);
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }

    }

}
