/*
 * Autocomplete text field bound to a named entity field, offering ListItem choices loaded by
 * itemType and parentUid and sorted by display text. init reads the attributes and builds an
 * ArrayAdapter over getList(), populateList refills that adapter, and setParentUid drops the
 * cached list before refilling. The user picks by display text, and getSelectedUid maps that text
 * back to a uid. Picking an item validates and then sends the uid to every listener, while
 * updateField turns a uid into display text.
 */
package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.businessobjects.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView implements ICustomComponent {

    /**
     * Cached choices; getList fetches again whenever this is null or empty.
     */
    private List<ListItem> list;
    private String entityFieldName, parentFieldName, parentUid;
    private String itemType, validations;
    private boolean parentIncludeNone;

    private List<IFieldChangedListener> fieldChangedListeners = new ArrayList<>();

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        init(null, 0);
    }

    @Override
    public String getEntityFieldName() {
        return entityFieldName;
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public String getParentFieldName() {
        return parentFieldName;
    }

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
        // Dropping the cache makes populateList load items for the new parent uid.
        this.list = null;
        populateList();
    }

    private void init(AttributeSet attrs, int defStyle) {

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.AmrControls, 0, 0);

        this.entityFieldName = a.getString(R.styleable.AmrControls_entityFieldName);
        this.parentFieldName = a.getString(R.styleable.AmrControls_parentFieldName);
        this.parentIncludeNone = a.getBoolean(R.styleable.AmrControls_parentIncludeNone, false);
        this.itemType = a.getString(R.styleable.AmrControls_itemType);
        this.validations = a.getString(R.styleable.AmrControls_validations);

        a.recycle();

        this.fieldChangedListeners = new ArrayList<>();
        // The field name doubles as the view's tag.
        this.setTag(this.entityFieldName);

        createList();
    }

    public void createList() {
        List<ListItem> items = getList();
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<>(getContext(),
                R.layout.simple_autocomplete_item, R.id.item, items);

        // Apply the adapter
        setAdapter(adapter);

        // Exceptions from validation or from a listener are logged rather than thrown out of the
        // click, and listeners after a failing one are not reached.
        setOnItemClickListener((parent, view, position, id) -> {
            try {
                validate();
                fireFieldChangedEvent();
            } catch (Exception e) {
                Log.e("CustomAutoCompleteTextView", "createList", e);
            }
        });

    }

    public void populateList() {
        try {
            setSelection(0);
            if (getAdapter() instanceof ArrayAdapter) {
                ArrayAdapter<ListItem> adapter = (ArrayAdapter<ListItem>) getAdapter();
                adapter.clear();
                adapter.addAll(getList());
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Log.e("CustomAutoCompleteTextView", "populateList", ex);
        }
    }

    public void clearList() {
        clearListSelection();
        setText("");
        list.clear();
    }

    public List<ListItem> getList() {
        // The layout preview gets three placeholder items with empty uids instead of a data
        // lookup.
        if (isInEditMode() && (this.list == null)) {
            this.list = new ArrayList<>();
            this.list.add(new ListItem("", "Item 1"));
            this.list.add(new ListItem("", "Item 2"));
            this.list.add(new ListItem("", "Item 3"));
        }

        else if (this.list == null || this.list.size() == 0) {
            if (this.itemType != null && this.itemType.length() > 0) {
                this.list = ListItem.getByType("ListItem_" + this.itemType, parentUid, this.parentIncludeNone);
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                Collections.sort(this.list, (v1, v2) -> v1.getDisplay().compareTo(v2.getDisplay()));
            }
        }
        return this.list;
    }

    public boolean validate() {
        try {
            if (this.validations != null) {
                // validations is a semicolon-separated list in which only a "required" token, in
                // any case, is checked. For example, "Required;max" fails on empty text and shows
                // err_required, other tokens are ignored, and any exception is logged and counted
                // as valid.
                String[] validationList = this.validations.split(";");
                for (String validation : validationList) {
                    if (validation.equalsIgnoreCase("required")) {
                        if (getText().length() == 0) {
                            setError(getResources().getString(R.string.err_required));
                            return false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("CustomAutoCompleteTextView", "validate", ex);
        }
        return true;
    }

    @Override
    public void updateField(Object value) {
        // Acts only when the value's string differs from the uid of the current text, e.g. value
        // "7" while the text maps to "3". A null value with non-null text does nothing.
        if (getText() == null || (value != null && !value.toString().equals(getSelectedUid()))) {
            boolean found = false;

            // First try to select an item from the list
            for (ListItem item: getList()) {
                if (item.getUid().equals(value.toString())) {
                    setText(item.getDisplay());
                    found = true;
                }
            }

            // Clear text if value not found
            if (! found) {
                setText("");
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

    public String getSelectedUid() {
        String uid = "";

        // Returns "" for empty text or for text that matches no display. When several items share
        // a display, the last one's uid wins.
        if (getText() != null && getText().length() > 0) {
            for (ListItem item: getList()) {
                if (item.getDisplay().equals(getText().toString())) {
                    uid = item.getUid();
                }
            }
        }

        return uid;
    }

    private void fireFieldChangedEvent() {
        for (IFieldChangedListener listener: this.fieldChangedListeners) {
            // Each listener gets its own FieldChanged, and getSelectedUid runs again for each one.
            listener.fieldChanged(new FieldChanged(this, this.entityFieldName, getSelectedUid()));
        }
    }
}
