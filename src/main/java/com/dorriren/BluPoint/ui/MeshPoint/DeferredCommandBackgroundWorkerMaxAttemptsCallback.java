/*
 * Links the deferred command worker to the activity. When the worker reports that a command has
 * reached its maximum number of attempts, that command is marked complete in MeshActivity.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import com.dorriren.BluPoint.BTService.DeferredCommandBackgroundWorker;

class DeferredCommandBackgroundWorkerMaxAttemptsCallback implements DeferredCommandBackgroundWorker.MaxAttemptsCallback {
    private final MeshActivity meshActivity;

    /* Constructors */
    DeferredCommandBackgroundWorkerMaxAttemptsCallback(MeshActivity _meshActivity) {
        meshActivity = _meshActivity;
    }

    @Override
    public void notify(String deferredCommand) {
        meshActivity.markDeferredCommandComplete(deferredCommand);
    }
}
