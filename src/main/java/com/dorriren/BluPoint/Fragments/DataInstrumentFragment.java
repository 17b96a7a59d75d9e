/*
 * Lists the stored instruments in a spinner, keeps the host DataActivity's current instrument ID
 * in step with the selection, and passes the chosen instrument to the child
 * DataInstrumentDetailsFragment. Every database read and write runs on a new background thread.
 * Results come back through runOnUiThread only while the fragment still has a host activity.
 * onCreate must set db before onViewCreated or any populate, create or delete call uses it.
 * Creating, deleting and stepping through instruments all end by rebuilding the spinner or moving
 * its selection, which fires the selection listener that loads the instrument and calls
 * updateSettings on the details fragment.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.DataActivity;
import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataInstrumentFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Set in onCreate only when an activity is attached; every DAO call in this class goes through
     * it, from worker threads.
     */
    AppDatabase db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity;
        activity = getActivity();
        if (activity != null) {
            db = AppDatabase.getDatabase(activity.getApplication());
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Activity activity;
        activity = getActivity();
        if (activity != null) {
            ((DataActivity)activity).getSupportFragmentManager().beginTransaction().replace(R.id.instrument_data_fragment, new DataInstrumentDetailsFragment()).commit();
            // Population runs on a worker thread and sets the adapter later, so the listener
            // installed just below is in place before any item exists to select.
            populateSpinner(false);
            final Spinner spinner = (Spinner) getActivity().findViewById(R.id.instrument_spinner);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Object item = adapterView.getItemAtPosition(i);
                    StringWithTag sWithTag = (StringWithTag)item;
                    // The tag is the database row id taken from getId(), not the displayed
                    // instrument name.
                    Integer key = sWithTag.id;
                    ((DataActivity)getActivity()).setCurrentInstrumentID(key);
                    new Thread(() -> {
                        Instruments instrument = db.instrumentsDao().findById(key);
                        Activity host = getActivity();
                        // The fragment may have been detached while the query ran; in that case
                        // nothing is posted.
                        if (host == null) return;
                        if (instrument != null) {
                            Log.d("SpinnerChanged", "Spinner changed to: " + instrument.getId());
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment can also detach between posting and running, so
                                    // isAdded is checked again before its fragment manager is
                                    // used.
                                    if (!isAdded()) return;
                                    DataInstrumentDetailsFragment detailsFragment = (DataInstrumentDetailsFragment) getFragmentManager().findFragmentById(R.id.instrument_data_fragment);
                                    Log.d("SpinnerChanged", "updating settings");
                                    detailsFragment.updateSettings(instrument);
                                }
                            });
                        } else {
                            // A missing row can only come from a key that is no longer in the
                            // table, for example after another thread deleted it.
                            Log.d("SpinnerChanged", "Spinner changed to: None");
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    DataInstrumentDetailsFragment detailsFragment = (DataInstrumentDetailsFragment) getFragmentManager().findFragmentById(R.id.instrument_data_fragment);
                                    Log.d("SpinnerChanged", "updating settings");
                                    // The details fragment still gets an updateSettings call, with
                                    // a placeholder Instruments built from "-1" and false.
                                    detailsFragment.updateSettings(new Instruments("-1",false));
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Runs the details fragment's preference handler for the instrument_zero_time key against the
     * default shared preferences, as if that preference had just changed, and only then calls
     * updateZero.
     */
    public void zeroChanged(int i) {
        DataInstrumentDetailsFragment detailsFragment = (DataInstrumentDetailsFragment) getFragmentManager().findFragmentById(R.id.instrument_data_fragment);
        Log.d("SpinnerChanged", "updating settings");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        detailsFragment.onSharedPreferenceChanged(pref, "instrument_zero_time");
        detailsFragment.updateZero();
    }

    /**
     * Rebuilds the spinner and selects the first item whose displayed name equals toSelection; if
     * no name matches, the new adapter stays at position 0. toSelection must not be null, because
     * equals is called on it.
     */
    public void populateSpinner(String toSelection) {
        new Thread(new Runnable(){
            public void run() {
                // Each instrument becomes a StringWithTag that pairs its row id with the name the
                // spinner shows.
                List<Instruments> iList = db.instrumentsDao().getAllInstruments();
                ArrayList<StringWithTag> spinnerArray = new ArrayList<StringWithTag>();
                for (Instruments i : iList) {
                    Integer key = i.getId();
                    String iName = i.getInstrumentID();
                    spinnerArray.add(new StringWithTag(
                            key,iName
                    ));
                }
                // A fragment detached by now has no activity to post to, so nothing is shown.
                Activity host = getActivity();
                if (host == null) return;
                host.runOnUiThread(() -> {
                    // Checked again inside the posted block, because the fragment may detach after
                    // the post and before the block runs.
                    Activity activity = getActivity();
                    if (activity != null) {
                        final Spinner spinner = (Spinner) activity.findViewById(R.id.instrument_spinner);
                        ArrayAdapter<StringWithTag> adapter = new ArrayAdapter<StringWithTag>(activity,
                                android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                        adapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        // An empty table sets the current ID to 0, the value that the branch below
                        // and the Boolean overload treat as no instrument chosen.
                        if (spinnerArray.size() == 0) {
                            ((DataActivity)getContext()).setCurrentInstrumentID(0);
                        } else {
                            StringWithTag firstItem = adapter.getItem(0);
                            // The first row's id is used only when no ID is set yet, so a refresh
                            // keeps an existing choice. Example: with ids [4, 7] and current ID 0
                            // it becomes 4; with current ID 7 it stays 7.
                            if (((DataActivity)getContext()).getCurrentInstrumentID() == 0) {
                                ((DataActivity)getContext()).setCurrentInstrumentID(firstItem.id);
                            }
                        }
                        // This is a linear search by display name, so when two instruments share a
                        // name the earlier one is selected.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            String item = adapter.getItem(i).string;
                            if (toSelection.equals(item)) {
                                spinner.setSelection(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds the spinner, then either jumps to the last item (createInstrument passes true) or
     * reselects the row whose id matches the activity's current instrument ID.
     */
    public void populateSpinner(Boolean toBottom) {
        new Thread(new Runnable(){
            public void run() {
                List<Instruments> iList = db.instrumentsDao().getAllInstruments();
                ArrayList<StringWithTag> spinnerArray = new ArrayList<StringWithTag>();
                for (Instruments i : iList) {
                    Integer key = i.getId();
                    String iName = i.getInstrumentID();
                    spinnerArray.add(new StringWithTag(
                            key, iName
                    ));
                }
                Activity host = getActivity();
                if (host == null) return;
                host.runOnUiThread(() -> {
                    Activity activity = getActivity();
                    if (activity != null) {
                        final Spinner spinner = (Spinner) activity.findViewById(R.id.instrument_spinner);
                        ArrayAdapter<StringWithTag> adapter = new ArrayAdapter<StringWithTag>(activity,
                                android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                        adapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        if (spinnerArray.size() == 0) {
                            ((DataActivity)getContext()).setCurrentInstrumentID(0);
                        } else {
                            StringWithTag firstItem = adapter.getItem(0);
                            if (((DataActivity)getContext()).getCurrentInstrumentID() == 0) {
                                ((DataActivity)getContext()).setCurrentInstrumentID(firstItem.id);
                            }
                        }
                        // Example: with three items, setSelection(2) is called. Either path
                        // changes the selection, which fires the listener that updates the current
                        // ID and the details fragment.
                        if (toBottom)
                            spinner.setSelection(spinner.getCount() - 1);
                        else {
                            // After the block above the ID is 0 only when the list is empty, so
                            // the search runs whenever there are items. Example: ids [4, 7, 9]
                            // with current ID 7 select index 1; if the ID is no longer present, no
                            // setSelection is made and the spinner keeps position 0.
                            if (((DataActivity)getContext()).getCurrentInstrumentID() != 0) {
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    Integer item = adapter.getItem(i).id;
                                    // equals compares the boxed values rather than object
                                    // identity, so ids of any size match correctly.
                                    if (item.equals(((DataActivity)getContext()).getCurrentInstrumentID())) {
                                        spinner.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The fragment manager adds the view to container itself, so the layout is inflated with
        // attachToRoot false.
        View root = inflater.inflate(R.layout.fragment_data_instrument, container, false);

        recyclerView = root.findViewById(R.id.fragment_instrument_recycler);
        // A vertical LinearLayoutManager with reverse layout off lists the SimpleAdapter's rows
        // from top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        SimpleAdapter adapter = new SimpleAdapter(getContext());
        recyclerView.setAdapter(adapter);

        return root;
    }

    /**
     * Asks for a new instrument name in a dialog that has only an OK button; OK passes the typed
     * text unchanged (it may be empty) to createInstrument.
     */
    public void onCreateSeries(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        getLayoutInflater();
        final EditText name = new EditText(getActivity());
        builder.setView(name).setPositiveButton(android.R.string.ok, (d, which) -> createInstrument(name.getText().toString()));
        AlertDialog dialog = builder.create();
        dialog.show();
        // Clearing these two window flags lets the dialog's EditText take input-method focus; the
        // next line asks for the soft keyboard to be shown as the dialog appears.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        StringWithTag sWithTag = (StringWithTag)parent.getItemAtPosition(pos);
        Integer key = sWithTag.id;
    }

    /**
     * Spinner item that pairs a row id with a display string; ArrayAdapter shows each item through
     * toString, so only the string is visible.
     */
    private static class StringWithTag {
        public String string;
        public int id;

        public StringWithTag(int id, String string) {
            this.string = string;
            this.id = id;
        }

        @Override
        public String toString() {
            return string;
        }
    }

    /**
     * Inserts a new Instruments row on a worker thread and then rebuilds the spinner with the new
     * entry selected as the last item.
     */
    public void createInstrument(String name) {
        new Thread(new Runnable(){
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    Date date = null;

                    try {
                        date = new Date(System.currentTimeMillis());

                        Instruments instruments;
                        // The second argument is true here, unlike the false placeholder used when
                        // a lookup finds nothing.
                        instruments=new Instruments(name, true);

                        db.instrumentsDao().insert(instruments);
                        // Called only after insert has returned, so the list that populateSpinner
                        // reads already holds the new row; if insert throws, the catch skips this
                        // refresh.
                        populateSpinner(true);
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    /**
     * Moves the selection one item up and stops at position 0; the change fires the spinner
     * listener, which loads that instrument.
     */
    public void onPrevSeries(View view) {
        Activity activity = getActivity();
        if (activity != null) {
            Spinner spinner = (Spinner) activity.findViewById(R.id.instrument_spinner);
            if (spinner.getSelectedItemPosition() > 0) {
                spinner.setSelection(spinner.getSelectedItemPosition() - 1);
            }
        }
    };
    /**
     * Moves the selection one item down and stops at the last position; for example, with three
     * items at position 2 nothing happens.
     */
    public void onNextSeries(View view) {
        Activity activity = getActivity();
        if (activity != null) {
            Spinner spinner = (Spinner) activity.findViewById(R.id.instrument_spinner);
            if (spinner.getSelectedItemPosition() < (spinner.getCount() - 1)) {
                spinner.setSelection(spinner.getSelectedItemPosition() + 1);
            }
        }
    };
    /**
     * Deletes by the selected item's toString, which is the instrument name rather than its row
     * id, then rebuilds the spinner and tries to keep the current ID's selection.
     */
    public void onDeleteSeries(View v) {
        new Thread(new Runnable(){
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    Spinner spinner = (Spinner) activity.findViewById(R.id.instrument_spinner);
                    if (spinner.getSelectedItem() != null) {
                        String selectedSeries = spinner.getSelectedItem().toString();
                        db.instrumentsDao().delete(selectedSeries);
                        populateSpinner(false);
                    }
                }
            }
        }).start();
    };
}
