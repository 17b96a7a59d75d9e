/*
 * Robolectric tests of GDPActivity, each run against a StandInVantagePoint server on localhost.
 * Each test fills the server and the local database, then presses a button with press(). Because
 * the work finishes off the main thread, the test waits for a line in the on-screen log before
 * inspecting the server's maps and the database. Pushing sends local instruments, anchors and
 * marked readings and merges instruments that already exist. Pulling stores the server's
 * instruments and their zero-time readings.
 */
package com.dorriren.BluPoint.GDP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Database.Readings;
import com.dorriren.BluPoint.GDPActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInVantagePoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The VantagePoint sync screen against the stand-in server on this machine's loopback. */
public class GDPActivityTest extends AppTest {
    /** 2023-11-14 22:13:20 UTC, the server's time format. */
    private static final long T = 1700000000000L;
    /**
     * T in the server's text format. Push results are looked up by it, and the pull test expects
     * it to be parsed back to T.
     */
    private static final String T_TEXT = "2023-11-14 22:13:20";
    /**
     * Null unless the test created a server.
     */
    private StandInVantagePoint server;

    @After
    public void serverDown() {
        // Stops the server after each test so it does not outlive the test that started it.
        if (server != null) server.stop();
    }

    /** Opens the screen, enters the server setting and login, presses a control. */
    private GDPActivity press(String address, String password, int button) {
        // Started with no intent. The username is always "surveyor", which matches every server
        // these tests create.
        GDPActivity screen = start(GDPActivity.class, null);
        ((EditText) screen.findViewById(R.id.gdp_address)).setText(address);
        ((EditText) screen.findViewById(R.id.gdp_username)).setText("surveyor");
        ((EditText) screen.findViewById(R.id.gdp_password)).setText(password);
        screen.findViewById(button).performClick();
        // The click returns before the sync is done, which is why callers wait on the log.
        return screen;
    }

    private void waitForLog(GDPActivity screen, String line) {
        // Blocks until the log text contains the line, or until waitFor gives up.
        waitFor(() -> ((TextView) screen.findViewById(R.id.gdp_log)).getText().toString().contains(line));
    }

    private static JSONObject attributes(StandInVantagePoint s, String id) {
        return s.instruments.get(id).optJSONObject("attributes");
    }

    @Test
    public void pushNewCreatesAndMergesInstrumentsAndSendsMarkedReadings() throws Exception {
        server = new StandInVantagePoint("surveyor", "rock");
        server.addInstrument("200231003", "1", "location", "Pit 3");
        server.addAnchor("200231003", 1, 4);
        server.addAnchor("200231003", 2, 8.5);
        // A type "1" instrument with three anchor distances, a north and a depth coordinate, and
        // no east one.
        int ext = instrument("200241001", "1", i -> {
            i.setAnchor1("1.5");
            i.setAnchor2("3");
            i.setAnchor3("4.5");
            i.setCoordN("5");
            i.setCoordD("12");
        });
        int vw = instrument("200251002", "12", i -> { });
        instrument("200231003", "1", i -> i.setNotes("moved"));
        // The boolean marks a reading for upload. This unmarked one is not sent, so displacement
        // below holds two entries: T and T+60000.
        reading(ext, T - 60000, false, "20.0", "0", "0", "0");
        reading(ext, T, true, "21.5", "0.1", "0.2", "0.3");
        reading(ext, T + 60000, true, "21.0", "0.4", "0.5", "0.6");
        reading(vw, T, true, "18.0", "800", "801", "802", "803");

        waitForLog(press("localhost", "rock", R.id.gdp_push_button), "Done uploading all readings.");

        // coordN and coordD arrive as north and depth, and the unset east stays null.
        JSONObject ext2 = attributes(server, "200241001");
        assertEquals(5.0, ext2.getDouble("north"), 0);
        assertEquals(12.0, ext2.getDouble("depth"), 0);
        assertTrue(ext2.isNull("east"));
        // The server's anchors start with one at distance 0. For example, 1.5, 3 and 4.5 become
        // [0,1.5,3,4.5], while the type "12" instrument, with no anchors set, gets five at 0.
        assertEquals("[0,1.5,3,4.5]", distances("200241001"));
        assertEquals("[0,0,0,0,0]", distances("200251002"));
        assertEquals(2, server.vwProperties.size());
        // The first reading value goes to temperature and the rest go to displacement behind a
        // leading 0. For example, "21.5","0.1","0.2","0.3" becomes [21.5] and [0,0.1,0.2,0.3].
        assertEquals("[0,0.1,0.2,0.3]", server.values.get("displacement").get("200241001").get(T_TEXT).toString());
        assertEquals(2, server.values.get("displacement").get("200241001").size());
        assertEquals("[21.5]", server.values.get("temperature").get("200241001").get(T_TEXT).toString());
        assertEquals("[0,800,801,802,803]", server.values.get("displacement").get("200251002").get(T_TEXT).toString());
        // the instrument already on the server: merged both ways (the push back runs on its own)
        waitFor(() -> "moved".equals(attributes(server, "200231003").optString("notes")));
        // The server's attributes come down into the local copy: location and anchors 1 and 2,
        // while its notes went up.
        Instruments merged = db(d -> d.instrumentsDao().findByName("200231003"));
        assertEquals("Pit 3", merged.getLocation());
        assertEquals("4", merged.getAnchor1());
        assertEquals("8.5", merged.getAnchor2());
        // No reading is still marked after the upload.
        assertEquals(0, (int) db(d -> d.readingsDao().findDirtyReadingsGDP().size()));
    }

