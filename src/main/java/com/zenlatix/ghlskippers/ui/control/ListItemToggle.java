/*
 * Text view bound two-way to the selected item's uid that moves to the next item in a list on each
 * tap. setUid reloads items when the item type or parent uid changes, uses the first item for a
 * null or empty uid, and shows the matching display text. The click listener moves to the next
 * item, wrapping at the end, and applies it through setUid. It then tells the binding to read the
 * new uid back.
 */
package com.zenlatix.ghlskippers.ui.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.db.entity.ListItem;
import com.zenlatix.ghlskippers.ui.viewmodel.ListItemViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListItemToggle extends AppCompatTextView {

    private List<ListItem> items = new ArrayList<>();
    private String itemType;
    private String uid;
    private String parentUid;

    // Standard
    public ListItemToggle(Context context) {
        super(context);
    }

    public ListItemToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @InverseBindingAdapter(attribute = "uid")
    public static String getUid(ListItemToggle view) {
        return view.uid;
    }

    @BindingAdapter(value = {"uid", "parentUid", "itemType"})
    public static void setUid(ListItemToggle view, String uid, String parentUid, String itemType) {
        // Ensure items loaded
        if (!Objects.equals(view.itemType, itemType) || !ListItemViewModel.uidEquals(view.parentUid, parentUid)) {
            view.parentUid = parentUid;
            view.itemType = itemType;
            view.loadEntries();
        }
        // Set uid (and use first item if uid null or missing and there is one)
        if ((uid == null || uid.equals("")) && !view.items.isEmpty())
            uid = view.items.get(0).getUid();
        // A non-empty uid that matches no item is kept as is, and the text stays unchanged.
        view.uid = uid;
        // Set display
        if (view.items != null)
            for (int i = 0; i < view.items.size(); i++)
                if (ListItemViewModel.uidEquals(view.items.get(i).getUid(), uid))
                    view.setText(view.items.get(i).getDisplay());
    }

    @BindingAdapter(value = "uidAttrChanged")
    public static void setUidListener(final ListItemToggle view, final InverseBindingListener uidChange) {
        if (uidChange == null)
            view.setOnClickListener(null);
        else
            view.setOnClickListener(v -> {
                // Nothing to toggle to while the list is empty
                if (view.items.isEmpty())
                    return;
                // Toggle item
                int selectedPosition = -1;
                // The index stays -1 when the current uid is not in the list, so the step below
                // lands on item 0.
                for (int i = 0; i < view.items.size(); i++)
                    if (view.items.get(i).getUid().equals(view.uid))
                        selectedPosition = i;
                // Select next item in dropdown
                selectedPosition++;
                // Wraps around: with 3 items and the current one at index 2, the next index is 3,
                // which resets to 0.
                if (selectedPosition >= view.items.size())
                    selectedPosition = 0;
                // Parent and type are passed unchanged, so setUid skips the reload and only
                // updates uid and text.
                setUid(view, view.items.get(selectedPosition).getUid(), view.parentUid, view.itemType);
                // Propagate changes
                if (view.uid != null)
                    uidChange.onChange();
            });
    }

    private void loadEntries() {
        items = MyApplication.getListItemViewModel().get(itemType, parentUid);
    }
}
