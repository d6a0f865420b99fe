/*
 * Drives the trip list and trip screen through TripTesting's helpers, then checks them as laid out
 * and drawn. The first test stores a trip and reopens it so Recover shows, then checks every
 * visible button under the list's button bar and the trip's control section. It also climbs from a
 * gear-dialog field to a ScrollView ancestor. The second test opens the gear and delete dialogs at
 * 360 dp and rates each button's text against the frame with contrastOnFrame.
 */
package com.zenlatix.ghlskippers.trips;

import static com.zenlatix.ghlskippers.Waits.untilStored;
import static com.zenlatix.ghlskippers.trips.TripTesting.latestDialog;
import static com.zenlatix.ghlskippers.trips.TripTesting.newTrip;
import static com.zenlatix.ghlskippers.trips.TripTesting.openFirstTrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.TripActivity;
import com.zenlatix.ghlskippers.activities.TripListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * On Robolectric's default screen, 320 dp wide: the trip list's buttons and the trip screen's
 * control bar, Recover trip shown, each show their whole words; the gear dialog scrolls. At 360 dp:
 * the dialogs on the action bar's dark frame have buttons that read there. Native graphics, for
 * text measured and colours as drawn.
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
        // Waits until the stored trip carries work order 4724, so the trip reopened below is the
        // saved one and not one the background save has not reached yet.
        untilStored(trip.mTrip.getUid(), stored -> stored.getWorkOrder() == 4724);
        trip.mTrip.writeEntity("2000-01-01-0000");
        trip.finish();
        TripActivity reopened = openFirstTrip(list);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.btn_recover).getVisibility());
        // Runs pending layout so widths and text layouts are set before assertWholeWords reads
        // them; a button not yet laid out would fail on width 0.
        shadowOf(Looper.getMainLooper()).idle();
        // The new-trip button's parent, so every sibling button in that bar is checked as well.
        assertWholeWords((View) list.findViewById(R.id.btn_new_trip).getParent());
        assertWholeWords(reopened.findViewById(R.id.section_control));

        reopened.getSupportFragmentManager().findFragmentById(R.id.fragment_gear).requireView().findViewById(R.id.fab_add).performClick();
        ViewParent parent = latestDialog().findViewById(android.R.id.content).findViewWithTag("EscapeRingDiameter").getParent();
        // Stops at the first ScrollView, or at the first parent that is not a View (the window's
        // root), where the assert below then fails.
        while (parent instanceof View && !(parent instanceof ScrollView))
            parent = parent.getParent();
        assertTrue(parent instanceof ScrollView);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void darkFrameDialogsButtonsReadOnTheFrame() throws Exception {
        TripTesting.signIn();
        TripListActivity list = Robolectric.buildActivity(TripListActivity.class).setup().get();
        TripActivity trip = newTrip(list);
        trip.getSupportFragmentManager().findFragmentById(R.id.fragment_gear).requireView().findViewById(R.id.fab_add).performClick();
        AlertDialog gear = latestDialog();
        double cancel = contrastOnFrame(gear, AlertDialog.BUTTON_NEGATIVE);
        double disabledConfirm = contrastOnFrame(gear, AlertDialog.BUTTON_POSITIVE);
        assertTrue("Cancel " + cancel, cancel >= 4.5);
        // Disabled Confirm must still reach 2.5 yet sit more than one unit below Cancel: with
        // Cancel at 7, it must fall from 2.5 up to but not including 6.
        assertTrue("disabled Confirm " + disabledConfirm, disabledConfirm >= 2.5 && disabledConfirm < cancel - 1);
        gear.dismiss();

        trip.onTripDelete(null);
        AlertDialog delete = latestDialog();
        assertTrue(contrastOnFrame(delete, AlertDialog.BUTTON_POSITIVE) >= 4.5);
        assertTrue(contrastOnFrame(delete, AlertDialog.BUTTON_NEGATIVE) >= 4.5);
    }

    /** The contrast of a dialog button's text, as drawn, against the frame at its corner. */
    private static double contrastOnFrame(AlertDialog dialog, int which) {
        // Lets the dialog lay out and draw before its decor is copied into the bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = dialog.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(drawn));
        Button button = dialog.getButton(which);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The pixel one in from the button's top-left corner stands for the frame behind the text;
        // the decor view is the window's root, so window coordinates index the bitmap directly.
        int frame = drawn.getPixel(at[0] + 1, at[1] + 1);
        // Lays a translucent text colour, such as a disabled one, over the frame, so the luminance
        // is that of the colour as seen.
        int text = ColorUtils.compositeColors(button.getCurrentTextColor(), frame);
        double a = ColorUtils.calculateLuminance(text), b = ColorUtils.calculateLuminance(frame);
        // The WCAG contrast ratio: white on black gives (1 + 0.05) / (0 + 0.05) = 21, and two
        // equal colours give 1.
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    /** Every shown button under view is laid out with its text on one line. */
    private static void assertWholeWords(View view) {
        // Hidden and gone buttons are skipped, and a Button's own children are never walked.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            Button button = (Button) view;
            assertTrue(button.getText() + " has no width", button.getWidth() > 0);
            assertEquals(button.getText() + " breaks", 1, button.getLayout().getLineCount());
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                assertWholeWords(((ViewGroup) view).getChildAt(i));
    }
}
