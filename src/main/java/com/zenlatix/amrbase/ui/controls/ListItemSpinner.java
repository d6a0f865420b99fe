/*
 * Shows a read-only text field that lets the user pick one or several list items of one type from
 * a dialog, and reports the choice to registered listeners. getList loads the items for itemType,
 * filtered by parentUid, and caches them; populateList feeds them to the ArrayAdapter and resets
 * the selection; the click handler builds a single- or multi-choice dialog from that adapter. In
 * single mode the chosen IEntity is held in selectedItem and its display text is shown, while in
 * multi mode the field text itself holds the chosen display values joined by ";". Each confirmed
 * choice runs validate and then fireFieldChangedEvent.
 */
package com.zenlatix.amrbase.ui.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.ListItem;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The box is not focusable and opens a choice dialog on click. Unless hidePrompt is set, position 0
 * of the adapter is the prompt and is taken to mean "no value" by validate and fireFieldChangedEvent.
 */
public class ListItemSpinner extends TextInputEditText implements ICustomComponent {
    private String itemType;
    public String getItemType() { return itemType; }
    public void setItemType(String itemType) {
        this.itemType = itemType;
        // Dropping the cached list makes the next getList call load items of the new type.
        list = null;
    }

    private final String entityFieldName;
    public String getEntityFieldName() { return entityFieldName; }

    private final String parentFieldName;
    public String getParentFieldName() { return parentFieldName; }

