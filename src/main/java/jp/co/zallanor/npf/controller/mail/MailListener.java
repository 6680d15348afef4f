package jp.co.zallanor.npf.controller.mail;

/**
 * Mail listener is used for a external report about MailNotification status
 *
 */
public interface MailListener {
    /**
     * New mail comes
     */
    void onNewMailCome(String mailID);

    /**
     * Device is change Over memory
     */
    void onNotificationOverMemory();
}
