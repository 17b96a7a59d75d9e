package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Lets the keyboard's Done action submit the command popup.
 */
class CommandInputDialogKeyboardHandler implements TextView.OnEditorActionListener {

    // Command input popup
    private final AlertDialog commandInputPopup;

    /**
     * Constructor
     *
     * @param commandInputPopup Command input popup
     */
    CommandInputDialogKeyboardHandler(AlertDialog commandInputPopup) {
        // The popup must already be shown, because getButton returns null before show().
        this.commandInputPopup = commandInputPopup;
    }

    /**
     * Handles keyboard events for the command input popup
     *
     * @param commandInputField Object representing the popup's input field which raised the event
     * @param actionId          Keyboard button which raised the event
     * @param keyEvent          Key event object
     * @return Event handled
     */
    @Override
    public boolean onEditorAction(TextView commandInputField, int actionId, KeyEvent keyEvent) {

        // The event is consumed for every action, so other editor actions do nothing here.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {

            // Trigger click event of the "ENTER" button
            commandInputPopup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        }

        // Event handled
        return true;
    }
}
