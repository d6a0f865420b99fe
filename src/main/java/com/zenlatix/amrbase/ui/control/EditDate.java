/*
 * A text field that shows a date, or a date and time, and changes only through picker dialogs.
 * Data binding passes the date, limits, time flag and minute interval to bindTextViewDateClicks.
 * It reads the chosen date back through getDate once the listener stored by setDateListener fires.
 * A tap opens a date picker; in time mode a time picker follows, and its result is rounded to the
 * interval.
 */
package com.zenlatix.amrbase.ui.control;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.Date;

public class EditDate extends TextInputEditText {
    /**
     * The date last shown and the value read back by two-way binding; null shows empty text.
     */
    private Date mDate;
    /**
     * Minute step used for rounding picked times; always at least 1.
     */
    private int interval;
    InverseBindingListener mDateChange;

    public EditDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not focusable, so text cannot be typed and changes come only from the dialogs.
        setFocusable(false);
    }

    @InverseBindingAdapter(attribute = "dateText", event = "android:onDateAttrChanged")
    public static Date getDate(EditDate view) {
        return view.mDate;
    }

    @BindingAdapter("android:onDateAttrChanged")
    public static void setDateListener(EditDate view, final InverseBindingListener dateChange) {
        view.mDateChange = dateChange;
    }

    @BindingAdapter({"dateText", "max", "min", "time", "interval"})
    @SuppressWarnings("unused")
    public static void bindTextViewDateClicks(final EditDate textView, final Date date, final Date max, final Date min, final boolean time, final int interval) {
        textView.interval = Math.max(interval, 1);
        setText(textView, date, time);
        // The listener captures the bound date, not mDate, so a picked value becomes the dialog's
        // starting point only after binding calls this method again.
        textView.setOnClickListener(view -> selectDate(textView, date, max, min, time));
    }

    public static void setText(EditDate editDate, Date date, boolean time) {
        editDate.mDate = date;
        if (date != null) {
            if (time)
                editDate.setText(BaseApplication.dateTimeFormat.format(date));
            else
                editDate.setText(BaseApplication.dateFormat.format(date));
        } else {
            editDate.setText("");
        }
    }

    public static void selectDate(EditDate editDate, Date date, Date max, Date min, final boolean time) {
        final Calendar cal = Calendar.getInstance();
        // Copies a set date so the picker writes to a new object and leaves the bound Date
        // untouched; an unset date starts from Utility.startOfDay of now.
        final Date newDate = Utility.isSet(date) ? new Date(date.getTime()) : Utility.startOfDay(new Date());
        cal.setTime(newDate);
        DatePickerDialog datePickerDialog = new DatePickerDialog(editDate.getContext(), (view, year, month, dayOfMonth) -> {
            // The dialog and Calendar both count months from zero, so month passes straight
            // through.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, dayOfMonth);
            newDate.setTime(cal.getTime().getTime());
            if (time) {
                // In time mode nothing is shown yet; the time dialog sets the text and fires the
                // change only after a time is picked, so cancelling it keeps the old value.
                showTimeDialog(editDate, newDate);
            } else {
                setText(editDate, newDate, time);
                // mDateChange exists only when the view is bound through
                // android:onDateAttrChanged; a one-way binding only shows the date.
                if (editDate.mDateChange != null)
                    editDate.mDateChange.onChange();
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        // The limits apply only to the date picker; a time picked afterwards is not checked
        // against them.
        if (min != null)
            datePickerDialog.getDatePicker().setMinDate(min.getTime());
        if (max != null)
            datePickerDialog.getDatePicker().setMaxDate(max.getTime());
        datePickerDialog.show();
    }

    public static void showTimeDialog(final EditDate editDate, final Date date) {
        Context context = editDate.getContext();
        final Calendar cal = Calendar.getInstance();
        if (Utility.isSet(date))
            cal.setTime(date);
        else
            cal.setTime(Utility.nearestMinuteNow());
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, (view, hourOfDay, minute) -> {
            // Keeps the picked year, month and day and replaces only hour and minute; seconds and
            // milliseconds keep whatever cal already held.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hourOfDay, minute);
            setText(editDate, Utility.getRoundedMinute(cal.getTime(), editDate.interval), true);
            if (editDate.mDateChange != null)
                editDate.mDateChange.onChange();
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

        // Styling waits for the show listener because the dialog's buttons exist only after it is
        // shown.
        timePickerDialog.setOnShowListener(di -> {
            formatButton(di, DialogInterface.BUTTON_POSITIVE);
            formatButton(di, DialogInterface.BUTTON_NEGATIVE);
        });
        timePickerDialog.show();
    }

    private static void formatButton(DialogInterface d, int whichButton) {
        final Button button = ((AlertDialog) d).getButton(whichButton);
        if (button != null) {
            button.setBackgroundResource(android.R.drawable.list_selector_background);
        }
    }
}
