package com.dorriren.BluPoint.ui.ViewPoint;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// Instances of ConsoleTouchHandler implement interface View.OnTouchListener,
// which allows instances to function as touch event handlers.
//
// An instance of ConsoleTouchHandler will handle touch events for the console
// (TextView resource that appears in viewActivity).
//
// When a touch event is detected on the console, this event handler prevents
// the console's parent from intercepting the touch event, and closes the
// keyboard mounted on the screen if it is visible.
class ConsoleTouchHandler implements View.OnTouchListener
{
    private final ViewActivity viewActivity;
    private final InputMethodManager inputMethodManager;

    ConsoleTouchHandler(ViewActivity viewActivity)
    {
        this.viewActivity = viewActivity;
        // Looked up once at construction rather than on every touch event.
        inputMethodManager = (InputMethodManager)viewActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onTouch(View console, MotionEvent touchEvent)
    {
        // This stops a scrolling parent from taking over the gesture, so the console can scroll
        // its own text.
        console.getParent().requestDisallowInterceptTouchEvent(true);

        // Flag 0 hides the keyboard unconditionally. If no keyboard is shown, the call has no
        // effect.
        inputMethodManager.hideSoftInputFromWindow(console.getWindowToken(), 0);

        // Returning false lets the console handle the event itself, which keeps scrolling and
        // selection working.
        return false;
    }


}
