package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dorriren.BluPoint.R;

/**
 * Handles user clicks on ENTER COMMAND button.
 */
class EnterCommandActionButtonHandler implements View.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link EnterCommandActionButtonHandler} is being used
     * in.
     */
    private final LogActivity logActivity;

    /**
     * {@link LayoutInflater} of the Command Input dialog.
     */
    private final LayoutInflater layoutInflater;

    /**
     * Constructs a new instance of {@link EnterCommandActionButtonHandler}.
     *
     * @param logActivity {@link LogActivity} instance the {@link EnterCommandActionButtonHandler}
     *                                       is being used in.
     */
    EnterCommandActionButtonHandler(LogActivity logActivity) {
        this.logActivity = logActivity;
        // The inflater is fetched once and reused for each dialog.
        layoutInflater = (LayoutInflater) logActivity.getSystemService(logActivity
                .LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Handles user clicks on the ENTER COMMAND button.
     *
     * @param enterCommandActionButton The ENTER COMMAND button the user clicked on.
     */
    @Override
    public void onClick(View enterCommandActionButton) {

        // Inflates the popup (dialog) view:
        RelativeLayout inputFieldWrapper = (RelativeLayout) layoutInflater.inflate(
                R.layout.command_input_popup, null);

        // Retrieves the UI elements of the dialog:
        Spinner commandTypeDropdown = (Spinner) inputFieldWrapper.findViewById(
                R.id.command_type_dropdown);
        // Both views are looked up in the inflated layout, not in the activity, because the dialog
        // view is not attached yet.
        EditText commandInputField = (EditText) inputFieldWrapper.findViewById(
                R.id.command_input_field);

        // Create an alert builder
        AlertDialog commandInputPopup = new AlertDialog.Builder(logActivity)
                // Sets the dialog title:
                .setTitle("Enter Command")
                // Adds the layout dialog view:
                .setView(inputFieldWrapper)
                // Saves the command input:
                .setPositiveButton("ENTER", new CommandInputDialogEnterButtonHandler(logActivity,
                        commandTypeDropdown, commandInputField))
                // Cancels the command input:
                .setNegativeButton("CANCEL", null)
                // Displays the dialog here and registers it to the DialogInterface inside:
                .show();

        // Adds the enter command text field, and calls the onEditorAction method when
        // the done icon or the enter key is clicked:
        commandInputField.requestFocus();
        // The listener is attached only after show(), as getButton on the dialog returns the
        // button only once the dialog has been created.
        commandInputField.setOnEditorActionListener(
                new CommandInputDialogKeyboardHandler(commandInputPopup));
    }
}
