/*
 * Robolectric tests drive the firmware-update screen and the gateway file-transfer screen from
 * connection to upload. Each test hands a device to the base class, opens the screen, and
 * connect() passes the screen's result request through ConnectActivity and feeds the answer back
 * before waiting for "Connected". A file is chosen either through a bundled-asset selector screen
 * or by answering the system chooser with a content URI backed by a RoboCursor and a registered
 * input stream. The FTP tests start a StandInWifiModule FTP server in a temporary folder. The
 * @After method stops that server and deletes the fixed unzip folder, so each test starts with
 * neither.
 */
package com.dorriren.BluPoint.otaftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.FTPActivity;
import com.dorriren.BluPoint.OTAActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInBootloader;
import com.dorriren.BluPoint.standin.StandInDevice;
import com.dorriren.BluPoint.standin.StandInGateway;
import com.dorriren.BluPoint.standin.StandInHost;
import com.dorriren.BluPoint.standin.StandInInstrument;
import com.dorriren.BluPoint.standin.StandInWifiModule;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Firmware update over the air (OTAActivity) and sending a bundle to a gateway over FTP (FTPActivity). */
public class OtaFtpTest extends AppTest {
    /**
     * Every device here gets this one address, so the upload test can look up by it the
     * StandInBootloader that answers after the reboot.
     */
    private static final String ADDR = "00:11:22:33:44:0A";
    /** Where FTPActivity unzips (its fixed path). */
    private static final File UNZIPPED = new File("/data/data/com.dorriren.BluPoint/FTP_ZIP");

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards; gateway() puts the
     * module's FTP root inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by gateway(), so it stays null in tests that never call it, which stopModule checks
     * before stopping.
     */
    private FtpServer module;

    @After
    public void stopModule() throws Exception {
        // Without the null check, every test that has no gateway would fail in teardown with a
        // NullPointerException.
        if (module != null) {
            module.stop();
        }
        if (UNZIPPED.exists()) {
            // Files.walk lists a directory before its contents; reverse order puts every child
            // path (e.g. FTP_ZIP/www/index.html) ahead of its parent, so each directory is already
            // empty when File.delete reaches it.
            Files.walk(UNZIPPED.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
                    .forEach(File::delete);
        }
    }

    // ---- helpers ------------------------------------------------------------------------------

    private <T extends Activity> T connect(Class<T> screen, int connectButton, StandInDevice d) {
        // Shorthand for a screen that is not rebuilt first.
        return connect(screen, connectButton, d, false);
    }

    /** Opens a screen (rebuilt first if recreated), connects it through the connect screen to the device and waits for the link. */
    private <T extends Activity> T connect(Class<T> screen, int connectButton, StandInDevice d, boolean recreated) {
        // The device must be registered before the screen starts, because the picker lists it as
        // soon as it opens.
        device(d);
        T a = start(screen, new Intent(), recreated);
        a.findViewById(connectButton).performClick();
        // The connect button starts ConnectActivity for a result; the shadow records that request,
        // and its intent is used both to start the picker and to deliver its answer.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ConnectActivity c = start(ConnectActivity.class, pick.intent);
        // Clicks the first listed row, which sets the picker's result code and intent.
        rows(c.findViewById(R.id.connect_item_recycler)).get(0).performClick();
        // Returns the picker's result to the screen's onActivityResult as if the picker had
        // finished.
        shadowOf(a).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // The link comes up asynchronously, so the status label is polled rather than checked
        // once.
        waitFor(() -> text(a, R.id.sensor_connection_status).equals("Connected"));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text the label takes from now on (the app sets some from its own threads). */
    private static List<String> texts(Activity a, int id) {
        // The list fills as the label changes. Reading it later shows values that a later text has
        // already overwritten, such as a progress step the final label no longer shows.
        List<String> texts = new ArrayList<>();
        ((TextView) a.findViewById(id)).addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // onTextChanged receives the whole new text, not just the changed part, so each entry
            // is a full label value.
            public void onTextChanged(CharSequence s, int start, int before, int count) { texts.add(s.toString()); }
            public void afterTextChanged(android.text.Editable s) { }
        });
        return texts;
    }

