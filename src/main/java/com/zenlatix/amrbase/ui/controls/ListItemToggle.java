/*
 * Shows a read-only field that steps through the list items of one type on each click, wrapping
 * from the last back to the first, and tells registered listeners the uid now chosen. The items
 * are loaded once in the constructor from itemType, and the choice is kept as an index into that
 * list that setSelection, getSelection and the click handler all read or move.
 */
package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.businessobjects.ListItem;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListItemToggle extends TextInputEditText implements ICustomComponent {
    private String itemType;
    public String getItemType() { return itemType; }
    public void setItemType(String itemType) { this.itemType = itemType; }

    private final String entityFieldName;
    public String getEntityFieldName() { return entityFieldName; }

    private final String parentFieldName;
    public String getParentFieldName() { return parentFieldName; }

    private boolean hidePrompt;
    public boolean getHidePrompt() { return hidePrompt; }
    public void setHidePrompt(boolean hidePrompt) { this.hidePrompt = hidePrompt; }

    private final String validations;
    private final List<IFieldChangedListener> fieldChangedListeners;

    /**
     * Index into list; getSelection treats an index past the end as no selection.
     */
    private int selectedIndex;
    private final List<ListItem> list;

    public ListItemToggle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get custom attribute values
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.AmrControls, 0, 0);
        entityFieldName = attributesArray.getString(R.styleable.AmrControls_entityFieldName);
        parentFieldName = attributesArray.getString(R.styleable.AmrControls_parentFieldName);
        itemType = attributesArray.getString(R.styleable.AmrControls_itemType);
        validations = attributesArray.getString(R.styleable.AmrControls_validations);
        hidePrompt = attributesArray.getBoolean(R.styleable.AmrControls_hidePrompt, false);
        attributesArray.recycle();

        fieldChangedListeners = new ArrayList<>();

        this.setTag(entityFieldName);
        this.setTextIsSelectable(false);
        // Removing the key listener stops typing, so the text changes only through setSelection
        // and clicks.
        this.setKeyListener(null);
        // The list is fixed here; setItemType later does not reload it.
        list = ListItem.getByType("ListItem_" + itemType);

        // advance to the next item, wrapping around at the end
        this.setOnClickListener(v -> {
            // With three items, index 2 becomes 3, which is not below 3, so it wraps to 0. With an
            // empty list the index stays 0, no text is set and listeners receive "".
            selectedIndex++;
            if (selectedIndex >= list.size()) selectedIndex = 0;
            if (list.size() > selectedIndex) this.setText(list.get(selectedIndex).getDisplay());
            fireFieldChangedEvent();
        });
    }

    /**
     * Only "required" is checked, ignoring case, and it fails when getSelection is empty; no error
     * message is set, and any exception is swallowed and counts as valid.
     */
    public boolean validate() {
        try {
            if (validations != null) {
                for (String validation : validations.split(";")) {
                    if (validation.toLowerCase(Locale.getDefault()).equals("required")) {
                        if (getSelection().length() == 0) return false;
                    }
                }
            }
        } catch (Exception ignore) { }
        return true;
    }

    public void setSelection(String uid) {
        // Math.max turns any negative position from positionByUid into 0, so an unknown uid
        // selects the first item.
        selectedIndex = Math.max(ListItem.positionByUid(list, uid), 0);
        if (list.size() > selectedIndex) this.setText(list.get(selectedIndex).getDisplay());
    }
    public String getSelection() {
        return (list.size() > selectedIndex ? list.get(selectedIndex).getUid() : "");
    }

    @Override
    public void updateField(Object value) { if (value != null) this.setSelection(value.toString()); }

    @Override
    public void addFieldChangedListener(IFieldChangedListener listener) { this.fieldChangedListeners.add(listener); }

    @Override
    public void removeFieldChangedListener(IFieldChangedListener listener) { this.fieldChangedListeners.remove(listener); }

    @Override
    public void clearFieldChangedListeners() { this.fieldChangedListeners.clear(); }

    /**
     * Each listener gets its own FieldChanged with the uid chosen now.
     */
    private void fireFieldChangedEvent() {
        for (IFieldChangedListener fcl : fieldChangedListeners) {
            fcl.fieldChanged(new FieldChanged(this, entityFieldName, getSelection()));
        }
    }
}
