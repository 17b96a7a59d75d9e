package com.dorriren.BluPoint.ui.NetPoint;

import com.dorriren.BluPoint.BTService.DeferredCommandBackgroundWorker;

/**
 * Stops tracking a deferred command once its retries are used up.
 */
class DeferredCommandBackgroundWorkerMaxAttemptsCallback implements DeferredCommandBackgroundWorker.MaxAttemptsCallback {

    // Netpoint activity object
    private final NetActivity netActivity;

    /**
     * Constructor
     *
     * @param netActivity Netpoint activity object
     */
    DeferredCommandBackgroundWorkerMaxAttemptsCallback(NetActivity netActivity) {
        // Called back from the worker, which need not be on the UI thread.
        this.netActivity = netActivity;
    }

    /**
     * Callback method called when max attempts are reached for a deferred command
     *
     * @param deferredCommand Command which reached max attempts
     */
    @Override
    public void notify(String deferredCommand) {

        // Mark the deferred command as complete
        this.netActivity.markDeferredCommandComplete(deferredCommand);
    }
}
