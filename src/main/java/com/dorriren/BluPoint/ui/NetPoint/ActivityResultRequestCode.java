package com.dorriren.BluPoint.ui.NetPoint;

// Request code for responses from activities or fragments started for result from the current activity
// For switch case handling
class ActivityResultRequestCode
{
    // ConnectActivity
    public static final int CONNECT_BLUETOOTH = 0;
}
