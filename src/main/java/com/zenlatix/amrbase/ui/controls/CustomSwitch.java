/*
 * Switch bound to a named entity field. Each change of its checked state, whether from the user or
 * from updateField, goes to every registered listener as a FieldChanged with the field name and
 * the new boolean.
 */
package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.zenlatix.amrbase.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSwitch extends SwitchCompat implements ICustomComponent {

    private final String entityFieldName;
    private final List<IFieldChangedListener> fieldChangedListeners = new ArrayList<>();

    public CustomSwitch(Context context) {
        // Both shorter constructors chain to the three-argument one with the switchStyle default
        // style attribute, so all three read the same attributes.
        this(context, null);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchStyle);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.AmrControls, 0, 0);

        this.entityFieldName = a.getString(R.styleable.AmrControls_entityFieldName);

        this.setTag(this.entityFieldName);

        a.recycle();

        this.setOnCheckedChangeListener((compoundButton, isChecked) -> fireFieldChangedEvent(isChecked));
    }

    @Override
    public String getEntityFieldName() {
        return entityFieldName;
    }

    @Override
    public void updateField(Object value) {
        // value must be a non-null Boolean, since null fails on unboxing. No event fires when the
        // switch already holds that state.
        setChecked((boolean) value);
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

    private void fireFieldChangedEvent(boolean isChecked) {
        // Listeners are called in the order they were added.
        for (IFieldChangedListener listener: this.fieldChangedListeners) {
            listener.fieldChanged(new FieldChanged(this, this.entityFieldName, isChecked));
        }
    }
}
