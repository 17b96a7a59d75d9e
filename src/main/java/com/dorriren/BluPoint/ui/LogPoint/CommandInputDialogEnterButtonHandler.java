package com.dorriren.BluPoint.ui.LogPoint;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Handles user clicks on the ENTER button of the Command Input dialog.
 */
class CommandInputDialogEnterButtonHandler implements DialogInterface.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link CommandInputDialogEnterButtonHandler} is being
     * used in.
     */
    private final LogActivity logActivity;

    /**
     * {@link Spinner} containing the type of command to send.
     */
    private final Spinner commandTypeDropdown;

    /**
     * {@link EditText} text field the user enters the command text into.
     */
    private final EditText commandInputField;

    /**
     * Associates command types with their respective prefixes for easy retrieval.
     */
    private final String[] commandPrefixLookup;

    /**
     * Constructs a new instance of {@link CommandInputDialogEnterButtonHandler}.
     *
     * @param logActivity       {@link LogActivity} instance the
     *                          {@link CommandInputDialogEnterButtonHandler} is being used
     *                          in.
     * @param commandTypeDropdown {@link Spinner} containing the type of command to send.
     * @param commandInputField   {@link EditText} text field the user enters the command text
     *                          into.
     */
    CommandInputDialogEnterButtonHandler(LogActivity logActivity, Spinner commandTypeDropdown,
                                         EditText commandInputField) {
        this.logActivity = logActivity;
        this.commandTypeDropdown = commandTypeDropdown;
        this.commandInputField = commandInputField;
        // Index order must match the command type spinner entries: position 0 adds "ucom ", 1 adds
        // "XBEE ", 2 sends the text unchanged; a longer spinner would overrun this array.
        commandPrefixLookup = new String[] { "ucom ", "XBEE ", "" };
    }

    /**
     * Handles user clicks on the ENTER button of the Command Input dialog.
     *
     * @param dialogInterface {@link DialogInterface} of the clicked button.
     * @param which           ID of the clicked item.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Sends the command to the device if it is connected:
        logActivity.sendDeferredCommand(commandPrefixLookup[
                commandTypeDropdown.getSelectedItemPosition()] +
                commandInputField.getText().toString(), false);
    }
}
