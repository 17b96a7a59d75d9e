package com.dorriren.BluPoint.ui.ViewPoint;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorriren.BluPoint.BTService.BTService;

// Instances of CommandInputDialogEnterButtonHandler implement interface DialogInterface.OnClickListener,
// which allows instances to function as button-click event handlers.
//
// An instance of CommandInputDialogEnterButtonHandler will handle Enter button-click events
// on the "Console Command" popup window.
//
// When the Enter button on the popup window is clicked, this event handler forwards the input text
// (the console command to be executed), prefixed according to the selected command type,
// to the Bluetooth service.
class CommandInputDialogEnterButtonHandler implements DialogInterface.OnClickListener
{
    private final ViewActivity viewActivity;
    private final Spinner commandTypeDropdown;
    private final EditText commandInputField;
    private final String[] commandPrefixLookup;

    CommandInputDialogEnterButtonHandler(ViewActivity viewActivity, Spinner commandTypeDropdown, EditText commandInputField)
    {
        this.viewActivity = viewActivity;
        this.commandTypeDropdown = commandTypeDropdown;
        this.commandInputField = commandInputField;
        // The entries are indexed by the dropdown position, so their order must match the order of
        // the dropdown items. The last entry sends the text unprefixed.
        commandPrefixLookup = new String[]{"ucom ", "XBEE ", ""};
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // An out-of-range position, such as none selected (-1), throws here.
        BTService.startActionSendCommand(viewActivity, commandPrefixLookup[commandTypeDropdown.getSelectedItemPosition()] + commandInputField.getText().toString());
    }
}
