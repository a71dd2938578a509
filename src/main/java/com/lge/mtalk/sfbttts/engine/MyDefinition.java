/*
 * Returns a fixed directory path on external storage and logs it on each call.
 */
package com.lge.mtalk.sfbttts.engine;

import android.util.Log;

public class MyDefinition {  
	public static String getLocalFilePath(){       
        String dstPath = "/sdcard/LGmTalkSFBTDB/";
	 	 Log.d("LGTTS", "dstPath="+dstPath);
	        return dstPath;
	}
}
