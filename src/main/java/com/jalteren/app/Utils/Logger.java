/*
 * Error-level logging under one tag; a null message prints as "null".
 */
package com.jalteren.app.Utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "DMPP";
    public static void e(String msg){
        Log.e(TAG,""+msg);
    }
}
