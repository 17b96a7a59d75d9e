/*
 * Drives the save-rate dialog's controls. The seek bar has six positions, 0 to 5, and moving it
 * only updates the text beside it. Releasing it stores the matching interval string under
 * "save_interval", which SaveReadingsMenu reads back when OK is pressed. The constructor also
 * binds the to-file checkbox to "save_to_file": it starts from the stored value and commits every
 * toggle right away, whether or not OK is pressed.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

/** This class is the seek bar that is related to the Save frequency, in which a user can choose
 * from a few preset intervals for how often readings are saved.
 */
public class SaveSettingSeekBarOnChangehandler implements SeekBar.OnSeekBarChangeListener {
    private ViewActivity viewActivity;
    LayoutInflater layoutInflater;
    private LinearLayout rootView;
    private SharedPreferences prefs;


    public SaveSettingSeekBarOnChangehandler(ViewActivity viewActivity, LinearLayout activitySaveRateView) {
        this.viewActivity = viewActivity;
        layoutInflater = (LayoutInflater) viewActivity.getSystemService(viewActivity.LAYOUT_INFLATER_SERVICE);
        rootView = activitySaveRateView;
        prefs = PreferenceManager.getDefaultSharedPreferences(viewActivity.getApplicationContext());

        // Read the saved frequency setting
        int savingFrequency = Integer.parseInt(prefs.getString("save_interval", "-1"));

        Boolean saveToFile = prefs.getBoolean("save_to_file", false);
        CheckBox saveToFileField = (CheckBox) rootView.findViewById(R.id.to_file_checkbox);
        saveToFileField.setChecked(saveToFile);

        // Each toggle is written immediately with commit(), which returns only after the change is
        // saved.
        saveToFileField.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("save_to_file",  isChecked);
                editor.commit();
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called repeatedly while dragging, so it only changes text and leaves storage to
        // onStopTrackingTouch.
        TextView rateValue = (TextView) rootView.findViewById(R.id.rate_value_text);
        switch(progress){
            case 0:
                rateValue.setText("Manual");
                break;
            case 1:
                rateValue.setText("All Readings");
                break;
            case 2:
                rateValue.setText("5 Seconds");
                break;
            case 3:
                rateValue.setText("10 Seconds");
                break;
            case 4:
                rateValue.setText("30 Seconds");
                break;
            case 5:
                rateValue.setText("60 Seconds");
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SharedPreferences.Editor editor = prefs.edit();
        // Positions 0–5 map to "-1" (manual), "0" (all readings), "5", "10", "30" and "60"
        // seconds, the values SaveReadingsMenu turns back into labels. Any other position puts
        // nothing and commits an empty edit.
        switch(seekBar.getProgress()){
            case 0:
                editor.putString("save_interval",  "-1");
                break;
            case 1:
                editor.putString("save_interval",  "0");
                break;
            case 2:
                editor.putString("save_interval",  "5");
                break;
            case 3:
                editor.putString("save_interval",  "10");
                break;
            case 4:
                editor.putString("save_interval",  "30");
                break;
            case 5:
                editor.putString("save_interval",  "60");
                break;
        }
        // commit() writes before returning, so the OK button reads the new interval even if it is
        // pressed right away.
        editor.commit();
    }
}
