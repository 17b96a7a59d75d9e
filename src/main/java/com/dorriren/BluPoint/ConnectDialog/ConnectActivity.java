/*
 * Shows a dialog-styled screen that lists nearby Bluetooth LE devices and returns the uuid of the
 * one the user taps. onCreate connects the filter controls to a ConnectAdapter, presets filters
 * from the "type" extra, registers a receiver for discovery broadcasts, and then starts the
 * permission chain. requestPerms takes the API 31+ Bluetooth-permission path or the older location
 * path. Each grant arrives in onRequestPermissionsResult and leads to beginScan, which either asks
 * the user to turn Bluetooth on or tells BTService to start scanning. A tap ends with RESULT_OK, a
 * refused permission ends with RESULT_CANCELED, and onDestroy stops the scan.
 */
package com.dorriren.BluPoint.ConnectDialog;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.ReturnInterface;

import java.util.HashMap;

/**
 * Implementing ReturnInterface is required because ConnectAdapter casts its Context to it and
 * calls onClickEvent when a row is tapped.
 */
public class ConnectActivity extends AppCompatActivity implements ReturnInterface {

    /**
     * Request codes must stay distinct. The first two come back through onActivityResult and the
     * rest through onRequestPermissionsResult, and both switch on these values.
     */
    private static final int REQUEST_ENABLE_BT = 12;
    private static final int LOCATION_SETTINGS_CHANGED = 150;
    private static final int PERMISSION_REQUEST_LOCATION = 13;
    private static final int PERMISSION_REQUEST_BACKGROUND_LOCATION = 18;
    private static final int PERMISSION_BLUETOOTH = 200;

