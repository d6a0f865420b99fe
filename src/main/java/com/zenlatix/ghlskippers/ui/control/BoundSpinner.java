package com.zenlatix.ghlskippers.ui.control;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.db.entity.ListItem;
import com.zenlatix.ghlskippers.ui.viewmodel.ListItemViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Spinner bound to a list item uid that shows an AlertDialog instead of its dropdown. entries[0]
 * is "- Select -", so entry index = item index + 1. In multi-select mode the uid is the selected
 * display texts joined with ';'.
 */
public class BoundSpinner extends AppCompatSpinner implements DialogInterface.OnCancelListener {

    private final String defaultText = "- Select -";
    private final ArrayList<String> entries = new ArrayList<>();
    private List<ListItem> items = new ArrayList<>();
    private String itemType;
    private String parentUid;
    private String uid;
    private boolean multiSelect;
    private boolean[] selected;

    // Standard
    public BoundSpinner(Context context) {
        super(context);
        init();
    }

    public BoundSpinner(Context context, int mode) {
        super(context, mode);
        init();
    }

    public BoundSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFocusable(false);
    }

    public String getUid() {
        return getUid(this);
    }

    @InverseBindingAdapter(attribute = "uid")
    public static String getUid(final BoundSpinner view) {
        if (view.getSelectedItemPosition() == AdapterView.INVALID_POSITION) // Invalid means no selection is set
            view.uid = null;
        else if (view.multiSelect)
            view.uid = view.defaultText.equals(view.getSelectedItem()) ? "" : (String) view.getSelectedItem(); // Saved from onCancel() of dialog selection
        else if (view.getSelectedItemPosition() == 0) // Position 0 means the default text was selected
            view.uid = "";
        else { // Look up uid from data list - Uid is not text bound
            // Look up items list
            ListItem item = view.items.get(view.getSelectedItemPosition() - 1); // Account for default text as first entry
            view.uid = item != null ? item.getUid() : "";
        }
        return view.uid;
    }

    @BindingAdapter(value = {"uid", "parentUid", "itemType", "multiSelect"})
    public static void setParams(BoundSpinner view, String uid, String parentUid, String itemType, boolean multiSelect) {
        // If uid changes then refresh selected/display values
        boolean update = !Objects.equals(view.uid, uid);
        view.uid = uid;
        view.multiSelect = multiSelect;
        // If item type or parent changes then reload entries, and refresh selected to match them
        if (!Objects.equals(view.itemType, itemType) || !ListItemViewModel.uidEquals(view.parentUid, parentUid)) {
            view.parentUid = parentUid;
            view.itemType = itemType;
            view.loadEntries();
            update = true;
        }
        // Must update *after* entries loaded
        if (update)
            view.updateSelected();
        // This normally happens when adapter is set on spinner, but not triggered if selection doesn't change
        view.setSelected();
    }

    @BindingAdapter(value = "uidAttrChanged")
    public static void setUidListener(final BoundSpinner view, final InverseBindingListener uidChange) {
        if (uidChange == null)
            view.setOnItemSelectedListener(null);
        else
            view.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selection events while uid is null are not passed back to the binding.
                    if (((BoundSpinner) parent).uid != null)
                        uidChange.onChange();
                }

                @Override public void onNothingSelected(AdapterView<?> parent) { }
            });
    }

    /**
     * Both OK and a single-choice click close the dialog by cancelling, so this is the one path
     * that refreshes the display.
     */
    @Override public void onCancel(DialogInterface dialog) {
        setSelected();
    }

    /**
     * Example: items A, B, C with selected = [false, true, false, true] gives "A;C". Nothing
     * selected gives "- Select -".
     */
    private String getMultiString() {
        // Join displays of selected items, skipping the default entry
        StringBuilder build = new StringBuilder();
        for (int i = 0; i < items.size(); i++)
            if (selected[i + 1]) { // +1 as selected[0] is "- Select -"
                build.append(items.get(i).getDisplay());
                build.append(";");
            }
        String result;
        if (build.length() > 0) {
            result = build.toString();
            // Truncate final semicolon
            if (result.length() > 1)
                result = result.substring(0, result.length() - 1);
        } else
            result = defaultText;
        return result;
    }

    // Listen for button clicks
    private final DialogInterface.OnClickListener clickListener = (dialog, which) -> {
        // In single-choice mode, a click sets the uid and closes the dialog at once.
        uid = which == 0 ? "" : items.get(which - 1).getUid(); // which=0 is "- Select -"
        dialog.cancel();
    };

    @Override
    public boolean performClick() {
        // Show selection dialog in place of the dropdown
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (multiSelect) {
            updateSelected();
            // The selected array is sized to entries, so it includes the default row at index 0.
            builder.setMultiChoiceItems(entries.toArray(new CharSequence[items.size()]), selected, multiClickListener);
        } else {
            // Stays -1 when the uid is not found, so the +1 below checks the default entry.
            int selectedPosition = -1;
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).getUid().equals(uid))
                    selectedPosition = i;
            builder.setSingleChoiceItems(entries.toArray(new CharSequence[items.size()]), selectedPosition + 1, clickListener);
        }
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.cancel());
        builder.setOnCancelListener(this);
        builder.show();
        return true;
    }

    // Listen for checkbox clicks
    private final DialogInterface.OnMultiChoiceClickListener multiClickListener = (dialog, i, isChecked) -> selected[i] = isChecked;

    private void updateSelected() {
        if (multiSelect) {
            // Check relevant entries if selected; a null uid selects none
            String[] subTypes = uid == null ? new String[0] : uid.split(";");
            selected = new boolean[entries.size()];
            for (int j = 0; j < selected.length; j++)
                for (String subType : subTypes)
                    if (entries.get(j).equals(subType)) {
                        selected[j] = true;
                        break;
                    }
        }
    }

    private void loadEntries() {
        items = MyApplication.getListItemViewModel().get(itemType, parentUid);
        // Clear & build list
        entries.clear();
        entries.add(defaultText);
        for (ListItem item : items)
            entries.add(item.getDisplay());
        // Update adapter
        if (!multiSelect)
            this.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, entries));
    }

    private void setSelected() {
        // Set selected item using adapters
        if (multiSelect) {
            setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, new String[]{getMultiString()}));
            setSelection(0);
        } else if (items != null) {
            // Search list to positional index
            int index = uid == null ? AdapterView.INVALID_POSITION : 0;
            for (int i = 0; i < items.size(); i++)
                if (ListItemViewModel.uidEquals(items.get(i).getUid(), uid)) {
                    index = i + 1; // Account for default text as first entry
                    break;
                }
            if (index > AdapterView.INVALID_POSITION) // Avoid setSelection(INVALID_POSITION) which means no selection
                setSelection(index);
        }
    }
}
