/*
 * A control bar that rotates an image in 90 degree steps with left and right buttons and saves the
 * rotation. Each click adjusts the running total in mRotateAngleValue and folds full turns back to
 * 0. rotateTo then rotates the backup bitmap by that total and passes the preview to the listener.
 * Saving is enabled only while the total is not 0, and a successful save sets the total back to 0.
 * isProcessing drops clicks that arrive while a preview is being built.
 */
package com.soldarix.lib.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.soldarix.lib.R;
import com.soldarix.lib.util.Log;

public class RotateControls extends ImageEditSavingControls {
	private static final String TAG = "RotateControls";
	
	private boolean isProcessing=false;

	/** current rotate angle: resulted from rotating **/
	private float mRotateAngleValue = 0;

	private ImageButton mRotateLeftBtn;
	private ImageButton mRotateRightBtn;
	private ImageButton mSaveBtn;
	
	private OnRotateBitmapChangedListener mRotateListener;
	
	public static interface OnRotateBitmapChangedListener{
		public abstract void onRotateBitmapChanged(float angle, Matrix resetMatrix, Bitmap bMap);
	}
	
	private View.OnClickListener mClickLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isProcessing){
				Log.w(TAG, "isProcessing, cancel action click");
				return;
			}
			
			// Left takes 90 from the total, since a positive matrix angle turns clockwise, e.g.
			// -270 less 90 is -360, which calculateRotation folds back to 0.
			mRotateAngleValue=mRotateAngleValue-90;
			calculateRotation();
			
			rotateTo(-90);
		}
	};
	
	private OnClickListener mClickRightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isProcessing){
				Log.w(TAG, "isProcessing, cancel action click");
				return;
			}
			
			// Example: three right clicks give 270; a fourth gives 360, which calculateRotation
			// turns into 0, so saving is disabled again.
			mRotateAngleValue = mRotateAngleValue + 90;
			calculateRotation();
			
			rotateTo(90);
		}
	};

	public RotateControls(Context context){
		this(context, null);
	}
	
	public RotateControls(Context context, AttributeSet attrs){
		super(context, attrs);
		setFocusable(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        inflater.inflate(R.layout.rotate_controls, this, true);
        mRotateLeftBtn = (ImageButton)findViewById(R.id.rotate_left);
        mRotateRightBtn = (ImageButton)findViewById(R.id.rotate_right);
        mSaveBtn = (ImageButton)findViewById(R.id.rotate_save);
        
        setOnRotateLeftClickListener(mClickLeftListener);
        setOnRotateRightClickListener(mClickRightListener);
        // The save button stays hidden until a caller shows it.
        this.hideSaveButton();
	}
	
	@Override
	public void showSaveButton() {
		mSaveBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hideSaveButton() {
		mSaveBtn.setVisibility(View.GONE);
	}
	
	/**
     * Rotates the backup bitmap by the current total angle.
     * @param angle step of this rotation, only used for logging
     */
	private void rotateTo(float angle){
		// The button state is refreshed before the null check, so it follows the angle even when
		// there is no bitmap to preview.
		calculateRotation();
		checkEnableSaveBtn();
		if(mBackedupBitmap==null){
			Log.e(TAG, "rotateTo value="+ angle+", fail cause Bitmap null");
		}else{
			isProcessing=true;
			mMatrix = new Matrix();
			// The matrix holds the whole total, not the step, so each preview is rebuilt from the
			// unrotated backup; after two right clicks, for example, the backup is rotated 180
			// degrees at once.
			mMatrix.postRotate(mRotateAngleValue);
	        try{
	        	Bitmap rotatedBitmap = Bitmap.createBitmap(mBackedupBitmap, 
	        												0, 0, mBackedupBitmap.getWidth(), mBackedupBitmap.getHeight(),
	        												mMatrix, true);
	        	if(mRotateListener!=null){
	        		mRotateListener.onRotateBitmapChanged(mRotateAngleValue, mMatrix, rotatedBitmap);
	        	}
	        }catch(Exception e){
	            e.printStackTrace();
	        }catch(OutOfMemoryError e2){
	            e2.printStackTrace();
	        }
			// Cleared after the catch blocks, so a failed rotation does not block later clicks.
			isProcessing=false;
		}
	}
	
	@Override
	protected void checkEnableSaveBtn(){
		if(mRotateAngleValue!=0){
			setEnableSaveButton(true);
		}else{
			setEnableSaveButton(false);
		}
	}
	
	public void setOnRotateBitmapChangedListener(OnRotateBitmapChangedListener listener){
		mRotateListener = listener;
	}
	
	@Override
	public void reset(){
		super.reset();
		mRotateAngleValue = 0f;
	}
	
	/**
     * reset rotation angle to 0 on a full turn
     */
    private void calculateRotation(){
        // Also catches mixed clicks, such as a right then a left, where 90 minus 90 gives 0.
        if(mRotateAngleValue%360==0){
            mRotateAngleValue=0;
        }
    }
    
    public float getRotatedAngle(){
    	return mRotateAngleValue;
    }
    
    public void setOnRotateLeftClickListener(OnClickListener listener){
    	mRotateLeftBtn.setOnClickListener(listener);
    }
    
    public void setOnRotateRightClickListener(OnClickListener listener){
    	mRotateRightBtn.setOnClickListener(listener);
    }

	@Override
	public void setOnSaveClickListener(OnClickListener l) {
		mSaveBtn.setOnClickListener(l);
	}

	@Override
	protected void onFinishSaving(boolean success) {
		if(success){
			// process on save successfully
			mRotateAngleValue = 0;
			this.checkEnableSaveBtn();
		}
	}
	
	@Override
	public boolean hasFocus(){
		// Focus is reported from the two rotate buttons once they exist, otherwise from the
		// superclass.
		if(mRotateLeftBtn!=null&&mRotateRightBtn!=null){
			return mRotateLeftBtn.hasFocus() || mRotateRightBtn.hasFocus();
		}
		return super.hasFocus();
	}

	@Override
	public void setEnableSaveButton(boolean enable) {
		mSaveBtn.setEnabled(enable);
	}
}
