package com.selvolix.fuzion;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

public class DiskUtilityManager {
    public static String TAG = "Hellfire > DiskUtilityManager";
    public static long _GetFreeDiskSpace(String dirName)
    {
        String sAdministrator = Environment.getRootDirectory().getAbsolutePath();
        // Only matches "sdcard" after the first character; a path starting with it keeps the root
        // directory.
        if (dirName.indexOf("sdcard") > 0)
        {
            sAdministrator = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        
        Log.i(TAG, "We are installed on " +sAdministrator);
        StatFs s = new StatFs(sAdministrator);
        Long blocks = new Long(s.getAvailableBlocks());
        Long blockSize = new Long(s.getBlockSize());
        // Free bytes = available blocks × block size, e.g. 1000 × 4096 = 4096000.
        return blocks * blockSize;
    }
}
