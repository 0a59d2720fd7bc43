/*
 * Static logging helpers that write to the Android log under one fixed tag. Error logging also
 * sets a crash-report scene tag, and tips shows a toast, both using the context kept by init and
 * cleared by dispose.
 */
package com.sh.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;

public class LogUtil {
    public static final LogUtil ins = new LogUtil();

    public final static int error = 0;
    public final static int warn = 1;
    public final static int info = 2;
    public final static int debug = 3;
    public final static int tips = 4;
    /**
     * Labels indexed by the level constants above, from 0 (error) to 4 (tips).
     */
    public final String[] logs = {"[ERROR]","[WARN]","[INFO]","[DEBUG]","[TIPS]"};
    private Context  context = null;

    public static void d(String msg) {
        Log.d("guhuozai", msg);
    }

    public static void e(String msg) {
        Log.e("guhuozai", msg);
        // Uses the stored context, which is null before init or after dispose.
        CrashReport.setUserSceneTag(ins.context, 1);
    }

    public static void i(String msg) {
        Log.i("guhuozai", msg);
    }

    public static void tips(String msg) {
        // The toast is skipped silently when no context is set.
        if(ins.context!=null)
            Toast.makeText(ins.context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void w(String msg) {
        Log.w("guhuozai", msg);
    }

    public void dispose() {
        context = null;
    }
    public void init(Context context) {
        this.context = context;
    }
}
