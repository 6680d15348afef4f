/*
 * A control bar that lets the user shrink an image by percent with a seek bar, previews each step
 * by scaling the backup bitmap, and saves the result at the computed resolution. A drag goes
 * through onProgressChanged, which clamps the value, then calls setProgress to update the labels
 * and mCurrentResolution, and resizeTo to build a preview for the listener. setupImageInfo must
 * supply the base resolution before resizing or saving can be enabled. During a save,
 * createOriginalBitmap, createEditedBitmap and recycleOriginalBitmap share mUsedBackupBitmapToSave
 * to decide whether the backup bitmap stands in for a freshly decoded one. onFinishSaving then
 * makes the saved size the new base.
 */
package com.soldarix.lib.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldarix.lib.R;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

public class ResizeControls extends ImageEditSavingControls {
	private static final String TAG = "ResizeControls";
	
	public static final int MAX_PERCENT = 100;
	public static final int LIMIT_PERCENT = 10;
	public static final int LIMIT_IMAGE_WIDTH = 2;
	public static final int LIMIT_IMAGE_HEIGHT = 2;
	
	/**
	 * Set while resizeTo builds a preview, so onProgressChanged ignores bar moves made during that
	 * work.
	 */
	private boolean isProcessing=false;
	
	/** base image resolution: set by setupImageInfo and updated after saving **/
	private ImageResolution mBaseResolution;
	
	/** current resolution: resulted from resize (by percent) **/
	private ImageResolution mCurrentResolution = new ImageResolution(0,0);
	
	/**
	 * True when the current save works from mBackedupBitmap instead of a decoded file;
	 * recycleOriginalBitmap reads it so the shared backup is not recycled.
	 */
	private boolean mUsedBackupBitmapToSave = false;
	
	// values to restrict resizing process
	private int mLimitPercentValue = LIMIT_PERCENT;					// limit of resize percent 
	/**
	 * Minimum width and height; both the base resolution and the resized resolution are checked
	 * against it.
	 */
	private ImageResolution mLimitResolutionValue = new ImageResolution(LIMIT_IMAGE_WIDTH, LIMIT_IMAGE_HEIGHT);	// limit size of resized image 
	private int mCurrentPercentValue = ResizeControls.MAX_PERCENT;		// current percent based on mBaseResolution

	private ImageButton mSaveBtn;
	private SeekBar mPercentSeekBar;
	private TextView mPercentInfoText;
	private TextView mResolutionInfoText;
	
	private OnResizeBitmapChangedListener mResizeListener;
	
	public static interface OnResizeBitmapChangedListener{
		public abstract void onResizeBitmapChanged(int percent, Matrix resetMatrix, Bitmap bMap);
	}

	public ResizeControls(Context context) {
		this(context, null);
	}
	
	public ResizeControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        inflater.inflate(R.layout.resize_controls, this, true);
        mSaveBtn = (ImageButton)this.findViewById(R.id.resize_save);
        mPercentSeekBar = (SeekBar)this.findViewById(R.id.resize_seekbar);
        // Progress runs from 0 to MAX_PERCENT, so a progress value reads directly as a percent of
        // mBaseResolution.
        mPercentSeekBar.setMax(MAX_PERCENT);
        mPercentSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mPercentInfoText = (TextView)findViewById(R.id.resize_percent_info);
        mResolutionInfoText = (TextView)findViewById(R.id.resize_resolution);
        
