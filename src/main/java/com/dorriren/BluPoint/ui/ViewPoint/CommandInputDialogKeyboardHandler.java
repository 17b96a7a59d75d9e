package com.dorriren.BluPoint.ui.ViewPoint;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// Instances of CommandInputDialogKeyboardHandler implement interface TextView.OnEditorActionListener,
// which allows instances to function as input-editor action event handlers.
//
// An instance of CommandInputDialogKeyboardHandler will handle the enter-key (for "action done" events)
// on keyboards for the "Console Command" popup window.
//
// When the enter-key (for "action done" events) on a keyboard is pressed, this event handler clicks
// the Enter button of the popup window.
class CommandInputDialogKeyboardHandler implements TextView.OnEditorActionListener
{
    /**
     * The dialog must already be shown, because getButton returns null until the dialog is
     * created.
     */
    private final AlertDialog commandInputPopup;

    CommandInputDialogKeyboardHandler(AlertDialog commandInputPopup)
    {
        this.commandInputPopup = commandInputPopup;
    }

    @Override
    public boolean onEditorAction(TextView commandInputField, int actionId, KeyEvent event)
    {
        // Visually click the enter button on the command input popup when the enter-key is pressed on the keyboard
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN))
        {
            // Clicking through the dialog's own positive button runs its Enter handler, so the
            // keyboard and the button send the same command the same way.
            commandInputPopup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }

        // Returning true consumes every editor action, not only DONE, so the default IME handling
        // never runs.
        return true;
    }
}
