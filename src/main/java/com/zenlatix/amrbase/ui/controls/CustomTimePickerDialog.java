/*
 * A TimePickerDialog in the holo light theme that snaps the chosen minute to a fixed interval.
 * Each minute change is rounded by Utility.getRoundedMinute and written back to the picker. Both
 * dialog buttons get a list-selector background once the dialog is shown. resizeClock can stretch
 * any TimePicker found in a view tree to fill its parent.
 */
package com.zenlatix.amrbase.ui.controls;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.zenlatix.amrbase.utility.Utility;

public class CustomTimePickerDialog extends TimePickerDialog {
    private final int timePickerInterval;
    /**
     * True only while the rounded minute is being written back, so the nested onTimeChanged call
     * that this triggers is passed to super but not rounded again.
     */
    private boolean mIgnoreEvent = false;

    public CustomTimePickerDialog(Context context, OnTimeSetListener callBack,  int hourOfDay, int minute, boolean is24HourView, int interval) {
        super(context, THEME_HOLO_LIGHT, callBack, hourOfDay, minute, is24HourView);
        timePickerInterval = interval;
        // AlertDialog buttons exist only after the dialog is created, so they are styled on show;
        // formatButton still guards against a missing button.
        this.setOnShowListener(d -> {
            CustomTimePickerDialog.formatButton(d, BUTTON_POSITIVE);
            CustomTimePickerDialog.formatButton(d, BUTTON_NEGATIVE);
        });

    }

    private static void formatButton(DialogInterface d, int whichButton) {

        Button button = ((AlertDialog) d).getButton(whichButton);

        if (button != null) {

            button.setBackgroundResource(android.R.drawable.list_selector_background);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute );
        if ( !mIgnoreEvent ) {
            minute = Utility.getRoundedMinute(minute, timePickerInterval );

            //Set flag so we don't recurse into this listener again
            mIgnoreEvent = true;
            view.setCurrentMinute(minute);
            mIgnoreEvent = false;
        }
    }

    /**
     * Depth-first walk that stretches each TimePicker it meets without descending into it; views
     * that are neither TimePicker nor ViewGroup are ignored.
     */
    public void resizeClock(View v) {
        if(v instanceof TimePicker){
            ViewGroup.LayoutParams params = v.getLayoutParams();

            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);
            return;
        }
        else if(v instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)v;
            for(int i=0; i < vg.getChildCount(); i++) {
                resizeClock(vg.getChildAt(i));
            }
        }
    }
}
