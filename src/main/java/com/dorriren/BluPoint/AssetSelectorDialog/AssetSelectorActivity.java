/*
 * Lets the user pick one name from a list and hands it back to whichever screen started this
 * activity for a result. onCreate builds a vertical list whose adapter is given this activity, and
 * onClickEvent, the ReturnInterface callback, puts the picked name into the result and closes the
 * screen, so one tap both answers and dismisses.
 */
package com.dorriren.BluPoint.AssetSelectorDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.ReturnInterface;

/**
 * A dialog-styled activity that lists the firmware files bundled in the assets and returns the
 * chosen name as the "file" result extra.
 */
public class AssetSelectorActivity extends AppCompatActivity implements ReturnInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tapping outside closes the dialog without setResult, so the caller gets RESULT_CANCELED
        // and no "file" extra.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.dialog_select_fw);

        RecyclerView recyclerView = findViewById(R.id.asset_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new AssetSelectorAdaptor(this));
    }

    @Override
    public void onClickEvent(String name) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("file", name);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
