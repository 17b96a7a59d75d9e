/*
 * Wizard page for LTE gateways with a single APN field. Every text change stores the current text
 * under "apn" in the hosting GWSetupWizard, which pushSettings later sends as an "xbee AN"
 * command. The host must be a GWSetupWizard, because getActivity() is cast to one.
 */
package com.dorriren.BluPoint.GWSetupWizard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dorriren.BluPoint.R;

public class WizardFrag3LTE extends Fragment {

    GWSetupWizard activity;


    public WizardFrag3LTE() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_lte, container, false);

        activity = (GWSetupWizard) getActivity();

        EditText apn = view.findViewById(R.id.wiz_lte_apn);

        apn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every change, so the last stored value always equals the field's final
                // text.
                activity.updateSetting("apn", charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }
}
