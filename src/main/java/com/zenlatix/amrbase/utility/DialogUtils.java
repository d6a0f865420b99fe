package com.zenlatix.amrbase.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.businessobjects.EntityForm;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.ui.controls.ValidationItemListAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.Locale;

/**
 * Helper to simplify creating AlertDialogs. <br/>
 * <br/>
 * General usage: 
 * 				<ol>
 * 				<li>Call one of the show methods in this class to display a dialog.</li>
 * 				<li>Implement an OnClickListener to handle user interaction with the dialog</li>
 * 				</ol>
 */
public class DialogUtils {

	/**
	 * A listener to encapsulate keyboard opened and closed points to extend the
	 * functionality of the keyboard through the activity.
	 */
	public interface KeyboardListener {
		/**
		 * Called after these helpers show a dialog and from hideKeyboard, for activities that
		 * implement this interface.
		 */
		public void keyboardOpened(EditText editText);
		public void keyboardClosed();
	}

    /**
     * Creates an AlertDialog to display a message
     *
     * @param c
     *            The context to create the dialog in (normally the calling
     *            activity)
     * @param message
     *            The message to show in the dialog
     * @return The created AlertDialog
     */
	public static AlertDialog showInfo(Context c, int message) {
        AlertDialog dlg = new AlertDialog.Builder(c)
                .setMessage(message)
                .create();
        dlg.show();
		return dlg;
	}

    /**
     * Creates an AlertDialog to display a message
     *
     * @param c
     *            The context to create the dialog in (normally the calling
     *            activity)
     * @param message
     *            The message to show in the dialog
     * @return The created AlertDialog
     */
    public static AlertDialog showInfo(Context c, String message) {
        AlertDialog dlg = new AlertDialog.Builder(c)
                .setMessage(message)
                .create();
        dlg.show();
        return dlg;
    }

    /**
     * Creates an AlertDialog with a form that lets the user edit the entity.
     *
     * @param context
     *            The context to create the dialog in (normally the calling
     *            activity)
     * @param source
     *            The entity used to fill the form
     * @param destination
     *            The destination entity for form data
     * @param hideDelete
     *            true to hide the Delete button
     * @param validate
     *            true to check the source entity for errors before
     *            enabling the Confirm button and to show a Cancel button;
     *            false to always enable the Confirm button
     * @param title
     *            The title for the dialog
     * @param layoutID
     *            The ID of the layout to use for the dialog (e.g. R.layout.*)
     * @param listener
     *            A listener to handle clicks
     * @return The created AlertDialog, or null if there is no activity or action bar
     */
    public static AlertDialog showInfo(final AppCompatActivity context,
                                       final IEntity source,
                                       IEntity destination,
                                       boolean hideDelete,
                                       boolean validate,
                                       String title,
                                       int layoutID,
                                       DialogInterface.OnClickListener listener) {
        // The builder uses the action bar's themed context, so an activity without a support
        // action bar gets no dialog.
        if (context == null || context.getSupportActionBar() == null)
            return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context
                .getSupportActionBar().getThemedContext());
        builder.setTitle(title);
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflated with a null parent because the builder attaches the view to the dialog itself.
        View view = inflater.inflate(layoutID, null);
        builder.setView(view);
        builder.setCancelable(true);
        // All buttons share one listener, which must tell them apart by the which argument. Cancel
        // exists only in validating mode.
        if (validate) {
            builder.setPositiveButton(R.string.confirm, listener);
            builder.setNegativeButton(R.string.cancel, listener);
        } else
            builder.setPositiveButton(R.string.confirm, listener);
        if (!hideDelete)
            builder.setNeutralButton(R.string.delete, listener);

