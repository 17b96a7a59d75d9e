package com.dorriren.BluPoint.ui.ViewPoint;

import android.view.View;

// Instances of AppAboutButtonHandler implement interface View.OnClickListener,
// which allows instances to function as button-click event handlers.
//
// An instance of AppAboutButtonHandler will handle app about button-click
// events for viewActivity (main activity for BluPoint).
//
// When the app about button is clicked, this event handler asks viewActivity
// to draw the about information.
class AppAboutButtonHandler implements View.OnClickListener
{
    /**
     * Held for the handler's lifetime, so the handler must not outlive the activity it was built
     * with.
     */
    private final ViewActivity viewActivity;

    AppAboutButtonHandler(ViewActivity viewActivity)
    {
        this.viewActivity = viewActivity;
    }

    @Override
    public void onClick(View appAboutButton)
    {
        // All drawing of the about information happens in viewActivity; this handler only forwards
        // the click.
        viewActivity.drawAbout();
    }
}
