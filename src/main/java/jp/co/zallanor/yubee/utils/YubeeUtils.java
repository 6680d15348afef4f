package jp.co.zallanor.yubee.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;

/**
 * Utility class
 * 
 * 
 */
public class YubeeUtils {
    public enum EDeviceType { 
        SMART_PHONE,
        TABLET
    };
    
    public enum EDeviceScreenType {
        SMALL,      // small screens are at least 426dp x 320dp units
        NORMAL,     // normal screens are at least 470dp x 320dp units
        LARGE,      // large screens are at least 640dp x 480dp units
        XLARGE      // xlarge screens are at least 720dp x 540dp units
    }
    
    private static EDeviceType mDeviceType = null;
    private static EDeviceScreenType mDeviceScreenType = null;
    
    /**
     * Get Device type. Tablet or SmartPhone
     * 
     * @param Context
     * @return Device type
     */
    public static EDeviceType getDeviceType(Context context) {
        if (mDeviceType != null) {
            return mDeviceType;
        } 
        
        getDeviceScreenType(context);
        if (mDeviceScreenType == EDeviceScreenType.XLARGE) {
            mDeviceType = EDeviceType.TABLET;
        } else {
            mDeviceType = EDeviceType.SMART_PHONE;
        }
        return mDeviceType;
    }
    
    /**
     * Get device screen size type
     * 
     * @param Context
     * @return Device screen size type
     */
    public static EDeviceScreenType getDeviceScreenType(Context context) {
        if (mDeviceScreenType != null) {
            return mDeviceScreenType;
        } 
        
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            mDeviceScreenType = EDeviceScreenType.SMALL;
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            mDeviceScreenType = EDeviceScreenType.NORMAL;
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            mDeviceScreenType = EDeviceScreenType.LARGE;
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            mDeviceScreenType = EDeviceScreenType.XLARGE;
            break;
        default:
        }
        return mDeviceScreenType;
    }
    
    /**
     * Get height of screen
     * 
     * @param context: context
     * @return height of current screen
     */
    public static int getScreenHeight(Context context) {
        ImageResolution screen = ImageOperation.getDefaultDisplayResolution(context);
        return screen.height;
    }
    
    /**
     * Get width of screen
     * 
     * @param context: context
     * @return width of current screen
     */
    public static int getScreenWidth(Context context) {
        ImageResolution screen = ImageOperation.getDefaultDisplayResolution(context);
        return screen.width;
    }
    
    /**
     * Get A Number of Colum In Album Screen
     * @param context
     * @return number of Colums
     */
    public static int getNumberColumInAlbumScreen(Context context) {
        int numCols = 3;
        EDeviceType deviceType = getDeviceType(context);
        int currentOrient = context.getResources().getConfiguration().orientation;
        
        if (deviceType == EDeviceType.TABLET) {
            if (currentOrient == Configuration.ORIENTATION_PORTRAIT) {
                // Use 4 columns for tablets in portrait mode
                numCols = 4;
            } else {
                // Use 5 columns for tablets in landscape mode
                numCols = 5;
            }
        } else {
            if (currentOrient == Configuration.ORIENTATION_PORTRAIT) {
                // Use 3 columns for smart phones in portrait mode
                numCols = 3;
            } else {
                // Use 4 columns for smart phones in landscape mode
                numCols = 4;
            }
        }
        return numCols;
    }
    
    /**
     * Get A Number of Rows In Album Screen
     * @param context
     * @return number of Rows
     */
    public static int getNumberRowInAlbumScreen(Context context) {
        int numRows = 4;
        EDeviceType deviceType = getDeviceType(context);
        int currentOrient = context.getResources().getConfiguration().orientation;
        
        if (deviceType == EDeviceType.TABLET) {
            if (currentOrient == Configuration.ORIENTATION_PORTRAIT) {
                // Use 6 rows for tablets in portrait mode
                numRows = 6;
            } else {
                // Use 4 rows for tablets in landscape mode
                numRows = 4;
            }
        } else {
            if (currentOrient == Configuration.ORIENTATION_PORTRAIT) {
                // Use 5 rows for smart phones in portrait mode
                numRows = 5;
            } else {
                // Use 3rows for smart phones in landscape mode
                numRows = 3;
            }
        }
        return numRows;
    }
    
    /**
     * Get A Number of Colums In Photo List Screen
     * @param context
     * @return number of Colums
     */
    public static int getNumberColumInPhotoListScreen(Context context) {
        int numCols = 4;
        EDeviceType deviceType = getDeviceType(context);
        int currentOrient = context.getResources().getConfiguration().orientation;
        
        if (deviceType == EDeviceType.TABLET) {
            if (currentOrient == Configuration.ORIENTATION_PORTRAIT) {
                // Use 4 columns for tablets in portrait mode
                numCols = 4;
            } else {
                // Use 6 columns for tablets in landscape mode
                numCols = 6;
            }
        } else {
            if (currentOrient == Configuration.ORIENTATION_PORTRAIT) {
                // Use 3 columns for smart phones in portrait mode
                numCols = 3;
            } else {
                // Use 5 columns for smart phones in landscape mode
                numCols = 5;
            }
        }
        return numCols;
    }
    
    /**
     * Get A Number of Rows In Photo List Screen
     * @param context
     * @return number of Rows
     */
    public static int getNumberRowInPhotoListScreen(Context context) {
        int numRows = 5;
        EDeviceType deviceType = getDeviceType(context);
        int currentOrient = context.getResources().getConfiguration().orientation;
        
        if (deviceType == EDeviceType.TABLET) {
            if (currentOrient == Configuration.ORIENTATION_PORTRAIT) {
                // Use 8 rows for tablets in portrait mode
                numRows = 8;
            } else {
                // Use 6 rows for tablets in landscape mode
                numRows = 6;
            }
        } else {
            if (currentOrient == Configuration.ORIENTATION_PORTRAIT) {
                // Use 7 rows for smart phones in portrait mode
                numRows = 7;
            } else {
                // Use 5 rows for smart phones in landscape mode
                numRows = 5;
            }
        }
        return numRows;
    }
    
    /**
     * Get height of slideshowButton
     * @param context
     * @return height of the slideshow button
     */
    public static int getHeightOfSlideshowBtn(Context context) {
        int height = 55;
        EDeviceType deviceType = getDeviceType(context);
    
        if (deviceType == EDeviceType.TABLET) {
            height = 60;
        }
        return height;
    }
}
