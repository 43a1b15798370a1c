package com.soltelor.app.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SdcardUtil {


    /**
     * Determine whether a phone has SDcard
     *
     * @return true if there is, false if not
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts. A read-only mount or a removed card returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Get SDcard left space size
     *
     * @param sdPath the path SDcard
     * @return remaining space
     */
    public static long getSdFreeSize(String sdPath) {
        // Result is in KB. For example, 4096-byte blocks × 1000 free blocks / 1024 = 4000. An
        // invalid path or a StatFs failure returns 0.
        long result = 0;
        try {
            android.os.StatFs stat = new android.os.StatFs(sdPath);
            // Both StatFs values are widened to long before multiplying, so large cards do not
            // overflow int arithmetic.
            long blockSize = stat.getBlockSize();     // SDcard block size
            long availableBlks = stat.getAvailableBlocks();     // Number of remaining blocks
            result = (blockSize * availableBlks) / 1024;     // And so the result is the unit KB
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Get the total size of SDcard
     * 
     * @param sdPath the path SDcard
     * @return SDcard total capacity
     */  
    public static long getSdAllSize(String sdPath) {
    	// Same units and failure value as getSdFreeSize, but counts all blocks rather than
    	// available ones.
    	long result = 0;     
        try {
        	android.os.StatFs stat = new android.os.StatFs(sdPath);         
        	// gets the number of bytes in a block
            long blockSize = stat.getBlockSize(); 
            // Total number of blocks
            long allBlks   = stat.getBlockCount();         
            result = (blockSize * allBlks) / 1024;     // And so the result is the unit KB
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }  
    
    /**
     * Compares free space in MB against sizeMb with a strict greater-than, so equal space returns
     * false. For example, 4096-byte blocks × 512000 blocks = 2000 MB.
     */
    public static boolean isAvaiableSpace(int sizeMb){           
        boolean ishasSpace = false;
        String sdcard = Environment.getExternalStorageState();         
        if(sdcard.equals(Environment.MEDIA_MOUNTED)){
            try{
                String sdcardPath = Environment.getExternalStorageDirectory().getPath();
                StatFs statFs = new StatFs(sdcardPath);             
                long blocSize = statFs.getBlockSize();             
                long blocks = statFs.getAvailableBlocks();
                long availableSpare = (blocks*blocSize)/(1024*1024);            
                if(availableSpare > sizeMb){                     
                    return true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
       
        return ishasSpace;
    }
    
    /**
     * Same check on a caller-supplied path. It also returns false when the path is null or
     * external storage is not mounted.
     */
    public static boolean isAvaiableSpace(String path, int sizeMb){           
        boolean ishasSpace = false;
        String sdcard = Environment.getExternalStorageState();         
        if(sdcard.equals(Environment.MEDIA_MOUNTED) && path != null){
            try{
                StatFs statFs = new StatFs(path);             
                long blocSize = statFs.getBlockSize();             
                long blocks = statFs.getAvailableBlocks();
                long availableSpare = (blocks*blocSize)/(1024*1024);            
                if(availableSpare > sizeMb){                     
                    return true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
       
        return ishasSpace;
    }
    
    /**
     * get pads available mount dir list
     */
    public static String[] getVolumeList(Context context) {
        //1. Find the SDCard store list
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Returns null when the reflective call is not found or fails. Callers must handle a null
        // array.
        String[] paths = null;
        Method method_getVolumePaths = null;
        try {
            // getVolumePaths is hidden, so it is called through reflection
            method_getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            // getMethod only returns public methods. setAccessible is applied before invoke.
            method_getVolumePaths.setAccessible(true);

            Object getVolumePaths = method_getVolumePaths.invoke(sm);
            paths = (String[]) getVolumePaths;
            
            for(int i = 0; i<paths.length;i++){
            }
            return paths;

        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
