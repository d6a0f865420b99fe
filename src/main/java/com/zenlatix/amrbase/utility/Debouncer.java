/*
 * Debounces calls to one Callback with java.util.Timer. In trailing mode each call cancels the
 * pending timer and reschedules, so the callback runs once, on the timer thread, after delay ms
 * with no further call. In leading mode the first call runs at once on the caller's thread and
 * sets a lock for delay ms.
 */
package com.zenlatix.amrbase.utility;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Debouncer {
    private final Callback callback;
    private final long delay;
    private Timer timer;
    private boolean isLocked;
    private boolean isPrelag;

    public Debouncer(Callback callback, long delay) {
        this.callback = callback;
        this.delay = delay;
    }

    public Debouncer(Callback callback, int delay, boolean prelag) {
        this.callback = callback;
        this.delay = delay;
        this.isPrelag = prelag;
    }

    /**
     * The varargs array is passed on as a single Object, so the callback receives the array
     * itself.
     */
    public void call(final Object... args) {
        if (isPrelag)
            processPrelag(args);
        else
            processPostlag(args);
    }

    private void processPrelag(final Object arg) {
        if (!isLocked) {
            callback.call(arg);
            isLocked = true;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isLocked = false;
                }
            }, delay);
        } else {
            // A call during the lock goes through processPostlag, which cancels the unlock task;
            // the trailing task then clears the lock instead.
            processPostlag(arg);
        }
    }

    private void processPostlag(final Object arg) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    callback.call(arg);
                    isLocked = false;
                    if (arg != null) {
                        Log.d("Debouncer", "Execute: " + arg);
                    }
                } catch (Exception ex) {
                    Log.e("Debouncer", "Callback failed", ex);
                }
            }
        }, delay);
    }
}
