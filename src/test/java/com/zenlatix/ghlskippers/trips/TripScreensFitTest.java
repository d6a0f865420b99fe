package com.zenlatix.ghlskippers.trips;

import static com.zenlatix.ghlskippers.trips.TripTesting.latestDialog;
import static com.zenlatix.ghlskippers.trips.TripTesting.newTrip;
import static com.zenlatix.ghlskippers.trips.TripTesting.openFirstTrip;
import static com.zenlatix.ghlskippers.trips.TripTesting.waitForSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.TripActivity;
import com.zenlatix.ghlskippers.activities.TripListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * On Robolectric's default screen, 320 dp wide: the trip list's buttons and the trip screen's
 * control bar, Recover trip shown, each show their whole words; the gear dialog scrolls. Native
 * graphics, for text measured as drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripScreensFitTest {

    @Test
    public void buttonsShowTheirWholeWordsAndTheGearDialogScrolls() throws Exception {
        TripTesting.signIn();
        TripListActivity list = Robolectric.buildActivity(TripListActivity.class).setup().get();
        TripActivity trip = newTrip(list);
        ((EditText) trip.findViewById(R.id.txt_work_order)).setText("4724");
        waitForSave();
        trip.mTrip.writeEntity("2000-01-01-0000");
        trip.finish();
        TripActivity reopened = openFirstTrip(list);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.btn_recover).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertWholeWords((View) list.findViewById(R.id.btn_new_trip).getParent());
        assertWholeWords(reopened.findViewById(R.id.section_control));

        reopened.getSupportFragmentManager().findFragmentById(R.id.fragment_gear).requireView().findViewById(R.id.fab_add).performClick();
        ViewParent parent = latestDialog().findViewById(android.R.id.content).findViewWithTag("EscapeRingDiameter").getParent();
        while (parent instanceof View && !(parent instanceof ScrollView))
            parent = parent.getParent();
        assertTrue(parent instanceof ScrollView);
    }

    /** Every shown button under view is laid out with its text on one line. */
    private static void assertWholeWords(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            Button button = (Button) view;
            assertTrue(button.getText() + " has no width", button.getWidth() > 0);
            assertEquals(button.getText() + " breaks", 1, button.getLayout().getLineCount());
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                assertWholeWords(((ViewGroup) view).getChildAt(i));
    }
}
