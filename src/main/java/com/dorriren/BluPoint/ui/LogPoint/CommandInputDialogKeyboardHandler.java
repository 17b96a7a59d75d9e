package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handles keyboard events on the {@link CommandInputDialogEnterButtonHandler} class.
 */
class CommandInputDialogKeyboardHandler implements TextView.OnEditorActionListener {
    /**
     * {@link AlertDialog} command input dialog instance the
     * {@link CommandInputDialogKeyboardHandler} is being used in.
     */
    private final AlertDialog commandInputPopup;

    /**
     * Constructs a new instance of {@link CommandInputDialogKeyboardHandler}.
     *
     * @param commandInputPopup {@link AlertDialog} command input dialog instance the
     *                          {@link CommandInputDialogKeyboardHandler} is being used in.
     */
    CommandInputDialogKeyboardHandler(AlertDialog commandInputPopup) {
        this.commandInputPopup = commandInputPopup;
    }

    /**
     * Handles keyboard events on the {@link CommandInputDialogEnterButtonHandler} class.
     *
     * @param commandInputField The EditText field the user is typing into.
     * @param actionId          The keyboard action ID.
     * @param event             The keyboard event.
     * @return The keyboard event return status.
     */
    @Override
    public boolean onEditorAction(TextView commandInputField, int actionId, KeyEvent event) {
        // IME_ACTION_DONE or a hardware ENTER key press triggers the positive button, which sends
        // the command through the ENTER handler.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Sends the command input to the device if the ENTER key is pressed on the
            // keyboard:
            commandInputPopup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Returns true for every action, so the editor action is always reported as consumed,
        // including ones other than DONE.
        return true;
    }
}
