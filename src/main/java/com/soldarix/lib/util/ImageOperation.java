/*
 * Reads image dimensions and decodes images, scaled down to fit a requested size, from file paths,
 * http/https/rtsp URLs, content or file URIs, or open streams, and draws photo-style borders and
 * tilts onto decoded bitmaps. Sizes are probed with a bounds-only decode, getScaleRateResolution
 * fits that size into the expected box, and optimizeBitmapOptions turns the fit into a
 * power-of-two inSampleSize that the decodeBitmap and decodeDrawable variants pass to
 * BitmapFactory. Failures are printed or logged and reported as null or as a 0x0 ImageResolution,
 * not thrown. The framing methods share one static Random and two static Paint objects, and
 * scaleAndFrame changes a setting on the shared stroke paint and then restores it.
 */
package com.soldarix.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class ImageOperation {
    public static final String SPLITCHAR = "x";
    private static final String TAG = "ImageOperation";
    /**
     * Shared random source for both the direction and the size of the tilt in rotateAndFrame.
     */
    private static final Random S_RANDOM = new Random();
    /**
     * Used to draw the source photo onto the rotated canvas; the filter flag smooths pixels when a
     * bitmap is drawn under a rotation.
     */
    private static final Paint S_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Border width in pixels; it is both the stroke width and the padding added on each side
     * before the rotated size is computed.
     */
    private static final float PHOTO_BORDER = 5.0f;
    /**
     * With nextFloat() in [0, 1), the tilt magnitude falls in [2.5, 13.0) degrees.
     */
    private static final float ROTATION_ANGLE_MIN = 2.5f;
    private static final float ROTATION_ANGLE_EXTRA = 10.5f;
    private static final int PHOTO_BORDER_COLOR = Color.WHITE;

    // Create a new paint and set the style and color.
    private static final Paint S_STROKE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        // Runs once at class load, so every caller shares the same width, style and color on this
        // paint.
        S_STROKE_PAINT.setStrokeWidth(PHOTO_BORDER);
        S_STROKE_PAINT.setStyle(Paint.Style.STROKE);
        S_STROKE_PAINT.setColor(PHOTO_BORDER_COLOR);
    }

    /**
     * Opens the source, decodes only its header and returns its size; a null or empty path gives
     * 0x0, and so does any exception while opening or decoding.
     */
    public static ImageResolution getImageResolution(String filePath) {
        ImageResolution r;
        if (filePath == null || filePath.equals("")) {
            r = new ImageResolution(0, 0);
        }
        else {
            InputStream is = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            try {
                // A path is treated as remote when it contains any of these scheme strings
                // anywhere, not only at the start; anything else is opened as a local file.
                if ((filePath.contains("http://")) || (filePath.contains("https://")) || (filePath.contains("rtsp://"))){
                    URL url = new URL(filePath);
                    URLConnection con = url.openConnection();
                    is = con.getInputStream();
                } else {
                    is = new FileInputStream(filePath);
                }

                // Bounds-only decoding fills outWidth and outHeight without allocating pixels; the
                // reported size is used as is, with no check that it is positive.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opt);
                r = new ImageResolution(opt.outWidth, opt.outHeight);
                // Returning inside the try still runs the finally, so the stream is closed on
                // success as well.
                return r;
            } catch(FileNotFoundException nf){
                nf.printStackTrace();
            } catch(Exception e){
                e.printStackTrace();
            } finally{
                try{
                    if (is != null) is.close();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            // Reached only when one of the catch blocks ran.
            r = new ImageResolution(0, 0);
        }

        return r;
    }
    
    /**
     * Stream variant; closeStream lets the caller keep ownership, and the stream is left read past
     * the header, so a later pixel decode needs a fresh stream.
     */
    public static ImageResolution getImageResolution(InputStream is, boolean closeStream) {
        ImageResolution r;
        if (is == null) {
            r = new ImageResolution(0, 0);
            return r;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        try {
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opt);
            r = new ImageResolution(opt.outWidth, opt.outHeight);
        } catch(Exception e){
            e.printStackTrace();
            r = new ImageResolution(0, 0);
        } finally{
            try {
                if (is != null && closeStream) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    public static ImageResolution getDefaultDisplayResolution(Context context) {
        // Reports the default display size in pixels for its current orientation, packed as width
        // then height.
        WindowManager windowmanager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowmanager.getDefaultDisplay();
        int height = defaultDisplay.getHeight();
        int width = defaultDisplay.getWidth();
        return new ImageResolution(width, height);
    }
    
    public static ImageResolution getScaleRateResolution(ImageResolution imageResolution, ImageResolution expectedResolution) {
        // A null on either side gives 0x0 rather than an exception.
        if (imageResolution != null && expectedResolution != null) {
            return getScaleRateResolution(imageResolution.width, imageResolution.height, expectedResolution.width, expectedResolution.height);
        }
        return new ImageResolution(0, 0);
    }
    
    /**
     * Fits the image into the expected box while keeping its aspect ratio, first turning the box
     * to match the image's orientation; the result can be larger than the image when the box is
     * bigger.
     */
    public static ImageResolution getScaleRateResolution(int imageWidth, int imageHeight, int expectedWidth, int expectedHeight) {
        // Zero image sides return 0x0 without logging; zero expected sides reach the next check
        // and are logged.
        if (imageHeight == 0 || imageWidth == 0) {
            return new ImageResolution(0, 0);
        }

        ImageResolution imageResolution;
        if (imageWidth == 0 || imageHeight == 0 || expectedWidth == 0 || expectedHeight == 0) {
            Log.e(TAG, "width or height is 0, get scale reate resolution fail");
            imageResolution = new ImageResolution(0, 0);
        }
        else {
            int newWidth = 0;
            int newHeight = 0;

            int ew;
            int eh;
            // A landscape or square image gets the longer expected side as its width, and a
            // portrait image gets it as its height. For example, expected 480x800 with a 4000x3000
            // image becomes ew=800, eh=480.
            if (imageWidth >= imageHeight) {
                ew = Math.max(expectedWidth, expectedHeight);
                eh = Math.min(expectedWidth, expectedHeight);
            }
            else {
                ew = Math.min(expectedWidth, expectedHeight);
                eh = Math.max(expectedWidth, expectedHeight);
            }

            float sx_1 = 0;
            float sy_1 = 0;
            float s_1 = 0;
            sx_1 = ((float) ew/(float) imageWidth);
            sy_1 = ((float) eh/(float) imageHeight);
            // Taking the smaller ratio keeps both sides inside the box. For 4000x3000 into
            // 800x480: sx=0.2, sy=0.16, s=0.16, giving 640x480.
            s_1 = Math.min(sx_1, sy_1);
            // The int cast truncates, so a side can come out one pixel short of the box.
            newWidth = (int) ((imageWidth) * s_1);
            newHeight = (int) ((imageHeight) * s_1);
            imageResolution = new ImageResolution(newWidth, newHeight);
        }
        return imageResolution;
    }

    public static Drawable decodeDrawable(String filePath, ImageResolution imageResolution, ImageResolution expectedResolution) {
        Drawable drawable = null;
        // Either resolution being null is logged and yields null.
        if (imageResolution != null && expectedResolution != null) {
            drawable = decodeDrawable(filePath, imageResolution.width, imageResolution.height, expectedResolution.width, expectedResolution.height);
        }
        else {
            Log.e(TAG, "image resolution is null, decode drawable fail.");
        }
        return drawable;
    }

    /**
     * Validates first, then opens the local or remote source and hands it to the stream variant,
     * which builds the sample-size options.
     */
    public static Drawable decodeDrawable(String filePath, int imageWidth, int imageHeight, int expectedWidth, int expectedHeight) {
        Drawable drawable = null;
        if (filePath == null) {
            return drawable;
        }

        if (imageWidth == 0 || imageHeight == 0) {
            Log.e(TAG, "image with height is 0, decode bitmap fail, return null");
            return drawable;
        }

        if (expectedWidth == 0 || expectedHeight == 0) {
            Log.e(TAG, "expected with height is 0, decode bitmap fail, return null");
            return drawable;
        }

        InputStream is = null;
        try {
            if (filePath.contains("http://") || filePath.contains("https://") || filePath.contains("rtsp://")) {
                URL url = new URL(filePath);
                URLConnection con = url.openConnection();
                is = con.getInputStream();
            }
            else {
                is = new FileInputStream(filePath);
            }
            // The stream variant closes this stream in its own finally, so it is already closed
            // when this finally runs.
            drawable = decodeDrawable(is, imageWidth, imageHeight, expectedWidth, expectedHeight);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }
    
    /**
     * Decodes a subsampled drawable from the stream; whatever the outcome, the caller's stream is
     * closed before returning, so the caller must not reuse it.
     */
    public static Drawable decodeDrawable(InputStream is, int imageWidth, int imageHeight, int expectedWidth, int expectedHeight) {
        Drawable drawable = null;
        if (is == null) {
            return drawable;
        }

        if (imageWidth == 0 || imageHeight == 0) {
            Log.e(TAG, "image with height is 0, decode drawable fail, return null");
            return drawable;
        }
        
        if (expectedWidth == 0 || expectedHeight == 0) {
            Log.e(TAG, "expected with height is 0, decode drawable fail, return null");
            return drawable;
        }

        FlushedInputStream fis = null;
        try {
            fis = new FlushedInputStream(is);

            BitmapFactory.Options opt = createDecodeOptions(imageWidth, imageHeight, expectedWidth, expectedHeight);
            // With null Resources and an empty source name, the drawable is built only from the
            // stream and these options.
            drawable = Drawable.createFromResourceStream(null, null, fis, "", opt);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }
    
    /**
     * Null resolutions give null here without logging, unlike decodeDrawable.
     */
    public static Bitmap decodeBitmap(String filePath, ImageResolution imageResolution, ImageResolution expectedResolution) {
        Bitmap bitmap = null;
        if (imageResolution != null && expectedResolution != null) {
            bitmap = decodeBitmap(filePath, imageResolution.width, imageResolution.height, expectedResolution.width, expectedResolution.height);
        }
        return bitmap;
    }
    
    /**
     * Same open-then-delegate flow as the path decodeDrawable, but it returns the raw Bitmap.
     */
    public static Bitmap decodeBitmap(String filePath, int imageWidth, int imageHeight, int expectedWidth, int expectedHeight) {
        Bitmap bitmap = null;
        if (filePath == null) {
            return bitmap;
        }

        if (imageWidth == 0 || imageHeight == 0) {
            Log.e(TAG, "image with height is 0, decode bitmap fail, return null");
            return bitmap;
        }
        
        if (expectedWidth == 0 || expectedHeight == 0) {
            Log.e(TAG, "expected with height is 0, decode bitmap fail, return null");
            return bitmap;
        }

        InputStream is = null;
        try {
            if (filePath.contains("http://") || filePath.contains("https://") || filePath.contains("rtsp://")) {
                URL url = new URL(filePath);
                URLConnection urlConection = url.openConnection();
                is = urlConection.getInputStream();
            }
            else {
                is = new FileInputStream(filePath);
            }
            bitmap = decodeBitmap(is, imageWidth, imageHeight, expectedWidth, expectedHeight);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Decodes a subsampled Bitmap; the caller's stream is closed in the finally whether or not
     * decoding succeeds.
     */
    public static Bitmap decodeBitmap(InputStream is, int imageWidth, int imageHeight, int expectedWidth, int expectedHeight) {
        Bitmap bitmap = null;
        if (is == null) {
            return bitmap;
        }

        if (imageWidth == 0 || imageHeight == 0) {
            Log.e(TAG, "image with height is 0, decode bitmap fail, return null");
            return bitmap;
        }
        
        if (expectedWidth == 0 || expectedHeight == 0) {
            Log.e(TAG, "expected with height is 0, decode bitmap fail, return null");
            return bitmap;
        }
        
        FlushedInputStream fis = null;
        try {
            fis = new FlushedInputStream(is);
            BitmapFactory.Options opt = createDecodeOptions(imageWidth, imageHeight, expectedWidth, expectedHeight);
            bitmap = BitmapFactory.decodeStream(fis, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return bitmap;
    }
    
    /**
     * When opt is non-null, the caller's options are changed in place: inSampleSize,
     * inJustDecodeBounds, mCancel, inDither, inInputShareable and the out sizes are overwritten,
     * and any other fields the caller set are kept.
     */
    public static Bitmap decodeBitmap(InputStream is, int imageWidth, int imageHeight, int expectedWidth, int expectedHeight, BitmapFactory.Options opt) {
        Bitmap bitmap = null;
        if (is == null) {
            return bitmap;
        }

        if (imageWidth == 0 || imageHeight == 0) {
            Log.e(TAG, "image with height is 0, decode bitmap fail, return null");
            return bitmap;
        }
        
        if (expectedWidth == 0 || expectedHeight == 0) {
            Log.e(TAG, "expected with height is 0, decode bitmap fail, return null");
            return bitmap;
        }
        
        FlushedInputStream fis = null;
        try {
            fis = new FlushedInputStream(is);
            if (opt == null) {
                opt = createDecodeOptions(imageWidth, imageHeight, expectedWidth, expectedHeight);
            }else {
                // The caller keeps the same Options object, so its out fields reflect this decode
                // once it returns.
                optimizeBitmapOptions(imageWidth, imageHeight, expectedWidth, expectedHeight, opt);
            }
            bitmap = BitmapFactory.decodeStream(fis, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return bitmap;
    }
    
    /**
     * Takes two passes over the source: a header probe for the original size, then a reopen for
     * the full decode, because the probe's stream has been consumed. A remote source is fetched
     * twice.
     */
    public static Drawable decodeDrawable(String filePath, int expectedWidth, int expectedHeight){
        Drawable drawable = null;
        if (filePath == null) {
            return drawable;
        }

        if (expectedWidth == 0 || expectedHeight == 0) {
            Log.e(TAG, "expected with height is 0, decode drawable fail, return null");
            return drawable;
        }

        InputStream is = null;
        FlushedInputStream fis = null;
        // If the probe fails it returns 0x0, and optimizeBitmapOptions then falls back to a sample
        // size of 4.
        ImageResolution originalResolution = getImageResolution(filePath);

        try {
            // Options are built before the second stream is opened, so a failure to open still
            // leaves no stream to close.
            BitmapFactory.Options opt = createDecodeOptions(originalResolution.width, originalResolution.height, expectedWidth, expectedHeight);
            if (filePath.contains("http://") || filePath.contains("https://") || filePath.contains("rtsp://")) {
                URL url = new URL(filePath);
                URLConnection con = url.openConnection();
                is = con.getInputStream();
            }
            else {
                is = new FileInputStream(filePath);
            }

            fis = new FlushedInputStream(is);

            drawable = Drawable.createFromResourceStream(null, null, fis, "", opt);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return drawable;
    }

    /**
     * Bitmap counterpart of the two-pass decodeDrawable above, with the same 0x0 probe fallback.
     */
    public static Bitmap decodeBitmap(String filePath, int expectedWidth, int expectedHeight) {
        Bitmap bitmap = null;
        if (filePath == null) {
            return bitmap;
        }

        if (expectedWidth == 0 || expectedHeight == 0) {
            Log.e(TAG, "expected with height is 0, decode bitmap fail, return null");
            return bitmap;
        }

        InputStream is = null;
        FlushedInputStream flushIs = null;
        ImageResolution originalResolution = getImageResolution(filePath);
        try {
            BitmapFactory.Options opt = createDecodeOptions(originalResolution.width, originalResolution.height, expectedWidth, expectedHeight);
            if (filePath.contains("http://") || filePath.contains("https://") || filePath.contains("rtsp://")) {
                URL url = new URL(filePath);
                URLConnection con = url.openConnection();
                is = con.getInputStream();
            }
            else {
                is = new FileInputStream(filePath);
            }
            
            flushIs = new FlushedInputStream(is);
            bitmap = BitmapFactory.decodeStream(flushIs, null, opt);
            // mCancel reports whether decoding was cancelled through these options;
            // optimizeBitmapOptions cleared it beforehand.
            Log.d(TAG, "decoded bitmap " + bitmap + ", cancel???=" + opt.mCancel);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (flushIs != null) {
                    flushIs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
    
    /**
     * Fields that optimizeBitmapOptions does not set keep BitmapFactory's defaults.
     */
    public static BitmapFactory.Options createDecodeOptions(int imageWidth, int imageHeight, int expectedWidth, int expectedHeight) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        optimizeBitmapOptions(imageWidth, imageHeight, expectedWidth, expectedHeight, opt);
        return opt;
    }
    
    /**
     * Resets the options for a full pixel decode and picks inSampleSize; the parameters are
     * copies, so halving them in the loop does not touch the out sizes stored in opt.
     */
    public static void optimizeBitmapOptions(int imageWidth, int imageHeight, int expectedWidth, int expectedHeight, BitmapFactory.Options opt) {
        opt.inDither = false;
        opt.inInputShareable = false;
        opt.inJustDecodeBounds = false;
        opt.mCancel = false;
        // Prefilled with the source size; a real decode overwrites these.
        opt.outWidth = imageWidth;
        opt.outHeight = imageHeight;
        if (imageWidth == 0 || imageHeight == 0) {
            // With an unknown source size, a fixed sample size of 4 cuts each side to a quarter,
            // or one sixteenth of the pixels.
            opt.inSampleSize = 4;
            Log.e(TAG, "image with height is 0, decode bitmap fail, return null");
        }
        else if (expectedWidth == 0 || expectedHeight == 0) {
            opt.inSampleSize = 4;
            Log.e(TAG, "expected with height is 0, decode bitmap fail, return null");
        }
        else {
            // Halve the sample size until the next step would fall below the expected size.
            int scaleWay = 1;
            // Both sizes are non-zero here, so the fitted target is a real size and not the 0x0
            // failure value.
            ImageResolution expectedResolution = getScaleRateResolution(imageWidth,imageHeight , expectedWidth, expectedHeight);
            int newWidth = expectedResolution.width;
            int newHeight = expectedResolution.height;
            
            // Doubles the sample size while halving both sides still reaches the target, so the
            // decode never falls below it on either axis. For 4000x3000 with target 640x480:
            // 2000x1500 (2), then 1000x750 (4), then 500 < 640 stops, so inSampleSize is 4. A
            // target at or above the image size leaves 1.
            while (imageWidth / 2 >= newWidth &&
                   imageHeight / 2 >= newHeight) {
                imageWidth /= 2;
                imageHeight /= 2;
                scaleWay *= 2;
            }
            opt.inSampleSize = scaleWay;
        }
    }
    
    /**
     * Opens the URI through the content resolver; the probe is told not to close the stream
     * because this method closes it in its finally.
     */
    public static ImageResolution getImageResolutionByUri(Context context, Uri uri) {
        ImageResolution r;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // A null stream from the resolver makes the probe return 0x0.
            r = getImageResolution(is, false);
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when opening or probing threw.
        r = new ImageResolution(0, 0);
        return r;
    }
    
    /**
     * Uses only the URI's path as a local file path, ignoring scheme and authority, so file URIs
     * resolve directly.
     */
    public static ImageResolution getImageResolutionByUri(Uri uri) {
        ImageResolution r;
        InputStream is = null;
        try {
            is = new FileInputStream(new File(uri.getPath()));
            r = getImageResolution(is, false);
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        r = new ImageResolution(0, 0);
        return r;
    }

    public static Drawable scaleAndFrame(Drawable drawable, int targetWidth, int targetHeight) {
        // The drawable must be a BitmapDrawable; any other type throws ClassCastException here,
        // and nothing in this method catches it.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        int initialWidth = bitmap.getWidth();
        int initialHeight = bitmap.getHeight();
        // Fits the photo inside the target box with one scale factor; it can enlarge. For example,
        // 1000x500 into 300x300 gives min(0.3, 0.6)=0.3, so 300x150.
        float scale = Math.min((float) targetWidth / initialWidth,
                (float) targetHeight / initialHeight);
        int width = (int) (initialWidth * scale);
        int height = (int) (initialHeight * scale);

        Bitmap decored = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the input bitmap when the size is unchanged; copying to a
        // mutable ARGB_8888 bitmap keeps the border off the caller's bitmap and gives Canvas a
        // mutable target.
        if (decored == bitmap) {
            decored = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        final Canvas canvas = new Canvas(decored);

        // Draw a border around the scaled photo.
        S_STROKE_PAINT.setAntiAlias(false);
        // The 5-pixel stroke is centered on a rectangle inset 2 pixels, so it covers about the
        // outer 4.5 pixels on every edge. At 300x150 the rectangle runs from (2,2) to (297,147).
        canvas.drawRect(2.0f, 2.0f, width - 2 - 1,
                height - 2 - 1, S_STROKE_PAINT);
        S_STROKE_PAINT.setAntiAlias(true);

        return new BitmapDrawable(decored);
    }

    /**
     * Rotates the photo at a random angle and adds a border around it.
     * 
     * @param drawable
     *            BitmapDrawable of the source photo.
     * 
     * @return Drawable instance associated with the processed bitmap.
     */
    public static Drawable rotateAndFrame(final Drawable drawable) {

        // Null input, a missing bitmap or a recycled bitmap returns null instead of throwing; a
        // drawable that is not a BitmapDrawable still throws on the cast below.
        if (drawable == null) {
            return null;
        }

        final Bitmap source = ((BitmapDrawable) drawable).getBitmap();

        if (source == null) {
            return null;
        }

        if (source.isRecycled()) {
            return null;
        }

        // Generate a random rotation of ROTATION_ANGLE_MIN to
        // ROTATION_ANGLE_MIN + ROTATION_ANGLE_EXTRA degrees in either direction.
        final boolean rotateLeft = S_RANDOM.nextInt(10) >= 5;
        // nextInt(10) >= 5 is true for 5 through 9, an even chance of each sign; a true value
        // gives a positive angle.
        final float lfTemp = rotateLeft ? 1.0f : -1.0f;
        final float angle = lfTemp * (ROTATION_ANGLE_MIN + S_RANDOM.nextFloat() * ROTATION_ANGLE_EXTRA);
        final double radAngle = Math.toRadians(angle);

        // Calculate the size of the new bitmap as a result of rotation.
        final int bitmapWidth = source.getWidth();
        final int bitmapHeight = source.getHeight();
        // Absolute values keep the bounding-box formula valid for negative angles.
        final double cosAngle = Math.abs(Math.cos(radAngle));
        final double sinAngle = Math.abs(Math.sin(radAngle));
        final int strokedWidth = (int) (bitmapWidth + PHOTO_BORDER * 2);
        final int strokedHeight = (int) (bitmapHeight + PHOTO_BORDER * 2);
        // Bounding box of the padded rectangle after rotation: w' = h·sin + w·cos and h' = w·sin +
        // h·cos. For 200x100, padded to 210x110, at 10°: 110·0.174 + 210·0.985 ≈ 225 wide, and
        // 210·0.174 + 110·0.985 ≈ 144 high.
        final int width = (int) (strokedHeight * sinAngle + strokedWidth * cosAngle);
        final int height = (int) (strokedWidth * sinAngle + strokedHeight * cosAngle);

        // Create a new bitmap and rotate it at the specified angle.
        float x = (width - bitmapWidth) / 2.0f;
        // Centers the unpadded photo in the larger canvas; in the 200x100 example,
        // x=(225-200)/2=12.5 and y=(144-100)/2=22.0.
        float y = (height - bitmapHeight) / 2.0f;

        Bitmap decored = null;
        try {
            // A new ARGB_8888 bitmap starts fully transparent, so the corners left uncovered by
            // the tilted photo stay clear.
            decored = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Illegal argument exception.");
        } catch (OutOfMemoryError e) {
            // Out of memory ends the method with null after requesting a collection.
            Log.e(TAG, "Out of memory error :(");
            System.gc();
            return null;
        }

        final Canvas canvas = new Canvas(decored);
        // The rotation must be set before drawing, since it only affects later draws; turning
        // about the canvas center keeps the tilted photo inside the enlarged bounds.
        canvas.rotate(angle, width / 2.0f, height / 2.0f);
        canvas.drawBitmap(source, x, y, S_PAINT);
        // The stroke is centered on the photo's edge, so half of its 5 pixels overlaps the photo
        // and half lies in the padding.
        canvas.drawRect(x, y, bitmapWidth + x, bitmapHeight + y, S_STROKE_PAINT);

        return new BitmapDrawable(decored);
    }
}
