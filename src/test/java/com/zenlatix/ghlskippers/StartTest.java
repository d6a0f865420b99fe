/*
 * Builds the launcher's sign-in activity under Robolectric and walks its window's view tree to
 * gather the text a user would see. It prints that text, checks that the expected labels are there
 * and checks that the change-password button is hidden. collectShownText does the walk, and its
 * rules decide what counts as shown.
 */
package com.zenlatix.ghlskippers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zenlatix.ghlskippers.activities.AuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does and prints what the sign-in screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheSignInScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the views are in place as they would be on screen.
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();

        List<String> shown = new ArrayList<>();
        collectShownText(activity.getWindow().getDecorView(), shown);
        System.out.println("Sign-in screen shows: " + shown);

        assertTrue(shown.contains("GHL Skippers"));
        assertTrue(shown.contains("Email"));
        assertTrue(shown.contains("Password"));
        assertTrue(shown.contains("SIGN IN") || shown.contains("Sign in"));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_change_password).getVisibility());
    }

    static void collectShownText(View view, List<String> shown) {
        // A view that is not VISIBLE is skipped along with its whole subtree, because the return
        // comes before the recursion.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            shown.add(((TextInputLayout) view).getHint().toString());
        } else if (view instanceof TextView && !(view.getParent().getParent() instanceof TextInputLayout)) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) shown.add(text.getText().toString());
            else if (text.getHint() != null) shown.add(text.getHint().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectShownText(group.getChildAt(i), shown);
        }
    }
}
