/*
 * Gives every drawer screen the same menu routing and the same about box, and styles the bottom
 * bar consistently. It also supplies do-nothing bodies for every WorkerFragment.TaskCallbacks
 * event, so a screen overrides only the events it shows. The nested ConsoleSelectionHandler is
 * attached to read-only text views as their selection callback. The static name arrays are shared
 * lookup tables for other screens. None of them is read here.
 */
package com.dorriren.BluPoint;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.SpannableStringBuilder;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.navigation.NavigationView;
import com.dorriren.BluPoint.Utilities.WorkerFragment;
import com.dorriren.BluPoint.ui.LogPoint.LogActivity;
import com.dorriren.BluPoint.ui.MeshPoint.MeshActivity;
import com.dorriren.BluPoint.ui.NetPoint.NetActivity;
import com.dorriren.BluPoint.ui.ViewPoint.ViewActivity;

import java.util.Map;

/**
 * Common base of the drawer screens: the drawer navigation, the about message, the bottom bar
 * style, and empty bodies for the WorkerFragment callbacks a screen does not handle.
 */
public class BaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, WorkerFragment.TaskCallbacks {

    /** Device-name prefixes (before '-') of the beacon family, which have limited controls. */
    public static final String[] BEACONS = {"BluTilt", "BluLink", "BluVibe", "BluWire", "BluLog"};
    /** Gateway-name prefixes of the scanner gateways. */
    public static final String[] SCANNERS = {"BluGate", "Blu900GW", "BluCell", "Blu900"};
    /** Broadcast types whose values make up an exported gateway configuration. */
    public static final String[] EXPORTCONFIGVARS = {"bt", "muxs", "vibe", "vw_port1_range", "vw_port2_range",
            "vw_port3_range", "vw_port4_range", "battery", "health_enable", "debug", "utc",
            "upload", "reading_interval", "wifi", "ssid", "wf_key", "wf_mode", "wf_ip", "wf_gateway", "wf_dns", "wf_mask",
            "lan", "lan_mode", "lan_ip", "lan_gateway", "lan_dns", "lan_mask", "apn", "band", "upload_period",
            "port", "res", "gateway_gdp_domain", "gateway_gdp_ip"};

    /**
     * Left null here; a subclass that needs the worker fragment assigns it in its own onCreate, as
     * DataActivity does by looking it up by tag first.
     */
    protected WorkerFragment mWorkerFragment;

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Maps the tapped drawer item to its screen class; an id not in this chain leaves screen
        // null, so nothing starts but the drawer still closes.
        int id = item.getItemId();
        Class<?> screen = null;
        if (id == R.id.nav_net) screen = NetActivity.class;
        else if (id == R.id.nav_logpoint) screen = LogActivity.class;
        else if (id == R.id.nav_viewpoint) screen = ViewActivity.class;
        else if (id == R.id.nav_mesh) screen = MeshActivity.class;
        else if (id == R.id.nav_gateway) screen = GatewayActivity.class;
        else if (id == R.id.nav_logger) screen = LoggerActivity.class;
        else if (id == R.id.nav_sensorviewer) screen = SensorViewerActivity.class;
        else if (id == R.id.nav_ota) screen = OTAActivity.class;
        else if (id == R.id.nav_ftp) screen = FTPActivity.class;
        else if (id == R.id.nav_data) screen = DataActivity.class;
        else if (id == R.id.nav_gdp) screen = GDPActivity.class;
        // Choosing the screen already shown does not restart it. For example, picking nav_data on
        // DataActivity gives screen == getClass(), so only the drawer closes.
        if (screen != null && screen != getClass()) {
            startActivity(new Intent(this, screen));
            // Finishing the current screen keeps drawer screens from piling up, so Back from the
            // new screen does not come back here.
            finish();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The null check lets a subclass whose layout has no drawer_layout still use this handler.
        if (drawer != null) drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as the selected one in the NavigationView, even
        // when no screen was started.
        return true;
    }

