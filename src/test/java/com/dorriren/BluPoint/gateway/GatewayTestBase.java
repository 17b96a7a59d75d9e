package com.dorriren.BluPoint.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.GatewayActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInGateway;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

/** Opens GatewayActivity (as its drawer item does) and connects it to a stand-in gateway. */
public abstract class GatewayTestBase extends AppTest {
    protected StandInGateway gateway;
    protected GatewayActivity activity;

    /**
     * BTService keeps its logs in static lists, filled from its parsing threads without a lock; the
     * screen replays them on start, so start each test with the empty logs of a fresh app.
     */
    @Before
    public void freshLogs() {
        for (List<SpannableStringBuilder> log : Arrays.asList(BTService.getLog(), BTService.getComboLog())) {
            if (log != null) log.clear();
        }
    }

    /** A stand-in gateway (LTE or Wi-Fi) for {@link #connect}; its properties may be changed first. */
    protected StandInGateway newGateway(boolean lte) {
        gateway = new StandInGateway("BluGate-0001", "00:11:22:33:44:55", lte);
        gateway.clock = LocalDateTime.now();
        return gateway;
    }

    protected void connect() {
        connect(false);
    }

    /** Puts the gateway in the air, opens the screen (rebuilt first if recreated) and connects through the device picker. */
    protected void connect(boolean recreated) {
        device(gateway);
        activity = start(GatewayActivity.class, null, recreated);
        click(R.id.bt_gateway_connect_button);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        ConnectActivity picker = start(ConnectActivity.class, pick.intent);
        firstRow(picker.findViewById(R.id.connect_item_recycler)).performClick();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        awaitText(R.id.id_value, gateway.id);
    }

    /**
     * Waits for the property poll that follows a Wi-Fi gateway's connection to reach its end, with
     * the replies that the tests read or change (each line is taken in on its own thread).
     */
    protected void awaitPoll() {
        gateway.props.put("lan_ip", "10.0.0.8");
        awaitText(R.id.active_lan_ip_value, "10.0.0.8");
        for (String line : new String[]{"<ssid=", "<utc=", "<wf_mode=", "<lan_mode=", "<wifi_ip="}) {
            awaitLog(line);
        }
    }

    /** Waits for a line of the gateway's to reach the connection log (after the value it carries). */
    protected void awaitLog(String line) {
        waitFor(() -> text(R.id.connection_log).contains(line));
    }

    /** Waits for a list to show a row and returns the first one. */
    protected static View firstRow(RecyclerView list) {
        waitFor(() -> !rows(list).isEmpty());
        return rows(list).get(0);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void awaitText(int id, String expected) {
        waitFor(() -> expected.equals(text(id)));
    }

    /** Waits until the stand-in has received every command, in any order. */
    protected void awaitCommands(String... commands) {
        try {
            waitFor(() -> gateway.commands.containsAll(Arrays.asList(commands)));
        } catch (AssertionError e) {
            throw new AssertionError("stand-in got " + gateway.commands, e);
        }
    }

    /** The dialog a row opened. */
    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses OK on the dialog a row opened. */
    protected static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The first view of a type in the dialog (its edit fields are made in code, without ids). */
    protected static <T extends View> T viewIn(AlertDialog d, Class<T> type) {
        return first(d.getWindow().getDecorView(), type);
    }

    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Types into the dialog's first edit field, then OK. */
    protected static void enter(String text) {
        viewIn(dialog(), EditText.class).setText(text);
        ok();
    }

    /** Checks the dialog's radio button with this label, then OK. */
    protected static void radio(String label) {
        RadioGroup group = viewIn(dialog(), RadioGroup.class);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            if (b.getText().toString().equals(label)) group.check(b.getId());
        }
        ok();
    }

    /** Picks an item of a single-choice dialog, then OK. */
    protected static void choose(int position) {
        ListView list = dialog().getListView();
        list.performItemClick(null, position, position);
        ok();
    }
}
