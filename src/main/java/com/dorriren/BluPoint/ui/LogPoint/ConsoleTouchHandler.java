package com.dorriren.BluPoint.ui.LogPoint;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Handles user touches on the log console.
 * <p>
 *     Hides the device keyboard if the user touches the console while the device keyboard is
 *     raised.
 * </p>
 */
class ConsoleTouchHandler implements View.OnTouchListener {

    /**
     * {@link LogActivity} instance the {@link ConsoleTouchHandler} is being used in.
     */
    private final LogActivity logActivity;

    /**
     * {@link InputMethodManager} to hide after the user touches the console.
     */
    private final InputMethodManager inputMethodManager;

    /**
     * Constructs a new instance of {@link ConsoleTouchHandler}.
     *
     * @param logActivity {@link LogActivity} instance the {@link ConsoleTouchHandler} is
     *                                       being used in.
     */
    ConsoleTouchHandler(LogActivity logActivity) {
        this.logActivity = logActivity;
        // The input manager is fetched once here and reused on each touch.
        inputMethodManager = (InputMethodManager) logActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Handles user touches of the log console.
     *
     * @param console The console the user touched.
     * @param touchEvent The touch event.
     *
     * @return The desired touch event return value.
     */
    @Override
    public boolean onTouch(View console, MotionEvent touchEvent) {
        // Disallows parent views from intercepting the touch event:
        console.getParent().requestDisallowInterceptTouchEvent(true);
        // Hides the keyboard after the console was touched:
        inputMethodManager.hideSoftInputFromWindow(console.getWindowToken(), 0);
        // Leaves the touch event unconsumed so the console still handles it:
        return false;
    }
}
