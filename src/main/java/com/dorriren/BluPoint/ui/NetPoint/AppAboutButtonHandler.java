/*
 * Click listener that passes every click to the owning activity's drawAbout, which draws the app's
 * about information.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.view.View;

// About button
class AppAboutButtonHandler implements View.OnClickListener
{
    private final NetActivity netActivity;

    // Constructor
    AppAboutButtonHandler(NetActivity activity)
    {
        netActivity = activity;
    }

    // Display app information
    @Override
    public void onClick(View v)
    {
        netActivity.drawAbout();
    }
}
