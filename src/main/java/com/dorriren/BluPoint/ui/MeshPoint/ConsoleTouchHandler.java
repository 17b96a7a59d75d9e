package com.dorriren.BluPoint.ui.MeshPoint;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ConsoleTouchHandler implements View.OnTouchListener {
    private final InputMethodManager inputMethodManager;
    private final MeshActivity meshActivity;

    /* Constructors */
    ConsoleTouchHandler(MeshActivity _meshActivity) {
        /* Constructor for the console's touch event handler */
        meshActivity = _meshActivity;
        // Kept so the soft keyboard can be hidden whenever the console is touched.
        inputMethodManager = (InputMethodManager) meshActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Disallow the touch request for parent scroll on touch of child view
        view.getParent().requestDisallowInterceptTouchEvent(true);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Returns false so the console still gets the touch and can scroll itself.
        return false;
    }
}
