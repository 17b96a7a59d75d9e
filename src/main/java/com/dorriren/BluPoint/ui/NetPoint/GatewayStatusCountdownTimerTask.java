package com.dorriren.BluPoint.ui.NetPoint;

import android.os.Handler;
import android.widget.TextView;

import java.util.TimerTask;

/**
 * Counts down once per run and shows the seconds left. When it reaches zero it cancels itself and
 * clears the label.
 */
class GatewayStatusCountdownTimerTask extends TimerTask
{
	private                       long    durationSeconds;
	private final Handler                 uiHandler;
	private final                 GatewayStatusCountdownLabelSetTextRunnable gatewayStatusCountdownLabelSetTextRunnable;


	GatewayStatusCountdownTimerTask(long durationSeconds, TextView gatewayStatusCountdownLabel)
	{
		//---------------------------------------------
		// Initialize values and other objects.
		//---------------------------------------------
		this.durationSeconds = durationSeconds;
		// The Handler binds to the looper of the thread that builds this task, so the task must be
		// built on the UI thread.
		this.uiHandler = new Handler();

		this.gatewayStatusCountdownLabelSetTextRunnable = new GatewayStatusCountdownLabelSetTextRunnable(gatewayStatusCountdownLabel);
		// The first post shows empty text, which hides the label until the first tick.
		this.uiHandler.post(this.gatewayStatusCountdownLabelSetTextRunnable);
	}


	@Override
	public void run()
	{
		//---------------------------------------------
		// Update the time remaining label with the
		// duration remaining in seconds.
		//---------------------------------------------
		this.uiHandler.post(this.gatewayStatusCountdownLabelSetTextRunnable.setLabelText("(" + durationSeconds + "s left)"));

		// The label shows the value before the decrement, so a duration of 3 shows 3, 2, 1, 0 and
		// is cleared on the fifth run.
		if (this.durationSeconds > 0)
		{
			//-------------------------------------
			// Account for elapsed time.
			//-------------------------------------
			this.durationSeconds--;
		}
		else
		{
			//---------------------------------------------------------------------------------------
			// Timed out. So cancel this timer, and then clear the time remaining label.
			//---------------------------------------------------------------------------------------
			this.cancel();

			//---------------------------------------------
			// Clear the time remaining label.
			//---------------------------------------------
			this.uiHandler.post(this.gatewayStatusCountdownLabelSetTextRunnable.setLabelText(""));
		}
	}
}