        // The save button stays hidden until a caller shows it.
        this.hideSaveButton();
	}
	
	/**
     * When Controls Bar is shown
     */
	@Override
	public void show(){
		super.show();
		// Each time the bar is shown it starts at full size, which also disables saving through
		// checkEnableSaveBtn.
		setProgress(MAX_PERCENT);
		if(mBaseResolution!=null){
			mResolutionInfoText.setText(mBaseResolution.getFormatedResolution());
		}
	}
	
	/**
     * Resets the progress back to full size
     */
	@Override
	public void reset(){
		super.reset();
		setProgress(MAX_PERCENT);
	}
	
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags are handled; the setProgress calls below move the bar
			// programmatically, which re-enters here with fromUser false and so does not loop.
			if(fromUser&&!isProcessing){
				// A value equal to the limit also clamps: with the default 10, a drag to 10 or
				// below snaps to 10 and no preview is built.
				if(progress<=mLimitPercentValue){	// not allow resize too small
					setProgress(mLimitPercentValue);
				}else{
					// check target resolution is too small
					if(mBaseResolution==null||mBaseResolution.width<=mLimitResolutionValue.width||mBaseResolution.height<=mLimitResolutionValue.height){
						setProgress(ResizeControls.MAX_PERCENT);
					}else{
						setProgress(progress);
						// Example: progress 50 gives a ratio of 0.5, which resizeTo uses as the
						// scale factor.
						float ratio = (float)progress/(float)MAX_PERCENT;
						resizeTo(ratio);
					}
				}
			}
		}
	};
	
	/**
	 * Moves the bar, updates the labels and recomputes mCurrentResolution; without mBaseResolution
	 * only the bar and percent label change and saving stays disabled.
	 */
	private void setProgress(int progress){
		mPercentSeekBar.setProgress(progress);
		mPercentInfoText.setText(progress+"%");
		mCurrentPercentValue = progress;
		if(mBaseResolution==null){
			checkEnableSaveBtn();
			return;
		}
		// current resolution
		float ratio = (float)progress/(float)MAX_PERCENT;
		int newW = Math.round(((float)mBaseResolution.width)*ratio);
		if(newW<mLimitResolutionValue.width){
			setEnableSaveButton(false);
		}
		int newH = Math.round(((float)mBaseResolution.height)*ratio);
		if(newH<mLimitResolutionValue.height){
			setEnableSaveButton(false);
		}
		mCurrentResolution = new ImageResolution(newW, newH);
		mResolutionInfoText.setText(mCurrentResolution.getFormatedResolution());
		
		// The final enabled state comes from checkEnableSaveBtn, which repeats the size checks
		// made above along with the percent checks.
		checkEnableSaveBtn();
	}
	
	@Override
	protected void checkEnableSaveBtn(){
		// check resize invalid 
		if(mCurrentPercentValue<mLimitPercentValue){
			setEnableSaveButton(false);
		}else if(mBaseResolution==null
			||mBaseResolution.width<=mLimitResolutionValue.width
			||mBaseResolution.height<=mLimitResolutionValue.height
			||mCurrentResolution.width<mLimitResolutionValue.width
			||mCurrentResolution.height<mLimitResolutionValue.height){
			// check resolution invalid
			setEnableSaveButton(false);
		}else{
			// At full size the image would be saved unchanged, so saving is refused.
			if(mCurrentPercentValue==ResizeControls.MAX_PERCENT){
				// not allow save in base resolution
				setEnableSaveButton(false);
			}else{
				setEnableSaveButton(true);
			}
		}
	}
	
	/**
	 * Scales the whole backup bitmap by ratio into a new bitmap and hands it, with the matrix and
	 * the percent already set by setProgress, to the listener; any failure, including running out
	 * of memory, is only printed and no preview is sent.
	 */
	private void resizeTo(float ratio){
		if(mBackedupBitmap!=null){
			isProcessing=true;
			mMatrix = new Matrix();
			mMatrix.postScale(ratio, ratio);
	        try{
	        	Bitmap resizedBitmap = Bitmap.createBitmap(mBackedupBitmap, 
	        												0, 0, mBackedupBitmap.getWidth(), mBackedupBitmap.getHeight(),
	        												mMatrix, true);
	        	if(mResizeListener!=null){
	        		mResizeListener.onResizeBitmapChanged(mCurrentPercentValue, mMatrix, resizedBitmap);
	        	}
	        }catch(Exception e){
	            e.printStackTrace();
	        }catch(OutOfMemoryError e2){
	            e2.printStackTrace();
	        }
			isProcessing=false;
		}
	}
	
	public void setLimitedImageResolution(ImageResolution limitedResolution){
		this.mLimitResolutionValue = limitedResolution;
		// A null limit falls back to the default 2x2 minimum.
		if(mLimitResolutionValue==null){
			mLimitResolutionValue = new ImageResolution(LIMIT_IMAGE_WIDTH, LIMIT_IMAGE_HEIGHT);
		}
	}
	
	public void setLimitedPercent(int limitedPercent){
		this.mLimitPercentValue = limitedPercent;
	}
	
	/**
	 * Must be called before the bar can resize; without a base resolution, setProgress and
	 * checkEnableSaveBtn keep saving disabled.
	 */
	public void setupImageInfo(ImageResolution baseResolution, Bitmap imageBitmap){
		this.mBaseResolution = baseResolution;
		setImageBitmap(imageBitmap);
	}
	
	public void setOnResizeBitmapChangedListener(OnResizeBitmapChangedListener listener){
		mResizeListener = listener;
	}
	
	public int getCurrentPercentValue(){
		return mCurrentPercentValue;
	}

	@Override
	public void setOnSaveClickListener(OnClickListener l) {
		mSaveBtn.setOnClickListener(l);
	}

	@Override
	public void setEnableSaveButton(boolean enable) {
		mSaveBtn.setEnabled(enable);
	}

	@Override
	public void showSaveButton() {
		mSaveBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSaveButton() {
		mSaveBtn.setVisibility(View.GONE);
	}
	
	@Override
	public boolean hasFocus(){
		// Reports whether any of the inner views holds focus; before those views are found it
		// defers to the superclass.
		if(mPercentSeekBar!=null&&mPercentInfoText!=null&&mResolutionInfoText!=null){
			return mPercentSeekBar.hasFocus() || mPercentInfoText.hasFocus() || mResolutionInfoText.hasFocus();
		}
		return super.hasFocus();
	}

	@Override
	protected void onFinishSaving(boolean success) {
		if(success){
			// saving successfully: the saved resolution becomes the new base
			this.mBaseResolution = mCurrentResolution;
			setProgress(MAX_PERCENT);
			this.checkEnableSaveBtn();
		}
	}

	@Override
	protected Bitmap createOriginalBitmap(String path, BitmapFactory.Options optionDecode) {
		Log.d(TAG, "createOriginalBitmap, current resolution=" + mCurrentResolution.getFormatedResolution() 
				+ "--backupW=" + mBackedupBitmap.getWidth() 
				+ ",backupH=" + mBackedupBitmap.getHeight());
		
		Bitmap result;
		// Decodes from the file only when the target is larger than the backup in both width and
		// height; for example, a 500x400 target with an 800x600 backup is scaled from the backup
		// instead.
		if(mCurrentResolution.width>mBackedupBitmap.getWidth()
				&&mCurrentResolution.height>mBackedupBitmap.getHeight()){
			mUsedBackupBitmapToSave = false;
			result = super.createOriginalBitmap(path, optionDecode);
		}else{
			Log.d(TAG, "because targe resize bitmap size is smaller than backup bitmap, just save from backedup bitmap");
			mUsedBackupBitmapToSave = true;
			result = mBackedupBitmap;
		}
		return result;
	}
	
	@Override
	protected Bitmap createEditedBitmap(Bitmap originalBitmap, Matrix matrix) {
		int originalW = originalBitmap.getWidth();
		int originalH = originalBitmap.getHeight();
		Log.d(TAG, "createEditedBitmap, current resolution=" + mCurrentResolution.getFormatedResolution() 
				+ "--originalW=" + originalW 
				+ ",originalH=" + originalH);
		
		// check resize from origin to smaller size (comparing with backup bitmap)
		if(!mUsedBackupBitmapToSave 
			&&(originalBitmap.getWidth()<=mBackedupBitmap.getWidth()
				||originalBitmap.getHeight()<=mBackedupBitmap.getHeight())){
			Log.d(TAG, "original bitmap <= backup bitmap, we can use backup bitmap for creating edited bitmap");
			try{
				originalBitmap.recycle();
			}catch(Exception e){}
			
			// shift reference on original bitmap to backup bitmap
			mUsedBackupBitmapToSave = true;
			originalBitmap = mBackedupBitmap;
		}
		
		// The output size is always mCurrentResolution, whichever source bitmap is used.
		Bitmap bit = Bitmap.createScaledBitmap(originalBitmap, mCurrentResolution.width, mCurrentResolution.height, true);
		Log.d(TAG, "scaled bitmap size-->w=" + bit.getWidth() + ",h=" + bit.getHeight());
		return bit;
	}
	
	@Override
	protected void recycleOriginalBitmap(Bitmap originalBitmap) {
		// The backup bitmap is still used by this control for previews, so it is not recycled
		// here.
		if(mUsedBackupBitmapToSave){
			Log.d(TAG, "don't recycle bitmap in case we use backup bitmap");
		}else{
			super.recycleOriginalBitmap(originalBitmap);
		}
	}
}
