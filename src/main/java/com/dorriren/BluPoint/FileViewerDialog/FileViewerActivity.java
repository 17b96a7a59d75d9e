/*
 * Shows a text file's contents in a dialog-style window with a line-number column beside the text.
 * The caller passes a title in the "name" extra and a File in the "file" extra. onCreate reads the
 * file into the scrolling text view, then posts a task that fills the number column once layout
 * has measured the text. A scroll listener keeps the two columns aligned. When a click event
 * supplies a uuid, it goes back to the caller as the activity result and the activity closes.
 */
package com.dorriren.BluPoint.FileViewerDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerAdapter;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.ReturnInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/*This is the activity that displays the files to be opened*/
public class FileViewerActivity extends AppCompatActivity implements ReturnInterface {
    private BroadcastReceiver btEventReciever;
    private RecyclerView recyclerView;
    private FileExplorerAdapter adapter;
    TextView file_viewer, numbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside the dialog window closes the activity.
        setFinishOnTouchOutside(true);

        Intent parentIntent = getIntent();
        setTitle(parentIntent.getStringExtra("name"));
        setContentView(R.layout.activity_file_viewer);   // sets dialog box layout to res->layout->activity_file_viewer

        Toolbar localToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(localToolBar);

        // The extra is read back as a Serializable and cast. If the extra is missing, f is null,
        // so the FileReader below throws inside the try and the toast is shown.
        File f = (File)parentIntent.getSerializableExtra("file");
        file_viewer = findViewById(R.id.file_viewer);
        file_viewer.setMovementMethod(new ScrollingMovementMethod());
        // Lines don't wrap, so each text line is one layout line and the number column stays in
        // step with the text.
        file_viewer.setHorizontallyScrolling(true);
        numbers = findViewById(R.id.numbers);

        String line;
        StringBuilder file_text = new StringBuilder();

        try {
            // Reads the whole file into memory on the main thread. Every line, including the last,
            // gets a trailing newline. Any read failure leaves the viewer empty and shows a short message.
            BufferedReader br = new BufferedReader(new FileReader(f));
            while ((line = br.readLine()) != null) {
                file_text.append(line);
                file_text.append("\n");
            }
            br.close();
            file_viewer.setText(file_text.toString());
        } catch (Exception e) {
            Toast.makeText(this, "Unable to open file", Toast.LENGTH_LONG).show();
        }

        file_viewer.post(new Runnable() {
            @Override
            public void run() {
                //runs after layout, so the line count of the text is known
                int numLines = file_viewer.getLineCount();
                String nums = "";
                // The text ends in a newline, so the view counts one extra empty line: for
                // "a\nb\n" getLineCount is 3 and the loop writes 1 and 2.
                for(int i = 1; i < numLines; i++) {
                    nums += i + "\n";
                }
                numbers.setText(nums);
            }
        });

        ScrollView main_view = findViewById(R.id.file_scroll);
        main_view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Copies the container's vertical offset onto the number column so the numbers
                // scroll with the text.
                numbers.setScrollY(scrollY);
            }
        });


    }

    @Override
    public void onClickEvent(String uuid) {
        Intent returnval = new Intent();
        // The caller reads the chosen uuid from the "uuid" extra of the result Intent.
        returnval.putExtra("uuid", uuid);
        setResult(Activity.RESULT_OK, returnval);
        unregisterReceiver(btEventReciever);
        finish();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
        // Moves the window to the top of the screen, centered horizontally.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        getWindowManager().updateViewLayout(decorView, layoutParams);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
