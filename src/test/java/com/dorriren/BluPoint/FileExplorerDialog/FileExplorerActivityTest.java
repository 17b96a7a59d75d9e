/*
 * Robolectric test of the file explorer. It writes a CSV into a folder under Documents/DorriRen on
 * external storage, opens the folder from the list, opens the file in FileViewerActivity, then
 * shares and deletes it through the context-menu handler.
 */
package com.dorriren.BluPoint.FileExplorerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.FileViewerDialog.FileViewerActivity;
import com.dorriren.BluPoint.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class FileExplorerActivityTest extends AppTest {

    /**
     * Reads a row's label from its item_name view.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * The menu item's id is the row's position, and its title names the action that
     * onContextItemSelected is asked to perform.
     */
    private static RoboMenuItem menu(String title, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setTitle(title);
        return item;
    }

    @Test
    public void browsesStoredFilesShowsSharesAndDeletesOne() throws Exception {
        File day = new File(Environment.getExternalStorageDirectory(), "Documents/DorriRen/2024-05-06");
        File csv = new File(day, "readings.csv");
        day.mkdirs();
        Files.write(csv.toPath(), "id,value\n123451789,12.345\n".getBytes());

        FileExplorerActivity a = start(FileExplorerActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.file_recycler);
        List<View> rows = rows(list);
        // Row 0 is the ".." entry, so the first real entry is at index 1 throughout.
        assertEquals("..", name(rows.get(0)));
        assertEquals("2024-05-06", name(rows.get(1)));
        rows.get(1).performClick();
        // Opening the folder changes the rows, so they are read again before checking.
        rows = rows(list);
        assertEquals("readings.csv", name(rows.get(1)));

        rows.get(1).performClick();
        // The explorer only records the start request, so the test starts the viewer from that
        // intent and reads its text.
        FileViewerActivity viewer = start(FileViewerActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent);
        assertEquals("id,value\n123451789,12.345\n",
                ((TextView) viewer.findViewById(R.id.file_viewer)).getText().toString());

        a.onContextItemSelected(menu("Share", 1));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is a FileProvider URI, with the path below Documents/DorriRen under
        // "documents".
        assertEquals("content://com.dorriren.BluPoint.fileprovider/documents/2024-05-06/readings.csv",
                share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString());

        a.onContextItemSelected(menu("Delete", 1));
        assertFalse(csv.exists());
        // With the file gone, only the ".." row is left.
        assertEquals(1, rows(list).size());
    }
}
