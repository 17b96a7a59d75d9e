package com.dorriren.BluPoint.ui.NetPoint;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Applies IP mode changes immediately and updates which LAN fields are enabled, while still
 * marking the LAN page changed.
 */
class EthernetIpAssignmentModeDropdownChangeHandler extends ConfigChangeHandler {

    /**
     * Constructor
     *
     * @param netActivity Netpoint activity object
     */
    EthernetIpAssignmentModeDropdownChangeHandler(NetActivity netActivity) {
        // The null control means the focus-based text check never fires; only spinner events
        // apply.
        super(netActivity, null, "LAN");
    }

    /**
     * Triggered whenever the IP assignment mode selection changes
     *
     * @param parent       Spinner view reference
     * @param view         Selected spinner item reference
     * @param position     Position in spinner of selected item
     * @param id           Row ID of selected item
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Update the gateway's IP assignment mode configuration
        Spinner ipAssignmentModeDropdown = (Spinner) parent;
        // Also runs for the initial selection, so the mode is recorded as soon as the spinner is
        // populated.
        this.netActivity.setEthernetConfig((String) ipAssignmentModeDropdown.getTag(), ipAssignmentModeDropdown.getSelectedItem().toString());

        // Enable/disable dependent fields base on IP assignment mode value
        this.netActivity.setEthernetIpAssignmentModeDependantFieldsState();

        // Let the base class finish processing the event
        super.onItemSelected(parent, view, position, id);
    }
}