    /**
     * Collects, in server order, the distance of each anchor whose relationship points at this id,
     * as a JSON array string.
     */
    private String distances(String id) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : server.anchors)
            if (a.getJSONObject("relationships").getJSONObject("instrument").getJSONObject("data").getString("id").equals(id))
                out.put(a.getJSONObject("attributes").getDouble("distance"));
        return out.toString();
    }

    @Test
    public void pullInstrumentsStoresTheServersInstrumentsAndZeroReadings() throws Exception {
        server = new StandInVantagePoint("surveyor", "rock");
        server.addInstrument("200341004", "1", "name", "North wall", "zero-timestamp", T_TEXT);
        server.addAnchor("200341004", 0, 0);
        server.addAnchor("200341004", 1, 2);
        server.addAnchor("200341004", 2, 6);
        server.addAnchor("200341004", 3, 9);
        // The pull reverses the push layout. Temperature 19.5 lands in reading slot 0, and
        // displacement [0,1.25,2.5,3.75] drops its leading 0 into slots 1 to 3, so slot 3 is 3.75.
        server.addValues("displacement", "200341004", T_TEXT, 0, 1.25, 2.5, 3.75);
        server.addValues("temperature", "200341004", T_TEXT, 19.5);
        // A bare type "6" instrument, which must still be stored.
        server.addInstrument("200321005", "6");

        waitForLog(press("localhost", "rock", R.id.gdp_pull_button), "Finished pulling down Zero-Time readings");

        Instruments wall = db(d -> d.instrumentsDao().findByName("200341004"));
        assertEquals("North wall", wall.getInstrumentName());
        // Pulled instruments are not marked dirty, so they would not be pushed back.
        assertFalse(wall.getDirtyInstrument());
        assertEquals(T, (long) wall.getZeroTimeStamp());
        // anchor3 takes the anchor with index 3, which has distance 9.
        assertEquals("9", wall.getAnchor3());
        assertEquals("6", db(d -> d.instrumentsDao().findByName("200321005")).getType());
        // The most recent reading of the pulled instrument is its zero-time reading.
        Readings zero = db(d -> d.readingsDao().findRecentReading(wall.getId()));
        assertEquals(T, (long) zero.getTime());
        assertEquals("19.5", zero.getReading(0));
        assertEquals("3.75", zero.getReading(3));
    }

    @Test
    public void checkTestPostsAndMarkAllForUpload() throws Exception {
        server = new StandInVantagePoint("surveyor", "rock");
        GDPActivity screen = press("localhost", "rock", R.id.gdp_push_button);
        // With nothing marked, the push still logs in ("Success!") and reports 0 readings.
        waitForLog(screen, "0 readings to upload.");
        assertTrue(((TextView) screen.findViewById(R.id.gdp_log)).getText().toString().contains("Success!"));
        // Each test button posts fixed data, and the waits look for the instrument ids that reach
        // the server.
        screen.findViewById(R.id.gdp_test_button).performClick();
        waitFor(() -> server.instruments.containsKey("190346889"));
        screen.findViewById(R.id.gdp_test_reading_button).performClick();
        waitFor(() -> server.instruments.containsKey("200271001"));
        screen.findViewById(R.id.gdp_test_health_button).performClick();
        waitFor(() -> server.radioHealth.size() == 1);
        assertEquals("170971503", server.radioHealth.get(0).getJSONObject("attributes").getString("instrument-id"));

        int i = instrument("200241006", "1", x -> { });
        reading(i, T, false, "20.0", "1", "2", "3");
        reading(i, T + 1, false, "20.0", "1", "2", "3");
        screen.findViewById(R.id.mark_all_dirty_button).performClick();
        // Confirms the mark-all dialog. The toast then counts both unmarked readings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2 readings marked for upload.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, (int) db(d -> d.readingsDao().findDirtyReadingsGDP().size()));
    }

    @Test
    public void wrongPasswordOrNoServerEndInTheAppsMessages() throws Exception {
        // not the password the other tests log in with (the JDK re-sends a login that worked)
        server = new StandInVantagePoint("surveyor", "granite");
        // The server expects "granite", so "rock" is refused.
        waitForLog(press("localhost", "rock", R.id.gdp_push_button), "Username or password are incorrect.");
        // The .invalid domain never resolves, and the message shows the address with scheme and
        // port 8000 added.
        waitForLog(press("nosuch.invalid", "granite", R.id.gdp_pull_button), "http://nosuch.invalid:8000/ was not reachable.");
    }
}
