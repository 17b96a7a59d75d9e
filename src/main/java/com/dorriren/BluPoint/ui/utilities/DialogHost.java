/*
 * Callbacks to hand a dialog to a host and later take it back.
 */
package com.dorriren.BluPoint.ui.utilities;

import android.app.Dialog;

public interface DialogHost {

    public void hostDialog (Dialog dialog);

    public void evictDialog (Dialog dialog);

}
