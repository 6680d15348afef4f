/*
 * Carries one notification (id, title, text, icon resource id and launch intent) from a plugin to
 * the host across a broadcast as a Parcelable. The sender's package name is taken at construction
 * and parcelled with the other fields. On the receiving side createPackageContext must run before
 * getIcon, so that the icon id is resolved against the sending package's resources and not the
 * receiver's own.
 */
package jp.co.zallanor.yubee.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.soldarix.lib.util.Log;

public class NotificationInfo implements Parcelable {

	private int notificationId;
	private String title;
	private String content;
	private int iconRes;	
	private Intent intent;
	private String packageName;
	/**
	 * Not parcelled, so it is null after unparcelling until createPackageContext succeeds, and
	 * getIcon returns null until then.
	 */
	private Context context = null;
	
	public static final Parcelable.Creator<NotificationInfo> CREATOR
    = new Parcelable.Creator<NotificationInfo>() {
        public NotificationInfo createFromParcel(Parcel in) {
            return new NotificationInfo(in);
        }

        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };
	
	public NotificationInfo (Context packageContext, int notificationId, String title, String content, int icon, Intent intent) {
		this.notificationId = notificationId;
		this.title = title;
		this.content = content;
		this.iconRes = icon;
		Log.d("KST","setup notification info with iconres="+icon);
		this.intent = intent;
		this.packageName = packageContext.getPackageName();
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other shifts every later field.
	 */
	public NotificationInfo (Parcel in) {
		this.notificationId = in.readInt();
		this.title = in.readString();
		this.content = in.readString();
		this.iconRes = in.readInt();
		Log.d("KST","parse parcel notification info with iconres="+iconRes);
		this.intent	 = (Intent)in.readValue(null);		
		this.packageName = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel (Parcel out, int flags) {
		out.writeInt(notificationId);
		out.writeString(title);
		out.writeString(content);
		out.writeInt(iconRes);
		out.writeValue(intent);
		out.writeString(packageName);
	}
	
	public String getTitle () {
		return title;
	}
	
	public String getContent () {
		return content;
	}
	
	public Drawable getIcon () {
		// The icon id belongs to the sending package, so it is only meaningful with the context
		// built by createPackageContext.
		if ( context == null ) return null;
		Log.d("KST","getIcon of notification info with iconres="+iconRes+", packagename="+context.getPackageName());
		return context.getResources().getDrawable(iconRes);
	}
	
	public int getId () {
		return notificationId;
	}
	
	public Intent getIntent () {
		return intent;
	}
	
	/**
	 * Returns the context for the stored package name, or null if no such package is installed;
	 * the result is also kept for getIcon.
	 */
	public Context createPackageContext (Context base) {
		context = base;
		try {
			context = base.createPackageContext(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			context = null;
			return null;
		}
		Log.d("KST","create Package context successful, packagename="+context.getPackageName());
		return context;
	}
	
}
