package com.dorriren.BluPoint.ui.LogPoint;

import android.view.View;

/**
 * Handles user clicks on the ABOUT button.
 */
class AppAboutButtonHandler implements View.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link AppAboutButtonHandler} is being used in.
     */
    private final LogActivity logActivity;

    /**
     * Constructs a new instance of {@link AppAboutButtonHandler}.
     *
     * @param logActivity {@link LogActivity} instance the {@link AppAboutButtonHandler} is
     *                                       being used in.
     */
    AppAboutButtonHandler(LogActivity logActivity) {
        // Only a reference is kept; the handler does nothing until the activity draws the about
        // view on click.
        this.logActivity = logActivity;
    }

    /**
     * Handles user clicks on the ABOUT button.
     *
     * @param appAboutButton The ABOUT button the user clicked on.
     */
    @Override
    public void onClick(View appAboutButton) {
        // Each click draws the about view again; this handler keeps no state of its own.
        logActivity.drawAbout();
    }
}