        // Hides the keyboard however the dialog closes, whether by button, back or touch outside.
        builder.setOnDismissListener(d -> hideKeyboard(context));
        AlertDialog dialog = builder.create();
        new EntityForm(view, source, destination);
        dialog.show();
        if (context instanceof KeyboardListener)
            ((KeyboardListener) context).keyboardClosed();
        // getButton returns null until the dialog is shown, so enabling Confirm must follow
        // dialog.show().
        if (validate) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
                    source.validate().size() == 0);
            // This method never removes the listener. The isShowing check keeps later property
            // changes from touching a dismissed dialog.
            source.addPropertyChangeListener(evt -> {
                if (dialog.isShowing())
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setEnabled(source.validate().size() == 0);
            });
        }
        return dialog;
    }

    /**
     * Creates an AlertDialog that will display the provided layout in an
     * AlertDialog. The layout may be any type.
     *
     * @param context
     *            The context to create the dialog in (normally the calling
     *            activity)
     * @param title
     *            The title for the dialog
     * @param layoutID
     *            The ID of the layout to use for the dialog (e.g. R.layout.*)
     * @return The created AlertDialog, or null if there is no activity or action bar
     */
    public static AlertDialog showLayout(final AppCompatActivity context,
                                         String title,
                                         int layoutID) {
        if (context == null || context.getSupportActionBar() == null)
            return null;
        // Unlike the entity form, this hides the keyboard before showing rather than on dismiss.
        hideKeyboard(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context
                .getSupportActionBar().getThemedContext());
        builder.setTitle(title);
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(layoutID, null);
        builder.setView(view);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        if (context instanceof KeyboardListener)
            ((KeyboardListener) context).keyboardClosed();
        return dialog;
    }

    /**
     * Opens an AlertDialog to ask the user to confirm deletion. Use a
     * listener to handle the result
     *
     * @param context
     *            The context to create the dialog in (normally the calling
     *            activity)
     * @param entity
     *            The entity to delete. The class name and display text will be
     *            used in the prompt.
     * @param listener
     *            The listener to handle the delete action
     */
    public static void showDelete(AppCompatActivity context,
                                  IEntity entity,
                                  DialogInterface.OnClickListener listener) {
        if (context == null || context.getSupportActionBar() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context
                .getSupportActionBar().getThemedContext());
        builder.setTitle(R.string.delete);
        // The prompt joins the split class simple name and the display text. Cache.getString gives
        // "" if the cache has no context.
        builder.setMessage(Cache.getString(
                R.string.format_delete_confirm,
                Utility.splitOnCamelCase(entity.getClass().getSimpleName()) + ": " + entity.getDisplay()));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.delete, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        builder.show();
    }

    /**
     * Creates an AlertDialog to display a message with the Hide button to hide
     * the dialog and provide no action.
     *
     * @param c
     *            The context to create the dialog in (normally the calling
     *            activity)
     * @param title
     *            The title of the dialog
     * @param message
     *            The message to show in the dialog
     * @return The AlertDialog that was created, or null if there is no activity or action bar
     */
	public static AlertDialog showInfo(AppCompatActivity c, String title, String message) {
        if (c == null || c.getSupportActionBar() == null)
            return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(c
                .getSupportActionBar().getThemedContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        // A null listener makes Hide only dismiss the dialog.
        builder.setNegativeButton(R.string.hide, null);
		return builder.show();
	}

    /**
     * Prompts the user with a confirmation dialog box with Yes and No buttons.
     * The provided listener will handle the user's decision.
     *
     * @param context
     *            The context to create the dialog in (normally the calling
     *            activity)
     * @param prompt
     *            The title of the dialog box
     * @param message
     *            The message below the prompt
     * @param listener
     *            The listener to handle the user's result
     */
    public static void showConfirm(Context context,
                                   String prompt, String message,
                                   DialogInterface.OnClickListener listener) {
        // Uses the given context directly, so unlike the other builders it needs no action bar.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(prompt);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, listener);
        builder.setNegativeButton(R.string.no, listener);
        builder.show();
    }

    /**
     * Displays all errors and warnings from the provided lists
     *
     * @param activity
     * @param listErrors
     * @param listWarnings
     * @param validationClickListener A listener for clicking on a validation item for special handling
     * @return The dialog that was shown
     */
    public static AlertDialog onShowValidations(AppCompatActivity activity,
                                                List<ValidationItem> listErrors,
                                                List<ValidationItem> listWarnings,
                                                ValidationItemListAdapter.ViewHolder.ValidationItemListener validationClickListener) {
        // Only an OK button is shown, with no button listener.
        return onShowValidations(activity, listErrors, listWarnings, validationClickListener, null, null, null, null);
    }
    /**
     * Displays all errors and warnings from the provided lists
     *
     * @param activity
     * @param errors
     * @param warnings
     * @param validationClickListener A listener for clicking on a validation item for special handling
     * @param positive (nullable) The text label for the confirm button
     * @param neutral (nullable) The text label for the neutral button
     * @param negative (nullable) The text label for the cancel button
     * @param dialogClickListener (nullable) A click listener for when dialog buttons are pressed. This
     *                            is not for validation item clicks
     *
     * @return The dialog that was shown
     */
    public static AlertDialog onShowValidations(AppCompatActivity activity,
                                                List<ValidationItem> errors,
                                                List<ValidationItem> warnings,
                                                ValidationItemListAdapter.ViewHolder.ValidationItemListener validationClickListener,
                                                String positive,
                                                String neutral,
                                                String negative,
                                                DialogInterface.OnClickListener dialogClickListener){
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_validations, null);

        // A null or empty list hides its title. The list view is left empty.
        if (errors != null && errors.size() > 0){
            RecyclerView listErrorsList = view.findViewById(R.id.list_errors);
            // Errors get colour 0 and warnings R.color.amrOrangeDark, so the adapter can tell the
            // two lists apart.
            ValidationItemListAdapter adapter = new ValidationItemListAdapter(activity,
                    0,
                    errors,
                    validationClickListener);
            listErrorsList.setAdapter(adapter);
            listErrorsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
        else {
            view.findViewById(R.id.title_errors).setVisibility(View.GONE);
        }

        if (warnings != null && warnings.size() > 0) {
            RecyclerView listWarningsList = view.findViewById(R.id.list_warnings);
            ValidationItemListAdapter adapter = new ValidationItemListAdapter(activity,
                    R.color.amrOrangeDark,
                    warnings,
                    validationClickListener);
            listWarningsList.setAdapter(adapter);
            listWarningsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
        else {
            view.findViewById(R.id.title_warnings).setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setView(view)
            .setCancelable(true);
        // There is always a positive button, labelled OK unless given a label. Neutral and
        // negative appear only when their labels are non-null.
        if (positive != null)
            builder.setPositiveButton(positive, dialogClickListener);
        else
            builder.setPositiveButton(android.R.string.ok, dialogClickListener);

        if (neutral != null)
            builder.setNeutralButton(neutral, dialogClickListener);
        if (negative != null)
            builder.setNegativeButton(negative, dialogClickListener);
        return builder.show();
    }

    /**
     * Displays a popup for a gps-like location request. It separates latitude and longitude into
     * degrees, minutes, and minutes decimal. The callback receives the location only if the
     * user saves.
     *
     * @param activity The activity to render the dialog
     * @param latitude Initial starting point for the latitude
     * @param longitude Initial starting point for the longitude
     * @param title The dialog title
     * @param showWarning True to show the label that no GPS location is available
     * @param callback To handle dialog output and data
     * @see Callback
     */
    public static void showGetLocation(final AppCompatActivity activity,
                                       final double latitude,
                                       final double longitude,
                                       String title,
                                       boolean showWarning,
                                       final Callback callback) {
        // Latitude and longitude are each edited as degrees, whole minutes and two digits of
        // minute decimals. Focus moves on by itself as each field fills.
        if (activity == null || activity.getSupportActionBar() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.getSupportActionBar().getThemedContext());
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View locationView = inflater.inflate(R.layout.dialog_location, null);
        builder.setTitle(title);
        builder.setView(locationView);
        builder.setCancelable(true);

        locationView.findViewById(R.id.lbl_no_gps_location).setVisibility(showWarning ? View.VISIBLE : View.GONE);
        final EditText txtDegLat = locationView.findViewById(R.id.txt_degrees_lat);
        final EditText txtMinLat = locationView.findViewById(R.id.txt_minutes_lat);
        final EditText txtMinDeciLat = locationView.findViewById(R.id.txt_minutes_decimal_lat);
        final EditText txtDegLong = locationView.findViewById(R.id.txt_degrees_long);
        final EditText txtMinLong = locationView.findViewById(R.id.txt_minutes_long);
        final EditText txtMinDeciLong = locationView.findViewById(R.id.txt_minutes_decimal_long);
        txtDegLat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Latitude degrees advance at two digits, or three with a leading minus, e.g. "45"
                // or "-45".
                if (s.length() >= 3 ||
                        (s.length() >= 2 && s.charAt(0) != '-'))
                    txtMinLat.requestFocus();
            }
        });
        txtMinLat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Whole minutes advance after two digits, e.g. "07".
                if (s.length() >= 2)
                    txtMinDeciLat.requestFocus();
            }
        });
        txtMinDeciLat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 2)
                    txtDegLong.requestFocus();
            }
        });
        txtDegLong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Longitude degrees allow one more digit, e.g. "123" or "-123".
                if (s.length() >= 4 ||
                        (s.length() >= 3 && s.charAt(0) != '-'))
                    txtMinLong.requestFocus();
            }
        });
        txtMinLong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Uses == 2 where the other fields use >= 2, so a field that jumps past two
                // characters at once does not advance.
                if (s.length() == 2)
                    txtMinDeciLong.requestFocus();
            }
        });
        txtMinDeciLong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The last field hides the keyboard once it holds two digits.
                if (s.length() >= 2)
                    hideKeyboard(activity);
                // Longer input is cut to two characters. The setText re-runs this watcher with
                // length 2, which does not cut again, so it does not loop.
                if (s.length() > 2) {
                    txtMinDeciLong.setText(s.subSequence(0, 2));
                    txtMinDeciLong.setSelection(2);
                }
            }
        });
        // One listener serves Save and Cancel. Only Save reaches the callback, so cancelling never
        // calls it.
        DialogInterface.OnClickListener onSave = (dialogInterface, i) -> {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                // The provider name is only a label on the Location.
                Location location = new Location("self");
                try {
                    // If either coordinate fails to parse, both are reset to the initial values,
                    // so input is never mixed with the original point.
                    location.setLatitude(LocationUtility.getCombineDegreesMinutes(
                            txtDegLat.getText().toString(),
                            txtMinLat.getText().toString(),
                            txtMinDeciLat.getText().toString()));
                    location.setLongitude(LocationUtility.getCombineDegreesMinutes(
                            txtDegLong.getText().toString(),
                            txtMinLong.getText().toString(),
                            txtMinDeciLong.getText().toString()));
                } catch (Exception ex) {
                    // Fall back to the initial location on invalid input
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                }
                callback.call(location);
            }
        };

        builder.setPositiveButton(R.string.save, onSave);
        builder.setNegativeButton(R.string.cancel, onSave);
        builder.setOnDismissListener(dialogInterface -> hideKeyboard(activity));

        // Fields are filled after the watchers are attached, so this filling itself moves focus
        // and can hide the keyboard. The (int) cast truncates toward zero, e.g. -45.7 becomes
        // "-45".
        txtDegLat.setText(String.valueOf((int) latitude));
        txtMinLat.setText(String.valueOf((int) LocationUtility.getMinutes(latitude)));
        // %02d pads to two digits, e.g. 5 becomes "05". Locale.CANADA keeps the digits independent
        // of the device locale.
        txtMinDeciLat.setText(String.format(Locale.CANADA, "%02d", LocationUtility.getMinutesDecimal(latitude)));
        txtDegLong.setText(String.valueOf((int) longitude));
        txtMinLong.setText(String.valueOf((int) LocationUtility.getMinutes(longitude)));
        txtMinDeciLong.setText(String.format(Locale.CANADA, "%02d", LocationUtility.getMinutesDecimal(longitude)));
        builder.show();
        // Returns focus to the first field after the watchers moved it while the fields were
        // filled.
        txtDegLat.requestFocus();
        if (activity instanceof KeyboardListener)
            ((KeyboardListener) activity).keyboardOpened(txtDegLat);
    }

    /**
     * Hides the keyboard from the current activity
     *
     * @param activity The activity where the keyboard lives
     */
	public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With nothing focused, a new View is created so there is a view to take a window token
        // from. Otherwise focus is cleared first.
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        else
            view.clearFocus();
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Notifies the listener even if no keyboard was open.
        if (activity instanceof KeyboardListener)
            ((KeyboardListener) activity).keyboardClosed();
	}

    /** Tests if the activity has any open dialog fragments.
     *
     * @param activity
     * @return TRUE if there are any open dialogs
     */
    public static boolean hasOpenedDialogs(FragmentActivity activity){
        // Only fragments directly in the activity's manager are checked. Dialog fragments nested
        // as child fragments are not found.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof DialogFragment) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showSnackbarColor(Snackbar snack){
        snack.show();
    }
}
