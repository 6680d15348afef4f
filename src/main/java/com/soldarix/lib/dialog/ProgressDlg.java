/*
 * Centred dialog with no title, a dimmed transparent style and the progress layout as its content.
 */
package com.soldarix.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.soldarix.lib.R;

public class ProgressDlg extends Dialog{
	
	public ProgressDlg(Context context){		
		super(context, R.style.DialogTransparentInDim);
		
		this.getWindow().setGravity(Gravity.CENTER);		
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.progress_dlg_main);
		
	}
	
}
