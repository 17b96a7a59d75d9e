package com.dorriren.BluPoint.ui.NetPoint;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.slider.RangeSlider;

/**
 * Defines event handler for loss of focus from input boxes
 * for the frequency range start and end values
 */

class VibratingWirePortFrequencyRangeInputFieldFocusHandler implements View.OnFocusChangeListener {

    private final RangeSlider rangeSlider;
    private final RangeLimitType rangeLimitType;

    /**
     * Constructor function for `VibratingWirePortFrequencyRangeInputFieldFocusHandler` class
     * @param rangeSlider Reference to the `RangeSlider` instance associated with
     *                    input boxes of which events are handled by this class instance
     * @param rangeLimitType `RangeLimitType` enumerated type instance to denote which limit
     *                       of the associated range slider is being synced with the
     *                       associated input box
     */
    VibratingWirePortFrequencyRangeInputFieldFocusHandler(
            RangeSlider rangeSlider,
            RangeLimitType rangeLimitType
    ){
        this.rangeSlider = rangeSlider;
        this.rangeLimitType = rangeLimitType;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus triggers a check. While editing, the box may hold text the slider
        // rejected.
        if (!hasFocus){
            // Focus just shifted from input box
            // Validate input field value and reset if necessary
            EditText inputBox = (EditText)v;
            // The slider holds the last accepted value, so it is the reference for resetting the
            // box.
            int rangeStart = this.rangeSlider.getValues().get(0).intValue();
            int rangeEnd = this.rangeSlider.getValues().get(1).intValue();
            try{
                int fieldValue = Integer.parseInt(inputBox.getText().toString());
                // A value the change watcher rejected differs from the slider here, so the box
                // snaps back to the slider's value.
                if (rangeLimitType == RangeLimitType.START && fieldValue != rangeStart){
                    // setText fires the change watcher, but the value now equals the slider, so
                    // the watcher does nothing.
                    inputBox.setText(Integer.toString(rangeStart));
                } else if (rangeLimitType == RangeLimitType.END && fieldValue != rangeEnd){
                    inputBox.setText(Integer.toString(rangeEnd));
                }
            } catch (NumberFormatException e){
                // Input field content non-numeric
                if (this.rangeLimitType == RangeLimitType.START){
                    // Non-numeric or empty text is replaced with the slider's current limit.
                    inputBox.setText(Integer.toString(rangeStart));
                } else if (this.rangeLimitType == RangeLimitType.END) {
                    inputBox.setText(Integer.toString(rangeEnd));
                }
            }
        }
    }
}
