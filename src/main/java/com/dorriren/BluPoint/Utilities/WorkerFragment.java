/*
 * Keeps the Bluetooth service's binding and broadcast handling in a retained fragment and turns
 * the service's broadcasts into calls on the attached activity's TaskCallbacks. onCreate starts
 * and binds BTService and registers one receiver; onAttach registers it again on each later host
 * and sets the callback target, and onDetach clears that target. onReceive dispatches on the
 * action, and for data broadcasts on the "type" extra, usually confirming the value to BTService
 * before forwarding it. Connection state lives in mScanResults, mDevice and the timers: connectTo
 * picks a scan record and arms a timeout, and the GATT connected broadcast cancels it and starts
 * RSSI polling. Text from every path goes through processText, which formats, logs and forwards
 * it.
 */
package com.dorriren.BluPoint.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;
import com.dorriren.BluPoint.ConnectingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Retained fragment that binds to the BTService, receives its broadcasts and forwards
 * them to the attached activity, so the stream is not interrupted when fragments switch.
 */

public class WorkerFragment extends Fragment {

    public static final String TAG_WORKER_FRAGMENT = "BluPointWorkerFragment";


    /**
     * Set once the service connection delivers a binder and cleared in onServiceDisconnected;
     * mBoundService itself is left in place when the flag is cleared.
     */
    boolean          mServiceBound               = false;
    /**
     * True after registerReciever registers the receiver and false after unregisterReceiver; the
     * extra registration in onAttach does not change it.
     */
    boolean          mIsRegistered = false;
    /**
     * Only stored and returned through setCurrentInstrumentID and getCurrentInstrumentID; the
     * broadcast handling does not change it.
     */
    private Integer currentInstrumentID = 0;

    /**
     * The attached activity cast to TaskCallbacks in onAttach and cleared in onDetach, so it is
     * null while no activity is attached; branches that check it skip the call while detached.
     */
    TaskCallbacks     mCallbacks;
    Boolean           isTimeGraph = true;
    /**
     * incommingString and stringStart hold a partial record between processTextBlock calls:
     * stringStart is true from a chunk starting with ':' until a chunk ending in a newline
     * completes it.
     */
    String            incommingString;
    /**
     * Records the source of the last text passed through processText.
     */
    TextSource        mTextSource = TextSource.UNKNOWN;
    boolean           stringStart = false;
    /**
     * Device records from ACTION_DEVICE_DISCOVERED broadcasts, appended in arrival order with no
     * de-duplication; findWithUUID searches them by the "uuid" key.
     */
    ArrayList<Map<String, String>> mScanResults = new ArrayList<>();
    /**
     * The current device's property map: a scan record chosen by findWithUUID, replaced by
     * BTService.getDevice() on GATT connect, and cleared on disconnect or connection timeout.
     */
    Map<String, String>  mDevice;
    /**
     * Timeout for the attempt started by connectTo; null until the first attempt.
     */
    CountDownTimer connectionTimeoutTimer;
    /**
     * Set from the GATT connected broadcast's "device" extra and cleared on disconnect.
     */
    BluetoothDevice mBluetoothDevice;

    /**
     * Gateway address assembled piece by piece from the res, gateway_gdp_domain, gateway_gdp_ip,
     * gateway_static_dynamic and port data broadcasts; the activity is told through onGatewayGDP
     * or onGatewayVPAddressMode and reads the parts from this public field.
     */
    public VPAddress vpAddress = new VPAddress();

    /**
     * Stays null until registerReciever builds it; onAttach uses that to decide whether to
     * register the receiver again.
     */
    IntentFilter serviceFilter;
    /**
     * Set from the LocalBinder in onServiceConnected; the bind completes asynchronously, so
     * getService can return null right after onCreate.
     */
    BTService mBoundService;
    BroadcastReceiver btEventReceiver;


    /**
     * Static, so one estimate loop is shared by all instances; startEstimateTime creates it on the
     * main looper and stopEstimateTime nulls it.
     */
    private static Handler mEstHandler;
    /**
     * Delay between estimate passes, in milliseconds.
     */
    private static int mInterval = 5000;

    /**
     * Count and wall-clock time of the previous estimate pass; each pass measures its progress
     * rate against them, and being static they persist across stop and start.
     */
    private static int    prevEstCount;
    private static long   prevEstTime;

    /**
     * Estimates the remaining transfer time from the rate of readings since the last pass and
     * reschedules itself on mEstHandler. For example, 50 readings in 5000 ms with 500 left gives
     * 5000 * (500 / 50) = 50000 ms.
     */
    Runnable estimateTime = new Runnable() {
        @Override
        public void run() {

            long curTime       = System.currentTimeMillis();
            int  curCount      = BTService.getReceivedCount();
            long deltaTime     = curTime - prevEstTime;
            int  deltaCount    = curCount - prevEstCount;
            int  remainingRows = BTService.getTotalReadingsCount() - curCount;

            // With no progress since the last pass the rate is undefined, so no estimate is sent,
            // but the loop still reschedules below.
            if ( deltaCount != 0 ) {

                // Float math keeps remainingRows / deltaCount from truncating to zero when fewer
                // rows remain than arrived in the interval.
                int estimate = (int) ((float) (deltaTime) * ((float) remainingRows / (float) deltaCount));
                try {
                    // The result is in milliseconds because deltaTime is.
                    mCallbacks.timeEstimate(estimate);
                } catch (Exception e){

                    //no callback to report to, stop estimating
                    stopEstimateTime();
                }
            }

            // The baseline is taken after the callback, so time spent inside it is not counted in
            // the next interval.
            prevEstCount = BTService.getReceivedCount();
            prevEstTime  = System.currentTimeMillis();
            // Once stopEstimateTime has nulled mEstHandler, this call throws and the empty catch
            // ends the loop without rescheduling.
            try {
                mEstHandler.postDelayed(estimateTime, mInterval);
            } catch (Exception e){

            }
        }
    };

