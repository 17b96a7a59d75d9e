/*
 * A TextWatcher that parses the typed text as a whole number and moves the matching slider thumb,
 * start or end, while keeping both thumbs in order and within the slider's range. Slider values
 * are truncated to int before comparison. Text that is not a number leaves the slider unchanged.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.slider.RangeSlider;

/**
 * Handler that moves one end of a range slider to the value typed into its input field.
 */
class InputFieldForSliderChangeHandler implements TextWatcher {
    private final RangeSlider rangeSlider;
    private final RangeLimitType rangeLimitType;

    InputFieldForSliderChangeHandler(RangeSlider rangeSlider, RangeLimitType rangeLimitType) {
        this.rangeSlider = rangeSlider;
        this.rangeLimitType = rangeLimitType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int minValue = (int) rangeSlider.getValueFrom();
        int maxValue = (int) rangeSlider.getValueTo();
        int startValue = rangeSlider.getValues().get(0).intValue();
        int endValue = rangeSlider.getValues().get(1).intValue();

        try {
            int newValue = Integer.parseInt(s.toString());
            // The start may move within minimum..end and the end within start..maximum, and equal
            // values are skipped. E.g. on a 0–100 slider set to 20–80, typing 90 in the START
            // field is ignored, while typing 50 moves the start to 50.
            if (rangeLimitType == RangeLimitType.START && newValue != startValue && newValue >= minValue && newValue <= endValue) {
                rangeSlider.setValues((float) newValue, (float) endValue);
            } else if (rangeLimitType == RangeLimitType.END && newValue != endValue && newValue >= startValue && newValue <= maxValue) {
                rangeSlider.setValues((float) startValue, (float) newValue);
            }
        } catch (NumberFormatException e) {
            // Non-numeric input leaves the slider unchanged
        }
    }

}
