/*
 * Opens the file explorer activity when the connection logs button is clicked, using the
 * MeshActivity as context; no result is requested back.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.content.Intent;
import android.view.View;

import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerActivity;

class ConnectionLogsButtonHandler implements View.OnClickListener {
    private final MeshActivity meshActivity;

    /* Constructors */
    ConnectionLogsButtonHandler(MeshActivity _meshActivity) {
        /* Constructor for the connection logs button click event handler */
        meshActivity = _meshActivity;
    }

    @Override
    public void onClick(View connectionLogsButton) {
        meshActivity.startActivity(new Intent(meshActivity, FileExplorerActivity.class));
    }
}
