/*
 * Timer task that polls RSSI while BTService has a device and cancels itself otherwise.
 */
package com.dorriren.BluPoint.BTService;

import java.util.TimerTask;

public class RssiTimerTask extends TimerTask {
    public RssiTimerTask() {
    }

    @Override
    public void run() {
        if (BTService.getDevice() != null)
            BTService.getRssi();
        else
            this.cancel();
    }
}
