/*
 * Two text fields pass every change straight into the wizard through updateSetting, so the wizard
 * always holds the current text and the page needs no save step when the user leaves it.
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

/**
 * Page for the VantagePoint login. Every keystroke stores "vpusr" or "vppass"; pushSettings sends
 * them together once both are set.
 */
public class WizardFrag2VPUserPass extends Fragment {

    GWSetupWizard activity;


    /**
     * The empty public constructor lets the system recreate the fragment after a configuration
     * change or process restore.
     */
    public WizardFrag2VPUserPass() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vp_user_pass, container, false);
        // Requires the host to be GWSetupWizard, otherwise this cast throws. It is set before the
        // listeners are attached, so they never see it null.
        activity = (GWSetupWizard) getActivity();

        EditText userName = view.findViewById(R.id.vp_user_name);

        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Passes the whole current text, not just the change. Clearing the field stores an
                // empty string for "vpusr".
                activity.updateSetting("vpusr", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        EditText password = view.findViewById(R.id.vp_password);

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same for the password: every edit overwrites "vppass" with the full field text.
                activity.updateSetting("vppass", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        return view;
    }


}
