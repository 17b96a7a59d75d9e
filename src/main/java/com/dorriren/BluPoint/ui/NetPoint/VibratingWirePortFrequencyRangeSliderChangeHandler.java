package com.dorriren.BluPoint.ui.NetPoint;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

/**
 * Defines event handlers for frequency range value changes
 * reported by the range slider
 */

class VibratingWirePortFrequencyRangeSliderChangeHandler implements RangeSlider.OnChangeListener {

    private final TextView portFrequencySpanLabel;
    private final EditText[] rangeInputFields;

    /**
     * Constructor function for `VibratingWirePortFrequencyRangeSliderChangeHandler` class
     * @param rangeInputFields Reference to array of `EditText` instances of
     *                         for frequency range start and end values associated
     *                         with the `RangeSlider` instance that this instance
     *                         associated to handle range value changes from
     * @param associatedFrequencySpanLabel Reference to the `TextView` instance for port
     *                                     frequency range span value display associated
     *                                     with the `RangeSlider` instance that this instance
     *                                     associated to handle range value changes from
     */
    VibratingWirePortFrequencyRangeSliderChangeHandler(
            EditText[] rangeInputFields,
            TextView associatedFrequencySpanLabel
    ){
        this.rangeInputFields = rangeInputFields;
        this.portFrequencySpanLabel = associatedFrequencySpanLabel;
    }

    /**
     * This runs for both thumbs and for programmatic changes. The span is always recomputed from
     * both current values.
     */
    @Override
    public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
        // Update range span display
        int lowerLimit = slider.getValues().get(0).intValue();
        int upperLimit = slider.getValues().get(1).intValue();
        // The span is end minus start. Thumbs at 1400 and 3500 give 2100.
        this.portFrequencySpanLabel.setText(Integer.toString(upperLimit - lowerLimit));

        // Fill new frequency range values in input fields
        if (fromUser){
            this.rangeInputFields[0].setText(Integer.toString(slider.getValues().get(0).intValue()));
            this.rangeInputFields[1].setText(Integer.toString(slider.getValues().get(1).intValue()));
        }
    }
}
