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
    private boolean unitsSent;

    public StandInInstrument(String name, String address) {
        super(name, address, 100, INSTRUMENT_ADVERT);
        if (isTilt()) {
            props.put("temp", "temp_offset = 0.5");
            props.put("tilt_z_up", "tilt_z_up=0");
            props.put("tilt_mode", "tilt_mode=1");
            props.put("tilt_gain", "tilt_gain,x=1.0\ny=1.0");
            props.put("tilt_offset", "tilt_offset,x=0.0\ny=0.0");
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
        } else if (command.startsWith("ucom ")) {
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
}
