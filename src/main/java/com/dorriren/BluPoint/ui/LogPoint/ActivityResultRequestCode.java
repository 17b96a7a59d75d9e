package com.dorriren.BluPoint.ui.LogPoint;

/**
 * Request code passed to startActivityForResult when the connect screen is opened, so the matching
 * result can be told apart from other requests.
 */
class ActivityResultRequestCode {
    /**
     * Used to identify a request from the {@code LogActivity} to the Bluetooth connection
     * service connector.
     */
    public static final int CONNECT_BLUETOOTH = 14;
}
