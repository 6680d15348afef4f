package jp.co.zallanor.photoframe.picasa;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * On a device startService hands the intent to the system at once, as a parcel; Robolectric keeps the caller's
 * objects, which the caller may change right after (the upload screen clears the path list it put in the
 * extras). This marshals the intent when it is sent, and gives the copy the app's class loader as the system
 * does for the service.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ParcellingContextShadow extends ShadowContextImpl {
	@Override
	@Implementation
	protected ComponentName startService(Intent service) {
		Parcel parcel = Parcel.obtain();
		try {
			service.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent sent = Intent.CREATOR.createFromParcel(parcel);
			sent.setExtrasClassLoader(RuntimeEnvironment.getApplication().getClassLoader());
			return super.startService(sent);
		} finally {
			parcel.recycle();
		}
	}
}
