/*
 * Static logger that prints messages to the platform log or writes them to a file, but only while
 * a single enabled flag is on. Every printing call passes through logWithLevel and every file call
 * through writeFile. Both call buildParts, which reads the stack to find the caller and returns a
 * tag, a message body and a location prefix. logWithLevel then hands these to BaseLog for the six
 * ordinary levels or to JsonLog or XmlLog for the two formatted ones, while writeFile hands them
 * to FileLog.
 */
package com.game.sdk.log;

import android.text.TextUtils;

import com.game.sdk.log.printer.BaseLog;
import com.game.sdk.log.printer.FileLog;
import com.game.sdk.log.printer.JsonLog;
import com.game.sdk.log.printer.XmlLog;

import java.io.File;

public class GameLog {
    public static final String DEFAULT_MESSAGE = "execute";
    public static final String NULL_OBJECT_MESSAGE = "Log with null object";
    public static final String PARAM_PREFIX = "Param";
    public static final String NULL_TEXT = "null";
    public static final String DEFAULT_TAG = "L";
    public static final String JAVA_SUFFIX = ".java";
    public static final int LEVEL_ALL = 4;
    public static final int LEVEL_VERBOSE = 1;

    public static final int LEVEL_DEBUG = 2;

    public static final int LEVEL_INFO = 3;

    public static final int LEVEL_WARN = 4;

    public static final int LEVEL_ERROR = 5;

    public static final int LEVEL_ASSERT = 6;

    /**
     * Priority constant for json
     */
    public static final int LEVEL_JSON = 7;

    /**
     * Priority constant for xml
     */
    public static final int LEVEL_XML = 8;

    /**
     * Index of the calling frame in the stack trace read by buildParts
     */
    private static final int STACK_DEPTH = 5;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Shared gate checked first by logWithLevel and writeFile; it starts false, so nothing is
     * printed or written until setEnabled(true) is called.
     */
    private static boolean enabled = false;

    /**
     * Builds the message body. More than one argument gives one line per value after a leading
     * newline, e.g. (7, null) becomes "\nParam[0] = 7\nParam[1] = null\n".
     */
    private static String formatArgs(Object... args) {
        if (args.length > 1) {//多个参数格式化样式，换行显示 key value
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            for (int i = 0; i < args.length; i++) {
                Object o = args[i];
                if (o == null) {
                    sb.append(PARAM_PREFIX).append("[").append(i).append("]").append(" = ").append(NULL_TEXT).append("\n");
                } else {
                    sb.append(PARAM_PREFIX).append("[").append(i).append("]").append(" = ").append(o.toString()).append("\n");
                }
            }
            return sb.toString();
        } else {
            // A single argument is used as is, so a lone null becomes the text "null" rather than
            // throwing.
            Object o = args[0];
            return o != null ? o.toString() : NULL_TEXT;
        }
    }

    /**
     * Dispatches by level after buildParts: levels 1 to 6 go to BaseLog with the location joined
     * in front of the body, 7 and 8 go to JsonLog or XmlLog with body and location kept apart, and
     * any other level prints nothing.
     */
    private static void logWithLevel(int level, String tag, Object... args) {
        if (!enabled) {
            return;
        }
        String[] parts = buildParts(tag, args);
        tag = parts[0];
        String body = parts[1];
        String location = parts[2];
        switch (level) {
            case LEVEL_VERBOSE:
            case LEVEL_DEBUG:
            case LEVEL_INFO:
            case LEVEL_WARN:
            case LEVEL_ERROR:
            case LEVEL_ASSERT:
                BaseLog.printDefault(level, tag, location + body);
                break;
            case LEVEL_JSON:
                JsonLog.printJson(tag, body, location);
                break;
            case LEVEL_XML:
                XmlLog.printXml(tag, body, location);
                break;
        }
    }

