/*
 * Robolectric tests of GatewayActivity connected to a StandInGateway. They use GatewayTestBase's
 * helpers to click settings rows, fill the dialogs and press OK. Each test checks the ucom
 * commands the gateway received, in any order, and the values the screen shows once replies come
 * back. Replies are taken in off the main thread, so values are awaited rather than read at once.
 * The tests cover Wi-Fi and LTE gateways, the wire tab and the debug page.
 */
package com.dorriren.BluPoint.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.SwitchCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dorriren.BluPoint.R;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class GatewayActivityTest extends GatewayTestBase {

    /**
     * Its item count shows which tabs the gateway's type enabled.
     */
    private AHBottomNavigation tabs() {
        return activity.findViewById(R.id.bottom_navigation);
    }

    @Test
    public void aRecreatedScreenShowsTheGatewayOnItsRestoredPages() {
        // xb_period 120 must still show as "2 hours" after connect(true) rebuilds the screen.
        newGateway(false).props.put("xb_period", "120");
        connect(true);
        awaitPoll();
        awaitText(R.id.upload_interval_value, "2 hours");
    }

    @Test
    public void connectsAndReadsTheWiFiGateway() {
        newGateway(false).props.put("wf_ip", "10.0.0.7");
        gateway.props.put("utc", "+05:30");
        gateway.props.put("xb_period", "120");
        connect();
        awaitText(R.id.read_interval_value, "5 minutes");
        awaitText(R.id.battery_value, "3.65");
        waitFor(() -> text(R.id.rssi_value).endsWith("Good"));
        // the details ("Active") and the status the gateway announces ("0 - Idle") race for the label
        waitFor(() -> List.of("Active", "0 - Idle").contains(text(R.id.gateway_status)));
        // A Wi-Fi gateway gets two tabs. The LTE gateway in mode "13" below gets three.
        assertEquals(2, tabs().getItemsCount());
        awaitPoll();
        awaitText(R.id.upload_interval_value, "2 hours");
        awaitText(R.id.gdp_ip_value, "127.0.0.1:8000/api");
        awaitText(R.id.wifi_static_ip_value, "10.0.0.7");
        Spinner utc = activity.findViewById(R.id.spinner_utc_time);
        assertEquals("site", text(R.id.wifi_ssid_value));
        assertEquals("+05:30", utc.getSelectedItem());
        // what the gateway reports is shown, not sent back; the user's pick is sent once
        utc.setSelection(15);
        awaitCommands("ucom utc +01,00");
        idle();
        // (Robolectric's spinner calls its listener twice for one pick)
        assertEquals(List.of("ucom utc +01,00"), new ArrayList<>(gateway.commands).stream()
                .filter(c -> c.matches("ucom (utc|wf_mode|lan_mode) .*")).distinct().collect(Collectors.toList()));
        assertEquals("+01:00", utc.getSelectedItem());
        // the mode row switches to DHCP (wf_mode 1); OK on the upload dialog keeps the 2 hours shown
        click(R.id.wifi_mode);
        click(R.id.upload_interval);
        ok();
        awaitCommands("ucom wf_mode 1", "ucom xb_period 120");
    }

    @Test
    public void aWireCapableLteGatewayGetsTheWireTab() {
        newGateway(true).gatewayMode = "13";
        // Port 3's span as "start,range". It shows in row 2, because rows count from 0.
        gateway.props.put("vw_port3_range", "750,2300");
        connect();
        assertEquals(3, tabs().getItemsCount());
        RecyclerView ports = activity.findViewById(R.id.wire_port_recycler);
        // each port's line is taken in on its own thread: port 2's span goes out with its new start
        waitFor(() -> text(R.id.wire_status).equals("Ready!")
                && ((TextView) rows(ports).get(2).findViewById(R.id.wire_range_value)).getText().toString().equals("2300")
                && ((TextView) rows(ports).get(1).findViewById(R.id.wire_range_value)).getText().toString().equals("5600"));
        assertEquals("750", ((TextView) rows(ports).get(2).findViewById(R.id.wire_start_value)).getText().toString());
        // Editing port 2's start sends its number, the new start and its current range 5600, then
        // "time". The gateway then stores the new pair.
        rows(ports).get(1).findViewById(R.id.wire_start_container).performClick();
        enter("550");
        awaitCommands("ucom freq 2 550 5600", "time");
        waitFor(() -> "550,5600".equals(gateway.props.get("vw_port2_range")));
    }

    @Test
    public void settingsRowsOfAnLteGateway() {
        newGateway(true);
        connect();
        click(R.id.gateway_gdp_ip);
        viewIn(dialog(), SwitchCompat.class).setChecked(true);   // domain name, not static IP
        // The entry is split into gdp_domain, gdp_port 8080 and gdp_res iot.
        enter("vp.example.com:8080/iot");
        click(R.id.vp_creds);
        ((EditText) dialog().findViewById(R.id.vp_user_name)).setText("user");
        ((EditText) dialog().findViewById(R.id.vp_password)).setText("secret");
        ok();
        click(R.id.lte_apn);
        // The APN goes out with AN in front, in an xbee command.
        enter("iot.apn");
        click(R.id.lte_band);
        // Item 2 of the band list is sent and shown as 5.
        choose(2);
        click(R.id.read_interval);
        // "1 hour" as the read interval is sent as setp01, as in the wizard.
        radio("1 hour");
        click(R.id.upload_interval);
        choose(3);
        // The RSSI box asks the gateway for the signal, which comes back as -70.
        click(R.id.lte_rssi_box);
        click(R.id.upload_switch);
        awaitCommands("ucom gdp_domain vp.example.com", "ucom gdp_port 8080", "ucom gdp_res iot",
                "ucom gdp_auth user secret", "ucom xbee ANiot.apn", "ucom band 5", "setp01", "ucom xb_period 60",
                "ucom upload off");
        awaitText(R.id.gdp_ip_value, "vp.example.com:8080/iot");
        assertEquals("5", text(R.id.lte_band_value));
        assertTrue(text(R.id.upload_interval_value).startsWith("1 hour"));
        awaitText(R.id.lte_rssi_value, "-70");
        awaitLog("<upload=off");   // its receiver needs the link: let it in before the test hangs up
        assertFalse(((SwitchCompat) activity.findViewById(R.id.upload_switch)).isChecked());
    }

    @Test
    public void settingsRowsOfAWiFiGateway() {
        newGateway(false);
        connect();
        awaitPoll();
        click(R.id.wifi_encryption);
        radio("WPA");
        click(R.id.wifi_ssid);
        enter("plant");
        click(R.id.wifi_password);
        enter("pw123");
        ((Spinner) activity.findViewById(R.id.spinner_wifiip_assignment)).setSelection(1);
        idle();
        click(R.id.wifi_static_ip);
        enter("10.0.0.9");
        ((Spinner) activity.findViewById(R.id.spinner_utc_time)).setSelection(22);
        // The update button ends the batch with update_changes.
        click(R.id.update_button);
        awaitCommands("ucom xb_ee 1", "ucom xb_ssid plant", "ucom xb_pk pw123", "ucom utc +05,30",
                "ucom wf_ip 10.0.0.9", "ucom wf_mode 0", "ucom lan_mode 1", "ucom update_changes");
        // The static address entered is shown as the active one.
        assertEquals("10.0.0.9", text(R.id.active_wifi_value));
        assertEquals("plant", text(R.id.wifi_ssid_value));
    }

    @Test
    public void debugPage() {
        newGateway(false);
        connect();
        // Tab 1 is the debug page.
        tabs().setCurrentItem(1);
        idle();
        assertTrue(activity.findViewById(R.id.dbg_button_1).isEnabled());
        click(R.id.lte_upload_btn);
        click(R.id.bt_scan_btn);
        click(R.id.dbg_button_1);
        click(R.id.dbg_button_4);
        ((EditText) dialog().findViewById(R.id.command)).setText("+CSQ");
        ok();
        click(R.id.dbg_button_13);
        ((EditText) dialog().findViewById(R.id.command)).setText("ver");
        ((CheckBox) dialog().findViewById(R.id.ucom_command_checkbox)).setChecked(true);
        ok();
        click(R.id.dbg_button_10);
        awaitCommands("ucom upload on", "ucom bt on", "ucom xb_on", "ucom AT+CSQ", "ucom ver", "ucom scan");
        awaitText(R.id.debug_gateway_status, "1 - Scanning Bluetooth");   // the scan's status, before the test hangs up
        awaitText(R.id.bt_scan_status, "On");
        awaitText(R.id.lte_upload_status, "On");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btscan_timer_box).getVisibility());
        // After 5 s the scan timer reads 15 seconds. After 16 s more, 21 in all, the timer box is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("15 seconds.", text(R.id.btscan_timer_value));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(View.GONE, activity.findViewById(R.id.btscan_timer_box).getVisibility());
    }
}
