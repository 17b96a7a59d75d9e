package com.dorriren.BluPoint.ui.LogPoint;

import android.content.DialogInterface;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;

public class WipeInstrumentButtonHandler implements DialogInterface.OnClickListener {
    private final LogActivity logActivity;

    /* Constructors */
    WipeInstrumentButtonHandler(LogActivity _logActivity) {
        /* Constructor for the wipe instrument confirmation dialog's  yes button click event handler. */
        logActivity = _logActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Wipe the instrument now, so the deferred data command (1-3 s later) checks it afterwards
        BTService.startActionWipeData(logActivity);
        // Each command is echoed to the local console as it is queued.
        logActivity.processText("wipe", TextSource.LOCAL);

        //Send the data command to check if the instrument is empty
        logActivity.sendDeferredCommand("data", true);
        logActivity.processText("data", TextSource.LOCAL);
    }
}
