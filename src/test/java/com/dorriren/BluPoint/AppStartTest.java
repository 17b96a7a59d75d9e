/*
 * Starts the app as the launcher does and checks that its entry screen is NetActivity. The drawer
 * menu must list one item per screen in a fixed order, and each item must open its screen. The
 * about dialog must show from both the drawer header and the options menu.
 */
package com.dorriren.BluPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.dorriren.BluPoint.ui.LogPoint.LogActivity;
import com.dorriren.BluPoint.ui.MeshPoint.MeshActivity;
import com.dorriren.BluPoint.ui.NetPoint.NetActivity;
import com.dorriren.BluPoint.ui.ViewPoint.ViewActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class AppStartTest extends AppTest {

    /**
     * Resolves the launch intent from the package manager, so the test fails if the launcher entry
     * is not NetActivity, then runs the activity through setup and drains the main looper.
     */
    private NetActivity start() {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(NetActivity.class.getName(), main.getComponent().getClassName());
        NetActivity activity = Robolectric.buildActivity(NetActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsOnNetPointAndTheDrawerOpensEveryScreen() {
        NetActivity activity = start();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        List<Class<? extends Activity>> screens = Arrays.asList(NetActivity.class, LogActivity.class,
                ViewActivity.class, MeshActivity.class, GatewayActivity.class, LoggerActivity.class,
                SensorViewerActivity.class, OTAActivity.class, FTPActivity.class, DataActivity.class,
                GDPActivity.class);
        // The screens list mirrors the menu order: index i is the screen that item i must start.
        assertEquals(screens.size(), menu.size());
        // Starts at 1 because item 0 is NetActivity, which is already open.
        for (int i = 1; i < menu.size(); i++) {
            activity.onNavigationItemSelected(menu.getItem(i));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            // Each screen is built from the very intent its item sent and must carry its own
            // drawer.
            Activity screen = Robolectric.buildActivity(screens.get(i), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.findViewById(R.id.nav_view) != null);
        }
    }

    @Test
    public void aboutShowsFromTheDrawerHeaderAndTheMenu() {
        NetActivity activity = start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().startsWith("BluPoint"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        // The options menu's about dialog is checked by its title, while the header's dialog is
        // checked by its message.
        assertEquals("About NetPoint", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
