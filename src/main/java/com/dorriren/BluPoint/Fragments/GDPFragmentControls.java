/*
 * Fills three fields from saved preferences when the view is made. Each of the six buttons then
 * saves whatever is currently typed and builds a fresh GDPInterface for that one action, passing
 * the hosting GDPActivity. Because every action reads the fields anew, edits take effect on the
 * next tap without any save button.
 */
package com.dorriren.BluPoint.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dorriren.BluPoint.GDPActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.GDPInterface;

/**
 * Server address, login and the actions of the VantagePoint sync. The address and login are kept
 * in the default preferences ("gdp_address", "gdp_username", "gdp_password"); the address is the
 * host only (optionally with http:// or https://), GDPInterface adds the port.
 */
public class GDPFragmentControls extends Fragment {

    private EditText address;
    private EditText username;
    private EditText password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gdp_controls, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first use none of the keys exist, so every field starts empty.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        address = view.findViewById(R.id.gdp_address);
        username = view.findViewById(R.id.gdp_username);
        password = view.findViewById(R.id.gdp_password);
        address.setText(prefs.getString("gdp_address", ""));
        username.setText(prefs.getString("gdp_username", ""));
        password.setText(prefs.getString("gdp_password", ""));

        view.findViewById(R.id.gdp_push_button).setOnClickListener(v -> gdp().pushNew(host()));
        view.findViewById(R.id.gdp_pull_button).setOnClickListener(v -> gdp().pullInstruments(host()));
        view.findViewById(R.id.gdp_sync_button).setOnClickListener(v -> gdp().syncInstruments(host()));
        view.findViewById(R.id.gdp_test_button).setOnClickListener(v -> gdp().test(host()));
        view.findViewById(R.id.gdp_test_reading_button).setOnClickListener(v -> gdp().testReading(host()));
        view.findViewById(R.id.gdp_test_health_button).setOnClickListener(v -> gdp().testHealth(host()));
    }

    /**
     * Assumes the fragment sits inside GDPActivity; any other host makes this cast throw
     * ClassCastException.
     */
    private GDPActivity host() {
        return (GDPActivity) requireActivity();
    }

    /** Stores the entered address and login and returns an interface that uses them. */
    private GDPInterface gdp() {
        // The address and user name lose surrounding spaces, while the password is kept exactly as
        // typed, spaces included.
        String addr = address.getText().toString().trim();
        String user = username.getText().toString().trim();
        String pass = password.getText().toString();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next read already sees the new values.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putString("gdp_address", addr)
                .putString("gdp_username", user)
                .putString("gdp_password", pass)
                .apply();
        // Passes the application context, which outlives this fragment and its activity.
        return new GDPInterface(requireContext().getApplicationContext(), addr, user, pass);
    }
}
