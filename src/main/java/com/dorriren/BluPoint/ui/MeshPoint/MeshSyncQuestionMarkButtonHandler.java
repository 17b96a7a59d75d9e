/*
 * Shows a dialog that explains the synchronization modes, built from an inflated layout with an OK
 * button that only closes it. SyncModeMenuHandler attaches it to the question mark in its dialog's
 * custom title.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.dorriren.BluPoint.R;

public class MeshSyncQuestionMarkButtonHandler implements OnClickListener{

	private final MeshActivity meshActivity;
	private final LayoutInflater layoutInflater;
	private final String[] meshModeOptions;
	
	MeshSyncQuestionMarkButtonHandler(MeshActivity meshActivity) {
		this.meshActivity = meshActivity;
		meshModeOptions = meshActivity.getResources().getStringArray(R.array.mesh_mode_options);
		layoutInflater = (LayoutInflater)meshActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public void onClick(View v) {
		// The layout is inflated anew on each click with no parent, so each dialog gets its own
		// view tree.
		RelativeLayout meshSyncConfirmationContent = (RelativeLayout) layoutInflater.inflate(
				R.layout.synchronization_mode_question_mark_explanation, null);
    	
    	new AlertDialog.Builder(meshActivity)
    	.setTitle("What do the modes mean?")
    	.setView(meshSyncConfirmationContent)
    	.setPositiveButton("OK", null).show();
	}
}
