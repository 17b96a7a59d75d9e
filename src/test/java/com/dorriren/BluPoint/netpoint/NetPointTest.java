package com.dorriren.BluPoint.netpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInGateway;
import com.dorriren.BluPoint.ui.NetPoint.NetActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

/** NetPoint (the launcher screen) against the stand-in gateway, one test per job. */
public class NetPointTest extends AppTest {
    private static final String ADDR = "00:11:22:33:44:20";
    private NetActivity net;
    private StandInGateway gw;

    /** Opens NetPoint and connects the stand-in gateway through the connect button. */
    private void connect(boolean lte) {
        gw = device(new StandInGateway(lte ? "BluCell-0001" : "BluGate-0001", ADDR, lte));
        net = start(NetActivity.class, new Intent(app, NetActivity.class));
        BTService.startActionStartScan(app);
        idle();
        click(R.id.bluetooth_connection_button);
        Intent connect = shadowOf(net).getNextStartedActivityForResult().intent;
        shadowOf(net).receiveResult(connect, Activity.RESULT_OK, new Intent().putExtra("uuid", ADDR));
        waitFor(() -> text(R.id.gateway_status).equals("Idle") && gw.commands.contains("ucom details"));
        idle();
    }

    private String text(int id) {
        return ((TextView) net.findViewById(id)).getText().toString();
    }

    /** Taps a control the screen has enabled. */
    private void click(int id) {
        assertTrue(net.findViewById(id).isClickable());
        net.findViewById(id).performClick();
        idle();
    }

    /** Waits until the gateway has received the command. */
    private void sent(String command) {
        waitFor(() -> gw.commands.contains(command));
        idle();
    }

    private void showsStatus(String status) {
        waitFor(() -> text(R.id.gateway_status).equals(status));
    }

    /** The gateway reports it is idle again. */
    private void idleAgain() {
        gw.debug("status=0");
        waitFor(() -> text(R.id.gateway_status).equals("Idle") && net.findViewById(R.id.update_time_action_button).isClickable());
    }

    private static AlertDialog dialog(String title) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(title, shadowOf(d).getTitle().toString());
        return d;
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    private void tab(int position) {
        TabLayout tabs = net.findViewById(R.id.tabs);
        tabs.selectTab(tabs.getTabAt(position));
        idle();
    }

