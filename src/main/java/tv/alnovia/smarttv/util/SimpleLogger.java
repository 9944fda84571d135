/*
 * Writes to Android's log under a fixed tag, splitting text longer than 2048 characters into
 * several entries. Each level method forwards to largeLog while the isProducation constant is
 * false, which it is here. All methods are synchronized on the instance, so the chunks of one call
 * are not interleaved with other calls on the same logger.
 */
package tv.alnovia.smarttv.util;

import android.util.Log;

public class SimpleLogger {
    private static final int LOGGER_ENTRY_MAX_LEN = 2048;
    private String tag;
    private static final boolean isProducation = false;

    public SimpleLogger(String tag) {
        this.tag = tag;
    }

    public synchronized void e(String message) {
        if (!isProducation)
            largeLog(Log.ERROR, message, null);
    }

    public synchronized void e(String message, Throwable th) {
        if (!isProducation)
            largeLog(Log.ERROR, message, th);
    }

    public synchronized void w(String message) {
        if (!isProducation)
            largeLog(Log.WARN, message, null);
    }

    public synchronized void w(String message, Throwable th) {
        if (!isProducation)
            largeLog(Log.WARN, message, th);
    }

    public synchronized void i(String message) {
        if (!isProducation)
            largeLog(Log.INFO, message, null);
    }

    public synchronized void i(String message, Throwable th) {
        if (!isProducation)
            largeLog(Log.INFO, message, th);
    }

    public synchronized void largeLog(int priority, String message, Throwable th) {
        if (message == null && th == null) {
            Log.println(priority, tag, message);
        } else {
            final StringBuilder builder = new StringBuilder();
            // A null message with a throwable is appended as the text "null".
            builder.append(message);
            builder.append('\n');
            // A null throwable yields an empty trace, leaving just the message and a newline.
            builder.append(Log.getStackTraceString(th));
            // Splits in 2048-character pieces by recursion, so 5000 characters log as 2048, then
            // 2048, then the rest. The recursive call passes no throwable because the trace is
            // already in the text.
            if (builder.length() > LOGGER_ENTRY_MAX_LEN) {
                Log.println(priority, tag,
                        builder.substring(0, LOGGER_ENTRY_MAX_LEN));
                largeLog(priority, builder.substring(LOGGER_ENTRY_MAX_LEN), null);
            } else {
                Log.println(priority, tag, builder.toString());
            }
        }
    }

    public synchronized void d(String message) {
        if (!isProducation)
            largeLog(Log.DEBUG, message, null);
    }

    public synchronized void d(String message, Throwable th) {
        if (!isProducation)
            largeLog(Log.DEBUG, message, th);
    }

    public synchronized void v(String message) {
        if (!isProducation)
            largeLog(Log.VERBOSE, message, null);
    }

    public synchronized void v(String message, Throwable th) {
        if (!isProducation)
            largeLog(Log.VERBOSE, message, th);
    }
}
