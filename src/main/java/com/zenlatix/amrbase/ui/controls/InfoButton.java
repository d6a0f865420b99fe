/*
 * Every text set on the view is wrapped in an UnderlineSpan by the setText override, so
 * underlining survives later text changes. The click listener is bound in the constructor and
 * reads the string resource id taken from the AmrControls attributes.
 */
package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenlatix.amrbase.R;

/**
 * Underlined text that shows the stringInfo resource as a long toast when clicked, if one is set.
 */
public class InfoButton extends AppCompatTextView {
	private final Context context;
    private int stringInfo;

    public InfoButton(final Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        // Views built without attributes keep stringInfo at 0, so clicks show nothing.
        if(attr != null){
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.AmrControls,0,0);
            stringInfo = a.getResourceId(R.styleable.AmrControls_stringInfo, 0);
            a.recycle();
        }
        bindListener();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's setText overloads end in this method, so the span covers all text. It spans
        // the full length, from 0 to text.length().
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        super.setText(spanString, BufferType.SPANNABLE);
    }

    private void bindListener(){
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A resource id of 0 means no message was configured.
                if (stringInfo != 0) Toast.makeText(context, stringInfo, Toast.LENGTH_LONG).show();
            }
        });
    }
}
