package com.dorriren.BluPoint.ui.MeshPoint;

import android.view.View;

class AppAboutButtonHandler implements View.OnClickListener {
    private final MeshActivity meshActivity;

    /* Constructors */
    AppAboutButtonHandler(MeshActivity _meshActivity) {
        /* Constructor for app about button click event handler */
        meshActivity = _meshActivity;
    }

    @Override
    public void onClick(View appAboutButton) {
        // The about screen is drawn by the activity; this handler only forwards the click.
        meshActivity.drawAbout();
    }
}
