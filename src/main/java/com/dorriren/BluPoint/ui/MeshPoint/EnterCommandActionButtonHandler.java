/*
 * Opens the command entry dialog. Each click inflates a fresh popup with a command type dropdown
 * and an input field. ENTER goes to CommandInputDialogEnterButtonHandler, which sends the prefixed
 * command, and CANCEL only dismisses. After the dialog is shown, the field gets focus and a
 * keyboard handler that presses ENTER on the Done action or the Enter key, so typing and tapping
 * send the same command.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dorriren.BluPoint.R;

class EnterCommandActionButtonHandler implements View.OnClickListener {
    private final MeshActivity meshActivity;
    private final LayoutInflater layoutInflater;

    /* Constructors */
    EnterCommandActionButtonHandler(MeshActivity _meshActivity) {
        /* Constructor for the enter command button's click event handler */
        meshActivity = _meshActivity;
        layoutInflater = (LayoutInflater) meshActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onClick(View enterCommandActionButton) {
        // A new view is made on each click, so no text or dropdown choice carries over between
        // dialogs. No parent is given because the dialog supplies the container.
        RelativeLayout commandInputPopup = (RelativeLayout) layoutInflater.inflate(R.layout.
                command_input_popup, null);
        Spinner commandTypeDropdown = (Spinner) commandInputPopup.findViewById
                (R.id.command_type_dropdown);
        EditText commandInputField = (EditText) commandInputPopup.findViewById
                (R.id.command_input_field);
        AlertDialog alertDialog = new AlertDialog.Builder(meshActivity)
                .setTitle("Enter Command")
                .setView(commandInputPopup)
                .setPositiveButton("ENTER", new CommandInputDialogEnterButtonHandler
                        (meshActivity, commandTypeDropdown, commandInputField))
                .setNegativeButton("CANCEL", null)
                .show();
        // The keyboard handler reaches the dialog's positive button, which exists only after
        // show(), so these steps must follow show().
        commandInputField.requestFocus();
        commandInputField.setOnEditorActionListener(new CommandInputDialogKeyboardHandler(alertDialog));
    }
}
