/*
 * Runs a dialog-style file browser that shows a vertical list backed by FileExplorerAdapter and
 * can send a chosen file path back to its caller. Taps on rows are handled inside the adapter.
 * Long-press menu choices arrive in onContextItemSelected and are passed on to the adapter's
 * delete, open or share. When the adapter is not in open mode, choosing a file calls onClickEvent,
 * which sets RESULT_OK with the path in the "file" extra and closes the activity.
 */
package com.dorriren.BluPoint.FileExplorerDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.ReturnInterface;

public class FileExplorerActivity extends AppCompatActivity implements ReturnInterface{

    private BroadcastReceiver btEventReciever;
    private RecyclerView recyclerView;
    private FileExplorerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A touch outside the window closes the activity, as it would close a dialog.
        setFinishOnTouchOutside(true);

        setContentView(R.layout.activity_file_explorer);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        recyclerView = findViewById(R.id.file_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        String folder = getIntent().getStringExtra("folder");

        // This always replaces the "folder" extra, so the browser opens in Documents/DorriRen on
        // external storage.
        folder = Environment.getExternalStorageDirectory() + "/Documents/DorriRen";

        // Without an "open_mode" extra, the adapter opens files in the viewer instead of returning
        // their paths.
        Boolean openMode = getIntent().getBooleanExtra("open_mode", true);

        adapter = new FileExplorerAdapter(this, folder, openMode);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu items are matched by their title text. The item id holds the row position set by
        // the adapter's view holder, and row 0 is the parent-folder entry.
        switch (item.getTitle().toString()) {
            case "Delete":
                adapter.delete(item.getItemId());
                break;
            case "Open":
                adapter.open(item.getItemId());
                break;
            case "Share":
                adapter.share(item);
                break;
            default:

                break;
        }
        return false;
    }

    @Override
    public void onClickEvent(String name) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("file", name);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Places the window at the top of the screen, centred horizontally, by updating the decor
        // view's layout params once the window is attached.
        View decor_view = getWindow().getDecorView();

        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decor_view.getLayoutParams();

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        getWindowManager().updateViewLayout(decor_view, layoutParams);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
