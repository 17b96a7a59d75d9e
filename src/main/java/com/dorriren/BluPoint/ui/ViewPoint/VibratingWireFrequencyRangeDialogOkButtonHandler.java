/*
 * Acts as the OK-button listener of the frequency range dialog and also as the worker thread that
 * sends the results. onClick reads the two thumb values of each slider and builds one "<port>
 * <min> <max>" string per slider, with ports numbered from 1. It then creates a ProgressDialog
 * sized to the number of commands and starts itself. run sends each string as a "freq" command
 * through the ViewActivity, pausing one second after each, and posts the progress dialog to the UI
 * thread after every send.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.google.android.material.slider.RangeSlider;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

class VibratingWireFrequencyRangeDialogOkButtonHandler extends Thread implements DialogInterface.OnClickListener {
    private final ViewActivity viewActivity;
    private final Handler uiHandler;

    private final RangeSlider[] portFrequencyRangeSliders;
    private final String[] commandsArguments;

    private ProgressDialog progressDialog;

    VibratingWireFrequencyRangeDialogOkButtonHandler(ViewActivity viewActivity,
                                                     RangeSlider[] portRangeSliders) {
        this.viewActivity = viewActivity;
        // The Handler binds to the looper of the thread that builds it; the menu handler builds it
        // from a click callback, so posted work runs on the UI thread.
        this.uiHandler = new Handler();

        this.portFrequencyRangeSliders = portRangeSliders;
        this.commandsArguments = new String[this.portFrequencyRangeSliders.length];
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        StringBuilder msg;
        for(int i=0; i<this.portFrequencyRangeSliders.length; i++) {
            Log.d("Look here","VibratingWireFrequencyRangeDialogOkButtonHandler getValues: "+portFrequencyRangeSliders[i].getValues());
            msg = new StringBuilder(Integer.toString(i+1));
            Float minValue = portFrequencyRangeSliders[i].getValues().get(0);
            Float maxValue = portFrequencyRangeSliders[i].getValues().get(1);
            // A Float joined into a String is written in decimal form, so slider values 400 and
            // 1200 for the second slider give "2 400.0 1200.0".
            commandsArguments[i] = (1+i) + " " + minValue + " " + maxValue;
            Log.d("Look here","VibratingWireFrequencyRangeDialogOkButtonHandler msg: "+msg.toString()+" "+minValue +" "+maxValue);
        }
        this.progressDialog = new ProgressDialog(this.viewActivity,commandsArguments.length,
                "Configuring VW Frequency Range");
        // start() runs run() on this object's own thread; a Thread can be started only once, and
        // the menu handler creates a new instance for each popup.
        this.start();
    }

    @Override
    public void run() {
        for(String i: commandsArguments){
            try {
                this.viewActivity.sendDeferredCommand("freq "+i);
                // A one-second gap follows each command, so four ports take about four seconds.
                Thread.sleep(1000);
            } catch(InterruptedException e) {}
            // The ProgressDialog is posted as a Runnable once per command, which matches the count
            // passed to its constructor.
            this.uiHandler.post(this.progressDialog);
        }
    }
}
