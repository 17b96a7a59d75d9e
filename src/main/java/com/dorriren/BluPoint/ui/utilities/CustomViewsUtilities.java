/*
 * Toggles the enabled look and clickability of composite controls built from child views in a
 * fixed order, sets choices on popup and dropdown menus, and hides or shows single tabs. Button
 * panels are expected to hold an icon at child 0 and a label at child 1. Popup menus are expected
 * to hold a label, a choice text and an arrow at children 0, 1 and 2. The held activity supplies
 * the theme, the black color and a context for building a default TextView, so every method
 * depends on it.
 */
package com.dorriren.BluPoint.ui.utilities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.dorriren.BluPoint.Utilities.StringUtils;

import java.util.Arrays;

public class CustomViewsUtilities {

    /**
     * Source of the theme attribute resolved in enableButton, the black color in enableLabel and
     * the context used to build a TextView in disableLabel.
     */
    private final Activity activity;


    public CustomViewsUtilities (Activity activity) {
        this.activity = activity;
    }



    /*
       Reactivate or deactivate UI elements such as buttons, labels and drop-down menus ...
    ====================================================================================================================================================================================================================
    */

    public void enableButton (ViewGroup panelLayout) {
        if (panelLayout.getChildCount() > 0) {
            View buttonIcon = panelLayout.getChildAt(0); if (buttonIcon instanceof ImageView) ((ImageView) buttonIcon).setColorFilter(null);
            View buttonLabel = panelLayout.getChildAt(1); if (buttonLabel instanceof TextView) ((TextView) buttonLabel).setTextColor(Color.BLACK);
        }
        // Resolving selectableItemBackground from the theme restores the standard touch feedback
        // that disableButton removes by clearing the background.
        final TypedValue value = new TypedValue(); activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true); panelLayout.setBackgroundResource(value.resourceId);
        panelLayout.setClickable(true);
    }


    public void disableButton (ViewGroup panelLayout) {
        panelLayout.setClickable(false); panelLayout.setBackground(null);
        if (panelLayout.getChildCount() > 0) {
            // SRC_IN tints every opaque pixel of the icon gray while keeping its shape;
            // enableButton undoes this by passing a null filter.
            View buttonIcon = panelLayout.getChildAt(0); if (buttonIcon instanceof ImageView) ((ImageView) buttonIcon).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            View buttonLabel = panelLayout.getChildAt(1); if (buttonLabel instanceof TextView) ((TextView) buttonLabel).setTextColor(Color.GRAY);
        }
    }


    public void enableLabel (TextView label) {
        label.setTextColor(activity.getColor(android.R.color.black)); label.setEnabled(true);
    }


    public void disableLabel (TextView label) {
        // A new TextView carries the theme's default color list, and with enabled set to false the
        // label shows that list's disabled-state color instead of the fixed black set by
        // enableLabel.
        label.setTextColor(new TextView(activity).getTextColors()); label.setEnabled(false);
    }


    /**
     * Assumes the control sits in a container whose first child is its TextView label; any other
     * layout fails the cast.
     */
    public TextView getControlLabel (View control) {
        return (TextView) ((ViewGroup) control.getParent()).getChildAt(0);
    }


    public void enablePopupMenu (LinearLayout menu) {
        if (menu.getChildCount() > 0) {
            View menuLabel = menu.getChildAt(0); if (menuLabel instanceof TextView) enableLabel((TextView) menuLabel);
            View menuIcon = menu.getChildAt(1); if (menuIcon instanceof TextView) ((TextView) menuIcon).setEnabled(true);
            View menuArrow = menu.getChildAt(2); if (menuArrow instanceof ImageView) ((ImageView) menuArrow).setEnabled(true);
        }
        menu.setClickable(true);
    }


    public void disablePopupMenu (LinearLayout menu) {
        menu.setClickable(false);
        if (menu.getChildCount() > 0) {
            View menuLabel = menu.getChildAt(0); if (menuLabel instanceof TextView) disableLabel((TextView) menuLabel);
            View menuIcon = menu.getChildAt(1); if (menuIcon instanceof TextView) ((TextView) menuIcon).setEnabled(false);
            View menuArrow = menu.getChildAt(2); if (menuArrow instanceof ImageView) ((ImageView) menuArrow).setEnabled(false);
        }
    }


    public void setPopupMenuChoice (LinearLayout menu, Integer choice, String label) {
        // The chosen value is kept in the menu's tag for later reading, while child 1 shows its
        // text; a menu with fewer than two children only gets the tag.
        menu.setTag(choice); TextView menuChoiceLabel = (TextView) menu.getChildAt(1); if (menuChoiceLabel != null) menuChoiceLabel.setText(label);
    }


    public void setDropdownMenuChoice (Spinner menu, String choiceLabel) {
        SpinnerAdapter menuChoices = menu.getAdapter();
        int totalChoices = menuChoices.getCount();
        String[] menuChoicesLabels = new String[totalChoices];
        // Adapter items must be Strings for this cast, and all labels are lower-cased so the match
        // below ignores case.
        for (int choice=0; choice<totalChoices; choice++) menuChoicesLabels[choice] = ((String) menuChoices.getItem(choice)).toLowerCase();
        int choicePosition = Arrays.asList(menuChoicesLabels).indexOf(choiceLabel.toLowerCase());
        // When no label matches, a base-10 numeric label is read as a position: for items Low and
        // High, "high" gives 1, "1" also gives 1, and "5" falls outside the range check below and
        // changes nothing.
        if (choicePosition == -1) if (StringUtils.isNumeric(choiceLabel, 10)) choicePosition = Integer.parseInt(choiceLabel);
        if (choicePosition > -1 && choicePosition < totalChoices) { // Detach the listener so that this programmatic selection doesn't trigger it ...
            AdapterView.OnItemSelectedListener workaroundListener = menu.getOnItemSelectedListener();
            // The saved listener is put back right after, so later user choices still reach it;
            // passing false to setSelection also skips the animation.
            menu.setOnItemSelectedListener(null); menu.setSelection(choicePosition, false); menu.setOnItemSelectedListener(workaroundListener);
        }
    }



    /*
       Selectively show or hide tabs within a tabbed panel ...
    ================================================================================================================================================================================================================================
    */

    public void setTabVisibility (TabLayout tabWall, int tabPosition, boolean visibility) {
        // GONE hides the tab's view without removing the tab, so tab positions stay the same; a
        // position with no tab is ignored.
        TabLayout.Tab tab = tabWall.getTabAt(tabPosition); if (tab != null) while (true) if (visibility) {tab.view.setVisibility(View.VISIBLE); break;} else {tab.view.setVisibility(View.GONE); break;}
    }

}
