package com.dorriren.BluPoint.ui.NetPoint;

/**
 * Posted to the UI thread when a batch of gateway commands has finished.
 */
class BatchTaskCompleteRunnable implements Runnable
{
    private final NetActivity netActivity;

    // Constructor
    BatchTaskCompleteRunnable(NetActivity activity)
    {
        netActivity = activity;
    }

    @Override
    public void run()
    {
        // Only act while the gateway status is still known
        if (netActivity.getGatewayStatus() != null)
        {
            // Enable relevant UI controls only
            netActivity.enableUiControlsAccordingToGatewayType();

            // Gateway is ready for the next instruction
            netActivity.setGatewayStatus("0");
        }
    }
}