    private ConnectAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read from the "type" extra, which defaults to 0. A value of 100 presets the instrument
     * filter, 200 the logger filter, and 300 both the logger and gateway filters; any other value
     * leaves every filter off.
     */
    private Integer type;
    /**
     * Registered in onCreate and unregistered on each path that finishes the activity, then
     * unregistered again in onDestroy, where the second attempt's exception is caught.
     */
    private BroadcastReceiver btEventReciever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the dialog window closes the activity without calling setResult, so the
        // caller gets the default RESULT_CANCELED.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_connect);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ((Button) findViewById(R.id.enable_location_button)).setOnClickListener((View v) -> {
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The request code makes onActivityResult recheck the location state when the user
            // returns from the settings screen.
            startActivityForResult(i, LOCATION_SETTINGS_CHANGED);
        });
        ((LinearLayout) findViewById(R.id.filter_parent)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        ((Button) findViewById(R.id.location_details_button)).setOnClickListener((View v) -> {
            AlertDialog dialog = new AlertDialog.Builder(ConnectActivity.this).create();
            dialog.setTitle("Location Service");
            dialog.setMessage("Your device may require the Location service to be enabled in order to scan for Bluetooth LE devices." +
                    " If you are sure that there are devices advertising in range and you do not see them, enable it." +
                    " You may restrict other applications from knwoing your location by denying them Location permissions in Android Settings.");
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok), (DialogInterface dialogInterface, int i) -> {
                dialog.dismiss();
            });
            dialog.show();
        });
        ((Button) findViewById(R.id.filter_button)).setOnClickListener((l) -> adapter.filterResults());
        ((CheckBox) findViewById(R.id.inst_check)).setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            adapter.setInst(isChecked);
        });
        ((CheckBox) findViewById(R.id.logger_check)).setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            adapter.setLog(isChecked);
        });
        ((CheckBox) findViewById(R.id.gateway_check)).setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            adapter.setGate(isChecked);
        });
        ((EditText) (findViewById(R.id.name_text))).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every keystroke, so the adapter always holds the full current text. An
                // empty field turns the name filter off.
                adapter.setNameContains(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((EditText) (findViewById(R.id.mac_addr))).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter uppercases this text and looks for it inside each device's uuid.
                adapter.setMac(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.scan_filters).setOnClickListener((l) -> {
            LinearLayout v = (LinearLayout) findViewById(R.id.filter_options);
            // GONE, unlike INVISIBLE, also frees the panel's space in the layout.
            v.setVisibility(v.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });

        AppCompatSeekBar minRssiSeekBar = findViewById(R.id.min_rssi);
        minRssiSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                ((TextView) findViewById(R.id.rssi_scan_value)).setText(Integer.toString(i));
                // The progress value is used directly as the minimum RSSI. The adapter ignores the
                // threshold when it is -100 or lower.
                adapter.setMinRssi(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //Location Services Not Enabled
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The bar holds the settings and details buttons wired above. It stays hidden while
        // location is on.
        if (!LocationManagerCompat.isLocationEnabled(manager)) {
            ((LinearLayout) findViewById(R.id.location_bar)).setVisibility(View.VISIBLE);
        }

        recyclerView = findViewById(R.id.connect_item_recycler) ;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is created after the listeners above, but those listeners only run on user
        // input, so the adapter exists before any of them can fire.
        adapter = new ConnectAdapter(ConnectActivity.this);
        recyclerView.setAdapter(adapter);

        type = getIntent().getIntExtra("type", 0);
        // Example: a caller passing type 100 opens the list with only devices whose
        // InstrumentService entry is "true", and the matching checkbox is shown ticked.
        if (type == 100) {
            adapter.setInst(true);
            ((CheckBox) findViewById(R.id.inst_check)).setChecked(true);
        }
        if (type == 200) {
            adapter.setLog(true);
            ((CheckBox) findViewById(R.id.logger_check)).setChecked(true);
        }
        if (type == 300) {
            // With loggers and gateways both selected and instruments not, the adapter also hides
            // devices named BluLink or BluTilt.
            adapter.setLog(true);
            adapter.setGate(true);
            ((CheckBox) findViewById(R.id.logger_check)).setChecked(true);
            ((CheckBox) findViewById(R.id.gateway_check)).setChecked(true);
        }
        btEventReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the discovery action is handled. The filter registered below delivers no
                // other action.
                switch (intent.getAction()) {
                    case "com.dorriren.bluetooth.le.ACTION_DEVICE_DISCOVERED":
                        // Each discovered device arrives as a serialized string map. A missing
                        // extra yields null, and the record is skipped.
                        HashMap<String, String> device = (HashMap<String, String>) intent.getSerializableExtra("DeviceRecord");
                        if (device == null) {
                            break;
                        }
                        Log.d("MyConnectActivity", "Discovered: " + device.get("name"));
                        adapter.mScanResultsAdd(device);
                        break;
                }
            }
        } ;
        IntentFilter gattFilter = new IntentFilter("com.dorriren.bluetooth.le.ACTION_DEVICE_DISCOVERED");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, btEventReciever, gattFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Started last so the adapter and receiver exist before any scan result can arrive.
        requestPerms();
    }

    @Override
    public void onClickEvent(String uuid) {
        // Called by the adapter when a row is tapped. The uuid goes back to the caller under the
        // "uuid" extra.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("uuid", uuid);
        setResult(RESULT_OK, returnIntent);
        // Stops further results from reaching the adapter. finish then leads to onDestroy, which
        // stops the scan.
        unregisterReceiver(btEventReciever);
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Place the dialog-styled window at the top center of the screen
        View decorView = getWindow().getDecorView();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP  | Gravity.CENTER_HORIZONTAL;
        // The window is already attached at this point, so the new gravity only takes effect
        // through updateViewLayout.
        getWindowManager().updateViewLayout(decorView, layoutParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so this method adds no items to the
        // toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_filter) {
            // action_filter is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(btEventReciever);
        } catch (Exception e) {
            // Receiver may already have been unregistered
        }
        // Sent on every destroy, whether or not a scan was ever started.
        BTService.startActionStopScan(getApplicationContext());
    }



    public void requestPerms(){
        // From API 31 (S), BLUETOOTH_SCAN and BLUETOOTH_CONNECT are requested instead of location
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissionNew();
        } else {
            requestPermissionOld();
        }
    }

    public void requestPermissionNew(){
        // The inner check keeps the API 31 permission constants guarded even when this method is
        // called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // API 31+
            boolean scan = (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
            boolean connect = (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
            // When both permissions are already held, scanning starts at once. Otherwise both are
            // requested together, and the answer returns under PERMISSION_BLUETOOTH.
            if (scan && connect) {
                beginScan();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH);
            }
        }
    }

    public void requestPermissionOld(){
        // Fine location is needed first. Only once it is held does the code, on Android 10 (Q) and
        // later, go on to background location.
        if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            boolean bgPerm = (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !bgPerm) {
                // The explanation dialog comes before the background-location request, and the
                // request is made only from its OK button.
                AlertDialog dialog = new AlertDialog.Builder(ConnectActivity.this).create();
                ConnectActivity context = ConnectActivity.this;
                dialog.setTitle("Permission Notification");
                dialog.setMessage("This app uses location permissions to enable the use of Bluetooth to communicate with DorriRen instruments even when the app is closed or running in the background. This is only done during a download requested by the user. We do not collect any location data.");
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // True when the user refused before without choosing not to be asked
                        // again. In that case a second explanation is shown before the request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            new AlertDialog.Builder(context)
                                    .setMessage(getResources().getString(R.string.permission_bluetooth_bg))
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(context,
                                                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                                    PERMISSION_REQUEST_BACKGROUND_LOCATION);
                                        }
                                    }).show();
                        } else {
                            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_BACKGROUND_LOCATION);
                        }
                    }
                });
                dialog.show();
            } else {
                // Reached with fine location held and either a pre-Q device or background location
                // already granted.
                beginScan();
            }
        }else{
            // The same rationale check as for background location: explain first if the system
            // asks for it, otherwise request directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ConnectActivity context = ConnectActivity.this;
                new AlertDialog.Builder(context)
                    .setMessage(getResources().getString(R.string.permission_bluetooth))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(context, new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSION_REQUEST_LOCATION);
                        }
                    })
                    .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSION_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION:
                // An empty grantResults array, for example from an interrupted request, counts as
                // a refusal. Only the first entry is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Android 10+ goes on to request background location
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Example: on Android 10, granting fine location runs requestPerms again,
                        // which now takes the first branch of requestPermissionOld and asks for
                        // background location. Before Q there is no next step, so scanning begins.
                        beginScan();
                    } else {
                        requestPerms();
                    }
                } else {
                    // Each refusal ends the screen the same way: toast, RESULT_CANCELED, receiver
                    // removed, and finish.
                    Toast.makeText(getApplicationContext(), "Permissions must be given to scan for instruments", Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_CANCELED);
                    unregisterReceiver(btEventReciever);
                    finish();
                }
                return;
            case PERMISSION_REQUEST_BACKGROUND_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        beginScan();
                } else {
                    Toast.makeText(getApplicationContext(), "Permissions must be given to scan for instruments", Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_CANCELED);
                    unregisterReceiver(btEventReciever);
                    finish();
                }
                return;
            case PERMISSION_BLUETOOTH:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    beginScan();
                } else {
                    Toast.makeText(getApplicationContext(), "Permissions must be given to scan for instruments", Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_CANCELED);
                    unregisterReceiver(btEventReciever);
                    finish();
                }
                break;
        }
        // Both location cases return before this line, so only PERMISSION_BLUETOOTH and unknown
        // codes reach the super call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Starts the scan, asking for Bluetooth to be enabled first if it is off
    private void beginScan() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth. The toast is shown, no scan starts,
        // and the activity stays open.
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), R.string.bt_not_supported, Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            // Bluetooth is not Enabled.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(getApplicationContext(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            }
            Toast.makeText(getApplicationContext(), R.string.err_bt_off, Toast.LENGTH_SHORT).show();
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // onActivityResult calls beginScan again on RESULT_OK, so the chain resumes once
            // Bluetooth is on.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            // Results reach this screen only through the ACTION_DEVICE_DISCOVERED broadcast that
            // btEventReciever handles.
            BTService.startActionStartScan(getApplicationContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    beginScan();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), R.string.bt_not_enabled, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.err_unexpected, Toast.LENGTH_SHORT).show();
                }
                break;
            case LOCATION_SETTINGS_CHANGED:
                //Check if settings were successfully changed for location.
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // The location state is read fresh, because the user may have left settings
                // without changing anything.
                if (LocationManagerCompat.isLocationEnabled(manager)) {
                    ((LinearLayout) findViewById(R.id.location_bar)).setVisibility(View.GONE);
                    // Stop any running scan and wait briefly before requesting permissions and scanning again.
                    new Thread(() -> {
                        try {
                            BTService.startActionStopScan(getApplicationContext());
                            // The background thread keeps the 250 ms pause off the UI thread.
                            // requestPerms may show dialogs, so it is posted back with
                            // runOnUiThread and leads through the permission checks to a new
                            // beginScan. Any exception, including an interrupt, silently skips the
                            // restart.
                            Thread.sleep(250);
                            runOnUiThread(this::requestPerms);
                        } catch (Exception e) {}
                    }).start();
                } else {
                    ((LinearLayout) findViewById(R.id.location_bar)).setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
