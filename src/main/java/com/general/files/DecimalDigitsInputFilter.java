/*
 * Input filter that refuses any edit which would leave more than the set number of digits after
 * the first point in the text.
 */
package com.general.files;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets at most the given number of digits stand after the decimal point.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int digits;

    public DecimalDigitsInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        if (point >= 0 && result.length() - point - 1 > digits) {
            // Returning the replaced range unchanged cancels the edit: with 2 digits, appending 7
            // to 1234.56 is refused.
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
