/*
 * Validates a MailAccount's user name and password, showing a toast for the first problem found.
 * It returns true only when both are present and autoConfigAccountSetting recognises the address.
 * A null account returns false without any message.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.content.Context;
import android.widget.Toast;

import com.soldarix.mail.data.MailAccount;

import jp.co.zallanor.yubee.R;

public class MailAccountInputChecker {

	public static boolean checkUserAccInput(Context ctx, MailAccount selectedMailAccount) {
		boolean result = false;
		if(selectedMailAccount != null)
		{
			String address = selectedMailAccount.getUserName();
			String pass = selectedMailAccount.getPassWord();
	
			// && binds tighter than ||, so this matches both empty or both null. A mix such as ""
			// with null falls through to the user-name message.
			if ("".equals(address) && "".equals(pass) || address == null && pass == null) {
				blankUsernameOrPass(ctx);
			} else if ("".equals(address) || address == null) {
				showBlankUsername(ctx);
			} else if ("".equals(pass) || pass == null) {
				showBlankPass(ctx);
			} else {
				// Any address that gives no auto-configuration is rejected, even when the user
				// name and password are filled in.
				MailAccount defaultManualSetting = MailAccount.autoConfigAccountSetting(address);
				if (defaultManualSetting == null) {
					Toast.makeText(ctx, ctx.getString(R.string.notify_correct_account), Toast.LENGTH_SHORT).show();
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	private static void blankUsernameOrPass(Context ctx) {
		Toast.makeText(ctx, ctx.getString(R.string.notify_blank_account), Toast.LENGTH_SHORT).show();
	}

	private static void showBlankUsername(Context ctx) {
		Toast.makeText(ctx, ctx.getString(R.string.notify_blank_email_meassge), Toast.LENGTH_SHORT)
				.show();
	}

	private static void showBlankPass(Context ctx) {
		Toast.makeText(ctx, ctx.getString(R.string.notify_blank_pass_meassge), Toast.LENGTH_SHORT)
				.show();
	}
}
