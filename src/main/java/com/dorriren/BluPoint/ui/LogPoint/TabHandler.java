/*
 * Tab switcher for the log screen that passes unselection on to SimpleTabSwitcher and, when a tab
 * is selected by position, only logs the position and returns true.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.util.Log;

import com.google.android.material.tabs.TabLayout;
import com.dorriren.BluPoint.ui.utilities.SimpleTabSwitcher;

class TabHandler extends SimpleTabSwitcher {


    TabHandler(LogActivity logactivity) {
        super(logactivity);
    }




    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        super.onTabUnselected(tab);
    }

    /**
     * Does nothing beyond logging; the clicked flag is ignored.
     */
    public boolean onTabSelected(int position, boolean clicked) {
        Log.v("LOOK HERE TAB", "Tab selected" + position);
        return true;
    }


}
