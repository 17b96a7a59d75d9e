/*
 * Sends the device's UTC offset over Bluetooth as a "ucom utc" command when a dialog button is
 * pressed. Whichever of three activities was supplied serves as the context for the send.
 */
package com.dorriren.BluPoint.ui.utilities;

import android.content.DialogInterface;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ui.LogPoint.LogActivity;
import com.dorriren.BluPoint.ui.MeshPoint.MeshActivity;
import com.dorriren.BluPoint.ui.NetPoint.NetActivity;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;

public class UpdateTimeAndTimezoneHandler implements DialogInterface.OnClickListener {

    private final MeshActivity viewActivity;
    private final NetActivity netActivity;
    private final LogActivity logActivity;
    private final ZoneOffset timeZoneOffsets;


    public UpdateTimeAndTimezoneHandler (MeshActivity viewActivity, NetActivity netActivity, LogActivity coreActivity) {
        this.viewActivity = viewActivity; this.netActivity = netActivity; this.logActivity = coreActivity;
        // The offset is taken once at construction, so a daylight-saving change between building
        // the handler and the click is not picked up.
        this.timeZoneOffsets = ZoneOffset.systemDefault().getRules().getOffset(LocalDateTime.now());
    }


    @Override
    public void onClick (DialogInterface dialogInterface, int whichButton) {
        // ZoneOffset prints UTC itself as "Z", so a zero offset is spelled out as "+00:00".
        String updateTimezoneOffsets = String.join(",", Arrays.asList((timeZoneOffsets.getTotalSeconds() == 0 ? "+00:00" : timeZoneOffsets.toString()).split(":"))); // Turns the device's current UTC offset (e.g. "+HH:MM") into comma-separated fields ...
        // Only the first non-null activity is used, and nothing is sent if all three are null. An
        // offset of +05:30 is sent as "ucom utc +05,30" and UTC as "ucom utc +00,00".
        if (viewActivity != null) BTService.startActionSendCommand(viewActivity, "ucom utc " + updateTimezoneOffsets);
        else if (netActivity != null) BTService.startActionSendCommand(netActivity, "ucom utc " + updateTimezoneOffsets); else if (logActivity != null) BTService.startActionSendCommand(logActivity, "ucom utc " + updateTimezoneOffsets);
    }

}