    private static WorkerFragment mWorker;

    /**
     * Lazily creates one instance held in a static field and returns that same instance on every
     * later call.
     */
    public static WorkerFragment getWorker(){
        if (mWorker == null){
            mWorker = new WorkerFragment();
        }
        return mWorker;
    }

    /**
     * Returns the bound service, or null until onServiceConnected has run.
     */
    public BTService getService(){
        return mBoundService;
    }

    /**
     * Callback interface through which the fragment can report the
     * task's progress and results back to the Activity.
     */
    public interface TaskCallbacks {
        void onSwitchInstrument(String instrumentName);
        void onNewInstrument(String type);
        void onGatewayConnected(int instrumentID);
        /**
         * Receives each line formatted by processText, already carrying its prefix and colour
         * span.
         */
        void onStringProcessed(SpannableStringBuilder spannableStringBuilder);
        void onNewWireSetting( String prop);
        void onNewWireProperty( String prop);
        void onTypeChange( String type);
        void onLoggerTime(String time);
        void onConnected(Map<String, String> map);
        void onDisconnected();
        void onLoggerRead();
        void onRssiUpdate();
        void onLoggerFinished();
        void onNewReading();
        void onLoggerReading();
        /**
         * Receives debug lines from the DEBUG_MESSAGE broadcast, stripped of line breaks and
         * prefixed like remote text.
         */
        void onDebugMessage(SpannableStringBuilder spannableStringBuilder);
        void onDiscScanStarted();
        void onDiscScanStopped();

        void onGatewayGDP();
        void onGatewayPort(String port);
        void onGatewayRSSI(String value);
        void onGatewayResources(String value);
        void onGatewayWiFi(String value);
        void onGatewayEE(String value);
        void onGatewayBTScan(String value);
        void onWiFiDNS(String dns);
        void onWiFiMask(String mask);
        void onWiFiIP(String ip);
        void onWiFiGateway(String gateway);
        void onActiveEthDns(String dns);
        void onActiveEthMask(String mask);
        void onActiveEthIp(String ip);
        void onActiveEthGateway(String gateway);
        void onActiveWifiDns(String dns);
        void onActiveWifiMask(String mask);
        void onActiveWifiIp(String ip);
        void onActiveWifiGateway(String gateway);
        void onWiFiMode(String mode);
        void onGatewayMUXScan(String value);
        void onUtc(String properties);
        void onGatewayAPN(String properties);
        void onGatewayVPAddressMode(String properties);
        void onGatewayPrefBand(String properties);
        void onGatewayStatus(String status);
        void onGatewayInterval(String set);
        void onGatewayVWScan(String value);

        /**
         * Receives one string per axis, the same array that was confirmed to BTService.
         */
        void onTiltGain(String[] tiltGain);

        void onTiltOffset(String[] tiltOffset);

        void onTiltTemp(String prop);

        void onTiltMode(String prop);

        void onTiltZUp(String prop);

        void onLanDNS(String prop);
        void onLanMode(String prop);
        void onLanGateway(String prop);
        void onLanMask(String prop);
        void onLanIP(String prop);
        void onGatewayStatusChange();
        void onOTATotalUpdated(String string);
        void onOTAStatusUpdated(String string);
        void onPPVRange(String range);
        void onPPVThres(String thres);
        void ppvFound();
        void hybridFound();
        void onBattery(String batt);

        /**
         * Receives the remaining-time estimate in milliseconds from estimateTime, once per
         * mInterval while the loop runs.
         */
        void timeEstimate(int val);
    }


