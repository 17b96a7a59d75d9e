/*
 * Shows the logger settings from the logger_settings XML and lists each EditTextPreference's
 * current text as its summary. A custom adapter strips start padding from category rows and hides
 * empty icon frames on the other rows. While the fragment is resumed, it listens for preference
 * changes. Changes to three keys are turned into device commands through BTService, or an error is
 * sent to LoggerActivity when no device is present.
 */
package com.dorriren.BluPoint.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.LoggerActivity;
import com.dorriren.BluPoint.R;

import java.util.Map;

public class LoggerSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener{
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                Preference preference = getItem(position);
                // Category rows lose their start padding at every nesting level. Other rows hide
                // the icon frame when the preference has no icon, so their text is not indented by
                // an empty slot.
                if (preference instanceof PreferenceCategory) {
                    setZeroPaddingToLayoutChildren(holder.itemView);
                } else {

                    View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
                    if (iconFrame != null) {
                        iconFrame.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Walks the tree depth-first and sets each ViewGroup's start padding to 0, keeping top, end
     * and bottom. The reset runs inside the loop, so leaf views and ViewGroups with no children
     * keep their padding.
     */
    private void setZeroPaddingToLayoutChildren(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();

        for (int index = 0; index < childCount; index++) {
            setZeroPaddingToLayoutChildren(viewGroup.getChildAt(index));
            viewGroup.setPaddingRelative(
                    0, viewGroup.getPaddingTop(), viewGroup.getPaddingEnd(), viewGroup.getPaddingBottom());
        }
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.logger_settings, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Before the view is built, every stored key that maps to an EditTextPreference on this
        // screen gets its text as summary. Keys with no matching preference give null and fail the
        // instanceof check.
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        Map<String, ?> preferences = sharedPreferences.getAll();

        for (String key : preferences.keySet()) {
            Preference pref = findPreference(key);
            if (pref instanceof EditTextPreference) {
                EditTextPreference etp = (EditTextPreference) findPreference(key);
                pref.setSummary(etp.getText());
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means that changes made while the fragment
        // is paused do not reach this listener.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d("onSharedPreferenceChanged", "key=" + key);
        // Refreshes the summary first so it matches the new text before any command is sent.
        final Preference pref = findPreference(key);
        if(pref instanceof EditTextPreference){
            EditTextPreference etp = (EditTextPreference) findPreference(key);
            pref.setSummary(etp.getText());
        }

        // Sends the threshold text, so a value of 0.5 becomes "ucom xl_thres 0.5". The cast
        // expects this key to be an EditTextPreference.
        if(key.equals("ppv_threshold")) {
            if (BTService.getDevice() != null) {
                EditTextPreference etp = (EditTextPreference) pref;
                BTService.startActionSendCommand(getActivity(), String.format("ucom xl_thres %s", etp.getText()));
            } else {
                ((LoggerActivity) getActivity()).processText("Error sending command, no device connected.");
            }
        }

        // The ListPreference's selected value is sent as "ucom xl_range <value>".
        if(key.equals("ppv_range")) {
            if (BTService.getDevice() != null) {
                ListPreference etp = (ListPreference) pref;
                BTService.startActionSendCommand(getActivity(), String.format("ucom xl_range %s", etp.getValue()));
            } else {
                ((LoggerActivity) getActivity()).processText("Error sending command, no device connected.");
            }
        }

        if(key.equals("read_interval")) {
            if (BTService.getDevice() != null) {
                ListPreference etp = (ListPreference) pref;
                // Here there is no prefix and no space, so a value of 10 is sent as "setp10".
                BTService.startActionSendCommand(getActivity(), String.format("setp%s", etp.getValue()));
            } else {
                ((LoggerActivity) getActivity()).processText("Error sending command, no device connected.");
            }
        }
    }

    public void ppvFound(){
    }
}
