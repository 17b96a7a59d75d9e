package com.dorriren.BluPoint.ui.NetPoint;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorriren.BluPoint.BTService.BTService;

/**
 * Builds a raw gateway command from the chosen type prefix and the typed text.
 */
class CommandInputDialogEnterButtonHandler implements DialogInterface.OnClickListener {

    // Netpoint activity object
    private final NetActivity netActivity;

    // "Command Type" dropdown on command input popup
    private final Spinner commandTypeDropdown;

    // "Command" input field on command input popup
    private final EditText commandInputField;

    // String array containing prefix options for command types
    private final String[] commandPrefixLookup;

    /**
     * Constructor
     *
     * @param netActivity       Netpoint activity object
     * @param commandTypeDropdown Object reference to "Command Type" dropdown on command input popup
     * @param commandInputField   Object reference to the "Command" input field on command input popup
     */
    CommandInputDialogEnterButtonHandler(NetActivity netActivity, Spinner commandTypeDropdown, EditText commandInputField) {

        // Initialize local objects required by handler class
        this.netActivity = netActivity;
        // Positions 0, 1 and 2 of the dropdown select "ucom ", "XBEE " and no prefix, so the
        // dropdown entries must keep that order and count.
        this.commandTypeDropdown = commandTypeDropdown;
        this.commandInputField = commandInputField;
        // The empty third prefix sends the typed text unchanged.
        this.commandPrefixLookup = new String[] { "ucom ",  "XBEE ",    "" };
    }

    /**
     * Event handler for "onClick" events for the "ENTER" button of the command input popup
     *
     * @param alertDialog Object representing the alert dialog which raised the event
     * @param button      Button which raised the event
     */
    @Override
    public void onClick(DialogInterface alertDialog, int button) {

        // Send command to Tellobite
        BTService.startActionSendCommand(this.netActivity, this.commandPrefixLookup[this.commandTypeDropdown.getSelectedItemPosition()] + this.commandInputField.getText().toString());
    }
}
