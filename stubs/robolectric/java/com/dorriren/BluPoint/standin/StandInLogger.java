/*
 * STAND-IN for a company Bluetooth LE logger (type 200) that can't be had here; see StandInDevice.
 * Keeps a clock, a reading interval and stored readings, and answers: data ('0' details), time
 * ('1' clock), setdate/settime/setp, getall/getnew/getnext/getx<N> ('2' reading packets, '4'+0x00
 * when there is none), wipe; and its own "ucom" commands as '5' lines: scan/vw/mux (a scan of the
 * instruments in {@link #nearby}), ver, and a BluVibe's xl_thres/xl_range/xl_g.
 */
package com.dorriren.BluPoint.standin;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInLogger extends StandInDevice {
    /** One stored reading of one instrument. */
    public static class Reading {
        public final int number;
        public final LocalDateTime time;
        public final String instrumentId;
        public final double[] values;
        public final int[] units;

        public Reading(int number, LocalDateTime time, String instrumentId, double[] values, int[] units) {
            this.number = number;
            this.time = time;
            this.instrumentId = instrumentId;
            this.values = values;
            this.units = units;
        }
    }

    public final List<Reading> readings = new ArrayList<>();
    public LocalDateTime clock = LocalDateTime.of(2024, 5, 6, 7, 8, 9);
    /** Reading interval in minutes, as the details report it. */
    public String interval = "5";
    public int millivolts = 3650;
    public int numRead;
    public int hoursSinceReading;
    public String loggerType = "1";
    public String gatewayMode = "R";
    /** Reading numbers the logger fails to deliver while streaming (answered by getx later). */
    public final List<Integer> skipOnStream = new ArrayList<>();
    private int cursor;
    /** Real time between a download request and its reply (a link's turnaround). */
    private static final long TURNAROUND_MILLIS = 200;
    /** Air time of one streamed reading packet (0: at once), so a download takes looper time. */
    public long packetMillis;
    /** Length of a discovery scan ("ucom scan") before its results (0: at once). */
    public long scanMillis;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Instruments the device's scans find: 12-hex-digit radio address -> instrument id. */
    public final Map<String, String> nearby = new LinkedHashMap<>();
    public String firmware = "2.0";
    /** BluVibe threshold and range (g). */
    public String xlThres = "5";
    public String xlRange = "8";

    public StandInLogger(String name, String address) {
        this(name, address, 200, LOGGER_ADVERT);
    }

    protected StandInLogger(String name, String address, int type, String... adverts) {
        super(name, address, type, adverts);
        id = "LOG0001";
    }

    /** Stores a reading numbered after the last one. */
    public Reading addReading(LocalDateTime time, String instrumentId, double[] values, int[] units) {
        Reading r = new Reading(readings.size() + 1, time, instrumentId, values, units);
        readings.add(r);
        return r;
    }

    /** Details: id,memFull,volt*100,numRead,numTotal,interval,hoursSince,loggerType,gwMode. */
    public String details() {
        return id + ",0," + (millivolts / 10) + "," + numRead + "," + readings.size() + "," + interval
                + "," + hoursSinceReading + "," + loggerType + "," + gatewayMode;
    }

    @Override
    protected void answer(String command) {
        if (command.equals("data")) {
            tx('0', details() + "\r\n");
        } else if (command.equals("time")) {
            tx('1', clock.format(DateTimeFormatter.ofPattern("yyyy,M,d,H,m,s")) + "\r\n");
        } else if (command.startsWith("setdate")) {
            LocalDateTime d = LocalDateTime.parse(command.substring(7) + "000000",
                    DateTimeFormatter.ofPattern("yyMMddHHmmss"));
            clock = d.with(clock.toLocalTime());
        } else if (command.startsWith("settime")) {
            clock = clock.toLocalDate().atTime(java.time.LocalTime.parse(command.substring(7),
                    DateTimeFormatter.ofPattern("HHmmss")));
        } else if (command.startsWith("setp")) {
            // codes 11, 05 and 10 are 1, 5 and 10 minutes; the others are hours
            String code = command.substring(4);
            interval = code.equals("11") ? "1" : code.equals("05") ? "5" : code.equals("10") ? "10"
                    : String.valueOf(Integer.parseInt(code) * 60);
            debug("period set to " + interval);
        } else if (command.equals("wipe")) {
            readings.clear();
            numRead = 0;
        } else if (command.equals("getall")) {
            cursor = 0;
            sendNext();
        } else if (command.equals("getnew")) {
            // from the first reading not yet delivered
            cursor = Math.min(numRead, readings.size());
            sendNext();
        } else if (command.equals("getnext")) {
            sendNext();
        } else if (command.startsWith("getx")) {
            int n = Integer.parseInt(command.substring(4));
            if (n >= 1 && n <= readings.size()) {
                tx(packet(readings.get(n - 1)));
            } else {
                tx(new byte[]{'4', 0x00});
            }
        } else {
            answerOther(command);
        }
    }

    /**
     * One scan: a tick, a dev line (readings) and a health line per instrument, then mem. A
     * discovery scan ("scan") is announced first and reports after {@link #scanMillis}.
     */
    private void scan(String kind) {
        boolean discovery = kind.equals("scan");
        if (discovery) {
            debug("start discovery ex scan");
        }
        Runnable results = () -> {
            debug("tick: " + kind);
            for (Map.Entry<String, String> e : nearby.entrySet()) {
                debug("dev " + kind + " " + e.getKey() + " id=" + e.getValue() + ", rssi=-65, battery=36,"
                        + " packets=12, ch=3, data=1.5,2.25,20.0,");
                debug("health " + kind + " " + e.getKey() + " rssi=-65, " + e.getValue() + ", packets=12, battery=36");
            }
            debug("mem: " + readings.size());
            if (discovery) {
                debug("stopped scan");
            }
        };
        if (discovery && scanMillis > 0) {
            main.postDelayed(results, scanMillis);
        } else {
            results.run();
        }
    }

    /** A logger's own "ucom" commands (gateways answer more "ucom ..." and fall back to these). */
    protected void answerOther(String command) {
        if (command.equals("ucom scan") || command.equals("ucom vw") || command.equals("ucom mux")) {
            scan(command.substring(5));
        } else if (command.equals("ucom ver")) {
            debug(name.split("-")[0] + " " + firmware);
            debug("RTC " + clock.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        } else if (command.startsWith("ucom xl_")) {
            String[] kv = command.substring(5).split(" ", 2);
            if (kv[0].equals("xl_thres")) {
                xlThres = kv.length == 2 ? kv[1] : xlThres;
                debug("xl_thres=" + xlThres);
            } else if (kv[0].equals("xl_range")) {
                xlRange = kv.length == 2 ? kv[1] : xlRange;
                debug("xl_range=" + xlRange);
            } else if (kv[0].equals("xl_g")) {
                debug("x_offset: 0.012 y_offset: -0.020 z_offset: 0.981");
            }
        }
    }

    private void sendNext() {
        // each reply of a download leaves a link turnaround (real time) after its request, as over
        // the air: BTService takes each notification in on threads of its own, and loses the last
        // packet when the end of the stream is handled before it
        try {
            Thread.sleep(TURNAROUND_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        while (cursor < readings.size() && skipOnStream.contains(readings.get(cursor).number)) {
            cursor++;
        }
        if (cursor < readings.size()) {
            Reading r = readings.get(cursor++);
            numRead = Math.max(numRead, r.number);
            if (packetMillis > 0) {
                main.postDelayed(() -> tx(packet(r)), packetMillis);
            } else {
                tx(packet(r));
            }
        } else {
            tx(new byte[]{'4', 0x00});
        }
    }

    /** '2' reading packet, 112 bytes, by the offsets BTService.receiveLoggerReading reads. */
    public static byte[] packet(Reading r) {
        ByteBuffer b = ByteBuffer.allocate(112).order(ByteOrder.LITTLE_ENDIAN);
        b.put(0, (byte) '2');
        b.putInt(1, r.number);
        b.put(5, (byte) 0);
        b.put(6, (byte) (r.time.getYear() - 2000));
        b.put(7, (byte) r.time.getMonthValue());
        b.put(8, (byte) r.time.getDayOfMonth());
        b.put(9, (byte) r.time.getHour());
        b.put(10, (byte) r.time.getMinute());
        b.put(11, (byte) r.time.getSecond());
        byte[] id = r.instrumentId.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < id.length && i < 10; i++) {
            b.put(12 + i, id[i]);
        }
        b.put(22, (byte) r.values.length);
        for (int i = 0; i < r.values.length; i++) {
            b.putInt(25 + 4 * i, (int) Math.round(r.values[i] * 1000));
            b.put(89 + i, (byte) (i < r.units.length ? r.units[i] : 0));
        }
        return b.array();
    }
}
