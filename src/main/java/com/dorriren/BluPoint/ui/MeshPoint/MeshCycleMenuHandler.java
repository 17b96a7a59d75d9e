/*
 * Opens the mesh-cycle dialog, which has labels for the current cycle and wake time and spinners
 * for the pending ones, then hands both spinners to the OK handler. Two fixed tables map spinner
 * positions to seconds. The OK handler reads these tables back through the getters, so each
 * table's order must match the string array shown in its spinner. The current cycle is wake plus
 * sleep seconds, and it is shown by its option label when it matches a table entry.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

import java.util.Arrays;
import java.util.List;

class MeshCycleMenuHandler implements View.OnClickListener {

	private final LayoutInflater layoutInflater;
	private final MeshActivity meshActivity;
	/**
	 * Cycle length in seconds for each spinner position, from 120 s at position 0 up to 14400 s.
	 */
	private final Integer[] meshCycleOptionsToSecondsLookup;
	/**
	 * Wake duration in seconds for each spinner position; the OK handler subtracts this from the
	 * cycle to get the sleep time it sends.
	 */
	private final Integer[] meshWakeDurationOptionsToSecondsLookup;
	
	MeshCycleMenuHandler(MeshActivity meshActivity){
		this.meshActivity = meshActivity;
		this.layoutInflater = (LayoutInflater)meshActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		meshCycleOptionsToSecondsLookup = new Integer[]{
				120, 300, 600, 900, 1800, 3600, 7200, 10800, 14400
		};
		meshWakeDurationOptionsToSecondsLookup = new Integer[]{
				10, 15, 20
		};

	}

	MeshActivity getMeshActivity() {
		return meshActivity;
	}

	Integer[] getMeshCycleOptionsToSecondsLookup() {
		return meshCycleOptionsToSecondsLookup;
	}

	Integer[] getMeshWakeDurationOptionsToSecondsLookup() {
		return meshWakeDurationOptionsToSecondsLookup;
	}

	@Override
	public void onClick(View v) {

		LinearLayout meshCyclePopupContent = (LinearLayout) layoutInflater.inflate(
				R.layout.mesh_cycle_popup, null);
		TextView meshCycleLabel = (TextView) meshCyclePopupContent.findViewById(R.id.current_mesh_cycle_label);
		Spinner meshCycleDropdown = (Spinner) meshCyclePopupContent.findViewById(R.id.pending_mesh_cycle_dropdown);
		TextView meshWakeDurationLabel = (TextView) meshCyclePopupContent.findViewById(R.id.current_mesh_wake_duration_label);
		Spinner meshWakeDurationDropdown = (Spinner) meshCyclePopupContent.findViewById(R.id.pending_mesh_wake_duration_dropdown);
		String[] meshCycleOptions = meshActivity.getResources().getStringArray(R.array.mesh_cycle_options);
		// asList over the boxed array lets indexOf match an int sum by value; -1 means the sum is
		// not one of the options.
		List<Integer> meshCycleOptionsToSecondsLookupList = Arrays.asList(meshCycleOptionsToSecondsLookup);
		int meshWakeDuration = meshActivity.getCurrentMeshWakeDuration();
        int meshSleepDuration = meshActivity.getCurrentMeshSleepDuration();
        int meshCycleInSeconds = meshWakeDuration + meshSleepDuration;
        int meshCycleSeconds = meshCycleOptionsToSecondsLookupList.indexOf(meshCycleInSeconds);
        
        // Labels are set only when both current durations are positive; otherwise the layout's own
        // text stays. For example, wake 15 + sleep 885 = 900 matches position 3 and shows the
        // fourth option string, while 15 + 100 = 115 shows "115 seconds".
        if (meshWakeDuration > 0 && meshSleepDuration > 0) {
       		if (meshCycleSeconds > -1) {
                meshCycleLabel.setText(meshCycleOptions[meshCycleSeconds]);
            } else {
                meshCycleLabel.setText(meshCycleInSeconds + " seconds");
            }
        }
        
        int pendingMeshWakeDuration = meshActivity.getPendingMeshWakeDuration();
		int pendingMeshCycleInSeconds = pendingMeshWakeDuration + meshActivity.getPendingMeshSleepDuration();
		int pendingMeshCycleSeconds = meshCycleOptionsToSecondsLookupList.indexOf(pendingMeshCycleInSeconds);
        meshCycleDropdown.setSelection(pendingMeshCycleSeconds);
        
        String[] meshWakeDurationOptions = meshActivity.getResources().getStringArray(R.array.mesh_wake_duration_options);
        List<Integer> meshWakeDurationOptionsToSecondsLookupList = Arrays.asList(meshWakeDurationOptionsToSecondsLookup);
        int currentMeshWakeDurationIndex = meshWakeDurationOptionsToSecondsLookupList.indexOf(meshWakeDuration);
        if (meshWakeDuration > 0) {
       		if (currentMeshWakeDurationIndex > -1) {
                meshWakeDurationLabel.setText(meshWakeDurationOptions[currentMeshWakeDurationIndex]);
            } else {
                meshWakeDurationLabel.setText(meshWakeDuration + " seconds");
            }
        }

        meshWakeDurationDropdown.setSelection(meshWakeDurationOptionsToSecondsLookupList.indexOf(pendingMeshWakeDuration));

		new AlertDialog.Builder(meshActivity).setView(meshCyclePopupContent)
				.setPositiveButton("OK", new MeshCycleDialogOkButtonHandler(this, meshCycleDropdown, meshWakeDurationDropdown)).
				setNegativeButton("CANCEL", null).show();
	}

}
