/*
 * Builds an alert dialog that shows a mail text in an editable field under a given title, with a
 * cancel button as its only button. Because the class is a builder, the caller still creates and
 * shows the dialog, and getContent reads the field back afterwards.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jp.co.zallanor.photoframe.R;

public class NECMailContentlDlg extends AlertDialog.Builder {	
	private EditText mText;
	
	/**
	 * 
	 * @param context
	 * @param mContent text shown in the dialog
	 * @param mTitle dialog title
	 */
	public NECMailContentlDlg(Context context, String mContent, String mTitle) {
		super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context is cast to Activity, so passing any other kind of context throws
        // ClassCastException.
        View layout = inflater.inflate(R.layout.nec_comment_dialog, (ViewGroup)((Activity)context).findViewById(R.id.nec_comment_dialog));
        
        mText = (EditText)layout.findViewById(R.id.mai_text);
        
        setTitle(mTitle);
        setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
        
        mText.setText(mContent);
        setView(layout);
	}
	
	public String getContent() {
		// Surrounding whitespace is dropped, so "  hello " comes back as "hello".
		return mText.getText().toString().trim();
	}
}
