package com.dorriren.BluPoint.ui.NetPoint;

import android.os.Handler;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.Utilities.StringUtils;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends an imported configuration (the decrypted "type=value" lines the export recorded) back to
 * the gateway as the commands that set each value, one second apart, then the Wi-Fi / LAN update
 * commands that apply them.
 */
class ImportConfigCommandsSender extends Thread
{
	private final NetActivity netActivity;
	private final Handler uiHandler;
	private final List<String> commands;
	private final ProgressDialog progressDialog;

	ImportConfigCommandsSender(NetActivity netActivity, String configuration)
	{
		this.netActivity = netActivity;
		this.uiHandler = new Handler();
		this.commands = new ArrayList<>();
		boolean wifi = false, lan = false;
		for (String entry : configuration.split("\n"))
		{
			String[] keyValue = entry.trim().split("=", 2);
			if (keyValue.length < 2)
				continue;
			String key = keyValue[0], value = keyValue[1].trim();
			wifi |= key.equals("ssid") || key.startsWith("wf_");
			lan |= key.startsWith("lan_");
			this.commands.add(command(key, value));
		}
		if (wifi)
			this.commands.add("ucom wf_update");
		if (lan)
			this.commands.add("ucom lan_update");
		netActivity.disableAllUiControls();
		netActivity.setGatewayStatus("Importing configuration");
		this.progressDialog = new ProgressDialog(netActivity, this.commands.size(), "Importing configuration").setDialogHost(netActivity);
	}

	/**
	 * The command that sets a recorded value: broadcast types named differently from their
	 * command are mapped back, and values reported in another form are converted.
	 */
	private static String command(String key, String value)
	{
		switch (key)
		{
			case "ssid":               return "ucom xb_ssid " + value;
			case "wf_key":             return "ucom xb_pk " + value;
			case "upload_period":      return "ucom xb_period " + value;
			case "port":               return "ucom gdp_port " + value;
			case "res":                return "ucom gdp_res " + value;
			case "gateway_gdp_domain": return "ucom gdp_domain " + value;
			case "gateway_gdp_ip":     return "ucom gdp_ip " + value;
			case "health_enable":      return "ucom health_enable " + (value.equals("1") ? "on" : "off");
			case "utc":                return "ucom utc " + value.replace(":", ",");
			case "reading_interval":   return "setp" + StringUtils.padStringLeft(value.split(" ")[0], 2, '0');
			default:
				if (key.matches("vw_port[1-4]_range"))   // "start,span" of port N
					return "ucom freq " + key.charAt(7) + " " + value.replace(",", " ").replaceAll(" +", " ");
				return "ucom " + key + " " + value;
		}
	}

	@Override
	public void run()
	{
		for (String command : this.commands)
		{
			BTService.startActionSendCommand(this.netActivity, command);
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException ignored) {}
			this.uiHandler.post(this.progressDialog);
		}
		this.uiHandler.post(new BatchTaskCompleteRunnable(this.netActivity));
	}
}
