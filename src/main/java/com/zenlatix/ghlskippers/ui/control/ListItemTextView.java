/*
 * Read-only text view that shows the display text of the list item whose uid is bound. Its item
 * type comes from the itemType XML attribute, read through the BoundSpinner styleable. Items load
 * from the shared list item view model and reload when the bound parent uid changes. After a
 * reload the uid is applied again, so the text follows the new list.
 */
package com.zenlatix.ghlskippers.ui.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.BindingAdapter;

import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.db.entity.ListItem;
import com.zenlatix.ghlskippers.ui.viewmodel.ListItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class ListItemTextView extends AppCompatTextView {

    private List<ListItem> items = new ArrayList<>();
    private String itemType;
    private String uid;
    private String parentUid;

    // Standard
    public ListItemTextView(Context context) {
        super(context);
        init();
    }

    public ListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // itemType must be read before init, so the first loadEntries uses it.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BoundSpinner, 0, 0);
        itemType = attributes.getString(R.styleable.BoundSpinner_itemType);
        attributes.recycle();
        init();
    }

    private void init() {
        loadEntries();
    }

    @BindingAdapter(value = {"uid"})
    public static void setUid(ListItemTextView view, String uid) {
        view.uid = uid;
        // A null or empty uid clears the text; a uid that matches no item leaves the previous text
        // in place.
        if (uid == null || uid.equals(""))
            view.setText("");
        else if (view.items != null)
            for (int i = 0; i < view.items.size(); i++)
                if (ListItemViewModel.uidEquals(view.items.get(i).getUid(), uid))
                    view.setText(view.items.get(i).getDisplay());
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        setUid(this, uid);
    }

    @BindingAdapter(value = {"parentUid"})
    public static void setParentUid(ListItemTextView view, String parentUid) {
        // An unchanged parent skips both the reload and the uid refresh.
        if (ListItemViewModel.uidEquals(view.parentUid, parentUid))
            return;
        view.parentUid = parentUid;
        view.loadEntries();
        // Cascades uid updates
        view.setUid(view.uid);
    }

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        setParentUid(this, parentUid);
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        // Only stores the type; items stay as loaded until the parent uid changes.
        this.itemType = itemType;
    }

    private void loadEntries() {
        items = MyApplication.getListItemViewModel().get(itemType, parentUid);
    }
}
