/*
 * Wraps a Toast whose view is the custom transient_notification layout, with its message held in a
 * TextView. setText changes only that TextView, and the show overloads optionally set the duration
 * and text before showing the same Toast.
 */
package com.soldarix.lib.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.lib.R;

public class ToastMini {

	/**
	 * Both values match Toast.LENGTH_SHORT and Toast.LENGTH_LONG and are passed unchanged to
	 * Toast.setDuration.
	 */
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;
	private Toast toastMini;
	private TextView textShow;

	public ToastMini(Context context) {
		toastMini = new Toast(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.transient_notification, null);
		textShow = (TextView) view.findViewById(R.id.toast_message);
		textShow.setText("");
		toastMini.setView(view);
	}

	public void setText(String text) {
		textShow.setText(text);
	}

	public void show() {
		toastMini.show();
	}

	public void show(String text) {
		setText(text);
		toastMini.show();
	}

	public void setDuration(int duration) {
		toastMini.setDuration(duration);
	}

	/**
	 * Duration and text are set before show, so this toast uses them; they also stay in place for
	 * later calls to show().
	 */
	public void show(String text, int duration) {
		setDuration(duration);
		setText(text);
		toastMini.show();
	}

	public void cancel() {
		toastMini.cancel();
	}

}