    public static void setEnabled(boolean enabled) {
        GameLog.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void verbose() {
        logWithLevel(LEVEL_VERBOSE, null, DEFAULT_MESSAGE);
    }

    public static void verbose(Object msg) {
        logWithLevel(LEVEL_VERBOSE, null, msg);
    }

    /**
     * A call with only one String, such as verbose("x"), binds to verbose(Object) instead, so the
     * tag is used only when at least one more argument follows; the same holds for every level
     * below.
     */
    public static void verbose(String tag, Object... args) {
        logWithLevel(LEVEL_VERBOSE, tag, args);
    }

    public static void debug() {
        logWithLevel(LEVEL_DEBUG, null, DEFAULT_MESSAGE);
    }

    public static void debug(Object msg) {
        logWithLevel(LEVEL_DEBUG, null, msg);
    }

    public static void debug(String tag, Object... args) {
        logWithLevel(LEVEL_DEBUG, tag, args);
    }

    public static void info() {
        logWithLevel(LEVEL_INFO, null, DEFAULT_MESSAGE);
    }

    public static void info(Object msg) {
        logWithLevel(LEVEL_INFO, null, msg);
    }

    public static void info(String tag, Object... args) {
        logWithLevel(LEVEL_INFO, tag, args);
    }

    public static void warn() {
        logWithLevel(LEVEL_WARN, null, DEFAULT_MESSAGE);
    }

    public static void warn(Object msg) {
        logWithLevel(LEVEL_WARN, null, msg);
    }

    public static void warn(String tag, Object... args) {
        logWithLevel(LEVEL_WARN, tag, args);
    }

    public static void error() {
        logWithLevel(LEVEL_ERROR, null, DEFAULT_MESSAGE);
    }

    public static void error(Object msg) {
        logWithLevel(LEVEL_ERROR, null, msg);
    }

    public static void error(String tag, Object... args) {
        logWithLevel(LEVEL_ERROR, tag, args);
    }

    public static void assertion() {
        logWithLevel(LEVEL_ASSERT, null, DEFAULT_MESSAGE);
    }

    public static void assertion(Object msg) {
        logWithLevel(LEVEL_ASSERT, null, msg);
    }

    public static void assertion(String tag, Object... args) {
        logWithLevel(LEVEL_ASSERT, tag, args);
    }

    public static void printJson(String json) {
        logWithLevel(LEVEL_JSON, null, json);
    }

    public static void printJson(String tag, String json) {
        logWithLevel(LEVEL_JSON, tag, json);
    }

    public static void printXml(String xml) {
        logWithLevel(LEVEL_XML, null, xml);
    }

    public static void printXml(String tag, String json) {
        logWithLevel(LEVEL_XML, tag, json);
    }

    private static String[] buildParts(String tag, Object... args) {
        String logStr;
        // The fixed index counts down from the top of the stack to the code that called the public
        // method; it holds because each public method reaches buildParts through exactly one
        // private helper, so adding or removing a wrapper layer would point it at the wrong frame.
        final StackTraceElement targetElement = Thread.currentThread().getStackTrace()[STACK_DEPTH];
        String className = targetElement.getClassName();
        String[] classNameInfo = className.split("\\.");
        if (classNameInfo.length > 0) {
            // Keeps only the last dotted segment, so com.a.MainActivity becomes MainActivity.java;
            // a nested class such as MainActivity$1 keeps its $ suffix.
            className = classNameInfo[classNameInfo.length - 1] + JAVA_SUFFIX;
        }
        String methodName = targetElement.getMethodName();
        int lineNumber = targetElement.getLineNumber();
        if (lineNumber < 0) {
            lineNumber = 0;
        }
        // Capitalises the first letter for display, e.g. onCreate shows as OnCreate.
        methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
        // With no tag the caller's file name becomes the tag; an empty tag is replaced by
        // DEFAULT_TAG at the return.
        String finalTag = (tag == null ? className : tag);
        String top = "[ (" + className + ":" + lineNumber + ")#" + methodName + " ] ";
        // args is null only when a caller passes a null array explicitly, e.g. debug("t",
        // (Object[]) null).
        if (args == null) {
            logStr = NULL_OBJECT_MESSAGE;
        } else {
            logStr = formatArgs(args);
        }
        return new String[]{TextUtils.isEmpty(finalTag) ? DEFAULT_TAG : finalTag, logStr, top};
    }

    public static void logFile(File file, Object logInfo) {
        writeFile(null, file, null, logInfo);
    }

    public static void logFile(String tag, File file, Object logInfo) {
        writeFile(tag, file, null, logInfo);
    }

    public static void logFile(String tag, File file, String name, Object logInfo) {
        writeFile(tag, file, name, logInfo);
    }

    /**
     * Shares the enabled gate and caller lookup with logWithLevel; name goes to FileLog unchanged
     * and is null from both shorter logFile overloads.
     */
    private static void writeFile(String tag, File file, String name, Object logInfo) {
        if (!enabled) {
            return;
        }
        String[] parts = buildParts(tag, logInfo);
        tag = parts[0];
        String logStr = parts[1];
        String top = parts[2];
        FileLog.printFile(tag, file, name, top, logStr);
    }
}
