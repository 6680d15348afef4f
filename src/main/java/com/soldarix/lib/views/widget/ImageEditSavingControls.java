/*
 * Saves an edited copy of an image file. On save, a worker thread decodes the original file again,
 * applies mMatrix to the whole bitmap, writes the result as a quality-100 JPEG and then hands it
 * to the media scanner. Subclasses supply the save button and decide when it is enabled, and they
 * edit the protected mMatrix. This base class runs the thread, the progress dialog, the toasts and
 * the listener callback. Call order matters: setAutoSave(true) must come before
 * setImageBitmapFile, because the click handler is only attached in auto-save mode. All UI work
 * reaches the view's thread through mHandler, and onScanCompleted clears the mSaving flag that
 * blocks overlapping saves.
 */
package com.soldarix.lib.views.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldarix.lib.R;
import com.soldarix.lib.image.ImageInfoUtil;
import com.soldarix.lib.util.FileUtils;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.MediaScannerNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 以图片文件的形式保存 bitmap；
 *
 */
public abstract class ImageEditSavingControls extends LinearLayout
		implements MediaScannerConnection.MediaScannerConnectionClient {
	private static final String TAG = "ImageEditSavingControls";
	
	/**
	 * Holds the bitmap passed to setImageBitmap. It goes to the save listener as it is, and reset
	 * drops it.
	 */
	protected Bitmap mBackedupBitmap;
	/**
	 * Bound to the thread that constructs the view. The worker thread posts every dialog, toast
	 * and listener call through it.
	 */
	protected Handler mHandler = new Handler();
	private boolean mAutoSave = false;
	/**
	 * The transform applied to the decoded original at save time. reset replaces it with a fresh
	 * identity matrix.
	 */
	protected Matrix mMatrix = new Matrix();
	private ProgressDialog mProgressDlg = null;
	private boolean isShowing = false;
	private OnSaveEditedBitmapListener mOnSaveListener = null;
	//是否覆盖原文件
	private boolean mOverwrite = true;
	/**
	 * The final output path chosen by saveBitmapFile and reported to the listener. It equals the
	 * input path when overwriting.
	 */
	private String mSavePath = null;
	/**
	 * Written on the worker thread and read in onScanCompleted and in the runnable that method
	 * posts.
	 */
	private boolean mSaveResult = false;
	/**
	 * Set on click and cleared only in the runnable posted by onScanCompleted, so clicks made
	 * while a save is running are ignored.
	 */
	private boolean mSaving = false;
	
	public ImageEditSavingControls(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageEditSavingControls(Context context) {
		this(context, null);
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		mBackedupBitmap = bitmap;
	}
	
	public Bitmap getBackedupBitmap(){
		return mBackedupBitmap;
	}
	
	/**
	 * Only toggles the button's visibility. The click handling is attached separately by
	 * setImageBitmapFile.
	 */
	public void setAutoSave(boolean b) {
		mAutoSave = b;
		if (mAutoSave) {
			showSaveButton();
		} else {
			hideSaveButton();
		}
	}
	
	public void setOverwriteSaveFile(boolean overwrite){
		mOverwrite = overwrite;
	}
	
	@Override
	public void onMediaScannerConnected() {
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
	    final boolean result = mSaveResult;
	    // The runnable runs on mHandler's thread even when this method is entered from the worker
	    // thread. The listener receives mBackedupBitmap before hide() calls reset and nulls it.
	    mHandler.post(new Runnable() {
	        public void run() {
	            if (mOnSaveListener != null) {
	                mOnSaveListener.onFinishSavingEditedBitmap(
	                        mSaveResult, mOverwrite, mSavePath, mBackedupBitmap);
	            }
	            //已经保存结束了
	            onFinishSaving(mSaveResult);
	            //保存完毕了，隐藏自己
	            hide();
	            // Cleared last; the toast check below uses the result read before posting.
	            mSaveResult = false;
	            mSaving = false;
	        }
	    });
	    // Dismissing the dialog and showing the toast are both posted too, so they also run on
	    // mHandler's thread.
	    showSaveProgressDlg(false);
	    if(result){
	        showToastMsg(getContext().getString(R.string.save_successful));
	    }else{
	        showToastMsg(getContext().getString(R.string.save_fail));
	    }
	}
	
	/**
	 * Does nothing unless auto-save is on and the path names an existing file. In that case the
	 * click handler captures the path and reuses it for every later save.
	 */
	public void setImageBitmapFile(final String originalBitmapFilePath) {
		if (mAutoSave) {
			if (originalBitmapFilePath == null || originalBitmapFilePath.equals("")) {
				Log.e(TAG,
						"setAutoSave fail cause of filepath null or empty");
				return;
			}
			File file = new File(originalBitmapFilePath);
			if(!file.exists()){
				Log.e(TAG,
						"setAutoSave fail cause of file path if not existed");
				return;
			}
			setOnSaveClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSaving) {
						return;
					}
					mSaving = true;
					// Decoding and compressing run off the caller's thread. showSaveProgressDlg
					// only posts to mHandler, so it can be called from this worker.
					new Thread(new Runnable(){
						@Override
						public void run() {
							showSaveProgressDlg(true);
							mSaveResult = saveBitmapFile(originalBitmapFilePath);
							if (mSaveResult) {
		                        // On success the written file goes to MediaScannerNotifier with
		                        // this view as the MediaScannerConnectionClient, whose
		                        // scan-completed callback is onScanCompleted.
		                        MediaScannerNotifier.scanMediaFile(getContext(),
		                                mSavePath,
		                                "image/jpeg",
		                                ImageEditSavingControls.this);
							} else {
		                        //保存失败，直接调用扫描结束回调，以移除进度条等资源
							    onScanCompleted(null, null);
							}
						}
					}).start();
				}
			});
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so that events do not reach the views underneath the controls.
		return true;
	}
	
	private void showSaveProgressDlg(final boolean show){
		mHandler.post(new Runnable() {
		    
			@Override
			public void run() {
			    // Each run dismisses the current dialog. When show is true, it replaces that
			    // dialog with a new non-cancelable one, so at most one saving dialog is open.
			    if(mProgressDlg == null){
			        mProgressDlg = new ProgressDialog(getContext());
	                mProgressDlg.setCancelable(false);
	                mProgressDlg.setMessage(getContext().getString(R.string.saving));
			    }
			    
			    if(mProgressDlg!=null){
			        mProgressDlg.dismiss();
			        if(show){
			            mProgressDlg = new ProgressDialog(getContext());
			            mProgressDlg.setCancelable(false);
			            mProgressDlg.setMessage(getContext().getString(R.string.saving));
	                    mProgressDlg.show();
			        }
			    }
			}
		});
	}
	
	private void showToastMsg(final String msg){
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	protected BitmapFactory.Options createBitmapOption(String bitmapFilePath) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		// 先查询一次图片信息
		BitmapFactory.decodeFile(bitmapFilePath, op);
		// 采样为1，即不采样
		op.inSampleSize = 1;

        //bitmap宽高超过一定大小才采样
		if (op.outWidth >= 2500 || op.outHeight >= 2500) {
			// The checks run in rising order, so the last matching threshold wins. For example,
			// 3000×2000 gives 2, 6000×4000 gives 8, 12000×9000 gives 16, and anything under 2500
			// on both sides stays at 1.
			op.inSampleSize = 2;
		}
		if (op.outWidth >= 5000 || op.outHeight >= 5000) {
			op.inSampleSize = 8;
		}
		if (op.outWidth >= 10000 || op.outHeight >= 10000) {
			op.inSampleSize = 16;
		}
		op.inDither = false;
		// 不只是查询信息
		op.inJustDecodeBounds = false;

		// Asks for full 32-bit pixels in the real decode. saveBitmapFile reuses this same options
		// object and may double inSampleSize on each retry.
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return op;
	}
	
	/**
	 * Returns null on any Exception, with the stream closed in finally. OutOfMemoryError is not an
	 * Exception, so it escapes to the retry handler in saveBitmapFile.
	 */
	protected Bitmap createOriginalBitmap(String filePath, BitmapFactory.Options op) {
		Bitmap decodedBitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			decodedBitmap = BitmapFactory.decodeStream(inputStream, null, op);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return decodedBitmap;
	}
	
	protected Bitmap createEditedBitmap(Bitmap originalBitmap, Matrix matrix) {
		Bitmap editedBitmap = null;
		// Transforms the whole source with filtering on, and the result's size follows the matrix.
		// For example, a 90-degree rotation of a 4000×3000 bitmap yields 3000×4000.
		editedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
				originalBitmap.getWidth(),
				originalBitmap.getHeight(), matrix, true);
		
		// 创建成功时输出尺寸
		if (editedBitmap != null) {
		    Log.d(TAG, "created edited bitmap ok, size=>" + "w=" + editedBitmap.getWidth()
					+ ",h=" + editedBitmap.getHeight());
		}
		return editedBitmap;
	}
	
	/**
	 * Catches any exception from recycle so that cleanup cannot abort the save path.
	 */
	protected void recycleOriginalBitmap(Bitmap originalBitmap) {
		if (originalBitmap != null) {
			try {
				originalBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected boolean saveBitmapFile(String bitmapFilePath) {
		// Starts as the input path. When overwriting is off, it is replaced by the path from
		// createNewBitmapFile, which may be null.
		mSavePath = bitmapFilePath;
		if(!mOverwrite){
		    Log.d(TAG, "overwrite=false, create new file");
			mSavePath = createNewBitmapFile(mSavePath);
			Log.d(TAG, "created file=" + mSavePath);
		}
		Log.d(TAG, "Start save editted bitmap files, bitmapFilePath="
	            + bitmapFilePath);
		if(mSavePath == null){
			Log.e(TAG, "create new file name is fail");
			showToastMsg(getContext().getString(R.string.save_fail));
			return false;
		}
		
		// 1.加载大图
		BitmapFactory.Options op = createBitmapOption(bitmapFilePath);
		FileOutputStream outputStream = null;
		// For example, /a/b.jpg is written as /a/b.jpg.tmp and later renamed to /a/b.jpg.
		String writePath = mOverwrite ? mSavePath + ".tmp" : mSavePath;
		// 2.生成新的bitmap, 原始大图，编辑大图
		Bitmap originalBitmap = null, editedBitmap = null;
		// Each pass decodes the original with the current inSampleSize. The loop exits by break
		// only after a successful write. An OutOfMemoryError that reaches the outer handler
		// doubles the sample size and runs another pass.
		while (true) {
			// Tells the finally block whether editedBitmap belongs to this pass and must be
			// recycled.
			boolean createEditedBitmapOk = false;
			try {
				originalBitmap = createOriginalBitmap(bitmapFilePath, op);
				if (originalBitmap == null) {
					Log.e(TAG, "decode original bitmap fails, false");
					return false;
				}
				
				Log.d(TAG, "saving...decoded bitmap ok, start create editted bitmap."
						+ "decodedW="
						+ originalBitmap.getWidth()
						+ ",decodedH="
						+ originalBitmap.getHeight());
				
				try {
					// A plain Exception here is swallowed and leaves editedBitmap null, which the
					// null check below turns into false. An OutOfMemoryError here aborts at once,
					// without the retry at a smaller sample size.
					editedBitmap = createEditedBitmap(originalBitmap, mMatrix);
					createEditedBitmapOk = true;
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					recycleOriginalBitmap(originalBitmap);
					originalBitmap = null;
					// 内存不足，返回false
					Log.e(TAG,
							"Out of memory when trying creating edit image bitmap, cancel now");
					
					showToastMsg(getContext().getString(R.string.save_fail_out_of_memory));
					return false;
				}
				
				Log.d(TAG,
						"saving...create editted bitmap ok, start save editted bitmap.");
				
				// 立即回收原始图
				recycleOriginalBitmap(originalBitmap);
				// Nulling the reference stops the finally block and the outer handler from
				// recycling the original a second time, and leaves only the edited bitmap in
				// memory during the write.
				originalBitmap = null;
				if (editedBitmap == null) {
					Log.e(TAG, "edited original bitmap fails, false");
					return false;
				}
				
				// With overwrite on, this writes to a temporary file beside the original, which
				// replaces the original only after the compress succeeds.
				outputStream = new FileOutputStream(writePath);
				if (editedBitmap.compress(Bitmap.CompressFormat.JPEG,
						100, outputStream)) {
					//保存成功则跳出循环
					editedBitmap.recycle();
					editedBitmap = null;
					Log.d(TAG, "saving...edited bitmap Ok.");
					// The stream is closed before the rename so the temporary file is complete
					// when it replaces the original. If the rename fails, the temporary file is
					// deleted and the original keeps its old content.
					outputStream.close();
					if (mOverwrite && !new File(writePath).renameTo(new File(mSavePath))) {
						new File(writePath).delete();
						return false;
					}
					break;
				} else {
					editedBitmap.recycle();
					editedBitmap = null;
					Log.e(TAG, "saving...edited bitmap NG.");
					// A failed compress removes the partial output: the temporary file when
					// overwriting, otherwise the new path via ImageInfoUtil.deletePhoto.
					if (mOverwrite) {
						new File(writePath).delete();
					} else {
						ImageInfoUtil.deletePhoto(getContext(), mSavePath);
					}
					return false;
				}

            }catch (Exception e) {
                
                e.printStackTrace();
                return false;
                
            }catch (OutOfMemoryError e) {
                
                e.printStackTrace();
                System.gc();

                // 增大采样倍数，并重新加载大图
                if (op.inSampleSize > 0) {
                    // Doubling continues until the sample size reaches 1024. Starting from 16, the
                    // retries use 32, 64 and so on up to 1024, and an OutOfMemoryError at 1024
                    // ends the save.
                    if (op.inSampleSize < 1024){
                        //尝试缩小图片，继续进行编辑保存的尝试
                        if (originalBitmap != null && (originalBitmap.getWidth() <= 1 || originalBitmap.getHeight() <= 1)){
                            showToastMsg(getContext().getString(R.string.save_fail_out_of_memory));
                            return false;
                        }
                        //回收大bitmap
                        recycleOriginalBitmap(originalBitmap);
                        originalBitmap = null;
                        op.inSampleSize *= 2;
                        Log.e(TAG,"Out of memory occur, try to reduce bitmap size, op.inSampleSize=" + op.inSampleSize);
                    } else {
                        Log.e(TAG,"inSample size is too large, but still be out of memory, cancel this operation");
                        showToastMsg(getContext().getString(R.string.save_fail_out_of_memory));
                        return false;
                    }
                } else {
                    Log.e(TAG,"inSample size is too large, but still be out of memory, cancel this operation");
                    showToastMsg(getContext().getString(R.string.save_fail_out_of_memory));
                    return false;
                }
            }
			finally {
				// Runs after every pass, including break and each return. It releases this pass's
				// original and edited bitmaps and closes the stream.
				recycleOriginalBitmap(originalBitmap);
				originalBitmap = null;
				if (createEditedBitmapOk) {
					if (editedBitmap != null) {
						try {
							editedBitmap.recycle();
						} catch (Exception e) {
						}
					}
					editedBitmap = null;
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception e) {
					}
				}
				outputStream = null;
			}
		}

		return true;
	}
	
	/**
	 * Returns null for a null or empty path, and saveBitmapFile reports that as a failed save.
	 */
	private String createNewBitmapFile(String bitmapFilePath) {
		String newFilePath = null;
		if(bitmapFilePath != null && !bitmapFilePath.equals("")){
			newFilePath = FileUtils.createFilePath(bitmapFilePath, "jpeg");
		}else{
			Log.e(TAG, "create new bitmap file path fail, file path is null or empty");
		}
		return newFilePath;
	}

	/**
	 * Plays a 500 ms alpha animation and sets the final visibility at once.
	 */
	protected void fade(int visibility, float startAlpha, float endAlpha) {
		AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
		anim.setDuration(500);
		startAnimation(anim);
		setVisibility(visibility);
	}
	
	public void show() {
		// The isShowing flag keeps repeated show calls from replaying the fade and rechecking the
		// save button.
		if (!isShowing) {
			fade(View.VISIBLE, 0f, 1f);
			isShowing = true;
			//检查是否可以保存
			checkEnableSaveBtn();
		}
	}
	
	public void hide() {
		if (isShowing) {
			fade(View.GONE, 1f, 0f);
			isShowing = false;
			// Hiding discards the bitmap and the matrix, so the next edit starts from identity.
			reset();
		}
	}
	
	/**
	 * 若以新图作为当前操作bitmap，则需要重置之前的编辑
	 */
	public void reset(){
		mBackedupBitmap = null;
		mMatrix = new Matrix();
	}
	
	public boolean isShowing() {
		return isShowing;
	}
	
	public void setOnSaveBitmapListener(
			OnSaveEditedBitmapListener onSaveListener) {
		mOnSaveListener = onSaveListener;
	}

	/**
	 * 被实现者决定如何显示控制符上的保存按钮
	 */
	public abstract void showSaveButton();
	public abstract void hideSaveButton();
	public abstract void setOnSaveClickListener(OnClickListener lis);
	public abstract void setEnableSaveButton(boolean enable);
	/**
	 * 被实现者决定何时启用保存键
	 */
	protected abstract void checkEnableSaveBtn();
	/**
	 * Called on mHandler's thread after the listener and before hide, with the same result.
	 */
	protected abstract void onFinishSaving(boolean result);
	
	public interface OnSaveEditedBitmapListener {
		/**
		 * 
		 * @param result 保存编辑的图片，是否成功
		 * @param overwrite 是否覆盖原图
		 * @param finalSavePath 保存在哪个路径，需要覆盖原图的话，就是原来的路径
		 * @param savedBitmap 保存的编辑的图片的bitmap，而非原图
		 */
		public void onFinishSavingEditedBitmap(boolean result, boolean overwrite,
				String finalSavePath, Bitmap savedBitmap);
	}
}
