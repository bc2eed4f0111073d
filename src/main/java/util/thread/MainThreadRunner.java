/*
 * Queues a runnable on the main looper, so it runs later, even when called from that thread.
 */
package util.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {

    public static void runOnMainThread(Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }
}
