/*
 * Builds a settings screen for a tilt sensor reached over Bluetooth. Each setting row opens a
 * dialog whose OK handler parses the input, stores it in a field, sends a "ucom ..." text command
 * through BTService and rewrites the row's label. Replies travel the other way through the public
 * tiltMode, tiltZUp, tiltOffset, tiltGain and tiltTemp methods, which overwrite the same fields
 * and labels, so each field holds the last value sent or received. onStringProcessed feeds
 * incoming lines into a scrolling log and sets the status to "Ready!", and tiltConnected waits one
 * second before asking for a refresh. The dialogs and reply handlers read views through rootView,
 * so they depend on onCreateView having run first.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.SensorViewerActivity;

import java.util.Arrays;

public class SensorTiltSettingsFragment extends Fragment {

    /**
     * Set by onCreateView; onStringProcessed returns without doing anything while this is still
     * null.
     */
    View rootView = null;
    SensorViewerActivity activity;

    /**
     * Held in degrees, while the device works in hundredths: tiltTemp divides a reply by 100 and
     * startTempOffset multiplies by 100 before sending.
     */
    double tempOffset = 0;

    /**
     * The activity is passed in (or taken in onAttach when the framework recreates the fragment)
     * and held directly; every command, dialog and runOnUiThread call goes through it rather than
     * through getActivity().
     */
    public SensorTiltSettingsFragment(SensorViewerActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * No-argument form for the framework; the activity field is then filled in by onAttach.
     */
    public SensorTiltSettingsFragment() {
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host of any other type leaves the activity given to the constructor in place.
        if (context instanceof SensorViewerActivity) {
            activity = (SensorViewerActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both values are radio-button positions: zUpValue indexes R.array.z_up_modes (0-5) and
     * tiltModeValue indexes R.array.tilt_modes, and the same index is the number sent to the
     * device.
     */
    int zUpValue = 0;
    int tiltModeValue = 0;

    /**
     * Shown with Double.toString, so a whole gain of 2 appears as "2.0".
     */
    double tiltGainX = 0;
    double tiltGainY = 0;
    double tiltGainZ = 0;

    /**
     * Whole numbers only: the offset dialogs parse with Integer.parseInt, so a decimal typed in
     * is ignored rather than being rounded.
     */
    int tiltOffsetX = 0;
    int tiltOffsetY = 0;
    int tiltOffsetZ = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sensor_tilt_settings, container, false);

        // Both rows start hidden; setTiltMode shows the reference box only for mode 1 and the z-up
        // row only for modes 2 and 3.
        rootView.findViewById(R.id.tilt_ref_box).setVisibility(View.GONE);
        rootView.findViewById(R.id.tilt_z_up).setVisibility(View.GONE);

        // These three buttons have no dialog and send a fixed command at once.
        rootView.findViewById(R.id.tilt_raw_value_button).setOnClickListener(view -> {
            BTService.startActionSendCommand(activity, "ucom tilt");
        });

        rootView.findViewById(R.id.tilt_get_ref_button).setOnClickListener(view -> {
            BTService.startActionSendCommand(activity, "ucom tilt_ref");
        });

        rootView.findViewById(R.id.tilt_set_ref_button).setOnClickListener(view -> {
            BTService.startActionSendCommand(activity, "ucom tilt_ref_set");
        });

        rootView.findViewById(R.id.tilt_temp_offset).setOnClickListener(view -> startTempOffset());

        rootView.findViewById(R.id.tilt_mode).setOnClickListener(view -> startSetMode());

        // Sets and displays X gain
        rootView.findViewById(R.id.tilt_gain_x).setOnClickListener(view -> {
            // Each gain dialog is prefilled with the stored gain, and its keyboard allows a sign
            // and a decimal point.
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setTitle("Set X Gain");
            final EditText editText = new EditText(activity);
            editText.setText(Double.toString(tiltGainX));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            mBuilder.setView(editText);
            // The order is parse, send, relabel. The number after tilt_gain picks the axis (0 X, 1
            // Y, 2 Z), the same numbering confirmedAxis reads from replies.
            mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                // Empty or malformed text makes parseDouble throw and the handler return, so
                // nothing is sent and the shown value stays unchanged.
                try {
                    tiltGainX = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // The double is concatenated, so typing "2" sends "ucom tilt_gain 0 2.0".
                BTService.startActionSendCommand(activity, "ucom tilt_gain 0 " + tiltGainX);
                // The OK handler already runs on the UI thread, so runOnUiThread runs this label
                // update immediately.
                activity.runOnUiThread(() -> {
                    TextView gainXVal = rootView.findViewById(R.id.tilt_gain_x_value);
                    gainXVal.setText(Double.toString(tiltGainX));
                });
            });
            mBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            mBuilder.show();
        });

        // Sets and displays Y gain
        rootView.findViewById(R.id.tilt_gain_y).setOnClickListener(view -> {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setTitle("Set Y Gain");
            final EditText editText = new EditText(activity);
            editText.setText(Double.toString(tiltGainY));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            mBuilder.setView(editText);
            mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                try {
                    tiltGainY = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Axis 1 is Y.
                BTService.startActionSendCommand(activity, "ucom tilt_gain 1 " + tiltGainY);
                activity.runOnUiThread(() -> {
                    TextView gainXVal = rootView.findViewById(R.id.tilt_gain_y_value);
                    gainXVal.setText(Double.toString(tiltGainY));
                });
            });
            mBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            mBuilder.show();
        });

        // Sets and displays Z gain
        rootView.findViewById(R.id.tilt_gain_z).setOnClickListener(view -> {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setTitle("Set Z Gain");
            final EditText editText = new EditText(activity);
            editText.setText(Double.toString(tiltGainZ));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            mBuilder.setView(editText);
            mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                try {
                    tiltGainZ = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Axis 2 is Z.
                BTService.startActionSendCommand(activity, "ucom tilt_gain 2 " + tiltGainZ);
                activity.runOnUiThread(() -> {
                    TextView gainXVal = rootView.findViewById(R.id.tilt_gain_z_value);
                    gainXVal.setText(Double.toString(tiltGainZ));
                });
            });
            mBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            mBuilder.show();
        });

        // Sets and displays X offset
        rootView.findViewById(R.id.tilt_offset_x).setOnClickListener(view -> {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setTitle("Set X Offset");
            final EditText editText = new EditText(activity);
            editText.setText(Integer.toString(tiltOffsetX));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            mBuilder.setView(editText);
            // Integer.parseInt rejects "1.5" or an empty field, so nothing is sent; "-12" sends
            // "ucom tilt_offset 0 -12".
            mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                try {
                    tiltOffsetX = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                BTService.startActionSendCommand(activity, "ucom tilt_offset 0 " + tiltOffsetX);
                activity.runOnUiThread(() -> {
                    TextView gainXVal = rootView.findViewById(R.id.tilt_offset_x_value);
                    gainXVal.setText(Integer.toString(tiltOffsetX));
                });
            });
            mBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            mBuilder.show();
        });

        // Sets and displays Y offset
        rootView.findViewById(R.id.tilt_offset_y).setOnClickListener(view -> {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setTitle("Set Y Offset");
            final EditText editText = new EditText(activity);
            editText.setText(Integer.toString(tiltOffsetY));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            mBuilder.setView(editText);
            mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                try {
                    tiltOffsetY = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // The value after the command picks the axis, here 1 for Y.
                BTService.startActionSendCommand(activity, "ucom tilt_offset 1 " + tiltOffsetY);
                activity.runOnUiThread(() -> {
                    TextView gainXVal = rootView.findViewById(R.id.tilt_offset_y_value);
                    gainXVal.setText(Integer.toString(tiltOffsetY));
                });
            });
            mBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            mBuilder.show();
        });

        // Sets and displays Z offset
        rootView.findViewById(R.id.tilt_offset_z).setOnClickListener(view -> {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setTitle("Set Z Offset");
            final EditText editText = new EditText(activity);
            editText.setText(Integer.toString(tiltOffsetZ));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            mBuilder.setView(editText);
            mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                try {
                    tiltOffsetZ = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // The value after the command picks the axis, here 2 for Z.
                BTService.startActionSendCommand(activity, "ucom tilt_offset 2 " + tiltOffsetZ);
                activity.runOnUiThread(() -> {
                    TextView gainXVal = rootView.findViewById(R.id.tilt_offset_z_value);
                    gainXVal.setText(Integer.toString(tiltOffsetZ));
                });
            });
            mBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            mBuilder.show();
        });

        // Radio list and picture side by side; the picture follows the selection as it changes,
        // but zUpValue and the device change only on OK.
        rootView.findViewById(R.id.tilt_z_up).setOnClickListener(view -> {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setTitle("Set Z-Up");

            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            ImageView zUpImage = new ImageView(activity);
            zUpImage.setPadding(50, 0, 0, 0);
            zUpImage.setMinimumHeight(400);
            zUpImage.setMinimumWidth(400);

            // Allow user to change z up
            RadioGroup radioGroup = new RadioGroup(getActivity());
            // Button position i becomes the code sent, so this array's order must match the 0-5
            // codes setTiltZUp labels.
            String[] radioButtonArray = getResources().getStringArray(R.array.z_up_modes);
            for (int i = 0; i < radioButtonArray.length; i++) {
                // Add radio button to the radio group
                RadioButton rb = new RadioButton(getActivity());
                int id = View.generateViewId();
                rb.setId(id);
                rb.setText(radioButtonArray[i]);
                rb.setTextSize(18);
                radioGroup.addView(rb);

                // Pre-checks the current value; if zUpValue lies outside the array, no button
                // starts checked.
                if (i == zUpValue) {
                    radioGroup.check(rb.getId());
                }
            }

            radioGroup.setPadding(10, 25, 10, 0);
            radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
                // The checked id is generated and carries no meaning, so it is turned back into
                // the child position.
                int checked = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())); // Get the radio button that the user selected
                setImageView(zUpImage, checked);
            });

            setImageView(zUpImage, zUpValue);

            linearLayout.addView(radioGroup);
            linearLayout.addView(zUpImage);

            mBuilder.setView(linearLayout);
            mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                // With no button checked, the id is -1, findViewById gives null and indexOfChild
                // gives -1, which is sent as is and labelled "error".
                zUpValue = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
                BTService.startActionSendCommand(activity, "ucom tilt_z_up " + zUpValue);
                activity.runOnUiThread(() -> {
                    TextView zUpVal = rootView.findViewById(R.id.tilt_z_up_value);
                    // setTiltZUp posts its own UI-thread update.
                    setTiltZUp(zUpValue);
                });
            });
            mBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
            mBuilder.show();
        });

        return rootView;
    }

    /**
     * Sets the z_up value
     * @param value 0-5, Z_UP_Z, Z_UP_Y, Z_UP_X, Z_DOWN_Z, Z_DOWN_Y, Z_DOWN_X
     */
    private void setTiltZUp(Integer value) {
        activity.runOnUiThread(() -> {
            TextView zUpVal = rootView.findViewById(R.id.tilt_z_up_value);
            // Any code outside 0-5, such as -1, is shown as "error".
            switch (value) {
                case 0:
                    zUpVal.setText("0 (+z ↑)");
                    break;
                case 1:
                    zUpVal.setText("1 (+y ↑)");
                    break;
                case 2:
                    zUpVal.setText("2 (+x ↑)");
                    break;
                case 3:
                    zUpVal.setText("3 (+z ↓)");
                    break;
                case 4:
                    zUpVal.setText("4 (+y ↓)");
                    break;
                case 5:
                    zUpVal.setText("5 (+x ↓)");
                    break;
                default:
                    zUpVal.setText("error");
            }
        });
    }

    /**
     * Sets the tilt mode
     * @param value 0 - Raw Values, 1 - Vector, 2 - Two Angle, 3 - Three Angle
     */
    private void setTiltMode(Integer value) {
        activity.runOnUiThread(() -> {
            TextView mode = rootView.findViewById(R.id.tilt_mode_value);
            LinearLayout tiltRefBox = rootView.findViewById(R.id.tilt_ref_box);
            LinearLayout zUp = rootView.findViewById(R.id.tilt_z_up);
            // An unknown mode only changes the text; the two rows keep whatever visibility they
            // had.
            switch (value) {
                case 0:
                    tiltRefBox.setVisibility(View.GONE);
                    zUp.setVisibility(View.GONE);
                    mode.setText("0 - Raw");
                    break;
                case 1:
                    tiltRefBox.setVisibility(View.VISIBLE);
                    zUp.setVisibility(View.GONE);
                    mode.setText("1 - Vector");
                    break;
                case 2:
                    tiltRefBox.setVisibility(View.GONE);
                    zUp.setVisibility(View.VISIBLE);
                    mode.setText("2 - Two Angle");
                    break;
                case 3:
                    tiltRefBox.setVisibility(View.GONE);
                    zUp.setVisibility(View.VISIBLE);
                    mode.setText("3 - Three Angle");
                    break;
                default:
                    mode.setText("error");
            }
        });
    }

    /**
     * Picks the picture for a z-up position 0-5; any other value leaves the previous image in
     * place.
     */
    private void setImageView(ImageView imageView, int value) {
        switch (value) {
            case 0:
                imageView.setImageResource(R.mipmap.tilt_z_0);
                break;
            case 1:
                imageView.setImageResource(R.mipmap.tilt_z_1);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.tilt_z_2);
                break;
            case 3:
                imageView.setImageResource(R.mipmap.tilt_z_3);
                break;
            case 4:
                imageView.setImageResource(R.mipmap.tilt_z_4);
                break;
            case 5:
                imageView.setImageResource(R.mipmap.tilt_z_5);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A long press copies the whole log text to the clipboard under the label "SensorLog".
        TextView logView = activity.findViewById(R.id.tilt_msg_log);
        logView.setMovementMethod(new ScrollingMovementMethod());
        logView.setOnLongClickListener(view1 -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("SensorLog", logView.getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, "Text copied to clipboard", Toast.LENGTH_LONG).show();
            return true;
        });

        if (BTService.getLog() != null) {
            for (SpannableStringBuilder ssb : activity.getLog()) {
            }
        }
    }

    /**
     * Sleeps on a new thread so the UI thread is not blocked for the one-second wait, then
     * requests a refresh and updates the status text back on the UI thread. An interruption or any
     * exception is swallowed, and the status then stays unchanged.
     */
    public void tiltConnected() {
        new Thread(() -> {
            try {
                Thread.sleep(1000);
                BTService.startActionRefreshTilt(activity);
                activity.runOnUiThread(this::tiltSent);
            } catch (Exception ignored) {

            }
        }).start();
    }

    public void tiltSent() {
        // Touches a view, so it must run on the UI thread; tiltConnected posts it there.
        TextView statusTxt = activity.findViewById(R.id.tilt_status);
        statusTxt.setText("Requesting settings...");
    }

    /**
     * Every incoming line lands here. Lines containing "Readings:" or "getc" are kept out of the
     * log, but any line can still trigger the "Ready!" status. Errors are logged under the tag
     * "TiltSettings" and do not propagate.
     */
    public void onStringProcessed(SpannableStringBuilder ssb) {
        if (rootView != null) {
            try {
                TextView logView = rootView.findViewById(R.id.tilt_msg_log);
                if (!ssb.toString().contains("Readings:") && !ssb.toString().contains("getc")) {
                    logView.append(ssb);
                }
                if (ssb.toString().contains("All Properties Acquired")) {
                    TextView statusTxt = activity.findViewById(R.id.tilt_status);
                    statusTxt.setText("Ready!");
                }
            } catch (Exception e) {
                Log.d("TiltSettings", "Error: " + e.getMessage());
            }
        }
    }

    /**
     * The text must be a plain integer, since a non-numeric reply throws NumberFormatException to
     * the caller. Only the display is updated; nothing is sent back.
     */
    public void tiltMode(String data) {
        Log.d("TiltSettings", "Tilt Mode: " + data);
        tiltModeValue = Integer.parseInt(data);
        setTiltMode(tiltModeValue);
    }

    /**
     * Stores the reply as the z-up code; setTiltZUp shows a value outside 0-5 as "error".
     */
    public void tiltZUp(String data) {
        Log.d("TiltSettings", "Tilt Z Up: " + data);
        zUpValue = Integer.parseInt(data);
        setTiltZUp(zUpValue);
    }

    /**
     * A single "set to" element confirms one axis ("o1 set to 5"); otherwise three entries in
     * X, Y, Z order. The labels show the raw, untrimmed text.
     */
    public void tiltOffset(String[] data) {
        Log.d("TiltSettings", "Tilt Offset: " + Arrays.toString(data));
        // Trace for "o1 set to 5": splitting on spaces gives "o1", "set", "to", "5", so word 3 is
        // the value and confirmedAxis reads 1 (Y). The labels are set directly here, so the caller
        // must already be on the UI thread.
        if (data.length == 1 && data[0].contains("set to")) {
            String value = data[0].split(" ")[3].trim();
            int axis = confirmedAxis(data[0]);
            if (axis == 0) tiltOffsetX = Integer.parseInt(value);
            else if (axis == 1) tiltOffsetY = Integer.parseInt(value);
            else tiltOffsetZ = Integer.parseInt(value);
            TextView offsetVal = rootView.findViewById(axis == 0 ? R.id.tilt_offset_x_value : axis == 1 ? R.id.tilt_offset_y_value : R.id.tilt_offset_z_value);
            offsetVal.setText(value);
            return;
        }
        // The three-value form needs at least three elements; each is trimmed before parsing so
        // surrounding spaces do not make parseInt throw.
        tiltOffsetX = Integer.parseInt(data[0].trim());
        tiltOffsetY = Integer.parseInt(data[1].trim());
        tiltOffsetZ = Integer.parseInt(data[2].trim());
        TextView offsetXVal = rootView.findViewById(R.id.tilt_offset_x_value);
        offsetXVal.setText(data[0]);
        TextView offsetYVal = rootView.findViewById(R.id.tilt_offset_y_value);
        offsetYVal.setText(data[1]);
        TextView offsetZVal = rootView.findViewById(R.id.tilt_offset_z_value);
        offsetZVal.setText(data[2]);
    }

    /**
     * Same reply shapes as tiltOffset, parsed as doubles: "g2 set to 1.25" sets the Z gain to 1.25
     * and its label to "1.25".
     */
    public void tiltGain(String[] data) {
        Log.d("TiltSettings", "Tilt Gain: " + Arrays.toString(data));
        if (data.length == 1 && data[0].contains("set to")) {
            String value = data[0].split(" ")[3].trim();
            int axis = confirmedAxis(data[0]);
            if (axis == 0) tiltGainX = Double.parseDouble(value);
            else if (axis == 1) tiltGainY = Double.parseDouble(value);
            else tiltGainZ = Double.parseDouble(value);
            TextView gainVal = rootView.findViewById(axis == 0 ? R.id.tilt_gain_x_value : axis == 1 ? R.id.tilt_gain_y_value : R.id.tilt_gain_z_value);
            gainVal.setText(value);
            return;
        }
        // The labels keep the received text as is, for example "1.00" rather than the parsed
        // "1.0".
        tiltGainX = Double.parseDouble(data[0].trim());
        tiltGainY = Double.parseDouble(data[1].trim());
        tiltGainZ = Double.parseDouble(data[2].trim());
        TextView gainXVal = rootView.findViewById(R.id.tilt_gain_x_value);
        gainXVal.setText(data[0]);
        TextView gainYVal = rootView.findViewById(R.id.tilt_gain_y_value);
        gainYVal.setText(data[1]);
        TextView gainZVal = rootView.findViewById(R.id.tilt_gain_z_value);
        gainZVal.setText(data[2]);
    }

    /** The axis a one-axis confirmation names: the last 0, 1 or 2 in its first word ("g1" is Y); none is Z. */
    private static int confirmedAxis(String reply) {
        // Starts at 2 so a first word with no 0, 1 or 2 in it maps to Z; "g10" scans '1' then '0'
        // and ends at 0 (X).
        int axis = 2;
        for (char c : reply.split(" ")[0].toCharArray()) {
            if (c >= '0' && c <= '2') axis = c - '0';
        }
        return axis;
    }

    public void tiltTemp(String data) {
        Log.d("TiltSettings", "Tilt Temp Offset: " + data);
        // The reply is whole hundredths: "-150" becomes -1.5, while a reply with a decimal point
        // throws.
        tempOffset = Integer.parseInt(data);
        tempOffset *= 0.01;

        TextView tempVal = rootView.findViewById(R.id.tilt_temp_offset_value);
        tempVal.setText(Double.toString(tempOffset));
    }

    private void startTempOffset() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setTitle("Temperature Offset");
        // The range is only displayed; the OK handler sends any value that parses.
        mBuilder.setMessage("Set a value between -40.00C and +85.00C: ");
        final EditText editText = new EditText(activity);
        editText.setText(Double.toString(tempOffset));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mBuilder.setView(editText);
        mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
            Integer commVal;
            try {
                tempOffset = Double.parseDouble(editText.getText().toString());
                // Rounds to the nearest hundredth: 0.29 gives 29, -0.009 gives -1.
                commVal = (int) Math.round(tempOffset * 100);
            } catch (NumberFormatException e) {
                return;
            }
            // For example, 2.5 is sent as "ucom temp 250".
            BTService.startActionSendCommand(activity, "ucom temp " + commVal);
            activity.runOnUiThread(() -> {
                TextView offsetVal = rootView.findViewById(R.id.tilt_temp_offset_value);
                offsetVal.setText(Double.toString(tempOffset));
            });
        });
        mBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
        mBuilder.show();
    }

    /**
     * Builds one radio button per entry of R.array.tilt_modes and pre-checks the current mode. On
     * OK, the checked position is sent as the mode code and the rows are relaid out at once
     * through setTiltMode, without waiting for a reply.
     */
    private void startSetMode() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setTitle("Set Tilt Mode");

        RadioGroup radioGroup = new RadioGroup(getActivity());
        String[] radioButtonArray = getResources().getStringArray(R.array.tilt_modes);
        for (int i = 0; i < radioButtonArray.length; i++) {
            // Add radio button to the radio group
            RadioButton rb = new RadioButton(getActivity());
            int id = View.generateViewId();
            rb.setId(id);
            rb.setText(radioButtonArray[i]);
            rb.setTextSize(18);
            radioGroup.addView(rb);

            if (i == tiltModeValue) {
                radioGroup.check(rb.getId());
            }
        }

        radioGroup.setPadding(10, 25, 10, 0);

        mBuilder.setView(radioGroup);
        mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
            tiltModeValue = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
            BTService.startActionSendCommand(activity, "ucom tilt_mode " + tiltModeValue);
            setTiltMode(tiltModeValue);
        });
        mBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
        mBuilder.show();
    }
}
