/*
 * Gathers gateway details into an export file. It creates the file, marks the export as running,
 * then drives a 45 second countdown that queues three detail commands and, at the end, encrypts
 * the collected text into the file. State lives on the activity: the export file, the export
 * status flag and the encrypted and decrypted text. The popup's status text and button give
 * feedback and block a second export until the countdown finishes.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Exports the gateway configuration by queuing detail commands over a 45 second countdown, then
 * encrypting what was gathered into the export file.
 */
class ExportConfigButtonHandler implements View.OnClickListener
{
	private final String         TAG   = "Export Config";
	private final NetActivity    netActivity;
	private final LinearLayout   popupView;

	ExportConfigButtonHandler(NetActivity netActivity, LinearLayout popupView)
	{
		this.netActivity = netActivity;
		this.popupView = popupView;
	}

	@Override
	public void onClick(View view)
	{
		Log.v(TAG, "Handling Export Config, clicked Export Here");

		final TextView statusTextView = this.popupView.findViewById(R.id.export_config_status);
		statusTextView.setTextColor(Color.RED);
		statusTextView.setText("Exporting. please wait");

		// Stays disabled until onFinish re-enables it, so a second countdown cannot start on top
		// of this one.
		final Button exportConfigButton = this.popupView.findViewById(R.id.export_config_button);
		exportConfigButton.setEnabled(false);

		TextView   gatewayIdTextView = this.netActivity.findViewById(R.id.gateway_id);
		// The file name comes from the gateway id label; for example, an id of G7 gives
		// NetPoint_G7.
		String     selectedExportConfigurationFileName = "NetPoint_" + gatewayIdTextView.getText();

		Log.v(TAG, "Handling Export Config, generating a new export file");
		File file = BTService.generateSoloFile("/configurations/", selectedExportConfigurationFileName);

		if (file.exists())
		{
			Log.v(TAG, "Handling Export Config, generated a new export file");
			// The file is stored on the activity before the countdown so that onFinish can write
			// to it, and the status flag stays true until onFinish clears it.
			this.netActivity.setExportFile(file);
			Log.v(TAG, "Handling Export Config, setting status to true");
			this.netActivity.updateExportConfigurationStatus(true);
			Log.v(TAG, "Handling Export Config, starting timer count down");
			sendTimedSeqCmd(this.netActivity);
		}
	}

	private void sendTimedSeqCmd(NetActivity netActivity)
	{
		final TextView configStatusText = this.popupView.findViewById(R.id.export_config_status);
		final Button exportConfigButton = this.popupView.findViewById(R.id.export_config_button);

		final CountDownTimer timer = new CountDownTimer(45000, 1000)
		{
			public void onTick(long millisUntilFinished)
			{

				// Whole seconds left; for example, 43200 ms gives 43. The modulo changes nothing
				// because the count never exceeds 45.
				Integer secondsLeft = (int)(millisUntilFinished / 1000) % 60 ;
				Log.v(TAG, "Handling Export Config,"+ secondsLeft + " seconds left");
				String status = "Exporting, please wait. (" + secondsLeft + ")";
				configStatusText.setText(status);

				// The commands are keyed on the whole-second value, so they go out at 43, 30 and
				// 15 seconds left: 13 and 15 seconds apart, with the last at least 15 seconds
				// before encryption.
				if (secondsLeft == 43){
					Log.v(TAG, "Handling Export Config, sending ucom details command");
					netActivity.sendDeferredCommand("ucom details", true);
				} else if(secondsLeft == 30) {
					Log.v(TAG, "Handling Export Config, sending ucom details2 command");
					netActivity.sendDeferredCommand("ucom details2", true);
				} else if(secondsLeft == 15) {
					Log.v(TAG, "Handling Export Config, sending ucom mesh_details command");
					netActivity.sendDeferredCommand("ucom mesh_details", true);
				}
			}
			public void onFinish()
			{
				Log.v(TAG, "Handling Export Config, time done, start to reset initial values");
				Log.v(TAG, "Handling Export Config, time done, starting to excrypt the gathered text");
				// Encryption runs on the text the activity holds when the countdown ends, and both
				// results are kept on the activity.
				netActivity.encrypted = netActivity.encryptText();
				netActivity.decrypted = netActivity.decryptText();

				try (FileWriter writer = new FileWriter(netActivity.getExportFile()))
				{
					writer.write(netActivity.encrypted);
				}
				catch (IOException e)
				{
					Log.e(TAG, "Handling Export Config, writing the export file failed", e);
					netActivity.getExportFile().delete();
					netActivity.updateExportConfigurationStatus(false);
					configStatusText.setText("Export failed");
					exportConfigButton.setEnabled(true);
					return;
				}

				Log.v(TAG, "Encrypted Text is:"+netActivity.encrypted);
				Log.v(TAG, "decrypted Text is ready");

				netActivity.updateExportConfigurationStatus(false);
				configStatusText.setTextColor(Color.BLACK);
				configStatusText.setText("-");
				exportConfigButton.setEnabled(true);
			}
		}.start();
	}
}
