package com.soldarix.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.soldarix.lib.data.EColorEffectType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	//for decoration effect
	private static final Random S_RANDOM = new Random();
	private static final Paint S_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private static final Paint S_STROKE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		S_STROKE_PAINT.setStrokeWidth(5f);
		S_STROKE_PAINT.setStyle(Style.STROKE);
		S_STROKE_PAINT.setColor(Color.WHITE);
	}
	//rotation angle magnitude [ROTATION_ANGLE_MIN <-> ROTATION_ANGLE_MIN + ROTATION_ANGLE_EXTRA]
	private static final float ROTATION_ANGLE_MIN = 2.5f;
	private static final float ROTATION_ANGLE_EXTRA = 10.5f;

	private static final float PHOTO_BORDER = 5;
	private static final int PHOTO_BORDER_COLOR = Color.WHITE;

	/**
	 * This method returns a matrix which can be applied to an ImageView
	 * to place a drawable the way fitCenter does; a drawable smaller than
	 * the view is not scaled up.
	 * 
	 * @param enderWidth drawable width
	 * @param enderHeight drawable height
	 * @param MaxWidth view width
	 * @param MaxHeight view height
	 * @return The matrix (calculated according to fitCenter) which needs 
	 * to be applied to ImageView or similar objects.
	 */
	public static Matrix getFitCenterMatrix(int enderWidth, int enderHeight, int MaxWidth, int MaxHeight) {
		Matrix mMatrix = new Matrix();
		float scale = 1f;
		// Only shrink: a drawable that fits in both directions keeps scale 1 and is just centred.
		// Example: 200x100 in a 100x100 view gives scale 0.5 and dy 25.
		if ((enderWidth > MaxWidth) || ((enderHeight > MaxHeight))) {
			float widthRatio = MaxWidth/(float)enderWidth;
			float heightRatio = MaxHeight/(float)enderHeight;
			scale = Math.min(widthRatio, heightRatio);
		}
		float dx = (MaxWidth - enderWidth*scale)*0.5f;
		float dy = (MaxHeight - enderHeight*scale)*0.5f;

		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(dx, dy);

		return mMatrix;
	}

	/**
	 * Function scales bitmap keeping its aspect ratio so that it fits into the desired size.
	 * @param src	Source bitmap
	 * @param espectedWidth desired width
	 * @param espectedHeight desired height
	 * @param isRecycle recycle source bitmap
	 * @return new scaled bitmap in desired size 
	 */
	public static Bitmap scaleAspectBitmap(Bitmap src, float espectedWidth, float espectedHeight, boolean isRecycle){
		if(src == null)
			return null;
		int bitmapW = src.getWidth();
		int bitmapH = src.getHeight();
		float rateW = espectedWidth/bitmapW;
		float rateH = espectedHeight/bitmapH;
		// The smaller ratio keeps both sides within the target. Example: 400x200 into 100x100
		// gives 0.5 and a 100x50 bitmap.
		float dd = Math.min(rateW, rateH);
		Bitmap bit = null;
		try {
			Log.d(TAG, "scaleAspectBitmap->rate="+dd+",will scale to "+(int)(bitmapW*dd)+"x"+(int)(bitmapH*dd));
			bit = Bitmap.createScaledBitmap(src, (int)(bitmapW*dd), (int)(bitmapH*dd), true);
		}catch(OutOfMemoryError oom){
			oom.printStackTrace();
			System.gc();
			// The error is rethrown after a collection hint, so callers still see the
			// out-of-memory condition.
			throw oom;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Recycle only when a new bitmap was made; a same-size scale can return the source
			// itself, which must not be freed under the caller.
			if(isRecycle && src!=bit){
				try{
					src.recycle();
				}catch(Exception e){

				}
			}
		}
		return bit;
	}

	/**
	 * Function scale bitmap according to height 
	 * @param src
	 * @param espectedHeight
	 * @param isRecycle
	 * @return new scaled bitmap in desired size 
	 */
	public static Bitmap scaleAspectHeight(Bitmap src, float espectedHeight, boolean isRecycle){
		if(src == null)
			return null;
		int bitmapW = src.getWidth();
		int bitmapH = src.getHeight();
		float rateH = espectedHeight/bitmapH;

		float dd = rateH;
		Bitmap bit = null;
		try {
			Log.d(TAG, "scaleAspectBitmap->rate="+dd+",will scale to "+(int)(bitmapW*dd)+"x"+(int)(bitmapH*dd));
			bit = Bitmap.createScaledBitmap(src, (int)(bitmapW*dd), (int)(bitmapH*dd), true);
		}catch(OutOfMemoryError oom){
			oom.printStackTrace();
			System.gc();
			throw oom;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(isRecycle && src!=bit){
				try{
					src.recycle();
				}catch(Exception e){

				}
			}
		}
		return bit;
	}

	/**
	 * Function scale bitmap according to width
	 * @param src
	 * @param espectedWidth
	 * @param isRecycle
	 * @return new scaled bitmap in desired size 
	 */
	public static Bitmap scaleAspectWidth(Bitmap src, float espectedWidth, boolean isRecycle){
		if(src == null)
			return null;
		int bitmapW = src.getWidth();
		int bitmapH = src.getHeight();
		float rateW = espectedWidth/bitmapW;

		float dd = rateW;
		Bitmap bit = null;
		try {
			Log.d(TAG, "scaleAspectBitmap->rate="+dd+",will scale to "+(int)(bitmapW*dd)+"x"+(int)(bitmapH*dd));
			bit = Bitmap.createScaledBitmap(src, (int)(bitmapW*dd), (int)(bitmapH*dd), true);
		}catch(OutOfMemoryError oom){
			oom.printStackTrace();
			System.gc();
			throw oom;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(isRecycle && src!=bit){
				try{
					src.recycle();
				}catch(Exception e){

				}
			}
		}
		return bit;
	}

	/**
	 * Function correct the drawn bitmap
	 * @param src	Source bitmap
	 * @param correctWidth desired width
	 * @param correctHeight desired height
	 * @param isRecycle recycle source bitmap
	 * @return new correctly sized bitmap 
	 */
	public static Bitmap scaleCorrectlySizeBitmap(Bitmap src, int correctWidth, int correctHeight, boolean isRecycle){
		if(src == null)
			return null;
		int w = src.getWidth();
		int h = src.getHeight();
		float rateW = correctWidth/(float)w;
		float rateH = correctHeight/(float)h; 

		Bitmap bit = null;
		try{
			//scale bitmap
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(rateW, rateH);
			// Unlike the aspect methods, width and height scale independently, so the result
			// matches the requested size exactly and may be distorted.
			bit = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
		}catch(OutOfMemoryError oom){
			// An out-of-memory error is swallowed here, so the method returns null in that case.
			oom.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(isRecycle && src!=bit){
				try{
					src.recycle();
				}catch(Exception e){

				}
			}
		}
		return bit;
	}

	/**
	 * Function scale bitmap according to height, cropping the width from the top left corner
	 * @param src	Source whole bitmap including whole page
	 * @param scaleToHeight new scaled image height
	 * @param widthToCrop new scaled image width
	 * @param isRecycle recycle source bitmap
	 * @return new correctly sized bitmap 
	 */
	public static Bitmap scaleFitToHeightAndCut(Bitmap src, int scaleToHeight, int widthToCrop, boolean isRecycle){
		Log.d(TAG, "scaleFitToHeightAndCut (auto start) to height="+scaleToHeight+",limitWidth="+widthToCrop);
		if(src == null){
			src = null;
		}else{

			int startHeight = src.getHeight();
			int startX = 0;
			int startY = 0;

			src = scaleFitToHeightAndCut(src, startX, startY, startHeight, scaleToHeight, widthToCrop, isRecycle);
		}
		return src;
	}

	/**
	 * Function scale bitmap according to height; a fifth of the height is dropped at the top and
	 * at the bottom, and the width is cropped starting a quarter into the remaining width
	 * @param src	Source whole bitmap including whole page
	 * @param scaleToHeight new scaled image height
	 * @param widthToCrop new scaled image width
	 * @param isRecycle recycle source bitmap
	 * @return new correctly sized bitmap 
	 */
	public static Bitmap scaleFitToHeightAndAutoCut(Bitmap src, int scaleToHeight, int widthToCrop, boolean isRecycle){
		Log.d(TAG, "scaleFitToHeightAndAutoCut (auto start) to width="+scaleToHeight+",limitHeight="+widthToCrop);
		if(src == null){
			Log.e(TAG, "scaleFitToHeightAndAutoCut -> source bitmap is NULL");
			src = null;
		}else{

			int bitmapWidth = src.getWidth();
			int bitmapHeight = src.getHeight();

			// Drop a fifth at top and bottom. Example: height 1000 gives startY 200 and
			// startHeight 600.
			int startY = bitmapHeight/5;
			int startHeight = bitmapHeight - 2*startY;
			int startX = 0;

			float ratio = scaleToHeight/(float)startHeight;
			int tempwidthToCrop = (int)(widthToCrop/ratio);

			if(tempwidthToCrop > bitmapWidth){
				startX = 0;
			}else{
				// Crop starts a quarter into the spare width, not the centre. Example: width 1000
				// and a 600-pixel crop give startX 100.
				startX = (bitmapWidth - tempwidthToCrop)/4;
			}			


			src = scaleFitToHeightAndCut(src, startX, startY, startHeight, scaleToHeight, widthToCrop, isRecycle);
		}
		return src;
	}
	/**
	 * Function scale bitmap according to height, cropping the width
	 * @param src	Source whole bitmap including whole page
	 * @param startXPoint x-axis start point
	 * @param startYPoint y-axis start point
	 * @param startHeight height from x,y
	 * @param scaleToHeight new scaled image height
	 * @param widthToCrop new scaled image width
	 * @param isRecycle recycle source bitmap
	 * @return new correctly sized bitmap 
	 */
	public static Bitmap scaleFitToHeightAndCut(Bitmap src, int startXPoint, int startYPoint, int startHeight, int scaleToHeight, int widthToCrop, boolean isRecycle){
		Log.d(TAG, "scaleFitToHeightAndCut to x,y="+startXPoint+","+startYPoint+", startWidth="+startHeight+", scaleToWidth="+scaleToHeight+",limitHeight="+widthToCrop);
		Bitmap bit = null;
		if(src == null){
			Log.e(TAG, "scaleFitToHeightAndCut -> source bitmap is NULL");
		}else if(startHeight <=0){
			Log.e(TAG, "scaleFitToHeightAndCut -> startWidth <= 0");
		}else{

			int bitmapWidth = src.getWidth();
			int bitmapHeight = src.getHeight();

			int tmpSlider;
			// Clamp the slice so it never runs past the bottom of the source; assigning tmpSlider
			// inside the condition keeps the remaining height for the clamp.
			if(startHeight > (tmpSlider = (bitmapHeight - startYPoint))){
				startHeight = tmpSlider;
			}

			float ratio = scaleToHeight/(float)startHeight;
			int scaleToWidth = (int)(bitmapWidth*ratio);
			// When the requested width needs more source pixels than exist, the whole width is
			// kept instead and scaled by the same ratio, so the result is narrower than
			// widthToCrop rather than stretched.
			int tempwidthToCrop = (int)(widthToCrop/ratio);

			boolean maxTowidth = tempwidthToCrop > bitmapWidth;

			Log.d(TAG, "scaleToWidth="+scaleToWidth+", tmpScaleToWidth="+tempwidthToCrop+",ratio="+ratio);
			try {
				// Crop first, then scale: the crop rectangle is in source pixels, so the target
				// width is divided back by the ratio. Example: startHeight 1000, scaleToHeight 500
				// gives ratio 0.5, so widthToCrop 300 crops 600 source pixels.
				bit = Bitmap.createBitmap(src, startXPoint, startYPoint, maxTowidth?bitmapWidth:tempwidthToCrop, startHeight);
				Log.d(TAG, "new Tmp croped bitmap w="+bit.getWidth()+",h="+bit.getHeight());
				// The crop is taken before the source is recycled, so the cropped bitmap must
				// already exist here; when the crop returns the source itself, recycling would
				// also free the returned bitmap.
				if(isRecycle && bit != src)
					src.recycle();
				bit = Bitmap.createScaledBitmap(bit, maxTowidth?scaleToWidth:widthToCrop, scaleToHeight, true);
				Log.d(TAG, "new scaled bitmap w="+bit.getWidth()+",h="+bit.getHeight());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				bit = null;
			}
		}
		return bit;
	}

	/**
	 * Function scale bitmap according to width, cropping the height from the top left corner
	 * @param src	Source whole bitmap including whole page
	 * @param scaleToWidth new scaled image width
	 * @param heightToCrop new scaled image height
	 * @param isRecycle recycle source bitmap
	 * @return new correctly sized bitmap 
	 */
	public static Bitmap scaleFitToWidthAndCut(Bitmap src, int scaleToWidth, int heightToCrop, boolean isRecycle){
		Log.d(TAG, "scaleFitToWidthAndCut (auto start) to width="+scaleToWidth+",limitHeight="+heightToCrop);
		if(src == null){
			src = null;
		}else{

			int startWidth = src.getWidth();
			int startX = 0;
			int startY = 0;

			src = scaleFitToWidthAndCut(src, startX, startY, startWidth, scaleToWidth, heightToCrop, isRecycle);
		}
		return src;
	}

	/**
	 * Function scale bitmap according to width; a fifth of the width is dropped on the left and
	 * on the right, and the height is cropped starting a quarter into the remaining height
	 * @param src	Source whole bitmap including whole page
	 * @param scaleToWidth new scaled image width
	 * @param heightToCrop new scaled image height
	 * @param isRecycle recycle source bitmap
	 * @return new correctly sized bitmap 
	 */
	public static Bitmap scaleFitToWidthAndAutoCut(Bitmap src, int scaleToWidth, int heightToCrop, boolean isRecycle){
		Log.d(TAG, "scaleFitToWidthAndCut (auto start) to width="+scaleToWidth+",limitHeight="+heightToCrop);
		if(src == null){
			Log.e(TAG, "scaleFitToWidthAndCut -> source bitmap is NULL");
			src = null;
		}else{

			int bitmapWidth = src.getWidth();
			int bitmapHeight = src.getHeight();

			// Drop a fifth on each side. Example: width 1000 gives startX 200 and startWidth 600.
			int startX = bitmapWidth/5;
			int startWidth = bitmapWidth - 2*startX;
			int startY = 0;

			float ratio = scaleToWidth/(float)startWidth;
			int tempHeightToCrop = (int)(heightToCrop/ratio);

			if(tempHeightToCrop > bitmapHeight){
				startY = 0;
			}else{
				// Crop starts a quarter into the spare height. Example: height 1000 and a 600-row
				// crop give startY 100.
				startY = (bitmapHeight - tempHeightToCrop)/4;
			}

			src = scaleFitToWidthAndCut(src, startX, startY, startWidth, scaleToWidth, heightToCrop, isRecycle);
		}
		return src;
	}
	/**
	 * Function scale bitmap according to width, cropping the height
	 * @param src	Source whole bitmap including whole page
	 * @param startXPoint x-axis start point
	 * @param startYPoint y-axis start point
	 * @param startWidth width from x,y
	 * @param scaleToWidth new scaled image width
	 * @param heightToCrop new scaled image height
	 * @param isRecycle recycle source bitmap
	 * @return new correctly sized bitmap 
	 */
	public static Bitmap scaleFitToWidthAndCut(Bitmap src, int startXPoint, int startYPoint, int startWidth, int scaleToWidth, int heightToCrop, boolean isRecycle){
		Log.d(TAG, "scaleFitToWidthAndCut to x,y="+startXPoint+","+startYPoint+", startWidth="+startWidth+", scaleToWidth="+scaleToWidth+",limitHeight="+heightToCrop);
		Bitmap bit = null;
		if(src == null){
			Log.e(TAG, "scaleFitToWidthAndCut -> source bitmap is NULL");
		}else if(startWidth <=0){
			Log.e(TAG, "scaleFitToWidthAndCut -> startWidth <= 0");
		}else{

			int bitmapWidth = src.getWidth();
			int bitmapHeigth = src.getHeight();

			int tmpSlider;
			// Clamp the slice so it never runs past the right edge of the source.
			if(startWidth > (tmpSlider = (bitmapWidth - startXPoint))){
				startWidth = tmpSlider;
			}

			float ratio = scaleToWidth/(float)startWidth;
			int scaleToHeight = (int)(bitmapHeigth*ratio);
			int tmpScaleToHeight = (int)(heightToCrop/ratio);

			boolean maxToHeight = tmpScaleToHeight > bitmapHeigth;

			Log.d(TAG, "scaleToHeight="+scaleToHeight+", tmpScaleToHeight="+tmpScaleToHeight+",ratio="+ratio);
			try {
				// Same crop-then-scale order as the height variant, with the axes swapped.
				// Example: startWidth 800, scaleToWidth 400 gives ratio 0.5, so heightToCrop 300
				// crops 600 source rows.
				bit = Bitmap.createBitmap(src, startXPoint, startYPoint, startWidth, maxToHeight?bitmapHeigth:tmpScaleToHeight);
				Log.d(TAG, "new Tmp croped bitmap w="+bit.getWidth()+",h="+bit.getHeight());
				// The source is recycled only after the crop exists; if the crop returns the
				// source itself, the returned bitmap would be freed too.
				if(isRecycle && bit != src)
					src.recycle();
				bit = Bitmap.createScaledBitmap(bit, scaleToWidth, maxToHeight?scaleToHeight:heightToCrop, true);
				Log.d(TAG, "new scaled bitmap w="+bit.getWidth()+",h="+bit.getHeight());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				bit = null;
			}
		}
		return bit;
	}

	/**
	 * 
	 * @param src source bitmap
	 * @param espectedWidth width center crop
	 * @param espectedHeight width center crop
	 * @param isRecycle recycle source bitmap
	 * @return
	 */
	public static Bitmap scaleFitToWithHeight(Bitmap src, int espectedWidth, int espectedHeight, boolean isRecycle){
		Log.d(TAG, "scaleFitToWithHeight to width="+espectedWidth+",height="+espectedHeight);
		if(src == null){
			src = null;
		}else{ 
			int bitmapW = src.getWidth();
			int bitmapH = src.getHeight();

			Log.d(TAG, "old bitmap w="+bitmapW+",old bitmap h="+bitmapH);

			Bitmap bit = null;
			try {
				// Only the width is compared, so a source of matching width is returned as is even
				// when its height differs from espectedHeight, and it is not recycled.
				if(bitmapW == espectedWidth){
					Log.d(TAG, "bitmapW = espectedW, return itselft");
					return src;
				}
				// Scaling ignores the aspect ratio and uses no filtering.
				bit = Bitmap.createScaledBitmap(src, espectedWidth, espectedHeight, false);
				if(isRecycle)
					src.recycle();
				if(bit == null){
					return null;
				}
				Log.d(TAG, "new bitmap w="+bit.getWidth()+",h="+bit.getHeight());
				src = bit;
			} catch (Exception e) {
				e.printStackTrace();
				src = bit;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				src = null;
			}
		}
		return src;
	}

	/**
	 * To save the image to app cache
	 **/
	public static String saveBitmapToCache(Context context, String fileName, Bitmap bitmap){
		if(bitmap == null){
			return null;
		}

		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// Quality 80 JPEG drops any transparency.
			bitmap.compress(CompressFormat.JPEG, 80, fos);
			String path = context.getFileStreamPath(fileName).getAbsolutePath();
			// The path is returned only when the file really exists after writing.
			if(!new File(path).exists()){
				new File(path).delete();
				return null;
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * To load the bitmap from cachefile
	 **/
	public static Bitmap getBitmapFromCache(Context context,String fileName){
		InputStream fileInputStream = null;
		try{
			fileInputStream = context.openFileInput(fileName);
			Bitmap bitmap=BitmapFactory.decodeStream(fileInputStream);
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {
				// fileInputStream stays null when opening fails, and the resulting exception is
				// swallowed by the empty catch.
				fileInputStream.close();
			} catch (Exception e) { }
		}
		return null;
	}

	/**
	 * Convert a drawable object into a Bitmap
	 **/
	public static Bitmap convertDrawableToBitmap(Drawable drawable) {
		if(drawable == null)
			return null;
		Bitmap bmp;

		Rect rect = drawable.getBounds();
		// 若drawable沒有寬和高，則改用其固有寬和高
		int width = Math.abs(rect.right - rect.left);
		int height = Math.abs(rect.bottom - rect.top);
		// Empty bounds fall back to the intrinsic size; a drawable without one (intrinsic -1)
		// makes bitmap creation throw and returns null.
		if (width <= 0 || height <= 0) {
			drawable.setBounds(rect = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}

		try {
			bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			drawable.draw(canvas);
		} catch (Exception e) {
			return null;
		}

		return bmp;
	}

	/**
	 * Rotate the bitmap by the given angle (clockwise for positive values)
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, final float angle, final boolean recylced) {
		Matrix mtx = new Matrix();
		mtx.postRotate(angle);
		Bitmap rotatedBMP = null;
		try {
			rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);//rotating bitmap

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (recylced && bmp != rotatedBMP) {
				try {
					bmp.recycle();
				} catch (Exception e) {
				}
			}
		}
		return rotatedBMP;
	}
	
	/**
	 * Randomly rotate the image by {@link #ROTATION_ANGLE_MIN} up to
	 * {@link #ROTATION_ANGLE_MIN} + {@link #ROTATION_ANGLE_EXTRA} degrees,
	 * clockwise or counterclockwise, and draw a border around it
	 * 
	 * @param bitmap
	 *            the bitmap to decorate
	 * @param recycle
	 *            recycle the source bitmap
	 */
	public static Bitmap rotateAndFrameBitmap(Bitmap bitmap, boolean recycle) {
		if (bitmap == null) {
			return null;
		} else {
			// Roughly even chance of each direction; the magnitude stays between
			// ROTATION_ANGLE_MIN and ROTATION_ANGLE_MIN plus ROTATION_ANGLE_EXTRA.
			boolean isClockWise = S_RANDOM.nextInt( 10 ) >= 5;
			float sign = isClockWise ? 1 : -1;
			float rotationAngle = (ROTATION_ANGLE_MIN + S_RANDOM.nextFloat() *  ROTATION_ANGLE_EXTRA) * sign;
			return rotateAndFrameBitmap(bitmap, recycle, rotationAngle);
		}
	}


	public static Bitmap rotateAndFrameBitmap(Bitmap bitmap, boolean recycle, float rotationAngle) {

		double rad = Math.toRadians( rotationAngle );
		
		//calculate the size of photo
		int photoW = bitmap.getWidth();
		int photoH = bitmap.getHeight();

		double sin = Math.abs(Math.sin(rad)), cos = Math.abs(Math.cos(rad));

		//add the photo border width for new photo size
		int strokedW = (int) (photoW + PHOTO_BORDER * 2);
		int strokedH = (int) (photoH + PHOTO_BORDER * 2);
		
		//calculate the new size based on the sin and cos of the angle
		int newWidth = (int) (strokedW * cos + strokedH * sin);
		int newHeight = (int) (strokedW * sin + strokedH * cos);

		// Centre the photo; the canvas is rotated about its own centre, so the photo turns in
		// place.
		float left = (newWidth - photoW) / 2.0f;
		float top = (newHeight - photoH) / 2.0f;
		
		Bitmap decoredBitmap = null;
		try {
			decoredBitmap = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
			Canvas canvas = new Canvas(decoredBitmap);

			canvas.rotate(rotationAngle, newWidth / 2.0f, newHeight / 2.0f );
			canvas.drawBitmap(bitmap, left, top, S_PAINT);
			// The border is drawn over the photo's edge; the stroke width of 5 straddles it, so
			// half the stroke covers photo pixels.
			canvas.drawRect(left, top, photoW + left, photoH + top,  S_STROKE_PAINT);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (recycle && bitmap != decoredBitmap) {
				try {
					bitmap.recycle();
				} catch (Exception e) {
				}
			}
		}
		return decoredBitmap;
	}
	
	public static Bitmap frameBitmap(Bitmap bitmap, boolean recycle) {

		// Same layout as the rotated frame at angle 0, so the result is the photo plus
		// PHOTO_BORDER on each side.
		double rad = Math.toRadians( 0 );
		
		// calculate the size of photo
		int photoWidth = bitmap.getWidth();
		int photoHeight = bitmap.getHeight();

		double sin = Math.abs( Math.sin( rad ) ), cos = Math
				.abs( Math.cos( rad ) );

		// add the photo border width for new photo size
		int strokedWidth = (int) (photoWidth + PHOTO_BORDER * 2);
		int strokedHeight = (int) (photoHeight + PHOTO_BORDER * 2);

		// calculate the new size based on the sin and cos of the angle
		int newWidth = (int) (strokedWidth * cos + strokedHeight * sin);
		int newHeight = (int) (strokedWidth * sin + strokedHeight * cos);

		float left = (newWidth - photoWidth) / 2.0f;
		float top = (newHeight - photoHeight) / 2.0f;

		Bitmap decoredBitmap = null;
		try {
			decoredBitmap = Bitmap.createBitmap( newWidth, newHeight, Config.ARGB_8888 );
			Canvas canvas = new Canvas( decoredBitmap );

			canvas.drawBitmap( bitmap, left, top, S_PAINT );
			canvas.drawRect( left, top, photoWidth + left, photoHeight + top,S_STROKE_PAINT );
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (recycle && bitmap != decoredBitmap) {
				try {
					bitmap.recycle();
				} catch (Exception e) {
				}
			}
		}
		return decoredBitmap;
	}
	
	public static Bitmap createRoundBitmap(Bitmap source, boolean isRecycle){
		return source == null ? null : createRoundBitmap(source, source.getWidth(), source.getHeight(),isRecycle);
	}

	public static Bitmap createRoundBitmap(Bitmap source, int dw, int dh, boolean isRecycle){
		Bitmap bitmap = null;
		try{
			// Corner radius in pixels, fixed regardless of dw and dh.
			final int size = 20;
			bitmap = Bitmap.createBitmap(dw, dh, Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			final Path path = new Path();
			final RectF rect = new RectF(0, 0, dw, dh); 
			path.addRoundRect(rect, size, size, Path.Direction.CCW);

			// Clipping to the rounded path before drawing keeps the corners transparent in the
			// ARGB_8888 result.
			canvas.clipPath(path);
			// The source is stretched to dw by dh without keeping its aspect ratio.
			canvas.drawBitmap(source, new Rect(0,0,source.getWidth(),source.getHeight()), new Rect(0,0,dw,dh), null);
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}finally{
			if(isRecycle && source!=bitmap){
				try {
					source.recycle();
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}

	public static Bitmap changeColorBitmap(Bitmap originalBmp, EColorEffectType colorEffectType, boolean isRecycle){
		Bitmap scaleBitmap = null;
		if(originalBmp == null){
			scaleBitmap = null;
			// originalBmp is null on this branch, so the recycle call throws and is caught.
			if(isRecycle && colorEffectType!= EColorEffectType.COLOR){
				try {
					originalBmp.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(colorEffectType == EColorEffectType.COLOR){
			// COLOR returns the original bitmap itself, which is why it is never recycled.
			scaleBitmap = originalBmp;
		}else {
			try {
				scaleBitmap = Bitmap.createBitmap(originalBmp.getWidth(), originalBmp.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(scaleBitmap);
				Paint p = new Paint();
				ColorMatrix currentCF = new ColorMatrix(); 
				switch (colorEffectType) {
				case GRAY:
					// Saturation 0 gives grayscale; the default case keeps the identity matrix,
					// giving an unchanged copy.
					currentCF.setSaturation(0f);
					break;
				case SEPIA:
					currentCF.set(new float[] { 
							0.393F, 0.769F, 0.189F, 0, 0,
							0.349F, 0.686F, 0.168F, 0, 0,
							0.272F, 0.534F, 0.131F, 0, 0,
							0,0,0,1,0,
							0,0,0,0,1});  
					break;
				default:
					break;
				}
				ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(currentCF);
				p.setColorFilter(colorMatrixColorFilter);
				c.drawBitmap(originalBmp, 0, 0, p);
			}catch(Exception e){
				e.printStackTrace();
				scaleBitmap = null;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				scaleBitmap = null;
			}finally{
				// The original is recycled even when drawing failed and null is returned.
				if(isRecycle && colorEffectType!= EColorEffectType.COLOR){
					try {
						originalBmp.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return scaleBitmap;
	}

}
