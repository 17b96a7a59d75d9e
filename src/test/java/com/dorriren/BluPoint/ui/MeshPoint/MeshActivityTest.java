package com.dorriren.BluPoint.ui.MeshPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInGateway;
import com.dorriren.BluPoint.standin.StandInHost;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.AbstractMap;

@RunWith(RobolectricTestRunner.class)
public class MeshActivityTest {
    private ActivityController<MeshActivity> controller;
    private MeshActivity mesh;
    private StandInGateway gw;

    @Before
    public void setUp() {
        StandInHost.start();
        gw = new StandInGateway("MeshGW-0001", "00:11:22:33:44:55", true);
        gw.mesh = true;
        gw.register();
        controller = Robolectric.buildActivity(MeshActivity.class).setup();
        mesh = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        StandInHost.idle();
    }

    /** Connects through the connection button and the device picker, then waits for mesh_details. */
    private void connect() {
        mesh.findViewById(R.id.bluetooth_connection_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(mesh).getNextStartedActivityForResult();
        assertEquals(ConnectActivity.class.getName(), pick.intent.getComponent().getClassName());
        BTService.startActionStartScan(mesh);
        StandInHost.idle();
        shadowOf(mesh).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("uuid", gw.address));
        StandInHost.waitFor(() -> "2".equals(text(R.id.mesh_id)), 10000);
    }

    private String text(int id) {
        return ((TextView) mesh.findViewById(id)).getText().toString();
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
        gw.notifyMeshStatus("Joined");
        StandInHost.idle();
        assertEquals("Connected", text(R.id.bluetooth_status));
        assertEquals("GW0001", text(R.id.device_id));
        assertEquals("Coordinator", text(R.id.device_role));
        assertEquals("Idle", text(R.id.device_status));
        assertEquals("Joined", text(R.id.mesh_status));
        assertEquals("Node Sync", text(R.id.sync_mode_label));
        assertEquals("High", text(R.id.radio_tx_power));
        assertEquals("3.65", text(R.id.voltage));
        assertEquals("-60 Good", text(R.id.bluetooth_rssi));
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
        gw.notifyNode("N 0 13 a2 0 41 5c 1f 3 7");
        gw.notifyMeshReading("0 13 a2 0 41 5c 1f 3 1.2 3.61 1 2024/05/06 07:08:09 123451789 12.345 mm");
        gw.notifyMeshReading("0 13 a2 0 41 5c 1f 3 1.2 3.61 2 2024/05/06 07:08:10 987654321 4.5 mm");
        StandInHost.idle();
        assertEquals("2", text(R.id.node_count));
        assertEquals("2", text(R.id.instrument_count));
        assertEquals("2", text(R.id.readings_count));
        ExpandableListAdapter nodes = ((ExpandableListView) mesh.findViewById(R.id.nodes_accordion_menu)).getExpandableListAdapter();
        assertEquals("0013a200415c1f03", nodes.getGroup(0));
        assertEquals("7", nodes.getGroup(1));
        assertEquals(new AbstractMap.SimpleEntry<>("Instruments", "1. 123451789\n2. 987654321"), nodes.getChild(0, 2));
        TabLayout tabs = mesh.findViewById(R.id.tabs);
        tabs.selectTab(tabs.getTabAt(2));
        assertEquals(View.VISIBLE, mesh.findViewById(R.id.tab_page_2).getVisibility());
        assertEquals(View.GONE, mesh.findViewById(R.id.tab_page_0).getVisibility());
    }
}
