/*
 * Applies the chosen reading interval, where the checked row picks the label shown on the menu
 * view and the code sent to the device. The labels come from the same array the dialog lists, so
 * row positions line up with the codes array.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;

class ReadingIntervalMenuOkButtonHandler implements DialogInterface.OnClickListener {

    private final MeshActivity meshActivity;
    private final String[] readingIntervalUserOptions;
    private final String[] readingIntervalCodes;
    private final LinearLayout readingIntervalMenu;

    ReadingIntervalMenuOkButtonHandler(MeshActivity meshActivity,
            LinearLayout readingIntervalMenu) {
        this.meshActivity = meshActivity;
        this.readingIntervalMenu = readingIntervalMenu;
        readingIntervalUserOptions = meshActivity.getResources()
                .getStringArray(R.array.read_interval);
        readingIntervalCodes = meshActivity.getResources().getStringArray(R.array.read_interval_value);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        ListView dialogItemList = ((AlertDialog) dialog).getListView();
        int selectedPos = dialogItemList.getCheckedItemPosition();
        // A negative position means nothing was checked; returning sends nothing and keeps the old
        // label.
        if (selectedPos < 0) {
            return;
        }

        // The label is updated before the command goes out. The command is "setp" joined directly
        // to the row's code with no space, so row 2 sends "setp" followed by
        // readingIntervalCodes[2].
        meshActivity.getCustomViewsUtilities()
                .setPopupMenuChoice(readingIntervalMenu, selectedPos,
                readingIntervalUserOptions[selectedPos]);

        // Send the corresponding code to the device
        BTService.startActionSendCommand(meshActivity, "setp" + readingIntervalCodes[selectedPos]);

    }

}
