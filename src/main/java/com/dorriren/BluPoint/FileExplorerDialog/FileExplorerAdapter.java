/*
 * Backs the file browser list: it shows one folder on disk, newest entry first, after an extra
 * first row that stands for the parent folder. Row positions are therefore one more than indexes
 * into files. open, delete and share all subtract one, and position 0 means either ".." or
 * nothing. Taps and menu choices go through open and enterFolder, which build a new path and call
 * getFiles to reload. Files are either shown in FileViewerActivity or, when openMode is false,
 * returned through the activity's onClickEvent. Sharing a folder first zips it beside itself with
 * zipFileAtPath and zipSubFolder.
 */
package com.dorriren.BluPoint.FileExplorerDialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.FileViewerDialog.FileViewerActivity;
import com.dorriren.BluPoint.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileExplorerAdapter extends RecyclerView.Adapter<FileExplorerAdapter.FileVH>
{
    FileExplorerActivity context;
    /**
     * Request code passed to startActivityForResult when a file is opened in the viewer.
     */
    private static final int VIEW_FILE = 41;

    /**
     * The folder currently shown. Only getFiles changes it, and only when the new folder exists
     * and has entries.
     */
    String path;
    /**
     * Stays null until a non-empty folder has been loaded; until then getItemCount reports only
     * the parent row.
     */
    List<File> files = null;
    Boolean openMode = true;

    public FileExplorerAdapter(FileExplorerActivity context, String folder, Boolean openMode) {
        super();
        this.context = context;
        // A null or empty folder falls back to the app's own external files directory.
        if(folder == null || folder.equals(""))
            path = context.getExternalFilesDir(null).toString();
        else
            path = folder;
        this.openMode = openMode;

        getFiles(path);
    }

    FileExplorerAdapter(FileExplorerActivity context, String folder)
    {
        this(context, folder, true);
    }

    public void getFiles(String aPath)
    {
        Log.d("FileExplorerAdapter", "getFiles: " + aPath);
        File f = new File(aPath);

        if(f.exists()) {
            List<File> list = new ArrayList<>();

            File[] fileArray = f.listFiles();
            if(fileArray != null)
            {
                // Sorts newest first by modification time: the file changed later gets -1 and so
                // comes before the older one.
                Arrays.sort(fileArray, (f1, f2) ->
                {
                    if(f1.lastModified() > f2.lastModified())
                        return -1;
                    if(f1.lastModified() < f2.lastModified())
                        return 1;
                    return 0;
                });

                Collections.addAll(list, fileArray);

                // An empty folder leaves path and files as they were, so entering an empty folder
                // keeps the current listing on screen.
                if(list.size() == 0)
                    return;

                path = aPath;
                files = list;
                notifyDataSetChanged();
            }
        }
    }

    public void open(int index)
    {
        // Position 0 is the parent-folder row, so opening it moves up one level.
        if(index == 0)
        {
            enterFolder("..");
            return;
        }

        // Rows are shifted by one to make room for the parent row, so row 3 is files.get(2).
        File file = files.get(index - 1);

        if(file.isDirectory())
        {
            enterFolder(file.getName());
        }else if(openMode)
        {
            if ( !file.isDirectory()) {

                Intent intent = new Intent(context.getApplicationContext(), FileViewerActivity.class);
                // The File is put into the intent as a Serializable extra, and its name is sent
                // separately.
                intent.putExtra("file", file);
                intent.putExtra("name", file.getName());
                context.startActivityForResult(intent,VIEW_FILE );
            }
        }else{
            Log.d("FileExplorerAdapter","return file from Dialog");
            // In pick mode the absolute path goes back to the activity, which finishes with it as
            // its result.
            context.onClickEvent(file.getAbsolutePath());
        }
    }

    public void delete(int index)
    {
        // Row 0 is the parent-folder entry and is never deleted.
        if(index == 0)
            return;

        File f = files.get(index - 1);

        File file = new File(f.getPath());
        Log.d("DELETING", file.getPath());
        if (file.exists())
        {
            deleteRecursive(f);
        }
        // Reloads the current folder. If it is now empty, getFiles returns early, so the deleted
        // entry is first removed from the shown list.
        files.remove(f);
        notifyDataSetChanged();
        getFiles(path);
    }

    void deleteRecursive(File fileOrDirectory)
    {
        // Children are removed first, because File.delete does not remove a directory that still
        // has entries.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    public void share(MenuItem item)
    {
        // Item id 0 is the parent-folder row, which has nothing to share.
        if (item.getItemId() != 0)
        {
            File file = files.get(item.getItemId()-1);
            if (file.isDirectory())
            {
                // A folder is shared as a zip written beside it. For /s/docs that zip is
                // /s/docs.zip, which then replaces file below.
                if (!zipFileAtPath(file.getPath(), file.getPath() + ".zip"))
                {
                    Toast.makeText(context, "Could not zip this folder.", Toast.LENGTH_LONG).show();
                    return;
                }
                file = new File(file.getPath() + ".zip");
            }
            if(file!=null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/*");
                // The content URI comes from the FileProvider whose authority is the package name
                // plus ".fileprovider", so the receiving app reads the file through a URI and not
                // a raw path.
                Uri ur = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".fileprovider",file);
                share.putExtra(Intent.EXTRA_STREAM, ur);
                try {
                    context.startActivity(share);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns false if anything throws. The streams are closed in either case.
     */
    public boolean zipFileAtPath(String sourcePath, String toLocation)
    {
        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath);
        try
        {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(toLocation);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            try
            {
                if (sourceFile.isDirectory())
                {
                    // Entry names are cut after the parent's path, so they start with the folder's
                    // own name. For source /s/docs, the parent /s has length 2, and /s/docs/a.txt
                    // becomes docs/a.txt.
                    zipSubFolder(out, sourceFile, sourceFile.getParent().length());
                }
                else
                {
                    byte data[] = new byte[BUFFER];
                    FileInputStream fi = new FileInputStream(sourcePath);
                    origin = new BufferedInputStream(fi, BUFFER);
                    // A single file is stored under its last path component, with no folders in
                    // the entry name.
                    ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                    entry.setTime(sourceFile.lastModified()); // to keep modification time after unzipping
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1)
                    {
                        out.write(data, 0, count);
                    }
                }
            }
            finally
            {
                if (origin != null)
                    origin.close();
                // Closing the zip stream finishes the archive and closes the file output beneath
                // it.
                out.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Walks the folder depth-first and adds each plain file as an entry named by its path after
     * basePathLength plus one separator. Subfolders add no entries of their own, so empty folders
     * do not appear in the archive.
     */
    private void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException
    {
        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList)
        {
            if (file.isDirectory())
            {
                zipSubFolder(out, file, basePathLength);
            }
            else
            {
                byte data[] = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength + 1);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                try
                {
                    ZipEntry entry = new ZipEntry(relativePath);
                    entry.setTime(file.lastModified()); // to keep modification time after unzipping
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1)
                    {
                        out.write(data, 0, count);
                    }
                }
                finally
                {
                    // Each input is closed before the next file is opened, even when writing
                    // throws.
                    origin.close();
                }
            }
        }
    }


    public String getLastPathComponent(String filePath)
    {
        // Splits on the separator and keeps the last piece, so "/s/docs/a.txt" gives "a.txt". A
        // path made only of separators splits into nothing and gives "".
        String[] segments = filePath.split(File.separator);
        if (segments.length == 0)
            return "";
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }

    private void enterFolder(String name)
    {
        String newPath;

        // Going up drops the last character, then cuts at the last separator: "/a/b/c/" becomes
        // "/a/b/c" and then "/a/b/".
        if(name.equals(".."))
        {
            String temp = this.path;

            temp = temp.substring(0, temp.length() - 1);
            temp = temp.substring(0, temp.lastIndexOf(File.separator)) + File.separator;

            newPath = temp;
        }else {
            // Entering a folder puts its name between separators. If that folder is missing or
            // empty, getFiles leaves path unchanged.
            newPath = this.path + File.separator + name + File.separator;
        }

        getFiles(newPath);
    }


    @Override
    public FileVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item, parent, false);
        return new FileVH(view);
    }

    @Override
    public void onBindViewHolder(FileVH holder, final int position)
    {
        final File currentDir;
        // Position 0 shows a File named "..", and clicking it goes through enterFolder to move up
        // one level.
        if(position == 0)
        {
            currentDir = new File("..");
        }else{
            currentDir = files.get(position - 1);
        }

        holder.name.setText(currentDir.getName());

        // The holder keeps its position so that the context menu items it builds carry that
        // position as their item id.
        holder.id = position;

        if(currentDir.isDirectory())
        {
            holder.type = "directory";
            holder.image.setImageResource(R.drawable.folder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Directories, including the ".." row, are entered by name relative to the
                    // current path.
                    enterFolder(currentDir.getName());
                }
            });
        }else{
            holder.type = "file";
            holder.image.setImageResource(R.drawable.file);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Files go through open, which either shows the file in the viewer or returns
                    // its path.
                    open(position);
                }
            });
        }
    }

    private String fileExt(File file) {
        String url = file.getName();
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.contains("%")) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.contains(File.separator)) {
                ext = ext.substring(0, ext.indexOf(File.separator));
            }
            ext = ext.toLowerCase();
            return ext;
        }
    }


    @Override
    public int getItemCount()
    {
        // One extra row for the parent-folder entry at position 0.
        if(files != null)
            return files.size() + 1;
        return 1;
    }




    static class FileVH extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener
    {
        /**
         * Row position set in onBindViewHolder; it is -1 until the holder is bound.
         */
        int id = -1;

        ImageView image;
        TextView name;
        String type = "";

        FileVH(View itemView)
        {
            super(itemView);

            itemView.setOnCreateContextMenuListener(this);

            image = itemView.findViewById(R.id.item_type);

            name = itemView.findViewById(R.id.item_name);
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
        {
            // Each item uses the row position as its id, and the activity's onContextItemSelected
            // matches on the titles added here.
            contextMenu.setHeaderTitle("Select an Action");
            contextMenu.add(0, id , 1, "Delete");
            contextMenu.add(0,id, 2,"Open");
            contextMenu.add(0,id, 3,"Share");
        }
    }

}
