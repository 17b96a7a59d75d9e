/*
 * Uploads a zip of files to a gateway over Bluetooth and FTP. The user connects a device and picks
 * a zip, which is copied into the cache directory. The unzip button starts a background thread
 * that sends the device commands for its Wi‑Fi IP and a WT32 update, waits until onDebugMessage
 * sees both replies, and then extracts the zip under DEST_PATH. The FTP button then uploads every
 * extracted directory and then every file to that IP, shows percentage progress in the fragment,
 * deletes the extracted tree and sets doneTransferred, after which the unzip, FTP and file actions
 * only show a power-cycle warning. ipAddress and successUpdateWT32 are written on the UI thread
 * and polled by the worker thread, so unzip must run before FTP in each session.
 */
package com.dorriren.BluPoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.navigation.NavigationView;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.Fragments.FTPFragment;
import com.dorriren.BluPoint.Utilities.WorkerFragment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FTPActivity
        extends BaseActivity
{

    /**
     * Extraction root for the zip; parsePath builds remote FTP paths from the segments after
     * "FTP_ZIP", and the whole tree is deleted after a transfer and on disconnect.
     */
    private static final String DEST_PATH = "/data/data/com.dorriren.BluPoint/FTP_ZIP/";
    private static final int REQUEST_FILE = 17;
    /**
     * Request code for a file taken from the app assets; onActivityResult lets it fall through to
     * the REQUEST_FILE handling with fromDocuments set.
     */
    private static final int REQUEST_FIRMWARE = 18;
    private static final int REQUEST_BT_CONNECT = 14;
    private static final String TAG = "FTPActivity";
    /**
     * Tag used to find the worker fragment again in onCreate, so an existing one is reused instead
     * of adding a second.
     */
    private static final String TAG_WORKER_FRAGMENT = "WorkerFragmentOTA";

    private AHBottomNavigation bottomNavigation;
    private NoSwipePager viewPager;
    private WorkerFragment mWorkerFragment = null;
    /**
     * Absolute path of the cache copy of the chosen zip, or null when the last copy failed; the
     * unzip thread reads it.
     */
    private static String ZIP_FILE_LOC;
    private FTPActivity activity = this;
    /**
     * Counts zip entries extracted so far, shown in the unzip status; reset before each unzip and
     * after each transfer.
     */
    private int CURR_FILES_UNZIPPED = 0;
    /**
     * Counts directories created plus files stored on the FTP server, used for the percentage.
     */
    private int CURR_FILES_UPLOADED = 0;
    private boolean onCreate = false;

    /**
     * Volatile because onDebugMessage sets it on the UI thread while makeSequentialCalls polls it
     * from the worker thread.
     */
    private volatile String ipAddress = null;
    private ArrayList<File> fileList = new ArrayList<>();
    /**
     * A TreeSet orders Files by path, and a parent path sorts before its children (for example
     * "/x/FTP_ZIP/a" before "/x/FTP_ZIP/a/b"), so remote parent directories are created first.
     */
    private Set<File> directories = new TreeSet<>();
    /**
     * Set when the device reports a finished WT32 update; polled across threads like ipAddress.
     */
    private volatile boolean successUpdateWT32 = false;
    /**
     * Set once a transfer attempt ends, whether or not it succeeded; from then on the unzip, FTP
     * and file actions only warn that a power cycle is needed.
     */
    private boolean doneTransferred = false;
    /**
     * A single client instance serves every transfer; it is disconnected at the end of each
     * transfer and on Bluetooth disconnect.
     */
    private FTPClient ftpClient = new FTPClient();
    FTPFragment ftpFragment;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy fired");

        // Unregisters the worker fragment's receiver; any failure is only logged so destruction
        // continues.
        try {
            if (mWorkerFragment != null)
                mWorkerFragment.unregisterReceiver(this);
        } catch (Exception ignored) {
            Log.d("OTAActivity", "Failed to unregister");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (onCreate == false)  // first call to onResume is after onCreate
        {
            Log.d(TAG, "onResume fired");
            mWorkerFragment = WorkerFragment.getWorker();
            if (!mWorkerFragment.isRegistered())
                mWorkerFragment.registerReciever();
        }
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_ftp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate = true;
        setContentView(R.layout.activity_ota_parent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // obtain a worker fragment
        FragmentManager fm = getSupportFragmentManager();
        // Returns the worker fragment already attached under this tag, or null on a fresh start,
        // in which case one is added at the end of onCreate.
        mWorkerFragment = (WorkerFragment)fm.findFragmentByTag(TAG_WORKER_FRAGMENT);

        // show the menu from toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_ftp);

        ActionBar bar = this.getSupportActionBar();
        bar.setTitle(R.string.menu_ftp);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Toast toast = Toast.makeText(this, R.string.bt_not_supported, Toast.LENGTH_LONG);
            toast.show();
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast toast = Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG);
            toast.show();
        }

        View header = navigationView.getHeaderView(0);
        header.setOnClickListener(v -> drawAbout());

        ftpFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new FTPFragment(activity));

        bottomNavigation = findViewById(R.id.bottom_navigation);

        setupBottomNavBehaviors(bottomNavigation);
        setupBottomNavStyle(bottomNavigation);
        int default_tab = 0;
        bottomNavigation.setCurrentItem(default_tab);
        setupViewPager();
        // Switches the pager only when a different tab is tapped; returning true accepts the
        // selection.
        bottomNavigation.setOnTabSelectedListener(
            (position, wasSelected) ->
            {
                if (!wasSelected)
                    viewPager.setCurrentItem(position);
                return true;
            }
        );
        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.bottomtab_0));
        viewPager.setCurrentItem(default_tab);

        // executePendingTransactions attaches the new worker fragment right away, so it can be
        // used immediately after onCreate.
        if (mWorkerFragment == null) {
            mWorkerFragment = new WorkerFragment();
            fm.beginTransaction().add(mWorkerFragment, TAG_WORKER_FRAGMENT).commit();
            fm.executePendingTransactions();
        }
    }

    private void setupViewPager()
    {
        viewPager = findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);

        BottomBarAdapter pagerAdapter = new BottomBarAdapter(getSupportFragmentManager());
        pagerAdapter.addFragments(ftpFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onStringProcessed(SpannableStringBuilder ssb)
    {
        // Appends processed text to the connection log; if the view cannot be found or appended
        // to, the error is only logged.
        try {
            TextView view = activity.findViewById(R.id.ftp_conn_log);
            view.append(ssb);

        } catch(Exception ex) {
            Log.d("OTA", "Error: " + ex.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //menu from Toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_about)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // Set a title for alert dialog
            alert.setTitle(R.string.ftp_about_title);

            // Show a message on alert dialog
            alert.setMessage(R.string.ftp_desc);

            // Set the positive button
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.cancel();
                }
            });

            alert.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDebugMessage(SpannableStringBuilder debugMsg) {
        Log.d("DebugMessage","Write Debug Message");

        try {

            Log.d("DebugMessage","Fragment Visible");
            final TextView view = findViewById(R.id.ftp_conn_log);
            String s = debugMsg.toString();

            List<String> items = Arrays.asList(s.split("="));

            // A "<wifi_ip" message with no "=" makes get(1) throw, which the catch below logs, and
            // the message is then not appended to the log.
            if (items.get(0).trim().equals("<wifi_ip")) {
                ipAddress = items.get(1).trim();
            }

            // Only this exact reply, after trimming, counts as a finished WT32 update, and it
            // releases the wait in makeSequentialCalls.
            if (s.trim().equals("<AT+FTP=1+FTP=1OK")) {
                successUpdateWT32 = true;
            }

            Log.d("LoggerActivity", s);
            view.append(debugMsg);
        } catch (Exception ex) {
            Log.d("LoggerActivity", "Error occured processing debug message: " + ex.getMessage());
        }
    }

    private void setStatusValue(String progressValue) {
        ftpFragment.setStatusValue(progressValue);
    }

    private void setStatusLabel(String progressLabel) {
        ftpFragment.setStatusLabel(progressLabel);
    }

    private void logMsg(String str) {
        mWorkerFragment.processText(str, TextSource.LOCAL);
    }

    /**
     * Takes the device name up to the first "-" as its type, so "BluGate-01A" gives "BluGate" and
     * is accepted; a name without "-" is compared whole.
     */
    private Boolean isValidDeviceType() {
        Map<String, String> device = BTService.getDevice();
        String[] items = device.get("name").split("-");
        String type = items[0];

        if (type.equals("BluGate") || type.equals("Blu900GW")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result comes back to onActivityResult under REQUEST_BT_CONNECT, which reads the "uuid"
     * extra and connects.
     */
    public void scanForDevices() {
        // start the BT UI activity
        final Intent connect = new Intent(getApplicationContext(), ConnectActivity.class);
        connect.putExtra("type", 1);
        startActivityForResult(connect, REQUEST_BT_CONNECT);
    }

    /**
     * Opens a chooser for any MIME type; the picked Uri returns under REQUEST_FILE.
     */
    public void selectFile() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose Directory"), REQUEST_FILE);
    }

    @Override
    public void onBackPressed() {
        // Disconnects Bluetooth before checking the drawer, so a back press that only closes the
        // drawer still disconnects.
        BTService.startActionDisconnect(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Uri uri;

        String fileName = "";
        TextView fileNameTV = null;
        Boolean fromDocuments = false;

        switch (requestCode)
        {
            case REQUEST_BT_CONNECT:
                if (resultCode == Activity.RESULT_OK)
                {
                    // get the magic address
                    String mAddress = data.getStringExtra("uuid");
                    mWorkerFragment.processText("Attempting to connect: " + mAddress, TextSource.LOCAL);

                    String dfuReady = "otaiterator.hasNext";

                    mWorkerFragment.connectTo(mAddress, dfuReady);
                }
                break;

            case REQUEST_FIRMWARE:
                // No break, so control falls into REQUEST_FILE with fromDocuments true: the name
                // comes from the "file" extra and the bytes come from the assets.
                fromDocuments = true;
            case REQUEST_FILE:
                if (resultCode == Activity.RESULT_OK)
                {
                    uri = data.getData();

                    if (fromDocuments)
                        fileName = data.getStringExtra("file");
                    else {
                        // If looking up the name fails, fileName stays empty.
                        try {
                            fileName = getFileName(uri);
                        } catch (Exception ignored) {}
                    }

                    hasCorrectExtension(fileName);

                    prepareFTPFile(uri, fileName, fromDocuments);
                    fileNameTV = findViewById(R.id.ftp_file_name);
                    // The name is shown only when the copy succeeded;
                    // verifySelectedFileBeforeUnzip later treats a blank label as no file chosen.
                    fileNameTV.setText(ZIP_FILE_LOC != null ? fileName : "");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Copies the source into the cache directory under the last segment of fileName, in 4096-byte
     * chunks; ZIP_FILE_LOC is set only after the full copy, and any IOException resets it to null.
     */
    private void prepareFTPFile(Uri uri, String fileName, Boolean fromAssets) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File cacheFile = null;

        try {
            // Get input stream from the source file
            if (fromAssets) {
                String[] files = getAssets().list("");
                inputStream = getAssets().open(fileName);
            } else {
                inputStream = getContentResolver().openInputStream(uri);
            }

            // Create the destination file in the cache directory
            cacheFile = new File(getCacheDir(), new File(fileName).getName());
            outputStream = new FileOutputStream(cacheFile);

            // Copy the contents from source to destination
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            // Set before flush; if flush throws, the catch below resets it to null.
            ZIP_FILE_LOC = cacheFile.getAbsolutePath();
            outputStream.flush();

            // Path to your asset file
            File myAsset = new File(BTService.appPath);
            long size = myAsset.length();
        } catch (IOException er) {
            Log.d(TAG, "ERROR");
            ZIP_FILE_LOC = null;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }

        String filePath = BTService.appPath;

    }

    /**
     * For a content Uri, uses the provider's DISPLAY_NAME; otherwise, or if that is null or empty,
     * uses the last segment of the Uri path, so "/storage/dl/fw.zip" gives "fw.zip".
     */
    private String getFileName(Uri uri) {
        String result = "";
        // Check if the scheme is content
        if (uri.getScheme().equals("content")) {
            Cursor cursor = null;
            try {
                // Query the content resolver
                cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Get the display name column index
                    int nameIndex = cursor.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns.DISPLAY_NAME);
                    // Retrieve the file name
                    result = cursor.getString(nameIndex);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // If result is still null or empty, it could be because the scheme is file or it failed to query content
        if (result == null || result.isEmpty()) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }

    /**
     * Upper-cases the name and matches ".GBL" anywhere in it, so "app.gbl" and "app.GBL.zip" both
     * return true.
     */
    private boolean hasCorrectExtension(String fullName) {
        String ext = fullName.toUpperCase(Locale.getDefault());
        return ext.contains(".GBL");
    }

    /**
     * Clearing both values makes the next unzip ask the device for its IP and WT32 update again.
     */
    private void resetCheckers() {
        ipAddress = null;
        successUpdateWT32 = false;
    }

    /**
     * Only shows a dialog; callers decide whether to stop afterwards.
     */
    private void cannotDoExtraActions() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("Warning: Power Cycle Required!")
                .setMessage("You cannot do any other actions after upload in this session.\nIf you do not power cycle, you will encounter out of normal functionalities.\n\nHow to power cycle?\nDisconnect the power cable from your gateway, wait 1-2 minutes and then reconnect the power cable.")
                .setIcon(R.drawable.alert_icon)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }

    @Override
    public void onConnected(Map<String, String> device) {
        // The fragment's connection state is updated only while it is visible.
        if(true == this.ftpFragment.isVisible()) {
            this.ftpFragment.setConnected(true);
        }
    }

    @Override
    public void onDisconnected() {
        // Cleanup happens only while the fragment is visible; an exception in any step skips the
        // steps after it without logging.
        if(true == ftpFragment.isVisible()) {
            try {
                ftpFragment.setConnected(false);
                ftpClient.disconnect();

                CURR_FILES_UPLOADED = 0;
                CURR_FILES_UNZIPPED = 0;

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                deleteRecursive(new File(DEST_PATH));
                resetCheckers();
                doneTransferred = false;
            } catch (Exception ignored) {

            }



        }
    }

    @Override
    public void onRssiUpdate() {
        if(true == ftpFragment.isVisible())
            this.ftpFragment.setRSSI();
    }


    /**
     * Shows the power-cycle warning but still carries on: with no device it scans, during an OTA
     * process it stops it, in OTA mode it resets, and otherwise it disconnects.
     */
    public void onConnectClick(View view) {
        if (doneTransferred) {
            cannotDoExtraActions();
        }

        try {
            if (BTService.getDevice() == null) {
                scanForDevices();
            } else if (BTService.ota_mode && BTService.ota_process) {
                BTService.stopActionOTA(activity);
            } else if (BTService.ota_mode) {
                BTService.startActionOTAReset(activity);
            } else {
                BTService.startActionDisconnect(activity);
            }
        } catch(Exception ignored) { }
    }


    /**
     * Opening the file picker needs a connected device that isValidDeviceType accepts; otherwise
     * only a dialog is shown.
     */
    public void onFileClick(View view) {
        if (doneTransferred) {
            cannotDoExtraActions();
        } else if (BTService.getDevice() == null) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("No Device Connected")
                    .setMessage("No device has been detected")
                    .setIcon(R.drawable.alert_icon)
                    .setNeutralButton(android.R.string.ok, null).create().show();
        } else{
            if (isValidDeviceType()) {
                ftpFragment.onFileClick(view);
            } else {
                new android.app.AlertDialog.Builder(this)
                        .setTitle("Incorrect Device Type")
                        .setMessage("The ony allowed devices are BluGate or Blu900 gateway")
                        .setIcon(R.drawable.alert_icon)
                        .setNeutralButton(android.R.string.ok, null).create().show();
            }
        }
    }

    /**
     * Runs on the unzip thread and blocks it. Each command is sent only if its value is still
     * missing, then the thread checks every 5 seconds until onDebugMessage fills it in. An
     * interrupt is logged and returns, and beginUnzipping still goes on to unzip.
     */
    private void makeSequentialCalls() {
        try {
            // Blocking call!
            setStatusValue("Getting IP Address...");
            if (ipAddress == null) {
                getIPAddress();
            }
            while (ipAddress == null) {
                Thread.sleep(5000);
            }

            setStatusValue("Updating WT32...");
            if (!successUpdateWT32) {
                makeWT32Call();
            }
            while (!successUpdateWT32) {
                Thread.sleep(5000);
            }

            return;
        } catch (Exception ex) {
            Log.e("ERROR", "Error message: " + ex.getMessage());
        }
    }

    /**
     * The reply that marks success is matched in onDebugMessage.
     */
    private void makeWT32Call() {
        String command = "ucom update_wt32";
        BTService.startActionSendCommand(this, command);
    }

    /**
     * The reply carrying the address is parsed in onDebugMessage.
     */
    private void getIPAddress() {
        String command = "ucom get_wf";
        BTService.startActionSendCommand(this, command);
    }

    /**
     * Walks the tree depth first, adding directories to directories and regular files to fileList;
     * only doneTransferHandling replaces the lists, so entries collect across calls until then.
     */
    private void getAllFiles(File baseDir) {
        for (File f: baseDir.listFiles()) {
            if (f.isDirectory()) {
                directories.add(f);
                getAllFiles(f);
            } else {
                fileList.add(f);
            }
        }
    }

    /**
     * Keeps the path segments after "FTP_ZIP", so ".../FTP_ZIP/fw/a.bin" gives "fw/a.bin". If
     * "FTP_ZIP" is absent, indexOf gives -1, the start becomes 0 and the whole path is returned.
     */
    private String parsePath(String fullPath) {
        Integer ftpIndex = Arrays.asList(fullPath.split("/")).indexOf("FTP_ZIP");
        ftpIndex += 1;
        String s = String.join("/", Arrays.asList(fullPath.split("/")).subList(ftpIndex, Arrays.asList(fullPath.split("/")).size()));

        return s;
    }

    private void transferWithFTP() {

        // Permits every operation for this worker thread under StrictMode, so the blocking FTP
        // network calls below are not flagged.
        StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(gfgPolicy);

        try {
            File rootDir = new File(DEST_PATH);
            if (rootDir.exists()) {
                getAllFiles(rootDir);
                if (fileList.size() > 0) {
                    logMsg("Connecting to " + ipAddress);
                    ftpClient.connect(ipAddress);
                    logMsg("FTP Connected");
                    setStatusValue("Connected to gateway");

                    // A failed login throws, which sends control to the catch, shows the error
                    // status and still runs the finally cleanup.
                    if (ftpClient.login("<FTP_USERNAME>", "<FTP_PASSWORD>")) {

                        setStatusValue("Logged in");
                        // Turning off remote verification lets the data connection come from a
                        // host other than the control host. Binary type sends file bytes
                        // unchanged. Active mode makes the server connect back to the phone for
                        // each data transfer.
                        ftpClient.setRemoteVerificationEnabled(false);
                        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                        ftpClient.enterLocalActiveMode();
                    } else {
                        throw new Exception("Failed to login");
                    }

                    setStatusValue("Uploading... Please wait and do not interrupt this process!");
                    CURR_FILES_UPLOADED = 0;

                    // Directories are created before any file is stored, so each stored path has
                    // its parent on the server.
                    for (File dir : directories) {
                        String remoteSingleDirectory = parsePath(dir.getPath());
                        int i = remoteSingleDirectory.split("/").length;
                        String dirName = remoteSingleDirectory.split("/")[i - 1];
                        if (dir.isDirectory()) {
                            Boolean dirCreated = ftpClient.makeDirectory(remoteSingleDirectory);
                            if (dirCreated) {
                                CURR_FILES_UPLOADED += 1;
                                // Each success counts toward directories plus files, so with 2
                                // directories and 6 files, 3 successes give 300/8 = "37.5%"; a
                                // failed create or store does not advance the count.
                                float progress = Float.valueOf(CURR_FILES_UPLOADED * 100) / Float.valueOf((directories.size() + fileList.size()));
                                setStatusValue(String.valueOf(progress) + "%");
                            }
                        }
                    }

                    for (File file : fileList) {
                        String remoteFileName_ori = parsePath(file.getPath());
                        int i = remoteFileName_ori.split("/").length;
                        String remoteFileName = remoteFileName_ori.split("/")[i - 1];
                        InputStream inputStream = new FileInputStream(new File(file.getPath()));
                        try {
                            // Stores under the path relative to the extraction root, so the server
                            // keeps the zip's folder layout.
                            Boolean fileUploaded = ftpClient.storeFile(remoteFileName_ori, inputStream);
                            if (fileUploaded) {
                                CURR_FILES_UPLOADED += 1;
                                float progress = Float.valueOf(CURR_FILES_UPLOADED * 100) / Float.valueOf((directories.size() + fileList.size()));
                                setStatusValue(String.valueOf(progress) + "%");
                            }
                        } finally {
                            inputStream.close();
                        }
                    }

                    setStatusValue("Upload success! Please power cycle your gateway!!");
                } else {
                    throw new Exception("No files!");
                }
            } else {
                throw new Exception("Root File does not exist!");
            }
        } catch (Exception ex) {
            Log.e("FTPClient", "Error: " + ex.getMessage());
            setStatusValue("Error with file transfer " + ex.getMessage());
        } finally {
            // Runs after both success and failure, so the extracted files are always deleted and
            // doneTransferred set, unless disconnect throws first.
            try {
                logMsg("FTP Disconnected");
                ftpClient.disconnect();
                doneTransferHandling();
            } catch (IOException ex) {
                Log.e("FTPClient", "Error: " + ex.getMessage());
            }
        }
    }

    /**
     * Deletes the extracted tree, replaces both lists with new empty ones and locks further
     * actions until a power cycle.
     */
    private void doneTransferHandling() {
        deleteRecursive(new File(DEST_PATH));

        CURR_FILES_UNZIPPED = 0;
        CURR_FILES_UPLOADED = 0;
        fileList = new ArrayList<>();
        directories = new TreeSet<>();
        doneTransferred = true;
    }

    /**
     * Extracts each entry byte by byte into destinationPath and counts both file and directory
     * entries. Any exception, including an entry rejected by resolveZipEntry, stops extraction,
     * leaves the entries already written in place and is reported through logMsg.
     */
    private void unZip(String zipFileLocationPath, String destinationPath) {
        FileInputStream fis = null;
        ZipInputStream streamZip = null;
        FileOutputStream out = null;
        try {
            fis = new FileInputStream(new File(zipFileLocationPath));
            streamZip = new ZipInputStream(fis);
            ZipEntry entry;

            while ((entry = streamZip.getNextEntry()) != null) {
                File target = resolveZipEntry(destinationPath, entry.getName());
                if (!entry.isDirectory()) {
                    // Read file and write into stream
                    target.getParentFile().mkdirs();
                    out = new FileOutputStream(target);
                    int b;
                    while ((b = streamZip.read()) != -1) {
                        out.write(b);
                    }
                    streamZip.closeEntry();
                    out.close();
                } else {
                    // Check if directory already exists
                    File dir = target;
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                }

                CURR_FILES_UNZIPPED += 1;
                setStatusValue(String.valueOf(CURR_FILES_UNZIPPED) + " files unzipped. Please do not interrupt this process");
            }

            streamZip.close();
            setStatusValue("Done unzipping. Can proceed to file transfer.");
        } catch (Exception er) {
            logMsg("Encountered problem while unzipping. Error message is: " + er.getMessage());
            Log.e("Decompress", "unzip", er);
        } finally {
            closeQuietly(out);
            closeQuietly(streamZip);
            closeQuietly(fis);
        }
    }

    /**
     * Ignores null and swallows close errors, so cleanup in finally blocks cannot replace an
     * earlier exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Appends the entry name to destinationPath, which ends in "/", and compares canonical paths.
     * Anything that resolves outside the base, such as "../x" resolving beside FTP_ZIP, throws
     * IOException and ends the unZip loop.
     */
    private File resolveZipEntry(String destinationPath, String entryName) throws IOException {
        String basePath = new File(destinationPath).getCanonicalPath();
        File target = new File(destinationPath + entryName);
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Deletes children first because a directory that still has contents cannot be deleted; a path
     * that does not exist is not a directory, and its delete just returns false.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * The worker thread gets the IP and WT32 update before unzipping, so the UI thread stays free
     * while it waits for the device's replies.
     */
    private void beginUnzipping() {
        setStatusValue("Initiating unzip");
        new Thread() {
            @Override
            public void run() {
                makeSequentialCalls();
                unZip(ZIP_FILE_LOC, DEST_PATH);
            }
        }.start();
    }

    /**
     * Both values come from the unzip step's device replies; without them only a log line is
     * written and no thread is started.
     */
    private void verifyFileBeforeTransfer() {
        if (ipAddress == null || !successUpdateWT32) {
            logMsg("Cannot begin transfer. Missing IP Address and/or haven't updated WT32");
        } else {
            setStatusValue("Valid IP and WT32 Updated. Initiating transfer");
            new Thread() {
                @Override
                public void run() {
                    transferWithFTP();
                }
            }.start();
        }
    }

    /**
     * Uses the displayed file name as the check, and onActivityResult leaves that label blank when
     * the copy failed.
     */
    private Boolean verifySelectedFileBeforeUnzip() {
        TextView fileNameTV = activity.findViewById(R.id.ftp_file_name);
        String str = fileNameTV.getText().toString().trim();

        if (!str.equals("")) {
            return true;
        } else {
            setStatusValue("Selected Zip file name is not allowed");
            return false;
        }
    }

    /**
     * Resets the label, status and unzip counter before checking the file, so each unzip run
     * counts from zero.
     */
    public void onUnzipClick(View view) {
        if (doneTransferred) {
            cannotDoExtraActions();
            return;
        }

        setStatusLabel("Unzipping:");
        setStatusValue("");
        CURR_FILES_UNZIPPED = 0;

        if (verifySelectedFileBeforeUnzip()) {
            beginUnzipping();
        }
    }

    /**
     * After a finished transfer this only warns; otherwise it resets the status and starts the
     * transfer if the checks pass.
     */
    public void onFTPClick(View view) {
        if (doneTransferred) {
            cannotDoExtraActions();
            return;
        }

        setStatusLabel("File Transfer:");
        setStatusValue("");

        verifyFileBeforeTransfer();
    }

    /**
     * Sends the device a version query through BTService; nothing here waits for the reply.
     */
    public void onVerClick(View view) {
        String command = "ucom ver";
        BTService.startActionSendCommand(this, command);
    }
}
