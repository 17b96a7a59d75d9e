/*
 * Copies a RangeSlider's two thumb values into its start and end fields as whole numbers, but only
 * when the user moved the slider. intValue truncates, so a thumb at 400.7 shows "400".
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.material.slider.RangeSlider;

class VibratingWirePortFrequencyRangeSliderChangeHandler implements RangeSlider.OnChangeListener {
    private final EditText[] rangeInputFields;

    VibratingWirePortFrequencyRangeSliderChangeHandler(EditText[] rangeInputFields) {
        this.rangeInputFields = rangeInputFields;
    }

    @Override
    public void onValueChange(@NonNull RangeSlider slider, float value, boolean fromUser) {
        int start = slider.getValues().get(0).intValue();
        int end = slider.getValues().get(1).intValue();

        // Changes made by code, such as setValues during prefill, report fromUser as false and
        // leave the fields as they are.
        if(fromUser) {
            this.rangeInputFields[0].setText(Integer.toString(slider.getValues().get(0).intValue()));
            this.rangeInputFields[1].setText(Integer.toString(slider.getValues().get(1).intValue()));
        }
    }
}
