package com.dorriren.BluPoint.ui.ViewPoint;

import android.content.Intent;
import android.view.View;

import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerActivity;

// Instances of ConnectionLogsButtonHandler implement interface View.OnClickListener,
// which allows instances to function as button-click event handlers.
//
// An instance of ConnectionLogsButtonHandler will handle connection log button-click
// events for viewActivity (main activity for BluPoint).
//
// When the connection log button is clicked, this event handler starts the File Explorer Activity.
class ConnectionLogsButtonHandler implements View.OnClickListener
{
    private final ViewActivity viewActivity;

    ConnectionLogsButtonHandler(ViewActivity viewActivity)
    {
        // The activity is used as the Context for the explicit intent.
        this.viewActivity = viewActivity;
    }

    @Override
    public void onClick(View connectionLogsButton)
    {
        // Started without a request code, so no result comes back to viewActivity.
        viewActivity.startActivity(new Intent(viewActivity, FileExplorerActivity.class));
    }
}
