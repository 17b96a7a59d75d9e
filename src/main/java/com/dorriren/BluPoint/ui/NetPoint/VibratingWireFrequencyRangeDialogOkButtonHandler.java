package com.dorriren.BluPoint.ui.NetPoint;

import android.content.DialogInterface;
import android.os.Handler;

import com.google.android.material.slider.RangeSlider;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

/**
 * The class is both the dialog listener and the worker thread, so each instance can be used only
 * once: a second start() throws.
 */
class VibratingWireFrequencyRangeDialogOkButtonHandler extends Thread implements DialogInterface.OnClickListener
{
	private final NetActivity  netActivity;
	private final Handler      uiHandler;
	private final RangeSlider[]     portFrequencyRangeSliders;
	private final String[] commandsArguments;
	private ProgressDialog progressDialog;

	VibratingWireFrequencyRangeDialogOkButtonHandler(NetActivity netActivity, RangeSlider[] portFrequencyRangeSliders)
	{
		this.netActivity = netActivity;
		this.uiHandler = new Handler();
		this.portFrequencyRangeSliders = portFrequencyRangeSliders;
		this.commandsArguments = new String[portFrequencyRangeSliders.length];
	}


	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		for (int i = 0; i < this.portFrequencyRangeSliders.length; i++)
		{
			int portNumber = i + 1;
			// The slider's float values are cut to whole numbers, and the width is End minus
			// Start, for example 800 to 2500 gives "1 800 1700" for port 1.
			int rangeStart = (int)(float) this.portFrequencyRangeSliders[i].getValues().get(0);
			int rangeEnd = (int)(float) this.portFrequencyRangeSliders[i].getValues().get(1);
			int rangeLength = rangeEnd - rangeStart;

			// There are three segments to the Command. First is the channel number, second is start of frequency range and third is the width of the frequency range. Segments separated by a space.
			this.commandsArguments[i] = portNumber + " " + rangeStart + " " + rangeLength;
		}

		this.netActivity.disableAllUiControls();
		this.netActivity.setGatewayStatus("Configuring VW Frequency Range");
		progressDialog = new ProgressDialog(this.netActivity , commandsArguments.length, "Configuring VW Frequency Range");

		// Sending runs on this thread so the pauses between commands do not block the UI thread.
		this.start();
	}

	//-------------------------------------------------------------------------------------------------------------
	// Starting; this allows the UI to listen for events from the gateway, instead of a longer loop blocking the UI
	//-------------------------------------------------------------------------------------------------------------
	@Override
	public void run()
	{
		for (String config : commandsArguments)
		{
			try {
				BTService.startActionSendCommand(this.netActivity, "ucom freq "+config);
				// A one second pause between commands. An interrupt only cuts the pause short, and
				// the loop goes on.
				Thread.sleep(1000);
			} catch (InterruptedException ignored) {}
			// Posts the progress dialog once for each command sent, so its step count matches the
			// number of commands.
			uiHandler.post(progressDialog);
		}

		uiHandler.post(new VibratingWireFrequencyRangeConfigCompleteUiRunnable(this.netActivity));
	}
}
