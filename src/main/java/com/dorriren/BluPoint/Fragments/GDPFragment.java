/*
 * Places GDPFragmentControls in the child container and wires a button that, after confirmation,
 * marks every stored reading for GDP upload on a worker thread, then reports in a toast how many
 * readings are pending.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.GDPActivity;
import com.dorriren.BluPoint.R;

public class GDPFragment extends Fragment {

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // The controls fragment is placed through the activity's fragment manager only when a host
        // activity is present.
        if (activity != null) {
            ((GDPActivity)activity).getSupportFragmentManager().beginTransaction().
                replace(R.id.gdp_buttons_fragment,
                        new GDPFragmentControls()).commit();
        }

        // ** Button that marks all stored readings for GDP upload after confirmation
        final View dbtn = view.findViewById(R.id.mark_all_dirty_button);
        dbtn.setOnClickListener(v -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage("This will set ALL readings stored on the device to be uploaded.\nNew readings are already set to be uploaded.\nIf you have a large number of readings this is not recommended.");
            dialog.setPositiveButton(android.R.string.ok, (dialogIn, which) -> {
                // ** Mark readings off the UI thread
                new Thread(() -> {
                    // ** Mark every reading dirty, then report how many are pending upload
                    AppDatabase db = AppDatabase.getDatabase(activity.getApplication());
                    db.readingsDao().markAllGDPDirty();
                    // The count comes from a fresh query run after the update, so it reports every
                    // reading that findDirtyReadingsGDP now returns, not just the ones this click
                    // changed.
                    Integer len = db.readingsDao().findDirtyReadingsGDP().size();
                    // A toast must be created on the UI thread, so the count is posted back from
                    // the worker thread before the toast is shown.
                    activity.runOnUiThread(()->Toast.makeText(activity.getApplicationContext(), len + " readings marked for upload.", Toast.LENGTH_LONG).show());
                }).start();
            });
            dialog.setNegativeButton(android.R.string.cancel, (dialogIn, which) -> dialogIn.dismiss());
            dialog.show();
        });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_gdp, container, false);
    }
}
