/*
 * Keeps a local instrument database in step with a remote REST service, using JSON:API-style
 * bodies of the form {"data": {"type", "id", "attributes", "relationships"}}. Each public action
 * starts its own thread, sends blocking requests through HttpAsync to URLs built by generateURL,
 * and reports progress to the calling activity's log on the UI thread. pushNew checks the
 * connection, creates instruments the server lacks (with their anchors and, for type "12", virtual
 * ports), merges and re-sends instruments it already has, and then uploads dirty readings grouped
 * by instrument. pullInstruments does the reverse: it merges every remote instrument into the
 * database and then fetches the displacement and temperature values recorded at each zero
 * timestamp. HttpAsync reports failures as status-code strings such as "404", and the switches
 * here branch on them.
 */
package com.dorriren.BluPoint.Utilities;

import android.content.Context;
import android.util.Log;

import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Database.Readings;
import com.dorriren.BluPoint.GDPActivity;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GDPInterface {
    /**
     * Tag for every Log.d call in this class.
     */
    public static String TAG = "GDPInterface";

    private Context context;
    /**
     * Room database handle obtained in the constructor; every DAO call on instruments and readings
     * goes through it from the worker threads.
     */
    private AppDatabase db;

    /**
     * Credentials passed unchanged to each new HttpAsync client, so every request carries the same
     * login.
     */
    private String username;
    private String password;
    private String address;

    /**
     * One remote anchor record: its index on the instrument and its distance. mergeInstrument
     * copies these into the instrument's anchor slots.
     */
    private class Anchor {
        public Integer number;
        public Integer distance;
        public String distanceText;

        public Anchor(Integer number, Integer distance) {
            this.number = number;
            this.distance = distance;
        }

        /**
         * Keeps the server's distance text exactly as received and also stores a whole-number
         * copy. The cast truncates toward zero, so "12.75" becomes distance 12 with distanceText
         * "12.75". Text that is not a number throws NumberFormatException to the caller.
         */
        public Anchor(Integer number, String distanceText) {
            this(number, (int) Double.parseDouble(distanceText));
            this.distanceText = distanceText;
        }
    }

    /**
     * These shorter overloads fill the missing arguments with empty strings. generateURL()
     * therefore falls to no case and yields only the base address, which the error messages show.
     */
    private String generateURL(){
        return generateURL("", "", "");
    }
    private String generateURL(String type){
        return generateURL(type, "", "");
    }
    private String generateURL(String type, String instrumentName){
        return generateURL(type, instrumentName, "");
    }
    private String generateURL(String type, String instrumentName, String time){
        String url = "";
        // A scheme is added only when the address has none. Both "http" and "https" addresses pass
        // through unchanged.
        if(!address.startsWith("http")) url += "http://";
        url += address + "/";
        switch (type){
            case "displacement":
            case "temperature":
                url += "instruments/" + instrumentName + "/" + type + "-values/";
                break;
            case "instruments":
            case "anchors":
                url += type + "/" + instrumentName;
                break;
            case "radio-health":
                url += type + "/";
                break;
            case "zero":
                url += "instruments/" + instrumentName + "/displacement-values/" + time;
                break;
            case "zeroTemp":
                url += "instruments/" + instrumentName + "/temperature-values/" + time;
                break;
            // "ports" maps to the shared "vwproperties/" collection. The instrument is not put in
            // the path because each body names it in its relationships.
            case "ports":
                url += "vwproperties/";
				default:
		}
        Log.d(TAG, "generateURL: " + url);
        return url;
    }
    /*
        This constructor checks for protocol to ensure appropriate port pairing.
     */
    public GDPInterface(Context context, String address, String username, String password) {
        if(address.endsWith("/")) address = address.substring(0, address.length()-1);
        // The port is chosen by scheme: 8443 for addresses starting with "https", and 8000 for all
        // others, including an address with no scheme at all.
        address += address.startsWith("https") ? ":8443" : ":8000";
        this.address = address;
        this.context = context;
        this.username = username;
        this.password = password;
        // The database is opened here, so the DAO calls in the sync threads need no context of
        // their own.
        this.db = AppDatabase.getDatabase(context);
    }
    /**
     * Called from worker threads. Android views may only be touched on the main thread, so the log
     * update is posted there with runOnUiThread.
     */
    private void writeToLog(final GDPActivity activityRef, final String message){
        activityRef.runOnUiThread(() -> activityRef.updateGDPLog(message));
    }
    /**
     * Builds one POST body per virtual port. The count is (channels - 1) / 2 with integer
     * division, so 7 channels give 3 ports and 6 channels give 2. The channel count is read from
     * the ID's digits starting at index 4: one digit for a 9-character ID and two otherwise.
     */
    private List<String> generateVWPortJSON(Instruments instrument){
        List<String> portBodies = new ArrayList<String>();
        /* determine number of virtual ports to be filled out */
        Integer numPorts = (Integer.parseInt(instrument.getInstrumentID().substring(4, instrument.getInstrumentID().length() == 9 ? 5 : 6)) - 1) / 2;
        /* Create JSON Body for each port */
        try {
            /* do for all ports on instrument*/
            for (int i = 0; i < numPorts; i++) {
                // A new object tree is built on each pass so that the bodies share no state. Each
                // body names the port and links it to the instrument by its ID.
                JSONObject mainObject = new JSONObject();
                JSONObject data = new JSONObject();
                JSONObject attributes = new JSONObject();
                data.put("type", "vwproperties");
                // Ports are numbered from 1, so the bodies for 3 ports carry ports 1, 2 and 3.
                attributes.put("port", i + 1);
                data.put("attributes", attributes);
                JSONObject relationships = new JSONObject();
                JSONObject instrument_rel = new JSONObject();
                JSONObject instrument_rel_data = new JSONObject();
                instrument_rel_data.put("type", "instruments");
                instrument_rel_data.put("id", instrument.getInstrumentID());
                instrument_rel.put("data", instrument_rel_data);
                relationships.put("instrument", instrument_rel);
                data.put("relationships", relationships);
                mainObject.put("data", data);
                String entryJson = mainObject.toString();
                portBodies.add(entryJson);
            }
        }catch (Exception ex){
        }
        // If a JSON put fails, the empty catch above ends the loop, and only the bodies built so
        // far are returned.
        return portBodies;
    }
    /**
     * Builds the anchor POST bodies for a new instrument. If the instrument has anchors, slot 0 is
     * always sent at distance 0.0, followed by slots 1 to numAnchors-1 from the instrument's own
     * anchor values. If it has none, the list is empty and pushNew posts no anchors.
     */
    private List<String> generateAnchorJSON(Instruments instrument){
        List<String> anchorBodies = new ArrayList<String>();
        // The anchor count equals the channel count read from the ID: digit index 4 for a
        // 9-character ID, or indices 4-5 otherwise. "123450678" gives 5, and "1234120678" gives
        // 12.
        Integer numAnchors = Integer.parseInt(instrument.getInstrumentID().substring(4,  instrument.getInstrumentID().length() == 9 ? 5 : 6));
        /* determine if instrument has populated anchors */
        Boolean hasAnchors = false;
        // Type "12" instruments always count as having anchors. Any other type counts only if at
        // least one of its slots 0 to numAnchors-1 holds a non-empty value.
        if(!instrument.getType().equals("12")) {
            for (int i = 0; i < numAnchors; i++) {
                String anchor = instrument.getAnchor(i);
                if (!anchor.equals("")) {
                    hasAnchors = true;
                    break;
                }
            }
        }else{
            hasAnchors = true;
        }
        try {
            /* for instruments with anchors */
            if (hasAnchors) {
                /* RANGE as anchor 0 */
                JSONObject mainObject = new JSONObject();
                JSONObject data = new JSONObject();
                // Anchor 0 is fixed at number 0 and distance 0.0. The instrument's own slot 0
                // value is never read into the body.
                data.put("type", "anchors");
                JSONObject attributes = new JSONObject();
                attributes.put("number", 0);
                attributes.put("distance", 0.0);
                data.put("attributes", attributes);
                JSONObject relationships = new JSONObject();
                JSONObject instrumentRel = new JSONObject();
                JSONObject instrument_data = new JSONObject();
                instrument_data.put("type", "instruments");
                instrument_data.put("id", instrument.getInstrumentID());
                instrumentRel.put("data", instrument_data);
                relationships.put("instrument", instrumentRel);
                data.put("relationships", relationships);
                mainObject.put("data", data);
                String entryJson = mainObject.toString();
                anchorBodies.add(entryJson);
                /* create body for each other anchor */
                for (int i = 1; i < numAnchors; i++) {
                    JSONObject mainObjectAnchor = new JSONObject();
                    JSONObject dataAnchor = new JSONObject();
                    dataAnchor.put("type", "anchors");
                    JSONObject attributesAnchor = new JSONObject();
                    attributesAnchor.put("number", i);
                    // An empty slot is written back into the passed instrument as "0.0", so the
                    // caller's in-memory object changes. A body with distance 0.0 is then sent for
                    // that slot.
                    if(instrument.getAnchor(i).equals("")) instrument.setAnchor(i, "0.0");
                    try {
                        attributesAnchor.put("distance", Float.parseFloat(instrument.getAnchor(i)));
                    } catch (NumberFormatException ex) {
                        Log.d(TAG, "generateAnchorJSON: anchor " + i + " of " + instrument.getInstrumentID() + " is not a number");
                        // Only this anchor is skipped; the rest are still built. For example, slot
                        // 3 holding "n/a" is logged and left out, while slots 1, 2 and 4 are still
                        // sent.
                        continue;
                    }
                    dataAnchor.put("attributes", attributesAnchor);
                    JSONObject relationshipsAnchor = new JSONObject();
                    JSONObject instrumentAnchor = new JSONObject();
                    JSONObject instrument_dataAnchor = new JSONObject();
                    instrument_dataAnchor.put("type", "instruments");
                    instrument_dataAnchor.put("id", instrument.getInstrumentID());
                    instrumentAnchor.put("data", instrument_dataAnchor);
                    relationshipsAnchor.put("instrument", instrumentAnchor);
                    dataAnchor.put("relationships", relationshipsAnchor);
                    mainObjectAnchor.put("data", dataAnchor);
                    entryJson = mainObjectAnchor.toString();
                    anchorBodies.add(entryJson);
                }
            }
        }catch (Exception ex){
            // A JSON failure stops the building, and the bodies already added are still returned
            // and posted.
            Log.d(TAG, "generateAnchorJSON: " + instrument.getInstrumentID() + " " + ex.getMessage());
        }
        return anchorBodies;
    }
    /**
     * Maps a local instrument to the server's instrument body. Empty numeric text and zero dates
     * become JSON null, and the head-at and type IDs become relationships. Any exception, for
     * example a coordinate like "12,5" that Float.parseFloat rejects, makes the method return
     * null, and the callers then skip the instrument.
     */
    private JSONObject generateInstrumentJSON(Instruments instrument){
        JSONObject mainObject = new JSONObject();
        JSONObject data = new JSONObject();
        try{
            JSONObject attributes = new JSONObject();
            JSONObject relationships = new JSONObject();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            /* code use to properly setup timestamp for database */
            LocalDateTime zeroDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(instrument.getZeroTimeStamp()), ZoneOffset.UTC);
            // The epoch-millisecond values are read as UTC wall-clock times. The formatter pattern
            // has no zone fields, so attaching the device's current offset does not change the
            // text: 86400000 is always formatted as "1970-01-02 00:00:00". mergeInstrument parses
            // that text back as UTC, so the value survives a round trip.
            ZoneOffset offset = OffsetDateTime.now().getOffset();
            OffsetDateTime zeroDateOffset = zeroDate.atOffset(offset);
            LocalDateTime installDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(instrument.getInstallDate()), ZoneOffset.UTC);
            OffsetDateTime installDateOffset = installDate.atOffset(offset);

            data.put("type", "instruments");
            attributes.put("id", instrument.getInstrumentID());
            attributes.put("name", instrument.getInstrumentName());
            // The same channel count from the ID's digits that generateAnchorJSON uses as its
            // anchor count.
            attributes.put("channels-num", Integer.parseInt(instrument.getInstrumentID().substring(4,  instrument.getInstrumentID().length() == 9 ? 5 : 6)));
            // A stored value of 0 means no zero time, and it is sent as JSON null instead of the
            // 1970 epoch text.
            attributes.put("zero-timestamp", instrument.getZeroTimeStamp() != 0 ? zeroDateOffset.format(formatter) : JSONObject.NULL);
            attributes.put("reference-anchor", instrument.getReferenceAnchor());
            attributes.put("project", instrument.getProject());
            attributes.put("location", instrument.getLocation());
            // Coordinates are stored as text. An empty string becomes null, and any other value
            // must parse as a float or the whole body becomes null.
            attributes.put("east", !instrument.getCoordE().equals("") ? Float.parseFloat(instrument.getCoordE()) : JSONObject.NULL);
            attributes.put("north", !instrument.getCoordN().equals("") ? Float.parseFloat(instrument.getCoordN()) : JSONObject.NULL);
            attributes.put("depth", !instrument.getCoordD().equals("") ? Float.parseFloat(instrument.getCoordD()) : JSONObject.NULL);
            attributes.put("azimuth", instrument.getAzimuth());
            attributes.put("dip", instrument.getDip());
            attributes.put("level", instrument.getLevel());
            attributes.put("borehole", instrument.getBorehole());
            attributes.put("install-date", instrument.getInstallDate() != 0 ? installDateOffset.format(formatter) : JSONObject.NULL);
            attributes.put("installed-by", instrument.getInstalledBy());
            attributes.put("purpose", instrument.getPurpose());
            attributes.put("notes", instrument.getNotes());
            attributes.put("instrument-stiffness", !instrument.getStiffness().equals("") ? Float.parseFloat(instrument.getStiffness()) : JSONObject.NULL);
            attributes.put("bulbed", instrument.getBulbed());
            attributes.put("instrument-capacity", !instrument.getCapacity().equals("") ? Float.parseFloat(instrument.getCapacity()) : JSONObject.NULL);
            data.put("attributes", attributes);

            // The head-at and instrument-type links use the stored IDs directly. mergeInstrument
            // reads the same two relationships back.
            JSONObject head_at = new JSONObject();
            JSONObject head_at_data = new JSONObject();
            head_at_data.put("type", "head-ats");
            head_at_data.put("id", instrument.getHeadAt());
            head_at.put("data", head_at_data);
            JSONObject type = new JSONObject();
            JSONObject type_data = new JSONObject();
            type_data.put("type", "instrument-types");
            type_data.put("id", instrument.getType());
            type.put("data", type_data);
            relationships.put("instrument-type", type);
            relationships.put("head-at", head_at);
            data.put("relationships", relationships);
            mainObject.put("data", data);
        }catch (Exception ex){
            // Callers treat null as "has invalid values" and skip the instrument instead of
            // sending a partial body.
            return null;
        }
        return mainObject;
    }

    /**
     * Runs on a new thread and requests the full instrument list. The response is assigned but not
     * read further; only an exception reaches the activity's log.
     */
    public void syncInstruments(GDPActivity activity){
        final GDPActivity activityRef = activity;

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    writeToLog(activityRef, "Beginning Sync");
                    HttpAsync client = new HttpAsync(username, password);
                    String resp;
                    String contents = generateURL("instruments");
                    // get() waits on this worker thread for the request result, so the UI thread
                    // is not blocked.
                    resp = client.execute(contents, "", "GET").get();


                } catch (Exception ex) {
                    writeToLog(activityRef, "Error: " + ex.getMessage());
                }
            }
        });

        t.start();
    }
    /**
     * Runs the whole upload on one background thread in this order: a connection check, lookup of
     * dirty instruments, creation of those the server lacks, merging of those it has, and upload
     * of dirty readings. Each phase after the lookup runs only while error is false. Any uncaught
     * exception ends the run with a single "Error:" log line.
     */
    public void pushNew(GDPActivity activity) {
        final GDPActivity activityRef = activity;

        Thread t = new Thread(new Runnable() {
            public void run() {
                HttpAsync client;
                try {
                    /* attempt to connect to test url */
                    boolean error = false;
                    writeToLog(activityRef, "Attempting to connect to database.");
                    client = new HttpAsync(username, password);
                    // "check" matches no case in generateURL, so this GET goes to the bare base
                    // address only to test reachability and credentials.
                    String test = generateURL("check");
                    String resp = client.execute(test, "", "GET").get();
                    // Only these five codes count as failure. Any other response, including an
                    // error code not listed, is treated as connected.
                    switch (resp) {
                        case "408":
                            writeToLog(activityRef, generateURL() + " was not reachable.");
                            error = true;
                            break;
                        case "404":
                            writeToLog(activityRef, "Page not found.");
                            error = true;
                            break;
                        case "401":
                            writeToLog(activityRef, "Username or password are incorrect.");
                            error = true;
                            break;
                        case "500":
                            writeToLog(activityRef, "A server side error has occurred.");
                            error = true;
                            break;
                        case "525":
                            writeToLog(activityRef, "URL contains HTTPS, not supported by VantagePoint.");
                            error = true;
                            break;
                    }
                    // The dirty readings are fetched once here and reused by the upload phase at
                    // the end.
                    if (error == false) {
                        writeToLog(activityRef, "Success!");
                        writeToLog(activityRef, "Compiling list to be pushed");
                        /* create list of readings from the local database to be pushed to PC */
                        List<Readings> unsynced = db.readingsDao().findDirtyReadingsGDP();
                        /* find instruments left to sync */
                        List<Instruments> unSyncedInstrument = new ArrayList<>();
                        // Duplicates are collapsed only when adjacent, so the count assumes the
                        // readings arrive grouped by instrument id. For example, ids 3,3,5,3 would
                        // list three instruments. The same grouping is relied on when the readings
                        // are uploaded.
                        int lastId = -1;
                        /* only retrieve each instrument once */
                        for (int i = 0; i < unsynced.size(); i++){
                            int currentId = unsynced.get(i).getIId();
                            if (currentId != lastId){
                                unSyncedInstrument.add(db.instrumentsDao().findById(currentId));
                                lastId = currentId;
                            }
                        }
                        // Both branches log the reading count; the instrument count is added only
                        // when there are readings.
                        if (unsynced.size() > 0) {
                            writeToLog(activityRef, unsynced.size() + " Readings across " + unSyncedInstrument.size() + " instruments to send to VantagePoint.");
                        } else {
                            writeToLog(activityRef, unsynced.size() + " Readings to send to VantagePoint.");
                        }
                        /* find dirty instruments */
                        List<Instruments> dirtyInstruments = db.instrumentsDao().getAllDirty();
                        // Dirty instruments are found separately from the readings, so an
                        // instrument can be synced even when it has no new readings.
                        writeToLog(activityRef, dirtyInstruments.size() + " Dirty instruments to sync.");
                        /* var used to determine if instrument if found or not */
                        List<Instruments> notFound = new ArrayList<>();
                        List<Instruments> found = new ArrayList<>();
                        List<JSONObject> foundResponses = new ArrayList<>();
                        /* if dirty instruments are found, look each up on PC */
                        if (dirtyInstruments.size() > 0) {
                            writeToLog(activityRef, "Synchronizing instruments");
                        }
                        // Each dirty instrument is looked up by ID. The loop keeps going after an
                        // error code, but error then blocks every later phase.
                        for (int i = 0; i < dirtyInstruments.size(); i++) {
                            client = new HttpAsync(username, password);
                            Instruments temp = dirtyInstruments.get(i);
                            String contents = generateURL("instruments", temp.getInstrumentID());
                            resp = client.execute(contents, "", "GET").get();

                            // A 404 means the server does not have this instrument yet, so it goes
                            // to the create list rather than being treated as a failure.
                            switch (resp) {
                                case "408":
                                    writeToLog(activityRef, generateURL() + " was not reachable.");
                                    error = true;
                                    break;
                                case "404":
                                    /* This case is expected, instruments not yet synced are "not found" case another instrument to be pushed*/
                                    notFound.add(temp);
                                    break;
                                case "401":
                                    writeToLog(activityRef, "Username or password are incorrect.");
                                    error = true;
                                    break;
                                case "500":
                                    writeToLog(activityRef, "A server side error has occurred.");
                                    error = true;
                                    break;
                                // Any other response is taken as the instrument's JSON document
                                // and parsed at once. A body that is not JSON throws and ends the
                                // whole run through the outer catch.
                                default:
                                    found.add(temp);
                                    foundResponses.add(new JSONObject(resp));
                                    break;
                            }
                        }
                        /* push new instruments to PC */
                        if (error == false) {
                            // Creates each missing instrument first, and only then posts its
                            // anchors and ports, so that they can refer to the instrument's ID.
                            for (int i = 0; i < notFound.size(); i++) {
                                writeToLog(activityRef,"Instrument " + notFound.get(i).getInstrumentID() + " not found on VantagePoint, creating.");
                                client = new HttpAsync(username, password);
                                String contents = generateURL("instruments");
                                JSONObject entry = generateInstrumentJSON(notFound.get(i));
                                // An instrument whose body could not be built is skipped
                                // completely. No anchor or port requests are made for it.
                                if (entry == null) {
                                    writeToLog(activityRef, "Instrument " + notFound.get(i).getInstrumentID() + " has invalid values, skipping.");
                                    continue;
                                }
                                String entryJson = entry.toString();
                                // The response to the create request is not checked before the
                                // anchors are sent.
                                client.execute(contents, entryJson, "POST").get();
                                // generateAnchorJSON may write "0.0" into empty anchor slots of
                                // this in-memory instrument. Those changes are not saved to the
                                // database here.
                                List<String> anchorBodies = generateAnchorJSON(notFound.get(i));
                                /* push each anchor to pc */
                                for(int b = 0; b < anchorBodies.size(); b++) {
                                    client = new HttpAsync(username, password);
                                    contents = generateURL("anchors");
                                    String response = client.execute(contents, anchorBodies.get(b), "POST").get();
                                    Log.d(TAG, response);
                                }
                                /* for VW instruments, create virtual ports on remote PC */
                                if(notFound.get(i).getType().equals("12")) {
                                    // Only type "12" instruments get virtual-port records, one
                                    // POST per port. Each response is written to the Android log
                                    // only.
                                    List<String> vwPorts = generateVWPortJSON(notFound.get(i));
                                    for (int b = 0; b < vwPorts.size(); b++) {
                                        client = new HttpAsync(username, password);
                                        contents = generateURL("ports");
                                        String response = client.execute(contents, vwPorts.get(b), "POST").get();
                                        Log.d(TAG, response);
                                    }
                                }
                            }
                        }
                        /* Sync found instruments */
                        if (error == false) {
                            // foundResponses holds the parsed documents in the same order as
                            // found, so each entry is matched to its instrument by its data id.
                            for (int i = 0; i < foundResponses.size(); i++) {
                                JSONObject temp = foundResponses.get(i);
                                writeToLog(activityRef,"Instrument " + temp.getJSONObject("data").getString("id") + " found on VantagePoint, merging data.");
                                /* extract anchors for instrument */
                                ArrayList<Anchor> anchors = new ArrayList<>();
                                // The included array of the lookup document carries related
                                // records. Only those of type "anchors" are kept, and getJSONArray
                                // throws if the document has no included array.
                                JSONArray includedArr = temp.getJSONArray("included");
                                for (int d = 0; d < includedArr.length(); d++) {
                                    JSONObject anchorTemp = includedArr.getJSONObject(d);
                                    if (anchorTemp.getString("type").equals("anchors")) {
                                        anchors.add(new Anchor(anchorTemp.getJSONObject("attributes").getInt("number"), anchorTemp.getJSONObject("attributes").getString("distance")));
                                    }
                                }
                                // The remote values win over local ones where they are present.
                                // The merged instrument is saved locally before being sent back.
                                Instruments newInstrument = mergeInstrument(temp.getJSONObject("data"), anchors);

                                /* update local data to include data from PC */
                                db.instrumentsDao().update(newInstrument);
                                /* send merged instrument back to PC */
                                client = new HttpAsync(username, password);
                                // The merged instrument is built into a body again. If it cannot
                                // be, the local update above stands but nothing is sent back.
                                JSONObject entry = generateInstrumentJSON(newInstrument);
                                if (entry == null) {
                                    writeToLog(activityRef, "Instrument " + newInstrument.getInstrumentID() + " has invalid values, not pushed back.");
                                    continue;
                                }
                                String entryJson = entry.toString();
                                String url = generateURL("instruments", newInstrument.getInstrumentID());
                                // The PUT targets the instrument's own URL. get() is not called on
                                // this request, so the loop goes on without waiting for its
                                // result.
                                client.execute(url, entryJson, "PUT");
                                writeToLog(activityRef, "Pushed back to server.");
                            }
                        }
                        // Readings are sent in one batch per instrument: a displacement array and
                        // a matching temperature array, each entry keyed by the reading's
                        // timestamp.
                        if (error == false) {
                            writeToLog(activityRef, unsynced.size() + " readings to upload.");
                            /* write readings to GDP */
                            if (unsynced.size() > 0) {
                                writeToLog(activityRef, "Uploading readings");
                                // These two arrays collect the current instrument's entries and
                                // are reset after each flush.
                                JSONArray readingArr = new JSONArray();
                                JSONArray temperatureArr = new JSONArray();
                                Instruments currentInstrument = null;
                                Integer numChannels = 0;
                                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                                // Reused as the group marker: -1 means no group has started yet,
                                // so the first reading flushes nothing.
                                lastId = -1;
                                for (int i = 0; i < unsynced.size(); i++) {
                                    Readings reading = unsynced.get(i);
                                    /* if instrument has changed, write group of readings to PC, then get next instrument */
                                    if (reading.getIId() != lastId) {
                                        // When the instrument id changes, the previous
                                        // instrument's batch is sent before the next one starts.
                                        // Its readings are marked clean only if both the
                                        // displacement and the temperature POSTs return "Created",
                                        // so a failed batch stays dirty for the next run.
                                        if (lastId != -1) {
                                            HttpAsync temp = new HttpAsync(username, password);
                                            String entryJson = readingArr.toString();
                                            String reqFor = generateURL("displacement", currentInstrument.getInstrumentID());
                                            String response = temp.execute(reqFor, entryJson, "POST").get();
                                            // Only the exact text "Created" counts as success; any
                                            // other response is logged together with the
                                            // instrument ID.
                                            boolean displacementCreated = "Created".equals(response);
                                            if (!displacementCreated) {
                                                writeToLog(activityRef, "ERROR writing: " + currentInstrument.getInstrumentID());
                                                writeToLog(activityRef, response);
                                            }
                                            temp = new HttpAsync(username, password);
                                            entryJson = temperatureArr.toString();
                                            reqFor = generateURL("temperature", currentInstrument.getInstrumentID());
                                            response = temp.execute(reqFor, entryJson, "POST").get();
                                            switch (response) {
                                                case "Created":
                                                    break;
                                                default:
                                                    writeToLog(activityRef, "ERROR writing: " + currentInstrument.getInstrumentID());
                                                    writeToLog(activityRef, response);
                                            }
                                            /* clear out arrays and mark readings as clean */
                                            if (displacementCreated && "Created".equals(response)) db.readingsDao().markGDPClean(currentInstrument.getId());
                                            // New arrays ensure the next instrument's batch does
                                            // not resend these entries.
                                            readingArr = new JSONArray();
                                            temperatureArr = new JSONArray();
                                        }
                                        /* set next instrument up */
                                        lastId = reading.getIId();
                                        // The instrument record supplies the ID for the URLs and
                                        // the channel count used to size each displacement array.
                                        currentInstrument = db.instrumentsDao().findById(lastId);
                                        // The channel count comes from the ID's digits, as in
                                        // generateInstrumentJSON, and it limits how many reading
                                        // slots are read.
                                        numChannels = Integer.parseInt(currentInstrument.getInstrumentID().substring(4, currentInstrument.getInstrumentID().length() == 9 ? 5 : 6));
                                        writeToLog(activityRef, "Writing readings for: " + currentInstrument.getInstrumentID());
                                    }
                                    // A reading is only added once its instrument has been loaded;
                                    // readings whose instrument lookup gave null are dropped.
                                    if (currentInstrument != null) {
                                        /* code use to properly setup timestamp for database */
                                        JSONObject payload = new JSONObject();
                                        JSONObject data = new JSONObject();
                                        // The reading time is formatted as UTC wall-clock text,
                                        // matching the zero-timestamp format, and it serves as the
                                        // entry's id on the server.
                                        LocalDateTime readingDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(reading.getTime()), ZoneOffset.UTC);
                                        ZoneOffset offset = OffsetDateTime.now().getOffset();
                                        OffsetDateTime readingDateOffset = readingDate.atOffset(offset);
                                        String dateStr = readingDateOffset.format(formatter);
                                        // The timestamp text is used as the id, so the server
                                        // identifies each set of values by its time.
                                        data.put("type", "displacement-values");
                                        data.put("id", dateStr);
                                        JSONObject attributes = new JSONObject();
                                        // The displacement array starts with a constant 0 for slot
                                        // 0, followed by slots 1 to numChannels-1. With 5
                                        // channels, readings r1 to r4 give [0, r1, r2, r3, r4].
                                        // Slot 0 of the reading goes to the temperature array
                                        // instead.
                                        JSONArray dataStream = new JSONArray();
                                        /* add 00 reading */
                                        dataStream.put(0);
                                        /* add each reading together */
                                        for (int n = 1; n < numChannels; n++){
                                            // Each slot is text and must parse as a double. A
                                            // blank or non-numeric slot throws and ends the whole
                                            // upload through the outer catch.
                                            dataStream.put(Double.parseDouble(reading.getReading(n)));
                                        }
                                        /* attach readings into JSON format */
                                        attributes.put("values", dataStream);
                                        data.put("attributes", attributes);
                                        payload.put("data", data);
                                        /* add payload to array */
                                        readingArr.put(payload);
                                        JSONObject temperaturePayload = new JSONObject();
                                        JSONObject temperatureData = new JSONObject();
                                        // The temperature entry uses the same timestamp id and
                                        // holds one value, taken from reading slot 0.
                                        String temperatureDateStr = readingDateOffset.format(formatter);
                                        temperatureData.put("type", "temperature-values");
                                        temperatureData.put("id", temperatureDateStr);
                                        JSONObject temperatureAttributes = new JSONObject();
                                        JSONArray temperatureDataStream = new JSONArray();
                                        /* add each reading together */
                                        temperatureDataStream.put(Double.parseDouble(reading.getReading(0)));
                                        /* attach readings into JSON format */
                                        temperatureAttributes.put("values", temperatureDataStream);
                                        temperatureData.put("attributes", temperatureAttributes);
                                        temperaturePayload.put("data", temperatureData);
                                        /* add payload to array */
                                        temperatureArr.put(temperaturePayload);
                                    }
                                }
                                // The loop only sends a batch when the next instrument begins, so
                                // the last instrument's batch is sent here.
                                if(readingArr.length() > 0) {
                                    HttpAsync displacementClient = new HttpAsync(username, password);
                                    String entryJson = readingArr.toString();
                                    String reqFor = generateURL("displacement", currentInstrument.getInstrumentID());
                                    String displacementResponse = displacementClient.execute(reqFor, entryJson, "POST").get();
                                    HttpAsync temperatureClient = new HttpAsync(username, password);
                                    entryJson = temperatureArr.toString();
                                    reqFor = generateURL("temperature", currentInstrument.getInstrumentID());
                                    String temperatureResponse = temperatureClient.execute(reqFor, entryJson, "POST").get();
                                    if (!"Created".equals(displacementResponse)) {
                                        writeToLog(activityRef, "ERROR writing: " + currentInstrument.getInstrumentID());
                                        writeToLog(activityRef, displacementResponse);
                                    }
                                    switch (temperatureResponse) {
                                        case "Created":
                                            break;
                                        default:
                                            writeToLog(activityRef, "ERROR writing: " + currentInstrument.getInstrumentID());
                                            writeToLog(activityRef, temperatureResponse);
                                    }
                                    // As for the earlier groups, the readings are marked clean
                                    // only when both POSTs return "Created". "Done uploading" is
                                    // logged in either case.
                                    if ("Created".equals(displacementResponse) && "Created".equals(temperatureResponse)) db.readingsDao().markGDPClean(currentInstrument.getId());
                                    writeToLog(activityRef, "Done uploading all readings.");
                                }else{
                                    writeToLog(activityRef, "No readings to write, all done.");
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in any phase, such as a JSON parse failure or a database
                    // error, ends the run here with a single log line.
                    writeToLog(activityRef, "Error: " + ex.getMessage());
                }
            }
        });

        t.start();
    }
    /**
     * Posts a fixed instrument body once, on its own thread, and writes the response only to the
     * Android log, not to the activity's log.
     */
    public void testReading(GDPActivity activity) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                HttpAsync client = new HttpAsync(username, password);

                try {
                    String entry = "{\n" +
                            "\t\"data\": {\n" +
                            "\t\t\"type\": \"instruments\",\n" +
                            "\t\t\"attributes\": {\n" +
                            "\t\t\t\"id\": \"200271001\"\n" +
                            "\t\t},\n" +
                            "\t\t\"relationships\": {\n" +
                            "\t\t\t\"head-at\": {\n" +
                            "\t\t\t\t\"data\": {\n" +
                            "\t\t\t\t\t\"type\": \"head-ats\",\n" +
                            "\t\t\t\t\t\"id\": \"HAT\"\n" +
                            "\t\t\t\t}\n" +
                            "\t\t\t},\n" +
                            "\t\t\t\"instrument-type\": {\n" +
                            "\t\t\t\t\"data\": {\n" +
                            "\t\t\t\t\t\"type\": \"instrument-types\",\n" +
                            "\t\t\t\t\t\"id\": \"1\"\n" +
                            "\t\t\t\t}\n" +
                            "\t\t\t}\n" +
                            "\t\t}\n" +
                            "\t}\n" +
                            "}";
                    // The query parameter is added after the collection URL, which ends in a slash
                    // because the instrument name is empty.
                    String contents = generateURL("instruments") + "?verbose=false";
                    String resp = client.execute(contents, entry, "POST").get();
                    Log.d(TAG, "Response: " + resp);
                } catch (Exception ex) {
                    Log.d(TAG, "Error: " + ex.getMessage());
                }
            }
        });

        t.start();
    }
    /**
     * Posts a fixed radio-health body on its own thread and writes the response only to the
     * Android log.
     */
    public void testHealth(GDPActivity activity) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                HttpAsync client = new HttpAsync(username, password);

                try {
                    String entry = "{\n" +
                            "\t\"data\": {\n" +
                            "\t\t\"type\": \"radio-healths\",\n" +
                            "\t\t\"attributes\": {\n" +
                            "\t\t\t\"utc\": 1540516238,\n" +
                            "\t\t\t\"radio-serial\": \"0013A200418077EA\",\n" +
                            "\t\t\t\"response-multiple\": 0,\n" +
                            "\t\t\t\"gateway-serial\": \"YPGateway181201\",\n" +
                            "\t\t\t\"gateway-ip\": \"192.168.2.5\",\n" +
                            "\t\t\t\"radio-name\": \"1F1_1812-01\",\n" +
                            "\t\t\t\"logger-name\": null,\n" +
                            "\t\t\t\"instrument-id\": \"170971503\",\n" +
                            "\t\t\t\"sent-command\": \":H\",\n" +
                            "\t\t\t\"version\": 7.04,\n" +
                            "\t\t\t\"battery\": 5.9,\n" +
                            "\t\t\t\"command-count\": 1,\n" +
                            "\t\t\t\"time-count\": 20,\n" +
                            "\t\t\t\"radio-rssi\": -40,\n" +
                            "\t\t\t\"radio-temp\": 25,\n" +
                            "\t\t\t\"radio-voltage\": 3.3,\n" +
                            "\t\t\t\"raw\": \"6.72,5.90,1,20,170971503,+ 24.8,250.50,250.50,250.50,250.50,250.50,250.50\"\n" +
                            "\t\t}\n" +
                            "\t}\n" +
                            "}";
                    // "radio-health" maps to the collection path with a trailing slash.
                    String contents = generateURL("radio-health");
                    String resp = client.execute(contents, entry, "POST").get();
                    Log.d(TAG, "Response: " + resp);
                } catch (Exception ex) {
                    Log.d(TAG, "Error: " + ex.getMessage());
                }
            }
        });

        t.start();
    }
    /**
     * Posts another fixed instrument body to the instruments collection and logs the response to
     * the Android log only.
     */
    public void test(GDPActivity activity) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                HttpAsync client = new HttpAsync(username, password);

                try {
                    String entry = "{\n" +
                            "    \"data\": {\n" +
                            "        \"type\": \"instruments\",\n" +
                            "        \"attributes\": {\n" +
                            "            \"id\": \"190346889\"\n" +
                            "        },\n" +
                            "        \"relationships\": {\n" +
                            "            \"head-at\": {\n" +
                            "                \"data\": {\n" +
                            "                    \"type\": \"head-ats\",\n" +
                            "                    \"id\": \"HAT\"\n" +
                            "                }\n" +
                            "            },\n" +
                            "            \"instrument-type\": {\n" +
                            "                \"data\": {\n" +
                            "                    \"type\": \"instrument-types\",\n" +
                            "                    \"id\": \"4\"\n" +
                            "                }\n" +
                            "            }\n" +
                            "        }\n" +
                            "    }\n" +
                            "}";
                    String contents = generateURL("instruments");
                    String resp = client.execute(contents, entry, "POST").get();
                    Log.d(TAG, "Response: " + resp);
                } catch (Exception ex) {
                    Log.d(TAG, "Error: " + ex.getMessage());
                }
            }
        });

        t.start();
    }

    /**
     * Runs on one background thread. It fetches every remote instrument with its included anchors
     * and merges each one into the local database. Then, for each instrument that has a zero
     * timestamp, it fetches the displacement and temperature values at that time and stores them
     * as a local reading. A failure on one instrument's zero values does not stop the others.
     */
    public void pullInstruments(GDPActivity activity) {
        final GDPActivity activityRef = activity;
        Thread t = new Thread(new Runnable() {
            public void run() {
                HttpAsync client = new HttpAsync(username, password);
                String resp = "";
                boolean error = false;
                try {
                    writeToLog(activityRef, "Attempting to pull instruments from GDP");
                    String contents = generateURL("instruments");
                    // A single GET returns all instruments, with their anchors in the included
                    // array.
                    resp = client.execute(contents, "", "GET").get();
                    Log.d(TAG, resp);
                    // 404 is not listed here, so a missing collection falls through to the JSON
                    // parse below and fails there.
                    switch (resp) {
                        case "408":
                            writeToLog(activityRef, generateURL() + " was not reachable.");
                            error = true;
                            break;
                        case "401":
                            writeToLog(activityRef, "Username or password are incorrect.");
                            error = true;
                            break;
                        case "500":
                            writeToLog(activityRef, "A server side error has occurred.");
                            error = true;
                            break;
                    }
                } catch (Exception ex) {
                    // The exception is discarded. resp keeps whatever it held, "" if the request
                    // threw, and the JSON parse below then fails and reports the error.
                    ex.getMessage();
                }

                // The zero-reading phase runs even if the merge below throws, but it only works
                // through the instruments collected before the failure.
                if (error == false) {
                    JSONArray includedArr = null;
                    JSONArray dataArr = null;
                    HashMap<String, ArrayList<Anchor>> anchorsHash = null;
                    ArrayList<String> updatedInstrumentsName = new ArrayList<>();
                    try {
                        writeToLog(activityRef, "Reading Anchors");
                        // The anchors are grouped first, so that each instrument can be merged
                        // with its full anchor list in one pass.
                        JSONObject json = new JSONObject(resp);
                        dataArr = json.getJSONArray("data");
                        includedArr = json.getJSONArray("included");
                        anchorsHash = new HashMap<>();
                        for (int i = 0; i < includedArr.length(); i++) {
                            JSONObject temp = includedArr.getJSONObject(i);
                            if (temp.getString("type").equals("anchors")) {
                                // Anchors are keyed by the instrument ID in their relationship. An
                                // instrument with no anchors gets null from the map, which
                                // mergeInstrument accepts.
                                String instrumentId = temp.getJSONObject("relationships").getJSONObject("instrument").getJSONObject("data").getString("id");
                                if (!anchorsHash.containsKey(instrumentId)) {
                                    anchorsHash.put(instrumentId, new ArrayList<Anchor>());
                                }
                                ArrayList<Anchor> tempAnchorArr = anchorsHash.get(instrumentId);
                                tempAnchorArr.add(new Anchor(temp.getJSONObject("attributes").getInt("number"), temp.getJSONObject("attributes").getString("distance")));
                                anchorsHash.put(instrumentId, tempAnchorArr);
                            }
                        }
                        writeToLog(activityRef, "Anchors read");
                        writeToLog(activityRef, "Merging Instruments");
                        for (int j = 0; j < dataArr.length(); j++) {
                            JSONObject temp = dataArr.getJSONObject(j);
                            // mergeInstrument starts from the local record with the same ID if
                            // there is one, so fields the server leaves empty keep their local
                            // values.
                            Instruments push = mergeInstrument(temp, anchorsHash.get(temp.getString("id")));
                            // Only instruments whose zero timestamp is set are queued for the
                            // zero-value download.
                            if(!temp.getJSONObject("attributes").isNull("zero-timestamp")) updatedInstrumentsName.add(temp.getString("id"));
                            // An id of 0 is treated as not yet stored, so the instrument is
                            // inserted; any other id means an existing row to update.
                            if (push.getId() == 0) {
                                db.instrumentsDao().insert(push);
                            } else {
                                db.instrumentsDao().update(push);
                            }
                        }
                        writeToLog(activityRef, "Merge successful");
                    } catch (Exception ex) {
                        writeToLog(activityRef, "An error occurred! " + ex.getMessage());
                        Log.d(TAG, ex.getMessage());
                    }
                    /* process for reading down zero readings */
                    String tempResp = "";
                    writeToLog(activityRef, "Aquiring Zero Readings");
                    // Each queued instrument is read back from the database, so the zero timestamp
                    // used is the one just merged.
                    for(int i = 0; i < updatedInstrumentsName.size(); i++){
                        /* each instrument is checked independently */
                        error = false;
                        // error is reset for each instrument, so one failure skips only that
                        // instrument.
                        try {
                            Instruments remoteInstrument = db.instrumentsDao().findByName(updatedInstrumentsName.get(i));
                            /* if instrument has zero timestamp, go get readings from GDP*/
                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                            client = new HttpAsync(username, password);
                            // The zero time is formatted as UTC wall-clock text, the same form
                            // mergeInstrument parsed it from, so the URL time matches the server's
                            // value id.
                            LocalDateTime zeroDate = OffsetDateTime.ofInstant(Instant.ofEpochMilli(remoteInstrument.getZeroTimeStamp()), ZoneOffset.UTC).toLocalDateTime();
                            // The formatted time contains a space and is appended to the path as
                            // it is.
                            String contents = generateURL("zero",remoteInstrument.getInstrumentID(), formatter.format(zeroDate));
                            resp = client.execute(contents, "", "GET").get();

                            switch (resp) {
                                case "408":
                                    writeToLog(activityRef, generateURL() + " was not reachable.");
                                    error = true;
                                    break;
                                case "404":
                                    writeToLog(activityRef, "Zero reading was not found for " + remoteInstrument.getInstrumentID());
                                    error = true;
                                    break;
                                case "401":
                                    writeToLog(activityRef, "Username or password are incorrect.");
                                    error = true;
                                    break;
                                case "500":
                                    writeToLog(activityRef, "A server side error has occurred.");
                                    error = true;
                                    break;
                            }
                            /* if we found zero readings, go get temperature reading */
                            if(!error) {
                                client = new HttpAsync(username, password);
                                // The temperature value is fetched only after the displacement
                                // value succeeded, so tempResp always belongs to this same
                                // instrument when both are used.
                                contents = generateURL("zeroTemp", remoteInstrument.getInstrumentID(), formatter.format(zeroDate));
                                tempResp = client.execute(contents, "", "GET").get();

                                switch (tempResp) {
                                    case "408":
                                        writeToLog(activityRef, generateURL() + " was not reachable.");
                                        error = true;
                                        break;
                                    case "404":
                                        writeToLog(activityRef, "Zero reading temp was not found for " + remoteInstrument.getInstrumentID());
                                        error = true;
                                        break;
                                    case "401":
                                        writeToLog(activityRef, "Username or password are incorrect.");
                                        error = true;
                                        break;
                                    case "500":
                                        writeToLog(activityRef, "A server side error has occurred.");
                                        error = true;
                                        break;
                                }
                            }
                        }catch (Exception ex){
                            // Any exception, such as a null instrument from findByName, skips
                            // storing for this instrument only.
                            error = true;
                        }
                        if (!error){
                            try {
                                // Both responses are expected to be single-value documents whose
                                // data.attributes.values array holds the numbers.
                                JSONObject displacementReading = new JSONObject(resp);
                                JSONObject temperatureReading = new JSONObject(tempResp);
                                /* new zero timestamp readings */
                                Instruments remoteInstrument1 = db.instrumentsDao().findByName(updatedInstrumentsName.get(i));
                                // The new reading takes the instrument's local id and zero
                                // timestamp as its time.
                                Readings zeroReadings = new Readings(remoteInstrument1.getId(), remoteInstrument1.getZeroTimeStamp(), false);
                                // The GDP dirty flag is cleared because these values come from the
                                // server.
                                zeroReadings.setGdpDirty(false);
                                // The displacement values follow the upload layout: slot 0 is a
                                // placeholder and slots 1 onward are channels.
                                JSONArray readingArr = displacementReading.getJSONObject("data").getJSONObject("attributes").getJSONArray("values");
                                // Slot 0 holds the temperature, taken from the first value of the
                                // temperature document and stored as text, for example 24.8
                                // becomes "24.8".
                                zeroReadings.setReading0(Double.valueOf(temperatureReading.getJSONObject("data").getJSONObject("attributes").getJSONArray("values").getDouble(0)).toString());
                                /* start at 1 - no 00 value need to be saved */
                                for (int n = 1; n < readingArr.length(); n++){
                                    // Each displacement value is stored as text in the slot with
                                    // the same index, so [0, 1.5, 2.0] fills slots 1 and 2 only.
                                    zeroReadings.setReading(n, Double.valueOf(readingArr.getDouble(n)).toString());
                                }
                                /* using zero timestamp, see if the device already has that reading */
                                Readings test = db.readingsDao().findReadingAfterDate(remoteInstrument1.getId(),remoteInstrument1.getZeroTimeStamp());
                                // If findReadingAfterDate returns a reading, its id is reused and
                                // that row is overwritten; otherwise the zero reading is inserted
                                // as a new row.
                                if(test == null) {
                                    db.readingsDao().insert(zeroReadings);
                                }else{
                                    zeroReadings.setId(test.getId());
                                    db.readingsDao().update(zeroReadings);
                                }
                            }catch (Exception ex){
                                Log.d(TAG, ex.getMessage());
                            }
                        }
                    }
                    writeToLog(activityRef, "Finished pulling down Zero-Time readings");
                }
            }
        });

        t.start();
    }
    /**
     * Builds the local instrument for a remote instrument document. It loads the existing row by
     * the document's id or creates a new one, copies over every attribute the server filled in,
     * then the type, head-at and anchors, and clears the dirty flag. Parse errors are logged, and
     * whatever was built up to that point is returned, which is null if even the lookup failed.
     */
    private Instruments mergeInstrument(JSONObject changes, ArrayList<Anchor> anchors){
        Instruments newInstrument = null;
        try {
            // The remote id is matched against the local instrument's name lookup, so an existing
            // row is updated rather than duplicated.
            newInstrument = db.instrumentsDao().findByName(changes.getString("id"));
            if (newInstrument == null) {
                newInstrument = new Instruments(changes.getString("id"), false);
            }
            JSONObject attributes = changes.getJSONObject("attributes");
            JSONObject relationships = changes.getJSONObject("relationships");
            // The type id goes through Integer to normalise it, so "04" is stored as "4". A
            // non-numeric id throws and stops the merge.
            newInstrument.setType(Integer.valueOf(Integer.parseInt(relationships.getJSONObject("instrument-type").getJSONObject("data").getString("id"))).toString());
            if (!attributes.isNull("zero-timestamp")) {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                // The server time is read as UTC, matching generateInstrumentJSON: "1970-01-02
                // 00:00:00" becomes 86400000.
                LocalDateTime zeroDate = LocalDateTime.parse(attributes.getString("zero-timestamp"), formatter);
                newInstrument.setZeroTimeStamp(zeroDate.toInstant(ZoneOffset.UTC).toEpochMilli());
            }
            // Text fields overwrite local values only when the server sends non-empty text. For
            // name, azimuth and dip, the literal text "null" is stored as empty.
            if (!attributes.getString("name").equals(""))
                newInstrument.setInstrumentName(attributes.getString("name").equals("null") ? "" : attributes.getString("name"));
            if (!attributes.getString("project").equals(""))
                newInstrument.setProject(attributes.getString("project"));
            if (!attributes.getString("location").equals(""))
                newInstrument.setLocation(attributes.getString("location"));
            // Numeric fields are copied only when they are not JSON null and are stored as their
            // text form. getString throws if the key is absent, which ends the merge early.
            if (!attributes.isNull("east"))
                newInstrument.setCoordE(attributes.getString("east"));
            if (!attributes.isNull("north"))
                newInstrument.setCoordN(attributes.getString("north"));
            if (!attributes.isNull("depth"))
                newInstrument.setCoordD(attributes.getString("depth"));
            if (!attributes.getString("azimuth").equals(""))
                newInstrument.setAzimuth(attributes.getString("azimuth").equals("null") ? "" : attributes.getString("azimuth"));
            if (!attributes.getString("dip").equals(""))
                newInstrument.setDip(attributes.getString("dip").equals("null") ? "" : attributes.getString("dip"));
            if (!attributes.getString("level").equals(""))
                newInstrument.setLevel(attributes.getString("level"));
            if (!attributes.getString("borehole").equals(""))
                newInstrument.setBorehole(attributes.getString("borehole"));
            if (!attributes.getString("reference-anchor").equals(""))
                newInstrument.setReferenceAnchor(attributes.getString("reference-anchor"));
            if (!attributes.isNull("install-date")) {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                LocalDateTime installDate = LocalDateTime.parse(attributes.getString("install-date"), formatter);
                newInstrument.setInstallDate(installDate.toInstant(ZoneOffset.UTC).toEpochMilli());
            }
            if (!attributes.getString("installed-by").equals(""))
                newInstrument.setInstalledBy(attributes.getString("installed-by"));
            if (!attributes.getString("purpose").equals(""))
                newInstrument.setPurpose(attributes.getString("purpose"));
            if (!attributes.getString("notes").equals(""))
                newInstrument.setNotes(attributes.getString("notes"));
            if (!attributes.isNull("instrument-stiffness"))
                newInstrument.setStiffness(attributes.getString("instrument-stiffness"));
            // bulbed is always overwritten. A missing or non-boolean value throws, leaving later
            // fields, including the anchors, unmerged.
            newInstrument.setBulbed(attributes.getBoolean("bulbed"));
            if (!attributes.isNull("instrument-capacity"))
                newInstrument.setCapacity(attributes.getString("instrument-capacity"));
            newInstrument.setHeadAt(relationships.getJSONObject("head-at").getJSONObject("data").getString("id"));
            // A null anchor list is allowed and changes no slots. Slots the server does not list
            // keep their local values.
            for (int i = 0; anchors != null && i < anchors.size(); i++) {
                Anchor temp = anchors.get(i);
                // The exact text from the server is stored when it is known, so "12.75" is kept
                // and not cut to 12.
                newInstrument.setAnchor(temp.number, temp.distanceText != null ? temp.distanceText : temp.distance.toString());
            }
            // The merged instrument matches the server, so it is marked clean and getAllDirty will
            // not pick it up on the next push.
            newInstrument.setDirtyInstrument(false);
            Log.d(TAG, "mergeInstrument: ");
        }catch (Exception ex){
            // getMessage() may be null, and Log.d then receives null as its message.
            Log.d(TAG, ex.getMessage());
        }
        // The caller gets back a fully or partly merged instrument, or null when the lookup or the
        // id read failed.
        return newInstrument;
    }
}
