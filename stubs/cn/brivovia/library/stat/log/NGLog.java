/* Stand-in for the maker's logging library: a named logger that writes to android.util.Log. */
package cn.brivovia.library.stat.log;

import android.util.Log;

public class NGLog {

    private final String tag;

    private NGLog(String tag) {
        this.tag = tag;
    }

    public static NGLog createNGLog(String name) {
        return new NGLog(name);
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void e(String message) {
        Log.e(tag, message);
    }

    public void e(Throwable throwable, String message) {
        Log.e(tag, message, throwable);
    }
}