    /**
     * Android calls this when creating the fragment.
     *
     * The fragment is retained so background tasks survive when the activity
     * or one of its fragments is destroyed.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WorkerFragment", "Creating worker fragment");
        // A retained fragment gets onCreate only once, so onAttach, not onCreate, is what
        // registers the receiver with each later activity.
        setRetainInstance(true);

        // getActivity() is set here because onAttach runs before onCreate.
        Activity activityExp = getActivity();

        Intent service = new Intent(activityExp, BTService.class);
        // Starting the service before binding keeps it running independently of this fragment's
        // binding.
        activityExp.startService(service);
        // Binding through the application context ties the binding to the process rather than to
        // the activity; onDestroy must unbind through that same context.
        activityExp.getApplicationContext().bindService(service, mServiceConnection, 0x0000001);

        registerReciever();
    }

    /**
     * Receives the service's binder; the cast assumes BTService hands out a LocalBinder.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BTService.LocalBinder binder = (BTService.LocalBinder) service;
            mBoundService = binder.getService();
            mServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mBoundService keeps pointing at the old instance until a
            // new connection replaces it.
            mServiceBound = false;
        }
    };

    /**
     * Creates the broadcast receiver, builds a filter for the fifteen service actions and
     * registers it on the fragment's current context. Each filtered action has a case in
     * onReceive, and the ACTION_DATA_AVAILABLE case fans out further by the "type" extra.
     */
    public void registerReciever() {
        btEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only logged; each branch reads the extras it needs itself.
                String message = intent.getStringExtra("data");

                Log.d("IntentReceived", intent.toString());
                Log.v("Look here", " IN BR type:" + intent.getStringExtra("type"));
                Log.v("Look here", " IN BR data:" + message );
                switch (intent.getAction()) {
                    case "com.dorriren.bluetooth.le.LOGGER_MESSAGE": {
                        // Shows the text in a modal dialog and also logs it as remote text; the
                        // builder needs getContext() to be attached.
                        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                        dialog.setTitle("Message");
                        dialog.setMessage(intent.getStringExtra("data"));
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                                getResources().getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                });
                        dialog.show();
                        processText(
                                intent.getStringExtra("data"),
                                TextSource.REMOTE);
                        break;
                    }
                    case "com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE": {
                        // A broadcast without a type, or with a type not listed below, is ignored.
                        String dataType = intent.getStringExtra("type");
                        if (dataType != null) {
                        switch (dataType){
                            case "tilt_gain":
                                // Each confirmed property goes to BTService under its service-side
                                // key first, and only then to the activity. Some keys differ from
                                // the broadcast type, for example "upload_period" is confirmed as
                                // "xb_period".
                                // Tilt gain and offset come as a string array, one value per
                                // axis.
                                BTService.confirmProperty("tilt_gain",
                                        intent.getStringArrayExtra("data"));
                                mCallbacks.onTiltGain(
                                        intent.getStringArrayExtra("data"));
                                break;
                            case "tilt_offset":
                                BTService.confirmProperty( "tilt_offset",
                                        intent.getStringArrayExtra("data"));
                                mCallbacks.onTiltOffset(
                                        intent.getStringArrayExtra("data"));
                                break;

                            case "tilt_z_up":
                                BTService.confirmProperty("tilt_z_up",
                                        intent.getStringExtra("data"));
                                mCallbacks.onTiltZUp(
                                        intent.getStringExtra("data"));
                                break;

                            case "tilt_mode":
                                BTService.confirmProperty("tilt_mode",
                                            intent.getStringExtra("data"));
                                mCallbacks.onTiltMode(
                                        intent.getStringExtra("data"));
                                break;

                            case "tilt_temp":
                                // queried as "temp" (startActionRefreshTilt)
                                BTService.confirmProperty("temp",
                                        intent.getStringExtra("data"));
                                mCallbacks.onTiltTemp(
                                        intent.getStringExtra("data"));
                                break;
                            case "upload":
                                BTService.confirmProperty("upload",
                                        intent.getStringExtra("data"));
                                mCallbacks.onGatewayStatus(
                                        intent.getStringExtra("data"));
                                break;

                            case "upload_period":
                                BTService.confirmProperty("xb_period",
                                        intent.getStringExtra("data"));
                                mCallbacks.onGatewayInterval(
                                        intent.getStringExtra("data"));
                                break;

                            case "vibe":
                                BTService.confirmProperty("vibe",
                                        intent.getStringExtra("data"));
                                mCallbacks.onGatewayVWScan(
                                        intent.getStringExtra("data"));
                                break;
                            // The gateway address parts only update vpAddress and are not
                            // confirmed to BTService.
                            case "res":

                                    vpAddress.setResource( intent.getStringExtra("data"));
                                    mCallbacks.onGatewayGDP();

                                break;

                            case "gateway_gdp_domain":
                                vpAddress.setHost( intent.getStringExtra("data"));
                                mCallbacks.onGatewayGDP();
                                break;
                            case "gateway_gdp_ip":
                                vpAddress.setIp( intent.getStringExtra("data"));
                                mCallbacks.onGatewayGDP();
                                Log.d("BTService",
                                        "ADDRESS RECEIVED: " + intent.getStringExtra("data"));
                                break;
                            case "gateway_static_dynamic":
                                // Only the exact lowercase string "dynamic" turns dynamic mode on;
                                // any other value turns it off.
                                vpAddress.setDynamic(
                                        intent.getStringExtra("data").equals("dynamic"));
                                mCallbacks.onGatewayVPAddressMode(
                                        intent.getStringExtra("data"));
                                break;
                            case "port":
                                vpAddress.setPort( intent.getStringExtra("data"));
                                mCallbacks.onGatewayGDP();
                                break;
                            case "muxs":
                                BTService.confirmProperty("muxs",
                                        intent.getStringExtra("data"));
                                mCallbacks.onGatewayMUXScan(
                                        intent.getStringExtra("data"));
                                break;

                            // All eight eth_ and wifi_ fields confirm under the single key
                            // "get_net", each with its own value.
                            case "eth_dns":
                                BTService.confirmProperty("get_net",
                                        intent.getStringExtra("data"));
                                mCallbacks.onActiveEthDns(
                                        intent.getStringExtra("data"));
                                break;
                            case "eth_mask":
                                BTService.confirmProperty("get_net",
                                        intent.getStringExtra("data"));
                                mCallbacks.onActiveEthMask(
                                        intent.getStringExtra("data"));
                                break;
                            case "eth_ip":
                                BTService.confirmProperty("get_net",
                                        intent.getStringExtra("data"));
                                mCallbacks.onActiveEthIp(
                                        intent.getStringExtra("data"));
                                break;
                            case "eth_gateway":
                                BTService.confirmProperty("get_net",
                                        intent.getStringExtra("data"));
                                mCallbacks.onActiveEthGateway(
                                        intent.getStringExtra("data"));
                                break;
                            case "wifi_dns":
                                BTService.confirmProperty("get_net",
                                        intent.getStringExtra("data"));
                                mCallbacks.onActiveWifiDns(
                                        intent.getStringExtra("data"));
                                break;
                            case "wifi_mask":
                                BTService.confirmProperty("get_net",
                                        intent.getStringExtra("data"));
                                mCallbacks.onActiveWifiMask(
                                        intent.getStringExtra("data"));
                                break;
                            case "wifi_ip":
                                BTService.confirmProperty("get_net",
                                        intent.getStringExtra("data"));
                                mCallbacks.onActiveWifiIp(
                                        intent.getStringExtra("data"));
                                break;
                            case "wifi_gateway":
                                BTService.confirmProperty("get_net",
                                        intent.getStringExtra("data"));
                                mCallbacks.onActiveWifiGateway(
                                        intent.getStringExtra("data"));
                                break;
                            case "bt":
                                BTService.confirmProperty("bt",
                                        intent.getStringExtra("data"));
                                mCallbacks.onGatewayBTScan(
                                        intent.getStringExtra("data"));
                                break;
                            case "apn":
                                BTService.confirmProperty("xb_apn",
                                        intent.getStringExtra("data"));
                                mCallbacks.onGatewayAPN(
                                        intent.getStringExtra("data"));
                                break;
                            case "ee":
                                BTService.confirmProperty("xb_ee",
                                        intent.getStringExtra("data"));
                                mCallbacks.onGatewayEE(
                                        intent.getStringExtra("data"));
                                break;
                            case "ssid":
                                BTService.confirmProperty("xb_ssid",
                                        intent.getStringExtra("data"));
                                mCallbacks.onGatewayWiFi(
                                        intent.getStringExtra("data"));
                                break;

                            // Forwards no value; only the update itself is signalled.
                            case "rssi":
                                if ( mCallbacks != null ){
                                    mCallbacks.onRssiUpdate();
                                }
                                break;

                            case "wf_mode":
                                BTService.confirmProperty("wf_mode",
                                        intent.getStringExtra("data"));
                                mCallbacks.onWiFiMode(
                                        intent.getStringExtra("data"));
                                break;

                            case "wf_ip":
                                BTService.confirmProperty("wf_ip",
                                        intent.getStringExtra("data"));
                                mCallbacks.onWiFiIP(
                                        intent.getStringExtra("data"));
                                break;

                            case "wf_dns":
                                BTService.confirmProperty("wf_dns",
                                        intent.getStringExtra("data"));
                                mCallbacks.onWiFiDNS(
                                        intent.getStringExtra("data"));
                                break;

                            case "wf_gateway":
                                BTService.confirmProperty("wf_gateway",
                                        intent.getStringExtra("data"));
                                mCallbacks.onWiFiGateway(
                                        intent.getStringExtra("data"));
                                break;

                            case "wf_mask":
                                BTService.confirmProperty("wf_mask",
                                        intent.getStringExtra("data"));
                                mCallbacks.onWiFiMask(
                                        intent.getStringExtra("data"));
                                break;
                            case "lan_dns":
                                BTService.confirmProperty("lan_dns",
                                        intent.getStringExtra("data"));
                                mCallbacks.onLanDNS(
                                        intent.getStringExtra("data"));
                                break;
                            case "lan_mode":
                                BTService.confirmProperty("lan_mode",
                                        intent.getStringExtra("data"));
                                mCallbacks.onLanMode(
                                        intent.getStringExtra("data"));
                                break;
                            case "lan_gateway":
                                BTService.confirmProperty("lan_gateway",
                                        intent.getStringExtra("data"));
                                mCallbacks.onLanGateway(
                                        intent.getStringExtra("data"));
                                break;
                            case "lan_ip":
                                BTService.confirmProperty("lan_ip",
                                        intent.getStringExtra("data"));
                                mCallbacks.onLanIP(
                                        intent.getStringExtra("data"));
                                break;
                            case "lan_mask":
                                BTService.confirmProperty("lan_mask",
                                        intent.getStringExtra("data"));
                                mCallbacks.onLanMask(
                                        intent.getStringExtra("data"));
                                break;
                            // Reads the "message" extra, not "data", and logs it as local text.
                            case "message":
                                processText(intent.getStringExtra("message"),
                                        TextSource.LOCAL);
                                break;
                            case "data":
                                processText(intent.getStringExtra("data"),
                                        TextSource.REMOTE);
                                break;
                            case "instID":
                                // Switching is skipped when the switch_connected preference is
                                // false; a preference that was never set counts as true.
                                if (PreferenceManager.getDefaultSharedPreferences(getContext())
                                        .getBoolean("switch_connected", true)) {
                                    if (mCallbacks != null) {
                                        mCallbacks.onSwitchInstrument(
                                                intent.getStringExtra("data"));
                                    }
                                }
                                break;
                            case "instType":
                                String type = intent.getStringExtra("data");
                                if ( mCallbacks != null ) {
                                    mCallbacks.onTypeChange(type);
                                }
                                // The type is stored in mDevice so getMDevice reports it; when no
                                // device map exists yet it is taken from BTService or created
                                // empty, so the put always has a target.
                                if (mDevice == null){
                                    mDevice = BTService.getDevice();
                                    if (mDevice == null){
                                        mDevice = new HashMap<>();
                                    }
                                }
                                mDevice.put("type", type);

                                break;
                            case "reading":
                                if (mCallbacks != null){
                                    mCallbacks.onNewReading( );
                                }
                                break;
                            // wire_port and wire_props, like the status, lte_rssi, ppv and ota
                            // types below, are forwarded to the activity without confirming
                            // anything to BTService.
                            case "wire_port":
                                mCallbacks.onNewWireSetting(
                                        intent.getStringExtra("data"));
                                break;
                            case "wire_props":
                                mCallbacks.onNewWireProperty(
                                        intent.getStringExtra("data"));
                                break;
                            case "battery":
                                BTService.confirmProperty("battery",
                                        intent.getStringExtra("data"));
                                mCallbacks.onBattery(
                                        intent.getStringExtra("data"));
                                break;
                            case "utc":
                                BTService.confirmProperty("utc",
                                        intent.getStringExtra("data"));

                                mCallbacks.onUtc(
                                        intent.getStringExtra("data"));
                                break;
                            case "band":
                                BTService.confirmProperty("band",
                                        intent.getStringExtra("data"));

                                mCallbacks.onGatewayPrefBand(
                                        intent.getStringExtra("data"));
                                break;
                            case "status":
                                mCallbacks.onGatewayStatusChange();
                                break;
                            case "lte_rssi":
                                mCallbacks.onGatewayRSSI(
                                        intent.getStringExtra("data"));
                                break;
                            case "ppv_range":
                                mCallbacks.onPPVRange(
                                        intent.getStringExtra("data"));
                                break;
                            case "ppv_thres":
                                mCallbacks.onPPVThres(
                                        intent.getStringExtra("data"));
                                break;
                            case "ota_total":
                                mCallbacks.onOTATotalUpdated(
                                        intent.getStringExtra("data"));
                                break;
                            case "ota_current":
                                mCallbacks.onOTAStatusUpdated(
                                        intent.getStringExtra("data"));
                                break;
                        }
                        }

                        break;
                    }

