/*
 * Posted to the UI thread once the cellular commands are sent, it shows the activity's cellular
 * configuration confirmation dialog.
 */
package com.dorriren.BluPoint.ui.NetPoint;

class CellularConfigCompleteUiRunnable implements Runnable
{
    private final NetActivity netActivity;

    // Constructor
    public CellularConfigCompleteUiRunnable(NetActivity activity)
    {
        netActivity = activity;
    }

    @Override
    public void run()
    {
        netActivity.showCellularConfigConfirmationDialog();
    }
}
