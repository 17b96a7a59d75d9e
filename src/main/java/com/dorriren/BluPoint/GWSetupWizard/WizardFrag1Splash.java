/*
 * First wizard page; it only inflates the splash layout and has no inputs, so it writes nothing
 * into the wizard's settings.
 */
package com.dorriren.BluPoint.GWSetupWizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorriren.BluPoint.R;

public class WizardFrag1Splash extends Fragment {

    public WizardFrag1Splash() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_splash, container, false);
        return view;
    }
}
