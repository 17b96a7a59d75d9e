/*
 * Shows a progress popup as soon as it is built and advances a bar and a percentage label by one
 * step per increment call, closing itself when the last step is reached. An optional DialogHost is
 * handed the dialog and told to release it on any dismissal, whether by the user, by dismiss or by
 * completion.
 */
package com.dorriren.BluPoint.ui.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

public class ProgressDialog implements Runnable {

    private final AlertDialog popupDialog;
    private final ProgressBar progressBar;
    private final TextView progressPercentageLabel;
    private final long totalSteps;
    private long completedSteps;


    public ProgressDialog (Activity saverActivity, long totalSteps, String taskLabel) {
        this.totalSteps = totalSteps; this.completedSteps = 0;
        LayoutInflater inflater = (LayoutInflater) saverActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout progressPopup = (LinearLayout) inflater.inflate(R.layout.progress_popup, null);
        TextView taskLabelComponent = progressPopup.findViewById(R.id.task_description);
        taskLabelComponent.setText(taskLabel + " ...");
        progressBar = progressPopup.findViewById(R.id.progress_bar);
        progressPercentageLabel = progressPopup.findViewById(R.id.progress_percentage);
        // The negative button has no listener, so it only closes the popup; increments that follow
        // still update the views of the closed dialog.
        popupDialog = new AlertDialog.Builder(saverActivity)
                .setView(progressPopup)
                .setNegativeButton("DISMISS & WAIT", null)
                .show();
    }


    public ProgressDialog setDialogHost (DialogHost dialogHost) {
        // The dialog is already showing here, so the host gets it at once; the dismiss listener
        // later evicts it from the same host.
        dialogHost.hostDialog(popupDialog); popupDialog.setOnDismissListener(new DialogDismissHandler(dialogHost));
        return this;
    }


    private static class DialogDismissHandler implements DialogInterface.OnDismissListener {

        private final DialogHost dialogHost;

        private DialogDismissHandler (DialogHost dialogHost) {
            this.dialogHost = dialogHost;
        }


        @Override
        public void onDismiss (DialogInterface dialog) {
            if (dialogHost != null) dialogHost.evictDialog((AlertDialog) dialog);
        }

    }


    public void dismiss () {
        popupDialog.dismiss();
    }


    public void increment () {
        if (completedSteps < totalSteps) {
            // Integer division: with 3 total steps the label reads 33%, 66% and then 100%. A total
            // of zero or less never passes the guard, so no division by zero occurs.
            int completions = (int) ((completedSteps = completedSteps + 1) * 100 / totalSteps);
            progressBar.setProgress(completions);
            progressPercentageLabel.setText(completions + "%");
            // Reaching the total closes the popup, which also fires the host eviction; any call
            // after that does nothing.
            if (completedSteps == totalSteps) popupDialog.dismiss();
        }
    }


    @Override
    public void run () {
        // Lets one increment be passed wherever a Runnable is accepted.
        increment();
    }

}
