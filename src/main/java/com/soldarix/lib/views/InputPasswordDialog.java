/*
 * Shows a numeric keypad dialog that builds a digit string in a text field and passes it to an
 * InputPassDialogListener when OK is pressed. The constructor sets up the window, sizes it for the
 * current orientation, blocks the soft keyboard and long-press on the field, and then wires the
 * keypad through initControls. Digit and clear buttons change only the field's text. OK reads that
 * text and reports it to the listener. Callers can read or reset the text and switch the title
 * between the entry and confirm prompts.
 */
package com.soldarix.lib.views;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soldarix.lib.R;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;

public class InputPasswordDialog extends Dialog {

	private EditText mEditTxtPass;
	private Button mBtnZero;
	private Button mBtnOne;
	private Button mBtnTwo;
	private Button mBtnThree;
	private Button mBtnFour;
	private Button mBtnFive;
	private Button mBtnSix;
	private Button mBtnSeven;
	private Button mBtnEight;
	private Button mBtnNine;
	private Button mBtnClear;
	private Button mBtnOk;
	/**
	 * Receives the entered digits from handleBtnOk; assigned once in the constructor.
	 */
	private InputPassDialogListener mListener;

	public InputPasswordDialog(Context context, InputPassDialogListener l) {
		super(context);
		mEditTxtPass = null;
		mBtnZero = null;
		mBtnOne = null;
		mBtnTwo = null;
		mBtnThree = null;
		mBtnFour = null;
		mBtnFive = null;
		mBtnSix = null;
		mBtnSeven = null;
		mBtnEight = null;
		mBtnNine = null;
		mBtnClear = null;
		mBtnOk = null;
		mListener = null;
		// Window features must be requested before the content view is set, so this call has to
		// stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(R.layout.input_password);
		this.getWindow().setGravity(Gravity.CENTER);
		// Sizing runs once here; callers must call updateOrientation again if the orientation
		// changes while the dialog exists.
		updateOrientation();

		this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_dialer);
		this.setTitle(context.getString(R.string.input_pass));
		mListener = l;

		// findViewById works only after setContentView, so every view lookup, including those in
		// initControls, comes after it.
		mEditTxtPass = (EditText) this.findViewById(R.id.txtPass);

		mEditTxtPass.setCursorVisible(false);

		// Consuming the long press stops the field's text selection and paste menu from opening.
		mEditTxtPass.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		mEditTxtPass.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With TYPE_NULL set while the field handles the touch, the field can take focus
				// without opening the soft keyboard. The original type is restored right after,
				// and returning true keeps the default handler from running a second time.
				int inType = mEditTxtPass.getInputType(); // backup the input
															// type
				mEditTxtPass.setInputType(InputType.TYPE_NULL);
				// disable input type
				// IME.
				mEditTxtPass.onTouchEvent(event); // Call native handler
				mEditTxtPass.setInputType(inType); // restore input
													// type

				return true; // Consume touch event

			}
		});

		initControls();
	}

	/**
	 * In portrait the window fills the width and takes two thirds of the display height, so a
	 * 1200-pixel-high display gives an 800-pixel dialog. In landscape it takes two thirds of the
	 * width and fills the height.
	 */
	public void updateOrientation() {
		ImageResolution res = ImageOperation.getDefaultDisplayResolution(getContext());
		if (getContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT){
			setSize(LinearLayout.LayoutParams.FILL_PARENT, (res.height * 2 / 3));
		}
		else{
			setSize((res.width * 2 / 3), LinearLayout.LayoutParams.FILL_PARENT);
		}
	}

	/**
	 * Passes the width and height straight to the window layout, so either may be a pixel size or
	 * a LayoutParams constant such as FILL_PARENT.
	 */
	public void setSize(int x, int y) {
		Window theWindow = this.getWindow();
		theWindow.setLayout(x, y);
	}

	/**
	 * Appends one digit to the current text and writes the result back, so "12" followed by "3"
	 * becomes "123".
	 */
	private void handleNumber(String number) {
		if (mEditTxtPass != null) {
			String pass = mEditTxtPass.getText().toString();
			if (pass == null) {
				return;
			}

			pass = pass.concat(number);
			mEditTxtPass.setText(pass);
		}
	}

	/**
	 * Removes the last character, so "123" becomes "12". Empty text returns early, because
	 * substring would otherwise be called with an end index of -1.
	 */
	private void handleClearLastNumber() {
		if (mEditTxtPass != null) {
			String pass = mEditTxtPass.getText().toString();
			if (pass == null || pass.length() <= 0) {
				return;
			}

			pass = pass.substring(0, pass.length() - 1);
			mEditTxtPass.setText(pass);
		}
	}

	/**
	 * On the normal path the dialog is dismissed before the listener runs, so the listener sees a
	 * closed dialog and can open another one.
	 */
	private void handleBtnOk() {
		String pass = mEditTxtPass.getText().toString();
		if (pass == null) {
			pass = "";
			mListener.onComplete(pass);
		}
		else {
			dismiss();
			mListener.onComplete(pass);
		}
	}

	/**
	 * Each digit button appends its own digit, Clear removes one character and OK completes entry;
	 * all buttons come from the input_password layout.
	 */
	private void initControls() {
		mBtnZero = (Button) findViewById(R.id.btnZero);
		mBtnZero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleNumber("0");
			}
		});

		mBtnOne = (Button) findViewById(R.id.btnOne);
		mBtnOne.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleNumber("1");
			}
		});

		mBtnTwo = (Button) findViewById(R.id.btnTwo);
		mBtnTwo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleNumber("2");
			}
		});

		mBtnThree = (Button) findViewById(R.id.btnThree);
		mBtnThree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleNumber("3");
			}
		});

		mBtnFour = (Button) findViewById(R.id.btnFour);
		mBtnFour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleNumber("4");
			}
		});

		mBtnFive = (Button) findViewById(R.id.btnFive);
		mBtnFive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleNumber("5");
			}
		});

		mBtnSix = (Button) findViewById(R.id.btnSix);
		mBtnSix.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleNumber("6");
			}
		});

		mBtnSeven = (Button) findViewById(R.id.btnSeven);
		mBtnSeven.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleNumber("7");
			}
		});

		mBtnEight = (Button) findViewById(R.id.btnEight);
		mBtnEight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleNumber("8");
			}
		});

		mBtnNine = (Button) findViewById(R.id.btnNine);
		mBtnNine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleNumber("9");
			}
		});

		mBtnClear = (Button) findViewById(R.id.btnClear);
		mBtnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleClearLastNumber();
			}
		});

		mBtnOk = (Button) findViewById(R.id.btnOK);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleBtnOk();
			}
		});
	}

	/**
	 * Reads the field directly, so it returns whatever has been typed so far, even before OK is
	 * pressed.
	 */
	public String getPassword() {
		return mEditTxtPass.getText().toString();
	}

	/**
	 * Empties the field, for example before a second round of entry.
	 */
	public void clearPass() {
		mEditTxtPass.setText("");
	}

	/**
	 * Overloads Dialog.setTitle and picks the confirm prompt when isConfirm is true, otherwise the
	 * same entry prompt the constructor sets.
	 */
	public void setTitle(boolean isConfirm) {
		if (isConfirm) {
			setTitle(getContext().getString(R.string.confirm_pass));
		}
		else {
			setTitle(getContext().getString(R.string.input_pass));
		}
	}

	/**
	 * Implemented by callers to receive the digit string when OK is pressed.
	 */
	public interface InputPassDialogListener {
		public void onComplete(String pass);
	}
}
