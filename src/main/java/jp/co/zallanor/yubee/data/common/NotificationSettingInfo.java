/*
 * Holds an enabled flag and an interval string. The no-argument constructor starts unchecked with
 * a null interval, so readers of getIntervalTime must handle null.
 */
package jp.co.zallanor.yubee.data.common;

public class NotificationSettingInfo {
	private boolean isChecked;
	private String intervalTime;

	public NotificationSettingInfo() {
		this.isChecked = false;
		this.intervalTime = null;
	}

	public NotificationSettingInfo(boolean isChecked, String intervalTime) {
		setChecked(isChecked);
		setIntervalTime(intervalTime);
	}
	public void setIntervalTime(String intervalTime) {
		this.intervalTime = intervalTime;
	}
	public String getIntervalTime() {
		return intervalTime;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isChecked() {
		return isChecked;
	}
}
