/*
 * Callback that receives each notification the receiver delivers.
 */
package jp.co.zallanor.yubee.notification;

public interface NotificationListener {
	public void onNotificationCome (NotificationInfo notification);
}
