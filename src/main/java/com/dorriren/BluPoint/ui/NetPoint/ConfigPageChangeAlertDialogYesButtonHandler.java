package com.dorriren.BluPoint.ui.NetPoint;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Runs the page's Apply Config action after the user confirms applying unsaved changes.
 */
class ConfigPageChangeAlertDialogYesButtonHandler implements DialogInterface.OnClickListener {

    // Button to trigger the "Apply Config" click event
    private final Button applyConfigButton;

    /**
     * Constructor
     *
     * @param applyConfigButton  Button to trigger the "Apply Config" click event
     */
    ConfigPageChangeAlertDialogYesButtonHandler(Button applyConfigButton) {
        // Clicks go to whatever listener the button holds at that moment, which is the freshly
        // installed handler after any earlier apply.
        this.applyConfigButton = applyConfigButton;
    }

    /**
     * Event handler for "onClick" events for the "YES" button on config page change alert dialogs
     *
     * @param alertDialog Alert dialog which raised the event
     * @param button      Button on alert dialog which raised the event
     */
    @Override
    public void onClick(DialogInterface alertDialog, int button) {

        // Trigger the "Apply Config" button's click event
        this.applyConfigButton.performClick();
    }
}
