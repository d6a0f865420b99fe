/*
 * A Runnable carrying mutable progress and max counts whose own run does nothing.
 */
package com.zenlatix.amrbase.utility;

public class ProgressRunnable implements Runnable {
    public int progress = 0;
    public int max = 0;

    public ProgressRunnable() {
    }

    @Override
    public void run() {

    }
}
