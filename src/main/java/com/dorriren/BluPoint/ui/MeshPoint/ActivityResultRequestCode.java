package com.dorriren.BluPoint.ui.MeshPoint;

class ActivityResultRequestCode {
    /* Request codes for the child activities.
     *		CONNECT_BLUETOOTH - for the connect dialog, which will be started when users want to connect to a device */
    public static final int CONNECT_BLUETOOTH = 0;
}
