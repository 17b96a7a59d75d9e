/*
 * Shows the connected sensor's Bluetooth details, the current instrument's stored details and
 * latest reading, and drives a USB serial port that sends fixed byte frames to an attached device.
 * Instrument and reading data come from BTService and AppDatabase queries run on background
 * threads, then are posted to the UI thread, written into views and handed to two data adapters.
 * Bytes arriving from the USB port come through the usb-serial SerialInputOutputManager callbacks,
 * are posted to the main looper and are appended to the log view. onCreate must set mainLooper and
 * db before onCreateView, because onCreateView opens the port and starts the database threads; the
 * port is closed on pause and reopened on resume.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;
import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Database.Readings;
import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerActivity;
import com.dorriren.BluPoint.GatewayActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.SaveRateDialog.SaveRateActivity;
import com.dorriren.BluPoint.SensorViewerActivity;
import com.dorriren.BluPoint.Utilities.Crc16;
import com.dorriren.BluPoint.Utilities.InputFilterMinMax;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Implements the usb-serial listener so the I/O manager started in connect can hand back incoming
 * bytes and read errors to this fragment.
 */
public class SensorConnectFragment extends Fragment implements SerialInputOutputManager.Listener {

    private RecyclerView recyclerView;
    /**
     * Written to the saved-state bundle under the key "state" in onSaveInstanceState.
     */
    private String state;
    /**
     * Each of these three flags records whether a collapsible panel is showing, and the click
     * handlers in onCreateView flip them. details is shared by two toggle views, so either toggle
     * reverses what the other did.
     */
    Boolean details = false;
    Boolean modbus_details = false;
    Boolean moreData = false;
    /**
     * Filled either by the one-argument constructor or from getActivity in onCreate. Every view
     * lookup, toast and database thread in this class goes through it.
     */
    SensorViewerActivity activity = null;

    /**
     * Action string of the broadcast PendingIntent passed with the USB permission request in
     * connect.
     */
    private static final String INTENT_ACTION_GRANT_USB = "com.dorriren.BluPoint.GRANT_USB";

    private enum UsbPermission { Unknown, Requested, Granted, Denied }

    private static final int WRITE_WAIT_MILLIS = 2000;
    private static final int READ_WAIT_MILLIS = 2000;
    /**
     * Request code passed to startActivityForResult when the file explorer is opened.
     */
    private static final int VIEW_FILES = 40;

    private int deviceId, portNum, baudRate;
    private UsbPermission usbPermission = UsbPermission.Unknown;
    /**
     * Set in connect once a driver's first port is chosen, and set back to null at the end of
     * disconnect. The button threads write to it directly.
     */
    private UsbSerialPort usbSerialPort;
    /**
     * Owns the background reader thread that calls onNewData and onRunError. It is created only
     * after the port is open and configured.
     */
    private SerialInputOutputManager usbIoManager;
    private boolean withIoManager;
    /**
     * Created in onCreate. Both serial callbacks post through it to reach the UI thread.
     */
    private Handler mainLooper;

    /**
     * Becomes true only after open, setParameters and the I/O manager start have all succeeded,
     * and disconnect clears it first. Pause, destroy, the update button and the reboot button all
     * check it.
     */
    private boolean usb_connected = false;
    /**
     * Set only by onPause when it closes an open port, so onResume knows to call connect again.
     */
    private boolean reconnectOnResume = false;

    /**
     * The framework recreates fragments through this public no-argument form, so activity and db
     * are filled in later by onCreate.
     */
    public SensorConnectFragment() {
    }

    /**
     * The database is taken from the activity's application. When this constructor gets a null
     * activity or the no-argument constructor is used, both are taken from the host in onCreate.
     * Later database access assumes it is set.
     */
    public SensorConnectFragment( SensorViewerActivity activity) {
        this.activity = activity;
        if(activity != null) {
            db = AppDatabase.getDatabase(activity.getApplication());
        }
    }
    /**
     * The I/O manager calls this from its own reader thread. The bytes are posted to the main
     * looper because receive appends to views, which must happen on the UI thread.
     */
    @Override
    public void onNewData(byte[] data) {
        mainLooper.post(() -> {
            receive(data);
        });
    }
    /**
     * Also runs on the reader thread, so the toast and the close are posted to the UI thread.
     * After disconnect usb_connected is false, so a later pause will not schedule a reconnect.
     */
    @Override
    public void onRunError(Exception e){
        mainLooper.post(()-> {
            Toast.makeText(activity, "connection lost:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            disconnect();
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before connect. If the reopen fails, usb_connected stays false and
        // the next onPause will not set the flag again, so a failed reopen is not retried on every
        // resume.
        if (reconnectOnResume) {
            reconnectOnResume = false;
            connect();
        }
        // The button lives in the host activity's layout, not this fragment's. The listener is set
        // again on each resume, and each call replaces the previous one.
        Button saveFreq = activity.findViewById(R.id.save_freq_button);

        assert saveFreq != null;
        saveFreq.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SaveRateActivity.class);
            startActivity(intent);
        });
    }
    @Override
    public void onPause() {
        // Any open USB port is closed whenever the fragment pauses, and it is reopened in
        // onResume.
        if(usb_connected) {
            Toast.makeText(activity, "disconnected",Toast.LENGTH_SHORT).show();
            disconnect();
            reconnectOnResume = true;
        }
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the handler already exists when connect starts the
        // I/O manager whose callbacks post through it.
        mainLooper = new Handler(Looper.getMainLooper());
        // Taken when the no-argument constructor was used, or when the one-argument constructor
        // got null; db is opened from the same host.
        if (activity == null) {
            activity = (SensorViewerActivity) getActivity();
            db = AppDatabase.getDatabase(activity.getApplication());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If onPause already closed the port, usb_connected is false and nothing is done here.
        if(usb_connected) {
            disconnect();
        }
    }
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The String is stored with putSerializable under the key "state".
        outState.putSerializable("state", state);
    }
    /**
     * Copies the current text, keeping any existing spans, then adds a subscript span and a 0.7
     * relative size over the half-open range [start, end). A range outside the text throws and the
     * exception is swallowed, so the view keeps its old text; for example, on a two-character text
     * the caller's start of length - 3 is -1.
     */
    private void setSubScript(TextView view, Integer start, Integer end) {
        SpannableString spannableString = new SpannableString(view.getText());
        try {
            spannableString.setSpan(new SubscriptSpan(), start, end, 0);
            spannableString.setSpan(new RelativeSizeSpan((float) 0.7), start, end, 0);
            view.setText(spannableString, TextView.BufferType.SPANNABLE);
        }catch(Exception e) {

        }
    }
    /**
     * Adds an italic span over [start, end) to a copy of the current text. Because the copy keeps
     * earlier spans, a subscript applied first survives. Out-of-range indexes are swallowed and
     * leave the text unchanged.
     */
    private void setItalic(TextView view, Integer start, Integer end) {
        try {
            SpannableString spannableString = new SpannableString(view.getText());
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), start, end, 0);
            view.setText(spannableString, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {

        }
    }

