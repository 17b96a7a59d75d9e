/*
 * Dialog click listener that keeps a reference to an FTPActivity; its onClick does nothing.
 */
package com.dorriren.BluPoint;

import android.content.DialogInterface;

class FTPTransferButtonHandler
        implements DialogInterface.OnClickListener
{
    private final FTPActivity ftpActivity;

    FTPTransferButtonHandler(FTPActivity activity)
    {
        this.ftpActivity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }

}
