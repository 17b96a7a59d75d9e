package com.dorriren.BluPoint.ui.ViewPoint;

// Unique request code to identify results received by viewActivity; may be used to filter among results
class ActivityResultRequestCode
{
    /**
     * Passed as the requestCode to startActivityForResult; a result handler can compare against it
     * to pick out the Connect Activity's reply.
     */
    public static final int CONNECT_BLUETOOTH = 0;
}
