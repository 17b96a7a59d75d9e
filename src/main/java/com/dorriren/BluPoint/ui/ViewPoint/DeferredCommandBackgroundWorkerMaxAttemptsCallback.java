/*
 * Forwards the deferred-command worker's max-attempts notification to the view activity, which
 * marks that command complete.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import com.dorriren.BluPoint.BTService.DeferredCommandBackgroundWorker;

class DeferredCommandBackgroundWorkerMaxAttemptsCallback implements DeferredCommandBackgroundWorker.MaxAttemptsCallback {
    private final ViewActivity viewActivity;

    DeferredCommandBackgroundWorkerMaxAttemptsCallback(ViewActivity viewActivity) {
        this.viewActivity = viewActivity;
    }

    @Override
    public void notify(String command) {
        viewActivity.markDeferredCommandComplete(command);
    }
}
