package com.soldarix.lib.views.timepicker;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.lib.R;

/**
 * Number spinner of TimePicker: up and down buttons around an editable value, with an optional
 * unit label. Values wrap around at both ends and a held button keeps stepping.
 */
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private static final long REPEAT_DELAY = 150;

	private final Handler mHandler = new Handler();
	private final Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			if (mIncrement) {
				changeCurrent(mCurrent + 1);
			} else if (mDecrement) {
				changeCurrent(mCurrent - 1);
			} else {
				return;
			}
			mHandler.postDelayed(this, REPEAT_DELAY);
		}
	};

	private final EditText mText;
	private final TextView mLabel;
	private final ImageButton mIncrementButton;
	private final ImageButton mDecrementButton;

	private int mStart = 0;
	private int mEnd = 0;
	private int mCurrent = 0;
	private boolean mTwoDigits = false;
	private boolean mIncrement = false;
	private boolean mDecrement = false;
	/** Set while the text is written from code, so the watcher does not treat it as input. */
	private boolean mUpdatingText = false;
	private OnChangedListener mListener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

		mIncrementButton = (ImageButton) findViewById(R.id.increment);
		mDecrementButton = (ImageButton) findViewById(R.id.decrement);
		mText = (EditText) findViewById(R.id.timepicker_input);
		mLabel = (TextView) findViewById(R.id.timepicker_input_text);

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				commitText();
				mText.clearFocus();
				if (v == mIncrementButton) {
					changeCurrent(mCurrent + 1);
				} else {
					changeCurrent(mCurrent - 1);
				}
			}
		};
		OnLongClickListener longClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				commitText();
				mText.clearFocus();
				mIncrement = (v == mIncrementButton);
				mDecrement = !mIncrement;
				mHandler.post(mRepeater);
				return true;
			}
		};
		// Repeating stops as soon as the finger leaves the button.
		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mIncrement = false;
					mDecrement = false;
				}
				return false;
			}
		};
		mIncrementButton.setOnClickListener(clickListener);
		mIncrementButton.setOnLongClickListener(longClickListener);
		mIncrementButton.setOnTouchListener(touchListener);
		mDecrementButton.setOnClickListener(clickListener);
		mDecrementButton.setOnLongClickListener(longClickListener);
		mDecrementButton.setOnTouchListener(touchListener);

		// A typed value counts as soon as it is in range; anything else is replaced by the
		// current value when the field loses focus.
		mText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!mUpdatingText) {
					commitText();
				}
			}
		});
		mText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					commitText();
					updateView();
				}
			}
		});

		updateView();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the allowed values, both ends included, and moves the current value into them.
	 */
	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		if (mCurrent < start || mCurrent > end) {
			mCurrent = start;
		}
		updateView();
	}

	public void setTwoDigits(boolean twoDigits) {
		mTwoDigits = twoDigits;
		updateView();
	}

	/**
	 * Shows the value without notifying the listener.
	 */
	public void setCurrent(int current) {
		mCurrent = current;
		updateView();
	}

	public int getCurrent() {
		return mCurrent;
	}

	public void setLabel(CharSequence label) {
		mLabel.setText(label);
	}

	public void setLabelVisible(boolean visible) {
		mLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void changeCurrent(int current) {
		// Past either end the value wraps to the other end.
		if (current > mEnd) {
			current = mStart;
		} else if (current < mStart) {
			current = mEnd;
		}
		int previous = mCurrent;
		mCurrent = current;
		updateView();
		if (previous != current && mListener != null) {
			mListener.onChanged(this, previous, current);
		}
	}

	/**
	 * Takes over the typed value when it is a number in range; the text is left as typed.
	 */
	private void commitText() {
		int value;
		try {
			value = Integer.parseInt(mText.getText().toString().trim());
		} catch (NumberFormatException e) {
			return;
		}
		if (value < mStart || value > mEnd || value == mCurrent) {
			return;
		}
		int previous = mCurrent;
		mCurrent = value;
		if (mListener != null) {
			mListener.onChanged(this, previous, value);
		}
	}

	private void updateView() {
		mUpdatingText = true;
		mText.setText(mTwoDigits ? String.format("%02d", mCurrent) : String.valueOf(mCurrent));
		mText.setSelection(mText.getText().length());
		mUpdatingText = false;
	}
}
