/*
 * Drives NetActivity through Robolectric against a StandInGateway, one test per area: the
 * connection and clock, the control tab, the switches, the menus, the network configuration tabs,
 * the cellular tab, configuration export and import, and sync mode with no device at all.
 * connect() opens the screen, runs the device picker by hand and waits until the gateway's details
 * are all in. Tests then tap controls through click(), wait for the matching command in
 * gw.commands with sent(), and make the gateway report a line with gw.debug() to move the screen.
 * Dialogs are found by their title, either at once with dialog() or by polling with awaitDialog().
 */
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
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInGateway;
import com.dorriren.BluPoint.standin.StandInHost;
import com.dorriren.BluPoint.ui.NetPoint.NetActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

/** NetPoint (the launcher screen) against the stand-in gateway, one test per job. */
public class NetPointTest extends AppTest {
    private static final String ADDR = "00:11:22:33:44:20";
    private NetActivity net;
    private StandInGateway gw;

    /** Opens NetPoint and connects the stand-in gateway through the connect button and the device picker. */
    private void connect(boolean lte) {
        // The flag chooses both the name shown in the picker and whether the gateway is cellular,
        // which decides which tabs the screen shows.
        gw = device(new StandInGateway(lte ? "BluCell-0001" : "BluGate-0001", ADDR, lte));
        // The firmware text that the firmware version dialog later repeats after the gateway's
        // name.
        gw.firmware = "2.500 released on 2024-01-01";
        net = start(NetActivity.class, new Intent(app, NetActivity.class));
        idle();
        click(R.id.bluetooth_connection_button);
        // Robolectric records the picker's launch, so the test starts it with that intent and
        // hands back its result.
        Intent connect = shadowOf(net).getNextStartedActivityForResult().intent;
        ConnectActivity picker = start(ConnectActivity.class, connect);
        rows(picker.findViewById(R.id.connect_item_recycler)).get(0).performClick();
        // Everything the screen shows about the gateway arrives asynchronously after this.
        shadowOf(net).receiveResult(connect, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // idle, with every line of "ucom details" taken in (each on its own thread) and the logger details
        waitFor(() -> text(R.id.gateway_status).equals("Idle") && text(R.id.gateway_id).equals("GW0001")
                && java.util.Arrays.stream(StandInGateway.DETAILS).allMatch(key -> replies(key) > 0));
        idle();
    }

    private String text(int id) {
        return ((TextView) net.findViewById(id)).getText().toString();
    }

    /** Taps a control the screen has enabled. */
    private void click(int id) {
        // performClick runs the listener even on a control the screen has disabled, so the check
        // fails the test instead of pressing a button a user could not press.
        assertTrue(net.findViewById(id).isClickable());
        net.findViewById(id).performClick();
        idle();
    }

    /** Waits until the gateway has received the command. */
    private void sent(String command) {
        // Commands are matched whole, so a prefix such as "ucom" alone does not count.
        waitFor(() -> gw.commands.contains(command));
        idle();
    }

    private void showsStatus(String status) {
        waitFor(() -> text(R.id.gateway_status).equals(status));
    }

    /** The gateway reports it is idle again. */
    private void idleAgain() {
        // This status line is the gateway reporting it is idle.
        gw.debug("status=0");
        // The update-time button's clickable state shows that the action controls are enabled
        // again.
        waitFor(() -> text(R.id.gateway_status).equals("Idle") && net.findViewById(R.id.update_time_action_button).isClickable());
    }

    private static AlertDialog dialog(String title) {
        // Fails when the latest dialog's title differs, or with a ClassCastException when it is
        // not an AlertDialog.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(title, shadowOf(d).getTitle().toString());
        return d;
    }

    private EditText field(int id) {
        return net.findViewById(id);
    }

    /** Waits for the latest dialog to carry this title (the app sends forms a second a line), and returns it. */
    private static AlertDialog awaitDialog(String title) {
        // String.valueOf keeps a dialog with no title from throwing while it is polled.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
                && title.equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog d, int button) {
        // Throws when the dialog has no such button.
        d.getButton(button).performClick();
        idle();
    }

    private static void later(int seconds) {
        // Moves the main looper's clock forward all at once, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void broadcast(String type, String data) {
        // Sent as if from BTService, so the screen reacts without any gateway connected.
        app.sendBroadcast(new Intent(BTService.ACTION_DATA_AVAILABLE).putExtra("type", type).putExtra("data", data));
        idle();
    }

    /** Whether the configuration being exported holds all these lines. */
    private boolean exported(String... lines) {
        // Lines are compared whole and in any order; extra lines in the export do not matter.
        return java.util.Arrays.asList(net.getExportText().split("\n")).containsAll(java.util.List.of(lines));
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
        // The choice is made on the list so the OK handler reads it as the checked item.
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
        // The signal strength arrives later than the other details, so it is polled.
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
        press(awaitDialog("Time Update Needed!"), DialogInterface.BUTTON_POSITIVE);
        // The screen sends "time" twice before it confirms that the clock is up to date.
        waitFor(() -> gw.commands.stream().filter("time"::equals).count() == 2);
        press(awaitDialog("Time is up-to-date!"), DialogInterface.BUTTON_POSITIVE);
        sent("ucom utc +00,00");
    }

    @Test
    public void controlTabSendsItsCommandsAndShowsTheReplies() {
        connect(false);
        // Each feature is stored on the gateway and reported, so the matching switches start on.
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
        // While one action runs the others are not clickable.
        assertFalse(net.findViewById(R.id.test_network_action_button).isClickable());
        idleAgain();

        click(R.id.test_network_action_button);
        sent("ucom xb_test");
        press(awaitDialog("Network Test Success!"), DialogInterface.BUTTON_POSITIVE);
        // A result of "0" makes the next network test fail.
        gw.props.put("xb_test", "0");
        click(R.id.test_network_action_button);
        awaitDialog("Network Test Failure!");

        // a Bluetooth scan shows the gateway busy with its countdown
        click(R.id.scan_bluetooth_action_button);
        sent("ucom scan");
        waitFor(() -> text(R.id.gateway_status).startsWith("BT Scanning"));
        // Three seconds into the scan the status shows a countdown that begins with 1.
        later(3);
        assertTrue(text(R.id.gateway_status), text(R.id.gateway_status).startsWith("BT Scanning 1"));
        // Twenty more seconds let the scan end before the gateway reports idle.
        later(20);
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
        // The gateway's name is put before the firmware text set in connect().
        assertEquals("BluGate 2.500 released on 2024-01-01", shadowOf(awaitDialog("Firmware Version")).getMessage().toString().trim());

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
        // The gateway's replies reach the console.
        waitFor(() -> text(R.id.console).contains("wf_mode=DHCP") && text(R.id.console).contains("released on"));
    }

    @Test
    public void switchesSendOnlyChangesAndFollowTheGateway() {
        connect(false);
        // Each row holds the switch, its key, and the values the gateway stores for on and off;
        // the health switch stores 1 and 0 but its command still says on or off.
        Object[][] switches = {{R.id.bluetooth_scanner_switch, "bt", "on", "off"},
                {R.id.instrument_reader_switch, "muxs", "on", "off"}, {R.id.vibrating_wire_scanner_switch, "vibe", "on", "off"},
                {R.id.power_saver_switch, "battery", "on", "off"}, {R.id.debugger_switch, "debug", "on", "off"},
                {R.id.health_upload_switch, "health_enable", "1", "0"}, {R.id.cloud_upload_switch, "upload", "on", "off"}};
        for (Object[] s : switches) {
            CompoundButton button = net.findViewById((Integer) s[0]);
            String key = (String) s[1];
            // Each switch is flipped from whatever state it shows, so the loop does not depend on
            // the starting states.
            boolean want = !button.isChecked();
            // The count of replies before the change, so that only a newer reply satisfies the
            // wait below.
            int replies = replies(key);
            assertTrue(key, button.isEnabled());
            button.setChecked(want);
            sent("ucom " + key + " " + (want ? "on" : "off"));
            // the gateway reports the state it took
            waitFor(() -> replies(key) > replies && text(R.id.gateway_status).equals("Idle"));
            assertEquals(want ? s[2] : s[3], gw.props.get(key));
            // then changes it on its own: the switch follows without sending anything back
            gw.debug(key + "=" + (want ? s[3] : s[2]));
            waitFor(() -> button.isChecked() != want && text(R.id.gateway_status).equals("Idle"));
            // The gateway's own change moved the switch without echoing a command: each key was
            // sent exactly once.
            assertEquals(key, 1, gw.commands.stream().filter(c -> c.startsWith("ucom " + key + " ")).count());
        }
    }

    @Test
    public void menusSetIntervalTimeZoneAndVibratingWireRanges() {
        connect(false);
        tab(1);
        // Item 2 of the interval dialog is 10 minutes, sent as "setp10" and shown in the menu's
        // second child.
        choose(R.id.reading_interval_menu, "Instrument Reading Interval", 2);
        sent("setp10");
        assertEquals("10 minutes", ((TextView) ((LinearLayout) net.findViewById(R.id.reading_interval_menu)).getChildAt(1)).getText().toString());

        String[] zones = net.getResources().getStringArray(R.array.time_zone_offsets);
        // The item is found by its text in the offsets array, so the test does not depend on the
        // array's order.
        choose(R.id.time_zone_menu, "Time Zone", java.util.Arrays.asList(zones).indexOf("+05:30"));
        // The colon in +05:30 becomes a comma in the command.
        sent("ucom utc +05,30");
        waitFor(() -> ((TextView) ((LinearLayout) net.findViewById(R.id.time_zone_menu)).getChildAt(1)).getText().toString().equals("+05:30"));

        // The range reply count is taken first, so the wait below needs a new reply.
        int ranges = replies("vw_port1_range");
        // The vibrating-wire feature must be on for the range menu to be clickable.
        gw.debug("vibe=on");
        gw.debug("vw_port1_range=1400,2100");
        // two lines, two threads: wait for the range too
        waitFor(() -> net.findViewById(R.id.vibrating_wire_frequency_range_menu).isClickable()
                && replies("vw_port1_range") > ranges);
        idle();
        click(R.id.vibrating_wire_frequency_range_menu);
        AlertDialog d = dialog("Vibrating Wire Frequency Range");
        assertEquals("3500", ((EditText) d.findViewById(R.id.port_1_end)).getText().toString());
        ((EditText) d.findViewById(R.id.port_2_start)).setText("800");
        ((EditText) d.findViewById(R.id.port_2_end)).setText("2500");
        press(d, DialogInterface.BUTTON_POSITIVE);
        awaitDialog("VW Frequency Range Configuration Complete!");
        // One freq command goes out per port: port 1 keeps the range reported above, port 2 goes
        // out as 800 to 1700, and ports 3 and 4 go out as 400 to 5600.
        assertEquals(java.util.List.of("ucom freq 1 1400 2100", "ucom freq 2 800 1700", "ucom freq 3 400 5600", "ucom freq 4 400 5600"),
                gw.commands.stream().filter(c -> c.startsWith("ucom freq")).collect(java.util.stream.Collectors.toList()));
        // the gateway keeps and reports the new ranges, which the menu opens with
        waitFor(() -> broadcasts(BTService.ACTION_DATA_AVAILABLE, "vw_port2_range").stream()
                .anyMatch(i -> "800,1700".equals(i.getStringExtra("data"))));
        idle();
        click(R.id.vibrating_wire_frequency_range_menu);
        // The dialog opens again with the end value that was typed in.
        assertEquals("2500", ((EditText) awaitDialog("Vibrating Wire Frequency Range").findViewById(R.id.port_2_end)).getText().toString());
    }

    @Test
    public void wifiLanAndVantagePointTabsReloadApplyAndAskBeforeLeaving() {
        connect(false);
        tab(2);
        // Counts mode replies first, so the wait needs the reply that follows the reload.
        int modes = replies("wf_mode");
        click(R.id.wifi_reload_config_button);
        // The reload sends get_wf, and the SSID field is filled from the gateway's reply.
        waitFor(() -> gw.commands.contains("ucom get_wf") && field(R.id.wifi_ssid_input).getText().toString().equals("site")
                && text(R.id.gateway_status).equals("Idle") && replies("wf_mode") > modes);
        idle();
        assertEquals("DHCP", ((Spinner) net.findViewById(R.id.wifi_ip_assignment_mode_dropdown)).getSelectedItem());
        // an edit left unapplied: leaving the tab asks, YES applies the form and its update command
        field(R.id.wifi_ssid_input).requestFocus();
        field(R.id.wifi_ssid_input).setText("plant");
        // Leaving the tab with the edit unapplied opens the unsaved-changes dialog.
        tab(3);
        // Counts mode replies again, because applying the form makes the gateway report its mode
        // once more.
        int reloaded = replies("wf_mode");
        press(dialog("Unsaved Wi-Fi Configuration!"), DialogInterface.BUTTON_POSITIVE);
        awaitDialog("Wi-Fi Configuration Complete!");
        // the mode's reply resets the form: let it in before the form is edited again
        waitFor(() -> replies("wf_mode") > reloaded);
        idle();
        assertEquals("plant", gw.props.get("xb_ssid"));
        assertTrue(gw.commands.contains("ucom wf_update"));
        assertFalse(gw.commands.contains("ucom wf_ip 0.0.0.0"));   // DHCP: no static fields
        // a static IP form is validated before anything is sent
        tab(2);
        ((Spinner) net.findViewById(R.id.wifi_ip_assignment_mode_dropdown)).setSelection(1);
        idle();
        // An octet of 300 is above 255, so the form is refused.
        field(R.id.wifi_ip_input).setText("10.0.0.300");
        int sentBefore = gw.commands.size();
        click(R.id.wifi_apply_config_button);
        dialog("Invalid IP!");
        // The refused form sends nothing at all.
        assertEquals(sentBefore, gw.commands.size());

        // LAN: switched on, then a static form applied
        tab(3);
        CompoundButton lan = net.findViewById(R.id.ethernet_switch);
        // Switching LAN on reveals its form once the gateway has answered.
        lan.setChecked(true);
        waitFor(() -> net.findViewById(R.id.ethernet_config_form).getVisibility() == View.VISIBLE && text(R.id.gateway_status).equals("Idle"));
        ((Spinner) net.findViewById(R.id.ethernet_ip_assignment_mode_dropdown)).setSelection(1);
        idle();
        field(R.id.ethernet_ip_input).setText("10.0.0.5");
        field(R.id.ethernet_network_gateway_input).setText("10.0.0.1");
        field(R.id.ethernet_dns_server_input).setText("10.0.0.1");
        field(R.id.ethernet_subnet_mask_input).setText("255.255.255.0");
        click(R.id.ethernet_apply_config_button);
        awaitDialog("Ethernet Configuration Complete!");
        assertEquals("10.0.0.5", gw.props.get("lan_ip"));
        // The chosen mode reaches the gateway as "Static".
        assertEquals("Static", gw.props.get("lan_mode"));
        assertTrue(gw.commands.contains("ucom lan_update"));

        // VantagePoint: reload shows the gateway's server, apply sends the form
        tab(5);
        click(R.id.cloud_reload_config_button);
        waitFor(() -> field(R.id.cloud_web_address_input).getText().toString().equals("127.0.0.1")
                && field(R.id.cloud_web_uri_input).getText().toString().equals("api") && text(R.id.gateway_status).equals("Idle")
                && field(R.id.cloud_web_port_input).getText().toString().equals("8000")
                && "1 hour".equals(((Spinner) net.findViewById(R.id.cloud_upload_interval_dropdown)).getSelectedItem()));
        field(R.id.cloud_web_username_input).setText("user");
        // a password with a space is refused before anything is sent
        field(R.id.cloud_web_password_input).setText("pa ss");
        click(R.id.cloud_apply_config_button);
        dialog("Incomplete Credentials!");
        field(R.id.cloud_web_password_input).setText("pass");
        ((Spinner) net.findViewById(R.id.cloud_upload_interval_dropdown)).setSelection(2);
        click(R.id.cloud_apply_config_button);
        awaitDialog("VantagePoint Configuration Complete!");
        assertTrue(gw.commands.contains("ucom gdp_static"));
        // The gateway stores the username and the password as one value separated by a space.
        assertEquals("user pass", gw.props.get("gdp_auth"));
        assertEquals("30", gw.props.get("xb_period"));
    }

    @Test
    public void lteTabReloadsAndAppliesTheCellularForm() {
        connect(true);
        TabLayout tabs = net.findViewById(R.id.tabs);
        assertEquals("Cellular", text(R.id.gateway_type));
        // The cellular gateway shows tab 4 and hides the Wi-Fi tab 2, the reverse of the Wi-Fi/LAN
        // gateway.
        assertEquals(0, tabs.getTabAt(4).view.getVisibility());
        assertEquals(8, tabs.getTabAt(2).view.getVisibility());
        waitFor(() -> text(R.id.cellular_iccid).equals("8901"));   // "ucom details2"
        tab(4);
        gw.props.put("apn", "m2m.example");
        click(R.id.cellular_reload_config_button);
        waitFor(() -> field(R.id.cellular_apn_input).getText().toString().equals("m2m.example") && text(R.id.gateway_status).equals("Idle"));
        field(R.id.cellular_apn_input).setText("iot.example");
        ((Spinner) net.findViewById(R.id.cellular_band_dropdown)).setSelection(4);
        click(R.id.cellular_apply_config_button);
        awaitDialog("Cellular Configuration Complete!");
        assertEquals("iot.example", gw.props.get("apn"));
        assertEquals("13", gw.props.get("band"));
    }

    @Test
    public void hiddenCommandExportsTheConfigurationAndImportsItBack() throws Exception {
        connect(false);
        click(R.id.enter_command_action_button);
        AlertDialog command = dialog("Enter Command");
        ((Spinner) command.findViewById(R.id.command_type_dropdown)).setSelection(2);
        ((EditText) command.findViewById(R.id.command_input_field)).setText("egg");
        press(command, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.export_config_button) != null);
        android.app.Dialog features = ShadowDialog.getLatestDialog();

        // export: the gateway's details are recorded for 45 s, then written encrypted
        features.findViewById(R.id.export_config_button).performClick();
        // The export file's name and folder are set when the export starts, before anything is
        // written.
        File file = net.getExportFile();
        // The file goes in a configurations folder, and its name contains the gateway id after a
        // fixed prefix.
        assertTrue(file.getPath(), file.getParent().endsWith("/configurations") && file.getName().startsWith("NetPoint_GW0001"));
        // each line of the details is taken in on its own thread: wait for every line asserted below
        later(2);
        waitFor(() -> exported("reading_interval=5 min", "bt=off", "muxs=off"));
        // 2 + 13 + 31 = 46 seconds of looper time in all, past the 45-second recording window, so
        // the file has been written before it is read.
        later(13);
        waitFor(() -> exported("ssid=site", "wf_key=secret"));
        later(31);
        String written = new String(Files.readAllBytes(file.toPath()));
        // The file holds exactly the text the screen encrypted.
        assertEquals(net.encrypted, written);
        // The plain SSID does not appear in the written file.
        assertFalse(written.contains("site"));
        assertTrue(net.decrypted, java.util.Arrays.asList(net.decrypted.split("\n")).containsAll(java.util.List.of("bt=off", "muxs=off", "wf_key=secret")));
        // Status lines are left out of the exported configuration.
        assertFalse(net.decrypted.contains("status="));

        // import: the chosen file is decrypted and sent back to a gateway set up differently
        gw.props.put("xb_ssid", "other");
        gw.props.put("bt", "on");
        features.findViewById(R.id.import_config_button).performClick();
        Intent chooser = shadowOf(net).getNextStartedActivityForResult().intent;
        // The file chooser is answered with the exported file's URI.
        shadowOf(net).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Importing sends many commands, so up to 60000 is allowed for the last one, the LAN
        // update.
        StandInHost.waitFor(() -> gw.commands.contains("ucom lan_update"), 60000);
        assertEquals("site", gw.props.get("xb_ssid"));
        assertEquals("off", gw.props.get("bt"));
        // The interval from the export goes back as "setp05", next to the Wi-Fi update.
        assertTrue(gw.commands.contains("setp05") && gw.commands.contains("ucom wf_update"));
    }

    @Test
    public void syncModeBeforeTheGatewayTypeAndTheCoordinatorsIntervalMenu() {
        // No gateway is connected; every input to the screen below comes from a broadcast.
        net = start(NetActivity.class, new Intent(app, NetActivity.class));
        // Without a gateway type the sync mode leaves the interval menu disabled.
        broadcast("sync_mode", "1");   // no gateway type yet
        assertFalse(net.findViewById(R.id.reading_interval_menu).isClickable());
        broadcast("mesh_device_type", "Coordinator");
        // The same sync mode sent after the coordinator type is applied: the label shows gateway
        // sync and the interval menu becomes clickable.
        broadcast("sync_mode", "1");
        assertEquals("Gateway Sync", text(R.id.sync_mode_label));
        assertTrue(net.findViewById(R.id.reading_interval_menu).isClickable());
    }
}
