package jp.co.zallanor.npf.ui.management.mypocket.upload;

/**
 * Callbacks from the upload thread. The number passed to onUploadSuccess and onUploadFailure is a
 * running total that replaces the stored value.
 */
public interface MyPocketUploadStatusListener {
    /**
     * Upload状態処理をする。
     * @param progress　Uploadステータス
     * @param name　処理中のファイル名
     * @param position　現在位置
     * @param size　最大サイズ
     * @param ret　Successful->true,Failed->false.
     */
    public void onUploadProgress(int progress, String name, int position, int size , boolean ret);
    /** 成功処理 **/
    public void onUploadSuccess(int number);
    /** 失敗処理　**/
    public void onUploadFailure(int number);
    /** 完了状態処理　**/
    public void onUploadFinished(int size,boolean result);
}
