/*
 * Presents a connected gateway's settings and sends changes to it over Bluetooth. onCreateView
 * wires rows, dialogs, switches and spinners so that a choice updates the shown label and, for
 * most settings, sends "ucom" text commands through BTService, often from a short-lived thread
 * that sleeps between commands. The public on... methods run the other way: they write values the
 * gateway reports into the same views and record reported spinner positions so the spinner
 * listeners do not send them back. setConnected and updateGateway show or hide whole sections and
 * set the lte, wifi and lan flags that choose how the setup wizard starts.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.KeyListener;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;
import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerActivity;
import com.dorriren.BluPoint.GWSetupWizard.GWSetupWizard;
import com.dorriren.BluPoint.GatewayActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.IPAddressKeyListener;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views are looked up through getActivity() or the activity field rather than only through the
 * inflated view, so the handlers assume the fragment is attached to a GatewayActivity whose layout
 * holds these ids.
 */
public class GatewayFragment extends Fragment {

    // state
    private String state;
    /**
     * Last VantagePoint user name entered in the login dialog; it prefills that dialog the next
     * time it opens. The password is not kept in any field.
     */
    private String vpUserName = "";
    private RecyclerView recyclerView;

    /**
     * Link-type flags. updateGateway clears all three, then sets lte, or wifi and lan together,
     * from its return type; setConnected(false) clears them again. The setup wizard button reads
     * them to choose the wizard type.
     */
    private boolean lte = false;
    private boolean wifi = false;
    private boolean lan = false;
    /**
     * Mirrors the gateway's power setting: true after "ucom battery 1" is sent by the power button
     * or after onBattery receives "1", false otherwise.
     */
    private boolean gateway_power_mode = false;
    /**
     * Set only by the Wi-Fi IP spinner, true when "Static" is picked. It gates the four Wi-Fi
     * static-address dialogs and decides whether the update button sends the Wi-Fi addresses or
     * resets their labels to 0.0.0.0.
     */
    private boolean wifi_info_is_static = false;
    /**
     * LAN counterpart of wifi_info_is_static, set by the LAN IP spinner; it gates the four LAN
     * static dialogs and the LAN half of the update button.
     */
    private boolean lan_info_is_static = false;
    private boolean wifi_disabled = false;
    private boolean lan_disabled = false;
    // The spinner positions the gateway last reported; a spinner sends only a different choice.
    private int reportedUtcPos, reportedWiFiPos, reportedLanPos;

    /**
     * Holds two kinds of value: onUploadIntervalUpdate stores minutes, for example 30, while the
     * upload-frequency dialog overwrites it with the index of the highlighted row and reads it
     * back as an index into its arrays when OK is pressed.
     */
    int ulFreq = 30;
    /**
     * Last status code read from the device map by onGatewayStatusChange.
     */
    String status = "";

    /**
     * Host activity, set by the second constructor and again in onCreate from getActivity();
     * handlers use it as dialog and toast context and for view lookups.
     */
    GatewayActivity activity;
    /**
     * Static, so the value outlives a fragment instance and is shared by all instances.
     * onGatewayVPAddressMode stores the gateway's reported mode, a wizard result sets "dynamic",
     * and the VantagePoint dialog opens in Static IP mode only when it equals "static".
     */
    private static String vpMode = "";

    /**
     * Request code for the setup wizard; onActivityResult handles results carrying it and passes
     * any other code to the superclass.
     */
    private final static int DOWIZARD = 50;

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment;
     * in that path activity is filled in by onCreate.
     */
    public GatewayFragment()
    {
    }

    /**
     * Stores the host at once so it is usable before onCreate, which later replaces it with
     * getActivity().
     */
    public GatewayFragment(GatewayActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshes the host reference from the attached activity, which also covers the
        // no-argument constructor path where the field would otherwise stay null.
        activity = (GatewayActivity) getActivity();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putSerializable("state", state);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gateway, container, false);
        recyclerView = v.findViewById(R.id.fragment_gateway_recycler);
        // A RecyclerView lays out nothing until it has a layout manager; this one stacks rows
        // vertically and is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),(RecyclerView.VERTICAL),false));

        // SETUP WIZARD
        v.findViewById( R.id.setup_wizard_button ).setOnClickListener(view -> {
            // With no link flag set, as before updateGateway has run, the wizard still opens as
            // LTE with a 30-minute upload interval, and a toast warns that no gateway is
            // connected.
            if (!(lte || wifi || lan)) {
                Intent intent = new Intent(getActivity().getApplicationContext(), GWSetupWizard.class);
                intent.putExtra("type", "LTE");
                intent.putExtra("ulFreq", 30);
                // The wizard is started for a result so onActivityResult can copy its chosen
                // settings into the labels; the toast only informs and does not stop the launch.
                startActivityForResult(intent, DOWIZARD);
                Toast.makeText(getActivity(), "No Gateway connected", Toast.LENGTH_LONG).show();
            }
            else {
                // Link type precedence is LTE, then Wi-Fi, then LAN. Return type 220 in
                // updateGateway sets both wifi and lan, so such a gateway opens the wizard as
                // WIFI.
                Intent intent = new Intent(getActivity().getApplicationContext(), GWSetupWizard.class);
                if (lte) intent.putExtra("type", "LTE");
                else if (wifi) intent.putExtra("type", "WIFI");
                else if (lan) intent.putExtra("type", "LAN");
                TextView uploadIntervalValue = getActivity().findViewById(R.id.upload_interval_value);
                try {
                    // The first word of a label such as "30 minutes" or "2 hours" is read, with
                    // hours converted to minutes. An unreadable label gives no ulFreq extra.
                    String[] parts = uploadIntervalValue.getText().toString().split(" ");
                    // Worked example: "2 hours" splits into "2" and "hours", parses to 2 and is
                    // multiplied by 60, giving an extra of 120; "30 minutes" gives 30 with no
                    // multiplication.
                    int minutes = Integer.parseInt(parts[0]);
                    if (parts.length > 1 && parts[1].contains("hour")) minutes *= 60;
                    intent.putExtra("ulFreq", minutes);
                }
                catch (Exception e) {}
                // The wizard's result returns through onActivityResult under request code
                // DOWIZARD, where its properties map is copied into the labels.
                startActivityForResult(intent, DOWIZARD);
            }
        });

        // VANTAGEPOINT SETTINGS
        final LinearLayout vp_settings_title_button = v.findViewById(R.id.vantagepoint_settings_title_box);
        // This title row and the next three each toggle their own settings body between GONE and
        // VISIBLE; setConnected(false) forces all four bodies back to GONE.
        vp_settings_title_button.setOnClickListener(view -> {
            final LinearLayout vantagepointSettingsBox = v.findViewById(R.id.vantagepoint_settings_box);
            if (vantagepointSettingsBox.getVisibility() == View.GONE) vantagepointSettingsBox.setVisibility(View.VISIBLE);
            else vantagepointSettingsBox.setVisibility(View.GONE);
        });

        // WiFi SETTINGS
        final LinearLayout wifi_settings_title_button = v.findViewById(R.id.wifi_settings_title_box);
        wifi_settings_title_button.setOnClickListener(view -> {
            final LinearLayout wifiSettingsBox = v.findViewById(R.id.wifi_settings_box);
            if (wifiSettingsBox.getVisibility() == View.GONE) wifiSettingsBox.setVisibility(View.VISIBLE);
            else wifiSettingsBox.setVisibility(View.GONE);
        });

        // LAN SETTINGS
        final LinearLayout lan_settings_title_button = v.findViewById(R.id.lan_settings_title_box);
        lan_settings_title_button.setOnClickListener(view -> {
            final LinearLayout lanSettingsBox = v.findViewById(R.id.lan_settings_box);
            if (lanSettingsBox.getVisibility() == View.GONE) lanSettingsBox.setVisibility(View.VISIBLE);
            else lanSettingsBox.setVisibility(View.GONE);
        });

        // LTE SETTINGS
        final LinearLayout lte_settings_title_button = v.findViewById(R.id.lte_settings_title_box);
        lte_settings_title_button.setOnClickListener(view -> {
            final LinearLayout lteSettingsBox = v.findViewById(R.id.lte_settings_box);
            if (lteSettingsBox.getVisibility() == View.GONE) lteSettingsBox.setVisibility(View.VISIBLE);
            else lteSettingsBox.setVisibility(View.GONE);
        });

        // BT Button
        final ImageButton button = v.findViewById(R.id.bt_gateway_connect_button);
        // With no device known to BTService the tap starts a device scan through the activity;
        // with one, it disconnects. The outer catch drops any exception from either path.
        button.setOnClickListener(view -> {
            final GatewayActivity activity = (GatewayActivity) getActivity();

            try {
                if (BTService.getDevice() == null) {
                    activity.scanForDevices();
                } else {
                    // The gateway is sent "ucom xb_off" and given 250 ms before the disconnect, on
                    // a background thread so the sleep does not block the UI; exceptions inside
                    // the thread are dropped.
                    new Thread(() -> {
                        try {
                            BTService.startActionSendCommand(getActivity(), "ucom xb_off");
                            Thread.sleep(250);
                            BTService.startActionDisconnect(getActivity());
                        } catch (Exception e){
                        }
                    }).start();
                    // Runs on the main thread immediately, without waiting for the background
                    // thread to send its commands or disconnect.
                    activity.mWorkerFragment.stopEstimateTime();
                }
            } catch (Exception e) {}
        });

