package com.dorriren.BluPoint.ui.LogPoint;

import com.dorriren.BluPoint.BTService.DeferredCommandBackgroundWorker;

/**
 * Completes deferred commands for the {@link LogActivity} class.
 * <p>
 *     A deferred command is a command that was sent by the {@code LogActivity} to the
 *     {@link com.dorriren.BluPoint.BTService.BTService} class, whose completion (receiving
 *     a response) is checked at regular intervals.
 * </p>
 */
class DeferredCommandBackgroundWorkerMaxAttemptsCallback
        implements DeferredCommandBackgroundWorker.MaxAttemptsCallback {

    /**
     * {@link LogActivity} instance the
     * {@link DeferredCommandBackgroundWorkerMaxAttemptsCallback} is being used in.
     */
    private final LogActivity logActivity;

    /**
     * Constructs a new instance of
     * {@link DeferredCommandBackgroundWorkerMaxAttemptsCallback}.
     *
     * @param logActivity {@link LogActivity} instance the
     *                                       {@link DeferredCommandBackgroundWorkerMaxAttemptsCallback}
     *                                       is being used in.
     */
    DeferredCommandBackgroundWorkerMaxAttemptsCallback(LogActivity logActivity) {
        // The activity is kept so the callback can mark a command complete once retries are used
        // up.
        this.logActivity = logActivity;
    }

    /**
     * Completes deferred commands.
     *
     * @param recentPreviousCommand The last command sent by the {@code LogActivity} to the
     *                              {@link com.dorriren.BluPoint.BTService.BTService}
     *                              class.
     */
    @Override
    public void notify(String recentPreviousCommand) {
        // Stops checking the completion (response) of the recent previous command:
        logActivity.markDeferredCommandComplete(recentPreviousCommand);
    }
}
