package com.dorriren.BluPoint.ui.NetPoint;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.slider.RangeSlider;

/**
 * Defines event handler for changes to the input boxes for port frequency
 * range start and end values
 */

class VibratingWirePortFrequencyRangeInputFieldChangeHandler implements TextWatcher {

    private final RangeSlider rangeSlider;
    private final RangeLimitType rangeLimitType;

    /**
     * Constructor function for `VibratingWirePortFrequencyRangeInputFieldChangeHandler` class
     * @param rangeSlider Reference to the `RangeSlider` instance associated with
     *                    input boxes of which events are handled by this class instance
     * @param rangeLimitType `RangeLimitType` enumerated type instance to denote which limit
     *                       of the associated range slider is being synced with the
     *                       associated input box
     */
    VibratingWirePortFrequencyRangeInputFieldChangeHandler(
            RangeSlider rangeSlider,
            RangeLimitType rangeLimitType
    ){
        this.rangeSlider = rangeSlider;
        this.rangeLimitType = rangeLimitType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Extract limits from slider
        int lowerLimit = (int)this.rangeSlider.getValueFrom();
        // The slider bounds are floats truncated to int. A fractional bound is rounded down before
        // the comparisons.
        int upperLimit = (int)this.rangeSlider.getValueTo();
        int rangeStart = this.rangeSlider.getValues().get(0).intValue();
        int rangeEnd = this.rangeSlider.getValues().get(1).intValue();

        // Validate user input
        // - Input must be a number
        // - Range start limit must be within slider's limits
        // - Range start limit must not exceed range end limit
        try{
            // Empty or partly typed text throws here and is ignored. The slider keeps its last
            // valid values until focus leaves the box.
            int fieldValue = Integer.parseInt(s.toString());

            // Skipping equal values stops a loop. The slider's own change can rewrite this box,
            // which would fire this watcher again.
            if (this.rangeLimitType == RangeLimitType.START && fieldValue != rangeStart
                    && fieldValue >= lowerLimit && fieldValue <= rangeEnd){
                // The start may equal the end, so a zero-width range is accepted. An out-of-range
                // number leaves the slider unchanged.
                this.rangeSlider.setValues((float)fieldValue, (float)rangeEnd);
            } else if (this.rangeLimitType == RangeLimitType.END && fieldValue != rangeEnd
                    && fieldValue >= rangeStart && fieldValue <= upperLimit) {
                // The end is checked against the current start, so an end below the start is
                // ignored, not clamped.
                this.rangeSlider.setValues((float)rangeStart, (float)fieldValue);
            }

        } catch (NumberFormatException e){}
    }
}
