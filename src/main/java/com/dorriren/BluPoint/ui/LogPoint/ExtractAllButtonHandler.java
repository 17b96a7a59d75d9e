package com.dorriren.BluPoint.ui.LogPoint;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;

/**
 * Handles user clicks on the EXTRACT ALL LOGGER button.
 */
public class ExtractAllButtonHandler implements DialogInterface.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link ExtractAllButtonHandler} is being used in.
     */
    private final LogActivity logActivity;

    /**
     * Constructs a new instance of {@link ExtractAllButtonHandler}.
     *
     * @param logActivity {@link LogActivity} instance the {@link ExtractAllButtonHandler} is
     *                                       being used in.
     */
    ExtractAllButtonHandler(LogActivity logActivity) {
        this.logActivity = logActivity;
    }

    /**
     * Handles user clicks on the CONTINUE button of the extract all logger dialog.
     *
     * @param dialog {@link DialogInterface} of the clicked button.
     * @param which  ID of the clicked item.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Asks the gateway for device info first; the timer then gives the reply 5 seconds to
        // arrive before extraction starts.
        logActivity.sendDeferredCommand("data", true);

        //  Delay some seconds before starting the logger extraction.
        new CountDownTimer(5000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                //  Do extraction only after getting device info from gateway.
                if (BTService.getDevice() != null) {
                    // The extracted counter is reset to 0 before each new extraction.
                    logActivity.deviceReadingsExtracted.setText("0");
                    BTService.startActionExtractLogger(logActivity, true);

                    String readingsTotal;

                    // Throws if the device map has no "memFull" entry.
                    final String isMemoryFull = BTService.getDevice().get("memFull");
                    if (isMemoryFull.equals("1")) {
                        // A full memory shows as "30,000+" instead of the reported count.
                        readingsTotal = "30,000+";
                    } else {
                        readingsTotal = BTService.getDevice().get("numReadings");
                    }

                    logActivity.deviceReadingsTotalExtracted.setText(readingsTotal);

                    // Status code "7" is passed to setDeviceStatus at the point extraction starts.
                    logActivity.setDeviceStatus("7");

                    logActivity.processText("getall", TextSource.LOCAL);
                } else {
                    logActivity.processText("Error sending command, no device connected.", TextSource.LOCAL);
                }
            }
        }.start();
    }
}
