package com.zenlatix.ghlskippers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs the main looper until a condition holds: loads, saves and server calls run on other threads
 * and post their results to it.
 */
public final class Waits {
    public static void until(long timeoutMillis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until the trip as stored shows the change, and returns it: Entity.save gathers a trip's
     * saves for 500 ms and then stores it on a Timer thread.
     */
    public static Trip untilStored(String tripUid, Predicate<Trip> showsTheChange) {
        Trip[] stored = new Trip[1];
        until(15000, () -> (stored[0] = Trip.get(tripUid)) != null && showsTheChange.test(stored[0]));
        return stored[0];
    }

    /**
     * Waits until no earlier snackbar stands in SnackbarManager, which is one for the whole run. A
     * snackbar that an earlier screen or test left shown stays its current one; a new snackbar
     * waits behind it until it has gone, and is held only weakly meanwhile, so a garbage collection
     * then loses it for good. A snackbar of the test's own, held here, takes the earlier one's
     * place and is then dismissed.
     */
    public static void untilNoSnackbarStands() {
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        Snackbar own = Snackbar.make(parent, "", Snackbar.LENGTH_INDEFINITE);
        own.show();
        until(15000, own::isShown);
        own.dismiss();
        until(15000, () -> !own.isShownOrQueued());
    }
}
