/*
 * Builds a clickable, focusable popup-menu row. The constructor inflates R.layout.action_item into
 * the row, looks up its icon and title views, and fills them from the arguments. Each setter and
 * getter tolerates a layout that lacks either view: it does nothing, or returns an empty title or
 * a null icon.
 */
package com.soldarix.lib.views.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.lib.R;

public class ActionItem extends LinearLayout {
	protected ImageView iconView;
	protected TextView titleView;
	protected LayoutInflater inflater;

	public ActionItem(Context context, int id, String title, Drawable icon) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setId(id);
		// This call must come before setTitle and setIcon, which do nothing while the view fields
		// are still null.
		setupView();
		setTitle(title);
		setIcon(icon);
		setClickable(true);
		setFocusable(true);
		// required to enable state list drawable to work
		setAddStatesFromChildren(true);
	}

	protected void setupView() {
		inflater.inflate(R.layout.action_item, this, true);
		iconView = (ImageView) findViewById(R.id.icon);
		titleView = (TextView) findViewById(R.id.title);
		// prevent text from wrapping
		if(titleView!=null){
			titleView.setSingleLine(true);
		}
		setBackgroundResource(R.drawable.action_item_btn);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (titleView != null) {
			if (enabled) {
				// Enabled items show white text and disabled items show grey text. The icon is
				// left unchanged in both cases.
				titleView.setTextColor(Color.WHITE);
			} else {
				titleView.setTextColor(Color.GRAY);
			}
		}
	}
	
	public void setTitle(String title) {
		// A null title is shown as empty text rather than being passed to the TextView.
		if (title == null) {
			title = "";
		}
		if(titleView!=null){
			titleView.setText(title);
		}
	}

	public String getTitle() {
		if(titleView!=null){
			return (String) titleView.getText();
		}
		return "";
	}

	public void setIcon(Drawable icon) {
		if(iconView!=null){
			iconView.setImageDrawable(icon);
		}
	}

	public Drawable getIcon() {
		return iconView!=null?iconView.getDrawable():null;
	}
	
}
