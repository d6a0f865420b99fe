/*
 * A non-focusable text field that edits a date, or a date and time when timeSelect is set. Tapping
 * opens DatePickerDialog and then, in time mode, CustomTimePickerDialog; tapping the end compound
 * drawable asks to clear the value. Picks and clears are dispatched to registered listeners as
 * FieldChanged events. The displayed text and dateValue change only through updateField, which
 * normalises the date, renders it and runs validate. Both pickers start from dateValue, falling
 * back to the current time rounded to the nearest minute.
 */
package com.zenlatix.amrbase.ui.controls;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateSelect extends TextInputEditText implements ICustomComponent {
    private String entityFieldName;
    private String validations;

    /**
     * Normalised date from the last updateField call; it seeds both pickers and is not changed by
     * a pick itself.
     */
    private Date dateValue;
    private boolean timeSelect;
    private int timePickerInterval;

    private final List<IFieldChangedListener> fieldChangedListeners = new ArrayList<>();

    public DateSelect(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle );
        // Without focus no keyboard opens, so input comes only from the pickers and the clear
        // action.
        setFocusable(false);
        // If reading attributes throws, fields keep Java defaults (null, false, 0) and the tag is
        // not set.
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AmrControls, 0, 0);
            entityFieldName = a.getString(R.styleable.AmrControls_entityFieldName);
            timeSelect = a.getBoolean(R.styleable.AmrControls_timeSelect, false);
            timePickerInterval = a.getInteger(R.styleable.AmrControls_timePickerInterval, 1);
            validations = a.getString(R.styleable.AmrControls_validations);
            a.recycle();
            setTag(entityFieldName);
        }
        catch (Exception ex){
            Log.e("DateSelect", "DateSelect", ex);
        }
    }
    public String getEntityFieldName(){
        return entityFieldName;
    }

    public boolean getTimeSelect(){
        return timeSelect;
    }

    /**
     * Re-renders the current value in the new mode; with no value yet only validation runs.
     */
    public void setTimeSelect(boolean timeSelect){
        this.timeSelect = timeSelect;
        updateField(dateValue);
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    /**
     * Only ACTION_UP is handled here and is always consumed; other actions go to the normal
     * text-field handling.
     */
    public boolean onTouchEvent (MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_UP) {
            boolean userClickedClear = false;
            Drawable[] drawables = this.getCompoundDrawables();

            if(drawables != null && drawables.length == 4 && drawables[2] != null) {
                final int X = (int) event.getX();
                final int Y = (int) event.getY();

                // Hit zone runs from the end drawable's left edge to the right edge over the full
                // height. Example: width 400, right padding 16, drawable width 48 gives X from 336
                // to 400.
                userClickedClear = (X >= (this.getWidth() - this.getPaddingRight() - this.getCompoundDrawables()[2].getIntrinsicWidth()))
                        && X <= (this.getWidth())
                        && Y >= 0
                        && Y <= (this.getBottom() - this.getTop());
            }
            if (userClickedClear) {
                // Clear
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                // A TextInputEditText sits in a frame inside TextInputLayout, so the grandparent
                // is checked for the hint used as title.
                if (getParent().getParent() instanceof TextInputLayout) {
                    CharSequence title = ((TextInputLayout) getParent().getParent()).getHint();
                    alert.setTitle(title);
                }
                else
                {
                    alert.setTitle(getHint());
                }
                alert.setMessage(R.string.clearfield);
                alert.setCancelable(true);
                alert.setPositiveButton(android.R.string.yes, (dialog, which) ->
                {
                    // Clearing writes epoch zero rather than null, both into the field and into
                    // the event sent to listeners.
                    updateField(new Date(0));
                    fireFieldChangedEvent(new FieldChanged(DateSelect.this.getField(), entityFieldName, new Date(0)));
                });
                alert.setNegativeButton(android.R.string.no, null);
                alert.show();
            }
            // A tap outside the clear zone opens the date picker only if the field is enabled and
            // clickable.
            if(!userClickedClear && isEnabled() && isClickable()) {
                showDatePicker();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rules are semicolon-separated, and only "required" is checked, case-insensitively, against
     * empty text. Any exception is logged and the field counts as valid, with the error cleared.
     */
    public boolean validate(){
        try {
            if (validations != null) {
                for (String rule : validations.split(";")) {
                    if (rule.toLowerCase(Locale.getDefault()).equals("required")) if (this.getText().length() == 0) {
                        this.setError(this.getResources().getString(R.string.err_required));
                        return false;
                    }
                }
            }

        }
        catch (Exception e){
            Log.e("DateSelect", "validate", e);
        }

        this.setError(null);
        return true;
    }

    @Override
    public void setError(CharSequence error){
        // Errors go to the enclosing TextInputLayout when there is one, otherwise to the field
        // itself.
        if(this.getParent().getParent() instanceof TextInputLayout) {
            ((TextInputLayout) this.getParent().getParent()).setError(error);
        }
        else {
            super.setError(error);
        }
    }

    protected void showDatePicker(){
        Calendar mCurrentDate = Calendar.getInstance();
        mCurrentDate.setTime((!Utility.isSet(dateValue)) ? Utility.nearestMinuteNow():dateValue);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), (datePicker, selectedYear, selectedMonth, selectedDay) -> {
            Calendar selectedDate = Calendar.getInstance();
            // Starting from dateValue keeps its time of day; only year, month and day are
            // replaced. Example: stored 10:30 on the 3rd, pick the 7th, result 10:30 on the 7th.
            selectedDate.setTime((!Utility.isSet(dateValue)) ? Utility.nearestMinuteNow():dateValue);
            selectedDate.set(selectedYear, selectedMonth, selectedDay);
            if(timeSelect){
                // In time mode the date pick is sent first; the time picker then reads dateValue,
                // so the picked date carries over only if a listener has already called
                // updateField with it.
                fireFieldChangedEvent(new FieldChanged(DateSelect.this.getField(), entityFieldName, selectedDate.getTime()));
                showTimePicker();
            }
            else {
                // In date-only mode the sent value is trimmed to the start of the day.
                fireFieldChangedEvent(new FieldChanged(DateSelect.this.getField(), entityFieldName, Utility.startOfDay(selectedDate.getTime())));
            }
        }, mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH), mCurrentDate.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }
    protected void showTimePicker(){
        Calendar mCurrentTime = Calendar.getInstance();
        mCurrentTime.setTime((!Utility.isSet(dateValue)) ? Utility.nearestMinuteNow():dateValue);

        CustomTimePickerDialog mTimePicker = new CustomTimePickerDialog(getContext(), (timePicker, selectedHour, selectedMinute) -> {
            Calendar selectedTime = Calendar.getInstance();
            selectedTime.setTime((!Utility.isSet(dateValue)) ? Utility.nearestMinuteNow():dateValue);
            selectedTime.set(Calendar.HOUR_OF_DAY, selectedHour);
            selectedTime.set(Calendar.MINUTE, selectedMinute);
            // Seconds and milliseconds are zeroed so the value matches the minute-precision
            // display.
            selectedTime.set(Calendar.SECOND, 0);
            selectedTime.set(Calendar.MILLISECOND, 0);
            fireFieldChangedEvent(new FieldChanged(DateSelect.this.getField(), entityFieldName, selectedTime.getTime()));
        }, mCurrentTime.get(Calendar.HOUR_OF_DAY), mCurrentTime.get(Calendar.MINUTE), true, timePickerInterval);
        mTimePicker.show();
    }

    protected String formatDate(Date d){
        // Dates before Utility.UNSET_BEFORE count as unset and render as empty text.
        if(d.before(new Date(Utility.UNSET_BEFORE))) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(d);
    }

    protected String formatDateTime(Date d){
        if(d.before(new Date(Utility.UNSET_BEFORE))) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(d);
    }

    @Override
    public void updateField(Object o) {
        // A non-Date argument, null included, leaves dateValue and the text unchanged but still
        // runs validation.
        if (o instanceof Date) {
            Date d;
            if (timeSelect) {
                d = Utility.nearestMinute((Date) o);
            } else {
                d = Utility.startOfDay((Date) o);
            }
            dateValue = d;

            this.setText(timeSelect ? formatDateTime(d) : formatDate(d));
        }
        validate();
    }

    @Override
    public void addFieldChangedListener(IFieldChangedListener listener) {
        fieldChangedListeners.add(listener);
    }

    @Override
    public void removeFieldChangedListener(IFieldChangedListener listener) { fieldChangedListeners.remove(listener); }

    @Override
    public void clearFieldChangedListeners() { fieldChangedListeners.clear(); }

    private void fireFieldChangedEvent(FieldChanged fieldChanged) {
        // Listeners run synchronously in the order added; the list is iterated directly, so a
        // listener must not add or remove listeners during dispatch.
        for(IFieldChangedListener l : fieldChangedListeners)
            l.fieldChanged(fieldChanged);
    }

    public ICustomComponent getField() {
        return DateSelect.this;
    }
}
