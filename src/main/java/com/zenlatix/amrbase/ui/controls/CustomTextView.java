/*
 * A read-only text view that shows one entity field's value, set through updateField and
 * configured by AmrControls attributes read once in the constructor. With itemType set, the value
 * is treated as a ListItem uid and shown as that item's display text. Otherwise dates use
 * formatDate or a default pattern, other values use toString, and either may be wrapped by
 * formatString. A null or empty value always ends with blank text, and the view is hidden when
 * hideIfEmpty is set.
 */
package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.businessobjects.ListItem;
import com.zenlatix.amrbase.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomTextView extends AppCompatTextView implements ICustomComponent {
    /**
     * Last value rendered on the non-itemType path, used to skip re-rendering when the new value
     * has the same string form; reset to null whenever an empty value arrives.
     */
    private Object value;
    private final boolean hideIfEmpty;
    private final String entityFieldName;
    private final String formatDate;
    private final String formatString;
    private final String itemType;

    public String getEntityFieldName(){
        return entityFieldName;
    }

    public CustomTextView(final Context context) {
        this(context, null);
    }

    public CustomTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Attributes that are absent come back as null strings and false, so every format field
        // may be null and is checked before use.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AmrControls, 0, 0);
        entityFieldName = a.getString(R.styleable.AmrControls_entityFieldName);
        formatDate = a.getString(R.styleable.AmrControls_formatDate);
        formatString = a.getString(R.styleable.AmrControls_formatString);
        hideIfEmpty = a.getBoolean(R.styleable.AmrControls_hideIfEmpty, false);
        itemType = a.getString(R.styleable.AmrControls_itemType);
        // The tag holds the field name, so the view can be found by field name with
        // findViewWithTag.
        setTag(entityFieldName);
        a.recycle();

        // afterTextChanged runs for every text change, including each setText made by updateField.
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                fireFieldChangedEvent();
            }
        });
    }

    public void updateField(Object o){
        // Lookup path: for itemType "Status" the list type is "ListItem_Status". The uid is
        // compared with equals against o, so o must be the same type as the uid. If several items
        // match, the last one wins; if none match, the old text stays.
        if(itemType != null && itemType.length() > 0){
            if(o != null){
                List<ListItem> list = ListItem.getByType("ListItem_" + itemType);

                for (int i = 0; i < list.size(); i++){
                    if  (list.get(i).getUid().equals(o)){
                        this.setText(list.get(i).getDisplay());
                    }
                }
            }
            else this.setText("");
        }
        else if(o != null) {
            // Equality goes by toString, so Integer 5 followed by String "5" counts as unchanged
            // and the text is not rewritten.
            if (value == null || !o.toString().equals(value.toString())) {
                value = o;
                // Exact class match: subclasses of Date such as java.sql.Timestamp take the plain
                // toString path below.
                if (o.getClass().equals(Date.class)) {
                    try {
                        String dateString = "";
                        // For an unset date the text is cleared but dateString stays empty, so a
                        // set formatString is still applied to an empty argument.
                        if(!Utility.isSet((Date)o)) this.setText("");
                        else if (formatDate != null) dateString = new SimpleDateFormat(formatDate).format(o);
                        else
                            dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(o);
                        if (formatString != null) this.setText(String.format(formatString, dateString));
                        else this.setText(dateString);
                    } catch (Exception ex) {
                        // Bad patterns or format mismatches are only logged; the view keeps its
                        // previous text.
                        Log.e("CustomTextView", "Date format");
                    }
                }
                else {
                    if (formatString != null)
                        this.setText(String.format(formatString, o));
                    else
                        this.setText(o.toString());
                }
            }
        }

        // Runs after every branch, so an empty value overrides anything written above and restores
        // visibility only when hideIfEmpty is set.
        if (o == null || o.toString().length() == 0){
            value = null;
            this.setText("");
            if(hideIfEmpty) this.setVisibility(GONE);
        }
        else
        {
            if(hideIfEmpty) this.setVisibility(VISIBLE);
        }
    }

    private void fireFieldChangedEvent() {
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
