/*
 * A reusable UI-thread task that writes its stored text to a countdown label, hiding the label
 * when the text is empty.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.view.View;
import android.widget.TextView;

class GatewayStatusCountdownLabelSetTextRunnable implements Runnable
{
	private final TextView  gatewayStatusCountdownLabel;
	private       String    labelText;


	GatewayStatusCountdownLabelSetTextRunnable(TextView gatewayStatusCountdownLabel)
	{
		this.gatewayStatusCountdownLabel = gatewayStatusCountdownLabel;
		this.labelText = "";
	}


	/**
	 * Null becomes an empty string, so run() hides the label instead of failing. Returning this
	 * lets a caller set the text and post in one expression.
	 */
	GatewayStatusCountdownLabelSetTextRunnable setLabelText(String labelText)
	{
		if (labelText == null)
			this.labelText = "";
		else
			this.labelText = labelText;

		return this;
	}


	@Override
	public void run()
	{
		this.gatewayStatusCountdownLabel.setText(this.labelText);
		this.gatewayStatusCountdownLabel.setVisibility(this.labelText.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
