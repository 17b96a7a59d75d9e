package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dorriren.BluPoint.R;

/**
 * Opens a popup for sending a free-form command to the gateway.
 */
class EnterCommandActionButtonHandler implements View.OnClickListener {

    // Netpoint activity object
    private final NetActivity netActivity;

    // Layout inflater
    private final LayoutInflater layoutInflater;

    /**
     * Constructor
     *
     * @param netActivity Netpoint activity object
     */
    EnterCommandActionButtonHandler(NetActivity netActivity) {
        // The inflater comes from the activity so the popup uses its theme.
        this.netActivity = netActivity;
        this.layoutInflater = (LayoutInflater) netActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Handles "onClick" events for the "Enter Command" action button
     *
     * @param enterCommandActionButton Object representing the action button which raised the event
     */
    @Override
    public void onClick(View enterCommandActionButton) {

        // Load the command input dialog layout
        RelativeLayout commandInputLayout = (RelativeLayout) this.layoutInflater.inflate(R.layout.command_input_popup, null);

        // Create references to elements on command input popup
        Spinner commandTypeDropdown = (Spinner) commandInputLayout.findViewById(R.id.command_type_dropdown);
        // Both views belong to this popup's layout and are passed to the enter handler to be read
        // when ENTER is pressed.
        EditText commandInputField = (EditText) commandInputLayout.findViewById(R.id.command_input_field);

        // Create and display command input alert dialog popup
        AlertDialog commandInputPopup = new AlertDialog.Builder(this.netActivity)
                .setTitle("Enter Command")
                .setView(commandInputLayout)
                .setPositiveButton("ENTER", new CommandInputDialogEnterButtonHandler(this.netActivity, commandTypeDropdown, commandInputField))
                .setNegativeButton ("CANCEL", null)
                .show();
        // Focus is requested after show() so the field is attached and can receive it.
        commandInputField.requestFocus();

        // Attach keyboard event handler to text field for command input popup
        commandInputField.setOnEditorActionListener(new CommandInputDialogKeyboardHandler(commandInputPopup));
    }
}