    /** Clicks the screen's button with this label (buttons the code does not look up have no id). */
    private static void press(Activity a, int label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively on contained text, so the filter below
        // keeps only the view whose text is exactly the label.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // get() throws when no view matches, so a missing button fails the test at this point.
        found.stream().filter(v -> ((TextView) v).getText().toString().equals(a.getString(label)))
                .findFirst().get().performClick();
        // Runs the work the click posted to the main looper before the caller checks anything.
        idle();
    }

    /** "Select File", then in its dialog the bundled list (button) or the system picker. */
    private static IntentForResult chooseFrom(Activity a, int button) {
        press(a, R.string.ota_file_btn);
        // The "Select File" press opens a dialog; the button id chooses between the bundled list
        // and the system picker.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The request is returned so the caller can answer it with pickBundled or pickDocument.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Picks a bundled file in the selector screen the request opened. */
    private static void pickBundled(Activity a, IntentForResult request, String name) throws Exception {
        // The selector class comes from the request's component, so this works for whichever asset
        // screen the request names.
        Activity selector = start(Class.forName(request.intent.getComponent().getClassName())
                .asSubclass(Activity.class), request.intent);
        RecyclerView list = selector.findViewById(R.id.asset_recycler);
        // Clicks every row whose text equals the name; with no match nothing is clicked and the
        // selector's unset result is delivered.
        for (View row : rows(list)) {
            if (((TextView) row).getText().toString().equals(name)) {
                row.performClick();
            }
        }
        shadowOf(a).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle();
    }

    /** Answers the system picker with a document of the phone's downloads (its name and content). */
    private void pickDocument(Activity a, IntentForResult request, String name, byte[] content) {
        // The URI is built from the name so that the cursor and the stream registered below are
        // found under the same key.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + name.hashCode());
        RoboCursor cursor = new RoboCursor();
        // The single DISPLAY_NAME column answers the screen's name query, so the name shown is the
        // one given here, not the URI's.
        cursor.setColumnNames(List.of(OpenableColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{name}});
        shadowOf(app.getContentResolver()).setCursor(uri, cursor);
        // The content the screen reads when it opens the URI.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // RESULT_OK with the URI as data, as the chooser returns a picked document.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private byte[] asset(String name) throws Exception {
        // try-with-resources closes the asset stream even if the read fails.
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    /** Lets the app's threads, service intents and delayed posts run until the condition holds. */
    private static void waitLong(BooleanSupplier condition, long ms) {
        // Each poll advances the main looper's clock by 100 ms, so posts delayed by the app fire;
        // ms is the limit handed to StandInHost.waitFor.
        StandInHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, ms);
    }

    private static String latestDialogTitle() {
        // String.valueOf turns a dialog with no title into the text "null" rather than a null that
        // would break equals in the callers.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    // ---- OTAActivity ----------------------------------------------------------------------------

    @Test
    public void otaConnectsADeviceAndAsksItsFirmwareVersion() {
        StandInInstrument tilt = new StandInInstrument("BluTilt-0001", ADDR);
        // The reply the instrument gives to a version request.
        tilt.props.put("ver", "BluTilt 1.0.4");
        OTAActivity a = connect(OTAActivity.class, R.id.ota_connect_button, tilt);
        assertEquals("BluTilt-0001", text(a, R.id.bt_name));

        press(a, R.string.ota_version_btn);
        // The conn log shows the device's reply, prefixed by "<".
        waitFor(() -> text(a, R.id.ota_conn_log).contains("<BluTilt 1.0.4"));
    }

    @Test
    public void aRecreatedOtaScreenShowsTheConnectionOnItsRestoredPage() {
        // Passing true rebuilds the screen before connecting, and the restored page must still
        // show the device name.
        OTAActivity ota = connect(OTAActivity.class, R.id.ota_connect_button, new StandInInstrument("BluTilt-0001", ADDR), true);
        assertEquals("BluTilt-0001", text(ota, R.id.bt_name));
    }

    @Test
    public void otaChoosesABundledImageForTheDeviceFamilyOrAFileOfThePhone() throws Exception {
        OTAActivity a = connect(OTAActivity.class, R.id.ota_connect_button,
                new StandInInstrument("BluTilt-0001", ADDR));
        // Picks the bundled image matching the connected device's family.
        pickBundled(a, chooseFrom(a, R.id.local_fw_btn), "BluTilt.gbl");
        assertEquals("BluTilt.gbl", text(a, R.id.ota_file_name));
        // A matching image must not raise the device-mismatch dialog.
        assertNotEquals("Device does not match.", latestDialogTitle());
        // The chosen image is copied to BTService.appPath; its bytes must equal the bundled asset.
        assertArrayEquals(asset("firmware/BluTilt.gbl"), Files.readAllBytes(new File(BTService.appPath).toPath()));

        // The phone-file button opens the system chooser rather than the asset list.
        IntentForResult picker = chooseFrom(a, R.id.download_fw_btn);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        pickDocument(a, picker, "BluTilt-1.1.gbl", new byte[]{1, 2, 3, 4});
        assertEquals("BluTilt-1.1.gbl", text(a, R.id.ota_file_name));
        // The downloaded document replaces the earlier image at the same appPath.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(BTService.appPath).toPath()));
    }

    @Test
    public void otaRebootsTheDeviceIntoItsBootloaderAndUploadsTheImage() throws Exception {
        StandInInstrument tilt = new StandInInstrument("BluTilt-0001", ADDR);
        // Without this flag the instrument is not expected to reboot into its bootloader.
        tilt.otaCapable = true;
        OTAActivity a = connect(OTAActivity.class, R.id.ota_connect_button, tilt);
        // no file chosen yet: nothing to start
        a.findViewById(R.id.ota_start_button).performClick();
        // Starting with no file shows this dialog instead of a warning.
        assertEquals("No Device Connected or File Selected", latestDialogTitle());

        pickBundled(a, chooseFrom(a, R.id.local_fw_btn), "BluTilt.gbl");
        // each chunk's progress is sent from the thread that writes it: keep every value the label takes
        List<String> progress = texts(a, R.id.upload_progress);
        a.findViewById(R.id.ota_start_button).performClick();
        // A warning dialog must be confirmed before the upload begins.
        assertEquals("WARNING!", latestDialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The device at ADDR is replaced by a StandInBootloader; updated becomes true only once
        // the whole image has arrived.
        waitLong(() -> StandInDevice.find(ADDR) instanceof StandInBootloader
                && ((StandInBootloader) StandInDevice.find(ADDR)).updated, 10000);
        StandInBootloader boot = (StandInBootloader) StandInDevice.find(ADDR);
        // The bootloader received exactly the bundled image.
        assertArrayEquals(asset("firmware/BluTilt.gbl"), boot.image.toByteArray());
        // After the update the service drops its device and a "Message" dialog reports the end.
        waitLong(() -> BTService.getDevice() == null && latestDialogTitle().equals("Message"), 5000);
        assertEquals("640 bytes", text(a, R.id.upload_total));
        // Checked in the recorded label values, since the label may have changed again by the time
        // this runs.
        waitFor(() -> progress.contains("100.16%"));
        assertTrue(text(a, R.id.ota_conn_log).contains("Device has been updated successfully!"));
    }

    // ---- FTPActivity ----------------------------------------------------------------------------

    /** A Wi-Fi gateway whose module's FTP server runs on this machine's loopback. */
    private StandInGateway gateway() throws Exception {
        // Starts the module's FTP server on a new folder and keeps it for stopModule.
        module = StandInWifiModule.start(tmp.newFolder("module"));
        return new StandInGateway("BluGate-0001", ADDR, false);
    }

    @Test
    public void ftpConnectsAGatewayAndAsksItsFirmwareVersion() throws Exception {
        StandInGateway gw = gateway();
        gw.props.put("ver", "BluGate 2.500");
        FTPActivity a = connect(FTPActivity.class, R.id.ftp_connect_button, gw);
        assertEquals("BluGate-0001", text(a, R.id.bt_name));

        press(a, R.string.ota_version_btn);
        // Unlike the OTA log, the version is checked here without the "<" prefix.
        waitFor(() -> text(a, R.id.ftp_conn_log).contains("BluGate 2.500"));
    }

    @Test
    public void aRecreatedFtpScreenShowsTheConnectionOnItsRestoredPage() throws Exception {
        // Recreated first, as in the OTA case, with a gateway device.
        FTPActivity ftp = connect(FTPActivity.class, R.id.ftp_connect_button, gateway(), true);
        assertEquals("BluGate-0001", text(ftp, R.id.bt_name));
    }

    @Test
    public void ftpRefusesOtherDevicesForTheFileStep() {
        FTPActivity a = connect(FTPActivity.class, R.id.ftp_connect_button,
                new StandInInstrument("BluTilt-0001", ADDR));
        press(a, R.string.ota_file_btn);
        // The FTP screen refuses the file step for this device type with a dialog.
        assertEquals("Incorrect Device Type", latestDialogTitle());
    }

    @Test
    public void ftpChoosesABundledZipOrAFileOfThePhone() throws Exception {
        FTPActivity a = connect(FTPActivity.class, R.id.ftp_connect_button, gateway());
        // On this screen the bundled-list button is the icon id.
        pickBundled(a, chooseFrom(a, R.id.local_ftp_btn_icon), "bundle.zip");
        assertEquals("bundle.zip", text(a, R.id.ftp_file_name));

        // The bundled zip's bytes under another name, so the document is a valid zip and only its
        // name differs.
        pickDocument(a, chooseFrom(a, R.id.download_ftp_btn), "site.zip", asset("bundle.zip"));
        assertEquals("site.zip", text(a, R.id.ftp_file_name));
    }

    @Test
    public void ftpUnzipsTheBundleThenUploadsItToTheGatewaysModule() throws Exception {
        StandInGateway gw = gateway();
        FTPActivity a = connect(FTPActivity.class, R.id.ftp_connect_button, gw);
        pickBundled(a, chooseFrom(a, R.id.local_ftp_btn_icon), "bundle.zip");

        press(a, R.string.ftp_unzip_btn);
        // Unzipping can take long on a loaded machine, hence the 20-second limit.
        waitLong(() -> text(a, R.id.status_value).startsWith("Done unzipping"), 20000);
        // Unzipping also sends these two commands to the gateway, recorded by the device.
        assertTrue(gw.commands.contains("ucom get_wf") && gw.commands.contains("ucom update_wt32"));
        // The bundle's files land under the fixed UNZIPPED folder.
        assertTrue(new File(UNZIPPED, "www/index.html").isFile() && new File(UNZIPPED, "readme.txt").isFile());

        // Attached after unzipping, so the list holds only the transfer's statuses.
        List<String> status = texts(a, R.id.status_value);
        press(a, R.string.ftp_transfer_btn);
        waitLong(() -> text(a, R.id.status_value).equals("Upload success! Please power cycle your gateway!!"), 10000);
        // status.toString() is the failure message, showing every recorded status if 100.0% never
        // appeared.
        assertTrue(status.toString(), status.contains("100.0%"));
        File root = new File(tmp.getRoot(), "module");
        // The uploaded files arrive in the module's FTP root with their content intact.
        assertEquals("Gateway Wi-Fi module bundle\n", new String(Files.readAllBytes(new File(root, "readme.txt").toPath())));
        assertTrue(new File(root, "www/index.html").isFile());
    }
}
