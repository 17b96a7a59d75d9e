/*
 * Opens the synchronization mode dialog, which has a custom title, a description view and a
 * single-choice list of modes. The question mark in the title opens
 * MeshSyncQuestionMarkButtonHandler's explanation. On OK, MeshSyncInputDialogAcceptButtonHandler
 * reads the checked row and relabels the clicked menu view, so that view must be a LinearLayout.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorriren.BluPoint.R;

class SyncModeMenuHandler implements OnClickListener {

	private final MeshActivity meshActivity;
	private final LayoutInflater layoutInflater;
	private final String[] meshModeOptions;
	
	SyncModeMenuHandler(MeshActivity meshActivity) {
		this.meshActivity = meshActivity;
		meshModeOptions = meshActivity.getResources().getStringArray(R.array.mesh_mode_options);
		layoutInflater = (LayoutInflater)meshActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onClick(View v) {
		// The tag on the clicked view is the row to pre-check; untagged gives -1, so nothing is
		// checked.
		Integer checkedItemPosition = (Integer) v.getTag();
		RelativeLayout meshSyncConfirmationContent = (RelativeLayout) layoutInflater.inflate(
				R.layout.synchronization_mode_popup_description, null);
		View customTitle = layoutInflater.inflate(
                R.layout.synchronization_mode_title, null);
		View syncModeQuestionMark = customTitle.findViewById(R.id.mesh_sync_title_question_mark);
		// The title is inflated anew on every click, so a fresh question-mark handler is attached
		// to each new title.
		syncModeQuestionMark.setOnClickListener(new MeshSyncQuestionMarkButtonHandler(meshActivity));
    	
    	new AlertDialog.Builder(meshActivity)
    	.setCustomTitle(customTitle)
    	.setView(meshSyncConfirmationContent)
        .setSingleChoiceItems(meshModeOptions,
        		checkedItemPosition != null ? checkedItemPosition : -1,
                        null)
        .setPositiveButton("OK", new MeshSyncInputDialogAcceptButtonHandler(
                meshActivity, (LinearLayout) v))
        .setNegativeButton("CANCEL", null)
        .show();
	}
}
