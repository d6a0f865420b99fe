/*
 * Auto-complete text field bound two-way to a list item uid through data binding. setParams turns
 * a uid into the matching item's display text, and getUid turns the current text back into a uid
 * by exact display match. The suggestion list is loaded once from the shared list item view model,
 * the first time an item type is known, with "Select" as its first entry. Picking a suggestion
 * fires the inverse binding listener, which then reads getUid.
 */
package com.zenlatix.ghlskippers.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.db.entity.ListItem;
import com.zenlatix.ghlskippers.ui.viewmodel.ListItemViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BoundAutoComplete extends AppCompatAutoCompleteTextView {

    /**
     * Suggestion texts for the adapter; "Select" at index 0 has no item behind it, so choosing it
     * maps back to an empty uid.
     */
    private final ArrayList<String> entries = new ArrayList<>();
    /**
     * Same order as entries after "Select"; used for lookups in both directions.
     */
    private List<ListItem> items = new ArrayList<>();
    private String itemType;
    private String uid;

    // Standard
    public BoundAutoComplete(Context context) {
        super(context);
        init();
    }

    public BoundAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        loadEntries();
    }

    public String getUid() {
        return getUid(this);
    }

    @InverseBindingAdapter(attribute = "uid")
    public static String getUid(BoundAutoComplete view) {
        // Derive Uid, based on Display text
        view.uid = "";
        if (view.items != null)
            for (int i = 0; i < view.items.size(); i++)
                if (Objects.equals(view.items.get(i).getDisplay(), view.getText().toString()))
                    view.uid = view.items.get(i).getUid();
        return view.uid;
    }

    public void setUid(String uid) {
        setParams(this, uid, itemType);
    }

    public String getItemType() {
        return itemType;
    }

    private void setItemType(String itemType) {
        this.itemType = itemType;
        // loadEntries runs only while entries is empty, so a later change of item type keeps the
        // list loaded first.
        loadEntries();
    }

    @BindingAdapter(value = {"uid", "itemType"})
    public static void setParams(BoundAutoComplete view, String uid, String itemType) {
        view.uid = uid;
        view.setItemType(itemType);
        // Display text by looking for Uid in data item list
        if (view.items != null) {
            // If no item's uid matches, the text is set to empty.
            String display = "";
            for (int i = 0; i < view.items.size(); i++)
                if (ListItemViewModel.uidEquals(view.items.get(i).getUid(), uid))
                    display = view.items.get(i).getDisplay();
            view.setText(display);
        }
    }

    @BindingAdapter(value = "uidAttrChanged")
    public static void setUidListener(final BoundAutoComplete view, final InverseBindingListener uidChange) {
        if (uidChange == null)
            view.setOnItemClickListener(null);
        else
            view.setOnItemClickListener((parent, v, position, id) -> {
                try {
                    uidChange.onChange();
                } catch (Exception x) {
                    Log.e("BoundAutoComplete", "selection failed", x);
                }
            });
    }

    private void loadEntries() {
        // At construction itemType is still null, so init loads nothing and loading waits for
        // setParams.
        if (itemType != null && entries.size() == 0) {
            items = MyApplication.getListItemViewModel().get(itemType, null);
            // Clear & build list
            entries.clear();
            entries.add("Select");
            for (ListItem item : items)
                entries.add(item.getDisplay());
            // Update adapter
            this.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        }
    }
}