    /** Shows the about message: the app's name and version. */
    protected void drawAbout() {
        // Falls back to an empty version when the package lookup throws. versionName itself may be
        // null, which the message below also turns into an empty string.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.app_name) + " " + (version == null ? "" : version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Keeps the bar fixed in place while content scrolls and stops it from being drawn under a
     * translucent system navigation bar.
     */
    protected void setupBottomNavBehaviors(AHBottomNavigation bottomNavigation) {
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setTranslucentNavigationEnabled(false);
    }

    protected void setupBottomNavStyle(AHBottomNavigation bottomNavigation) {
        // Uses the theme-aware getColor(int, Theme), which needs API 23 or later.
        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        bottomNavigation.setAccentColor(getResources().getColor(android.R.color.white, getTheme()));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.android_gray, getTheme()));
        // Shows every tab's title, not only the selected tab's.
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
    }

    /**
     * Keeps the read-only consoles selectable and copyable: the copy and select-all actions
     * stay, the ones that would change the text are removed.
     */
    public static class ConsoleSelectionHandler implements ActionMode.Callback {
        /**
         * SELECTION allows the copy menu. INSERTION refuses the action mode entirely, so no menu
         * appears.
         */
        public enum Mode { INSERTION, SELECTION }

        private final Mode mode;

        public ConsoleSelectionHandler() {
            this(Mode.SELECTION);
        }

        public ConsoleSelectionHandler(Mode mode) {
            this.mode = mode;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Returning false here cancels the action mode, so in INSERTION mode the selection
            // menu is never shown.
            return mode == Mode.SELECTION;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Strips every action that would edit the text before the menu is shown. Removing an
            // id that is not in the menu does nothing, so this is safe to run on any text view.
            menu.removeItem(android.R.id.cut);
            menu.removeItem(android.R.id.paste);
            menu.removeItem(android.R.id.pasteAsPlainText);
            menu.removeItem(android.R.id.replaceText);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Returning false leaves copy and select-all to the system's own handling.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
        }
    }

    /**
     * Each of these empty overrides drops its event. A subclass overrides only the events it
     * needs, as DataActivity does with onNewReading and onSwitchInstrument.
     */
    @Override public void onSwitchInstrument(String instrumentName) {}
    @Override public void onNewInstrument(String type) {}
    @Override public void onGatewayConnected(int instrumentID) {}
    @Override public void onStringProcessed(SpannableStringBuilder spannableStringBuilder) {}
    @Override public void onNewWireSetting(String prop) {}
    @Override public void onNewWireProperty(String prop) {}
    @Override public void onTypeChange(String type) {}
    @Override public void onLoggerTime(String time) {}
    @Override public void onConnected(Map<String, String> map) {}
    @Override public void onDisconnected() {}
    @Override public void onLoggerRead() {}
    @Override public void onRssiUpdate() {}
    @Override public void onLoggerFinished() {}
    @Override public void onNewReading() {}
    @Override public void onLoggerReading() {}
    @Override public void onDebugMessage(SpannableStringBuilder spannableStringBuilder) {}
    @Override public void onDiscScanStarted() {}
    @Override public void onDiscScanStopped() {}
    @Override public void onGatewayGDP() {}
    @Override public void onGatewayPort(String port) {}
    @Override public void onGatewayRSSI(String value) {}
    @Override public void onGatewayResources(String value) {}
    @Override public void onGatewayWiFi(String value) {}
    @Override public void onGatewayEE(String value) {}
    @Override public void onGatewayBTScan(String value) {}
    @Override public void onWiFiDNS(String dns) {}
    @Override public void onWiFiMask(String mask) {}
    @Override public void onWiFiIP(String ip) {}
    @Override public void onWiFiGateway(String gateway) {}
    @Override public void onActiveEthDns(String dns) {}
    @Override public void onActiveEthMask(String mask) {}
    @Override public void onActiveEthIp(String ip) {}
    @Override public void onActiveEthGateway(String gateway) {}
    @Override public void onActiveWifiDns(String dns) {}
    @Override public void onActiveWifiMask(String mask) {}
    @Override public void onActiveWifiIp(String ip) {}
    @Override public void onActiveWifiGateway(String gateway) {}
    @Override public void onWiFiMode(String mode) {}
    @Override public void onGatewayMUXScan(String value) {}
    @Override public void onUtc(String properties) {}
    @Override public void onGatewayAPN(String properties) {}
    @Override public void onGatewayVPAddressMode(String properties) {}
    @Override public void onGatewayPrefBand(String properties) {}
    @Override public void onGatewayStatus(String status) {}
    @Override public void onGatewayInterval(String set) {}
    @Override public void onGatewayVWScan(String value) {}
    @Override public void onTiltGain(String[] tiltGain) {}
    @Override public void onTiltOffset(String[] tiltOffset) {}
    @Override public void onTiltTemp(String prop) {}
    @Override public void onTiltMode(String prop) {}
    @Override public void onTiltZUp(String prop) {}
    @Override public void onLanDNS(String prop) {}
    @Override public void onLanMode(String prop) {}
    @Override public void onLanGateway(String prop) {}
    @Override public void onLanMask(String prop) {}
    @Override public void onLanIP(String prop) {}
    @Override public void onGatewayStatusChange() {}
    @Override public void onOTATotalUpdated(String string) {}
    @Override public void onOTAStatusUpdated(String string) {}
    @Override public void onPPVRange(String range) {}
    @Override public void onPPVThres(String thres) {}
    @Override public void ppvFound() {}
    @Override public void hybridFound() {}
    @Override public void onBattery(String batt) {}
    @Override public void timeEstimate(int val) {}
}