    private String parentUid;
    public String getParentUid() { return parentUid; }
    /**
     * Changing the parent reloads the items at once, so the choices follow the parent field, and
     * populateList resets the selection.
     */
    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
        list = null;
        populateList();
    }

    private boolean parentIncludeNone;
    public boolean getParentIncludeNone() { return parentIncludeNone; }
    public void setParentIncludeNone(boolean parentIncludeNone) { this.parentIncludeNone = parentIncludeNone; }

    private final boolean multiSelect;
    private final boolean hidePrompt;
    private final String validations;
    private final List<IFieldChangedListener> fieldChangedListeners;

    /**
     * Cached items for itemType and parentUid; null or empty means not loaded yet.
     */
    private List<IEntity> list;
    public List<IEntity> getList() {
        // In the layout editor no data is loaded, so an empty list is returned.
        if (this.isInEditMode()) return new ArrayList<>();
        if (list == null) list = new ArrayList<>();
        // An empty list counts as not loaded, so a type with no items is queried again on each
        // call.
        if (list.size() == 0) {
            // The key is "ListItem_" followed by itemType, so itemType "Color" gives
            // "ListItem_Color".
            list.addAll(ListItem.getByType("ListItem_" + itemType, parentUid, parentIncludeNone));
            // The prompt is inserted at position 0 with an empty uid, which is why position 0
            // means no value elsewhere in this class.
            if (!hidePrompt) { list.add(0, new ListItem("", " - Select - ", "")); }
        }
        return list;
    }

    private ArrayAdapter<IEntity> mAdapter;
    private IEntity selectedItem;

    public ListItemSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get custom attribute values
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.AmrControls, 0, 0);
        // Missing string attributes come back as null and missing booleans as false.
        entityFieldName = attributesArray.getString(R.styleable.AmrControls_entityFieldName);
        parentFieldName = attributesArray.getString(R.styleable.AmrControls_parentFieldName);
        parentIncludeNone = attributesArray.getBoolean(R.styleable.AmrControls_parentIncludeNone, false);
        itemType = attributesArray.getString(R.styleable.AmrControls_itemType);
        multiSelect = attributesArray.getBoolean(R.styleable.AmrControls_multiSelect, false);
        hidePrompt = attributesArray.getBoolean(R.styleable.AmrControls_hidePrompt, false);
        validations = attributesArray.getString(R.styleable.AmrControls_validations);
        attributesArray.recycle();

        fieldChangedListeners = new ArrayList<>();

        this.setTag(entityFieldName);
        // Not being focusable keeps the keyboard closed, so a tap runs the click listener instead.
        this.setFocusable(false);
        // This must follow the attribute reads, since getList uses itemType and hidePrompt;
        // validate then shows the required error straight away when nothing is picked.
        populateList();
        validate();

        this.setOnClickListener(v -> {
            // The title is the hint of the enclosing TextInputLayout when the field sits inside
            // one, since the Material layout holds the hint there, otherwise the field's own hint.
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());

            // set dialog title
            if (getParent().getParent() instanceof TextInputLayout) {
                b.setTitle(((TextInputLayout) getParent().getParent()).getHint());
            } else {
                b.setTitle(getHint());
            }

            // add cancel button
            b.setNegativeButton(android.R.string.cancel, null);

            // build listing of items
            if (multiSelect) {
                // populate boolean array of current selections
                final boolean[] checkedItems = new boolean[mAdapter.getCount()];
                final CharSequence[] items = new CharSequence[mAdapter.getCount()];
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    // An item is checked when its display text is one of the ";"-separated parts
                    // of the field text, so text "Red;Blue" checks the items shown as "Red" and
                    // "Blue".
                    checkedItems[i] = Arrays.asList(getText().toString().split(";")).contains(mAdapter.getItem(i).getDisplay());
                    items[i] = mAdapter.getItem(i).getDisplay();
                }
                // Ticking only updates the local array; the field changes only when the confirm
                // button is pressed.
                b.setMultiChoiceItems(items, checkedItems, (dialog, which, isChecked) -> checkedItems[which] = isChecked);

                // set OK button listener
                b.setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // The text is rebuilt in adapter order, so the result does not depend on the
                    // order in which boxes were ticked.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        if (checkedItems[i]) {
                            if (sb.length() > 0) sb.append(";");
                            sb.append(mAdapter.getItem(i).getDisplay());
                        }
                    }
                    setText(sb);
                    validate();
                    fireFieldChangedEvent();
                });
            } else {
                // getPosition returns -1 when selectedItem is null or not in the adapter, and then
                // no row starts checked; picking a row selects it by its uid and closes the
                // dialog.
                b.setSingleChoiceItems(mAdapter, mAdapter.getPosition(selectedItem), (dialog, which) -> {
                    if (mAdapter.getItem(which) != null) setSelection(mAdapter.getItem(which).getUid());
                    validate();
                    fireFieldChangedEvent();
                    dialog.dismiss();
                });
            }
            b.show();
        });
    }

    /**
     * Creates the adapter on first use and refills it later; either way setSelection("") then
     * resets the choice, which falls back to position 0. Errors are logged, not thrown.
     */
    public void populateList() {
        try {
            if (mAdapter == null) {
                mAdapter = new ArrayAdapter<>(this.getContext(), R.layout.listitem_single_choice, getList());
            } else {
                mAdapter.clear();
                mAdapter.addAll(getList());
            }
            setSelection("");
        } catch (Exception e) {
            Log.e("ListItemSpinner", "populateList", e);
        }
    }

    /**
     * Rules come from the validations attribute split on ";", and only "required" is acted on,
     * matched ignoring case. Multi mode fails on empty text; single mode fails on no selection or
     * on the prompt. A failure sets the error and returns false; otherwise the error is cleared.
     * An exception is logged and the result is true.
     */
    public boolean validate() {
        try {
            if (validations != null) {
                for (String validation : validations.split(";")) {
                    if (validation.toLowerCase(Locale.getDefault()).equals("required")) {
                        if (multiSelect) {
                            if (getText().length() == 0) {
                                setError(getResources().getString(R.string.err_required));
                                return false;
                            }
                        } else {
                            if (selectedItem == null || (!hidePrompt && mAdapter.getPosition(selectedItem) == 0)) {
                                setError(getResources().getString(R.string.err_required));
                                return false;
                            }
                        }
                    }
                }
            }
            setError(null);
        } catch (Exception e) { Log.e("ListItemSpinner", "validate", e); }
        return true;
    }

    @Override
    public void setError(CharSequence error) {
        // The field's own error is cleared first so a message never shows twice; inside a
        // TextInputLayout the message goes to the layout instead.
        super.setError(null);
        if (this.getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof TextInputLayout) {
            ((TextInputLayout)getParent().getParent()).setError(error);
        } else {
            super.setError(error);
        }
    }

    /**
     * In multi mode the argument is the ";"-joined display text and is shown as is. In single mode
     * it is a uid: getPosition finds the adapter item equal to a ListItem built from it, and a
     * miss (-1) falls back to position 0, the prompt unless hidePrompt is set. Before the adapter
     * exists nothing is selected.
     */
    public void setSelection(String uid) {
        int index = 0;
        if (multiSelect) {
            // set string value
            this.setText(uid);
        } else {
            // get item if it exists
            try {
                if (mAdapter != null) {
                    index = mAdapter.getPosition(new ListItem(uid));
                    selectedItem = ((index >= 0 && index < mAdapter.getCount()) ? mAdapter.getItem(index) : mAdapter.getItem(0));
                }
                if (selectedItem != null) {
                    this.setText(selectedItem.getDisplay());
                }
            } catch (Exception e) {
                Log.e("ListItemSpinner", "setSelection: " + index, e);
            }
        }
    }
    public String getSelection() {
        if (multiSelect) {
            return this.getText().toString();
        } else {
            // Single mode reports the uid of the selected item, so the prompt gives "" and no
            // selection gives "".
            return (selectedItem != null ? selectedItem.getUid() : "");
        }
    }

    @Override
    public void updateField(Object value) {
        // The value is compared with the current selection and turned into a string, so Integer 5
        // becomes "5"; null keeps the current choice. Validation runs in every case.
        if (value != null && !value.equals(getSelection())) this.setSelection("" + value);
        validate();
    }

    @Override
    public void addFieldChangedListener(IFieldChangedListener listener) { this.fieldChangedListeners.add(listener); }

    @Override
    public void removeFieldChangedListener(IFieldChangedListener listener) { this.fieldChangedListeners.remove(listener); }

    @Override
    public void clearFieldChangedListeners() { this.fieldChangedListeners.clear(); }

    /**
     * Each listener gets its own FieldChanged carrying the field name and the value.
     */
    private void fireFieldChangedEvent() {
        String selectedValue;
        if (multiSelect) {
            selectedValue = getText().toString();
        } else {
            // The prompt at position 0 is reported as "", the same as no selection.
            selectedValue = (selectedItem != null && (hidePrompt || mAdapter.getPosition(selectedItem) > 0) ? selectedItem.getUid() : "");
        }
        for (IFieldChangedListener fcl : fieldChangedListeners) {
            fcl.fieldChanged(new FieldChanged(this, entityFieldName, selectedValue));
        }
    }
}
