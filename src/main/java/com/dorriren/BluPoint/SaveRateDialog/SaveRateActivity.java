/*
 * Lets the user choose how often readings are saved and whether they go to a file, storing both in
 * the default SharedPreferences. The stored "save_interval" string maps to six seekbar positions:
 * "-1" manual, "0" all readings, then 5, 10, 30 and 60 seconds. The checkbox writes "save_to_file"
 * on every change. The seekbar updates its label while moving and writes the interval only when
 * the touch ends.
 */
package com.dorriren.BluPoint.SaveRateDialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.dorriren.BluPoint.R;

public class SaveRateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_rate);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The interval is stored as a string; a missing key gives -1 (manual), and non-numeric
        // text throws NumberFormatException.
        int saveInterval = Integer.parseInt(sharedPref.getString("save_interval", "-1"));

        Boolean saveToFile = sharedPref.getBoolean("save_to_file", false);
        CheckBox checkBox = findViewById(R.id.to_file_checkbox);
        checkBox.setChecked(saveToFile);
        // commit writes synchronously, so the flag is saved before the screen can close.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("save_to_file", isChecked);
            editor.commit();
        });

        AppCompatSeekBar seekBar = findViewById(R.id.rate_value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Positions outside 0 to 5 leave the label unchanged.
                TextView textView = findViewById(R.id.rate_value_text);
                switch (progress) {
                    case 0:
                        textView.setText("Manual");
                        break;
                    case 1:
                        textView.setText("All Readings");
                        break;
                    case 2:
                        textView.setText("5 Seconds");
                        break;
                    case 3:
                        textView.setText("10 Seconds");
                        break;
                    case 4:
                        textView.setText("30 Seconds");
                        break;
                    case 5:
                        textView.setText("60 Seconds");
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Writes only on touch release, so the setProgress calls below update the label
            // through onProgressChanged without rewriting the preference.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor editor = sharedPref.edit();
                switch (seekBar.getProgress()) {
                    case 0:
                        editor.putString("save_interval", "-1");
                        break;
                    case 1:
                        editor.putString("save_interval", "0");
                        break;
                    case 2:
                        editor.putString("save_interval", "5");
                        break;
                    case 3:
                        editor.putString("save_interval", "10");
                        break;
                    case 4:
                        editor.putString("save_interval", "30");
                        break;
                    case 5:
                        editor.putString("save_interval", "60");
                        break;
                }
                editor.commit();
            }
        });
        // The listener is attached first so that setting the stored position also sets its label;
        // for example, "30" selects position 4, "30 Seconds". An unlisted value such as 15 shows
        // as Manual but stays stored until the user moves the bar.
        switch (saveInterval) {
            case -1:
                seekBar.setProgress(0);
                break;
            case 0:
                seekBar.setProgress(1);
                break;
            case 5:
                seekBar.setProgress(2);
                break;
            case 10:
                seekBar.setProgress(3);
                break;
            case 30:
                seekBar.setProgress(4);
                break;
            case 60:
                seekBar.setProgress(5);
                break;
            default:
                seekBar.setProgress(0);
                break;
        }

        // Both settings are already saved when they change, so OK only closes the screen.
        findViewById(R.id.rate_ok_button).setOnClickListener(v -> {
            finish();
        });
    }
}
