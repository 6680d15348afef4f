/*
 * Shared static upload state: two placeholder threads whose uploadPhoto does nothing, plus two
 * finish flags.
 */
package jp.co.zallanor.yubee.management.upload;

import java.util.ArrayList;

public class ParentUploadingThreadStatic {

    public static ParentThreadUploading threadUpload1 = new ParentThreadUploading() {

        @Override
        protected void uploadPhoto() {

        }
    };
    public static boolean isFirstThreadFinish = false;

    public static ParentThreadUploading threadUpload2 = new ParentThreadUploading() {

        @Override
        protected void uploadPhoto() {

        };
    };
    public static boolean isSecondThreadFinish = false;
    /**
     * Queue read by ParentThreadUploading.run, which removes and starts the entry at index 0 each
     * time an upload thread ends.
     */
    public static ArrayList<ParentThreadUploading> mUploadThreadList = new ArrayList<ParentThreadUploading>();
}
