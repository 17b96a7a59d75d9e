/*
 * Shows one instrument and one of its readings, and lets the user step through that instrument's
 * readings with oldest, previous, next and newest buttons. Each database or BTService lookup runs
 * on a new Thread. The results are posted back with runOnUiThread, which fills the labels and
 * hands the same instrument and reading to two list adapters, one for the basic view and one for
 * the extended view. Every path shares the fields currentReading and atEnd. A reading with id 0 is
 * treated as the live, unsaved reading and is the only case that enables the save button.
 * newReading replaces the display only while atEnd is true. onCreate must set db, and onCreateView
 * must create the adapters, before any of these threads touch them.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.DataActivity;
import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Database.Readings;
import com.dorriren.BluPoint.R;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

public class DataDataFragment extends Fragment {
    /**
     * Always receives the same instrument and reading as adapter2 via setData, so switching
     * between the basic and extended views needs no reload.
     */
    DataAdapter adapter1;
    DataAdapter2 adapter2;
    /**
     * Taken from the application in onCreate. The initial load, set-zero, setReadingsDirty,
     * insturmentSwitched and newReading threads use it, while the four navigation handlers fetch
     * their own AppDatabase through getContext().
     */
    AppDatabase db;
    /**
     * The reading on screen. It is written from background threads and from UI runnables, and id 0
     * means the live reading that has not been saved yet.
     */
    Readings currentReading;
    private RecyclerView recyclerView;

    /**
     * True while the displayed reading is the newest one. Oldest and previous clear it; newest,
     * the initial load, insturmentSwitched and a next step that lands on the last reading set it.
     * newReading only refreshes the display while it is true.
     */
    Boolean atEnd = true;
    /**
     * Mirrors whether details_box is visible, so the two toggle buttons and the box's own tap
     * handler agree.
     */
    Boolean details = false;
    /**
     * False shows data_head_1/data_body_1 and true shows data_head_2/data_body_2; it also selects
     * which radio group carries a listener.
     */
    Boolean moreData = false;
    /**
     * Saved into the instance-state bundle under the key "state".
     */
    private String state;

    /**
     * Pairs an int id with display text. Because toString returns only the text, anything that
     * renders the object through toString shows the text while the id travels with it.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity is null when the fragment is not attached; in that case db stays null.
        Activity activity = getActivity();

        if (activity != null)
            db = AppDatabase.getDatabase(activity.getApplication());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A String is Serializable, so putSerializable stores it as is, including when it is null.
        outState.putSerializable("state", state);
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        final DataActivity activity = (DataActivity) getActivity();
    }

    /**
     * Copies the current text (a SpannableString built from a Spanned source keeps its existing
     * spans), then shrinks to 70% and lowers the characters from start up to, but not including,
     * the index passed as length. That parameter is an end index, not a count. Any exception, such
     * as a negative start on text shorter than expected, is swallowed and leaves the text as it
     * was.
     */
    private void setSubScript(TextView t, Integer start, Integer length) {
        Spannable spanText = new SpannableString(t.getText());
        try {
            spanText.setSpan(new SubscriptSpan(), start, length, 0);
            spanText.setSpan(new RelativeSizeSpan(0.70f), start, length, 0);
            t.setText(spanText, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
        }
    }

    /**
     * Italicises from start up to the end index passed as length, keeping spans already on the
     * text. On failure the text is left unchanged.
     */
    private void setItalic(TextView t, Integer start, Integer length) {
        try {
            Spannable spanText = new SpannableString(t.getText());
            spanText.setSpan(new StyleSpan(Typeface.ITALIC), start, length, 0);
            t.setText(spanText, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View rootView = inflater.inflate(R.layout.fragment_data_data, container, false);
        final DataActivity activity = (DataActivity) getActivity();

        // For text of length 6, characters 3 to 5 become subscript and character 2 italic. The
        // subscript is applied first; the italic pass then reads back the spanned text, so both
        // spans remain.
        TextView dtText = (TextView) rootView.findViewById(R.id.dt0_textview);
        setSubScript(dtText, dtText.length() - 3, dtText.length());
        setItalic(dtText, dtText.length() - 4, dtText.length() - 3);

        // Same scheme with a two-character subscript: for length 5, characters 3 to 4 are
        // subscript and character 2 is italic.
        dtText = (TextView) rootView.findViewById(R.id.dt1_textview);
        setSubScript(dtText, dtText.length() - 2, dtText.length());
        setItalic(dtText, dtText.length() - 3, dtText.length() - 2);

        // Everything except the last two characters is italic, and those two are subscript.
        TextView navText = (TextView) rootView.findViewById(R.id.next_text);
        setSubScript(navText, navText.length() - 2, navText.length());
        setItalic(navText, 0, navText.length() - 2);

        navText = (TextView) rootView.findViewById(R.id.prev_text);
        setSubScript(navText, navText.length() - 2, navText.length());
        setItalic(navText, 0, navText.length() - 2);

        // Uses the same three-character subscript and one italic character as dt0_textview.
        TextView headText = (TextView) rootView.findViewById(R.id.set_zero_button);
        setSubScript(headText, headText.length() - 3, headText.length());
        setItalic(headText, headText.length() - 4, headText.length() - 3);

        // The two groups mirror each other's selection. Only the group on the visible layout has a
        // listener, so a check() call on the other group does not fire back and loop.
        final RadioGroup unitsGroup = (RadioGroup) rootView.findViewById(R.id.units_group);
        final RadioGroup unitsGroup2 = (RadioGroup) rootView.findViewById(R.id.units_group_2);
        // Serves units_group while moreData is false.
        RadioGroup.OnCheckedChangeListener unitsToggleListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than reading_1, including -1 when the selection is cleared, maps to
                // reading_2_b.
                RadioGroup group2 = (RadioGroup)rootView.findViewById(R.id.units_group_2);
                if (checkedId == R.id.reading_1)
                    group2.check(R.id.reading_1_b);
                else
                    group2.check(R.id.reading_2_b);

                // Both lists are redrawn so that whichever one is visible reflects the new choice.
                adapter1.notifyDataSetChanged();
                adapter2.notifyDataSetChanged();
            }
        };

        // Serves units_group_2 while moreData is true, mirroring the selection into units_group.
        RadioGroup.OnCheckedChangeListener unitsToggleListenerB = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioGroup group2 = (RadioGroup)rootView.findViewById(R.id.units_group);
                if (checkedId == R.id.reading_1_b)
                    group2.check(R.id.reading_1);
                else
                    group2.check(R.id.reading_2);
                adapter1.notifyDataSetChanged();
                adapter2.notifyDataSetChanged();
            }
        };

        // At the start moreData is false, so only units_group listens and units_group_2 has no
        // listener yet.
        unitsGroup.setOnCheckedChangeListener(unitsToggleListener);

        rootView.findViewById(R.id.mark_dirty_button).setOnClickListener(v -> {
            setReadingsDirty();
        });

        // Flips between the two head/body pairs and moves the single listener onto the group that
        // is now visible. The radio selection is not touched here, so both groups keep the state
        // the listeners mirrored earlier.
        rootView.findViewById(R.id.more_data_button).setOnClickListener(v -> {
            RadioGroup group = (RadioGroup)rootView.findViewById(R.id.units_group);
            RadioGroup group2 = (RadioGroup)rootView.findViewById(R.id.units_group_2);
            if (moreData == false) {
                moreData = true;

                rootView.findViewById(R.id.data_head_1).setVisibility(View.GONE);
                rootView.findViewById(R.id.data_head_2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.data_body_1).setVisibility(View.GONE);
                rootView.findViewById(R.id.data_body_2).setVisibility(View.VISIBLE);
                group.setOnCheckedChangeListener(null);
                group2.setOnCheckedChangeListener(unitsToggleListenerB);
            } else {
                moreData = false;
                rootView.findViewById(R.id.data_head_1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.data_head_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.data_body_1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.data_body_2).setVisibility(View.GONE);
                group.setOnCheckedChangeListener(unitsToggleListener);
                group2.setOnCheckedChangeListener(null);
            }
        });

        // This handler and the one on info_toggle_button both read and flip details, so either
        // button can close what the other opened.
        rootView.findViewById(R.id.instrument_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (details == false) {
                    details = true;
                    rootView.findViewById(R.id.details_box).setVisibility(View.VISIBLE);
                } else {
                    details = false;
                    rootView.findViewById(R.id.details_box).setVisibility(View.GONE);
                }
            }
        });

        rootView.findViewById(R.id.info_toggle_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (details == false) {
                    details = true;
                    rootView.findViewById(R.id.details_box).setVisibility(View.VISIBLE);
                } else {
                    details = false;
                    rootView.findViewById(R.id.details_box).setVisibility(View.GONE);
                }
            }
        });

        // Tapping the box always hides it and resets details, whatever its previous state.
        rootView.findViewById(R.id.details_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                details = false;
                rootView.findViewById(R.id.details_box).setVisibility(View.GONE);
            }
        });

        // The database read and write run on a background thread. The new zero time is the current
        // reading's timestamp in epoch milliseconds. Afterwards the UI runnable rebinds both
        // adapters with the updated instrument, shows the zero time, stores it in preferences and
        // calls activity.onUpdateZero, in that order.
        rootView.findViewById(R.id.set_zero_button).setOnClickListener(v -> {
            new Thread(() -> {
                if (currentReading != null) {
                    if (currentReading.getId() == 0) return; //only zero real readings
                    Integer id = activity.getCurrentInstrumentID();
                    Instruments instrument = db.instrumentsDao().findById(id);
                    // Mutates the instrument loaded just above and writes it back. The same object
                    // is then passed to the adapters, so they see the new zero time without
                    // another query.
                    instrument.setZeroTimeStamp(currentReading.getTime());
                    db.instrumentsDao().update(instrument);

                    activity.runOnUiThread(() -> {
                        adapter1.setData(instrument, currentReading);
                        adapter1.notifyDataSetChanged();
                        adapter2.setData(instrument, currentReading);
                        adapter2.notifyDataSetChanged();

                        TextView textView = (TextView) rootView.findViewById(R.id.zero_date_time);
                        // Produces text such as "dd-MM-yyyy HH:mm:ss" filled in with the local
                        // time, the same format the initial load uses for zero_date_time.
                        DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                        LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(instrument.getZeroTimeStamp()), ZoneId.systemDefault());
                        textView.setText(time.format(formatter2));

                        //store the zero time in preferences
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The zero time is stored as this formatted local-time string rather than
                        // as milliseconds.
                        editor.putString("instrument_zero_time", time.format(formatter2));
                        editor.apply();

                        //notify the activity to set zero bits
                        activity.onUpdateZero();
                    });
                }
            }).start();
        });

        // Saving goes through BTService on the UI thread first. The thread then reloads the most
        // recent stored reading into currentReading, so the display now refers to a stored row
        // with a non-zero id, and it refreshes the reading count label.
        View.OnClickListener saveThisReading = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BTService.saveCurrentReading(getContext());
                Thread saveThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Integer openID = activity.getCurrentInstrumentID();
                        // An instrument id of -1 means no instrument is selected; nothing is
                        // queried then.
                        if (openID != -1) {
                            // get the latest stored reading
                            currentReading = db.readingsDao().findRecentReading(openID);
                            Integer numReadings = db.readingsDao().getNumReadings(openID);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView nReadings = activity.findViewById(R.id.inst_reading_count);
                                    if (nReadings != null) nReadings.setText(numReadings.toString());
                                }
                            });
                        }
                    }
                });
                saveThread.start();

                // The button is disabled right away, without waiting for the thread, so a second
                // tap cannot trigger another save of the same reading.
                rootView.findViewById(R.id.save_reading_button).setEnabled(false);
                ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_saved);
            }
        };

        rootView.findViewById(R.id.save_reading_button).setOnClickListener(saveThisReading);

        // Loads the first stored reading. atEnd becomes true only when that reading is also the
        // last one. Example: with a single stored reading and no live reading, the oldest and most
        // recent rows share an id, so atEnd is true and a later newReading still refreshes the
        // view.
        rootView.findViewById(R.id.oldest_reading_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thread loadOldest = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase mDb = AppDatabase.getDatabase(getContext());
                        Integer id = activity.getCurrentInstrumentID();
                        final Instruments instrument = mDb.instrumentsDao().findById(id);
                        final Readings reading = mDb.readingsDao().findOldestReading(id);
                        // With no instrument or no stored readings nothing changes, including
                        // atEnd.
                        if (instrument != null && reading != null) {
                            atEnd = false; //set default at end status
                            Readings currentLiveReading = BTService.getLiveReading(instrument.getInstrumentID());
                            if (currentLiveReading == null) {
                                // This compares ids, since each query returns a separate object.
                                Readings recentReading = mDb.readingsDao().findRecentReading(id);
                                if (recentReading != null && Objects.equals(reading.getId(), recentReading.getId())) atEnd = true;
                            } else {
                                // When a live reading exists, the check compares object identity
                                // with the row just loaded from the database, not ids.
                                if (currentLiveReading == reading) atEnd = true; //  if this reading is last recording live, then at end.
                            }
                            // The display is rebuilt only when the loaded reading is not the very
                            // same object already held in currentReading.
                            if (currentReading != reading) {
                                currentReading = reading;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //set the display fields
                                        if (currentReading != null) {
                                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                                            DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("HH:mm:ss");
                                            LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentReading.getTime()), ZoneId.systemDefault());
                                            TextView datestamp = activity.findViewById(R.id.datestamp);
                                            if (datestamp != null) datestamp.setText(time.format(formatter));

                                            TextView timestamp = activity.findViewById(R.id.timestamp);
                                            if (timestamp != null) timestamp.setText(time.format(formatter2));
                                        }

                                        // The oldest reading is always a stored row, so the save
                                        // button is disabled.
                                        rootView.findViewById(R.id.save_reading_button).setEnabled(false);
                                        ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_saved);
                                        adapter1.setData(instrument, currentReading);
                                        adapter1.notifyDataSetChanged();
                                        adapter2.setData(instrument, currentReading);
                                        adapter2.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                });
                loadOldest.start();
            }
        });

        // Steps back one reading. From the live reading (id 0) it goes to the most recent stored
        // row. From a stored row it asks for the reading before that row's timestamp. With no
        // current reading, or when nothing earlier exists, nothing changes.
        rootView.findViewById(R.id.prev_reading_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thread loadPrev = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase mDb = AppDatabase.getDatabase(getContext());
                        Integer id = activity.getCurrentInstrumentID();
                        Instruments instrument = mDb.instrumentsDao().findById(id);
                        if (instrument != null) {
                            final Readings reading;
                            if (currentReading != null) {
                                if (currentReading.getId() == 0) {
                                    reading = mDb.readingsDao().findRecentReading(id);
                                    if (reading != null) {
                                        // atEnd is cleared only when a reading was actually found,
                                        // so pressing previous at the oldest reading leaves the
                                        // flag as it was.
                                        atEnd = false;
                                    }
                                } else {
                                    reading = mDb.readingsDao().findPrevReading(id, currentReading.getTime());
                                    if (reading != null) {
                                        atEnd = false;
                                    }
                                }
                            } else {
                                reading = null;
                            }
                            // A null reading means the view is already at the oldest reading or
                            // has nothing loaded, so the screen is left as is.
                            if (reading != null && currentReading != reading) {
                                currentReading = reading;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (currentReading != null) {
                                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                                            DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("HH:mm:ss");
                                            LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentReading.getTime()), ZoneId.systemDefault());
                                            TextView datestamp = activity.findViewById(R.id.datestamp);
                                            if (datestamp != null) datestamp.setText(formatter.format(time));
                                            TextView timestamp = activity.findViewById(R.id.timestamp);
                                            if (timestamp != null) timestamp.setText(formatter2.format(time));
                                        }

                                        // Moving backwards always lands on a stored row, so saving
                                        // is disabled.
                                        rootView.findViewById(R.id.save_reading_button).setEnabled(false);
                                        ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_saved);
                                        adapter1.setData(instrument, currentReading);
                                        adapter1.notifyDataSetChanged();
                                        adapter2.setData(instrument, currentReading);
                                        adapter2.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                });
                loadPrev.start();
            }
        });

        // Steps forward one reading. From a stored row it asks for the next row after its
        // timestamp. When there is none, or when the current reading is null or live, it falls
        // back to the live reading. If that is also missing, nothing changes.
        rootView.findViewById(R.id.next_reading_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thread loadNext = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase mDb = AppDatabase.getDatabase(getContext());
                        Integer id = activity.getCurrentInstrumentID();
                        Instruments instrument = mDb.instrumentsDao().findById(id);
                        if (instrument != null) {
                            Readings reading;
                            // A live reading (id 0) has no stored successor, so no query is made
                            // and the live lookup below decides.
                            if (currentReading == null || currentReading.getId() == 0) {
                                reading = null;
                            } else {
                                reading = mDb.readingsDao().findNextReading(id, currentReading.getTime());
                            }

                            if (instrument != null) {
                                if (reading == null)
                                    reading = BTService.getLiveReading(instrument.getInstrumentID());
                            }

                            //check if reading is actually already at end
                            if (reading != null && currentReading != null) {
                                Readings currentLiveReading = BTService.getLiveReading(instrument.getInstrumentID());
                                if (currentLiveReading != null) {
                                    if (reading.getId() == currentLiveReading.getId()) atEnd = true; //  if this reading is last recording live, then at end.
                                } else {
                                    Readings recentReading = mDb.readingsDao().findRecentReading(instrument.getId());
                                    if (reading.getId() == recentReading.getId()) atEnd = true; //  if this reading is last saved reading, then at end.
                                }
                            }

                            // As in the other handlers, the view is rebuilt only when the reading
                            // is a different object from currentReading.
                            if (reading != null && currentReading != reading) {
                                currentReading = reading;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (currentReading != null) {
                                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                                            DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("HH:mm:ss");
                                            LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentReading.getTime()), ZoneId.systemDefault());
                                            TextView datestamp = activity.findViewById(R.id.datestamp);
                                            if (datestamp != null) datestamp.setText(formatter.format(time));
                                            TextView timestamp = activity.findViewById(R.id.timestamp);
                                            if (timestamp != null) timestamp.setText(formatter2.format(time));
                                        }
                                        // Landing on the live reading (id 0) is the only case that
                                        // enables the save button and shows the unsaved icon.
                                        if (currentReading.getId() == 0) {
                                            rootView.findViewById(R.id.save_reading_button).setEnabled(true);
                                            ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_unsaved);
                                        } else {
                                            rootView.findViewById(R.id.save_reading_button).setEnabled(false);
                                            ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_saved);
                                        }
                                        adapter1.setData(instrument, currentReading);
                                        adapter1.notifyDataSetChanged();
                                        adapter2.setData(instrument, currentReading);
                                        adapter2.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                });
                loadNext.start();
            }
        });

        // Jumps to the newest reading: the live reading when BTService has one, otherwise the most
        // recent stored row. atEnd is set to true before the lookup, even if no reading is found.
        rootView.findViewById(R.id.newest_reading_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thread loadOldest = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase mDb = AppDatabase.getDatabase(getContext());
                        Integer id = activity.getCurrentInstrumentID();
                        Instruments instrument = mDb.instrumentsDao().findById(id);
                        if (instrument != null) {
                            atEnd = true; //set default at end status

                            // The live reading takes priority, so after a jump here the save
                            // button is enabled exactly when an unsaved live reading exists.
                            Readings reading = null;
                            if (instrument != null)
                                reading = BTService.getLiveReading(instrument.getInstrumentID());
                            if (reading == null) reading = mDb.readingsDao().findRecentReading(id);
                            if (reading != null && currentReading != reading) {
                                currentReading = reading;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (currentReading != null) {
                                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                                            DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("HH:mm:ss");
                                            LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentReading.getTime()), ZoneId.systemDefault());
                                            TextView datestamp = activity.findViewById(R.id.datestamp);
                                            if (datestamp != null) datestamp.setText(formatter.format(time));
                                            TextView timestamp = activity.findViewById(R.id.timestamp);
                                            if (timestamp != null) timestamp.setText(formatter2.format(time));
                                        }
                                        if (currentReading.getId() == 0) {
                                            rootView.findViewById(R.id.save_reading_button).setEnabled(true);
                                            ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_unsaved);
                                        } else {
                                            rootView.findViewById(R.id.save_reading_button).setEnabled(false);
                                            ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_saved);
                                        }
                                        adapter1.setData(instrument, currentReading);
                                        adapter1.notifyDataSetChanged();
                                        adapter2.setData(instrument, currentReading);
                                        adapter2.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                });
                loadOldest.start();
            }
        });


        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_data_recycler);
        // Both bodies get a vertical LinearLayoutManager and their own adapter. Only the body that
        // moreData selects is visible, but both are kept up to date.
        RecyclerView recyclerView1 = (RecyclerView) rootView.findViewById(R.id.data_body_1);
        recyclerView1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter1 = new DataAdapter(getActivity());
        recyclerView1.setAdapter(adapter1);
        RecyclerView recyclerView2 = (RecyclerView) rootView.findViewById(R.id.data_body_2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter2 = new DataAdapter2(getActivity());
        recyclerView2.setAdapter(adapter2);

        // Built once here and captured by the UI runnable of the initial load below.
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

        /*
        * populate early as we can, the database work is done on a background thread
         */
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Initial load: prefers the live reading, falls back to the most recent stored
                // row, and counts the stored readings. All database work stays on this thread and
                // only view updates go to the UI thread.
                Integer id = activity.getCurrentInstrumentID();
                Instruments inst = db.instrumentsDao().findById(id);
                if (inst != null) {
                    //do we have a live reading?
                    currentReading = BTService.getLiveReading(inst.getInstrumentID());
                    if (currentReading == null) {
                        currentReading = db.readingsDao().findRecentReading(id);
                    }
                    Integer numReadings = db.readingsDao().getNumReadings(id);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView instId = activity.findViewById(R.id.instrument_id);
                            if (instId != null) instId.setText(inst.getInstrumentID());
                            TextView instType = activity.findViewById(R.id.inst_type);
                            if (instType != null) {
                                // The stored type is a 1-based number in text, so "1" selects
                                // typeArray[0]. A value that is not a number, or that falls
                                // outside the array, is caught and shows typeArray[1] instead.
                                String[] typeArray = getResources().getStringArray(R.array.instrument_type);
                                try {
                                    instType.setText(typeArray[Integer.parseInt(inst.getType()) - 1]); //use database value
                                } catch (Exception e) {
                                    instType.setText(typeArray[1]);
                                }
                            }
                            TextView instLoc = activity.findViewById(R.id.inst_loc);
                            if (instLoc != null) instLoc.setText(inst.getLocation());
                            TextView instLev = activity.findViewById(R.id.inst_lev);
                            if (instLev != null) instLev.setText(inst.getLevel());
                            TextView instBore = activity.findViewById(R.id.inst_bore);
                            if (instBore != null) instBore.setText(inst.getBorehole());
                            TextView zeroDate = activity.findViewById(R.id.zero_date_time);
                            if (zeroDate != null) {
                                Long zeroTimeStamp = inst.getZeroTimeStamp();
                                // A missing or zero timestamp means no zero has been set, and the
                                // readings_no_zero string is shown instead of a date.
                                if (zeroTimeStamp == null || zeroTimeStamp.equals(0L)) {
                                    zeroDate.setText(R.string.readings_no_zero);
                                } else {
                                    zeroDate.setText(dateTimeFormatter.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(zeroTimeStamp),
                                            ZoneId.systemDefault())));
                                }
                            }
                            TextView instCount = activity.findViewById(R.id.inst_reading_count);
                            if (instCount != null) instCount.setText(numReadings.toString());
                            TextView headText = activity.findViewById(R.id.head_at_text);
                            if (headText != null) headText.setText(inst.getHeadAt());
                            if (currentReading != null) {
                                LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentReading.getTime()),
                                        ZoneId.systemDefault());
                                TextView datestamp = activity.findViewById(R.id.datestamp);
                                if (datestamp != null) datestamp.setText(dateFormatter.format(time));
                                TextView timestamp = activity.findViewById(R.id.timestamp);
                                if (timestamp != null) timestamp.setText(timeFormatter.format(time));
                            }
                            // Only a live reading (id 0) can be saved; a stored reading, or no
                            // reading at all, leaves the button disabled.
                            if (currentReading != null && currentReading.getId() == 0) {
                                rootView.findViewById(R.id.save_reading_button).setEnabled(true);
                                ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_unsaved);
                            } else {
                                rootView.findViewById(R.id.save_reading_button).setEnabled(false);
                                ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_saved);
                            }

                            // The adapters are filled and atEnd is set only when a reading exists.
                            // With no readings the lists keep whatever they had.
                            if (currentReading != null) {
                                atEnd = true;
                                adapter1.setData(inst, currentReading);
                                adapter1.notifyDataSetChanged();
                                adapter2.setData(inst, currentReading);
                                adapter2.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });

        t.start();

        return rootView;
    }

    /**
     * Marks every reading of the current instrument as dirty for GDP on a background thread. The
     * count in the toast comes from findDirtyReadingsGDP, which takes no instrument id, so it
     * reports whatever that query returns across the table.
     */
    public void setReadingsDirty() {
        final DataActivity activity = (DataActivity) getActivity();
        Thread updateGDPDirty = new Thread(() -> {
            Integer id = activity.getCurrentInstrumentID();
            db.readingsDao().markAllGDPDirty(id);
            List<Readings> dirtyReadings = db.readingsDao().findDirtyReadingsGDP();
            Integer numDirty = dirtyReadings.size();
            activity.runOnUiThread(() -> {
                Toast.makeText(activity.getApplicationContext(), numDirty + " readings marked for upload.", Toast.LENGTH_LONG).show();
            });
        });
        updateGDPDirty.start();
    }

    /**
     * Reloads the display for the newly selected instrument, following the same steps as the
     * initial load in onCreateView. It needs the fragment to be attached, because it uses
     * getActivity and getResources, and it does not update head_at_text.
     */
    public void insturmentSwitched() {
        final DataActivity activity = (DataActivity) getActivity();
        Thread getReading = new Thread(() -> {
            //Get the new currently selected instruments latest reading
            Integer id = activity.getCurrentInstrumentID();
            final Instruments instrument = db.instrumentsDao().findById(id);
            if (instrument != null) {
                //Get the most recent reading, the last live reading if there is one
                currentReading = BTService.getLiveReading(instrument.getInstrumentID());
                if (currentReading == null) {
                    currentReading = db.readingsDao().findRecentReading(id);
                }
                //Get the current readings..
                Integer numReadings = db.readingsDao().getNumReadings(id);
                //Process the currentReading
                DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                activity.runOnUiThread(() -> {
                    // There is no captured rootView outside onCreateView, so the save button is
                    // found through fragment_data_root in the activity.
                    View rootView = activity.findViewById(R.id.fragment_data_root);
                    //Update the labels
                    TextView instId = activity.findViewById(R.id.instrument_id);
                    if (instId != null) instId.setText(instrument.getInstrumentID());
                    TextView instType = activity.findViewById(R.id.inst_type);
                    if (instType != null) {
                        // Same 1-based type lookup as the initial load, falling back to
                        // typeArray[1] on any failure.
                        String[] typeArray = getResources().getStringArray(R.array.instrument_type);
                        try {
                            instType.setText(typeArray[Integer.parseInt(instrument.getType()) - 1]); //use database value
                        } catch (Exception e) {
                            instType.setText(typeArray[1]);
                        }
                    }
                    TextView instLoc = activity.findViewById(R.id.inst_loc);
                    if (instLoc != null) instLoc.setText(instrument.getLocation());
                    TextView instLev = activity.findViewById(R.id.inst_lev);
                    if (instLev != null) instLev.setText(instrument.getLevel());
                    TextView instBore = activity.findViewById(R.id.inst_bore);
                    if (instBore != null) instBore.setText(instrument.getBorehole());
                    TextView zeroDate = activity.findViewById(R.id.zero_date_time);
                    if (zeroDate != null) {
                        Long zeroTimeStamp = instrument.getZeroTimeStamp();
                        // As in the initial load, a null or zero zero-time shows readings_no_zero.
                        if (zeroTimeStamp == null || zeroTimeStamp.equals(0L)) {
                            zeroDate.setText(R.string.readings_no_zero);
                        } else {
                            zeroDate.setText(dateTimeFormatter.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(zeroTimeStamp),
                                    ZoneId.systemDefault())));
                        }
                    }
                    TextView instCount = activity.findViewById(R.id.inst_reading_count);
                    if (instCount != null) instCount.setText(numReadings.toString());
                    if (currentReading != null) {
                        LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentReading.getTime()),
                                ZoneId.systemDefault());
                        TextView datestamp = activity.findViewById(R.id.datestamp);
                        if (datestamp != null) datestamp.setText(dateFormatter.format(time));
                        TextView timestamp = activity.findViewById(R.id.timestamp);
                        if (timestamp != null) timestamp.setText(timeFormatter.format(time));
                    }
                    if (currentReading != null && currentReading.getId() == 0) {
                        rootView.findViewById(R.id.save_reading_button).setEnabled(true);
                        ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_unsaved);
                    } else {
                        rootView.findViewById(R.id.save_reading_button).setEnabled(false);
                        ((ImageButton) rootView.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_saved);
                    }
                    // atEnd is set and the adapters are refilled only when a reading was found.
                    if (currentReading != null) {
                        atEnd = true;
                        adapter1.setData(instrument, currentReading);
                        adapter1.notifyDataSetChanged();
                        adapter2.setData(instrument, currentReading);
                        adapter2.notifyDataSetChanged();
                    }
                });
            }
        });
        getReading.start();
    }

    /*
    Read the newest live reading for this instrument and if there is none, the most recent reading in the database..
     */
    public void newReading() {
        // Runs when a new reading arrives. If no instrument is found, nothing is updated.
        final DataActivity activity = (DataActivity) getActivity();
        // Looks up the live reading for the current instrument, falling back to the most recent
        // stored row. The display moves to it only while atEnd is true, so a user looking at older
        // readings is not pulled away by new arrivals.
        Thread newReading = new Thread(() -> {
            Integer id = activity.getCurrentInstrumentID();
            final Instruments instrument = db.instrumentsDao().findById(id);
            if (instrument == null) return;
            final Readings reading = BTService.getLiveReading(instrument.getInstrumentID());

            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");
            Readings fReading = reading;
            if (fReading == null) fReading = db.readingsDao().findRecentReading(id); //in case this is first saved reading
            // Unlike the navigation handlers, there is no identity check against currentReading
            // here, so each call while atEnd is true redraws the view.
            if (atEnd == true && fReading != null) {
                final Readings faReading = fReading;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views are looked up through the host activity obtained from getContext,
                        // which is cast to DataActivity.
                        DataActivity context = (DataActivity)getContext();
                        if (faReading.getId() == 0) {
                            context.findViewById(R.id.save_reading_button).setEnabled(true);
                            ((ImageButton) context.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_unsaved);
                        } else {
                            context.findViewById(R.id.save_reading_button).setEnabled(false);
                            ((ImageButton) context.findViewById(R.id.save_reading_button)).setImageResource(R.drawable.reading_saved);
                        }
                        LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(faReading.getTime()), ZoneId.systemDefault());
                        TextView datestamp = context.findViewById(R.id.datestamp);
                        if (datestamp != null) datestamp.setText(dateFormatter.format(time));
                        TextView timestamp = context.findViewById(R.id.timestamp);
                        if (timestamp != null) timestamp.setText(timeFormatter.format(time));
                        // currentReading is assigned on the UI thread here, just before the
                        // adapters are rebound, whereas the navigation handlers assign it on their
                        // background threads.
                        currentReading = faReading;
                        adapter1.setData(instrument, faReading);
                        adapter1.notifyDataSetChanged();
                        adapter2.setData(instrument, faReading);
                        adapter2.notifyDataSetChanged();
                    }
                });
            }
        });
        newReading.start();
    }
}
