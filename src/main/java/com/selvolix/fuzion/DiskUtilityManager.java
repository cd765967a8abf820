/*
 * Reports free bytes on the system partition, or on external storage when the directory name
 * mentions "sdcard", computed as available blocks times block size from StatFs.
 */
package com.selvolix.fuzion;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

public class DiskUtilityManager {
    public static String TAG = "Hellfire > DiskUtilityManager";
    public static long _GetFreeDiskSpace(String dirName)
    {
        String storagePath = Environment.getRootDirectory().getAbsolutePath();
        // indexOf > 0 skips a match at position 0: "/sdcard/x" (index 1) selects external storage,
        // while "sdcard/x" (index 0) stays on the system partition.
        if (dirName.indexOf("sdcard") > 0)
        {
            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        
        Log.i(TAG, "We are installed on " +storagePath);
        StatFs s = new StatFs(storagePath);
        long blocks = s.getAvailableBlocks();
        long blockSize = s.getBlockSize();
        return blocks * blockSize;
    }
}