    /** Picks an item of a single-choice dialog opened by a menu and presses OK. */
    private void choose(int menu, String title, int item) {
        click(menu);
        AlertDialog d = dialog(title);
        d.getListView().setItemChecked(item, true);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void connectShowsStatusCapabilitiesAndChecksTheClock() {
        connect(false);
        TabLayout tabs = net.findViewById(R.id.tabs);
        assertEquals("GW0001", text(R.id.gateway_id));
        assertEquals("Wi-Fi/LAN", text(R.id.gateway_type));
        assertEquals("Connected", text(R.id.bluetooth_status));
        assertEquals("3.65", text(R.id.voltage));
        assertEquals("5 minutes", ((TextView) ((LinearLayout) net.findViewById(R.id.reading_interval_menu)).getChildAt(1)).getText().toString());
        waitFor(() -> text(R.id.bluetooth_rssi).contains("-60"));
        // capability 8 (network) shows Wi-Fi, LAN and VantagePoint, not LTE; 1 enables the BT scanner switch
        assertEquals(0, tabs.getTabAt(2).view.getVisibility());
        assertEquals(8, tabs.getTabAt(4).view.getVisibility());
        assertEquals(0, tabs.getTabAt(5).view.getVisibility());
        assertTrue(net.findViewById(R.id.bluetooth_scanner_switch).isEnabled());
        assertTrue(net.findViewById(R.id.upload_data_action_button).isClickable());

        // the stand-in's clock is years behind: the app offers to set it, then sends the time zone
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        click(R.id.update_time_action_button);
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        press(dialog("Time Update Needed!"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> gw.commands.stream().filter("time"::equals).count() == 2);
        waitFor(() -> shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString().equals("Time is up-to-date!"));
        press(dialog("Time is up-to-date!"), DialogInterface.BUTTON_POSITIVE);
        sent("ucom utc +00,00");
    }

    @Test
    public void controlTabSendsItsCommandsAndShowsTheReplies() {
        connect(false);
        gw.props.put("bt", "on");
        gw.props.put("muxs", "on");
        gw.props.put("vibe", "on");
        gw.debug("bt=on");
        gw.debug("muxs=on");
        gw.debug("vibe=on");
        idle();
        tab(1);
        click(R.id.upload_data_action_button);
        sent("ucom xb_send");
        showsStatus("Uploading data");
        assertFalse(net.findViewById(R.id.test_network_action_button).isClickable());
        idleAgain();

        click(R.id.test_network_action_button);
        sent("ucom xb_test");
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        press(dialog("Network Test Success!"), DialogInterface.BUTTON_POSITIVE);
        gw.props.put("xb_test", "0");
        click(R.id.test_network_action_button);
        waitFor(() -> "Network Test Failure!".equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())));

        // a Bluetooth scan shows the gateway busy with its countdown
        click(R.id.scan_bluetooth_action_button);
        sent("ucom scan");
        waitFor(() -> text(R.id.gateway_status).startsWith("BT Scanning"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(text(R.id.gateway_status), text(R.id.gateway_status).startsWith("BT Scanning 1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        idleAgain();
        click(R.id.read_instrument_action_button);
        sent("ucom mux");
        showsStatus("Reading instrument");
        idleAgain();
        click(R.id.scan_vibrating_wire_action_button);
        sent("ucom vw");
        showsStatus("VW scan");
        idleAgain();

        click(R.id.firmware_version_action_button);
        sent("ucom ver");
        waitFor(() -> "Firmware Version".equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())));
        assertEquals(gw.version, shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().trim());

        // typed commands: ucom, XBEE and raw prefixes
        String[] expected = {"ucom wf_mode", "XBEE ATID", "wf_mode"};
        String[] typed = {"wf_mode", "ATID", "wf_mode"};
        for (int i = 0; i < 3; i++) {
            click(R.id.enter_command_action_button);
            AlertDialog d = dialog("Enter Command");
            ((Spinner) d.findViewById(R.id.command_type_dropdown)).setSelection(i);
            ((EditText) d.findViewById(R.id.command_input_field)).setText(typed[i]);
            press(d, DialogInterface.BUTTON_POSITIVE);
            sent(expected[i]);
        }
        waitFor(() -> text(R.id.console).contains("wf_mode=dhcp") && text(R.id.console).contains("released on"));
    }

    @Test
    public void switchesSendOnlyChangesAndFollowTheGateway() {
        connect(false);
        Object[][] switches = {{R.id.bluetooth_scanner_switch, "bt", "on", "off"},
                {R.id.instrument_reader_switch, "muxs", "on", "off"}, {R.id.vibrating_wire_scanner_switch, "vibe", "on", "off"},
                {R.id.power_saver_switch, "battery", "on", "off"}, {R.id.debugger_switch, "debug", "on", "off"},
                {R.id.health_upload_switch, "health_enable", "1", "0"}, {R.id.cloud_upload_switch, "upload", "on", "off"}};
        for (Object[] s : switches) {
            CompoundButton button = net.findViewById((Integer) s[0]);
            String key = (String) s[1];
            boolean want = !button.isChecked();
            int replies = broadcasts(BTService.ACTION_DATA_AVAILABLE, key).size();
            assertTrue(key, button.isEnabled());
            button.setChecked(want);
            sent("ucom " + key + " " + (want ? "on" : "off"));
            // the gateway reports the state it took
            waitFor(() -> broadcasts(BTService.ACTION_DATA_AVAILABLE, key).size() > replies && text(R.id.gateway_status).equals("Idle"));
            assertEquals(want ? s[2] : s[3], gw.props.get(key));
            // then changes it on its own: the switch follows without sending anything back
            gw.debug(key + "=" + (want ? s[3] : s[2]));
            waitFor(() -> button.isChecked() != want && text(R.id.gateway_status).equals("Idle"));
            assertEquals(key, 1, gw.commands.stream().filter(c -> c.startsWith("ucom " + key + " ")).count());
        }
    }

    @Test
    public void menusSetIntervalTimeZoneAndVibratingWireRanges() {
        connect(false);
        tab(1);
        choose(R.id.reading_interval_menu, "Instrument Reading Interval", 2);
        sent("setp10");
        assertEquals("10 minutes", ((TextView) ((LinearLayout) net.findViewById(R.id.reading_interval_menu)).getChildAt(1)).getText().toString());

        String[] zones = net.getResources().getStringArray(R.array.time_zone_offsets);
        choose(R.id.time_zone_menu, "Time Zone", java.util.Arrays.asList(zones).indexOf("+05:30"));
        sent("ucom utc +05,30");
        waitFor(() -> ((TextView) ((LinearLayout) net.findViewById(R.id.time_zone_menu)).getChildAt(1)).getText().toString().equals("+05:30"));

        gw.debug("vibe=on");
        gw.debug("vw_port1_range=1400,2100");
        waitFor(() -> net.findViewById(R.id.vibrating_wire_frequency_range_menu).isClickable());
        click(R.id.vibrating_wire_frequency_range_menu);
        AlertDialog d = dialog("Vibrating Wire Frequency Range");
        assertEquals("3500", ((EditText) d.findViewById(R.id.port_1_end)).getText().toString());
        ((EditText) d.findViewById(R.id.port_2_start)).setText("800");
        ((EditText) d.findViewById(R.id.port_2_end)).setText("2500");
        press(d, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "VW Frequency Range Configuration Complete!".equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())));
        assertEquals(java.util.List.of("ucom freq 1 1400 2100", "ucom freq 2 800 1700", "ucom freq 3 400 5600", "ucom freq 4 400 5600"),
                gw.commands.stream().filter(c -> c.startsWith("ucom freq")).collect(java.util.stream.Collectors.toList()));
    }
}
