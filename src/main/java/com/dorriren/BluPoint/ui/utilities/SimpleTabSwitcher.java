/*
 * Pairs each TabLayout tab with a panel whose view ID is named tab_page_ followed by the tab's
 * position. Selecting a tab shows its panel, and leaving a tab hides the panel. IDs are looked up
 * by name at run time, so a panel only needs the matching ID in the layout.
 */
package com.dorriren.BluPoint.ui.utilities;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class SimpleTabSwitcher implements TabLayout.OnTabSelectedListener {

    protected final Activity activity;


    public SimpleTabSwitcher (Activity activity) {
        this.activity = activity;
    }


    /*
    Shows the tab's corresponding GUI panel when tapping on the tab ...
    ====================================================================================================================================================================================================================
    */

    @Override
    public void onTabSelected (TabLayout.Tab tab) {
        // Tab 2 resolves to the ID named tab_page_2; getIdentifier returns 0 when no such ID
        // exists, and the panel is then left alone.
        int tabPage = activity.getResources().getIdentifier("tab_page_" + tab.getPosition(), "id", activity.getPackageName());
        Log.v("LOOK HERE TAB", "tab_page " + tabPage);
        if (tabPage != 0) activity.findViewById(tabPage).setVisibility(View.VISIBLE);
    }


    /*
    Hides the previously viewed tab's corresponding GUI panel when tapping on another tab ...
    ====================================================================================================================================================================================================================
    */

    @Override
    public void onTabUnselected (TabLayout.Tab tab) {
        int tabPage = activity.getResources().getIdentifier("tab_page_" + tab.getPosition(), "id", activity.getPackageName());
        // GONE rather than INVISIBLE, so the hidden panel takes no space; the ID must belong to a
        // view in this activity's current layout for findViewById to find it.
        if (tabPage != 0) activity.findViewById(tabPage).setVisibility(View.GONE);
    }


    /*
    Does nothing when tapping on the already selected tab ...
    ====================================================================================================================================================================================================================
    */

    @Override
    public void onTabReselected (TabLayout.Tab tab) {
        return;
    }

}
