/*
 * Drives the gateway setup wizard against a Wi-Fi StandInGateway. The gateway screen starts the
 * wizard for result, and the test steps through its pages. It runs a Wi-Fi scan through
 * GatewayScanActivity and passes each activity's result back with receiveResult. It then checks
 * the ucom commands the gateway received and the values the gateway screen shows.
 */
package com.dorriren.BluPoint.gateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorriren.BluPoint.GWSetupWizard.GWSetupWizard;
import com.dorriren.BluPoint.GatewayScanDialog.GatewayScanActivity;
import com.dorriren.BluPoint.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class GWSetupWizardTest extends GatewayTestBase {
    /**
     * Built from the intent the gateway screen started.
     */
    private GWSetupWizard wizard;

    private void next() {
        wizard.findViewById(R.id.wiz_next_button).performClick();
        // Advances the main looper's clock by a second so work the click posted, such as showing
        // the next page, runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void type(int id, String text) {
        ((EditText) wizard.findViewById(id)).setText(text);
    }

    @Test
    public void setupWizardWithTheWiFiScanFillsTheStatusPage() {
        // The one network the scan lists. Its "WPA2" and "Plant Net" reappear below.
        newGateway(false).networks.add(new String[]{"6", "WPA2", "-58", "Plant Net"});
        connect();
        awaitPoll();
        click(R.id.setup_wizard_button);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        wizard = Robolectric.buildActivity(GWSetupWizard.class, started.intent).setup().get();
        next();
        type(R.id.wiz_vp_addr, "vp.example.com:8080/iot");
        wizard.findViewById(R.id.wiz_ul_freq_select).performClick();
        // choose(3) picks the fourth item. Here the upload pick is sent as "ucom xb_period 60",
        // and the log pick shows as "1 hour".
        choose(3);
        wizard.findViewById(R.id.wiz_log_freq_select).performClick();
        choose(3);
        next();
        type(R.id.vp_user_name, "user");
        type(R.id.vp_password, "secret");
        next();
        wizard.findViewById(R.id.scan_btn).performClick();
        ShadowActivity.IntentForResult scanStarted = shadowOf(wizard).getNextStartedActivityForResult();
        GatewayScanActivity scan = Robolectric.buildActivity(GatewayScanActivity.class, scanStarted.intent).setup().get();
        // Picking the only network ends the scan with a result the wizard reads.
        firstRow(scan.findViewById(R.id.scan_recycler)).performClick();
        shadowOf(wizard).receiveResult(scanStarted.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals("WPA2", ((TextView) wizard.findViewById(R.id.wiz_wifi_encrypt)).getText().toString());
        type(R.id.wiz_wifi_pass, "pw123");
        // The last page labels its next button Finish.
        assertEquals("Finish", ((TextView) wizard.findViewById(R.id.wiz_next_button)).getText().toString());
        next();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        // WPA2 goes out as xb_ee 2, and the server setting is split into domain and port.
        awaitCommands("ucom xb_scan", "ucom xb_ssid Plant Net", "ucom xb_ee 2", "ucom xb_pk pw123",
                "ucom gdp_domain vp.example.com", "ucom gdp_port 8080", "ucom gdp_auth user secret",
                "ucom xb_period 60", "setp01");
        assertEquals("Plant Net", text(R.id.wifi_ssid_value));
        assertEquals("1 hour", text(R.id.read_interval_value));
        awaitText(R.id.gdp_ip_value, "vp.example.com:8080/iot");
    }
}
