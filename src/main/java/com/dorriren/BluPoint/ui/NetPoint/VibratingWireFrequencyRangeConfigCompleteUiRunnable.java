/*
 * Lets a background thread show the vibrating wire frequency range confirmation by being posted to
 * the UI thread.
 */
package com.dorriren.BluPoint.ui.NetPoint;

class VibratingWireFrequencyRangeConfigCompleteUiRunnable implements Runnable
{
	private final NetActivity netActivity;

	public VibratingWireFrequencyRangeConfigCompleteUiRunnable(NetActivity netActivity)
	{
		this.netActivity = netActivity;
	}

	@Override
	public void run()
	{
		this.netActivity.showVibratingWireFrequencyRangeConfigConfirmation();
	}
}
