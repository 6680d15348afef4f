/*
 * Declares an empty class that has no fields or methods.
 */
package jp.co.zallanor.npf.ui.management.mypocket.upload;

public class MyPocketUploadingThreadStatic {

}
