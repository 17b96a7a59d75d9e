/*
 * Appends readings as delimited text lines to one .dlog file per instrument, in the readings
 * folder that BTService supplies. Each entry point first creates a dated directory under the app's
 * external files area and reads the date-format and delimiter settings on the calling thread. It
 * then queries the database and writes lines on a new thread, so the caller returns before
 * anything is written. exportReading writes a single reading. The exportReadings overloads funnel
 * into one batch method, which switches files whenever the instrument changes and passes each
 * finished instrument to markClean.
 */
package com.dorriren.BluPoint.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.text.DecimalFormat;
import android.icu.text.DecimalFormatSymbols;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Database.Readings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class Exporter {

    private static final String TAG = "Exporter";

    /**
     * Appends one line for a single reading to its instrument's file. It returns silently when
     * external storage is unavailable, and failures on the worker thread are swallowed.
     */
    public void exportReading(final Context context, final Readings reading) {

        // Get app's external files directory and create if necessary

        File dir = getStorageDir(context, false);

        // Bail out if external files directory is not available
        if(dir == null) return;

        // Create external files dir if necessary
        if (!dir.exists()) {
            // The result of mkdirs is ignored, and the file written below is placed by BTService
            // rather than in this directory.
            dir.mkdirs();
        }

        // Get date format setting
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String dateFormat = prefs.getString("date_format","1");
        Log.v("Look Here", "exportReading Selected format: " + dateFormat);

        String delimF = prefs.getString("delimiter_format","0");
        final String delimiter;
        // "0" selects a comma, and every other stored value selects a tab.
        if (delimF.equals("0")) {
            delimiter = ",";
        }
        else {
            delimiter = "\t";
        }

        new Thread(() -> {

            final AppDatabase appDatabase = AppDatabase.getDatabase(context);
            Log.d(TAG, "Exporting");
            // Canadian symbols fix '.' as the decimal point and ',' as the grouping mark, whatever
            // the device locale.
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.CANADA);
            // Channels after the first get at least two integer digits and exactly three decimals,
            // so 3.5 becomes "03.500".
            DecimalFormat df2 = new DecimalFormat("00.000", decimalFormatSymbols);
            // Channel 0 gets a sign, a space, grouping and one decimal: 1234.56 becomes "+
            // 1,234.6". A negative such as -3.25 becomes "- 3.2", because the negative subpattern
            // only swaps the prefix and rounding is half-even.
            DecimalFormat dfN = new DecimalFormat("+ #,##0.0;- #", decimalFormatSymbols);
            final DateTimeFormatter formatter;
            // Option 4 and any unrecognised setting share the same two-digit-year pattern.
            switch (dateFormat) {
                case "1":
                    formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
                    break;
                case "2":
                    formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
                    break;
                case "3":
                    formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
                    break;
                case "4":
                    formatter = DateTimeFormatter.ofPattern("MM/dd/yy HH:mm:ss");
                    break;
                default:
                    formatter = DateTimeFormatter.ofPattern("MM/dd/yy HH:mm:ss");
            }

            FileOutputStream fos = null;
            OutputStreamWriter out;
            StringBuilder newLine;

            try {

                Instruments thisInst = appDatabase.instrumentsDao().findById(reading.getIId());
                // get the number of channels from the instrument ID
                Integer inLen = -1;
                // The channel count sits inside the instrument ID: one digit at index 4 for a
                // 9-character ID, otherwise two digits at indexes 4 and 5. For a made-up
                // 10-character ID "ABCD08X123" this parses "08" as 8.
                String Type = thisInst.getInstrumentID();
                int chMax = 6;
                if (Type.length() == 9){
                    chMax = 5;
                }
                Type = Type.substring(4,chMax);
                inLen = Integer.parseInt(Type);
                // The file is named after the full instrument ID and opened in append mode, so
                // repeated exports add lines to the same file.
                String path = BTService.prepareFoldersBeforeAppending() + "/readings/" + thisInst.getInstrumentID() + ".dlog";
                File file = new File(path);
                Boolean fresh = true;
                if (!file.createNewFile()) {
                    //file exists
                    fresh = false;
                }
                fos = new FileOutputStream(file, true);
                out = new OutputStreamWriter(fos);

                    // Each line holds the timestamp, logger ID, a slice of the instrument ID, the
                    // rest of that ID, channel 0, then channels 1 onward. The timestamp uses the
                    // zone offset in effect at export time.
                    newLine = new StringBuilder();
                //write out a line
                    newLine.append(
                            formatter.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(reading.getTime()),
                                    OffsetDateTime.now().getOffset())));
                    newLine.append(delimiter);
                    newLine.append(reading.getLoggerID());
                    newLine.append(delimiter);
                    Type = thisInst.getInstrumentID();
                    // These bounds are one wider than the channel-count slice: for "ABCD08X123"
                    // the column is "08X" and the next column is "123". A 9-character ID splits at
                    // index 6 instead.
                    chMax = 7;
                    if (Type.length() == 9) {
                        chMax = 6;
                    }
                    newLine.append(Type.substring(4, chMax));
                    newLine.append(delimiter);
                    Type = Type.substring(chMax);
                    newLine.append(Type);
                    newLine.append(delimiter);
                    newLine.append(dfN.format(Double.parseDouble(reading.getReading0())));
                    newLine.append(delimiter);
                // Values run from 1 to count-1, so a count of 8 writes seven values after channel
                // 0, eight in all.
                for (int i = 1; i < inLen; i++) {
                    newLine.append(df2.format(Double.parseDouble(reading.getReading(i))));
                    newLine.append(delimiter);
                    }
                // Drops the trailing delimiter, which is one character for both comma and tab.
                newLine.deleteCharAt(newLine.length() - 1);
                newLine.append("\r\n");
                out.write(newLine.toString());
                out.flush();

                out.close();
                fos.close();
            } catch (Exception e) {
                // fos is still null if the failure came before opening, and that exception is
                // swallowed too. Closing an already closed stream again in finally has no effect.
                try {
                    fos.close();
                } catch (Exception ex) {
                }
            } finally {
                try {
                    fos.close();
                } catch (Exception ex) {
                }
            }
        }).start();
    }
    public void exportReadings(final Context context, final LinkedHashSet<Integer> inRits)
    {
        // null archive parameter defaults to false
        exportReadings(context, inRits, false);
    }

    /**
     * inArchive must be non-null, because it is unboxed both in getStorageDir and on the worker
     * thread.
     */
    public void exportReadings(final Context context, final Boolean inArchive)
    {
        //null instrumentIDs parameter will fetch ALL instruments readings where dirty is true in local DB
        exportReadings(context, null, inArchive);
    }

    /**
     * Batch export. Archive mode takes precedence over the ID set and gives the dated directory an
     * "archive-" prefix.
     */
    public void exportReadings(final Context context, final LinkedHashSet<Integer> inRits, final Boolean inArchive) {

        // Get app's external files directory and create if necessary
        File dir = getStorageDir(context, inArchive);

        // Bail out if external files directory is not available
        if(dir == null) return;

        // Create external files dir if necessary
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Get date format setting
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String dateFormat = prefs.getString("date_format","1");

        String delimF = prefs.getString("delimiter_format","0");
        final String delimiter;
        if (delimF.equals("0")) {
            delimiter = ",";
        }
        else {
            delimiter = "\t";
        }

        new Thread(() -> {

            Log.d(TAG, "Exporting");

        final AppDatabase appDatabase = AppDatabase.getDatabase(context);
        List<Readings> storedReadings;

        // Archive mode ignores inRits and reads every reading ordered by instrument. The rollover
        // below needs each instrument's readings to be contiguous. Otherwise a file is reopened,
        // and in archive mode deleted, each time an instrument comes back.
        if(inArchive == true) {
            storedReadings = appDatabase.readingsDao().findAllReadingsOrderInst();
        }
        else if(inRits != null)
        {
            // The DAO takes a List, so the set is copied into an ArrayList in its insertion order.
            List readingsList = new ArrayList(inRits);
            storedReadings = appDatabase.readingsDao().findDirtyReadings(readingsList);
        }
        else
        {
            storedReadings = appDatabase.readingsDao().findDirtyReadings();
        }

        // Avoid creating and writing a file if there are no stored readings
        if (storedReadings.size() == 0) return;

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.CANADA);

        DecimalFormat readingFormat = new DecimalFormat("00.000", decimalFormatSymbols);
        DecimalFormat chFormat = new DecimalFormat("+ #,##0.0;- #", decimalFormatSymbols);

        final DateTimeFormatter dateFormatter;

        switch (dateFormat) {
            case "1":
                dateFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
                break;
            case "2":
                dateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
                break;
            case "3":
                dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
                break;
            case "4":
                dateFormatter = DateTimeFormatter.ofPattern("MM/dd/yy HH:mm:ss");
                break;
            default:
                dateFormatter = DateTimeFormatter.ofPattern("MM/dd/yy HH:mm:ss");
        }

        Instruments thisInst;
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter writer = null;
        // -1 forces a rollover on the first reading, unless that reading's instrument key is also
        // -1.
        Integer prevInstID = -1;
        // Channel count of the instrument whose file is open, reused for every reading until the
        // next rollover.
        int chCount = 0;
        try {

            for (Readings readings : storedReadings) {
                // Each reading has its own try, so one that fails to parse or write is skipped and
                // the loop goes on.
                try{

                thisInst = appDatabase.instrumentsDao().findById(readings.getIId());
                // on a new instrument, open its file and get the number of channels
                if (!readings.getIId().equals(prevInstID)) {
                    // Finishing the previous instrument: close its streams, then pass its key to
                    // markClean, even if some of its readings were skipped.
                    if(fileOutputStream != null) {
                        //close things if roll over to Instrument occurs

                        writer.close();
                        fileOutputStream.close();
                        appDatabase.readingsDao().markClean(prevInstID);
                        // With both nulled, a failed open of the next file leaves prevInstID
                        // unchanged. Later readings then retry the rollover instead of closing or
                        // writing to the old streams.
                        fileOutputStream = null;
                        writer = null;
                    }

                    String Type = thisInst.getInstrumentID();
                    int chMax = 6;
                    if (Type.length() == 9) {
                        chMax = 5;
                    }
                    Type = Type.substring(4, chMax);
                    chCount = Integer.parseInt(Type);
                    String path = BTService.prepareFoldersBeforeAppending() + "/readings/" + thisInst.getInstrumentID() + ".dlog";
                    File file = new File(path);
                    Boolean fresh = true;
                    // In archive mode an existing file is deleted and recreated so it starts
                    // empty. Otherwise new lines are appended to its current content.
                    if (!file.createNewFile()) {
                        // an archive export replaces the existing file
                        if(inArchive)
                        {
                            file.delete();
                            file.createNewFile();
                        }
                        //file exists
                        fresh = false;
                    }

                    fileOutputStream = new FileOutputStream(file, true);
                    writer = new OutputStreamWriter(fileOutputStream);
                    // The key is recorded only after both streams open, so a failed open is
                    // retried on the next reading.
                    prevInstID = readings.getIId();
                //end rollover to new instrument
                }

                    // Unlike exportReading, the timestamp uses the system zone's rules at the
                    // reading's own instant.
                    StringBuilder newLine = new StringBuilder();
                //write out a line
                    newLine.append(
                            dateFormatter.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(readings.getTime()),
                                    ZoneId.systemDefault())));
                    newLine.append(delimiter);
                    newLine.append(readings.getLoggerID());
                    newLine.append(delimiter);
                    String instType = thisInst.getInstrumentID();
                    int chMax = 7;
                    if (instType.length() == 9) {
                        chMax = 6;
                    }
                    newLine.append(instType.substring(4, chMax));
                    newLine.append(delimiter);
                    instType = instType.substring(chMax);
                    newLine.append(instType);
                    newLine.append(delimiter);
                    newLine.append(chFormat.format(Double.parseDouble(readings.getReading0())));
                    newLine.append(delimiter);

                for (int i = 1; i < chCount; i++) {
                    newLine.append(readingFormat.format(Double.parseDouble(readings.getReading(i))));
                    newLine.append(delimiter);
                    }
                newLine.deleteCharAt(newLine.length() - 1);
                newLine.append("\r\n");

                writer.write(newLine.toString());
                writer.flush();
                }
                catch(Exception ex)
                {
                    // skip readings that fail to export
                }

            }

                 // The loop closes and marks clean an instrument only when the next one starts, so
                 // the last one is finished here.
                 writer.close();
                 fileOutputStream.close();
                 appDatabase.readingsDao().markClean(prevInstID);
            }  catch (Exception e) {
                 try {
                      fileOutputStream.close();
                 } catch (Exception ex) {
                 }
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Builds, without creating it, a path in the external files directory named after today's date
     * as yyyy-MM-dd, with an "archive-" prefix when inArchive is true.
     */
    private File getStorageDir(Context context, Boolean inArchive)
    {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // getExternalFilesDir may return null when storage is unavailable; null is returned to
        // the callers then.
        File extDir = context.getExternalFilesDir(null);
        if (extDir == null) return null;
        File dir = new File(extDir.toString()
                + File.separator
                + (inArchive ? "archive-" : "")
                + formatter.format(LocalDateTime.now()));
        Log.d(TAG, "StorageDir: " + dir.toString());
        return dir;
    }

}