        // GDP IP
        final LinearLayout gdp_ip_button = v.findViewById(R.id.gateway_gdp_ip);
        // VantagePoint target dialog. The user chooses Domain Name or Static IP with a switch and
        // types an address; on OK the text is split into host, port and resource and sent to the
        // gateway as a five-command sequence.
        gdp_ip_button.setOnClickListener(view -> {
            //get the current value
            TextView gdpIpValue = getActivity().findViewById(R.id.gdp_ip_value);
            String value = gdpIpValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "VantagePoint Target" );

            // The outlined TextInputLayout wraps the edit field so the "Address" hint set below
            // floats above the typed text.
            final TextInputLayout textInputLayout = new TextInputLayout(activity);
            textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
            textInputLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            final TextInputEditText edit = new TextInputEditText(activity);
            edit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // The field's default key listener is saved before any change so the switch can
            // restore free text entry after the IP-only listener has been installed.
            final KeyListener domain_listener = edit.getKeyListener();

            final SwitchCompat ip_mode_switch = new SwitchCompat(getActivity());
            final TextView switch_state = new TextView(getActivity());

            // The switch starts unchecked (Static IP) only when vpMode equals "static"; any other
            // value, including the empty default, starts in Domain Name mode.
            if (vpMode.equals("static")) {
                ip_mode_switch.setChecked(false);
                switch_state.setText("Static IP");
            }
            else {
                ip_mode_switch.setChecked(true);
                switch_state.setText("Domain Name");
            }

            // Changing mode clears the field and swaps the key listener: IPAddressKeyListener in
            // Static IP mode, the saved default in Domain Name mode.
            ip_mode_switch.setOnCheckedChangeListener((compoundButton, b) -> {
                edit.setText("");
                if (ip_mode_switch.isChecked()) {
                    switch_state.setText("Domain Name");
                    edit.setKeyListener(domain_listener);
                } else {
                    switch_state.setText("Static IP");
                    edit.setKeyListener(IPAddressKeyListener.getInstance());
                }
            });

            // switch_layout stacks an empty LinearLayout, the switch row and the text field
            // vertically, with 10 px of leading padding.
            LinearLayout switch_layout = new LinearLayout(getActivity());
            switch_layout.setPaddingRelative(10, 0, 0, 0);
            switch_layout.setOrientation(LinearLayout.VERTICAL);

            // Row d holds the switch, its label and a spacer with weight 1.0 that takes up the
            // rest of the row's width.
            LinearLayout d = new LinearLayout(getActivity());
            d.addView(ip_mode_switch);
            d.addView(switch_state);
            View horizontalSpace = new View(getActivity());
            horizontalSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            d.addView(horizontalSpace);
            switch_layout.addView(new LinearLayout(getActivity()));
            switch_layout.addView(d);
            textInputLayout.addView(edit);
            switch_layout.addView(textInputLayout);
            builder.setView(switch_layout);

            // The field is set to plain text input and prefilled with the current label text after
            // the views are assembled.
            edit.setInputType( InputType.TYPE_CLASS_TEXT );
            edit.setText( value );
            textInputLayout.setHint( "Address" );

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                // All whitespace is removed first, and the label shows this cleaned text before
                // any parsing, so it keeps a scheme or path that the commands below strip off.
                String m_Text = (edit.getText().toString()).replaceAll("\\s+","");
                gdpIpValue.setText( m_Text );

                try {
                    URL aURL = new URL(m_Text);
                    URI uri = new URI(aURL.getProtocol(),
                            aURL.getUserInfo(),
                            aURL.getHost(),
                            aURL.getPort(),
                            aURL.getPath(),
                            aURL.getQuery(),
                            aURL.getRef());
                    m_Text = uri.toURL().toString();
                } catch (MalformedURLException | URISyntaxException e) {
                    e.printStackTrace();
                }

                if (m_Text.startsWith("http")) {
                    m_Text.substring(0, m_Text.indexOf('/') - 1);
                    m_Text = m_Text.substring(m_Text.indexOf('/') + 2);
                }

                // Defaults used when the address carries no path or no port: resource "iot" and
                // port "8000".
                String resource = "iot";

                if (m_Text.contains("/")) {
                    resource = m_Text.substring(m_Text.indexOf('/') + 1);
                    if (resource.endsWith("/")) {
                        resource = resource.substring(0, resource.length() - 1);
                    }
                    m_Text = m_Text.substring(0, m_Text.indexOf('/'));
                }

                String port = "8000";

                if (m_Text.contains(":")) {
                    port = m_Text.substring( m_Text.indexOf(":") + 1 );
                    m_Text = m_Text.substring(0, m_Text.indexOf(':'));
                    if (port.contains("/")) {
                        port = port.substring(0, port.indexOf('/'));
                    }
                }

                // In Domain Name mode, a host matching the numeric pattern flips the switch to
                // Static IP. That fires the switch listener, which clears the field, but m_Text
                // already holds the host, so the commands below still carry it.
                if (ip_mode_switch.isChecked()) {
                    if (m_Text.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) ip_mode_switch.setChecked(false);
                }

                if (ip_mode_switch.isChecked()) {
                    final String vantage_ip = m_Text;
                    final String port_name = port;
                    final String resource_name = resource;
                    new Thread(() -> {
                        try {
                            BTService.startActionSendCommand( getActivity(), "ucom gdp_dynamic" );
                            Thread.sleep( 200 );
                            BTService.startActionSendCommand( getActivity(), "ucom gdp_ip 0.0.0.0" );
                            Thread.sleep( 200 );
                            BTService.startActionSendCommand( getActivity(), "ucom gdp_domain " + vantage_ip );
                            Thread.sleep( 200 );
                            BTService.startActionSendCommand( getActivity(), "ucom gdp_port " + port_name );
                            Thread.sleep( 200);
                            BTService.startActionSendCommand( getActivity(), "ucom gdp_res " + resource_name);
                        } catch( Exception e ) {
                            // Do nothing here
                        }
                    }).start();
                }
                else {
                    // Static mode sends gdp_static, domain "None", then the IP, port and resource
                    // with the same 200 ms spacing. A host that does not pass is_ip sends nothing,
                    // though the label already shows the typed text.
                    if (is_ip(m_Text)) {
                        final String vantage_ip = m_Text;
                        final String port_name = port;
                        final String resource_name = resource;
                        new Thread(() -> {
                            try {
                                BTService.startActionSendCommand( getActivity(), "ucom gdp_static" );
                                Thread.sleep( 200 );
                                BTService.startActionSendCommand( getActivity(), "ucom gdp_domain None" );
                                Thread.sleep( 200 );
                                BTService.startActionSendCommand( getActivity(), "ucom gdp_ip " + vantage_ip );
                                Thread.sleep( 200 );
                                BTService.startActionSendCommand( getActivity(), "ucom gdp_port " + port_name );
                                Thread.sleep( 200);
                                BTService.startActionSendCommand( getActivity(), "ucom gdp_res " + resource_name);
                            } catch( Exception e ) {
                                // Do nothing here
                            }
                        }).start();
                    }
                }
            });

            // Cancel closes the dialog without touching the label or sending anything.
            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        //
        // GET LTE RSSI
        //
        final LinearLayout lte_rssi_btn = v.findViewById(R.id.lte_rssi_box);
        // Asks the gateway for its LTE signal strength and shows "Checking..." with an empty unit
        // label until onGatewayRSSI writes the reply.
        lte_rssi_btn.setOnClickListener(view -> {
            BTService.startActionGetRSSI( activity);
            ((TextView) getActivity().findViewById(R.id.lte_rssi_value)).setText("Checking...");
            ((TextView) getActivity().findViewById(R.id.lte_rssi_desc)).setText("");
        });

        //
        // BAND SETTINGS
        //
        final View band_button = v.findViewById(R.id.lte_band);
        band_button.setOnClickListener(view -> {
            //get the current value
            TextView lteBandValue = getActivity().findViewById(R.id.lte_band_value);
            String value = lteBandValue.getText().toString();
            // The band list comes from the lte_bands array, and the same array supplies both the
            // dialog rows and the text sent on OK.
            final String[] bands = getResources().getStringArray(R.array.lte_bands);
            // Row 6 is preselected when the current label matches no entry; when several entries
            // match, the last one wins because the loop keeps overwriting default_option.
            int default_option = 6;
            try {
                for (int i = 0; i < bands.length; i++)
                    if (bands[i].equals(value)) default_option = i;
            } catch(Exception ignored) {}

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Band");

            // No click listener is given for the rows; the OK handler reads the checked row from
            // the dialog's ListView instead.
            builder.setSingleChoiceItems(R.array.lte_bands, default_option, null);
            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                AlertDialog myDialog = (AlertDialog) dialogInterface;
                int position = myDialog.getListView().getCheckedItemPosition();
                String val = bands[position];

                // the device reports automatic band selection as "0"
                if (val.equals("Auto")) {
                    val = "0";
                }

                // The command carries "0" for Auto, while the label keeps the array text;
                // onGatewayPrefBand maps a reported "0" back to "Auto", so both directions agree.
                BTService.startActionSendCommand(activity, "ucom band " + val);

                TextView apn_b = activity.findViewById(R.id.lte_band_value);
                apn_b.setText(bands[position]);
            });
            builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
            builder.show();
        });

        ////
        // LTE APN
        //////
        final LinearLayout lte_apn = v.findViewById(R.id.lte_apn);
        lte_apn.setOnClickListener(view -> {
            //get the current value
            TextView lteApnValue = getActivity().findViewById(R.id.lte_apn_value);
            // The dialog prefills the current APN label text, and OK overwrites that label before
            // any command is sent.
            String value = lteApnValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "APN" );

            final EditText apn = new EditText(getActivity());
            apn.setInputType( InputType.TYPE_CLASS_TEXT );
            apn.setText( value );
            builder.setView(apn);

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = apn.getText().toString();
                lteApnValue.setText( m_Text );

                final String apn_name = m_Text;
                // The module is turned on with "ucom xb_on", given 500 ms, then sent the APN as
                // "xbee AN" followed directly by the name with no space, and after 200 ms "xbee
                // WR". The encryption, password and SSID dialogs also end with "ucom xbee WR"
                // after their setting.
                new Thread(() -> {
                    try {
                        BTService.startActionSendCommand( getActivity(), "ucom xb_on" );
                        Thread.sleep(500);
                        BTService.startActionSendCommand( getActivity(), "ucom xbee AN" + apn_name);
                        Thread.sleep( 200);
                        BTService.startActionSendCommand( getActivity(), "ucom xbee WR");
                    } catch( Exception e ) {
                    }
                }).start();
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        ////
        // Wi-Fi encryption
        //////
        final LinearLayout wifi_encrypt = v.findViewById(R.id.wifi_encryption);
        wifi_encrypt.setOnClickListener(view -> {
            //get the current value
            final TextView wifiEncryptionValue = getActivity().findViewById(R.id.wifi_encryption_value);
            String value = wifiEncryptionValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Encryption" );
            // The RadioGroup keeps the choices mutually exclusive and lets OK read the checked
            // button by id.
            final RadioGroup options = new RadioGroup(getActivity());

            final String[] opt_array = getResources().getStringArray(R.array.wifi_encryption);
            // One radio button per wifi_encryption entry, each with a generated id; the entry
            // equal to the current label is checked, and none is checked when nothing matches.
            for (int i = 0; i < opt_array.length; i++) {
                RadioButton option_button = new RadioButton(getActivity());
                option_button.setId(View.generateViewId());
                option_button.setText(opt_array[i]);
                option_button.setTextSize(18);
                options.addView(option_button);
                if (opt_array[i].equals(value)) { options.check(option_button.getId()); }
            }

            builder.setView(options);

            builder.setPositiveButton(android.R.string.ok, (dialog, i) -> {
                int id = options.getCheckedRadioButtonId();
                RadioButton rb = options.findViewById(id);
                // With nothing checked, getCheckedRadioButtonId returns -1, findViewById finds no
                // view for it, and OK does nothing at all.
                if (rb == null) return;
                String selection = rb.getText().toString();
                wifiEncryptionValue.setText( selection );
                new Thread(() -> {
                    try {
                        // The two switches map the label to the code sent: "Open" 0, "WPA" 1,
                        // "WPA2" 2, "WEP" 3. A label outside these leaves x at -1, and the code
                        // stays at its default "0".
                        int x = -1;
                        switch (selection) {
                            case "Open":
                                x = 0;
                                break;
                            case "WPA":
                                x = 1;
                                break;
                            case "WPA2":
                                x = 2;
                                break;
                            case "WEP":
                                x = 3;
                                break;
                        }
                        String encrypt = "0";
                        switch (x) {
                            case 0:
                                encrypt = "0";
                                break;
                            case 1:
                                encrypt = "1";
                                break;
                            case 2:
                                encrypt = "2";
                                break;
                            case 3:
                                encrypt = "3";
                                break;
                        }
                        // The code goes out as "ucom xb_ee" plus the digit, then 200 ms later
                        // "ucom xbee WR"; both run on a background thread and exceptions are
                        // dropped.
                        BTService.startActionSendCommand(getActivity(), "ucom xb_ee " + encrypt);
                        Thread.sleep(200);
                        BTService.startActionSendCommand(getActivity(), "ucom xbee WR");
                    } catch (Exception e) { }
                }).start();
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            final AlertDialog alert = builder.create();
            alert.show();
        });

        ////
        // Instrument read interval
        //////
        final LinearLayout instrument_read_interval = v.findViewById(R.id.read_interval);
        instrument_read_interval.setOnClickListener(view -> {
            //get the current value
            final TextView readIntervalValue = getActivity().findViewById(R.id.read_interval_value);
            String value = readIntervalValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Instrument Read Interval" );
            final RadioGroup options = new RadioGroup(getActivity());

            // Options come from the read_interval array; the entry equal to the current label is
            // checked, and OK does nothing if none is.
            final String[] opt_array = getResources().getStringArray(R.array.read_interval);
            for (int i = 0; i < opt_array.length; i++) {
                RadioButton option_button = new RadioButton(getActivity());
                option_button.setId(View.generateViewId());
                option_button.setText(opt_array[i]);
                option_button.setTextSize(18);
                options.addView(option_button);
                if (opt_array[i].equals(value)) { options.check(option_button.getId()); }
            }

            builder.setView(options);

            builder.setPositiveButton(android.R.string.ok, (dialog, i) -> {
                int id = options.getCheckedRadioButtonId();
                RadioButton rb = options.findViewById(id);
                if (rb == null) return;
                String selection = rb.getText().toString();
                readIntervalValue.setText( selection );
                new Thread(() -> {
                    try {
                        // Label to code: "1 minute" is "11", "5 minutes" "05", "10 minutes" "10",
                        // and hour labels give two-digit hours, such as "2 hours" to "02" and "24
                        // hours" to "24". An unknown label keeps the default "10". onViewCreated
                        // and onActivityResult map these codes back to the same labels.
                        int x = -1;
                        switch (selection) {
                            case "1 minute":
                                x = 0;
                                break;
                            case "5 minutes":
                                x = 1;
                                break;
                            case "10 minutes":
                                x = 2;
                                break;
                            case "1 hour":
                                x = 3;
                                break;
                            case "2 hours":
                                x = 4;
                                break;
                            case "3 hours":
                                x = 5;
                                break;
                            case "4 hours":
                                x = 6;
                                break;
                            case "6 hours":
                                x = 7;
                                break;
                            case "8 hours":
                                x = 8;
                                break;
                            case "12 hours":
                                x = 9;
                                break;
                            case "24 hours":
                                x = 10;
                                break;
                        }
                        String interval = "10";
                        switch (x) {
                            case 0:
                                interval = "11";
                                break;
                            case 1:
                                interval = "05";
                                break;
                            case 2:
                                interval = "10";
                                break;
                            case 3:
                                interval = "01";
                                break;
                            case 4:
                                interval = "02";
                                break;
                            case 5:
                                interval = "03";
                                break;
                            case 6:
                                interval = "04";
                                break;
                            case 7:
                                interval = "06";
                                break;
                            case 8:
                                interval = "08";
                                break;
                            case 9:
                                interval = "12";
                                break;
                            case 10:
                                interval = "24";
                                break;
                        }
                        // This command has no "ucom " prefix and no space before the code:
                        // choosing "5 minutes" sends "setp05".
                        BTService.startActionSendCommand(getActivity(), "setp" + interval);
                    } catch (Exception e){}
                }).start();
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            final AlertDialog alert = builder.create();
            alert.show();
        });


        // VantagePoint LOGIN INFO
        final View vp_user_info_button = v.findViewById(R.id.vp_creds);
        vp_user_info_button.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Set VantagePoint Login" );

            // Build Username and Password options
            View vpUserPassView = inflater.inflate(R.layout.dialog_vp_user_pass, null);
            final EditText userName = vpUserPassView.findViewById( R.id.vp_user_name );
            final EditText password = vpUserPassView.findViewById( R.id.vp_password );

            // Only the user name is prefilled; the password field always starts empty.
            userName.setText( vpUserName );

            builder.setView(vpUserPassView);

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                // The name is stored in vpUserName even when nothing is sent, so a half-filled
                // dialog still keeps it for next time.
                vpUserName = userName.getText().toString();
                String pass = password.getText().toString();

                // The auth command goes out only when both name and password are non-empty, with a
                // single space between them and between the command and the name.
                if (!vpUserName.equals("") && !pass.equals("")) {
                    BTService.startActionSendCommand( getActivity(), "ucom gdp_auth " + vpUserName + " " + pass );
                }
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });


        final View wifi_disable = v.findViewById(R.id.wifi_mode);
        // Tapping the row toggles the switch inside it, which runs the switch's change listener
        // below.
        wifi_disable.setOnClickListener(view -> {
            SwitchCompat switch_wifi = view.findViewById(R.id.wifi_mode_switch);
            switch_wifi.setChecked(!switch_wifi.isChecked());
        });

        SwitchCompat switch_wifi = v.findViewById( R.id.wifi_mode_switch );

        // Checked means DHCP: the static-address rows are hidden and "ucom wf_mode 1" is sent;
        // unchecked shows them and sends "ucom wf_mode 0". The change listener also runs on
        // programmatic setChecked calls.
        switch_wifi.setOnCheckedChangeListener((compoundButton, b) -> {
            TextView mode_txt = getActivity().findViewById( R.id.wifi_mode_text );
            LinearLayout static_opts = getActivity().findViewById( R.id.wifi_static_settings );
            if(b) {
                mode_txt.setText(R.string.dhcp);
                static_opts.setVisibility(View.GONE);
                BTService.startActionSendCommand(getActivity(), "ucom wf_mode 1");
            }
            else {
                mode_txt.setText(R.string.static_ip);
                static_opts.setVisibility(View.VISIBLE);
                BTService.startActionSendCommand(getActivity(), "ucom wf_mode 0");
            }
        });

        // STATIC IP
        final View static_ip = v.findViewById(R.id.wifi_static_ip);
        // This and the next three Wi-Fi dialogs (mask, gateway, DNS) open only while
        // wifi_info_is_static is true. OK only rewrites the label; the update button later reads
        // the four labels and sends them.
        static_ip.setOnClickListener(view -> {

            if (!wifi_info_is_static) return;

            //get the current value
            TextView wifiStaticIpValue = getActivity().findViewById(R.id.wifi_static_ip_value);
            String value = wifiStaticIpValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Set Wi-Fi IP Address" );

            final EditText ip = new EditText(getActivity());
            ip.setKeyListener(IPAddressKeyListener.getInstance());

            LinearLayout static_ip_layout = new LinearLayout(getActivity());
            static_ip_layout.setPaddingRelative(10, 0, 0, 0);
            static_ip_layout.setOrientation(LinearLayout.VERTICAL);

            TextView ip_title_desc = new TextView(getActivity());
            ip_title_desc.setText("Static IP Address");
            static_ip_layout.addView(ip_title_desc);
            static_ip_layout.addView(ip);
            builder.setView(static_ip_layout);

            // The field is prefilled after the IP key listener is set, with the current label
            // text.
            ip.setText( value );

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = ip.getText().toString();
                wifiStaticIpValue.setText( m_Text );
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        // MASK
        final View static_subnet = v.findViewById(R.id.wifi_static_mask);
        // Same pattern as the Wi-Fi IP dialog, for the subnet mask label.
        static_subnet.setOnClickListener(view -> {

            if (!wifi_info_is_static) return;

            //get the current value
            TextView wifiStaticMaskValue = getActivity().findViewById(R.id.wifi_static_mask_value);
            String value = wifiStaticMaskValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Set Wi-Fi Subnet Mask" );

            final EditText ip = new EditText(getActivity());
            ip.setKeyListener(IPAddressKeyListener.getInstance());

            LinearLayout static_ip_layout = new LinearLayout(getActivity());
            static_ip_layout.setPaddingRelative(10, 0, 0, 0);
            static_ip_layout.setOrientation(LinearLayout.VERTICAL);

            TextView ip_title_desc = new TextView(getActivity());
            ip_title_desc.setText("Subnet Mask");
            static_ip_layout.addView(ip_title_desc);
            static_ip_layout.addView(ip);
            builder.setView(static_ip_layout);

            ip.setText( value );

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = ip.getText().toString();
                wifiStaticMaskValue.setText( m_Text );
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        // GATEWAY
        final View static_gateway = v.findViewById(R.id.wifi_static_gateway);
        // Same pattern as the Wi-Fi IP dialog, for the gateway address label.
        static_gateway.setOnClickListener(view -> {

            if (!wifi_info_is_static) return;

            //get the current value
            TextView wifiStaticGatewayValue = getActivity().findViewById(R.id.wifi_static_gateway_value);
            String value = wifiStaticGatewayValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Set Gateway IP" );

            final EditText ip = new EditText(getActivity());
            ip.setKeyListener(IPAddressKeyListener.getInstance());

            LinearLayout static_ip_layout = new LinearLayout(getActivity());
            static_ip_layout.setPaddingRelative(10, 0, 0, 0);
            static_ip_layout.setOrientation(LinearLayout.VERTICAL);

            TextView ip_title_desc = new TextView(getActivity());
            ip_title_desc.setText("Gateway Address");
            static_ip_layout.addView(ip_title_desc);
            static_ip_layout.addView(ip);
            builder.setView(static_ip_layout);

            ip.setText( value );

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = ip.getText().toString();
                wifiStaticGatewayValue.setText( m_Text );
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        // DNS
        final View static_dns = v.findViewById(R.id.wifi_static_dns);
        // Same pattern as the Wi-Fi IP dialog, for the DNS server label.
        static_dns.setOnClickListener(view -> {

            if (!wifi_info_is_static) return;

            //get the current value
            TextView wifiStaticDnsValue = getActivity().findViewById(R.id.wifi_static_dns_value);
            String value = wifiStaticDnsValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Set DNS Server" );

            final EditText ip = new EditText(getActivity());
            ip.setKeyListener(IPAddressKeyListener.getInstance());

            LinearLayout static_ip_layout = new LinearLayout(getActivity());
            static_ip_layout.setPaddingRelative(10, 0, 0, 0);
            static_ip_layout.setOrientation(LinearLayout.VERTICAL);

            TextView ip_title_desc = new TextView(getActivity());
            ip_title_desc.setText("DNS IP");
            static_ip_layout.addView(ip_title_desc);
            static_ip_layout.addView(ip);
            builder.setView(static_ip_layout);

            ip.setText( value );

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = ip.getText().toString();
                wifiStaticDnsValue.setText( m_Text );
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        ////
        // Wi-Fi password
        //////
        final LinearLayout wifi_pass = v.findViewById(R.id.wifi_password);
        wifi_pass.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Password" );

            // The password dialog is inflated from dialog_wifi_pass and is not prefilled, since no
            // password is kept.
            final View wifiPassView = inflater.inflate(R.layout.dialog_wifi_pass, null);
            final EditText pass_box = wifiPassView.findViewById( R.id.wifi_pass_box );
            builder.setView(wifiPassView);

            builder.setView(wifiPassView);

            // The password is sent as "ucom xb_pk" followed by the text, with "ucom xbee WR" 200
            // ms later; it is neither shown in a label nor stored in a field.
            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = pass_box.getText().toString();

                new Thread(() -> {
                    try {
                        BTService.startActionSendCommand( getActivity(), "ucom xb_pk " + m_Text);
                        Thread.sleep( 200 );
                        BTService.startActionSendCommand( getActivity(), "ucom xbee WR");
                    } catch( Exception e ) {
                    }
                }).start();
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        ////
        // Wi-Fi SSID
        //////
        final LinearLayout wifi_ssid = v.findViewById(R.id.wifi_ssid);
        wifi_ssid.setOnClickListener(view -> {
            //get the current value
            final TextView wifiSsidValue = getActivity().findViewById(R.id.wifi_ssid_value);
            // The current SSID label prefills the field.
            String value = wifiSsidValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "SSID" );

            final EditText ssid = new EditText(getActivity());
            ssid.setInputType( InputType.TYPE_CLASS_TEXT );
            ssid.setText( value );
            builder.setView(ssid);

            // Cancel gets an empty listener; the dialog still closes on either button.
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            });

            builder.setIcon(R.drawable.wifi_24dp);

            // OK updates the label first, then sends "ucom xb_ssid" with the text and, 200 ms
            // later, "ucom xbee WR" on a background thread.
            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = ssid.getText().toString();
                wifiSsidValue.setText( m_Text );
                new Thread(() -> {
                    try {
                        BTService.startActionSendCommand( getActivity(), "ucom xb_ssid " + m_Text);
                        Thread.sleep(200);
                        BTService.startActionSendCommand( getActivity(), "ucom xbee WR");
                    } catch (Exception e) {}
                }).start();
            });

            builder.show();
        });

        // STATIC IP
        final LinearLayout static_ip_lan = v.findViewById(R.id.lan_static_ip);
        // The four LAN static dialogs repeat the Wi-Fi pattern: they open only while
        // lan_info_is_static is true, OK only rewrites the label, and the update button sends the
        // values.
        static_ip_lan.setOnClickListener(view -> {

            if (!lan_info_is_static) return;

            //get the current value
            TextView lanStaticIpValue = getActivity().findViewById(R.id.lan_static_ip_value);
            String value = lanStaticIpValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Set LAN IP Address" );

            final EditText ip = new EditText(getActivity());
            ip.setKeyListener(IPAddressKeyListener.getInstance());

            LinearLayout static_ip_layout = new LinearLayout(getActivity());
            static_ip_layout.setPaddingRelative(10, 0, 0, 0);
            static_ip_layout.setOrientation(LinearLayout.VERTICAL);

            TextView ip_title_desc = new TextView(getActivity());
            ip_title_desc.setText("Static IP Address");
            static_ip_layout.addView(ip_title_desc);
            static_ip_layout.addView(ip);
            builder.setView(static_ip_layout);

            ip.setText( value );

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = ip.getText().toString();
                lanStaticIpValue.setText( m_Text );
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        // MASK
        final LinearLayout static_subnet_lan = v.findViewById(R.id.lan_static_mask);
        // Same pattern as the LAN IP dialog, for the subnet mask label.
        static_subnet_lan.setOnClickListener(view -> {

            if (!lan_info_is_static) return;

            //get the current value
            TextView lanStaticMaskValue = getActivity().findViewById(R.id.lan_static_mask_value);
            String value = lanStaticMaskValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Set LAN Subnet Mask" );

            final EditText ip = new EditText(getActivity());
            ip.setKeyListener(IPAddressKeyListener.getInstance());

            LinearLayout static_ip_layout = new LinearLayout(getActivity());
            static_ip_layout.setPaddingRelative(10, 0, 0, 0);
            static_ip_layout.setOrientation(LinearLayout.VERTICAL);

            TextView ip_title_desc = new TextView(getActivity());
            ip_title_desc.setText("Subnet Mask");
            static_ip_layout.addView(ip_title_desc);
            static_ip_layout.addView(ip);
            builder.setView(static_ip_layout);

            ip.setText( value );

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = ip.getText().toString();
                lanStaticMaskValue.setText( m_Text );
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        // GATEWAY
        final LinearLayout static_gateway_lan = v.findViewById(R.id.lan_static_gateway);
        // Same pattern as the LAN IP dialog, for the gateway address label.
        static_gateway_lan.setOnClickListener(view -> {

            if (!lan_info_is_static) return;

            //get the current value
            TextView lanStaticGatewayValue = getActivity().findViewById(R.id.lan_static_gateway_value);
            String value = lanStaticGatewayValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Set Gateway IP" );

            final EditText ip = new EditText(getActivity());
            ip.setKeyListener(IPAddressKeyListener.getInstance());

            LinearLayout static_ip_layout = new LinearLayout(getActivity());
            static_ip_layout.setPaddingRelative(10, 0, 0, 0);
            static_ip_layout.setOrientation(LinearLayout.VERTICAL);

            TextView ip_title_desc = new TextView(getActivity());
            ip_title_desc.setText("Gateway Address");
            static_ip_layout.addView(ip_title_desc);
            static_ip_layout.addView(ip);
            builder.setView(static_ip_layout);

            ip.setText( value );

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = ip.getText().toString();
                lanStaticGatewayValue.setText( m_Text );
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        // DNS
        final LinearLayout static_dns_lan = v.findViewById(R.id.lan_static_dns);
        // Same pattern as the LAN IP dialog, for the DNS server label.
        static_dns_lan.setOnClickListener(view -> {

            if (!lan_info_is_static) return;

            //get the current value
            TextView lanStaticDnsValue = getActivity().findViewById(R.id.lan_static_dns_value);
            String value = lanStaticDnsValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Set DNS Server" );

            final EditText ip = new EditText(getActivity());
            ip.setKeyListener(IPAddressKeyListener.getInstance());

            LinearLayout static_ip_layout = new LinearLayout(getActivity());
            static_ip_layout.setPaddingRelative(10, 0, 0, 0);
            static_ip_layout.setOrientation(LinearLayout.VERTICAL);

            TextView ip_title_desc = new TextView(getActivity());
            ip_title_desc.setText("DNS IP");
            static_ip_layout.addView(ip_title_desc);
            static_ip_layout.addView(ip);
            builder.setView(static_ip_layout);

            ip.setText( value );

            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = ip.getText().toString();
                lanStaticDnsValue.setText( m_Text );
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        // TIME SECTION RENDERING
        final Spinner spUTCSpinner = v.findViewById( R.id.spinner_utc_time );
        // Spinner items come from time_zone_offsets, and onUtc selects a reported offset by
        // looking it up in the same array, so both sides share positions.
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource( activity, R.array.time_zone_offsets, android.R.layout.simple_spinner_item );
        adapter1.setDropDownViewResource( android.R.layout.simple_spinner_item );
        spUTCSpinner.setAdapter( adapter1 );

        spUTCSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
            {
                // Position 0 is a placeholder. Skipping it keeps the selection callback that fires
                // when the adapter is first set, and the reset to 0 on disconnect, from sending a
                // command; the offset the gateway reported is not sent back either.
                if( pos == 0 || pos == reportedUtcPos ) return;
                String value = parent.getItemAtPosition(pos).toString();
                // Colons become commas in the command: an item "-05:00" would be sent as "ucom utc
                // -05,00".
                value = value.replace( ":", "," );
                BTService.startActionSendCommand( getActivity(), "ucom utc " + value );

                // The toast shows the item as listed, with its colon, not the comma form sent.
                Toast.makeText(activity, "Time Zone: " + parent.getItemAtPosition(pos), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent){}
        });

        // WIFI IP
        final Spinner spWiFiIP = v.findViewById( R.id.spinner_wifiip_assignment );
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource( activity, R.array.ip_assignment, android.R.layout.simple_spinner_item );
        adapter2.setDropDownViewResource( android.R.layout.simple_spinner_item );
        spWiFiIP.setAdapter( adapter2 );

        spWiFiIP.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
            {
                // Placeholder position 0, selected initially and by setConnected(false), changes
                // no state and sends nothing.
                if( pos == 0 ) return;

                // Only the "Static" entry enables the four static Wi-Fi dialogs and draws their
                // values in black; any other entry turns them light gray and locks the dialogs.
                if( parent.getItemAtPosition(pos).toString().equals("Static") ) {
                    wifi_info_is_static = true;
                    ((TextView) activity.findViewById(R.id.wifi_static_ip_value)).setTextColor(Color.BLACK);
                    ((TextView) activity.findViewById(R.id.wifi_static_mask_value)).setTextColor(Color.BLACK);
                    ((TextView) activity.findViewById(R.id.wifi_static_gateway_value)).setTextColor(Color.BLACK);
                    ((TextView) activity.findViewById(R.id.wifi_static_dns_value)).setTextColor(Color.BLACK);
                }
                else {
                    wifi_info_is_static = false;
                    ((TextView) activity.findViewById(R.id.wifi_static_ip_value)).setTextColor(Color.LTGRAY);
                    ((TextView) activity.findViewById(R.id.wifi_static_mask_value)).setTextColor(Color.LTGRAY);
                    ((TextView) activity.findViewById(R.id.wifi_static_gateway_value)).setTextColor(Color.LTGRAY);
                    ((TextView) activity.findViewById(R.id.wifi_static_dns_value)).setTextColor(Color.LTGRAY);
                }
                // The "Disable" entry sets wifi_disabled; every other entry clears it.
                if (parent.getItemAtPosition(pos).toString().equals("Disable")) wifi_disabled = true;
                else wifi_disabled = false;

                Toast.makeText(activity, "WiFi IP Assignment: " + parent.getItemAtPosition(pos), Toast.LENGTH_SHORT).show();
                // Position 0 of the spinner is a placeholder and is skipped above, so pos-1 maps
                // Static, DHCP and the third entry to modes 0, 1 and 2. This matches what the
                // update button sends and the positions onWiFiMode selects. The mode the gateway
                // reported is not sent back.
                if (pos != reportedWiFiPos) BTService.startActionSendCommand(getActivity(), "ucom wf_mode " + (pos-1));
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent){}
        });

        // LAN IP
        final Spinner spLanIP = v.findViewById( R.id.spinner_lanip_assignment );
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource( activity, R.array.ip_assignment, android.R.layout.simple_spinner_item );
        adapter3.setDropDownViewResource( android.R.layout.simple_spinner_item );
        spLanIP.setAdapter( adapter3 );

        // The LAN spinner uses the same ip_assignment array and the same handling as the Wi-Fi
        // spinner.
        spLanIP.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
            {
                if( pos == 0 ) return;

                if( parent.getItemAtPosition(pos).toString().equals("Static")) {
                    lan_info_is_static = true;
                    ((TextView) activity.findViewById(R.id.lan_static_ip_value)).setTextColor(Color.BLACK);
                    ((TextView) activity.findViewById(R.id.lan_static_mask_value)).setTextColor(Color.BLACK);
                    ((TextView) activity.findViewById(R.id.lan_static_gateway_value)).setTextColor(Color.BLACK);
                    ((TextView) activity.findViewById(R.id.lan_static_dns_value)).setTextColor(Color.BLACK);
                }
                else {
                    lan_info_is_static = false;
                    ((TextView) activity.findViewById(R.id.lan_static_ip_value)).setTextColor(Color.LTGRAY);
                    ((TextView) activity.findViewById(R.id.lan_static_mask_value)).setTextColor(Color.LTGRAY);
                    ((TextView) activity.findViewById(R.id.lan_static_gateway_value)).setTextColor(Color.LTGRAY);
                    ((TextView) activity.findViewById(R.id.lan_static_dns_value)).setTextColor(Color.LTGRAY);
                }
                if( parent.getItemAtPosition(pos).toString().equals("Disable")) lan_disabled = true;
                else lan_disabled = false;

                Toast.makeText(activity, "LAN IP Assignment: " + parent.getItemAtPosition(pos), Toast.LENGTH_SHORT).show();
                // The mode is sent as "ucom lan_mode" with pos-1 unless the position equals
                // reportedLanPos, the one onLanMode last selected.
                if (pos != reportedLanPos) BTService.startActionSendCommand(getActivity(), "ucom lan_mode " + (pos-1));
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent){}
        });

        // NTP IP Address
        final LinearLayout ntp_ip = v.findViewById(R.id.ntp_ip_title_box);
        // The NTP address dialog is open whenever the row is visible; no static-mode check
        // applies.
        ntp_ip.setOnClickListener(view -> {
            //get the current value
            TextView ntpIpValue = getActivity().findViewById(R.id.ntp_ip_value);
            String value = ntpIpValue.getText().toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle( "Set NTP IP Address" );

            final EditText ip = new EditText(getActivity());
            ip.setKeyListener(IPAddressKeyListener.getInstance());

            LinearLayout static_ip_layout = new LinearLayout(getActivity());
            static_ip_layout.setPaddingRelative(10, 0, 0, 0);
            static_ip_layout.setOrientation(LinearLayout.VERTICAL);

            TextView ip_title_desc = new TextView(getActivity());
            ip_title_desc.setText("Static IP Address");
            static_ip_layout.addView(ip_title_desc);
            static_ip_layout.addView(ip);
            builder.setView(static_ip_layout);

            ip.setText( value );

            // OK only rewrites the NTP label; no command is sent from this dialog.
            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                String m_Text = ip.getText().toString();
                ntpIpValue.setText( m_Text );
            });

            builder.setNegativeButton( android.R.string.cancel, (dialog, which) -> dialog.cancel() );

            builder.show();
        });

        ////
        // Apply network settings
        //////
        final Button update_button = v.findViewById( R.id.update_button );
        update_button.setOnClickListener(view -> {
            // The Handler is created on the main thread inside the click, so the posts below run
            // there while the worker thread sleeps.
            final Handler handler = new Handler();

            // The sequence sends Wi-Fi settings, then LAN, then "ucom update_changes", and after
            // 15 seconds "ucom get_net", with 1-second gaps. With both links static the sleeps
            // total 25 s (3+1+1+3+1+1+15); with neither static, 19 s. The button stays disabled
            // until the end or a failure.
            new Thread(() -> {
                try {
                    // Disabling the button first keeps a second tap from starting an overlapping
                    // sequence while this one sleeps.
                    handler.post(() -> update_button.setEnabled(false));

                    final TextView wifiIP = getActivity().findViewById(R.id.wifi_static_ip_value);
                    final TextView wifiMask = getActivity().findViewById(R.id.wifi_static_mask_value);
                    final TextView wifiGateway = getActivity().findViewById(R.id.wifi_static_gateway_value);
                    final TextView wifiDns = getActivity().findViewById(R.id.wifi_static_dns_value);
                    final TextView wifi_active = getActivity().findViewById(R.id.active_wifi_value);

                    // SET WIFI STATIC IP
                    if (wifi_info_is_static) {
                        String IP = wifiIP.getText().toString();
                        BTService.startActionSendCommand(getActivity(), "ucom wf_ip " + IP);

                        handler.post(() -> wifi_active.setText(wifiIP.getText().toString()));

                        Thread.sleep(1000);
                        BTService.startActionSendCommand(getActivity(), "ucom wf_mask " + wifiMask.getText().toString());
                        Thread.sleep(1000);
                        BTService.startActionSendCommand(getActivity(), "ucom wf_gateway " + wifiGateway.getText().toString());
                        Thread.sleep(1000);
                        BTService.startActionSendCommand(getActivity(), "ucom wf_dns " + wifiDns.getText().toString());
                    } else {
                        handler.post(() -> {
                            wifi_active.setText("0.0.0.0");
                            wifiIP.setText("0.0.0.0");
                            wifiMask.setText("0.0.0.0");
                            wifiGateway.setText("0.0.0.0");
                            wifiDns.setText("0.0.0.0");
                        });
                    }

                    // SET WIFI MODE
                    Thread.sleep(1000);
                    // The mode comes from the spinner's selected label: "Static" sends 0, "DHCP"
                    // 1, and any other label, including the placeholder, sends 2.
                    if (spWiFiIP.getSelectedItem().toString().equals("Static")) {
                        BTService.startActionSendCommand(getActivity(), "ucom wf_mode 0");
                    } else if (spWiFiIP.getSelectedItem().toString().equals("DHCP")) {
                        BTService.startActionSendCommand(getActivity(), "ucom wf_mode 1");
                    } else {
                        BTService.startActionSendCommand(getActivity(), "ucom wf_mode 2");
                    }


                    // LAN values are read from their own labels and sent the same way as Wi-Fi,
                    // one second after the Wi-Fi mode.
                    final TextView landIP = getActivity().findViewById(R.id.lan_static_ip_value);
                    final TextView landMask = getActivity().findViewById(R.id.lan_static_mask_value);
                    final TextView landGateway = getActivity().findViewById(R.id.lan_static_gateway_value);
                    final TextView landDns = getActivity().findViewById(R.id.lan_static_dns_value);
                    final TextView lan_active = getActivity().findViewById(R.id.active_lan_ip_value);

                    // SET LAN STATIC IP
                    Thread.sleep(1000);
                    // Static LAN sends lan_ip, lan_mask, lan_gateway and lan_dns a second apart
                    // and copies the IP into the active LAN label; otherwise the five LAN labels
                    // are reset to 0.0.0.0.
                    if (lan_info_is_static) {
                        String IP = landIP.getText().toString();
                        BTService.startActionSendCommand(getActivity(), "ucom lan_ip " + IP);
                        handler.post(() -> lan_active.setText(landIP.getText().toString()));
                        Thread.sleep(1000);
                        BTService.startActionSendCommand(getActivity(), "ucom lan_mask " + landMask.getText().toString());
                        Thread.sleep(1000);
                        BTService.startActionSendCommand(getActivity(), "ucom lan_gateway " + landGateway.getText().toString());
                        Thread.sleep(1000);
                        BTService.startActionSendCommand(getActivity(), "ucom lan_dns " + landDns.getText().toString());
                    } else {
                        handler.post(() -> {
                            lan_active.setText("0.0.0.0");
                            landIP.setText("0.0.0.0");
                            landMask.setText("0.0.0.0");
                            landGateway.setText("0.0.0.0");
                            landDns.setText("0.0.0.0");
                        });
                    }
                    // SET LAN MODE
                    Thread.sleep(1000);
                    // Same label-to-mode mapping as Wi-Fi, sent as "ucom lan_mode".
                    if (spLanIP.getSelectedItem().toString().equals("Static")) {
                        BTService.startActionSendCommand(getActivity(), "ucom lan_mode 0");
                    } else if (spLanIP.getSelectedItem().toString().equals("DHCP")) {
                        BTService.startActionSendCommand(getActivity(), "ucom lan_mode 1");
                    } else {
                        BTService.startActionSendCommand(getActivity(), "ucom lan_mode 2");
                    }


                    // APPLY CHANGES
                    Thread.sleep(1000);
                    // The gateway is told to apply the changes only after both links' addresses
                    // and modes have been sent.
                    BTService.startActionSendCommand(getActivity(), "ucom update_changes");


                    // READ BACK NETWORK SETTINGS
                    Thread.sleep(15000);
                    BTService.startActionSendCommand(getActivity(), "ucom get_net");

                    // Re-enabling is posted to the main thread because the button belongs to the
                    // UI.
                    handler.post(() -> update_button.setEnabled(true));
                } catch (Exception e) {
                    // A failure re-enables the button and, while the screen is still attached,
                    // writes an error to the log. The settings may have been applied only in part.
                    handler.post(() -> update_button.setEnabled(true));
                    // getActivity() is checked for null because the fragment may have detached
                    // while the thread slept.
                    final GatewayActivity host = (GatewayActivity) getActivity();
                    if (host != null) host.mWorkerFragment.processText("ERROR: Failed to set network settings. Background worker has been disrupted. Please try again.", TextSource.LOCAL);
                }
            }).start();
        });


        final LinearLayout upload_status_button = v.findViewById(R.id.upload_status);
        upload_status_button.setOnClickListener(view -> {
            // The row works only with a connected gateway, that is a device map holding "type-e";
            // otherwise the tap does nothing.
            if( BTService.getDevice() == null || !BTService.getDevice().containsKey("type-e"))
                return;

            SwitchCompat switch_wifi1 = view.findViewById(R.id.upload_switch);
            // performClick toggles the switch and runs its click listener, so the upload command
            // is sent just as if the switch itself were tapped.
            switch_wifi1.performClick();
        });

        final SwitchCompat sw = v.findViewById(R.id.upload_switch);
        // An OnClickListener rather than a change listener: it runs on taps and performClick but
        // not on setChecked, so onUploadStatusUpdate and setConnected can set the switch without
        // sending "ucom upload".
        sw.setOnClickListener(view -> {
            if(  sw.isChecked() ) {
                BTService.startActionSendCommand( getActivity(), "ucom upload on" );
            }
            else {
                BTService.startActionSendCommand( getActivity(), "ucom upload off" );
            }
        });


        // SET UPLOAD FREQUENCY
        final LinearLayout readingfreq_button = v.findViewById(R.id.upload_interval);
        readingfreq_button.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme2);

            builder.setTitle("Upload Frequency (Minutes)");

            // labels and values must line up index for index, since the same index picks the text
            // shown and the value sent.
            String[] labels = getResources().getStringArray(R.array.upload_interval);
            String[] values = getResources().getStringArray(R.array.upload_interval_values);
            String value_holder;

            TextView current_val = getActivity().findViewById(R.id.upload_interval_value);
            String value = "30";
            int default_option = 2;
            try {
                // The current label becomes minutes as for the wizard: "2 hours" gives "120". A
                // label with no second word or no leading number leaves value at "30".
                value_holder = current_val.getText().toString().split(" ")[0];
                Integer val = Integer.parseInt(value_holder);
                if (current_val.getText().toString().split(" ")[1].contains("hour")) val *= 60;
                value = val.toString();
            } catch (Exception ignored) {}
            // Row 2 is preselected unless value equals an entry of the values array, in which case
            // that entry's row is.
            try {
                for (int i = 0; i < values.length; i++)
                    if (values[i].equals(value)) default_option = i;
            }
            catch (Exception ignored){}

            // ulFreq holds the preselected index, and each row tap replaces it with the tapped
            // index.
            ulFreq = default_option;
            builder.setSingleChoiceItems(labels, default_option, (dialog, which) -> ulFreq = which);

            final String[] values_final = values;
            final String[] labels_final = labels;

            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {

                TextView uploadIntervalValue = v.findViewById(R.id.upload_interval_value);
                try {
                    // The value at index ulFreq is sent with "ucom xb_period" and its label shown.
                    // An exception sends the 30-minute fallback and shows the row-2 label.
                    BTService.startActionSendCommand(getActivity(), "ucom xb_period " + values_final[ulFreq].toString());
                    uploadIntervalValue.setText(labels_final[ulFreq]);
                }
                catch (Exception e) {
                    BTService.startActionSendCommand(getActivity(), "ucom xb_period 30");
                    uploadIntervalValue.setText(labels_final[2]);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.cancel());
            final AlertDialog alert = builder.create();
            alert.show();
            // The button colors are set after show(), because getButton returns the buttons only
            // once the dialog has been created.
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        });


        // DEBUG Buttons
        final View debug_btn_3 = v.findViewById(R.id.debug_button_3);
        // For a gateway, reveals the VantagePoint address, upload status and upload interval rows,
        // then the LTE APN and RSSI rows, or for any other type-e the Wi-Fi SSID, password and
        // encryption rows plus the four LAN static rows, and then requests details.
        debug_btn_3.setOnClickListener(view -> {
            final HashMap<String, String> device = BTService.getDevice();
            if (device != null ) {
                if( device.containsKey("type-e")) {
                    Activity _activity = getActivity();

                    final LinearLayout ip_button = _activity.findViewById(R.id.gateway_gdp_ip);
                    ip_button.setVisibility(View.VISIBLE);

                    final LinearLayout upload_status_row = _activity.findViewById(R.id.upload_status);
                    upload_status_row.setVisibility(View.VISIBLE);

                    final LinearLayout upload_frequency_button = _activity.findViewById(R.id.upload_interval);
                    upload_frequency_button.setVisibility(View.VISIBLE);


                    // Only the exact type-e text "lte" takes the LTE branch; every other gateway
                    // type gets the Wi-Fi and LAN rows.
                    if( device.get("type-e").equals("lte") ) {
                        final LinearLayout apn_button = _activity.findViewById(R.id.lte_apn);
                        apn_button.setVisibility(View.VISIBLE);

                        final LinearLayout rssi_button = _activity.findViewById(R.id.lte_rssi_box);
                        rssi_button.setVisibility(View.VISIBLE);
                    }
                    else {
                        final LinearLayout ssid_button = _activity.findViewById(R.id.wifi_ssid);
                        ssid_button.setVisibility(View.VISIBLE);

                        final LinearLayout pass_button = _activity.findViewById(R.id.wifi_password);
                        pass_button.setVisibility(View.VISIBLE);

                        final LinearLayout encryption_button = _activity.findViewById(R.id.wifi_encryption);
                        encryption_button.setVisibility(View.VISIBLE);


                        final LinearLayout static_ip_button = _activity.findViewById(R.id.lan_static_ip);
                        static_ip_button.setVisibility(View.VISIBLE);

                        final LinearLayout static_mask_button = _activity.findViewById(R.id.lan_static_mask);
                        static_mask_button.setVisibility(View.VISIBLE);

                        final LinearLayout static_gateway_button = _activity.findViewById(R.id.lan_static_gateway);
                        static_gateway_button.setVisibility(View.VISIBLE);

                        final LinearLayout static_dns_button = _activity.findViewById(R.id.lan_static_dns);
                        static_dns_button.setVisibility(View.VISIBLE);
                    }

                    // getDetails reads the device map without a null check, so it relies on the
                    // non-null device confirmed above.
                    getDetails();
                }
                else {
                    ((GatewayActivity)getActivity()).mWorkerFragment.processText("Connected device not a Gateway.", TextSource.LOCAL);
                }
            }
            else {
                ((GatewayActivity)getActivity()).mWorkerFragment.processText("No device connected.", TextSource.LOCAL);
            }
        });


        final View debug_btn_5 = v.findViewById(R.id.debug_button_5);
        debug_btn_5.setOnClickListener(view -> {
            // Opens the file explorer as a separate activity; no result is expected back.
            Intent intent = new Intent(getActivity().getApplicationContext(), FileExplorerActivity.class);
            startActivity(intent);
        });


        final View debug_btn_6 = v.findViewById(R.id.debug_button_6);
        debug_btn_6.setOnClickListener(view -> {
            if ( BTService.getDevice() != null ) {
                if( BTService.getDevice().containsKey("type-e")) {
                    // Sends the bare "time" command, with no "ucom " prefix, and only to a
                    // gateway.
                    BTService.startActionSendCommand(getActivity(), "time");
                }
                else {
                    ((GatewayActivity)getActivity()).mWorkerFragment.processText("Connected device not a Gateway.", TextSource.LOCAL);
                }
            }
            else {
                ((GatewayActivity)getActivity()).mWorkerFragment.processText("No device connected.", TextSource.LOCAL);
            }
        });


        final View debug_btn_8 = v.findViewById(R.id.debug_button_8);
        debug_btn_8.setOnClickListener(view -> {
            LinearLayout vp_button = activity.findViewById(R.id.vantagepoint_settings_title_box);
            int rval = vp_button.getVisibility();
            // View.VISIBLE is 0, so a visible VantagePoint title hides this whole group of rows,
            // and any other state shows them all.
            int nval = (rval == 0) ? View.GONE : View.VISIBLE;
            vp_button.setVisibility(nval);

            ((LinearLayout) activity.findViewById(R.id.read_interval)).setVisibility(nval);
            ((LinearLayout) activity.findViewById(R.id.lte_settings_title_box)).setVisibility(nval);
            ((LinearLayout) activity.findViewById(R.id.wifi_settings_title_box)).setVisibility(nval);
            ((LinearLayout) activity.findViewById(R.id.lan_settings_title_box)).setVisibility(nval);
            ((LinearLayout) activity.findViewById(R.id.utc_time_title_box)).setVisibility(nval);
            ((LinearLayout) activity.findViewById(R.id.update_title_box)).setVisibility(nval);
            ((LinearLayout) activity.findViewById(R.id.wifi_ip_box)).setVisibility(nval);
            ((LinearLayout) activity.findViewById(R.id.ntp_ip_title_box)).setVisibility(nval);
        });

        final View debug_btn_9 = v.findViewById(R.id.debug_button_9);
        debug_btn_9.setOnClickListener(view -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The raw-command dialog cannot be dismissed by tapping outside it or pressing back,
            // because it is not cancelable.
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_send_command_new, null);
            builder.setView(dialogView);

            final EditText cmd = dialogView.findViewById(R.id.command);
            cmd.requestFocus();

            builder.setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {

                        CheckBox ucom_checkbox = dialogView.findViewById(R.id.ucom_command_checkbox);
                        Boolean ucom_checked = ucom_checkbox.isChecked();

                        // The checkbox adds the "ucom " prefix. The Send key path below adds it the
                        // same way.
                        String command = (ucom_checked ? "ucom ": "") + cmd.getText().toString();
                        if (BTService.getDevice() != null) {
                            BTService.startActionSendCommand(getActivity(), command);
                        }
                    }).setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> {
            });

            final AlertDialog dialog = builder.create();
            // The Send key sends and dismisses the dialog; the listener returns true for every
            // action, so the editor never handles any action itself.
            cmd.setOnEditorActionListener((commandView, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (BTService.getDevice() != null) {
                        BTService.startActionSendCommand(getActivity(), (((CheckBox) dialogView.findViewById(R.id.ucom_command_checkbox)).isChecked() ? "ucom " : "") + cmd.getText().toString());
                    } else {
                        ((GatewayActivity) getActivity()).mWorkerFragment.processText("Error sending command, no device connected.", TextSource.LOCAL);
                    }
                    dialog.dismiss();
                }
                return true;
            });

            dialog.show();
            // The window flags change only after show(); clearing these flags and forcing the soft
            // input visible brings up the keyboard for the command field.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        });

        final ImageButton debug_btn_10 = v.findViewById(R.id.debug_button_10);
        debug_btn_10.setOnClickListener(view -> {
            final ImageButton power = activity.findViewById(R.id.debug_button_10);
            final HashMap<String,String> device = BTService.getDevice();
            if (device != null) {
                if (device.containsKey("type-e")) {

                    // The power toggle does nothing for an LTE gateway.
                    if (device.get("type-e").equals("lte")) return;

                    // Each tap flips gateway_power_mode, sends "ucom battery 0" or "ucom battery
                    // 1", and tints the button gray or accent; onBattery uses the same pairing
                    // when the gateway reports its mode.
                    if (gateway_power_mode) {
                        gateway_power_mode = false;
                        Toast.makeText(activity, "External Power Settings", Toast.LENGTH_SHORT).show();
                        BTService.startActionSendCommand(getActivity(), "ucom battery 0");
                        power.setColorFilter(ContextCompat.getColor(activity, R.color.android_gray));
                    } else {
                        gateway_power_mode = true;
                        Toast.makeText(activity, "Battery Power Settings", Toast.LENGTH_SHORT).show();
                        BTService.startActionSendCommand(getActivity(), "ucom battery 1");
                        power.setColorFilter(ContextCompat.getColor(activity, R.color.colorAccent));
                    }
                } else {
                    ((GatewayActivity) getActivity()).mWorkerFragment.processText("Connected device not a Gateway.", TextSource.LOCAL);
                }
            } else {
                ((GatewayActivity) getActivity()).mWorkerFragment.processText("No device connected.", TextSource.LOCAL);
            }
        });

        return v;
    }

    private boolean is_ip(String m_Text) {
        return m_Text.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?");
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        // View values are filled here, after onCreateView has attached the listeners.
        final GatewayActivity activity = (GatewayActivity) getActivity();

        HashMap<String, String> device = BTService.getDevice();
        if( device != null ) {

            final String type = device.get("type");
            // Only a device whose "type" is "logger" fills these fields; new readings are
            // numReadings minus numReadingsRead, so 120 and 100 give 20.
            if (type != null && type.equals("logger")) {
                ((TextView) activity.findViewById(R.id.id_value)).setText(device.get("loggerID"));
                ((TextView) activity.findViewById(R.id.num_readings_value)).setText(device.get("numReadings"));
                ((TextView) activity.findViewById(R.id.num_new_readings_value)).setText(Integer.valueOf(Integer.parseInt(device.get("numReadings")) - Integer.parseInt(device.get("numReadingsRead"))).toString());

                final TextView interval2 = activity.findViewById(R.id.read_interval_value);

                // The reported interval code maps to the same labels the read-interval dialog
                // uses; an unknown code shows "10".
                String Interval = "10";
                switch( device.get("interval") ) {
                    case "11": Interval = "1 minute"; break;
                    case "05": Interval = "5 minutes"; break;
                    case "10": Interval = "10 minutes"; break;
                    case "01": Interval = "1 hour" ; break;
                    case "02": Interval = "2 hours"; break;
                    case "03": Interval = "3 hours"; break;
                    case "04": Interval = "4 hours"; break;
                    case "06": Interval = "6 hours"; break;
                    case "08": Interval = "8 hours"; break;
                    case "12": Interval = "12 hours"; break;
                    case "24": Interval = "24 hours"; break;
                }

                interval2.setText(Interval);


                // Voltage is shown raw; a value that parses below 3.5 is replaced by "unknown",
                // and one that does not parse stays as reported.
                TextView battery = activity.findViewById(R.id.battery_value);
                battery.setText(device.get("voltage"));
                try {
                    String volt = device.get("voltage");
                    Float float_volts = Float.parseFloat(volt);
                    if (float_volts < 3.5) battery.setText("unknown");
                } catch (Exception e) {}

                // interval_value shows the raw code, e.g. "05", alongside the label form set
                // above.
                final TextView interval = activity.findViewById(R.id.interval_value);
                interval.setText(device.get("interval"));

                // setRSSI needs the device map to hold a numeric "rssi" entry.
                setRSSI( activity );
            }
        }

        final TextView view = activity.findViewById(R.id.connection_log);
        // A long press copies the whole log text to the clipboard under the label "SensorLog" and
        // confirms with a toast.
        view.setOnLongClickListener(logView -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("SensorLog", view.getText().toString());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(activity, "Text copied to clipboard", Toast.LENGTH_LONG).show();

            return true;
        });

        // ScrollingMovementMethod lets the log TextView scroll its own content.
        view.setMovementMethod(new ScrollingMovementMethod());
        // Lines already kept by the activity are appended in order, so a newly created view shows
        // the earlier log.
        final List<SpannableStringBuilder> connection_log = activity.getLog();
        if (connection_log != null) {
            for (SpannableStringBuilder line : connection_log) {
                view.append(line);
            }
        }

        view.setOnTouchListener((logView, event) -> {
            // Disallow the touch request for parent scroll on touch of child view
            logView.getParent().requestDisallowInterceptTouchEvent(true);
            // Returning false leaves the event to the TextView, which still scrolls its own text.
            return false;
        });

        // The connected look is chosen from whether BTService currently reports a device.
        if (BTService.getDevice() != null) {
            setConnected(true);
        } else {
            setConnected(false);
        }
    }


    /**
     * Expects a device to be present. A gateway with a "serviceID" entry is marked Active in
     * green, then LTE gateways request LTE values and reset the RSSI label, and Wi-Fi gateways
     * request Wi-Fi values; without serviceID nothing is requested.
     */
    public void getDetails(){
        if (BTService.getDevice().containsKey("type-e")) {
            TextView status = activity.findViewById(R.id.gateway_status);
            if (BTService.getDevice().containsKey("serviceID")) {
                status.setText("Active");
                status.setTextColor(Color.GREEN);

                if ( BTService.getDevice().get("type-e").equals("lte") ) {
                    BTService.getLTE( getActivity() );
                    setupRSSI();
                }
                else if ( BTService.getDevice().get("type-e").equals("wifi") ) {

                    BTService.getWiFi( getActivity() );
                }
            }
        } else {
            Log.d("GatewayFragment","Not a gateway");
            ((GatewayActivity)getActivity()).mWorkerFragment.processText("Connected device not a Gateway.", TextSource.LOCAL);
        }
    }


    private void setupRSSI() {
        // The Handler uses the calling thread's looper; after one second the RSSI label is reset
        // to the tap prompt, overwriting whatever it showed then.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            ((TextView) getActivity().findViewById(R.id.lte_rssi_value)).setText("Tap to test RSSI");
            ((TextView) getActivity().findViewById(R.id.lte_rssi_desc)).setText("");
        }, 1000);
    }


    /**
     * Flags are cleared first, so each call reflects only this return type. 210 shows the LTE
     * section and sets lte; 220 shows the Wi-Fi, LAN, time, update, Wi-Fi IP and NTP sections and
     * sets wifi and lan. The VantagePoint and read-interval rows show for any return type while a
     * device exists.
     */
    public void updateGateway(int returnType) {
        HashMap<String, String> device = BTService.getDevice();

        lte = false;
        wifi = false;
        lan = false;

        if (device != null) {
            ((LinearLayout) activity.findViewById(R.id.vantagepoint_settings_title_box)).setVisibility(View.VISIBLE);
            ((LinearLayout) activity.findViewById(R.id.read_interval)).setVisibility(View.VISIBLE);

            if (returnType == 210) {
                ((LinearLayout) activity.findViewById(R.id.lte_settings_title_box)).setVisibility(View.VISIBLE);
                lte = true;
            }
            else if (returnType == 220) {
                ((LinearLayout) activity.findViewById(R.id.wifi_settings_title_box)).setVisibility(View.VISIBLE);
                wifi = true;
                ((LinearLayout) activity.findViewById(R.id.lan_settings_title_box)).setVisibility(View.VISIBLE);
                lan = true;
                ((LinearLayout) activity.findViewById(R.id.utc_time_title_box)).setVisibility(View.VISIBLE);
                ((LinearLayout) activity.findViewById(R.id.update_title_box)).setVisibility(View.VISIBLE);
                ((LinearLayout) activity.findViewById(R.id.wifi_ip_box)).setVisibility(View.VISIBLE);
                ((LinearLayout) activity.findViewById(R.id.ntp_ip_title_box)).setVisibility(View.VISIBLE);
            }
        }
    }


    // Updates the UI for the connected or disconnected state
    public void setConnected(Boolean connected)
    {
        Log.d("GatewayFragment", "setConnected");

        final GatewayActivity activity = (GatewayActivity) getActivity();
        // Returns early when the fragment is detached, since the lookups below go through the
        // activity.
        if  (activity == null) return;
        final ImageButton button = activity.findViewById(R.id.bt_gateway_connect_button);
        final TextView text = activity.findViewById(R.id.bt_gateway_connect_text);
        final TextView textView = activity.findViewById(R.id.connection_status);
        final TextView gatewayStatus = activity.findViewById(R.id.gateway_status);
        final ImageButton wizard_button = activity.findViewById(R.id.setup_wizard_button);

        // Connecting only restores the button, status texts and wizard; the sections reappear when
        // updateGateway runs.
        if (connected) {
            button.setImageResource(R.drawable.bluetooth_connect);
            text.setText(R.string.bt_dc_btn);
            textView.setText(R.string.bt_conn_status_connected);
            textView.setTextColor(Color.GREEN);

            wizard_button.setEnabled(true);
            wizard_button.setColorFilter(null);
        } else {
            wizard_button.setEnabled(false);
            wizard_button.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

            // Disconnecting clears the link flags, blanks the setting labels, resets the upload
            // rows to their defaults and hides the sections and their bodies.
            lte = false;
            wifi = false;
            lan = false;

            button.setImageResource(R.drawable.connect_menu);
            text.setText(R.string.log_connect);
            textView.setText(R.string.bt_conn_status_disconnected);
            gatewayStatus.setText(R.string.bt_conn_status_disconnected);

            // Disconnected status texts use a fixed orange-red color given as a hex string.
            textView.setTextColor(Color.parseColor("#E95E2D"));
            gatewayStatus.setTextColor(Color.parseColor("#E95E2D"));

            ((TextView) activity.findViewById(R.id.gdp_ip_value)).setText("");

            ((TextView) activity.findViewById(R.id.lte_apn_value)).setText("");

            ((TextView) activity.findViewById(R.id.wifi_encryption_value)).setText("");
            ((TextView) activity.findViewById(R.id.wifi_ssid_value)).setText("");
            ((TextView) activity.findViewById(R.id.wifi_static_ip_value)).setText("");
            ((TextView) activity.findViewById(R.id.wifi_static_mask_value)).setText("");
            ((TextView) activity.findViewById(R.id.wifi_static_gateway_value)).setText("");
            ((TextView) activity.findViewById(R.id.wifi_static_dns_value)).setText("");


            ((TextView) activity.findViewById(R.id.lan_static_ip_value)).setText("");
            ((TextView) activity.findViewById(R.id.lan_static_mask_value)).setText("");
            ((TextView) activity.findViewById(R.id.lan_static_gateway_value)).setText("");
            ((TextView) activity.findViewById(R.id.lan_static_dns_value)).setText("");

            ((TextView) activity.findViewById(R.id.upload_status_text)).setText("Enabled");
            ((SwitchCompat) activity.findViewById(R.id.upload_switch)).setChecked(true);

            ((TextView) activity.findViewById(R.id.upload_interval_value)).setText("unknown");
            ((TextView) activity.findViewById(R.id.upload_interval_desc)).setVisibility(View.INVISIBLE);

            ((TextView) activity.findViewById(R.id.lte_rssi_value)).setText("unknown");


            ((LinearLayout) activity.findViewById(R.id.vantagepoint_settings_title_box)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.read_interval)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.lte_settings_title_box)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.wifi_settings_title_box)).setVisibility(View.GONE);

            ((LinearLayout) activity.findViewById(R.id.vantagepoint_settings_box)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.wifi_settings_box)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.lte_settings_box)).setVisibility(View.GONE);

            ((LinearLayout) activity.findViewById(R.id.lan_settings_title_box)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.lan_settings_box)).setVisibility(View.GONE);

            ((LinearLayout) activity.findViewById(R.id.utc_time_title_box)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.update_title_box)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.wifi_ip_box)).setVisibility(View.GONE);
            ((LinearLayout) activity.findViewById(R.id.ntp_ip_title_box)).setVisibility(View.GONE);


            // The power button turns gray and the active IPs read 0.0.0.0. The three spinners then
            // return to placeholder position 0, which their listeners ignore.
            final ImageButton power = activity.findViewById(R.id.debug_button_10);
            power.setColorFilter(ContextCompat.getColor(activity, R.color.android_gray));

            ((TextView) getActivity().findViewById(R.id.active_wifi_value)).setText("0.0.0.0");
            ((TextView) getActivity().findViewById(R.id.active_lan_ip_value)).setText("0.0.0.0");

            ((Spinner) getActivity().findViewById(R.id.spinner_wifiip_assignment)).setSelection(0);
            ((Spinner) getActivity().findViewById(R.id.spinner_lanip_assignment)).setSelection(0);
            ((Spinner) getActivity().findViewById(R.id.spinner_utc_time)).setSelection(0);
        }
    }

    /**
     * Colors the quality word after the number: below -80 poor in red, -80 to -61 moderate in
     * blue, -60 and above good in green. For -72 the text is "-72", two spaces and the word; the
     * span starts at index 4, the second space, and runs to the end.
     */
    public void setRSSI( GatewayActivity activity ) {
        HashMap<String, String> device = BTService.getDevice();
        final TextView rssi = activity.findViewById(R.id.rssi_value);
        Integer dBm = Integer.parseInt(device.get("rssi"));
        SpannableStringBuilder str = new SpannableStringBuilder();
        final ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
        final ForegroundColorSpan fcsGreen = new ForegroundColorSpan(Color.GREEN);
        final ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.BLUE);

        str.append(dBm.toString());
        str.append("  ");

        if (dBm < -80) {
            str.append(getResources().getString(R.string.quality_poor));
            str.setSpan(fcsRed,dBm.toString().length()+1,str.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (dBm < -60) {
            str.append(getResources().getString(R.string.quality_moderate));
            str.setSpan(fcsBlue,dBm.toString().length()+1,str.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            str.append(getResources().getString(R.string.quality_good));
            str.setSpan(fcsGreen,dBm.toString().length()+1,str.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        rssi.setText(str);
    }


    public void onUploadStatusUpdate( String upload_status ) {

        SwitchCompat upload_status_switch = getActivity().findViewById(R.id.upload_switch);
        // setChecked fires no OnClickListener, so showing the reported state sends no upload
        // command back.
        upload_status_switch.setChecked(upload_status.equals("on"));
    }

    public void onUploadIntervalUpdate( String upload_interval ) {
        Log.d("GatewayFragment", "onUploadIntervalUpdate: " + upload_interval);

        TextView upload_interval_tv = getActivity().findViewById(R.id.upload_interval_value);
        // Values of 60 or more are shown in whole hours by integer division: 120 gives "2 hours",
        // 90 gives "1 hours", 30 gives "30 minutes". ulFreq keeps the exact minutes.
        int val = Integer.parseInt( upload_interval );
        if( val > 59) upload_interval_tv.setText((val / 60) + " hours");
        else upload_interval_tv.setText( val + " minutes" );
        ulFreq = Integer.parseInt(upload_interval);
    }

    public void onIPUpdate( String ip_address ) {
        // The reported VantagePoint address goes straight into the label the address dialog
        // prefills from.
        TextView gdp = getActivity().findViewById(R.id.gdp_ip_value);
        gdp.setText(ip_address);
    }

    public void onGatewayVPAddressMode(String mode) {
        // Only stores the mode; the VantagePoint dialog reads it the next time it opens.
        vpMode = mode;
    }

    public void onGatewayRSSI( String rssi ) {
        TextView rssi_tv = getActivity().findViewById(R.id.lte_rssi_value);

        // A reply starting with "-105" shows "Unknown" and leaves the unit label empty, as the
        // RSSI tap set it; any other reply shows the value with "dBm".
        if (rssi.startsWith("-105")) {
            rssi_tv.setText("Unknown");
        }
        else {
            rssi_tv.setText(rssi);

            final TextView desc = getActivity().findViewById(R.id.lte_rssi_desc);
            desc.setText("dBm");
        }
    }

    /**
     * This and the simple setters below copy a reported value into one label with no conversion.
     */
    public void onWiFiUpdate( String ssid ) {
        TextView ssid_tv = getActivity().findViewById(R.id.wifi_ssid_value);
        ssid_tv.setText(ssid);
    }

    public void onGatewayEE( String encr ) {
        TextView wifi_encr_tv = getActivity().findViewById(R.id.wifi_encryption_value);
        wifi_encr_tv.setText(encr);
    }

    public void onAPNUpdate( String apn ) {
        TextView apn_tv = getActivity().findViewById(R.id.lte_apn_value);
        apn_tv.setText(apn);
    }

    public void onLanUpdate( String ipaddress ) {
        TextView ip_address_tv = getActivity().findViewById(R.id.lan_static_ip_value);
        ip_address_tv.setText(ipaddress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case DOWIZARD:
                if (resultCode == Activity.RESULT_OK) {
                    TextView v;

                    // The wizard returns its settings as a serializable map in the "properties"
                    // extra; each key picks the label to update.
                    HashMap<String, String> values = (HashMap<String, String>)data.getSerializableExtra("properties");
                    for (Map.Entry<String, String> entry : values.entrySet()) {
                        switch (entry.getKey()) {
                            case "apn":
                                v = activity.findViewById(R.id.lte_apn_value);
                                break;

                            // readfreq codes become labels as in onViewCreated, with "10" for an
                            // unknown code; continue skips the shared setText below so the label
                            // is not overwritten with the raw code.
                            case "readfreq":
                                v = activity.findViewById(R.id.read_interval_value);
                                switch(entry.getValue()) {
                                    case "01": v.setText("1 hour"); break;
                                    case "02": v.setText("2 hours"); break;
                                    case "03": v.setText("3 hours"); break;
                                    case "04": v.setText("4 hours"); break;
                                    case "05": v.setText("5 minutes"); break;
                                    case "06": v.setText("6 hours"); break;
                                    case "08": v.setText("8 hours"); break;
                                    case "10": v.setText("10 minutes"); break;
                                    case "11": v.setText("1 minute"); break;
                                    case "12": v.setText("12 hours"); break;
                                    case "24": v.setText("24 hours"); break;
                                    default: v.setText("10"); break;
                                }
                                continue;

                            case "encrypt":
                                v = activity.findViewById(R.id.wifi_encryption_value);
                                break;

                            case "ssid":
                                v = activity.findViewById(R.id.wifi_ssid_value);
                                break;

                            case "vpaddr":
                                v = activity.findViewById(R.id.gdp_ip_value);
                                // A wizard address always marks the VantagePoint mode as dynamic.
                                vpMode = "dynamic";
                                break;

                            case "ulfreq":
                                v = activity.findViewById(R.id.upload_interval_value);
                                break;

                            // An unrecognized key leaves v null, so setText below throws and the
                            // catch skips that entry.
                            default: v = null;
                        }
                        try {
                            v.setText(entry.getValue());
                        }
                        catch(Exception e) {}
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onWiFiMode ( String mode ){
        Spinner spWiFiMode = getActivity().findViewById(R.id.spinner_wifiip_assignment);

        // Spinner positions are offset by one because index 0 is the placeholder. The spinner
        // listener sends only a mode other than the reported one.
        reportedWiFiPos = mode.equals("Static") ? 1 : mode.equals("DHCP") ? 2 : 3;
        // setSelection fires the spinner listener, which finds the reported position and sends no
        // mode; any text other than "Static" or "DHCP" selects position 3.
        spWiFiMode.setSelection(reportedWiFiPos);
    }

    public void onWiFiIP( String ip ) {
        TextView wifi_ip = getActivity().findViewById(R.id.wifi_static_ip_value);
        wifi_ip.setText(ip);
    }

    public void onWiFiMask( String mask ) {
        TextView wifi_mask = getActivity().findViewById(R.id.wifi_static_mask_value);
        wifi_mask.setText(mask);
    }

    public void onWiFiGateway( String gateway ) {
        TextView wifi_gateway = getActivity().findViewById(R.id.wifi_static_gateway_value);
        wifi_gateway.setText(gateway);
    }

    public void onWiFiDNS( String dns ) {
        TextView wifi_dns = getActivity().findViewById(R.id.wifi_static_dns_value);
        wifi_dns.setText(dns);
    }

    public void onLanMode ( String mode ){
        Spinner spLANMode = getActivity().findViewById(R.id.spinner_lanip_assignment);

        // Uses the same offset-by-one positions as onWiFiMode for the LAN spinner.
        reportedLanPos = mode.equals("Static") ? 1 : mode.equals("DHCP") ? 2 : 3;
        // As for Wi-Fi, the listener finds reportedLanPos and sends nothing back.
        spLANMode.setSelection(reportedLanPos);
    }

    public void onLanIP( String ip ) {
        TextView lan_ip = getActivity().findViewById(R.id.lan_static_ip_value);
        lan_ip.setText(ip);
    }

    public void onLanMask( String mask ) {
        TextView lan_mask = getActivity().findViewById(R.id.lan_static_mask_value);
        lan_mask.setText(mask);
    }

    public void onLanGateway( String gateway ) {
        TextView lan_gateway = getActivity().findViewById(R.id.lan_static_gateway_value);
        lan_gateway.setText(gateway);
    }

    public void onLanDNS( String dns ) {
        TextView lan_dns = getActivity().findViewById(R.id.lan_static_dns_value);
        lan_dns.setText(dns);
    }

    public void onUtc( String utc ) {
        String[] labels = getResources().getStringArray(R.array.time_zone_offsets);

        Spinner spUTCMode = getActivity().findViewById(R.id.spinner_utc_time);
        try {
            // indexOf gives -1 when the reported text is not a spinner entry, and -1 is then kept
            // as reportedUtcPos. The listener skips the reported position, so a matched offset is
            // not sent back.
            reportedUtcPos = Arrays.asList(labels).indexOf(utc);
            spUTCMode.setSelection(reportedUtcPos);
        }
        catch (Exception e) {}
    }

    public void onBattery( String battery_mode ) {
        final ImageButton power = activity.findViewById(R.id.debug_button_10);
        // "1" means battery power with the accent tint; any other text means external power with
        // gray, keeping gateway_power_mode in step.
        if( battery_mode.equals("1")) {
            power.setColorFilter(ContextCompat.getColor(activity, R.color.colorAccent));
            gateway_power_mode = true;
        }
        else {
            gateway_power_mode = false;
            power.setColorFilter(ContextCompat.getColor(activity, R.color.android_gray));
        }
    }

    /**
     * The active Wi-Fi IP fills both the active label and the static IP label, so the update
     * button sends it back unchanged while static is kept.
     */
    public void onActiveWifiIp( String active_ip ) {
        ((TextView) getActivity().findViewById(R.id.active_wifi_value)).setText(active_ip);
        ((TextView) getActivity().findViewById(R.id.wifi_static_ip_value)).setText(active_ip);
    }

    public void onActiveWifiMask( String active_mask ) {
        ((TextView) getActivity().findViewById(R.id.wifi_static_mask_value)).setText(active_mask);
    }

    public void onActiveWifiGateway( String active_gateway ) {
        ((TextView) getActivity().findViewById(R.id.wifi_static_gateway_value)).setText(active_gateway);
    }

    public void onActiveWifiDns( String active_dns ) {
        ((TextView) getActivity().findViewById(R.id.wifi_static_dns_value)).setText(active_dns);
    }

    /**
     * The active Ethernet IP fills both the active LAN label and the LAN static IP label, matching
     * the Wi-Fi handling.
     */
    public void onActiveEthIp( String active_eth_ip ) {
        ((TextView) getActivity().findViewById(R.id.active_lan_ip_value)).setText(active_eth_ip);
        ((TextView) getActivity().findViewById(R.id.lan_static_ip_value)).setText(active_eth_ip);
    }

    public void onActiveEthMask( String active_eth_mask ) {
        ((TextView) getActivity().findViewById(R.id.lan_static_mask_value)).setText(active_eth_mask);
    }

    public void onActiveEthGateway( String active_eth_gateway ) {
        ((TextView) getActivity().findViewById(R.id.lan_static_gateway_value)).setText(active_eth_gateway);
    }

    public void onActiveEthDns( String active_eth_dns ) {
        ((TextView) getActivity().findViewById(R.id.lan_static_dns_value)).setText(active_eth_dns);
    }

    public void onGatewayPrefBand( String band_mode ) {
        TextView band_mode_tv = getActivity().findViewById(R.id.lte_band_value);

        // Band "0" is shown as "Auto", matching the Auto-to-"0" mapping in the band dialog.
        if (band_mode.equals("0")) {
            band_mode_tv.setText("Auto");
        }
        else {
            band_mode_tv.setText(band_mode);
        }
    }

    // Shows the gateway status reported by the device:
    //  0 Idle
    //  1 Scanning Bluetooth
    //  2 Scanning MUX
    //  3 Scanning VW
    //  4 Busy
    public void onGatewayStatusChange(){
        final TextView textView = activity.findViewById(R.id.gateway_status);
        // The status is read from the device map rather than passed in; codes other than 0 to 4
        // leave the label as it was. Idle is green and the busy or scanning states blue.
        status = BTService.getDevice().get("status");
        switch(status) {
            case "0":
                textView.setText("0 - Idle");
                textView.setTextColor(Color.GREEN);
                break;
            case "1":
                textView.setText("1 - Scanning Bluetooth");
                textView.setTextColor(Color.BLUE);
                break;
            case "2":
                textView.setText("2 - Scanning MUX");
                textView.setTextColor(Color.BLUE);
                break;
            case "3":
                textView.setText("3 - Scanning VW");
                textView.setTextColor(Color.BLUE);
                break;
            case "4":
                textView.setText("4 - Busy");
                textView.setTextColor(Color.BLUE);
                break;
        }
    }
}