                    // This action is added to serviceFilter below along with the hybrid one.
                    case "com.dorriren.bluetooth.le.ANNOUNCE_PPV_FOUND":

                            mCallbacks.ppvFound();
                            break;

                    case "com.dorriren.bluetooth.le.ANNOUNCE_HYBRID_FOUND":

                            mCallbacks.hybridFound();
                            break;
                        // The instrument id arrives as the int extra "type", defaulting to 0 when
                        // missing; exceptions from the activity's handler are swallowed.
                        case "com.dorriren.bluetooth.le.ACTION_GATEWAY_CONNECTED":
                            if (mCallbacks != null) {
                                try {
                                    mCallbacks.onGatewayConnected(
                                            intent.getIntExtra( "type", 0 ));
                                } catch (Exception e){

                                }
                            }
                            break;
                        case "com.dorriren.bluetooth.le.ACTION_DEVICE_DISCOVERED":
                            // Each discovery appends a new record, so a device seen twice appears
                            // twice and findWithUUID keeps the later match. A record without a
                            // "name" key logs "null" in the line below.
                            @SuppressWarnings("unchecked")
                            HashMap<String, String> map = (HashMap<String, String>)  intent.getSerializableExtra("DeviceRecord");

                            mScanResults.add( map );
                            processText(
                                    "Found Device: "
                                    + map.get( "name"), TextSource.LOCAL);
                            break;
                        // Looks up the connected address in the scan list to seed mDevice and its
                        // rssi, then swaps mDevice for the service's own device map before
                        // notifying the activity. The scan records' "uuid" values are matched
                        // against the Bluetooth address here.
                        case "com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED":
                            //Get the bluetooth device connected to
                            mBluetoothDevice = intent.getParcelableExtra( "device" );

