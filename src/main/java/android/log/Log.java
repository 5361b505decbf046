/*
 * Thin wrapper over android.util.Log that adds optional String.format formatting and a default
 * tag. Each level method either formats msg with its arguments, or passes a Throwable with an
 * empty or unformatted message. Overloads without a tag log under "Log". Formatting never throws:
 * a null message becomes "null", and a pattern that does not fit its arguments is logged as
 * written.
 */
package android.log;

/**
 * 日志工具: a wrapper over {@link android.util.Log}. The message is a {@link String#format} pattern
 * when arguments follow it; without arguments it is logged as it is.
 */
public final class Log {

    private static final String TAG = "Log";

    private Log() {
    }

    /**
     * Formats the message; a pattern that does not fit its arguments is logged unformatted.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        // Without arguments format is not called, so a message holding a literal percent sign,
        // such as "50%", is logged unchanged.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    /****************************************************************************************************
     * debug
     ****************************************************************************************************/
    public static void d(String msg) {
        // Passed no arguments, so msg is never read as a pattern.
        android.util.Log.d(TAG, format(msg));
    }

    public static void d(String tag, String msg, Object... args) {
        android.util.Log.d(tag, format(msg, args));
    }

    public static void d(String tag, Throwable tr) {
        // With an empty message, the line carries the stack trace of tr.
        android.util.Log.d(tag, "", tr);
    }

    public static void d(Throwable tr) {
        android.util.Log.d(TAG, "", tr);
    }

    /****************************************************************************************************
     * info
     ****************************************************************************************************/
    public static void i(String tag, String msg, Object... args) {
        android.util.Log.i(tag, format(msg, args));
    }

    public static void i(String tag, Throwable tr) {
        android.util.Log.i(tag, "", tr);
    }

    /****************************************************************************************************
     * verbose
     ****************************************************************************************************/
    public static void v(String tag, String msg, Object... args) {
        android.util.Log.v(tag, format(msg, args));
    }

    public static void v(String tag, Throwable tr) {
        android.util.Log.v(tag, "", tr);
    }

    public static void v(Throwable tr) {
        android.util.Log.v(TAG, "", tr);
    }

    /****************************************************************************************************
     * warn
     ****************************************************************************************************/
    public static void w(String tag, String msg, Object... args) {
        android.util.Log.w(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Throwable tr) {
        // With a Throwable no arguments reach format, so msg is logged as written.
        android.util.Log.w(tag, format(msg), tr);
    }

    public static void w(String tag, Throwable tr) {
        android.util.Log.w(tag, "", tr);
    }

    /****************************************************************************************************
     * error
     ****************************************************************************************************/
    public static void e(String msg) {
        android.util.Log.e(TAG, format(msg));
    }

    public static void e(String tag, String msg, Object... args) {
        android.util.Log.e(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, format(msg), tr);
    }

    public static void e(String tag, Throwable tr) {
        android.util.Log.e(tag, "", tr);
    }

    public static void e(Throwable tr) {
        android.util.Log.e(TAG, "", tr);
    }

    /**
     * 打印调用栈: logs the frames that led to the caller of this method.
     */
    public static void printCalledStackTrace(String tag) {
        // A Throwable created here captures the current stack without being thrown.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        StringBuilder trace = new StringBuilder("called stack trace:");
        // Frame 0 is this method itself, so the loop starts at 1 with its caller and runs out to
        // the thread's entry point.
        for (int i = 1; i < elements.length; i++) {
            trace.append("\n\tat ").append(elements[i]);
        }
        // Logged at debug level as one message, with each frame on its own line.
        android.util.Log.d(tag, trace.toString());
    }

}
