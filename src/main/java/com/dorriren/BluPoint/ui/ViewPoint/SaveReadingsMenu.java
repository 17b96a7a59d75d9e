/*
 * Opens the save-rate dialog when clicked and updates the activity's save-interval label when OK
 * is pressed. The dialog's seek bar gets a SaveSettingSeekBarOnChangehandler, which writes the
 * "save_interval" preference when the user releases it. The OK button then reads that same
 * preference back, so the label shows whatever was last committed. Closing the dialog any other
 * way leaves the label as it was, even if the preference already changed.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dorriren.BluPoint.R;

class SaveReadingsMenu implements View.OnClickListener {
    private final ViewActivity viewActivity;
    private final LayoutInflater layoutInflater;
    private SharedPreferences prefs;


    SaveReadingsMenu(ViewActivity viewActivity) {
        this.viewActivity = viewActivity;
        layoutInflater = (LayoutInflater) viewActivity.getSystemService(viewActivity.LAYOUT_INFLATER_SERVICE);
        // These are the default shared preferences, the same store the seek bar handler writes to.
        prefs = PreferenceManager.getDefaultSharedPreferences(viewActivity.getApplicationContext());
    }

    @Override
    public void onClick(View enterCommandActionButton) {
        LinearLayout saveRateView = (LinearLayout) layoutInflater.inflate(R.layout.activity_save_rate, null);
        AppCompatSeekBar rateValue = saveRateView.findViewById(R.id.rate_value);
        rateValue.setOnSeekBarChangeListener(new SaveSettingSeekBarOnChangehandler(viewActivity,saveRateView));

        Button okButton = saveRateView.findViewById(R.id.rate_ok_button);
        // The label lives in the activity's layout, not in the dialog, so it is looked up through
        // the activity.
        TextView saveRateValue = viewActivity.findViewById(R.id.save_reading_interval_value);

        AlertDialog dialog = new AlertDialog.Builder(viewActivity)
                .setTitle("Save Readings Setting")
                .setView(saveRateView)
                .show();

        okButton.setOnClickListener((v) -> {
            // Show the saved frequency setting
            int savingFrequency = Integer.parseInt(prefs.getString("save_interval", "-1"));
            switch(savingFrequency){
                case 60:
                    saveRateValue.setText("60 Seconds");
                    break;
                case 30:
                    saveRateValue.setText("30 Seconds");
                    break;
                case 10:
                    saveRateValue.setText("10 Seconds");
                    break;
                case 5:
                    saveRateValue.setText("5 Seconds");
                    break;
                case 0:
                    saveRateValue.setText("All Readings");
                    break;
                case -1:
                    saveRateValue.setText("Manual");
                    break;
            }
            dialog.dismiss();
        });

    }

}
