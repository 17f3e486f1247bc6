package com.velvevex;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Folder browser on the book-list screen: lists a folder's entries, starting at the external
 * storage directory, with ".." to go up. A tapped folder is opened; a tapped file goes to the
 * listener, as OnFileClicked when it can be read, else as OnCannotFileRead.
 */
public class FolderLayout extends ListView implements AdapterView.OnItemClickListener {
    IFolderItemListener listener;
    // the entries shown, in list order
    ArrayList<File> entries = new ArrayList<File>();

    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
        open(Environment.getExternalStorageDirectory());
    }

    public void setIFolderItemListener(IFolderItemListener listener) {
        this.listener = listener;
    }

    void open(File folder) {
        entries = new ArrayList<File>();
        ArrayList<String> names = new ArrayList<String>();
        // The root has no parent, so ".." is listed everywhere but there. Entries and names are
        // filled in step, so one list position indexes both.
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            names.add("..");
        }
        // listFiles gives null for a folder that can't be listed, which leaves only "..".
        File[] files = folder.listFiles();
        if (files != null) {
            // Files sort by path name, so on case-sensitive paths upper-case names come first.
            Arrays.sort(files);
            for (File file : files) {
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener must be set before a file is tapped; a folder tap never uses it.
        File file = entries.get(position);
        // A link to nothing is neither a directory nor readable, so it goes to OnCannotFileRead.
        if (file.isDirectory())
            open(file);
        else if (file.canRead())
            listener.OnFileClicked(file);
        else
            listener.OnCannotFileRead(file);
    }
}
