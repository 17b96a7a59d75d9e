package com.dorriren.BluPoint.Utilities;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit when the resulting text is not a whole number between min and max (inclusive).
 * Deleting is always allowed, so the field can be emptied.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min;
    private final int max;

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) return null;
        try {
            int input = Integer.parseInt(result);
            if (input >= min && input <= max) return null;
        } catch (NumberFormatException ignored) {
        }
        return "";
    }
}
