package com.dorriren.BluPoint.gateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.GatewayActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInGateway;
import com.dorriren.BluPoint.standin.StandInHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Opens GatewayActivity (as its drawer item does) and connects it to a stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {
    protected StandInGateway gateway;
    protected GatewayActivity activity;

    @Before
    public void startHost() {
        StandInHost.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Registers a stand-in gateway (LTE or Wi-Fi), opens the screen and connects through the picker. */
    protected void connect(boolean lte) {
        gateway = new StandInGateway("BluGate-0001", "00:11:22:33:44:55", lte).register();
        activity = Robolectric.buildActivity(GatewayActivity.class).setup().get();
        StandInHost.idle();
        click(R.id.bt_gateway_connect_button);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        ConnectActivity picker = Robolectric.buildActivity(ConnectActivity.class, pick.intent).setup().get();
        StandInHost.waitFor(() -> {
            RecyclerView list = picker.findViewById(R.id.connect_item_recycler);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            return list.getChildCount() > 0;
        }, 5000);
        ((RecyclerView) picker.findViewById(R.id.connect_item_recycler)).getChildAt(0).performClick();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        StandInHost.waitFor(() -> gateway.id.equals(text(R.id.id_value)), 5000);
    }

    protected void click(int id) {
        View v = activity.findViewById(id);
        v.performClick();
        StandInHost.idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the stand-in has received the command. */
    protected void awaitCommand(String command) {
        StandInHost.waitFor(() -> gateway.commands.contains(command), 5000);
    }

    protected static void assertText(String expected, TextView view) {
        assertEquals(expected, view.getText().toString());
    }

    static Intent intentOf(ShadowActivity.IntentForResult r) {
        return r.intent;
    }
}
