package torrolor.face.downloader.mobile.crash;

import android.util.Log;

/**
 * Uncaught-exception handler that the screens install: it records the crash in the log under
 * its tag and hands on to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final String tag;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(String tag) {
        this.tag = tag;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler" + tag, "Crash in thread " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
