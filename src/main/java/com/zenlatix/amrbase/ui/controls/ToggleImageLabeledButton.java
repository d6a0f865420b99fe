/*
 * Shows an image that switches between an on and an off drawable, with the on/off flag kept in an
 * AtomicBoolean; clicks flip the flag, and setState sets it from code.
 */
package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenlatix.amrbase.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ToggleImageLabeledButton extends AppCompatImageView {

    /**
     * Both ids are 0 when the attributes are missing or no attribute set is given.
     */
    private int imageOn;
    private int imageOff;
    private final AtomicBoolean on = new AtomicBoolean(false);

    public ToggleImageLabeledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if ( attrs != null ) {
            TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.image_labeled_button, 0, 0);
            imageOn = typedAttrs.getResourceId(R.styleable.image_labeled_button_icon_resource, 0);
            typedAttrs.recycle();

            typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.toggle_image_labeled_button, 0, 0);
            imageOff = typedAttrs.getResourceId(R.styleable.toggle_image_labeled_button_icon_resource_off, 0);
            typedAttrs.recycle();

            setImageResource(imageOff);
        }
        // The button always starts in the off state.
        handleNewState(false);
    }

    private void handleNewState(boolean newState) {
        if ( newState ) {
            this.setImageResource(imageOn);
        }
        else {
            this.setImageResource(imageOff);
        }
    }

    public void setOnClickListener(final OnClickListener l) {
        // Wraps the caller's listener: each click flips the flag and swaps the image before the
        // caller's listener runs.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                on.set(!on.get());
                handleNewState(on.get());
                l.onClick(v);
            }
        });
    }

    /**
     * Changes the state without running the click listener.
     */
    public void setState(boolean state) {
        on.set(state);
        handleNewState(state);
    }
}
