/*
 * Opens the vibrating-wire frequency range popup when its view is clicked. onClick inflates a
 * layout with four port rows, each with a start field, a RangeSlider and an end field. It wires
 * each row's fields and slider to update each other, then fills the rows from the ViewActivity's
 * wire data. Finally it shows a dialog whose OK button passes the same sliders to
 * VibratingWireFrequencyRangeDialogOkButtonHandler. The listeners are attached before the values
 * are filled, so the prefilled values also pass through them.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.slider.RangeSlider;
import com.dorriren.BluPoint.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class VibratingWireFrequencyRangeMenuHandler implements View.OnClickListener {
    private final ViewActivity viewActivity;
    private final LayoutInflater layoutInflater;
    private HashMap<String, String[]> wireData;

    VibratingWireFrequencyRangeMenuHandler(ViewActivity viewActivity, HashMap<String, String[]> wireData) {
        this.viewActivity = viewActivity;
        // The inflater is taken from the activity's system services and builds a new popup layout
        // on every click.
        this.layoutInflater = (LayoutInflater) viewActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Each map value is an array of port number, min and max as strings, and element 0 picks the
     * row, not the map key. For example, {"2", "400", "1200"} sets port_2_start to "400", the port
     * 2 slider to [400.0, 1200.0] and port_2_end to "1200".
     */
    private void updateSpecificPortValues(LinearLayout linearLayout){
        this.wireData = this.viewActivity.getWireData();
        Log.d("Look here","updateSpecificPortValues this.wireData.get(key): " + this.wireData.keySet());
        // A null or empty map leaves the layout's default values in place.
        if (this.wireData != null && this.wireData.size() != 0) {
            for (String key : this.wireData.keySet()) {
                Log.d("Look here", "updateSpecificPortValues key: " + key);
                String[] rangeData_ = this.wireData.get(key);

                // Each value needs at least three elements, or the indexing below throws
                // ArrayIndexOutOfBoundsException.
                String portNo = rangeData_[0];
                List<Float> rangeData = new ArrayList<>();

                // The slider needs Float values, so the strings are parsed; a non-numeric string
                // throws NumberFormatException. The text fields get the original strings
                // unchanged.
                Float minValue = Float.parseFloat(rangeData_[1]);
                Float maxValue = Float.parseFloat(rangeData_[2]);

                Log.d("Look here", "updateSpecificPortValues port: " + portNo);
                Log.d("Look here", "updateSpecificPortValues min: " + minValue);
                Log.d("Look here", "updateSpecificPortValues max: " + maxValue);

                rangeData.add(minValue);
                rangeData.add(maxValue);
                Log.d("Look here", "updateSpecificPortValues rangeData: " + rangeData);

                // A string switch compares with equals, and a port number outside "1" to "4"
                // matches no case, so that entry is skipped.
                switch (portNo) {
                    case "1":
                        // General Description
                        // - Set start value of the specific port
                        // - Set the slider range values
                        // - Set the end value of the specific port
                        ((EditText) linearLayout.findViewById(R.id.port_1_start)).setText(rangeData_[1]);
                        ((RangeSlider) linearLayout.findViewById(R.id.port_1_slider)).setValues(rangeData);
                        ((EditText) linearLayout.findViewById(R.id.port_1_end)).setText(rangeData_[2]);
                        break;
                    case "2":
                        ((EditText) linearLayout.findViewById(R.id.port_2_start)).setText(rangeData_[1]);
                        ((RangeSlider) linearLayout.findViewById(R.id.port_2_slider)).setValues(rangeData);
                        ((EditText) linearLayout.findViewById(R.id.port_2_end)).setText(rangeData_[2]);
                        break;
                    case "3":
                        ((EditText) linearLayout.findViewById(R.id.port_3_start)).setText(rangeData_[1]);
                        ((RangeSlider) linearLayout.findViewById(R.id.port_3_slider)).setValues(rangeData);
                        ((EditText) linearLayout.findViewById(R.id.port_3_end)).setText(rangeData_[2]);
                        break;
                    case "4":
                        ((EditText) linearLayout.findViewById(R.id.port_4_start)).setText(rangeData_[1]);
                        ((RangeSlider) linearLayout.findViewById(R.id.port_4_slider)).setValues(rangeData);
                        ((EditText) linearLayout.findViewById(R.id.port_4_end)).setText(rangeData_[2]);
                        break;
                }
            }
        }

    }
    /**
     * Pairs row i of the fields with slider i: field [i][0] moves the slider's start thumb, field
     * [i][1] moves its end thumb, and the slider writes both values back to the two fields. The
     * loop runs over the fields array, so the slider array must be at least as long.
     */
    private void InputFieldSliderInteractionhandler(LinearLayout portLayout, RangeSlider[] portRangeSliders, EditText[][] portRangeInputFields) {
        for(int i=0; i<portRangeInputFields.length; i++) {
            portRangeInputFields[i][0].addTextChangedListener(new InputFieldForSliderChangeHandler(portRangeSliders[i], RangeLimitType.START));
            portRangeInputFields[i][1].addTextChangedListener(new InputFieldForSliderChangeHandler(portRangeSliders[i], RangeLimitType.END));

            // The slider listener writes to the fields only for user changes, so values that code
            // sets on the slider do not rewrite the text.
            portRangeSliders[i].addOnChangeListener(new VibratingWirePortFrequencyRangeSliderChangeHandler(portRangeInputFields[i]));
        }
    }

    @Override
    public void onClick(View v) {
        this.wireData = this.viewActivity.getWireData();
        LinearLayout portLayout = (LinearLayout) this.layoutInflater.inflate(R.layout.vibrating_wire_frequency_range_popup_activity_view, null);
        // The order of this array sets the port numbers that the OK handler sends: index 0 is port
        // 1.
        RangeSlider[] portRangeSliders = new RangeSlider[]{
                portLayout.findViewById(R.id.port_1_slider), portLayout.findViewById(R.id.port_2_slider),
                portLayout.findViewById(R.id.port_3_slider), portLayout.findViewById(R.id.port_4_slider)
        };
        this.InputFieldSliderInteractionhandler(
                portLayout, portRangeSliders,
                new EditText[][]{{portLayout.findViewById(R.id.port_1_start), portLayout.findViewById(R.id.port_1_end)},
                        {portLayout.findViewById(R.id.port_2_start), portLayout.findViewById(R.id.port_2_end)},
                        {portLayout.findViewById(R.id.port_3_start), portLayout.findViewById(R.id.port_3_end)},
                        {portLayout.findViewById(R.id.port_4_start), portLayout.findViewById(R.id.port_4_end)}
                });
        // setText fires the text listeners attached just above, so the prefilled field values also
        // reach the field handlers.
        this.updateSpecificPortValues(portLayout);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.viewActivity)
                .setTitle("Vibrating Wire Frequency Range")
                .setView(portLayout)
                .setPositiveButton("OK", new VibratingWireFrequencyRangeDialogOkButtonHandler(this.viewActivity, portRangeSliders))
                .setNegativeButton("CANCEL", null);
        alertDialogBuilder.show();
    }
}
