/*
 * Restyles a popup action item as a centered tile on a panel background, and makes its title white
 * when enabled and dark gray when disabled.
 */
package jp.co.zallanor.yubee.management;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.soldarix.lib.views.popup.ActionItem;

import jp.co.zallanor.yubee.R;

public class PanelMenuItem extends ActionItem {

	public PanelMenuItem(final Context context, final int actionId, final String title,
			final Drawable icon) {
		super(context, actionId, title, icon);
	}

	@Override
	protected void setupView() {
		super.setupView();
		setBackgroundResource(R.drawable.panel_bg);
		setGravity(android.view.Gravity.CENTER);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// When titleView is null, only the base enabled state changes and no color is set.
		if (titleView != null) {
			if (enabled) {
				titleView.setTextColor(Color.WHITE);
			} else {
				titleView.setTextColor(Color.DKGRAY);
			}
		}
	}

}