                            //find the device in the scan list and get details
                            findWithUUID(mBluetoothDevice.getAddress() );

                            //Update rssi
                            try {
                                // getMDevice may return null or lack "rssi"; any such exception is
                                // swallowed and no rssi is set.
                                BTService.setRSSI(getMDevice().get("rssi"));
                            }catch (Exception e){

                            }
                            //Grab device properties
                            mDevice = BTService.getDevice();

                            //tell the activity we are connected
                            if (mCallbacks != null) {

                                mCallbacks.onConnected( mDevice );
                            }
                            //show the connected device in terminal
                            processText(
                                    "Connected to device! "
                                            + mDevice.get("name")
                                            + " (" + mDevice.get("uuid") + ")",
                                    TextSource.LOCAL);

                            // Outside scan mode the connection attempt's timeout is cancelled
                            // here; in scan mode it keeps running.
                            if (!BTService.getScanMode()) {
                                try {
                                    connectionTimeoutTimer.cancel();
                                } catch (Exception e) {
                                    Log.d("WorkerFragment", e.getMessage());
                                }
                            }

                            // Each connect event starts a new rssi timer, cancelling the
                            // previous one. A timer also stops once the service reports no device.
                            beginRssiTimer();

                            break;
                        case "com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED":

                            processText(
                                    "Disconnected from instrument.",
                                    TextSource.LOCAL);
                            // The connection timeout is not touched here.
                            mBluetoothDevice = null;
                            mDevice = null;

