package com.dorriren.BluPoint.ui.NetPoint;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Defines event handler for changes to the value selection of the
 * Wi-Fi IP Assignment Mode drop-down field
 */

class WifiIpAssignmentModeDropdownChangeHandler extends ConfigChangeHandler{

    WifiIpAssignmentModeDropdownChangeHandler(NetActivity netActivity){
        // The null second argument and the "Wi-Fi" label are passed on to ConfigChangeHandler
        // unchanged.
        super(netActivity, null, "Wi-Fi");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner)parent;
        // The selection is stored under the spinner's tag before dependent fields are updated, so
        // that update reads the new mode.
        this.netActivity.setWifiConfig(
                (String)spinner.getTag(),
                spinner.getSelectedItem().toString()
        );
        this.netActivity.setWifiIpAssignmentModeDependantFieldsState();

        // Call parent's `onItemSelected` method
        super.onItemSelected(parent, view, position, id);
    }
}
