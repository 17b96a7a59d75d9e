/*
 * Drives the MeshPoint screen under Robolectric against a StandInGateway that setUp prepares as a
 * mesh device before each test. setUp builds and resumes MeshActivity, and tearDown pauses, stops
 * and destroys it. connect() goes through the connection button and ConnectActivity, then waits
 * until the cycle menu, device id, status, RSSI and every mesh detail key have come in. Tests then
 * push notifications or debug lines through the gateway object, or work controls and dialogs with
 * click, choose and press. They check labels, switches, dialog titles and the commands the gateway
 * recorded.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInGateway;
import com.dorriren.BluPoint.standin.StandInHost;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.AbstractMap;

public class MeshActivityTest extends AppTest {
    private ActivityController<MeshActivity> controller;
    private MeshActivity mesh;
    private StandInGateway gw;

    @Before
    public void setUp() {
        // Both mesh flags are set here; a test may still change the gateway's role or clock before
        // it calls connect().
        gw = new StandInGateway("MeshGW-0001", "00:11:22:33:44:55", true);
        gw.mesh = true;
        device(gw);
        // setup() runs create, start and resume, so the layout exists before any findViewById.
        controller = Robolectric.buildActivity(MeshActivity.class).setup();
        mesh = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is torn down in lifecycle order, then idled, so that work it posted while
        // stopping runs before the next test.
        controller.pause().stop().destroy();
        idle();
    }

    /**
     * Connects through the connection button and the device picker (the mesh gateway is listed
     * once the gateway filter is ticked), then waits for the mesh details.
     */
    private void connect() {
        // Counts are taken before clicking so that the wait below can tell fresh replies from
        // those of an earlier connection in the same test, as in
        // switchesAndMenusConfigureNodeAndCoordinator.
        java.util.Map<String, Integer> before = meshReplies();
        mesh.findViewById(R.id.bluetooth_connection_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(mesh).getNextStartedActivityForResult();
        ConnectActivity picker = start(ConnectActivity.class, pick.intent);
        rows(picker.findViewById(R.id.connect_item_recycler)).get(0).performClick();
        // MeshActivity is handed the picker's result directly, since the two activities were
        // started separately.
        shadowOf(mesh).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // each line of the details is taken in on its own thread: wait for every one of them
        StandInHost.waitFor(() -> "10 minutes".equals(choice(R.id.mesh_cycle_menu)) && "GW0001".equals(text(R.id.device_id))
                && "Idle".equals(text(R.id.device_status)) && text(R.id.bluetooth_rssi).contains("-60")
                && meshReplies().entrySet().stream().allMatch(e -> e.getValue() > before.get(e.getKey())), 10000);
        // One more idle after the last awaited reply, before the caller reads the screen.
        idle();
    }

    /** How many replies of each key of the mesh details the app has received. */
    private java.util.Map<String, Integer> meshReplies() {
        // Keys come from the gateway's meshProps, so a property added there is also waited for by
        // connect().
        return gw.meshProps.keySet().stream().collect(java.util.stream.Collectors.toMap(k -> k, this::replies));
    }

    private String text(int id) {
        return ((TextView) mesh.findViewById(id)).getText().toString();
    }

    /** Clicks a control that the screen has enabled. */
    private void click(int id) {
        View v = mesh.findViewById(id);
        // performClick runs a listener whether or not the view is clickable, so the enabled state
        // is asserted first.
        assertTrue(v.isClickable());
        v.performClick();
        idle();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(int button) {
        // Acts on whichever dialog is latest, so after a nested dialog opens, press answers the
        // nested one.
        dialog().getButton(button).performClick();
        idle();
    }

    private void waitForCommand(String command) {
        waitFor(() -> gw.commands.contains(command));
    }

    /** Picks an option of a popup menu's single-choice dialog and confirms it. */
    private void choose(int menu, int position) {
        click(menu);
        dialog().getListView().setItemChecked(position, true);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** The choice shown by a popup menu (its child 1). */
    private String choice(int menu) {
        return ((TextView) ((ViewGroup) mesh.findViewById(menu)).getChildAt(1)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CompoundButton) mesh.findViewById(id)).isChecked();
    }

    @Test
    public void connectShowsTheDeviceState() {
        connect();
        // The mesh status comes as a separate notification after connect, so it is pushed here and
        // idled before the checks.
        gw.notifyMeshStatus("Joined");
        idle();
        assertEquals("Connected", text(R.id.bluetooth_status));
        assertEquals("GW0001", text(R.id.device_id));
        assertEquals("Coordinator", text(R.id.device_role));
        assertEquals("Idle", text(R.id.device_status));
        assertEquals("Joined", text(R.id.mesh_status));
        assertEquals("Node Sync", text(R.id.sync_mode_label));
        assertEquals("High", text(R.id.radio_tx_power));
        assertEquals("3.65", text(R.id.voltage));
        // RSSI -60 is shown together with the word Good.
        assertEquals("-60 Good", text(R.id.bluetooth_rssi));
        // All three switches start on.
        assertTrue(checked(R.id.radio_900mhz_switch) && checked(R.id.bluetooth_scanner_switch)
                && checked(R.id.instrument_reader_switch));
        assertEquals("5 minutes", choice(R.id.reading_interval_menu));
        assertEquals("5 readings", choice(R.id.max_readings_menu));
        assertEquals("High", choice(R.id.radio_tx_power_menu));
        assertEquals("2", choice(R.id.mesh_id_menu));
        assertEquals("10 minutes", choice(R.id.mesh_cycle_menu));
        assertEquals("Node Sync", choice(R.id.mesh_sync_menu));
    }

    @Test
    public void nodesAndReadingsAreListedAndCounted() {
        connect();
        // The node line carries an address of eight hex bytes and a final field 7. Both readings
        // come from that address, with instruments 123451789 and 987654321.
        gw.notifyNode("N 0 13 a2 0 41 5c 1f 3 7");
        gw.notifyMeshReading("0 13 a2 0 41 5c 1f 3 1.2 3.61 1 2024/05/06 07:08:09 123451789 12.345 mm");
        gw.notifyMeshReading("0 13 a2 0 41 5c 1f 3 1.2 3.61 2 2024/05/06 07:08:10 987654321 4.5 mm");
        idle();
        assertEquals("2", text(R.id.node_count));
        assertEquals("2", text(R.id.instrument_count));
        assertEquals("2", text(R.id.readings_count));
        ExpandableListAdapter nodes = ((ExpandableListView) mesh.findViewById(R.id.nodes_accordion_menu)).getExpandableListAdapter();
        // Group 0 is the address with each byte padded to two hex digits and joined, so 0, 13, a2,
        // 0, 41, 5c, 1f, 3 become 0013a200415c1f03; group 1 is the trailing 7.
        assertEquals("0013a200415c1f03", nodes.getGroup(0));
        assertEquals("7", nodes.getGroup(1));
        // Child 2 of group 0 pairs the label Instruments with a numbered list of both ids, one per
        // line.
        assertEquals(new AbstractMap.SimpleEntry<>("Instruments", "1. 123451789\n2. 987654321"), nodes.getChild(0, 2));
        TabLayout tabs = mesh.findViewById(R.id.tabs);
        // Selecting tab 2 shows its page and hides page 0.
        tabs.selectTab(tabs.getTabAt(2));
        assertEquals(View.VISIBLE, mesh.findViewById(R.id.tab_page_2).getVisibility());
        assertEquals(View.GONE, mesh.findViewById(R.id.tab_page_0).getVisibility());
    }

    @Test
    public void commandsReachTheNode() {
        gw.meshRole = 1;
        // Role 1 makes the gateway report itself as a node, and a clock an hour behind makes the
        // time check ask for an update.
        gw.clock = LocalDateTime.now().minusHours(1);
        connect();
        assertEquals("Node", text(R.id.device_role));

        click(R.id.update_time_action_button);
        // The time check answers from another thread, so its dialog is awaited by title.
        // Confirming it leads to a second dialog saying the time is up to date, and the gateway
        // then has "ucom utc +00,00".
        waitFor(() -> dialog() != null && "Time Update Needed!".equals(shadowOf(dialog()).getTitle()));
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Time is up-to-date!".equals(shadowOf(dialog()).getTitle()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(gw.commands.contains("ucom utc +00,00"));

        click(R.id.firmware_version_action_button);
        waitFor(() -> "Firmware Version".equals(shadowOf(dialog()).getTitle()));
        // The firmware dialog shows the gateway's version string followed by CRLF.
        assertEquals(gw.version + "\r\n", shadowOf(dialog()).getMessage().toString());

        click(R.id.enter_command_action_button);
        ((EditText) dialog().findViewById(R.id.command_input_field)).setText("bt off");
        // The raw command "bt off" turns the scanner switch off once the gateway's reply is
        // handled.
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !checked(R.id.bluetooth_scanner_switch));

        click(R.id.reset_hardware_action_button);
        // Reset asks for confirmation before "ucom reset_node" is sent.
        press(AlertDialog.BUTTON_POSITIVE);
        waitForCommand("ucom reset_node");

        click(R.id.read_instrument_action_button);
        // While the instrument read runs, the status shows it and reset is disabled; the debug
        // lines below end that state.
        waitFor(() -> "Read Instrument".equals(text(R.id.device_status)));
        assertTrue(!mesh.findViewById(R.id.reset_hardware_action_button).isClickable());
        // status=0 and bt=on bring the status back to Idle and the scanner switch back on.
        gw.debug("status=0");
        gw.debug("bt=on");
        waitFor(() -> "Idle".equals(text(R.id.device_status)) && checked(R.id.bluetooth_scanner_switch));

        click(R.id.scan_bluetooth_action_button);
        // The scan status counts down from 20 on the main looper's clock, one step per second, and
        // returns to Idle once 20 more seconds have passed.
        waitFor(() -> "BT Scanning 20...".equals(text(R.id.device_status)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("BT Scanning 19...", text(R.id.device_status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("Idle", text(R.id.device_status));
    }

    @Test
    public void switchesAndMenusConfigureNodeAndCoordinator() {
        gw.meshRole = 1;
        connect();
        // Turning off the scanner, reader and radio disables the scan and read buttons and the TX
        // power menu, and sets bt, muxs and mesh to off on the gateway.
        click(R.id.bluetooth_scanner_switch);
        click(R.id.instrument_reader_switch);
        click(R.id.radio_900mhz_switch);
        waitFor(() -> !mesh.findViewById(R.id.scan_bluetooth_action_button).isClickable()
                && !mesh.findViewById(R.id.read_instrument_action_button).isClickable()
                && !mesh.findViewById(R.id.radio_tx_power_menu).isClickable());
        assertEquals("offoffoff", gw.meshProps.get("bt") + gw.meshProps.get("muxs") + gw.meshProps.get("mesh"));
        // Interval item 0 is 1 minute, max-readings item 3 is 10 readings and mesh-id item 4 shows
        // as 4.
        choose(R.id.reading_interval_menu, 0);
        choose(R.id.max_readings_menu, 3);
        choose(R.id.mesh_id_menu, 4);
        waitFor(() -> "4".equals(text(R.id.mesh_id)) && "10 readings".equals(choice(R.id.max_readings_menu)));
        assertEquals("1 minute", choice(R.id.reading_interval_menu));
        assertEquals("1", gw.interval);

        // Clicking the connection button while connected disconnects. The role is then set to 0
        // and connect() runs again against fresh reply counts.
        click(R.id.bluetooth_connection_button);
        waitFor(() -> "Disconnected".equals(text(R.id.bluetooth_status)));
        gw.meshRole = 0;
        connect();
        click(R.id.mesh_sync_menu);
        AlertDialog sync = dialog();
        // The help mark opens its own dialog over the sync dialog, so the sync dialog is kept in a
        // local and answered directly once the help is closed.
        sync.findViewById(R.id.mesh_sync_title_question_mark).performClick();
        assertEquals("What do the modes mean?", shadowOf(dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // Sync item 1 is Gateway Sync and TX power item 1 is Low; as coordinator, the reading
        // interval menu stays enabled.
        sync.getListView().setItemChecked(1, true);
        sync.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        choose(R.id.radio_tx_power_menu, 1);
        waitFor(() -> "Gateway Sync".equals(text(R.id.sync_mode_label)) && "Low".equals(text(R.id.radio_tx_power)));
        assertTrue(mesh.findViewById(R.id.reading_interval_menu).isClickable());

        click(R.id.mesh_cycle_menu);
        // The cycle dialog shows the current 10 minutes. Choosing cycle item 3 and wake item 0
        // sends "ucom sleeptime 890" and "ucom waketime 10".
        assertEquals("10 minutes", ((TextView) dialog().findViewById(R.id.current_mesh_cycle_label)).getText().toString());
        ((Spinner) dialog().findViewById(R.id.pending_mesh_cycle_dropdown)).setSelection(3);
        ((Spinner) dialog().findViewById(R.id.pending_mesh_wake_duration_dropdown)).setSelection(0);
        press(AlertDialog.BUTTON_POSITIVE);
        waitForCommand("ucom sleeptime 890");
        assertTrue(gw.commands.contains("ucom waketime 10"));
    }
}
