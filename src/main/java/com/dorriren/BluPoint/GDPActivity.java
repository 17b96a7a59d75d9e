/*
 * Hosts one GDPFragment under the shared toolbar and drawer and keeps a scrolling text log below
 * it. Log lines arrive through updateGDPLog, which appends them to the log view and scrolls down.
 */
package com.dorriren.BluPoint;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.dorriren.BluPoint.Fragments.GDPFragment;

/**
 * VantagePoint (GDP) sync screen: the sync controls, and the log GDPInterface writes to.
 */
public class GDPActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdp);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.menu_gdp);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_gdp);
        navigationView.getHeaderView(0).setOnClickListener(v -> drawAbout());

        // After a recreation the fragment manager restores the existing GDPFragment, so adding
        // another here would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.gdp_fragment_container, new GDPFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Marks this screen's drawer entry again each time the screen returns to the front.
        navigationView.setCheckedItem(R.id.nav_gdp);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer shut does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    /** Adds one line to the sync log and scrolls to it. Main thread only. */
    public void updateGDPLog(String message) {
        TextView log = findViewById(R.id.gdp_log);
        // Appends to the existing text, so earlier lines stay and the log keeps growing for the
        // life of the view.
        log.append(message + "\n");
        ScrollView scroll = findViewById(R.id.gdp_log_scroll);
        // The scroll is posted so it runs after the view has laid out the new line; scrolling at
        // once would stop at the old bottom.
        scroll.post(() -> scroll.fullScroll(ScrollView.FOCUS_DOWN));
    }
}
