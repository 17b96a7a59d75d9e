package com.dorriren.BluPoint.gateway;

import static org.junit.Assert.assertEquals;

import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInHost;

import org.junit.Test;

public class GatewayActivityTest extends GatewayTestBase {

    @Test
    public void connectsAndReadsTheWiFiGateway() {
        connect(false);
        StandInHost.waitFor(() -> "site".equals(text(R.id.wifi_ssid_value)), 8000);
        assertEquals("Active", text(R.id.gateway_status));
        assertEquals("3.65", text(R.id.battery_value));
    }
}
