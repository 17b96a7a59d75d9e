/*
 * Runs a paged gateway setup wizard made of a splash page, a server address page, a user and
 * password page, and then an LTE or a Wi-Fi page chosen from the "type" extra. The pages write
 * their values into the shared settings map through updateSetting. When Next is pressed on the
 * last page, pushSettings turns each entry into commands sent through BTService on a background
 * thread with short pauses between them. finish then returns the map to the caller as the
 * "properties" extra. setVPAddr splits a server address into host, port and resource and sends
 * them as either a static-IP or a dynamic-domain setup.
 */
package com.dorriren.BluPoint.GWSetupWizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;

import java.util.HashMap;
import java.util.Map;

public class GWSetupWizard extends AppCompatActivity {

    final String TAG = "GWSetupWizardTag";

    /**
     * Key-to-value map filled by the pages; pushSettings recognises encrypt, ssid, apn, wfpass,
     * ulfreq, vpaddr, vpusr, vppass and readfreq. Because it is a HashMap, pushSettings iterates
     * in hash order, not in the order the pages filled it.
     */
    HashMap<String, String> settings;


    ViewPager2 viewPager;
    WizardPagerAdapter adapter;
    boolean lte = false;
    boolean wifi = false;
    /**
     * Becomes true when the pager reaches the last page; the next press of Next then pushes the
     * settings and closes.
     */
    boolean finish = false;


    /**
     * uname and pass gather the two halves of the gdp_auth command during pushSettings, because
     * they arrive as separate map entries.
     */
    String uname = "";
    String pass = "";

    /**
     * Upload frequency taken from the launching intent, 60 when the extra is absent;
     * WizardFrag2VPAddress shows it as its first label text.
     */
    public Integer ulFreq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(true);
        settings = new HashMap<String, String>();

        setContentView(R.layout.activity_gw_setup_wizard);

        Intent intent = getIntent();
        // The type extra is required, because setupViewPager calls equals on it and a missing
        // extra throws NullPointerException.
        String type = intent.getStringExtra("type");
        ulFreq = intent.getIntExtra("ulFreq", 60);

        setupViewPager(type);

        Button prevBtn = findViewById(R.id.wiz_prev_button);
        Button nextBtn = findViewById(R.id.wiz_next_button);

        // Moves back one page and disables Previous on page 0. The current index is then below the
        // item count, so the label goes back to "Next" and the finish flag is cleared.
        prevBtn.setOnClickListener(view -> {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            if (viewPager.getCurrentItem() == 0) {
                prevBtn.setEnabled(false);
            }
            if (viewPager.getCurrentItem() < adapter.getItemCount()) {
                nextBtn.setText("Next");
                finish = false;
            }
        });

