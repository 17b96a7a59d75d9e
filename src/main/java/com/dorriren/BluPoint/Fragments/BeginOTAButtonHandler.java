/*
 * Dialog button listener that starts an over-the-air update through BTService, using the OTA file
 * held by the given activity.
 */
package com.dorriren.BluPoint.Fragments;

import android.content.DialogInterface;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.OTAActivity;

public class BeginOTAButtonHandler implements DialogInterface.OnClickListener{
    private final OTAActivity activity;
    BeginOTAButtonHandler(OTAActivity otaActivity) {
        activity = otaActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        BTService.startActionOTA(activity.getApplicationContext(), activity.otaFile);
    }

}
