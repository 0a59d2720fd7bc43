/*
 * Sends the SDK's log output through the Logger library with one shared tag and pretty formatting,
 * and drops every call while Constants.isDebugMode() is false. The static initializer runs once,
 * when the class is first used. It removes any adapters already registered with Logger in the
 * process and installs one that accepts every priority, so the isDebuggable checks here are the
 * only filter. Each level has three overloads: message only, a caller tag folded into the message
 * text, and message plus throwable sent through Logger.log.
 */
package cn.valnonix.paysdk.servicebase.tools.common;

import androidx.annotation.Nullable;

import cn.valnonix.paysdk.servicebase.constants.Constants;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

/**
 * 日志服务类
 */
public class L {
    private static final String TAG = "SdkNew";//日志标签

    /**
     * Checked on every call rather than cached, so each log call reflects the current mode.
     */
    public static boolean isDebuggable() {
        return Constants.isDebugMode();
    }

    private L() {
    }

    private static boolean isHasClassName = false;
    private static String className;
    private static String methodName;
    private static int lineNumber;

    static {
        Logger.clearLogAdapters();
        // Each entry shows the thread and three stack frames of the call site, under the TAG
        // above.
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true) // 显示线程信息
                .methodCount(3)         // 要显示的方法行的数量
                .tag(TAG)   // 每个日志的全局标记
                .build();
        // Returning true turns off the adapter's own priority filtering, leaving the debug check
        // as the only gate.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return true;
            }
        });
    }

    public static void v(String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.v(msg);
    }

    public static void d(String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.d(msg);
    }

    public static void i(String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.i(msg);
    }

    public static void w(String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.w(msg);
    }

    public static void e(String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.e(msg);
    }

    public static void wtf(String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.wtf(msg);
    }

    /**
     * The caller tag becomes a prefix of the message text. For example, tag "Pay" and message "ok"
     * log "Pay:ok" under the global TAG, not as a separate Android log tag.
     */
    public static void v(String tag, String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.v(tag + ":" + msg);
    }

    public static void d(String tag, String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.d(tag + ":" + msg);
    }

    public static void i(String tag, String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.i(tag + ":" + msg);
    }

    public static void w(String tag, String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.w(tag + ":" + msg);
    }

    public static void e(String tag, String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.e(tag + ":" + msg);
    }

    public static void wtf(String tag, String msg) {
        if (!isDebuggable()) {
            return;
        }
        Logger.wtf(tag + ":" + msg);
    }

    /**
     * With a throwable, its message is appended, e.g. "init failed" and "timeout" give "init
     * failed, timeout". A null throwable leaves the message unchanged. The message is printed as
     * it is, not as a format, and the stack trace follows it.
     */
    public static void v(String msg, Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        // A null tag lets Logger fall back to the TAG configured in the format strategy.
        Logger.log(Logger.VERBOSE, null, tr == null ? msg : msg + ", " + tr.getMessage(), tr);
    }

    /**
     * Follows the same rule as v(String, Throwable) at DEBUG priority.
     */
    public static void d(String msg, Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        Logger.log(Logger.DEBUG, null, tr == null ? msg : msg + ", " + tr.getMessage(), tr);
    }

    public static void i(String msg, Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        Logger.log(Logger.INFO, null, tr == null ? msg : msg + ", " + tr.getMessage(), tr);
    }

    public static void w(String msg, Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        Logger.log(Logger.WARN, null, tr == null ? msg : msg + ", " + tr.getMessage(), tr);
    }

    public static void e(String msg, Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        // At ERROR priority the stack trace of tr is printed after the combined message.
        Logger.log(Logger.ERROR, null, tr == null ? msg : msg + ", " + tr.getMessage(), tr);
    }

    public static void wtf(String msg, Throwable tr) {
        if (!isDebuggable()) {
            return;
        }
        // ASSERT priority matches the level Logger.wtf uses in the single-message overloads.
        Logger.log(Logger.ASSERT, null, tr == null ? msg : msg + ", " + tr.getMessage(), tr);
    }
}
