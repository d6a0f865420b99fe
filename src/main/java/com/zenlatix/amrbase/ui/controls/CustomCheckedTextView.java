/*
 * Display of an entity field value as text. With itemType set, updateField treats the value as a
 * uid and shows the display text of the matching ListItem of that type. Otherwise it shows the
 * value itself, passed through formatString when one is given. The last plain value shown is kept,
 * so repeated updates with the same string are skipped.
 */
package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.businessobjects.ListItem;

import java.util.List;

public class CustomCheckedTextView extends AppCompatCheckedTextView implements ICustomComponent {

    private final String entityFieldName, formatString, itemType;
    /**
     * Last value shown by the plain path; the itemType path never sets it.
     */
    private Object value = null;

    @Override
    public String getEntityFieldName() {
        return entityFieldName;
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AmrControls, 0, 0);

        this.entityFieldName = a.getString(R.styleable.AmrControls_entityFieldName);
        this.formatString = a.getString(R.styleable.AmrControls_formatString);
        this.itemType = a.getString(R.styleable.AmrControls_itemType);
        this.setTag(this.entityFieldName);
        a.recycle();

        // Notifies on every text change.
        addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                fireFieldChangedEvent();
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    private void fireFieldChangedEvent() {
    }

    @Override
    public void updateField(Object value) {
        if (this.itemType != null && this.itemType.length() > 0) {
            if (value != null) {
                List<ListItem> list = ListItem.getByType("ListItem_" + this.itemType);

                for (int k = 0; k < list.size(); k++) {
                    // String.equals matches only a String value with the same characters, so an
                    // Integer 7 does not match uid "7". When nothing matches, the text is left
                    // unchanged.
                    if (list.get(k).getUid().equals(value)) {
                        setText(list.get(k).getDisplay());
                    }
                }
            } else {
                setText("");
            }
        }

        else if (value != null && (this.value == null || ! value.toString().equals(this.value.toString()))) {
            this.value = value;
            if (formatString == null) {
                setText(value.toString());
            } else {
                // The value is the only format argument, e.g. formatString "%s kg" with 5 shows "5
                // kg".
                setText(String.format(formatString, value));
            }
        }
    }

    @Override
    public void addFieldChangedListener(IFieldChangedListener listener) {
    }

    @Override
    public void removeFieldChangedListener(IFieldChangedListener listener) {
    }

    @Override
    public void clearFieldChangedListeners() {
    }
}
