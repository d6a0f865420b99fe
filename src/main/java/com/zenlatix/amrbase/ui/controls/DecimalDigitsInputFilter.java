package com.zenlatix.amrbase.ui.controls;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a number have at most digits digits before the decimal point and decimals after it; an
 * edit that breaks either is dropped.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int mDigits;
    private final int mDecimals;

    public DecimalDigitsInputFilter(int digits, int decimals) {
        mDigits = digits;
        mDecimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        String pattern = "-?[0-9]{0," + mDigits + "}" + (mDecimals > 0 ? "(\\.[0-9]{0," + mDecimals + "})?" : "");
        return result.matches(pattern) ? null : "";
    }
}