                            if (mCallbacks != null) {
                                try {
                                    mCallbacks.onDisconnected();
                                } catch (Exception e){

                                }
                            }


                            break;
                        case "com.dorriren.bluetooth.le.NEW_INSTRUMENT_ADDED":

                            // The instrument type comes from the "type" extra and is also logged
                            // as local text.
                            String type = intent.getStringExtra("type");

                            if (mCallbacks != null) {
                                mCallbacks.onNewInstrument(
                                        type );
                            }
                            processText(
                                    "Connected Instrument not found, Adding to local storage: "
                                            + type,
                                    TextSource.LOCAL);
                            break;

                        case "com.dorriren.bluetooth.le.LOGGER_READING":

                            if (mCallbacks != null) {

                                mCallbacks.onLoggerReading();
                            }

                            break;
                        case "com.dorriren.bluetooth.le.LOGGER_DETAILS":
                            try {
                                Log.v("Look here", "worker fragment LOGGER_DETAILS");
                                // Any exception in this block, such as no device map, no "type"
                                // entry or a null data string, lands in the catch, which checks
                                // those causes in that order to pick its message.
                                if (BTService.getDevice().get("type").equals("logger")) {
                                    if (mCallbacks != null) {

                                        mCallbacks.onLoggerRead();
                                    }
                                } else {
                                    processText(
                                            "Logger detail string found, but device type is: "
                                                    + BTService.getDevice().get( "type" ),
                                            TextSource.LOCAL);
                                }
                                // The details are logged as remote text whatever the device type.
                                processText(
                                        intent.getStringExtra("data"),
                                        TextSource.REMOTE);
                                break;
                            } catch (Exception e){
                            if ( BTService.getDevice() == null ){
                                processText("Device connection issue.", TextSource.LOCAL);
                            } else if ( BTService.getDevice().get("type") == null ) {
                                processText("No device type found.", TextSource.LOCAL);
                            } else {
                                processText("Message missing data string.", TextSource.LOCAL);
                            }
                            break;
                            }
                        case "com.dorriren.bluetooth.le.LOGGER_TIME":

                            if (mCallbacks != null) {
                                mCallbacks.onLoggerTime(
                                        intent.getStringExtra("data") );
                            }
                            break;
                        case "com.dorriren.bluetooth.le.SCAN_MODE_CHANGE":
                            // A missing isScanning extra counts as false and logs the stop
                            // message.
                            if (intent.getBooleanExtra("isScanning", false)){
                                processText("Scanning for devices.",
                                        TextSource.LOCAL);

                            } else {
                                processText("Scanning stopped.",
                                        TextSource.LOCAL);

                            }
                            break;
                        case "com.dorriren.bluetooth.le.LOGGER_DOWNLOAD_FINISHED":
                            if (mCallbacks != null) {
                                mCallbacks.onLoggerFinished();
                            }
                            break;

