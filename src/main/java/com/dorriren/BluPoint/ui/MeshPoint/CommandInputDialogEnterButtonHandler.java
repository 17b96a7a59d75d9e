/*
 * Sends the text typed in the command dialog to the device through BTService, with a prefix chosen
 * by the position selected in the command type dropdown.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorriren.BluPoint.BTService.BTService;

class CommandInputDialogEnterButtonHandler implements DialogInterface.OnClickListener {
    private final MeshActivity meshActivity;
    private final Spinner commandTypeDropdown;
    private final String[] commandPrefixLookup;
    private final EditText commandInputField;

    /* Constructors */
    CommandInputDialogEnterButtonHandler(MeshActivity _meshActivity, Spinner _commandTypeDropdown, EditText _commandInputField) {
        /* Constructor for the command input dialog's enter button click event handler */
        meshActivity = _meshActivity;
        commandTypeDropdown = _commandTypeDropdown;
        commandInputField = _commandInputField;
        // The prefixes are indexed by dropdown position and must keep the dropdown's item order.
        // Position 0 adds "ucom ", 1 adds "XBEE ", and 2 sends the text unchanged; for example,
        // position 0 with "bt on" sends "ucom bt on".
        commandPrefixLookup = new String[]{"ucom ", "XBEE ", ""};
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The selection and text are read when ENTER is pressed, not when the dialog was built.
        BTService.startActionSendCommand(meshActivity, commandPrefixLookup[commandTypeDropdown.
                getSelectedItemPosition()] + commandInputField.getText().toString());
    }
}
