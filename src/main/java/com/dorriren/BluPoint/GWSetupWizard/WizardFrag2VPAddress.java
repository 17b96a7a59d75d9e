/*
 * Wizard page for the server address, upload frequency and sample rate. Each change to the address
 * field stores the text under "vpaddr". Two single-choice dialogs store the upload and read
 * intervals under "ulfreq" and "readfreq", taking the stored value from the parallel values arrays
 * while the label shows the matching display text. The host must be a GWSetupWizard, because
 * getActivity() is cast to one.
 */
package com.dorriren.BluPoint.GWSetupWizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorriren.BluPoint.R;

public class WizardFrag2VPAddress extends Fragment {

    GWSetupWizard activity;

    /**
     * Holds the minutes value from the activity until a dialog opens, and an index into the upload
     * interval arrays after that.
     */
    Integer ulFreq = 0;
    /**
     * Index of the chosen sample rate, kept between openings so the dialog reopens on the last
     * choice.
     */
    Integer readSelected = 0;


    public WizardFrag2VPAddress() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_vp_addr, container, false);
        activity = (GWSetupWizard) getActivity();
        ulFreq = activity.ulFreq;

        EditText vpAddr = view.findViewById(R.id.wiz_vp_addr);

        vpAddr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Stored on every change, so the setting tracks the field's current text,
                // including an empty string after the field is cleared.
                activity.updateSetting("vpaddr", charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        View ulBtn = view.findViewById(R.id.wiz_ul_freq_select);

        ulBtn.setOnClickListener((v) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme2);
            builder.setTitle(("Upload Frequency (Minutes)"));

            final CharSequence[] items = getResources().getStringArray(R.array.upload_interval);
            final CharSequence[] values = getResources().getStringArray(R.array.upload_interval_values);
            // Each opening resets the selection to index 2, so pressing OK without tapping an item
            // stores entry 2; an earlier choice is not remembered.
            ulFreq = 2;
            builder.setSingleChoiceItems(items, 2, (dialog, which) -> ulFreq = which);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                TextView dispulFreq = view.findViewById(R.id.wiz_ul_freq);
                // An index past the end of values throws, and the fallback stores "30" and shows
                // item 2; this relies on items and values having the same length.
                try {
                    activity.updateSetting("ulfreq", values[ulFreq].toString()); //set ACTUAL upload freq
                    dispulFreq.setText(items[ulFreq]);
                } catch (Exception e) {
                    activity.updateSetting("ulfreq", "30"); //set to default
                    dispulFreq.setText(items[2]);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        });

        TextView feedbacklevel = view.findViewById(R.id.wiz_ul_freq);
        // Shows the raw minutes from the launching intent until a choice is made, for example 60
        // when none was passed.
        feedbacklevel.setText(ulFreq.toString());

        View rateBtn = view.findViewById(R.id.wiz_log_freq_select);
        rateBtn.setOnClickListener((v) -> {
            final CharSequence[] items = getResources().getStringArray(R.array.read_interval);
            final CharSequence[] values = getResources().getStringArray(R.array.read_interval_value);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
            builder.setTitle("Sample Rate");
            // items and values are read with the same index, so both arrays must keep the same
            // length and order; Cancel leaves the stored setting unchanged.
            builder.setSingleChoiceItems(items, readSelected, (dialog, which) -> readSelected = which);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                TextView dispSample = view.findViewById(R.id.wiz_log_freq);
                activity.updateSetting("readfreq", values[readSelected].toString());
                dispSample.setText(items[readSelected]);
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        });


        return view;
    }


}
