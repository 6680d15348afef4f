/*
 * Shared constants: an 8192-byte buffer size used by PhotoUtils.copy, a log tag, and folder paths
 * under external storage, resolved once at class load.
 */
package com.soldarix.dpf.picasa.utils;

import android.os.Environment;

import java.io.File;

public class Def {
    public static final int IO_BUFFER_SIZE = 8192;

    public static final String TAG = "NEC Mail";

    public static final String PATH_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    public static String PATH_ROOT_SDCARD = PATH_ROOT + File.separator + "picasa";

    /**
     * Built from PATH_ROOT_SDCARD at class load; neither field is final, so reassigning the root
     * later does not change this path.
     */
    public static String PATH_DATABASE_FOR_SDCARD = PATH_ROOT_SDCARD + File.separator + "databases";

}
