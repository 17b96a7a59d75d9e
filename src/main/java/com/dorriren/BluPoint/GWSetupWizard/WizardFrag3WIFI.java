/*
 * Wizard page for Wi-Fi gateways. The SSID and password fields store their text under "ssid" and
 * "wfpass" on each change, and an encryption dialog stores the chosen index under "encrypt". A
 * scan button opens GatewayScanActivity with request code 55, and its result fills the SSID field
 * and the encryption choice and writes both settings. The selected field links the dialog and the
 * scan result, so a scanned network preselects its encryption the next time the dialog opens.
 */
package com.dorriren.BluPoint.GWSetupWizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorriren.BluPoint.GatewayScanDialog.GatewayScanActivity;
import com.dorriren.BluPoint.R;

public class WizardFrag3WIFI extends Fragment {

    GWSetupWizard activity;
    /**
     * Encryption index: 0 Open, 1 WPA, 2 WPA2, 3 WEP. It starts at 2, but "encrypt" is stored only
     * when the dialog is confirmed or a scan returns.
     */
    int selected = 2;


    public WizardFrag3WIFI() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_wifi, container, false);

        activity = (GWSetupWizard) getActivity();

        Button scanBtn = view.findViewById(R.id.scan_btn);

        EditText ssid = view.findViewById(R.id.wiz_wifi_ssid);

        ssid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                activity.updateSetting("ssid", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        EditText pass = view.findViewById(R.id.wiz_wifi_pass);

        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                activity.updateSetting("wfpass", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        scanBtn.setOnClickListener(v -> {
            Intent k = new Intent(getActivity().getApplicationContext(), GatewayScanActivity.class);
            k.putExtra("return", true);
            // Request code 55 must match the case in onActivityResult; calling the fragment's own
            // startActivityForResult sends the result back to this fragment.
            startActivityForResult(k, 55);
        });


        View encBtn = view.findViewById(R.id.wiz_wifi_enc_select);
        encBtn.setOnClickListener((v) -> {
            final CharSequence[] encSelections = {"Open", "WPA", "WPA2", "WEP"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
            builder.setTitle("Encryption");
            // A tap changes selected at once, so cancelling after a tap still keeps the new index
            // for the next opening, while "encrypt" is updated only on OK.
            builder.setSingleChoiceItems(encSelections, selected, (dialog, which) -> selected = which);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                TextView encType = view.findViewById(R.id.wiz_wifi_encrypt);
                // The index is stored as a decimal string, for example "2" for WPA2, and
                // pushSettings sends it with xb_ee.
                activity.updateSetting("encrypt", Integer.toString(selected));
                switch (selected) {
                    case 0:
                        encType.setText("Open");
                        break;
                    case 1:
                        encType.setText("WPA");
                        break;
                    case 2:
                        encType.setText("WPA2");
                        break;
                    case 3:
                        encType.setText("WEP");
                        break;
                }
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        });


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 55 with RESULT_OK is handled; every other result is ignored.
        switch (requestCode) {
            case 55:
                if (resultCode == Activity.RESULT_OK) {

                    // enc must not be null, because switching on a null string throws
                    // NullPointerException.
                    String ssid = data.getStringExtra("ssid");
                    String enc = data.getStringExtra("encryption");

                    EditText sn = activity.findViewById(R.id.wiz_wifi_ssid);
                    // Setting the text also fires the SSID TextWatcher, which stores "ssid" too;
                    // the explicit call below stores the same value.
                    sn.setText(ssid);
                    activity.updateSetting("ssid", ssid);


                    // Any unrecognised name maps to 0 (Open), while the label shows the name as
                    // received; for example "WPA3" gives index 0 with the text "WPA3".
                    switch (enc) {
                        case "Open":
                            selected = 0;
                            break;
                        case "WPA":
                            selected = 1;
                            break;
                        case "WPA2":
                            selected = 2;
                            break;
                        case "WEP":
                            selected = 3;
                            break;
                        default:
                            selected = 0;
                            break;

                    }
                    activity.updateSetting("encrypt", Integer.toString(selected));
                    TextView encText = activity.findViewById(R.id.wiz_wifi_encrypt);
                    encText.setText(enc);
                }
                break;
        }

    }


}
