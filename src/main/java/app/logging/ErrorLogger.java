/*
 * Writes an exception to the Android log at info level under the tag applog: a line with its
 * string form and message, then a line per stack frame.
 */
package app.logging;

import android.util.Log;

import com.selvetra.ks.NativeNames;
import com.selvetra.ks.StringTable;

public final class ErrorLogger {
    /**
     * Static and false by default, so logging stays off until a caller sets it.
     */
    public static boolean enabled;

    public static void logException(Exception e) {
        log(null, e);
    }

    public static void log(String prefix, Exception e) {
        if (enabled) {
            // A null prefix yields an empty header, so lines then carry no prefix text.
            String header = prefix == null ? "" : new StringBuilder().insert(0, StringTable.get("")).append(prefix).append(NativeNames.get("")).toString();
            Log.i("applog", new StringBuilder().insert(0, header).append(StringTable.get("")).append(e.toString()).append(NativeNames.get("")).append(e.getMessage()).toString());
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                Log.i("applog", new StringBuilder().insert(0, header).append(StringTable.get("")).append(stackTraceElement.getClassName()).append(NativeNames.get("")).append(stackTraceElement.getMethodName()).append(StringTable.get("")).append(stackTraceElement.getFileName()).append(NativeNames.get("")).append(stackTraceElement.getLineNumber()).append(StringTable.get("")).toString());
            }
        }
    }
}
