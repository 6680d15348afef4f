/*
 * An ArrayList of notifications with a linear lookup by id.
 */
package jp.co.zallanor.yubee.notification;

import java.util.ArrayList;
import java.util.Iterator;

public class NotificationInfoList extends ArrayList<NotificationInfo> {
	
	/**
	 * Returns the first item whose id matches, or null when none matches or the list is empty.
	 */
	public NotificationInfo searchNotification(int id) {
		NotificationInfo item;
		for (Iterator<NotificationInfo> iter = this.iterator();(iter.hasNext()); ) {
			item = iter.next();
			if ( item.getId() == id) {
				return item;
			}
		}
		return null;
	}
	
	
	private static final long serialVersionUID = 1L;

}
