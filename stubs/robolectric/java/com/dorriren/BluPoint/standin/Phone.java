/*
 * Boots the launcher activity under Robolectric, can switch screens through the drawer, then
 * prints the title, the visible texts (buttons in brackets) and the drawer items.
 */
package com.dorriren.BluPoint.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorriren.BluPoint.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the phone: Robolectric is the Android host here. This boots the app's launcher
 * activity as the manifest names it, optionally opens another screen through the drawer item
 * whose title is given as -Dscreen=..., and prints what the screen shows. Run it with
 * `scripts/test.sh start [screen]`; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        StandInHost.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        StandInHost.idle();
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (screen.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                    ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(menu.getItem(i));
                }
            }
            // Unlike a real phone, Robolectric only records an activity the drawer starts and does
            // not launch it, so the next activity is built here by hand from that recorded intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) throw new IllegalArgumentException("no drawer item titled " + screen);
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            StandInHost.idle();
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": "
                + (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle()));
        print(activity.getWindow().getDecorView());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        if (nav != null) {
            StringBuilder items = new StringBuilder("drawer:");
            for (int i = 0; i < nav.getMenu().size(); i++) items.append(" [").append(nav.getMenu().getItem(i).getTitle()).append(']');
            System.out.println(items);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE || view instanceof NavigationView) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
