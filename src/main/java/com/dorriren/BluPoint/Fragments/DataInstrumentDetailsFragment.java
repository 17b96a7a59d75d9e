package com.dorriren.BluPoint.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.DateChooserDialog;
import com.dorriren.BluPoint.Utilities.DateChooserFragmentCompat;
import com.dorriren.BluPoint.Utilities.DateTimeChooserDialog;
import com.dorriren.BluPoint.Utilities.DateTimeChooserFragmentCompat;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataInstrumentDetailsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    static private String TAG = "IDFrag";
    Boolean loading = false;
    PreferenceCategory details = null;
    ListPreference referenceAnchor = null;
    EditTextPreference stiffness = null;
    EditTextPreference capacity = null;
    CheckBoxPreference bulbed = null;

    EditTextPreference anchor1 = null;
    EditTextPreference anchor2 = null;
    EditTextPreference anchor3 = null;
    EditTextPreference anchor4 = null;
    EditTextPreference anchor5 = null;
    EditTextPreference anchor6 = null;
    EditTextPreference anchor7 = null;
    EditTextPreference anchor8 = null;
    EditTextPreference anchor9 = null;
    EditTextPreference anchor10 = null;
    EditTextPreference anchor11 = null;
    EditTextPreference anchor12 = null;
    EditTextPreference anchor13 = null;
    EditTextPreference anchor14 = null;
    EditTextPreference anchor15 = null;
    EditTextPreference anchorsArr[];

    // Function to update settings.  Can be used to update all current settings to values read from
    // the instrument entry in the local database
    public void updateSettings(Instruments instrument){
        SharedPreferences fPrefs = getPreferenceManager().getSharedPreferences();
        this.loading = true;
        // Get Editor for the default preferences
        SharedPreferences.Editor editor = fPrefs.edit();
        // Remove all the anchor data in the fragment as we will add it back in when adding other settings
        try{
            for (EditTextPreference anchor :
                    anchorsArr){
                details.removePreference(anchor);       }
            // Calculate the number of anchors / readings in this instrument.  Only information in the
            // ID string dictates the number of anchors to be used.
            int numChan = instrument.getInstrumentID().length() == 9 ? Integer.parseInt(instrument.getInstrumentID().substring(4,5)) :
                    Integer.parseInt(instrument.getInstrumentID().substring(4,6)); //number of channels,  add 1 to give # of Anchors
            // Add the anchors back in to the category
            for (int i = 0; i < (numChan - 1); i++) {
                anchorsArr[i].setSummary(instrument.getAnchor(i + 1)); // set the preview text from the anchor field
                details.addPreference(anchorsArr[i]);
                editor.putString("anchor_" + (i + 1), instrument.getAnchor(i + 1));
            }
        }
        catch (Exception e){
            // Any failure here is only logged. The anchors removed above stay removed, so a
            // malformed ID leaves the category with no anchor rows.
            Log.d(TAG, "updateSettings: " + e.getMessage());
        }
        // Save data to shared preference editor
        editor.apply();
        // Check type and remove items if needed
        switch (instrument.getType()){
            // Only type "2" shows capacity, bulbed and stiffness. Every other type, including an
            // empty one, hides them. Adding a preference that is already in the group is expected
            // to leave one copy.
            case "2":
                // Add the sensitivity and capacity back in
                details.addPreference(capacity);
                details.addPreference(bulbed);
                details.addPreference(stiffness);
                break;
            default:
                // Remove Sensitivity and capacity preferences
                details.removePreference(stiffness);
                details.removePreference(capacity);
                details.removePreference(bulbed);
                break;
        }
        // Get the Shared Preferences
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        // Iterate through shared preferences and match up to preference groups
        Map<String,?> keys = sharedPreferences.getAll();
        // Only keys already present in the shared preferences are visited. A field whose key has
        // never been stored is not loaded from the instrument here.
        for(String key : keys.keySet())
        {
            Preference pref = findPreference(key);
            // A separate editor is opened and applied for each key. The loading flag stays true
            // for the whole loop, so the change listener does not write these values back to the
            // database.
            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            // Get the appropriate data from the instrument
            switch (key){
                case "instrument_id":
                    // Instrument ID
                    prefEditor.putString(key,instrument.getInstrumentID());
                    ((EditTextPreference)pref).setText(instrument.getInstrumentID());
                    break;
                case "instrument_name":
                    // Instrument Name
                    prefEditor.putString(key,instrument.getInstrumentName());
                    ((EditTextPreference)pref).setText(instrument.getInstrumentName());
                    break;
                case "instrument_type":
                    // Instrument Type
                    prefEditor.putString(key,instrument.getType());
                    ((ListPreference)pref).setValue( instrument.getType());
                    break;
                case "instrument_location":
                    // Instrument Location
                    prefEditor.putString(key,instrument.getLocation());
                    ((EditTextPreference)pref).setText(instrument.getLocation());
                    break;
                case "instrument_borehole":
                    // Instrument Borehole
                    prefEditor.putString(key,instrument.getBorehole());
                    ((EditTextPreference)pref).setText(instrument.getBorehole());
                    break;
                case "instrument_azimuth":
                    // Instrument azimuth
                    prefEditor.putString(key,instrument.getAzimuth());
                    ((EditTextPreference)pref).setText(instrument.getAzimuth());
                    break;
                case "instrument_dip":
                    // Instrument dip
                    prefEditor.putString(key,instrument.getDip());
                    ((EditTextPreference)pref).setText(instrument.getDip());
                    break;
                case "instrument_stiffness":
                    // Instrument stiffness
                    prefEditor.putString(key,instrument.getStiffness());
                    // Check the type of the instrument. If it is a stiffness type then need to add it to the
                    // settings.
                    if(instrument.getType().equals("2")){
                        ((EditTextPreference) pref).setText(instrument.getStiffness());
                    }
                    break;
                case "instrument_capacity":
                    // Instrument capacity
                    prefEditor.putString(key,instrument.getCapacity());
                    // Check the type of the instrument. If it is a stiffness type then need to add it to the
                    // settings.
                    if(instrument.getType().equals("2")){
                        ((EditTextPreference) pref).setText(instrument.getCapacity());
                    }
                    break;
                case "instrument_bulbed":
                    // Instrument bulbed
                    prefEditor.putBoolean(key,instrument.getBulbed());
                    // Check the type of the instrument. If it is a stiffness type then need to add it to the
                    // settings.
                    if(instrument.getType().equals("2")){
                        ((CheckBoxPreference) pref).setChecked(instrument.getBulbed());
                    }
                    break;
                case "instrument_project":
                    // Instrument Project
                    prefEditor.putString(key,instrument.getProject());
                    ((EditTextPreference)pref).setText(instrument.getProject());
                    break;
                case "instrument_purpose":
                    // Instrument Purpose
                    prefEditor.putString(key,instrument.getPurpose());
                    ((EditTextPreference)pref).setText(instrument.getPurpose());
                    break;
                case "instrument_head_at":
                    // Instrument Head At
                    prefEditor.putString(key,instrument.getHeadAt());
                    ((ListPreference)pref).setValue( instrument.getHeadAt());
                    break;
                case "instrument_reference_anchor":
                    // Instrument Reference Anchor
                    prefEditor.putString(key,instrument.getReferenceAnchor());
                    ((ListPreference)pref).setValue( instrument.getReferenceAnchor());
                    break;
                case "instrument_zero_time":
                    // Instrument zero time
                    DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                    // A null zero time is treated as zero here so the summary is cleared below. A zero
                    // value formats as the epoch in the device zone but still gets an empty summary.
                    LocalDateTime zeroDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(instrument.getZeroTimeStamp() == null ? 0L : instrument.getZeroTimeStamp()),
                            ZoneId.systemDefault());
                    prefEditor.putString(key,timeFormatter.format(zeroDateTime));
                    // Check to test for blank and remove summary if needed
                    if (instrument.getZeroTimeStamp() == null || instrument.getZeroTimeStamp() == 0) {
                        pref.setSummary("");
                    } else { // Set Preference with data from database
                        ((DateTimeChooserDialog) pref).setDate(zeroDateTime);
                    }
                    break;
                case "instrument_install_date":
                    // Instrument installed date
                    DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                    // As for the zero time, a null install date is treated as zero before the blank
                    // test. The text is stored as date only,
                    // "dd-MM-yyyy".
                    LocalDateTime installedDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(instrument.getInstallDate() == null ? 0L : instrument.getInstallDate())
                            , ZoneId.systemDefault());
                    prefEditor.putString(key,dateFormatter.format(installedDateTime));
                    // Check to test for blank and remove summary if needed
                    if (instrument.getInstallDate() == null || instrument.getInstallDate() == 0) {
                        pref.setSummary("");
                    } else { // Set Preference with data from database
                        ((DateChooserDialog) pref).setDate(installedDateTime);
                    }
                    break;
                case "instrument_install_by":
                    // Instrument Install By
                    prefEditor.putString(key,instrument.getInstalledBy());
                    ((EditTextPreference)pref).setText(instrument.getInstalledBy());
                    break;
                case "instrument_coord_n":
                    // Instrument Northing
                    prefEditor.putString(key,instrument.getCoordN());
                    ((EditTextPreference)pref).setText(instrument.getCoordN());
                    break;
                case "instrument_coord_e":
                    // Instrument Easting
                    prefEditor.putString(key,instrument.getCoordE());
                    ((EditTextPreference)pref).setText(instrument.getCoordE());
                    break;
                case "instrument_coord_d":
                    // Instrument Depth
                    prefEditor.putString(key,instrument.getCoordD());
                    ((EditTextPreference)pref).setText(instrument.getCoordD());
                    break;
                case "instrument_level":
                    // Instrument Level
                    prefEditor.putString(key,instrument.getLevel());
                    ((EditTextPreference)pref).setText(instrument.getLevel());
                    break;
                case "instrument_notes":
                    // Instrument Notes
                    prefEditor.putString(key,instrument.getNotes());
                    ((EditTextPreference)pref).setText(instrument.getNotes());
                    break;
            }
            // Each key is committed on its own. The whole method must finish before loading is
            // cleared, or listener callbacks would push these values back into the same database
            // row.
            prefEditor.apply();
        }
        // Reset Loading flag to false
        this.loading = false;
    }

    // Remove the start padding of category layouts and hide the icon frame of preferences without an icon
    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // Category rows lose their start padding. Other rows collapse their icon frame when no
        // icon is set, so titles line up at the left edge.
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                final Preference preference = getItem(position);
                if (preference instanceof PreferenceCategory)
                    setZeroPaddingToLayoutChildren(holder.itemView);
                else{
                    final View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
                    if (iconFrame != null)
                        iconFrame.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                }
            }
        };
    }

    /**
     * Recursively walks the view tree and zeroes the start padding of every ViewGroup, keeping
     * top, end and bottom. Plain views return at once. A group with no children keeps its padding,
     * because the reset happens inside the child loop.
     */
    private void setZeroPaddingToLayoutChildren(View view) {
        if (!(view instanceof ViewGroup))
            return;
        final ViewGroup viewGroup = (ViewGroup) view;
        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            setZeroPaddingToLayoutChildren(viewGroup.getChildAt(i));
            viewGroup.setPaddingRelative(
                    0,
                    viewGroup.getPaddingTop(),
                    viewGroup.getPaddingEnd(),
                    viewGroup.getPaddingBottom());
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must define every key looked up in onCreateView, since the casts and
        // removePreference calls there assume each lookup succeeds.
        setPreferencesFromResource(R.xml.instrument_settings, rootKey);
    }

    // Initialises the preferences and shows the anchors matching the stored instrument ID.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the Shared Preferences
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        // Set loading flag to true
        this.loading = true;
        // Set defaults to prevent NULL Pointer Exceptions
        PreferenceManager.setDefaultValues(getContext(), R.xml.instrument_settings, false);
        // Get a reference to the preferences
        referenceAnchor = (ListPreference) findPreference("instrument_reference_anchor");
        details = (PreferenceCategory) findPreference("instrument_details");
        stiffness = (EditTextPreference) findPreference("instrument_stiffness");
        capacity = (EditTextPreference) findPreference("instrument_capacity");
        bulbed = (CheckBoxPreference) findPreference("instrument_bulbed");
        anchor1 = (EditTextPreference) findPreference("anchor_1");
        anchor2 = (EditTextPreference) findPreference("anchor_2");
        anchor3 = (EditTextPreference) findPreference("anchor_3");
        anchor4 = (EditTextPreference) findPreference("anchor_4");
        anchor5 = (EditTextPreference) findPreference("anchor_5");
        anchor6 = (EditTextPreference) findPreference("anchor_6");
        anchor7 = (EditTextPreference) findPreference("anchor_7");
        anchor8 = (EditTextPreference) findPreference("anchor_8");
        anchor9 = (EditTextPreference) findPreference("anchor_9");
        anchor10 = (EditTextPreference) findPreference("anchor_10");
        anchor11 = (EditTextPreference) findPreference("anchor_11");
        anchor12 = (EditTextPreference) findPreference("anchor_12");
        anchor13 = (EditTextPreference) findPreference("anchor_13");
        anchor14 = (EditTextPreference) findPreference("anchor_14");
        anchor15 = (EditTextPreference) findPreference("anchor_15");
        EditTextPreference instrument_id = ((EditTextPreference) findPreference("instrument_id"));
        // Need to remove the stiffness and capacity, bulbed and unnecessary anchors as we start a fragment.
        // These will be added back if required.
        details.removePreference(stiffness);
        details.removePreference(capacity);
        details.removePreference(bulbed);
        // Remove anchors.  They are added back in if needed.
        details.removePreference(anchor1);
        details.removePreference(anchor2);
        details.removePreference(anchor3);
        details.removePreference(anchor4);
        details.removePreference(anchor5);
        details.removePreference(anchor6);
        details.removePreference(anchor7);
        details.removePreference(anchor8);
        details.removePreference(anchor9);
        details.removePreference(anchor10);
        details.removePreference(anchor11);
        details.removePreference(anchor12);
        details.removePreference(anchor13);
        details.removePreference(anchor14);
        details.removePreference(anchor15);
        // Store the anchors in an index so these can be iterated over more easily
        anchorsArr = new EditTextPreference[]{anchor1,anchor2,anchor3,anchor4,anchor5,anchor6,
                anchor7,anchor8,anchor9,anchor10,anchor11,anchor12,anchor13,anchor14,anchor15};
        // define a list and a process loop to go through it
        List<String> entries = new ArrayList<>();
        String instID = instrument_id.getText();
        int channels = 0;
        // An empty ID leaves every anchor hidden and the reference-anchor choices as the XML set
        // them.
        if(instID.length() > 0) {
            try {
                channels = instID.length() == 9 ? Integer.parseInt(instID.substring(4, 5)) :
                        Integer.parseInt(instID.substring(4, 6));
                // Reference-anchor choices are "0" plus one per shown anchor. With 4 channels that
                // gives "0","1","2","3". Entries and values are the same strings.
                entries.add("0");
                for (int i = 0; i < channels - 1; i++) {
                    details.addPreference(anchorsArr[i]);
                    entries.add(Integer.toString(i + 1));
                }
                referenceAnchor.setEntries(entries.toArray(new CharSequence[entries.size()]));
                referenceAnchor.setEntryValues(entries.toArray(new CharSequence[entries.size()]));
            } catch (Exception e){

            }
        }
        // Iterate through shared preferences and match up to preference groups
        Map<String,?> keys = sharedPreferences.getAll();
        // The summary is filled from the stored text for each stored key. Keys stored by other
        // screens that have no preference here make pref null and fail both instanceof tests.
        for(String key : keys.keySet()) {
            Preference pref = findPreference(key);
            if (pref instanceof EditTextPreference) {
                EditTextPreference etp = (EditTextPreference) pref;
                pref.setSummary(etp.getText());
            }
            if (pref instanceof SwitchPreference) {
                SwitchPreference switchPref = (SwitchPreference) pref;
            }
        }
        // The preferences are prepared before the superclass builds the list, so the first layout
        // already shows the pruned category.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Returns the instance of the dialog preference for DateTimeChooser and Setup function for dialog construction
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Both custom dialog types receive only the preference key. The dialog fragment looks the
        // preference up again through its target fragment.
        DialogFragment dialogFragment = null;
        if (preference instanceof DateChooserDialog) {
            dialogFragment = new DateChooserFragmentCompat();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }
        if (preference instanceof DateTimeChooserDialog) {
            dialogFragment = new DateTimeChooserFragmentCompat();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }
        // If we found a DialogFragment for a custom Preference, show it
        if (dialogFragment != null) {
            // The target fragment ties the dialog back to this fragment. The tag matches the one
            // the preference library uses, which keeps a second dialog from stacking on top.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
        } else {
            // Could not find a DialogFragment to show
            super.onDisplayPreferenceDialog(preference);
        }
    }

    // Override function to register a prefs change listener when started.
    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause keeps callbacks limited to the time this
        // fragment is visible.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    // Override function to unregister prefs listener when paused
    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    // Function to update the zero time summary from the shared preferences
    public void updateZero(){
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        Preference p = findPreference("instrument_zero_time");
        // Check to test for blank and remove summary if needed
        if (prefs.getString("instrument_zero_time","").equals("")) {
            p.setSummary("");
        } else {
            p.setSummary(prefs.getString("instrument_zero_time", ""));
        }
    }

    // Callback function for shared pref change
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Preferences are used to allow a child to update the preferences of a parent fragment
        // This can be used temporarily to store the ID of the current instrument without having to pass
        // large amounts of data between fragments
        final SharedPreferences fPrefs = getPreferenceManager().getSharedPreferences();
        // This lookup can return null for keys that have no preference on this screen. Only the
        // instanceof checks below guard against that, so the instrument_type branch needs the key
        // to exist here.
        Preference pref = findPreference(key);
        Log.d(TAG, "Prefs Changed");
        // Check to make sure that we aren't in the middle of loading data to prevent a cascade of events
        if(!this.loading) {
            // Update the database item with the change sent from the preferences
            new Thread(new Runnable() {
                public void run() {
                    // Get the database instance to write data to
                    AppDatabase db = AppDatabase.getDatabase(getContext());
                    // Get Instrument from database
                    Instruments instrument = db.instrumentsDao().findByName(fPrefs.getString("instrument_id", ""));
                    // Check instrument null to prevent possible null pointer exception
                    if (instrument != null) {
                        // Retrieve the data from the preferences into the instrument entry
                        switch (key) {
                            case "instrument_name":
                                // Instrument Name
                                instrument.setInstrumentName(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_type":
                                // Instrument Type
                                instrument.setType(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_location":
                                // Instrument Location
                                instrument.setLocation(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_borehole":
                                // Instrument Borehole
                                instrument.setBorehole(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_azimuth":
                                // Instrument azimuth
                                instrument.setAzimuth(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_dip":
                                // Instrument dip
                                instrument.setDip(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_stiffness":
                                // Instrument stiffness
                                instrument.setStiffness(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_capacity":
                                // Instrument capacity
                                instrument.setCapacity(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_bulbed":
                                // Instrument bulbed
                                instrument.setBulbed(sharedPreferences.getBoolean(key, false));
                                break;
                            case "anchor_1":
                                // Anchor 1 Details
                                instrument.setAnchor1(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_2":
                                // Anchor 2 Details
                                instrument.setAnchor2(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_3":
                                // Anchor 3 Details
                                instrument.setAnchor3(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_4":
                                // Anchor 4 Details
                                instrument.setAnchor4(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_5":
                                // Anchor 5 Details
                                instrument.setAnchor5(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_6":
                                // Anchor 6 Details
                                instrument.setAnchor6(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_7":
                                // Anchor 7 Details
                                instrument.setAnchor7(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_8":
                                // Anchor 8 Details
                                instrument.setAnchor8(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_9":
                                // Anchor 9 Details
                                instrument.setAnchor9(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_10":
                                // Anchor 10 Details
                                instrument.setAnchor10(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_11":
                                // Anchor 11 Details
                                instrument.setAnchor11(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_12":
                                // Anchor 12 Details
                                instrument.setAnchor12(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_13":
                                // Anchor 13 Details
                                instrument.setAnchor13(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_14":
                                // Anchor 14 Details
                                instrument.setAnchor14(sharedPreferences.getString(key, ""));
                                break;
                            case "anchor_15":
                                // Anchor 15 Details
                                instrument.setAnchor15(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_project":
                                // Instrument Project
                                instrument.setProject(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_purpose":
                                // Instrument Purpose
                                instrument.setPurpose(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_head_at":
                                // Instrument Head At
                                instrument.setHeadAt(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_reference_anchor":
                                // Instrument Reference Anchor
                                instrument.setReferenceAnchor(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_zero_time":
                                // Instrument zero timestamp
                                DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                                // The text must match "dd-MM-yyyy HH:mm:ss" exactly. A blank value
                                // throws DateTimeParseException, which ends this thread before the
                                // update runs.
                                LocalDateTime zeroDateTime = LocalDateTime.from(timeFormatter.parse(sharedPreferences.getString(key, "")));
                                // The system zone is applied at the stored date, matching how
                                // updateSettings showed the value.
                                instrument.setZeroTimeStamp(zeroDateTime.atZone(ZoneId.systemDefault()).toInstant()
                                                .toEpochMilli());
                                break;
                            case "instrument_install_date":
                                // Instrument installed date
                                DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                                        .appendPattern("dd-MM-yyyy[ HH:mm:ss]")
                                        .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
                                        .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
                                        .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
                                        .toFormatter();
                                LocalDateTime installedDateTime = LocalDateTime.from(formatter.parse(sharedPreferences.getString(key, ""))) ;
                                instrument.setInstallDate(installedDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                                break;
                            case "instrument_install_by":
                                // Instrument Install By
                                instrument.setInstalledBy(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_coord_n":
                                // Instrument Northing
                                instrument.setCoordN(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_coord_e":
                                // Instrument Easting
                                instrument.setCoordE(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_coord_d":
                                // Instrument Depth
                                instrument.setCoordD(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_level":
                                // Instrument Level
                                instrument.setLevel(sharedPreferences.getString(key, ""));
                                break;
                            case "instrument_notes":
                                // Instrument Notes
                                instrument.setNotes(sharedPreferences.getString(key, ""));
                                break;
                        }
                        // Save the instrument using the instrument data access object
                        instrument.setDirtyInstrument(true);
                        db.instrumentsDao().update(instrument);
                    }
                }
            }).start();
        }
        if (pref instanceof EditTextPreference) {
            EditTextPreference etp = (EditTextPreference) pref;
            pref.setSummary(etp.getText());
            SharedPreferences.Editor editor = fPrefs.edit();
            // Need to test for a change to the instrument Id if the summary is changed.  This allows us
            // to update the number of anchors in the fragment to suit.
            if(key.equals("instrument_id")){
                // Update the number of anchors displayed
                try {
                    for (EditTextPreference anchor :
                            anchorsArr) {
                        details.removePreference(anchor);
                    }
                    // Calculate the number of anchors / readings in this instrument.  The length of the
                    // Instrument ID field tells us whether the instrument ID follows repeater or short
                    // protocol.
                    int numChan = etp.getText().length() == 9 ? Integer.parseInt(etp.getText().substring(4, 5)) :
                            Integer.parseInt(etp.getText().substring(4, 6)); //number of channels,  add 1 to give # of Anchors
                    List<String> entries = new ArrayList<>();
                    entries.add("0");
                    for (int i = 0; i < numChan - 1; i++) {
                        details.addPreference(anchorsArr[i]);
                        entries.add(Integer.toString(i + 1));
                    }
                    referenceAnchor.setEntries(entries.toArray(new CharSequence[entries.size()]));
                    referenceAnchor.setEntryValues(entries.toArray(new CharSequence[entries.size()]));
                } catch (Exception e){

                }
                // Save data to shared preference editor
                editor.apply();
            }
        }
        // This runs even during loading, so the type set in updateSettings also updates the
        // category. The cast assumes the instrument_type preference is a ListPreference.
        if(key.equals("instrument_type")){
            String value = ((ListPreference)pref).getValue();
            switch (value){
                case "2":
                    // Add the sensitivity and capacity back in
                    details.addPreference(capacity);
                    details.addPreference(bulbed);
                    details.addPreference(stiffness);
                    break;
                default:
                    // Remove Sensitivity and capacity preferences
                    details.removePreference(stiffness);
                    details.removePreference(capacity);
                    details.removePreference(bulbed);
                    break;
            }
        }
    }
}
