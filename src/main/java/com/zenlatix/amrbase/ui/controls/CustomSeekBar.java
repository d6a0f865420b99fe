package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.zenlatix.amrbase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This custom SeekBar supports double value, using the decimalMultiplier
 * Set the desired multiplier, usually 1, 10 or 100, to give decimal precision.
 * For example if you set decimalMultiplier to 10 and the max to 200,
 * the underlying SeekBar will use 2000 as max, while the value goes from 0 to 200.
 * You can set these values in your resources file, e.g:
 *
 *       <declare-styleable name="AmrControls">
 *           <attr name="decimalMultiplier" format="integer" />
 *       </declare-styleable>
 **/

public class CustomSeekBar extends AppCompatSeekBar implements ICustomComponent {
    /**
     * min and max are in user units. The underlying progress is scaled by decimalMultiplier.
     */
    private int min, max;
    private double decimalMultiplier;

    private final String entityFieldName;
    private final int increment;
    private final List<IFieldChangedListener> fieldChangedListeners = new ArrayList<>();

    /**
     * Set by updateField so a programmatic move does not echo back as a change event. Cleared on
     * the next progress callback.
     */
    private boolean suppressNextUpdate;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.AmrControls, 0, 0);

        this.entityFieldName = a.getString(R.styleable.AmrControls_entityFieldName);
        this.increment = a.getInt(R.styleable.AmrControls_increment, 1);
        this.min = a.getInt(R.styleable.AmrControls_min, 0);
        this.decimalMultiplier = a.getInt(R.styleable.AmrControls_decimalMultiplier, 1);

        a.recycle();

        this.setParams(this.getProgress(), this.min, this.getMax());

        this.setTag(this.entityFieldName);

        this.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!suppressNextUpdate) {
                    fireFieldChangedEvent(progress);
                }
                suppressNextUpdate = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public int getMin() {
        return this.min;
    }

    public void setMin(int min) {
        setParams(this.min + this.getProgress() / this.decimalMultiplier, min, max);
    }

    @Override
    public void setMax(int max) {
        setParams(this.min + this.getProgress() / this.decimalMultiplier, min, max);
    }

    public void setParams(int value, int min, int max) {
        this.setParams((double) value, min, max);
    }

    public void setParams(double value, int min, int max) {
        this.min = min;
        this.max = max;

        // The value is clamped to [min, max] before scaling.
        if (value < min) value = min;
        if (value > max) value = max;
        // A zero multiplier would collapse the range, so 1 is used instead.
        if (this.decimalMultiplier == 0) this.decimalMultiplier = 1;
        // E.g. min 0, max 200 and multiplier 10 give a bar max of 2000, and a value of 12.5 gives
        // progress 125.
        super.setMax((int) ((max - min) * this.decimalMultiplier));
        this.setProgress((int) ((value - min) * this.decimalMultiplier));
    }

    @Override
    public String getEntityFieldName() {
        return entityFieldName;
    }

    @Override
    public void updateField(Object value) {
        if (! this.isPressed() && value != null) {
            // Take into account decimal multiplier and negative values
            int pos = (int) Math.round(Math.max((Double.valueOf(value.toString()) - this.min) * this.decimalMultiplier, 0));

            if (pos != this.getProgress()) {
                this.suppressNextUpdate = true;
                setProgress(pos);
            }
        }
    }

    public void addFieldChangedListener(IFieldChangedListener listener) {
        this.fieldChangedListeners.add(listener);
    }

    public void removeFieldChangedListener(IFieldChangedListener listener) {
        this.fieldChangedListeners.remove(listener);
    }

    public void clearFieldChangedListeners() {
        this.fieldChangedListeners.clear();
    }

    private void fireFieldChangedEvent(int progress) {
        // Take into account increment value
        progress = progress / this.increment * this.increment;

        for (IFieldChangedListener listener: this.fieldChangedListeners) {
            // Take into account the min value as well decimal multiplier; a multiplier of 1 gives an int
            listener.fieldChanged(new FieldChanged(this, this.entityFieldName, this.decimalMultiplier == 1 ? (Object) (this.min + progress) : this.min + (progress / this.decimalMultiplier)));
        }
    }
}
