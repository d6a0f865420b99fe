/*
 * Checkbox bound to a named entity field. Each change of its checked state, whether from a tap or
 * from updateField, goes to every registered listener as a FieldChanged carrying the field name
 * and the new boolean.
 */
package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zenlatix.amrbase.R;

import java.util.ArrayList;
import java.util.List;

public class CustomCheckbox extends AppCompatCheckBox implements ICustomComponent {

    private final String entityFieldName;
    private final List<IFieldChangedListener> fieldChangedListeners = new ArrayList<>();

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.AmrControls, 0, 0);

        this.entityFieldName = a.getString(R.styleable.AmrControls_entityFieldName);

        // The field name doubles as the view's tag, so the view can be found by it.
        this.setTag(this.entityFieldName);

        this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fireFieldChangedEvent(isChecked);
            }
        });

    }

    @Override
    public String getEntityFieldName() {
        return entityFieldName;
    }
    @Override
    public void updateField(Object value) {
        // value must be a non-null Boolean: null fails on unboxing and any other type fails the
        // cast. setChecked notifies only when the state actually changes.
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
        // Each listener receives its own FieldChanged.
        for (IFieldChangedListener listener: this.fieldChangedListeners) {
            listener.fieldChanged(new FieldChanged(this, this.entityFieldName, isChecked));
        }
    }
}
