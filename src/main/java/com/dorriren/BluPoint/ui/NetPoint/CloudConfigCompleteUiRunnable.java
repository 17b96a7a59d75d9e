package com.dorriren.BluPoint.ui.NetPoint;

/**
 * Posted to the UI thread once all cloud settings have been sent, to show the confirmation dialog.
 */
class CloudConfigCompleteUiRunnable implements Runnable {

    // Reference to netactivity object
    private final NetActivity netActivity;

    /**
     * Constructor
     * @param netActivity   netactivity object
     */
    public CloudConfigCompleteUiRunnable(NetActivity netActivity) {
        // Holds the activity until the post runs.
        this.netActivity = netActivity;
    }

    /**
     * Executes the runnable
     */
    @Override
    public void run() {
        netActivity.showCloudConfigConfirmationDialog();
    }
}
