/*
 * STAND-IN for a company Bluetooth LE instrument (type 100) that can't be had here; see
 * StandInDevice. A name with "ire" plays a vibrating-wire reader, one with "TILT" a tilt meter.
 */
package com.dorriren.BluPoint.standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class StandInInstrument extends StandInDevice {
    /** Live values sent on DATA after each getc (one per channel). */
    public double[] values = {12.345};
    /** Unit codes sent on UNITS with the first reading. */
    public int[] units = {1};
    /** Settings read with "ucom <key>" and changed with "ucom <key> <value>". */
    public final Map<String, String> props = new LinkedHashMap<>();
    /** Battery voltage in hundredths, in the '0' details frame that answers "data". */
    public int voltage = 365;
    /** Vibrating-wire port frequency ranges {min, max} in Hz, read with "freq", set with "freq p min max". */
    public final Map<Integer, int[]> ports = new LinkedHashMap<>();
    /** Tilt gains and offsets X, Y, Z ("ucom tilt_gain axis value") and the reference "ucom tilt_ref_set" takes. */
    public final double[] gains = {1.0, 1.0, 1.0};
    public final int[] offsets = {0, 0, 0};
    public int[] raw = {12, 34, 56};
    public int[] ref = {0, 0, 0};
    private boolean unitsSent;

    public StandInInstrument(String name, String address) {
        super(name, address, 100, INSTRUMENT_ADVERT);
        if (isTilt()) {
            props.put("temp", "temp_offset = 50");
            props.put("tilt_z_up", "tilt_z_up=0");
            props.put("tilt_mode", "tilt_mode=1");
            props.put("tilt_gain", "tilt_gain,x=1.0\ny=1.0\nz=1.0");
            props.put("tilt_offset", "tilt_offset,x=0\ny=0\nz=0");
        }
        if (isWire()) {
            for (int p = 1; p <= 4; p++) {
                ports.put(p, new int[]{400, 1200});
            }
        }
    }

    public boolean isWire() {
        return name.contains("ire");
    }

    public boolean isTilt() {
        return name.toUpperCase().contains("TILT");
    }

    @Override
    protected void onConnected() {
        unitsSent = false;
    }

    @Override
    protected void answer(String command) {
        if (command.equals("getc")) {
            if (!unitsSent) {
                unitsSent = true;
                notifyUnits(units);
            }
            notifyData(values);
        } else if (command.equals("data")) {
            tx('0', id + ",0," + voltage + ",0,0,0,0,0,0");
        } else if (isWire() && command.startsWith("freq")) {
            answerFreq(command.substring(4).trim());
        } else if (isWire() && command.startsWith("ucom freq")) {
            // the older sensor viewer sends the same command with the ucom prefix
            answerFreq(command.substring(9).trim());
        } else if (command.startsWith("ucom ")) {
            if (isTilt() && answerTilt(command.substring(5))) {
                return;
            }
            String[] kv = command.substring(5).split(" ", 2);
            if (kv.length == 2) {
                props.put(kv[0], isTilt() ? kv[0] + "=" + kv[1] : kv[1]);
            }
            String v = props.get(kv[0]);
            if (v != null) {
                // a tilt reply is one key line; a wire reply may hold several CR LF lines
                debug(isTilt() ? v : kv[0] + "=" + v);
            }
        }
    }

    /** "freq" lists every port as "port,min,max" lines; "freq p min max" sets one and echoes it. */
    private void answerFreq(String args) {
        StringBuilder lines = new StringBuilder();
        if (args.isEmpty()) {
            ports.forEach((p, r) -> lines.append(p).append(',').append(r[0]).append(',').append(r[1]).append("\r\n"));
        } else {
            String[] a = args.split(" ");
            int p = Integer.parseInt(a[0]);
            ports.put(p, new int[]{(int) Double.parseDouble(a[1]), (int) Double.parseDouble(a[2])});
            lines.append(p).append(',').append(ports.get(p)[0]).append(',').append(ports.get(p)[1]).append("\r\n");
        }
        tx('5', lines.toString());
    }

    /** Tilt commands whose replies are not a stored key line; false for the others. */
    private boolean answerTilt(String c) {
        String[] a = c.split(" ");
        if (c.equals("tilt")) {
            debug("tilt x " + raw[0] + " y " + raw[1] + " z " + raw[2]);
        } else if (c.equals("tilt_ref")) {
            debug("x ref " + ref[0] + " y " + ref[1] + " z " + ref[2]);
        } else if (c.equals("tilt_ref_set")) {
            ref = raw.clone();
            debug("x ref set to " + ref[0] + " y " + ref[1] + " z " + ref[2]);
        } else if (a[0].equals("tilt_gain") && a.length == 3) {
            gains[Integer.parseInt(a[1])] = Double.parseDouble(a[2]);
            props.put("tilt_gain", "tilt_gain,x=" + gains[0] + "\ny=" + gains[1] + "\nz=" + gains[2]);
            debug("tilt_gain,g" + a[1] + " set to " + a[2]);
        } else if (a[0].equals("tilt_offset") && a.length == 3) {
            offsets[Integer.parseInt(a[1])] = Integer.parseInt(a[2]);
            props.put("tilt_offset", "tilt_offset,x=" + offsets[0] + "\ny=" + offsets[1] + "\nz=" + offsets[2]);
            debug("tilt_offset,o" + a[1] + " set to " + a[2]);
        } else if (a[0].equals("temp") && a.length == 2) {
            props.put("temp", "temp_offset = " + a[1]);
            debug(props.get("temp"));
        } else {
            return false;
        }
        return true;
    }
}
