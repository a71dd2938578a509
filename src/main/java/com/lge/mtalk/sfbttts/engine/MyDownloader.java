/*
 * Copies bundled asset files whose names contain ".mp4" into a fixed external storage directory,
 * with that suffix removed from the stored name. downloadTTSFromAsset runs the process: it reads
 * the app version, checks storage, compares the version with one kept in shared preferences,
 * creates the directory with makeDBDir, then calls copyDBFromAsset for each matching asset. The
 * static isCopy flag links the two methods: once a newer version is seen, existing files are
 * overwritten instead of kept.
 */
package com.lge.mtalk.sfbttts.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyDownloader {

    /**
     * Minimum usable space of 19,000,000 bytes; with less, downloadTTSFromAsset returns -103, and
     * an unwritable storage root returns -104.
     */
    private static final long DATA_SIZE_TTS = 19 * 1000 * 1000;
    private static String dstPath = MyDefinition.getLocalFilePath();

    private static String versionCode;
    private static String versionName;
    private static String[] assetFileName = null;
    public Context context = null;
    private static boolean isCopy = false;
    
    public static int copyDBFromAsset(Context context, String assetFileName,
            String dstFileName) {
        // Reads the static flag set by downloadTTSFromAsset; this local variable shadows it.
        boolean isCopy = MyDownloader.isCopy;
        boolean copyFile = true;
        File fFile = new File(dstFileName);

        // A missing or empty destination is always written; an existing non-empty file is
        // rewritten only when isCopy is true.
        if (fFile.exists() == false)
            copyFile = true;
        else
            copyFile = (fFile.length() == 0 ? true : isCopy);

        if (copyFile == true) {
            TTSLog.d("LGTTSBT", "copy " + assetFileName);

            AssetManager am = context.getResources().getAssets();

            byte[] bs = null;
            try {
                InputStream is;
                is = am.open(assetFileName, AssetManager.ACCESS_BUFFER);
                int size = is.available();
                bs = new byte[size];
                is.read(bs);
                is.close();

                fFile.createNewFile();
                FileOutputStream os = new FileOutputStream(fFile);
                os.write(bs);
                os.close();

            } catch (IOException e) {
                e.printStackTrace();
                // Any read or write failure returns -104, which downloadTTSFromAsset passes
                // straight back to its caller.
                return -104;
            }
        }

        return 0;
    }

    public static int downloadTTSFromAsset(Context context) {

        //fetch version code & name
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int currentVersionCode = info.versionCode;
        versionCode = String.valueOf(currentVersionCode);
        versionName = info.versionName;

        if (Environment.getExternalStorageDirectory().canWrite() == false) {
            return -104;
        }

        if (Environment.getExternalStorageDirectory().getUsableSpace() < DATA_SIZE_TTS) {
            return -103;
        }

        SharedPreferences pref = context.getSharedPreferences("version",
                Context.MODE_PRIVATE);
        int savedVersion = pref.getInt("version", 0);
        // On first run the saved value defaults to 0, so any positive versionCode sets isCopy and
        // existing files get overwritten.
        if (currentVersionCode > savedVersion) {
            isCopy = true;
        }
        makeDBDir(dstPath);

        int error = 0;
        AssetManager am = context.getResources().getAssets();
        try {
            assetFileName = am.list("");

            for (int i = 0; i < assetFileName.length; i++) {
                // contains matches ".mp4" anywhere in the name and replace strips every
                // occurrence, so "a.mp4" is written to dstPath + "a".
                if (assetFileName[i].contains(".mp4") == true) {
                    String fileName;

                    fileName = assetFileName[i].replace(".mp4", "");
                    error = copyDBFromAsset(context, assetFileName[i], dstPath
                            + fileName);
                    // Returning here skips the preference update below, so the old version stays
                    // saved and the next run sets isCopy and copies again.
                    if (error < 0)
                        return error;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        
        pref.edit().putInt("version", currentVersionCode).commit(); 
        
        return error;
    }

    public static String getDstpath() {
        return MyDefinition.getLocalFilePath();
    }

    public static String getVerion() {
        // Until downloadTTSFromAsset has run, both static fields are null and appear as "null" in
        // the text.
        return "[app version]" + versionName + " \nrev: " + versionCode + " \n";
    }

    static public void makeDBDir(String dirPath) {
        int index_dirpath = 0;
        int prevIndex = 0;
        String dirName = "";
        String subPath = "/";
        // Creates each path segment that is followed by "/", one level at a time; for
        // "/sdcard/LGmTalkSFBTDB/" the slashes at 7 and 21 give "/sdcard" and then
        // "/sdcard/LGmTalkSFBTDB". A final segment without a trailing slash is not created.
        while ((index_dirpath = dirPath.indexOf("/", index_dirpath + 1)) != -1) {
            dirName = dirPath.substring(prevIndex,
                    index_dirpath).replace("/", "");
            File d = new File(subPath, dirName);
            d.mkdirs();
            subPath += dirName + "/";
            prevIndex = index_dirpath;
        }
    }

}
