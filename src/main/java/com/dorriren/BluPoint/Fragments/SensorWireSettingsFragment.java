/*
 * Shows a vertical list of wire ports backed by SensorWireSettingsAdapter, with a status line that
 * follows a settings request sent over Bluetooth. wireConnected waits one second on a background
 * thread, sends "ucom freq" through BTService, then sets the status to "Requesting settings..." on
 * the UI thread. Each reply passed to wirePropUpdate is parsed into port, type and alias and
 * handed to the adapter. The activity field is shared by these paths; when the no-argument
 * constructor was used, it is filled in during onCreate.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.GatewayActivity;
import com.dorriren.BluPoint.R;

public class SensorWireSettingsFragment extends Fragment {

    /**
     * Host activity used to send commands and to find the status view; set by the constructor or,
     * failing that, in onCreate.
     */
    Activity activity;

    public SensorWireSettingsFragment() {
    }

    public SensorWireSettingsFragment(Activity activity) {
        this.activity = activity;
    }

    private RecyclerView recyclerView;
    SensorWireSettingsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity passed to the constructor is kept; getActivity() is used only when none was
        // given, such as after the system recreates the fragment with the empty constructor.
        if (activity == null) {
            activity = getActivity();
        }
    }

    /**
     * Recursively walks a view tree and sets the start padding of every ViewGroup that has
     * children to 0, keeping its top, end and bottom padding. Null and non-group views return at
     * once, and a group with no children keeps its padding because the call sits inside the loop.
     */
    private void setZeroPaddingToLayoutChildren(View view) {
        if (view == null || !(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            setZeroPaddingToLayoutChildren(viewGroup.getChildAt(index));
            viewGroup.setPaddingRelative(0, viewGroup.getPaddingTop(), viewGroup.getPaddingEnd(), viewGroup.getPaddingBottom());
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.fragment_sensor_wire_settings, container, false);
        recyclerView = v.findViewById(R.id.wire_port_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created here, so wirePropUpdate must not be called before onCreateView
        // has run.
        adapter = new SensorWireSettingsAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void wireConnected() {
        // Runs off the UI thread because of the one-second sleep; any exception, an interrupt
        // included, ends the thread quietly and leaves the status unchanged.
        Thread xbeeThread = new Thread(() -> {
            try {
                Thread.sleep(1000);
                if(activity instanceof GatewayActivity){
                    BTService.startActionSendCommand(activity,  "ucom freq");
                } else {
                    BTService.startActionSendCommand(activity, "ucom freq");
                }
                // The status view may only be changed on the UI thread, so freqSent is posted
                // through runOnUiThread.
                activity.runOnUiThread(this::freqSent);
            } catch (Exception ignored) {

            }
        });
        xbeeThread.start();
    }

    /**
     * Expects a comma-separated "port,type,alias" string of integers; for example "3,12,5" gives
     * updatePort(3, 12, 5). Fewer than three fields throws ArrayIndexOutOfBoundsException, a
     * non-number throws NumberFormatException, and extra fields are ignored. The status reads
     * "Ready!" before parsing starts, so it changes even when parsing fails.
     */
    public void wirePropUpdate(String props) {
        TextView status = activity.findViewById(R.id.wire_status);
        status.setText("Ready!");

        Log.d("SWSF", "wireUpdate: "+props);
        String[] s = props.split(",");
        int port = Integer.parseInt(s[0]);
        int type = Integer.parseInt(s[1]);
        int alias = Integer.parseInt(s[2]);
        adapter.updatePort(port, type, alias);
    }

    public void freqSent() {
        TextView status = activity.findViewById(R.id.wire_status);
        status.setText("Requesting settings...");
    }

}
