package com.garrebex.mypocketsdk.common;

/**
 * サーバー通信時のCallBack
 * [重要]UIスレッドで処理をします。
 * @Callbackメソッド内の処理はリクエストするクラスのコンテキストとなります。
 */
public class RequestCallback {

    /**
     * アップロード時の進捗
     * @param bytesWritten 書き込みが終わったbyte数
     * @param totalSize 全体のファイルサイズ
     */
    public void onUploadProgress(long bytesWritten, long totalSize) {}

    /**
     * ダウンロード時の進捗
     * @param bytesWritten 書き込みが終わったbyte数
     * @param totalSize 全体のファイルサイズ
     */
    public void onProgress(long bytesWritten, long totalSize) {}

    /**
     * 通信成功時
     * @param response 受け取ったレスポンス
     */
    public void onSuccess(Response response) {}

    /**
     * 通信失敗時
     * @param response 受け取ったレスポンス
     */
    public void onFailure(Response response) {}

    /**
     * 通信キャンセル時
     */
    public void onCancelled() {}

}
