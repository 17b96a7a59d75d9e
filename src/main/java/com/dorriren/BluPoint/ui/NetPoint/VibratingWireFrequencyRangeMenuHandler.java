/*
 * Builds and shows a dialog for editing the frequency ranges of four vibrating wire ports whenever
 * the menu item is clicked. Each port gets a start box, an end box, a range slider and a span
 * label. The boxes push valid values into the slider through the text and focus handlers. The
 * slider writes back to the boxes and recomputes the span. Stored ranges are read from the
 * activity, and only the sliders go to the OK handler, which therefore reads the final values from
 * them.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;
import com.dorriren.BluPoint.R;

/**
  * Defines click event handler for Vibrating Wire Frequency Range menu item
  * to pop up vibrating wire frequency range editing dialog box
*/

class VibratingWireFrequencyRangeMenuHandler implements View.OnClickListener{

    private final NetActivity netActivity;
    private final LayoutInflater layoutInflater;

    VibratingWireFrequencyRangeMenuHandler(NetActivity netActivity){
        this.netActivity = netActivity;
        // The inflater is fetched once and reused on every click, since each click inflates a
        // fresh copy of the dialog layout.
        this.layoutInflater = (LayoutInflater)netActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Every click creates new controls and listeners, so nothing carries over between openings
     * except what the activity stores.
     */
    @Override
    public void onClick(View v) {
        // Inflate the view
        LinearLayout vibratingWireFrequencyRangeDialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.vibrating_wire_frequency_range_popup, null);

        // Initialize various controls and containers
        TextView[] rangeSpanLabels = {
                vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_1_span),
                vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_2_span),
                vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_3_span),
                vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_4_span)
        };
        // Each inner pair is ordered start then end, and the same pair is given to the slider
        // handler, which writes index 0 and 1 in that order.
        EditText[][] rangeInputBoxes = {
                {
                    vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_1_start),
                    vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_1_end)
                },
                {
                    vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_2_start),
                    vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_2_end)
                },
                {
                    vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_3_start),
                    vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_3_end)
                },
                {
                    vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_4_start),
                    vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_4_end)
                }
        };
        // The sliders hold the values that count, because the OK handler receives them rather than
        // the text boxes.
        RangeSlider[] rangeSliders = {
                vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_1_slider),
                vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_2_slider),
                vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_3_slider),
                vibratingWireFrequencyRangeDialogLayout.findViewById(R.id.port_4_slider)
        };

        // Register various UI component event listeners
        for (int i = 0; i < 4; i++) {

            // Set input field change event listener
            rangeInputBoxes[i][0].addTextChangedListener(
                    new VibratingWirePortFrequencyRangeInputFieldChangeHandler(rangeSliders[i], RangeLimitType.START)
            );

            // Set input field focus change event listener
            rangeInputBoxes[i][0].setOnFocusChangeListener(
                    new VibratingWirePortFrequencyRangeInputFieldFocusHandler(rangeSliders[i], RangeLimitType.START)
            );

            // Set input field change event listener
            rangeInputBoxes[i][1].addTextChangedListener(
                    new VibratingWirePortFrequencyRangeInputFieldChangeHandler(rangeSliders[i], RangeLimitType.END)
            );

            // Set input field focus change event listener
            rangeInputBoxes[i][1].setOnFocusChangeListener(
                    new VibratingWirePortFrequencyRangeInputFieldFocusHandler(rangeSliders[i], RangeLimitType.END)
            );

            // Register range slider event handler to sync with input boxes and display range span value
            rangeSliders[i].addOnChangeListener(
                    new VibratingWirePortFrequencyRangeSliderChangeHandler(rangeInputBoxes[i], rangeSpanLabels[i])
            );

            // Initial controls with default/ existing frequency range data
            int[] frequencyRangeData =
                    this.netActivity.getVibratingWirePortFrequencyRange("vw_port" + (i+1) + "_range");
            // The loop builds keys vw_port1_range to vw_port4_range. A null result leaves that
            // port's controls at their layout defaults. The stored pair is a start and a span, so
            // for example data {1000, 500} shows span 500, start 1000 and end 1500.
            if (frequencyRangeData != null){
                rangeSpanLabels[i].setText(Integer.toString(frequencyRangeData[1]));
                // These texts are set after the listeners are registered, so each call goes
                // through the text change handler and moves the slider to the stored value.
                rangeInputBoxes[i][0].setText(Integer.toString(frequencyRangeData[0]));
                rangeInputBoxes[i][1].setText(Integer.toString(frequencyRangeData[0] + frequencyRangeData[1]));
            }
        }

        // CANCEL has no listener, so it simply closes the dialog and drops whatever was edited.
        new AlertDialog.Builder(this.netActivity)
                .setTitle("Vibrating Wire Frequency Range")
                .setView(vibratingWireFrequencyRangeDialogLayout)
                .setPositiveButton(
                        "OK",
                        new VibratingWireFrequencyRangeDialogOkButtonHandler(this.netActivity, rangeSliders)
                )
                .setNegativeButton("CANCEL", null)
                .show();
    }
}
