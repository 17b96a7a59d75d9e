package com.dorriren.BluPoint.ui.NetPoint;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

/**
 * Marks a config page as edited when the user changes one of its controls.
 */
class ConfigChangeHandler implements TextWatcher, AdapterView.OnItemSelectedListener {

    // Reference to netActivity object
    protected final NetActivity netActivity;

    // Reference to input control
    private final View inputControl;

    // ID for the network config page which the input controls belong to
    private final String configPage;

    // Flag used to indicate if spinner event raised is the initial event or not
    private boolean notFirstSpinnerEvent;

    /**
     * Class constructor
     *
     * @param netActivity   Parent activity reference
     * @param inputControl  Input control (EditText) reference
     * @param configPage    ID for the network config page that the input control belongs to
     */
    ConfigChangeHandler(NetActivity netActivity, View inputControl, String configPage) {
        // Reached only after user edits; programmatic text changes and initial spinner selections
        // are ignored.
        this.netActivity = netActivity;
        this.inputControl = inputControl;
        this.configPage = configPage;
    }

    /**
     * Triggered whenever the text in the Edit Text changes
     *
     * @param editable New string value of the Edit Text
     */
    @Override
    public void afterTextChanged(Editable editable) {

        // Ensure this event is triggered by the appropriate source (i.e. edit text has focus)
        if (this.inputControl != null && this.inputControl.hasFocus()) {
            // Requiring focus filters out text set by code, such as values loaded from the
            // gateway, which would otherwise mark the page dirty.
            this.netActivity.markConfigPageChanged(this.configPage, true);
        }
    }

    /**
     * Triggered whenever a list item in the spinner label is selected
     *
     * @param parent       Spinner view reference
     * @param view         Selected spinner item reference
     * @param position     Position in spinner of selected item
     * @param id           Row ID of selected item
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Ignore the first spinner event, raised for the initial selection
        if (this.notFirstSpinnerEvent) {
            // Spinners fire onItemSelected once when the layout sets the initial selection; only
            // selections after that count as user changes.
            this.netActivity.markConfigPageChanged(this.configPage, true);
        } else {
            // One flag per handler, so each spinner needs its own handler instance.
            this.notFirstSpinnerEvent = true;
        }
    }

    /**
     * Only the final text state is needed.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