                        case "com.dorriren.bluetooth.le.DEBUG_MESSAGE":
                            Log.d("DebugMessage", "Worker Fragment Fire Debug Callback");
                            try {



                                // CR and LF are removed so the message shows as one line after the
                                // "\n<" prefix, the same form remote text gets in processText.
                                String msg = intent.getCharSequenceExtra("message").toString()
                                        .replaceAll( "\r", "" )
                                        .replaceAll("\n", "");

                                SpannableStringBuilder text = new SpannableStringBuilder(
                                        "\n<" + msg);

                                // Logging to BTService and the scan-phrase checks only happen
                                // while an activity is attached; a broadcast missing its message
                                // extra throws on toString and is only logged by the catch.
                                if (mCallbacks != null) {
                                    mCallbacks.onDebugMessage(text);
                                    BTService.appendLog("", text.toString());
                                    Log.d( "DebugMessage", text.toString() );
                                    // Discovery scan start and stop are detected by substring
                                    // match on the message text, the start phrase being checked
                                    // first.
                                    if (text.toString().contains("start discovery ex scan")){
                                        mCallbacks.onDiscScanStarted();
                                    } else if ( text.toString().contains( "stopped scan" ) ) {
                                        mCallbacks.onDiscScanStopped();
                                    }
                                }

                            } catch (Exception e) {

                                Log.d("WorkerFragment", "Failed to insert into SSB. " + e.getMessage());
                            }
                            break;
                }

            }
        };

        serviceFilter = new IntentFilter("com.dorriren.bluetooth.le.ACTION_DEVICE_DISCOVERED");
        serviceFilter.addAction("com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE");
        serviceFilter.addAction("com.dorriren.bluetooth.le.NEW_INSTRUMENT_ADDED");
        serviceFilter.addAction("com.dorriren.bluetooth.le.ACTION_GATEWAY_CONNECTED");
        serviceFilter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED");
        serviceFilter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED");
        serviceFilter.addAction("com.dorriren.bluetooth.le.SCAN_MODE_CHANGE");
        serviceFilter.addAction("com.dorriren.bluetooth.le.LOGGER_TIME");
        serviceFilter.addAction("com.dorriren.bluetooth.le.LOGGER_DETAILS");
        serviceFilter.addAction("com.dorriren.bluetooth.le.LOGGER_MESSAGE");
        serviceFilter.addAction("com.dorriren.bluetooth.le.LOGGER_DOWNLOAD_FINISHED");
        serviceFilter.addAction("com.dorriren.bluetooth.le.LOGGER_READING");
        serviceFilter.addAction("com.dorriren.bluetooth.le.DEBUG_MESSAGE");
        serviceFilter.addAction("com.dorriren.bluetooth.le.ANNOUNCE_HYBRID_FOUND");
        serviceFilter.addAction("com.dorriren.bluetooth.le.ANNOUNCE_PPV_FOUND");

        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within this app.
        ContextCompat.registerReceiver(getContext(), btEventReceiver, serviceFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        mIsRegistered = true;
    }

    private Timer mRssiTimer;

    /**
     * Starts polling the service for RSSI on a background Timer thread, replacing any earlier
     * timer.
     */
    private void beginRssiTimer(){
        if ( mRssiTimer != null ) {
            mRssiTimer.cancel();
        }
        // The task cancels this local timer rather than mRssiTimer, so a timer that has already
        // been replaced still stops itself.
        final Timer timer = new Timer("getRssi");
        mRssiTimer = timer;

        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // The rssi is polled every 5 s while a device is set. The Timer and its thread are
                // cancelled once the service reports no device.
                if ( BTService.getDevice() != null ) {
                    BTService.getRssi();
                } else {
                    timer.cancel();
                }
            }
        };
        // Fixed-rate scheduling: the first poll comes after 5000 ms, then every 5000 ms, and
        // BTService.getRssi runs on the timer thread rather than the main thread.
        timer.scheduleAtFixedRate(tt, 5000, 5000);
    }

    /**
     * Creates the main-looper handler on first use and runs one pass at once on the caller's
     * thread, which posts the next pass. Each call starts its own chain of posts, so pair calls
     * with stopEstimateTime.
     */
    public void startEstimateTime(){
        if ( mEstHandler == null ){
            mEstHandler = new Handler( Looper.getMainLooper() );
        }
        estimateTime.run();

    }

    /**
     * Removing pending posts stops the loop before its next pass, and nulling the handler makes a
     * pass already running fail its postDelayed and end there. The handler is static, so this
     * stops the loop for every instance.
     */
    public void stopEstimateTime(){
        if ( mEstHandler != null ){
            mEstHandler.removeCallbacks( estimateTime );
            mEstHandler = null;
        }
    }

    /**
     * Walks every record with no early exit, so the last record whose "uuid" equals the argument
     * becomes mDevice. When none matches, mDevice keeps its previous value and the failure line is
     * logged only if that value was null. Each record needs a "uuid" entry, since equals is called
     * on it.
     */
    private void findWithUUID(String uuid) {
        for (Map<String, String> entry : mScanResults){
            if ( entry.get("uuid").equals( uuid ) ) {
                mDevice = entry;
            }
        }

        if ( mDevice == null ){
            processText("Connction failed", TextSource.LOCAL);
        }
    }

    /**
     * Starts a connection only when findWithUUID leaves a device in mDevice: it arms a 35 s
     * timeout, stops scanning, asks BTService to connect and opens ConnectingDialog. Success
     * arrives later through the GATT connected broadcast, not through this method.
     */
    public void connectTo(final String uuid, final String mode) {


        Context context = getContext();


        findWithUUID( uuid );

        if ( mDevice != null ){
            // Gives the connection 35 s, printing a dot each second. On expiry it clears mDevice.
            // The timer is cancelled when GATT connects, and a new attempt cancels the last one's.
            if (connectionTimeoutTimer != null) connectionTimeoutTimer.cancel();
            connectionTimeoutTimer  = new CountDownTimer(35000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // UNKNOWN text gets no newline or prefix in processText, so the dots run on
                    // one line.
                    processText(".", TextSource.UNKNOWN);
                }

                public void onFinish() {
                    processText("Failed to connect to " + uuid + " please try again.",
                            TextSource.LOCAL);
                    // Clearing mDevice makes the next connectTo depend on a fresh match in the
                    // scan list.
                    mDevice = null;
                }
            }.start();

            // Scanning is stopped before the connect request; both calls use the fragment's
            // context, which must be attached.
            BTService.startActionStopScan( context );
            BTService.startActionConnect(context, uuid, mode);

            Intent connectingDialog = new Intent(context, ConnectingDialog.class);
            connectingDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(connectingDialog);
        }
    }

    /**
     * On the first attach this runs before onCreate, when serviceFilter is still null, so onCreate
     * does the first registration; later attaches of the retained fragment register the same
     * receiver on the new context. An activity that does not implement TaskCallbacks makes the
     * cast throw, which is swallowed and leaves mCallbacks unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Register the receiver
        try {
            if (serviceFilter != null) {
                ContextCompat.registerReceiver(context, btEventReceiver, serviceFilter,
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            mCallbacks = (TaskCallbacks) context;
        } catch (Exception e){

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With mCallbacks null, the null-checked branches in onReceive skip the activity calls.
        mCallbacks = null;
    }

    /**
     * Must be given the context the receiver was registered on, as Android throws
     * IllegalArgumentException for a receiver not registered there; does nothing before
     * registerReciever has run.
     */
    public void unregisterReceiver(Context context){
        if ( btEventReceiver != null ) {
            context.unregisterReceiver(btEventReceiver);
            mIsRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds through the application context used for binding in onCreate; getActivity() is
        // still set because onDestroy comes before onDetach.
        getActivity().getApplicationContext().unbindService(mServiceConnection);
    }

    /**
     * Falls back to the service's device map when none is cached and caches it for later calls;
     * still returns null when the service has none either.
     */
    public Map<String, String> getMDevice() {
        if (mDevice == null){
            mDevice = BTService.getDevice();
        }
        return mDevice;
    }

    public void setCurrentInstrumentID(Integer currentInstrumentID) {
        this.currentInstrumentID = currentInstrumentID;
    }

    public Integer getCurrentInstrumentID() {
        return currentInstrumentID;
    }

    /**
     * Both log getters delegate to BTService; this fragment keeps no log of its own.
     */
    public List<SpannableStringBuilder> getLogText(){
        return BTService.getLog();
    }

    public List<SpannableStringBuilder> getComboLogText(){
        return BTService.getComboLog();
    }

    /**
     * Reassembles records split across chunks before processing. A chunk starting with ':' opens a
     * record, following chunks are appended, and one ending in a newline closes it and sends it on
     * as remote text; chunks outside a record go straight through. For example ":,12" then "3,4\n"
     * become ":,123,4\n", which processData turns into "123,4". The chunk must be non-empty, since
     * charAt(0) throws otherwise.
     */
    public void processTextBlock(String incommingStringXX) {

        // Checked first, so a new ':' chunk replaces an unfinished record, and a chunk that both
        // starts with ':' and ends in a newline stays open until the next newline-ending chunk.
        if (incommingStringXX.charAt(0) == ':') {
            incommingString  = incommingStringXX;
            stringStart      = true;
        } else if (stringStart && incommingStringXX.endsWith("\n")) {
            incommingString  = incommingString.concat(incommingStringXX);
            stringStart      = false;

            processText(incommingString, TextSource.REMOTE);
        } else if (stringStart){

            incommingString = incommingString.concat(incommingStringXX);
        } else {
            processText(incommingStringXX, TextSource.REMOTE);
        }
    }

    /**
     * Formats one line by its source, logs it to BTService, passes it to the activity if attached
     * and appends it under the "OTA" tag. REMOTE lines get a "\n<" prefix and LOCAL lines "\n>",
     * each with its own colour, while UNKNOWN text is appended bare in the local colour. The spans
     * are exclusive at both ends, so text added next to them later is not coloured. A null text
     * throws for REMOTE and LOCAL.
     */
    public void processText( String text, TextSource processAs ){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        switch ( processAs ) {
            case REMOTE:

                // Only data records beginning with ":," are filtered by processData; other remote
                // text is shown as received.
                if ( text.startsWith( ":," ) ){
                    text = processData( text );
                }

                spannableStringBuilder.append("\n<" + text, new ForegroundColorSpan(Color.parseColor("#1E72BA")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case LOCAL:
                // For example "set gdp_auth abc" has its last space at index 12, giving "set
                // gdp_auth *******".
                if ( text.contains( "gdp_auth" ) ) {
                    // Masks the last word of any line containing gdp_auth. If the text has no
                    // space, the whole text is masked.
                    int index = text.lastIndexOf( ' ' );
                    String query = text.substring( 0, Math.max( index, 0 ) );
                    text = query + " *******";
                }
                spannableStringBuilder.append("\n>" + text, new ForegroundColorSpan(Color.parseColor("#E95E2D")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                spannableStringBuilder.append(text, new ForegroundColorSpan(Color.parseColor("#E95E2D")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        BTService.log( spannableStringBuilder );

        if ( mCallbacks != null ) {

            // Delivered only while an activity is attached; the BTService log entries are written
            // either way.
            mCallbacks.onStringProcessed( spannableStringBuilder );
        }

        // The line goes in as plain text, since toString drops the colour span.
        BTService.appendLog("OTA", spannableStringBuilder.toString() );


        mTextSource = processAs;
    }

    /**
     * Removes every run of characters other than ASCII letters, digits, ':' and ',' and then drops
     * the first two characters. For ":,AB 12;x\r\n" the filter gives ":,AB12x" and the result is
     * "AB12x". Callers pass text starting with ":,", which the filter keeps, so there are always
     * two characters to drop.
     */
    public String processData ( String text ) {

        return text.replaceAll("[^a-zA-Z0-9:,]+","").substring(2);
    }

    /**
     * Reflects only registerReciever and unregisterReceiver, not the registration made in
     * onAttach.
     */
    public boolean isRegistered(){
        return mIsRegistered;
    }
}
