package com.dorriren.BluPoint;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Fragments.DataDataFragment;
import com.dorriren.BluPoint.Fragments.DataInstrumentFragment;
import com.dorriren.BluPoint.Utilities.WorkerFragment;

/**
 * Stored data screen: the instrument list with its details on top, the readings of the current
 * instrument below. The current instrument is the database id, 0 meaning none.
 */
public class DataActivity extends BaseActivity {

    private static final String TAG_WORKER_FRAGMENT = "WorkerFragmentData";

    private Integer currentInstrumentID = 0;
    private DataInstrumentFragment instrumentFragment;
    private DataDataFragment dataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        if (savedInstanceState != null)
            currentInstrumentID = savedInstanceState.getInt("currentInstrumentID", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.menu_data);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_data);
        navigationView.getHeaderView(0).setOnClickListener(v -> drawAbout());

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            instrumentFragment = new DataInstrumentFragment();
            dataFragment = new DataDataFragment();
            fm.beginTransaction()
                    .replace(R.id.data_instrument_container, instrumentFragment)
                    .replace(R.id.data_data_container, dataFragment)
                    .commit();
        } else {
            instrumentFragment = (DataInstrumentFragment) fm.findFragmentById(R.id.data_instrument_container);
            dataFragment = (DataDataFragment) fm.findFragmentById(R.id.data_data_container);
        }

        // The worker fragment brings the live instrument switches and readings to this screen
        mWorkerFragment = (WorkerFragment) fm.findFragmentByTag(TAG_WORKER_FRAGMENT);
        if (mWorkerFragment == null) {
            mWorkerFragment = new WorkerFragment();
            fm.beginTransaction().add(mWorkerFragment, TAG_WORKER_FRAGMENT).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mWorkerFragment != null) mWorkerFragment.unregisterReceiver(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentInstrumentID", currentInstrumentID);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    public Integer getCurrentInstrumentID() {
        return currentInstrumentID;
    }

    /**
     * Makes id the current instrument; when it changes, the readings view reloads for it.
     */
    public void setCurrentInstrumentID(Integer id) {
        if (id == null || id.equals(currentInstrumentID)) return;
        currentInstrumentID = id;
        if (dataFragment != null && dataFragment.getView() != null)
            dataFragment.insturmentSwitched();
    }

    /**
     * Called by the readings view after it made the shown reading the zero: the details show the
     * new zero time.
     */
    public void onUpdateZero() {
        if (instrumentFragment != null && instrumentFragment.isAdded())
            instrumentFragment.zeroChanged(currentInstrumentID);
    }

    /* android:onClick targets of the series buttons in the instrument list (fragment_data_instrument) */
    public void onCreateSeries(View view) {
        instrumentFragment.onCreateSeries(view);
    }

    public void onDeleteSeries(View view) {
        instrumentFragment.onDeleteSeries(view);
    }

    public void onPrevSeries(View view) {
        instrumentFragment.onPrevSeries(view);
    }

    public void onNextSeries(View view) {
        instrumentFragment.onNextSeries(view);
    }

    /** A live reading arrived; shown only when a stored instrument is current. */
    @Override
    public void onNewReading() {
        if (currentInstrumentID != 0 && dataFragment != null && dataFragment.getView() != null)
            dataFragment.newReading();
    }

    /**
     * The connected instrument changed: if it is stored, it becomes the current instrument and
     * the list selects it.
     */
    @Override
    public void onSwitchInstrument(final String instrumentName) {
        new Thread(() -> {
            Instruments instrument = AppDatabase.getDatabase(this).instrumentsDao().findByName(instrumentName);
            if (instrument == null) return;
            runOnUiThread(() -> {
                setCurrentInstrumentID(instrument.getId());
                if (instrumentFragment != null && instrumentFragment.isAdded())
                    instrumentFragment.populateSpinner(false);
            });
        }).start();
    }
}