        // finish is tested after moving, so it holds the state set by the previous press. With
        // four pages, the press that reaches index 3 sets finish to true, and the following press
        // pushes the settings and closes.
        nextBtn.setOnClickListener(view -> {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            if (finish) {
                //start push
                pushSettings();
                finish();
            }
            if (viewPager.getCurrentItem() >= 1) {
                prevBtn.setEnabled(true);
            }
            if (viewPager.getCurrentItem() == adapter.getItemCount() - 1) {
                nextBtn.setText("Finish");
                finish = true;
            }
        });


    }

    private void setupViewPager(String type) {
        viewPager = findViewById(R.id.wizard_pager);

        adapter = new WizardPagerAdapter(getSupportFragmentManager(), getLifecycle());

        adapter.addFragment(new WizardFrag1Splash());
        adapter.addFragment(new WizardFrag2VPAddress());
        adapter.addFragment(new WizardFrag2VPUserPass());

        // Any type other than "LTE" gets the Wi-Fi page.
        if (type.equals("LTE")) {
            //lte
            adapter.addFragment(new WizardFrag3LTE());
        } else {
            //wifi
            adapter.addFragment(new WizardFrag3WIFI());
        }

        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.wizard_tab_layout);
        // The tab callback only logs, so the tabs carry no text and work as page indicators.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    Log.d(TAG, "setupViewPager: ");
                }
        ).attach();
    }

    public void updateSetting(String setting, String value) {
        settings.put(setting, value);
    }

    /**
     * Replaces the map with a new one rather than clearing the existing one.
     */
    public void resetSettings() {
        settings = new HashMap<String, String>();
    }

    /**
     * Sends "ucom xb_on" and waits 500 ms, then sends one command per setting with 200 ms pauses,
     * and finally asks BTService to set the time. It runs on its own thread, and any exception
     * stops the remaining commands without notice.
     */
    public void pushSettings() {
        Thread timeThread = new Thread(() -> {
            try {
                BTService.startActionSendCommand(this, "ucom xb_on");
                Thread.sleep(500);
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    String port = "";
                    // A key not listed here leaves port empty and falls through to the last
                    // branch, which sends "ucom", two spaces, then the value.
                    switch (e.getKey()) {
                        case "encrypt":
                            port = "xb_ee";
                            break;
                        case "ssid":
                            port = "xb_ssid";
                            break;
                        case "apn":
                            port = "xbee AN";
                            break;
                        case "wfpass":
                            port = "xb_pk";
                            break;
                        case "ulfreq":
                            port = "xb_period";
                            break;
                        // The address needs several commands, so setVPAddr sends them itself and
                        // continue skips the shared send and pause below.
                        case "vpaddr":
                            port = "gdp_domain";
                            setVPAddr(e.getValue());
                            Thread.sleep(200);
                            continue;
                        case "vpusr":
                            port = "gdp_auth";
                            uname = e.getValue();
                            break;
                        case "vppass":
                            port = "gdp_auth";
                            pass = e.getValue();
                            break;
                        case "readfreq":
                            port = "setp";
                            break;
                    }
                    // The APN is appended directly after "xbee AN" with no space, and "ucom xbee
                    // WR" follows 250 ms later.
                    if (port.equals("xbee AN")) {
                        BTService.startActionSendCommand(this, "ucom " + port + e.getValue());
                        Thread.sleep(250);
                        BTService.startActionSendCommand(this, "ucom xbee WR");
                    } else if (port.equals("gdp_auth")) {
                        if (!uname.equals("") && !pass.equals("")) {
                            BTService.startActionSendCommand(this, "ucom " + port + " " + uname + " " + pass);
                        }
                    } else if (port.equals("setp")) {
                        BTService.startActionSendCommand(this, port + e.getValue());
                    } else {
                        BTService.startActionSendCommand(this, "ucom " + port + " " + e.getValue());
                    }
                    Thread.sleep(200);
                }
                Thread.sleep(200);
                BTService.startActionSetTime(this);
            } catch (Exception ignored) {
            }

        });
        timeThread.start();
    }

    public void setVPAddr(String addr) {
        String host = addr;
        String port = "8000"; //default
        String res = "iot";
        if (host.startsWith("http")) {
            host.substring(0, host.indexOf('/') - 1);
            host = host.substring(host.indexOf('/') + 2);
        }
        // The resource is everything after the first '/', minus one trailing '/'; for example
        // "a/b/" gives "a/b".
        if (host.contains("/")) {//has resource
            res = host.substring(host.indexOf('/') + 1);
            if (res.endsWith("/")) {
                res = res.substring(0, res.length() - 1);
            }
            host = host.substring(0, host.indexOf('/'));
        }
        // This check runs after the path has been cut off, so any ':' found here belongs to the
        // host part.
        if (host.contains(":")) {//has port
            port = host.substring(host.indexOf(":") + 1);
            host = host.substring(0, host.indexOf(':'));
            if (port.contains("/")) {
                port = port.substring(0, port.indexOf('/'));
            }
        }
        if (!is_ip(host)) {
            //set dynamic domain

            String finalHost = host;
            String finalPort = port;
            String finalRes = res;
            Thread xbeeThread = new Thread(() -> {
                try {
                    BTService.startActionSendCommand(this, "ucom gdp_dynamic");
                    Thread.sleep(200);
                    BTService.startActionSendCommand(this, "ucom gdp_ip 0.0.0.0");
                    Thread.sleep(200);
                    BTService.startActionSendCommand(this, "ucom gdp_domain " + finalHost);
                    Thread.sleep(200);
                    BTService.startActionSendCommand(this, "ucom gdp_port " + finalPort);
                    Thread.sleep(200);
                    BTService.startActionSendCommand(this, "ucom gdp_res " + finalRes);
                } catch (Exception ignored) {
                }
            });
            xbeeThread.start();

        } else {
            //should be IP (or Bad Input)

            String finalHost1 = host;
            String finalPort1 = port;
            String finalRes1 = res;
            Thread xbeeThread = new Thread(() -> {
                try {
                    BTService.startActionSendCommand(this, "ucom gdp_static");
                    Thread.sleep(200);
                    BTService.startActionSendCommand(this, "ucom gdp_domain  ");
                    Thread.sleep(200);
                    BTService.startActionSendCommand(this, "ucom gdp_ip " + finalHost1);
                    Thread.sleep(200);
                    BTService.startActionSendCommand(this, "ucom gdp_port " + finalPort1);
                    Thread.sleep(200);
                    BTService.startActionSendCommand(this, "ucom gdp_res " + finalRes1);
                } catch (Exception ignored) {
                }
            });
            xbeeThread.start();
        }


    }

    public String getSetting(String key) {
        return settings.get(key);
    }


    @Override
    public void finish() {
        // Any path that calls finish, touching outside the window included, reports RESULT_OK
        // together with the whole settings map.
        Intent resultData = new Intent();
        resultData.putExtra("properties", settings);
        setResult(Activity.RESULT_OK, resultData);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private boolean is_ip(String ip) {
        return ip.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?");
    }
}
