package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenlatix.amrbase.R;

/**
 * Represents an optionally collapsible section of an AccordionView. Each section
 * needs a title - specify it using the header_title attribute.
 *
 * @see AccordionView
 */
public class AccordionSectionView extends LinearLayout {
    private String headerTitle;

    /**
     * Get this section's title.
     */
    public String getHeaderTitle() {
        return headerTitle;
    }

    /**
     * The title is read only when the view is inflated with attributes; otherwise getHeaderTitle
     * returns null.
     */
    public AccordionSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.accordion_section);
            headerTitle = a.getString(R.styleable.accordion_section_header_title);
            a.recycle();
        }

        // Vertical, so the section's own children stack as a column.
        setOrientation(LinearLayout.VERTICAL);
    }
}