    /**
     * Opened from the host's Application. Every query in this class runs on a background thread,
     * with the results posted to the UI thread through runOnUiThread.
     */
    AppDatabase db;
    /**
     * The first driver found by connect's probe. Its device is used both for openDevice and for
     * the permission request.
     */
    UsbSerialDriver driver;
    /**
     * Back the two reading panels, data_body_1 and data_body_2. Each load path gives both of them
     * the same instrument and reading, and the unit radio groups refresh both.
     */
    DataAdapter adapter1;
    DataAdapter2 adapter2;
    /**
     * Assigned only inside runOnUiThread blocks, so reads on the UI thread see the value the last
     * finished load set.
     */
    Readings currentReading;
    /**
     * Renders the signal strength from BTService's device map as the number, two spaces and a
     * coloured quality word. A missing map, a missing key or non-numeric text all give 0, which is
     * rated good.
     */
    public void setRSSI(SensorViewerActivity sensorViewerActivity) {
        HashMap<String, String> device = BTService.getDevice();

        TextView textView = sensorViewerActivity.findViewById(R.id.rssi_reading);

        Integer rssi;
        try {
            // A NullPointerException or NumberFormatException is caught, and the value falls
            // back to 0.
            rssi = Integer.parseInt(device.get("rssi"));
        } catch(NullPointerException | NumberFormatException e) {
            Log.d("DEBUG", "NO RSSI");
            rssi = 0;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan fcsGreen = new ForegroundColorSpan(Color.GREEN);

        ssb.append(rssi.toString());
        ssb.append("  ");
        // Thresholds are strict. For example, -85 is poor (red), -80 is not below -80 so it is
        // moderate (blue), -70 is moderate, and -60 or 0 is good (green).
        if(rssi < -80) {
            ssb.append(getResources().getString(R.string.quality_poor));
            // The span starts one past the number's length. For -85, "-85" has length 3, so the
            // span starts at index 4, the second of the two spaces, and runs to the end.
            // EXCLUSIVE_INCLUSIVE means text appended later at the end would take the colour too.
            ssb.setSpan(fcsRed, rssi.toString().length() + 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if(rssi < -60) {
            ssb.append(getResources().getString(R.string.quality_moderate));
            ssb.setSpan(fcsBlue, rssi.toString().length() + 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        else {
            ssb.append(getResources().getString(R.string.quality_good));
            ssb.setSpan(fcsGreen, rssi.toString().length() + 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(ssb);
    }
    /**
     * Runs after onCreateView has returned the layout. Lookups go through the activity, which
     * finds these ids once the fragment's view is attached.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (activity != null) {
            // A non-null device map from BTService is treated as a live Bluetooth connection.
            // setConnected then fills in the header fields or clears them.
            if (BTService.getDevice() != null) {
                setConnected(true);
            } else {
                setConnected(false);
            }

            TextView log = activity.findViewById(R.id.sens_conn_log);
            assert log != null;
            log.setMovementMethod(new ScrollingMovementMethod());
            // A long press copies the whole log text to the clipboard as plain text with the label
            // "SensorLog". Returning true consumes the press.
            log.setOnLongClickListener(view1 -> {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("SensorLog", log.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Text copied to clipboard", Toast.LENGTH_LONG).show();
                return true;
            });
            // Asks the parent not to intercept this gesture, so a drag scrolls the log's own text
            // instead of the surrounding layout. Returning false lets the TextView still handle
            // the touch.
            log.setOnTouchListener((v, event) -> {
                log.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });
            // The presence of BTService's log decides whether the activity's stored entries are
            // replayed. The entries are read from the activity, and each styled entry is appended
            // in order.
            if (BTService.getLog() != null) {
                for (SpannableStringBuilder ssb : activity.getLog()) {
                    log.append(ssb);
                }
            }

            TextView ble_button_text = activity.findViewById(R.id.bt_button_text);
            assert ble_button_text != null;
            // While a Bluetooth scan is running, the button label is switched to its stop-scan
            // text. Otherwise the label is left as the layout sets it.
            if (BTService.getScanMode()) {
                ble_button_text.setText(getResources().getString(R.string.bt_btn_stop_scan));
            }
        }
    }
    /**
     * Builds the fragment view, wires every button, opens the USB port and starts a background
     * load of the current instrument and its latest reading. The click handlers share the byte
     * arrays and fields declared here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewid = inflater.inflate(R.layout.fragment_sensor_connect, container, false);

        recyclerView = viewid.findViewById(R.id.fragment_connect_recycler);

        // The connect-list RecyclerView gets a vertical list layout and a SimpleAdapter built from
        // this fragment's context.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        SimpleAdapter adapter = new SimpleAdapter(this.getContext());
        recyclerView.setAdapter(adapter);

        TextView dt0 = viewid.findViewById(R.id.dt0_textview);
        // The last three characters of the label are made subscript and the character before them
        // italic. For a text of length 10, the subscript covers 7 to 10 and the italic covers 6 to
        // 7. dt1 below uses two characters and one.
        setSubScript(dt0, dt0.length() - 3, dt0.length());
        setItalic(dt0, dt0.length() - 4, dt0.length() - 3);

        TextView dt1 = viewid.findViewById(R.id.dt1_textview);
        setSubScript(dt1, dt1.length() - 2, dt1.length());
        setItalic(dt1, dt1.length() - 3, dt1.length() - 2);

        // Opens the file explorer for a result under the VIEW_FILES request code.
        View b_view_data = viewid.findViewById(R.id.bt_view_data_button);
        b_view_data.setOnClickListener(v -> {
            startActivityForResult(new Intent(
                            getActivity().getApplicationContext(),
                            FileExplorerActivity.class),
                    VIEW_FILES);
        });

        EditText edit_num = viewid.findViewById(R.id.editNum_address);
        // InputFilterMinMax is given "1" and "246" as the bounds for the address field. Its value
        // becomes byte 5 of m_Buf on update.
        edit_num.setFilters(new InputFilter[]{
                new InputFilterMinMax("1", "246")});


        Spinner spinner = (Spinner) viewid.findViewById(R.id.spinner_protocol);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter
                .createFromResource(
                        viewid.getContext(),
                        R.array.modbus_protocol_list,
                        android.R.layout.simple_spinner_item);

        adapter1
                .setDropDownViewResource(
                        android.R.layout
                                .simple_spinner_dropdown_item);
        spinner.setAdapter(adapter1);

        // add an onItemSelected listener
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    // on selecting a spinner item
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position,
                                               long id)
                    {
                    }

                    // when no item is selected
                    @Override
                    public void onNothingSelected(
                            AdapterView<?> parent)
                    {
                    }
                });
        // Opens the USB port while the view is still being built. It relies on getContext and
        // activity already being set by onCreate.
        connect();
        TextView log = (TextView) viewid.findViewById(R.id.sens_conn_log);

        Spinner spinner1 = (Spinner) viewid.findViewById(R.id.spinner_protocol);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
                .createFromResource(
                        activity,
                        R.array.modbus_protocol_list,
                        android.R.layout.simple_spinner_item);

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinner1.setAdapter(adapter2);
        // Frame sent on update when an address is given. The update handler overwrites index 5
        // with the address and indexes 6 and 7 with a CRC over the first six bytes. The array is
        // captured by the lambdas and changed in place, so changes persist between clicks.
        byte[] m_Buf = {(byte)0xF7, 0x08, 0x00, 0x02, 0x10, 0, (byte)0x00, 0x00 };
        // Index 5 is set by the protocol spinner below, and indexes 6 and 7 are recomputed from
        // the first six bytes on each update click.
        byte[] proto_Buf = {(byte)0xF7, 0x08, 0x00, 0x02, 0x11, 0x01, (byte)0x00, 0x00 }; //Update Protocol: RS232
        // add an onItemSelected listener
        spinner1.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    // on selecting a spinner item
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position,
                                               long id)
                    {
                        // Only the stored byte changes here. The new value reaches the device when
                        // the update button recomputes the CRC and sends the frame. Position 0
                        // gives 0x01, and any other position gives 0x00.
                        switch (position) {
                            case 0: //RS232
                                proto_Buf[5] = 0x01;
                                break;
                            case 1: //RS485
                            default:
                                proto_Buf[5] = 0x00;
                                break;

                        }
                    }

                    // when no item is selected
                    @Override
                    public void onNothingSelected(
                            AdapterView<?> parent)
                    {
                    }
                });

        Button bConnect = (Button) viewid.findViewById(R.id.connect);
        // Sends the single byte on a new thread so the USB write, with its 10 ms timeout, does not
        // block the UI thread.
        bConnect.setOnClickListener(v -> {
            Semaphore semaphore = new Semaphore(1);
            byte[] m_Buf2 = {(byte)0x1B}; //ESC to init ModBus
            try {
                semaphore.acquire();
                Thread thread = new Thread(() -> {
                    try {
                        // When no port is open, usbSerialPort is null and the resulting exception
                        // is caught by the general handler and printed.
                        usbSerialPort.write(m_Buf2, 10);
                        Thread.sleep(10);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                });
                thread.start();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } finally {
                semaphore.release();
            }
        });
        Button bUpdate = (Button) viewid.findViewById(R.id.update_modbus);
        bUpdate.setOnClickListener(v -> {
            Semaphore semaphore = new Semaphore(1);
            // Reset first, so a blank or non-numeric entry leaves 0 and only the protocol frame is
            // sent. Entering "12" stores 12. Entering 200 stores the byte 0xC8, which Java reads
            // as -56, but the bits sent are unchanged.
            m_Buf[5] = 0;
            try {
                m_Buf[5] = (byte) Integer.parseInt(edit_num.getText().toString());
            } catch (Exception e){}

            //update crc16 for modbus and protocol
            int[] crcModbus = Crc16.getCrc16(m_Buf, 0, m_Buf.length - 2);
            int[] crcProtocol = Crc16.getCrc16(proto_Buf, 0, proto_Buf.length - 2);
            // Each int from Crc16 is masked to its low 8 bits before the byte cast. The value at
            // index 0 goes to byte 6 and the value at index 1 goes to byte 7, for both frames.
            m_Buf[6] = (byte) (crcModbus[0] & 0x00FF);
            m_Buf[7] = (byte) (crcModbus[1] & 0x00FF);
            proto_Buf[6] = (byte) (crcProtocol[0] & 0x00FF);
            proto_Buf[7] = (byte) (crcProtocol[1] & 0x00FF);

            // The arrays get fresh CRCs even when no port is open, but nothing is written until
            // usb_connected is true.
            if(usb_connected) {
                try {
                    semaphore.acquire();
                    Thread thread = new Thread(() -> {
                        try {
                            // The protocol frame always goes first, followed by a 200 ms pause.
                            // The address frame is sent after it only when byte 5 is non-zero, so
                            // a zero address never reaches the device.
                            usbSerialPort.write(proto_Buf, 20);
                            Thread.sleep(200);
                            if (m_Buf[5] != 0x00) {
                                usbSerialPort.write(m_Buf, 20);
                                Thread.sleep(200);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    thread.start();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    semaphore.release();
                }
            }

        });

        ((Button) viewid.findViewById(R.id.reboot)).setOnClickListener(v -> {
            Semaphore semaphore = new Semaphore(1);
            // Fixed frame with its CRC bytes already filled in, so unlike the update frames
            // nothing is recomputed before sending.
            byte[] rebootByte = {
                    (byte) 0xF7, 0x08, 0x00, 0x10, 0x00,
                    0x00, (byte) 0xF5, 0x58
            };  //CRC16 for F7, 08, 00, 10, 00, 00; Reboot: 0x58F5

            // The frame is written on a new thread with a 20 ms write timeout and then a 200 ms
            // pause, and only while a port is open.
            if(usb_connected) {
                try {
                    semaphore.acquire();
                    Thread thread = new Thread(() -> {
                        try {
                            usbSerialPort.write(rebootByte, 20);
                            Thread.sleep(200);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    thread.start();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    semaphore.release();
                }
            }
        });

        // Two radio groups with matching unit choices, one above each reading panel. Their
        // listeners keep the two selections in step and refresh both adapters.
        final RadioGroup units1 = (RadioGroup) viewid.findViewById(R.id.units_group);

        RadioGroup units2 = (RadioGroup) viewid.findViewById(R.id.units_group_2);

        // Mirrors a change in the first group into the second. Any id other than reading_1 maps to
        // reading_2_b.
        RadioGroup.OnCheckedChangeListener rgListener1 = (group, checkedId) -> {
            // Ensure that the button of other group is also set to the same
            RadioGroup rg2 = (RadioGroup) viewid.findViewById(R.id.units_group_2);

            if(checkedId == R.id.reading_1) {
                rg2.check(R.id.reading_1_b);
            } else {
                rg2.check(R.id.reading_2_b);
            }
            this.adapter1.notifyDataSetChanged();
            this.adapter2.notifyDataSetChanged();
        };

        // The reverse mirror. It is attached only while the second panel is showing, so the
        // check() calls between groups never echo back into a loop.
        RadioGroup.OnCheckedChangeListener rgListener2 = (group, checkedId) -> {
            // Ensure that the button of other group is also set to the same
            RadioGroup rg1 = (RadioGroup) viewid.findViewById(R.id.units_group);
            if(checkedId == R.id.reading_1_b) {
                rg1.check(R.id.reading_1);
            } else {
                rg1.check(R.id.reading_2);
            }
            this.adapter1.notifyDataSetChanged();
            this.adapter2.notifyDataSetChanged();
        };

        // At start the first panel is visible and moreData is false, so only the first group
        // listens.
        units1.setOnCheckedChangeListener(rgListener1);

        View b_more_data = viewid.findViewById(R.id.more_data_button);

        // Swaps which reading panel and header are visible. It also moves the mirror listener onto
        // the visible panel's group and removes the other one, so a check() made on the hidden
        // group triggers nothing.
        b_more_data.setOnClickListener(v -> {
            RadioGroup rg1 = (RadioGroup) viewid.findViewById(R.id.units_group);
            RadioGroup rg2 = (RadioGroup) viewid.findViewById(R.id.units_group_2);
            if(!moreData) {
                moreData = true;
                viewid.findViewById(R.id.data_head_1).setVisibility(View.GONE);
                viewid.findViewById(R.id.data_head_2).setVisibility(View.VISIBLE);
                viewid.findViewById(R.id.data_body_1).setVisibility(View.GONE);
                viewid.findViewById(R.id.data_body_2).setVisibility(View.VISIBLE);
                rg1.setOnCheckedChangeListener(null);
                rg2.setOnCheckedChangeListener(rgListener2);
            } else {
                moreData = false;
                viewid.findViewById(R.id.data_head_1).setVisibility(View.VISIBLE);
                viewid.findViewById(R.id.data_head_2).setVisibility(View.GONE);
                viewid.findViewById(R.id.data_body_1).setVisibility(View.VISIBLE);
                viewid.findViewById(R.id.data_body_2).setVisibility(View.GONE);
                rg2.setOnCheckedChangeListener(null);
                rg1.setOnCheckedChangeListener(rgListener1);
            }
        });

        // The instrument id label and the info button flip the same details flag, so each undoes
        // the other's toggle.
        viewid.findViewById(R.id.instrument_id).setOnClickListener(v -> {
            if(!details) {
                details = true;
                viewid.findViewById(R.id.details_box).setVisibility(View.VISIBLE);
            } else {
                details = false;
                viewid.findViewById(R.id.details_box).setVisibility(View.GONE);
            }
        });
        viewid.findViewById(R.id.info_toggle_button).setOnClickListener(v -> {
            if(!details) {
                details = true;
                viewid.findViewById(R.id.details_box).setVisibility(View.VISIBLE);
            } else {
                details = false;
                viewid.findViewById(R.id.details_box).setVisibility(View.GONE);
            }
        });
        // Shows or hides the address entry and the update and reboot buttons together.
        viewid.findViewById(R.id.modbus_toggle_button).setOnClickListener(v -> {
            if(!modbus_details) {
                modbus_details = true;
                viewid.findViewById(R.id.modbus_selection).setVisibility(View.VISIBLE);
                viewid.findViewById(R.id.modbus_buttons).setVisibility(View.VISIBLE);
            } else {
                modbus_details = false;
                viewid.findViewById(R.id.modbus_selection).setVisibility(View.GONE);
                viewid.findViewById(R.id.modbus_buttons).setVisibility(View.GONE);
            }
        });

        // Tapping the open box closes it and resets the flag, so the next toggle tap opens it
        // again.
        viewid.findViewById(R.id.details_box).setOnClickListener(v -> {
            details = false;
            viewid.findViewById(R.id.details_box).setVisibility(View.GONE);
        });

        View.OnClickListener saveListener = v -> {
            // listen for click on Save Reading button
            BTService btService = activity.getBtService();
            // The save goes through the activity's BTService instance, and the count refresh below
            // runs on a separate thread started right after.
            btService.saveCurrentReading(getContext());

            // update the reading count after saving one, off the UI thread
            new Thread(() -> {
                // An id of -1 skips the refresh, leaving the count and currentReading as they
                // were.
                Integer instID1 = activity.getCurrentInstrumentID();
                if (instID1 != -1) {
                    Readings recentReading = db.readingsDao().findRecentReading(instID1);
                    Integer numReadings = db.readingsDao().getNumReadings(instID1);
                    activity.runOnUiThread(() -> {
                        currentReading = recentReading;
                        TextView readingCountText = activity.findViewById(R.id.inst_reading_count);
                        if (readingCountText != null) {
                            readingCountText.setText(numReadings.toString());
                        }
                    });
                }
            }).start();
            // The button is disabled and shows the saved image straight away, without waiting for
            // the save or the background query.
            viewid.findViewById(R.id.save_reading_button).setEnabled(false);
            ((ImageButton) viewid.findViewById(R.id.save_reading_button))
                    .setImageResource(R.drawable.reading_saved);

        };
        viewid.findViewById(R.id.save_reading_button).setOnClickListener(saveListener);

        recyclerView = viewid.findViewById(R.id.fragment_data_recycler);
        RecyclerView recyclerView1 = viewid.findViewById(R.id.data_body_1);
        RecyclerView recyclerView2 = viewid.findViewById(R.id.data_body_2);

        // Each reading panel gets its own vertical list and its own adapter built with the host
        // activity.
        recyclerView1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.adapter1 = new DataAdapter(activity);
        recyclerView1.setAdapter(this.adapter1);

       recyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        this.adapter2 = new DataAdapter2(activity);
        recyclerView2.setAdapter(this.adapter2);

        // Dates and times show in the device's default zone. For example, epoch millis 0 in a UTC
        // zone gives "01-01-1970", "00:00:00" and "01-01-1970 00:00:00".
        DateTimeFormatter f1 = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        DateTimeFormatter f2 = DateTimeFormatter.ofPattern("HH:mm:ss");
        DateTimeFormatter f3 = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");


        // load the instrument details and its current reading
        Log.v("Look here", "called onCreate ");
        // The instrument row, reading and count are read on a background thread. All view updates
        // are posted to the UI thread. If the instrument is not found, nothing on screen changes.
        if (activity != null){
            new Thread(() ->{

                Integer instID = activity.getCurrentInstrumentID();
                Instruments instrument = db.instrumentsDao().findById(instID);

                if (instrument != null) {
                    Log.v("Look here","instID1 is " + instID);
                    Log.v("Look here","instrument.getInstrumentID() is " + instrument.getInstrumentID());
                    BTService btService = activity.getBtService();
                    // A live reading held by BTService for this instrument is preferred. The most
                    // recent stored reading is used only when there is none.
                    Readings liveReading = btService.getLiveReading(instrument.getInstrumentID());
                    if (liveReading == null) {
                        Log.v("Look here","instID 2 is " + instID);
                        liveReading = db.readingsDao().findRecentReading(instID);
                    }
                    Readings loadedReading = liveReading;
                    Integer numReadings = db.readingsDao().getNumReadings(instID);

                    activity.runOnUiThread( () -> {
                        currentReading = loadedReading;
                        TextView idText = activity.findViewById(R.id.instrument_id);
                        if (idText != null){
                            idText.setText(instrument.getInstrumentID());
                        }

                        TextView typeText = activity.findViewById(R.id.inst_type);
                        if (typeText != null) {
                            String[] typeStrings = getResources().getStringArray(R.array.instrument_type);
                            try {
                                // Types are numbered from 1. "3" shows entry 2 of the array. A
                                // non-numeric value, or one out of range such as "0", throws and
                                // falls back to entry 1.
                                typeText.setText(typeStrings[Integer.parseInt(instrument.getType()) - 1]);
                            } catch (Exception e) {
                                typeText.setText(typeStrings[1]);
                            }
                        }
                        TextView locText = activity.findViewById(R.id.inst_loc);
                        if (locText != null) {
                            locText.setText(instrument.getLocation());
                        }
                        TextView levText  = activity.findViewById(R.id.inst_lev);
                        if (levText != null) {
                            levText.setText(instrument.getLevel());
                        }
                        TextView boreText  = activity.findViewById(R.id.inst_bore);
                        if (boreText != null) {
                            boreText.setText(instrument.getBorehole());
                        }
                        TextView zeroDateText = activity.findViewById(R.id.zero_date_time);
                        if (zeroDateText != null) {
                            Long zeroTimeStamp = instrument.getZeroTimeStamp();
                            // A missing zero timestamp or a 0 timestamp both show the no-zero text
                            // instead of a formatted date.
                            if (zeroTimeStamp == null || zeroTimeStamp.equals(0L)) {
                                zeroDateText.setText(R.string.readings_no_zero);
                            } else {
                                zeroDateText.setText(f3.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(zeroTimeStamp), ZoneId.systemDefault())));
                            }
                        }

                        TextView readingCountText = activity.findViewById(R.id.inst_reading_count);
                        if (readingCountText != null) {
                            readingCountText.setText(numReadings.toString());
                        }

                        TextView headAtText = activity.findViewById(R.id.head_at_text);
                        if (headAtText != null) {
                            headAtText.setText(instrument.getHeadAt());
                        }

                        if(currentReading != null) {
                            LocalDateTime ldt = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentReading.getTime()), ZoneId.systemDefault());

                            TextView dateText = activity.findViewById(R.id.datestamp);
                            if (dateText != null) {
                                dateText.setText(f1.format(ldt));
                            }

                            TextView timeText = activity.findViewById(R.id.timestamp);
                            if (timeText != null) {
                                timeText.setText(f2.format(ldt));
                            }
                        }

                        // A reading with id 0 enables the save button with the unsaved image. Any
                        // other reading, or none at all, disables it with the saved image.
                        if ((currentReading != null) && (currentReading.getId() == 0)) {
                            viewid.findViewById(R.id.save_reading_button).setEnabled(true);
                            ((ImageButton) viewid.findViewById(R.id.save_reading_button))
                                    .setImageResource(R.drawable.reading_unsaved);
                        } else {
                            viewid.findViewById(R.id.save_reading_button).setEnabled(false);
                            ((ImageButton) viewid.findViewById(R.id.save_reading_button))
                                    .setImageResource(R.drawable.reading_saved);
                        }
                        // Both adapters are given data only when a reading exists, so with no
                        // reading they keep whatever they showed before.
                        if (currentReading != null) {
                            Log.v("Look here", "onCreate going to call adapter 1, adapter2");
                            this.adapter1.setData(instrument, currentReading);
                            this.adapter1.notifyDataSetChanged();
                            Log.v("Look here", "Oncreate adapter2.setData:" + currentReading.getReading2());
                            Log.v("Look here", "Oncreate adapter2 calling setData");
                            this.adapter2.setData(instrument, currentReading);
                            this.adapter2.notifyDataSetChanged();
                        }

                    });
                }
            }).start();
        }

        // The dialog's OK button and the keyboard Send action prefix "ucom " when the box is
        // checked.
        viewid.findViewById(R.id.custom_command_button).setOnClickListener(v -> {
            // Display dialog to start a custom command (that will be sent on to the connected sensor)

            AlertDialog.Builder alertCommand = new AlertDialog.Builder(getActivity());
            // Inflated fresh on each click, so the checkbox always starts unchecked and the
            // command box starts empty.
            View alertCommandView = getLayoutInflater().inflate(R.layout.dialog_send_command_new, null);
            CheckBox commandCheckbox = alertCommandView.findViewById(R.id.ucom_command_checkbox);
            commandCheckbox.setChecked(false);
            alertCommand.setView(alertCommandView);
            final EditText editText = alertCommandView.findViewById(R.id.command);
            editText.requestFocus();
            // Not cancelable, so back presses and outside taps do not close it; only OK, Cancel or
            // the keyboard Send action do.
            alertCommand.setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Boolean isUcommand = commandCheckbox.isChecked();
                        String commandText = "";
                        if (isUcommand) {
                            commandText += "ucom ";
                        }
                        commandText += editText.getText().toString();

                        // On the OK path, a missing device means the command is dropped without a
                        // message. The Send path below logs an error instead.
                        if (BTService.getDevice() != null) {
                            // Send command over bluetooth if device is connected
                            BTService.startActionSendCommand(getActivity(), commandText);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {});
            AlertDialog dialog = alertCommand.create();
            // Set after create so the listener can dismiss this dialog after sending.
            editText.setOnEditorActionListener((commandView, actionId, event) -> {
                if( actionId == EditorInfo.IME_ACTION_SEND) {
                    if (BTService.getDevice() != null) {
                        // Send command over bluetooth if device is connected
                        BTService.startActionSendCommand(getActivity(), (commandCheckbox.isChecked() ? "ucom " : "") + editText.getText().toString());
                    } else {
                        // Otherwise log an error locally
                        ((SensorViewerActivity) getActivity()).processText("Error sending command, no device connected.");
                    }
                    dialog.dismiss();
                }

                // Returning true consumes every editor action, including ones other than Send,
                // which are then ignored.
                return true;
            });
            dialog.show();
            // The dialog is already shown here, so its window exists. Clearing these flags lets
            // the EditText take focus and get keyboard input, and the soft-input mode keeps the
            // keyboard visible.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        });


        return viewid;
    }

    /**
     * Opens the first port of the first USB serial driver found at 9600 baud, 8 data bits, 1 stop
     * bit, no parity. It is called from onCreateView, and again from onResume when onPause closed
     * the port.
     */
    private void connect() {
        // Each call probes again for attached drivers, so a device plugged in after the last
        // attempt is found on the next connect.
        UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);

        // Find all available drivers from attached devices.
        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        if (availableDrivers.isEmpty()) {
            Toast.makeText(activity, "Serial Port Not Found", Toast.LENGTH_SHORT).show();
            return;
        }

        // Open a connection to the first available driver.
        driver = availableDrivers.get(0);
        // A null connection is handled in two steps: first a permission request is sent, then the
        // method stops with a message.
        UsbDeviceConnection connection = usbManager.openDevice(driver.getDevice());

        if (connection == null ) {

            usbPermission = UsbPermission.Requested;
            // FLAG_IMMUTABLE is passed only from API 23 up, where that flag exists; older versions
            // get 0.
            int usbPermissionFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent(INTENT_ACTION_GRANT_USB), usbPermissionFlags);
            usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
        }
        // Whether the device now has permission decides between the two messages. Either way the
        // method returns without opening anything, because the permission request answers later
        // and this method does not wait for it.
        if (connection == null) {
            if (!usbManager.hasPermission(driver.getDevice()))
                Toast.makeText(activity, "Permissions Denied", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(activity, "Port open failed", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the first port of the first driver is used.
        usbSerialPort = driver.getPorts().get(0); // Most devices have just one port (port 0)
        try {
            usbSerialPort.open(connection);
            // Fixed at 9600 baud, 8 data bits, 1 stop bit and no parity. The baudRate field is not
            // read.
            int baudRate = 9600;
            usbSerialPort.setParameters(baudRate, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

            Toast.makeText(activity, "Port opened", Toast.LENGTH_SHORT).show();
            // The I/O manager starts only after the port is open and configured, with this
            // fragment as its listener. usb_connected is set last, once all steps have succeeded.
            usbIoManager = new SerialInputOutputManager(usbSerialPort, this);
            usbIoManager.start();
            usb_connected = true;
        } catch (IOException e) {

            // Any IOException from open or setParameters closes the port again through disconnect,
            // and usb_connected stays false.
            Toast.makeText(activity, "Permission failed"+e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            disconnect();
        }
    }

    /**
     * Runs on the UI thread via onNewData. Each chunk of bytes is appended to the log as it
     * arrives, with no line framing, so one device message can span several calls.
     */
    private void receive(byte[] data) {
        SpannableStringBuilder spn = new SpannableStringBuilder();
        Button updateButton = activity.findViewById(R.id.update_modbus);
        TextView log = activity.findViewById(R.id.sens_conn_log);

        // The bytes are decoded with the platform's default charset.
        String log_text = new String(data);

        if(data.length > 0) {
            spn.append(log_text);
            log.append(spn);
        }
        // Only the first byte of each received chunk is tested. If either button lookup fails, the
        // exception is swallowed.
        if(data[0] == 0x06) {   //after finish write into the register,
            //the port will return 0x06; then could enable the update button;
            try {
                updateButton.setEnabled(true);
                Button reboot = activity.findViewById(R.id.reboot);
                reboot.setEnabled(true);

            } catch (Exception e){}
        }

    }
    /**
     * Can run from onPause, onDestroy, onRunError or a failed connect. usb_connected is cleared
     * first, so the button handlers stop writing.
     */
    private void disconnect() {
        usb_connected = false;

        if (usbIoManager != null) {
            // The listener is removed before stop, so no more onNewData or onRunError calls reach
            // this fragment once the manager is shut down.
            usbIoManager.setListener(null);
            usbIoManager.stop();
        }
        usbIoManager = null;
        try {
            usbSerialPort.close();

            Toast.makeText(activity, "Port closed", Toast.LENGTH_SHORT).show();
        } catch (IOException ignored) {}
        // Dropping the reference means a later connect picks the port again from a fresh probe.
        usbSerialPort = null;
    }

    /**
     * Fills or clears the Bluetooth header views in the host activity. It uses getActivity rather
     * than the field, so it does nothing while the fragment is not attached.
     */
    public void setConnected(Boolean connected) {
        SensorViewerActivity activity = (SensorViewerActivity) getActivity();
        if (activity != null) {
            TextView bt_name = activity.findViewById(R.id.bt_name);
            TextView bt_uuid = activity.findViewById(R.id.bt_uuid);
            TextView bt_rssi = activity.findViewById(R.id.rssi_reading);
            TextView bt_conn_status = activity.findViewById(R.id.sensor_connection_status);
            TextView bt_connect_text = activity.findViewById(R.id.sensor_connect_text);
            ImageButton bt_connect_button = activity.findViewById(R.id.sensor_connect_button);

            assert bt_connect_button != null;
            if (connected) {
                // Name, uuid and rssi are read from BTService's device map as strings and shown
                // raw. The name is also passed to instrumentSwitched to reload the instrument
                // panel.
                HashMap device = BTService.getDevice();
                assert bt_name != null;
                bt_name.setText((String) device.get("name"));
                assert bt_uuid != null;
                bt_uuid.setText((String) device.get("uuid"));
                assert bt_rssi != null;
                bt_rssi.setText((String) device.get("rssi"));
                Log.v("Look here", "setconnected calling instrumentSwitched ");
                this.instrumentSwitched((String) device.get("name"));

                bt_connect_button.setImageResource(R.drawable.bluetooth_connect);
                assert bt_connect_text != null;
                bt_connect_text.setText(R.string.bt_dc_btn);

                assert bt_conn_status != null;
                bt_conn_status.setText(R.string.bt_conn_status_connected);
                bt_conn_status.setTextColor(Color.GREEN);
            } else {
                // On disconnect the three text fields are emptied, and the button and status fall
                // back to their connect and disconnected states.
                assert bt_name != null;
                bt_name.setText("");
                assert bt_uuid != null;
                bt_uuid.setText("");
                assert bt_rssi != null;
                bt_rssi.setText("");
                assert bt_connect_text != null;
                bt_connect_button.setImageResource(R.drawable.connect_menu);
                bt_connect_text.setText(R.string.log_connect);

                assert bt_conn_status != null;
                bt_conn_status.setText(R.string.bt_conn_status_disconnected);
                bt_conn_status.setTextColor(Color.parseColor("#E95E2D"));
            }
        }
    }

    /**
     * Reloads the header and instrument panel after the Bluetooth device changes. It waits 250 ms,
     * queries on a background thread, and then makes two separate posts to the UI thread: the
     * header first, then the details and reading.
     */
    public void instrumentSwitched(String newInstrumentName) {
        // database is handled via a background thread
                Log.v("Look here", "instrumentSwitched called");
                new Thread(() -> {

                    // short delay before querying the database
                    try {
                        Thread.sleep(250);
                    } catch (Exception ignored) {}
                Instruments instrument;
                // The instrument id comes from the activity, not from newInstrumentName. The name
                // is used only as header text when no database row exists.
                Integer instID = activity.getCurrentInstrumentID();
                instrument = db.instrumentsDao().findById(instID);

                Log.v("Look here", "instrumentSwitched, instID " + instID);

                activity.runOnUiThread(() -> {
                    // update Sensor view display header with scanned device name
                    TextView instrumentIdText = activity.findViewById(R.id.instrument_id);
                    if (instrumentIdText != null) {
                        if (instrument != null) {
                            instrumentIdText.setText(instrument.getInstrumentID());
                        } else {
                            // When no row matches, the header shows the text after the first '-'.
                            // For example, "ABC-123" shows "123", "A-B-C" shows "B-C", and a name
                            // without '-' is shown whole.
                            if (newInstrumentName.indexOf('-') != -1) {
                                instrumentIdText.setText(newInstrumentName.substring(newInstrumentName.indexOf('-') + 1));
                            } else {
                                instrumentIdText.setText(newInstrumentName);
                            }
                        }
                    }
                });

                Log.v("Look here", "instrument: " + instrument);
                // With no database row, only the header is updated. The details, count and reading
                // stay as they were.
                if (instrument != null) {
                    Log.v("Look here", "instID " + instID);
                    Log.v("Look here", "instrument.getInstrumentID(): " + instrument.getInstrumentID());
                    BTService btService = activity.getBtService();
                    // As in the initial load, a live reading from BTService wins over the most
                    // recent stored one.
                    Readings liveReading = btService.getLiveReading(instrument.getInstrumentID());
                    if (liveReading == null) {
                        liveReading = db.readingsDao().findRecentReading(instID);
                    }
                    Readings switchedReading = liveReading;
                    Integer numReadings = db.readingsDao().getNumReadings(instID);

                    DateTimeFormatter f1 = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                    DateTimeFormatter f2 = DateTimeFormatter.ofPattern("HH:mm:ss");
                    DateTimeFormatter f3 = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

                    // This block repeats the initial load's view updates, except the instrument
                    // id, which the header post above already set. It does not change the save
                    // button state.
                    activity.runOnUiThread(() -> {
                        currentReading = switchedReading;
                        TextView typeText = activity.findViewById(R.id.inst_type);
                        if (typeText != null) {
                            String[] typeStrings = getResources().getStringArray(R.array.instrument_type);
                            try {
                                typeText.setText(typeStrings[Integer.parseInt(instrument.getType()) - 1]);
                            } catch (Exception e) {
                                typeText.setText(typeStrings[1]);
                            }
                        }

                        TextView locText = activity.findViewById(R.id.inst_loc);
                        if (locText != null) {
                            locText.setText(instrument.getLocation());
                        }

                        TextView levText  = activity.findViewById(R.id.inst_lev);
                        if (levText != null) {
                            levText.setText(instrument.getLevel());
                        }

                        TextView boreText  = activity.findViewById(R.id.inst_bore);
                        if (boreText != null) {
                            boreText.setText(instrument.getBorehole());
                        }

                        TextView zeroDateText = activity.findViewById(R.id.zero_date_time);
                        if (zeroDateText != null) {
                            Long zeroTimeStamp = instrument.getZeroTimeStamp();
                            if (zeroTimeStamp == null || zeroTimeStamp.equals(0L)) {
                                zeroDateText.setText(R.string.readings_no_zero);
                            } else {
                                zeroDateText.setText(f3.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(zeroTimeStamp), ZoneId.systemDefault())));
                            }
                        }

                        TextView readingCountText = activity.findViewById(R.id.inst_reading_count);
                        if (readingCountText != null) {
                            readingCountText.setText(numReadings.toString());
                        }

                        if(currentReading != null) {
                            LocalDateTime ldt = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentReading.getTime()), ZoneId.systemDefault());

                            TextView dateText = activity.findViewById(R.id.datestamp);
                            if (dateText != null) {
                                dateText.setText(f1.format(ldt));
                            }

                            TextView timeText = activity.findViewById(R.id.timestamp);
                            if (timeText != null) {
                                timeText.setText(f2.format(ldt));
                            }
                        }

                        // Both adapters get the same instrument and reading, and are refreshed
                        // only when a reading was found.
                        if(currentReading != null) {
                            adapter1.setData(instrument, currentReading);
                            adapter1.notifyDataSetChanged();
                            Log.v("Look here", "instrswitched adapter2.setData:" + currentReading.getReading2());
                            Log.v("Look here", "instrSwitched adapter2 calling setData");
                            adapter2.setData(instrument, currentReading);
                            adapter2.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
    /**
     * Refreshes the reading display for the current instrument. It does the lookup on a background
     * thread and returns early when the instrument row is missing or no reading is found.
     */
    public void newReading() {
        new Thread(() -> {
            Readings latestLiveReading = null;
            int instID = activity.getCurrentInstrumentID();
            Instruments instrument;
            instrument = db.instrumentsDao().findById(instID);
            if (instrument == null)
                return;

            // find a currently live reading (using the global static BTService method getLiveReading)
            latestLiveReading = BTService.getLiveReading(instrument.getInstrumentID());

            DateTimeFormatter f1 = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            DateTimeFormatter f2 = DateTimeFormatter.ofPattern("HH:mm:ss");
            if (latestLiveReading == null) {
                latestLiveReading = db.readingsDao().findRecentReading(instID);
            }


            if (latestLiveReading != null) {
                Readings latest =  latestLiveReading;
                activity.runOnUiThread( () -> {
                    // The context is cast to the host activity type. Views are looked up through
                    // it, including the save button that the other paths reach through the
                    // fragment view.
                    SensorViewerActivity sensorViewerActivity = (SensorViewerActivity) getContext();
                    // As in the initial load, id 0 means the save button is enabled with the
                    // unsaved image, and any other id disables it with the saved image.
                    if (latest.getId() == 0) {
                        sensorViewerActivity.findViewById(R.id.save_reading_button).setEnabled(true);
                        ((ImageButton)sensorViewerActivity.findViewById(R.id.save_reading_button))
                                .setImageResource(R.drawable.reading_unsaved);
                    } else {
                        sensorViewerActivity.findViewById(R.id.save_reading_button).setEnabled(false);
                        ((ImageButton)sensorViewerActivity.findViewById(R.id.save_reading_button))
                                .setImageResource(R.drawable.reading_saved);
                    }
                    LocalDateTime ldt = LocalDateTime.ofInstant(Instant.ofEpochMilli(latest.getTime()), ZoneId.systemDefault());

                    TextView dateText = sensorViewerActivity.findViewById(R.id.datestamp);
                    if (dateText != null) {
                        dateText.setText(f1.format(ldt));
                    }

                    TextView timeText = sensorViewerActivity.findViewById(R.id.timestamp);
                    if (timeText != null) {
                        timeText.setText(f2.format(ldt));
                    }
                    // currentReading is assigned on the UI thread here, as on the other paths.
                    currentReading = latest;

                    // Unlike the other paths, the adapters are given the local latest reading
                    // directly, which is the same object just stored in currentReading.
                    adapter1.setData(instrument, latest);
                    adapter1.notifyDataSetChanged();
                    Log.v("Look here", "newReading adapter2.setData:" + currentReading.getReading2());
                    Log.v("Look here", "newReading adapter2 calling setData");
                    adapter2.setData(instrument, latest);
                    adapter2.notifyDataSetChanged();
                });
            }
        }).start();


    }
}
