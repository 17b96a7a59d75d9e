package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CommandInputDialogKeyboardHandler implements TextView.OnEditorActionListener {
    private final AlertDialog commandInputPopup;

    /* Constructors */
    CommandInputDialogKeyboardHandler(AlertDialog _commandInputPopup) {
        /* Constructor for the command input dialog's keyboard click event handler */
        commandInputPopup = _commandInputPopup;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
        // The Done action or a hardware ENTER key press submits. The method returns true for every
        // action, so other IME actions are consumed and do nothing.
        if (actionID == EditorInfo.IME_ACTION_DONE
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN))
            commandInputPopup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return true;
    }
}
