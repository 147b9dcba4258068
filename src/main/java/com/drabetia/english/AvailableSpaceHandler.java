package com.drabetia.english;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Static helpers that report free storage. Methods that fail return -1, so derived unit values
 * stay negative, or 0 once divided down.
 */
public class AvailableSpaceHandler {

    /**
     * Number of bytes in a kilobyte.
     */
    public static final long SIZE_KB = 1024L;

    /**
     * Number of bytes in a megabyte.
     */
    public static final long SIZE_MB = SIZE_KB * SIZE_KB;


    /**
     * Number of bytes in a gigabyte.
     */
    public static final long SIZE_GB = SIZE_KB * SIZE_KB * SIZE_KB;

    /**
     * Number of bytes in a terabyte.
     */
    public static final long SIZE_TB = SIZE_KB * SIZE_KB * SIZE_KB * SIZE_KB;

    /**
     *
     * @return  Available space on External storage in bytes, or -1 on error
     */

    public static long getExternalAvailableSpaceInBytes(Context context) {

        long    availableSpace = -1L;
        try {
        	// removableStat is built but not read, yet an exception from it still skips the
        	// measurement and leaves -1.
        	StatFs  removableStat = new StatFs( Environment.getExternalStorageDirectory().getPath() );
        	
        	// getExternalFilesDir may return null when storage is unavailable. The resulting
        	// NullPointerException is caught, and -1 is returned.
        	File dir = context.getExternalFilesDir(null);
        	StatFs stat = new StatFs(dir.getPath());
        	availableSpace = stat.getAvailableBlocksLong()
        			* stat.getBlockSizeLong();
        } catch (Exception e) {
        	SharedClass.appendLog(e);
        }

        return availableSpace;
    }

    /**
     *
     * @return  Available space on External storage in kilobytes
     */

    public static long getExternalAvailableSpaceInKB(Context context) {
        // Integer division truncates, and -1 on error becomes 0 here. The MB and GB variants
        // behave the same way.
        return getExternalAvailableSpaceInBytes(context) / SIZE_KB;
    }

    /**
     *
     * @return  Available space on External storage in megabytes
     */

    public static long getExternalAvailableSpaceInMB(Context context) {
        return getExternalAvailableSpaceInBytes(context) / SIZE_MB;
    }

    /**
     *
     * @return  Available space on External storage in gigabytes
     */

    public static long getExternalAvailableSpaceInGB(Context context) {
        return getExternalAvailableSpaceInBytes(context) / SIZE_GB;
    }
    /**
     *
     * @return Number of available blocks on External storage
     */

    public static long getExternalStorageAvailableBlocks(Context context) {

        long  availableBlocks = -1L;
        try {
        	StatFs  removableStat = new StatFs( Environment.getExternalStorageDirectory().getPath() );
        	File dir = context.getExternalFilesDir(null);
        	StatFs stat = new StatFs(dir.getPath());
            availableBlocks = stat.getAvailableBlocksLong();
        } catch (Exception e) {
        	SharedClass.appendLog(e);
        }
        return availableBlocks;
    }

    /**
     *
     * @return Available space on Internal storage in bytes, or -1 on error
     */

    public static long getInternalAvailableSpaceInBytes() {
    	long availableSpace = -1L;
        try {
        	// Reads the fixed "/data" partition rather than a context-specific path.
        	StatFs stats = new StatFs("/data");
        	availableSpace = stats.getAvailableBlocksLong()
        			* stats.getBlockSizeLong();
        } catch (Exception e) {
        	SharedClass.appendLog(e);
        }
        return availableSpace;
    }
    /**
     *
     * @return  Available space on Internal storage in kilobytes
     */

    public static long getInternalAvailableSpaceInKB() {
        return getInternalAvailableSpaceInBytes() / SIZE_KB;
    }

    /**
     *
     * @return  Available space on Internal storage in megabytes
     */

    public static long getInternalAvailableSpaceInMB() {
        return getInternalAvailableSpaceInBytes() / SIZE_MB;
    }

    /**
     *
     * @return  Available space on Internal storage in gigabytes
     */

    public static long getInternalAvailableSpaceInGB() {
        return getInternalAvailableSpaceInBytes() / SIZE_GB;
    }

    /**
     *
     * @return Number of available blocks on Internal storage
     */

    public static long getInternalStorageAvailableBlocks() {

        long  availableBlocks = -1L;
        try {
        	StatFs stat = new StatFs("/data");
            availableBlocks = stat.getAvailableBlocksLong();
        } catch (Exception e) {
        	SharedClass.appendLog(e);
        }
        return availableBlocks;
    }

    /**
     * Truncating division: 1,572,864 bytes gives 1 MB.
     */
    public static long	getInMB( long size )
    {
    	return	size / SIZE_MB;
    }
    /**
     * Steps up a unit whenever the value exceeds 99, so 100 bytes shows as "0.1 KB" and 150,000
     * shows as "146.5 KB". String.format uses the default locale, so the decimal separator can be
     * a comma.
     */
    public static String getFileString(long l) {
        String strAppSize = null;
        double d = l;
        if (d > 99) {  
            d = d / SIZE_KB;  
            if (d > 99) {  
                d = d / SIZE_KB;  
                if (d > 99) {  
                    d = d / SIZE_KB;  
                    if (d > 99) {  
                        d = d / SIZE_KB;  
                        strAppSize = String.format("%.1f", d) + " " + "TB";  
                    }
                    else {  
                        strAppSize = String.format("%.1f", d) + " " + "GB";  
                    }
                }
                else {  
                    strAppSize = String.format("%.1f", d) + " " + "MB";  
                }
            }
            else {  
                strAppSize = String.format("%.1f", d) + " " + "KB";  
            }
        }
        else {  
            strAppSize = String.format("%.1f", d) + " " + "B";  
        }
        return strAppSize;  
    }
}
