/*
 * Opens a command entry dialog when the action button is clicked. Each click inflates a fresh
 * popup with a command type dropdown and an input field. It hands both to the ENTER handler, which
 * reads them when pressed, while CANCEL simply closes the dialog. Focus and the keyboard handler
 * are set up after show(), because the keyboard handler needs the dialog that show() returns.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dorriren.BluPoint.R;

class EnterCommandActionButtonHandler implements View.OnClickListener {
    private final ViewActivity viewActivity;
    private final LayoutInflater layoutInflater;

    EnterCommandActionButtonHandler(ViewActivity viewActivity) {
        this.viewActivity = viewActivity;
        layoutInflater = (LayoutInflater) viewActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onClick(View enterCommandActionButton) {
        // A null parent is passed because the AlertDialog supplies the container the popup is
        // placed in.
        RelativeLayout commandInputLayout = (RelativeLayout) layoutInflater.inflate(R.layout.command_input_popup, null);
        Spinner commandTypeDropDown = (Spinner) commandInputLayout.findViewById(R.id.command_type_dropdown);
        EditText commandInputFiled = (EditText) commandInputLayout.findViewById(R.id.command_input_field);

        AlertDialog dialog = new AlertDialog.Builder(viewActivity)
                .setTitle("Enter Command")
                .setView(commandInputLayout)
                .setPositiveButton("ENTER", new CommandInputDialogEnterButtonHandler(
                                viewActivity,
                                commandTypeDropDown,
                                commandInputFiled
                        )
                )
                .setNegativeButton("CANCEL", null)
                .show();

        // Focusing the field right away lets the user type without tapping it first.
        commandInputFiled.requestFocus();
        commandInputFiled.setOnEditorActionListener(
                new CommandInputDialogKeyboardHandler(
                        dialog
                )
        );
    }
}
