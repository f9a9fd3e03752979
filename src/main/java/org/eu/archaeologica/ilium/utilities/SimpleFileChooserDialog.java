package org.eu.archaeologica.ilium.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Folder browser for choosing or naming a .ilium database. It starts in the app's external files
 * folder (its private files folder when there is none), which the app can write on every Android
 * version, and lists "..", the subfolders (ending in "/") and the .ilium files. A tapped file hands
 * back its absolute path; OK hands back "<current folder>/<typed name>" as typed. Only the mode
 * "FileSave.." is used, so the mode is not read.
 */
public class SimpleFileChooserDialog {
    public String Default_File_Name = "";
    private final Context context;
    private final SimpleFileDialogListener listener;
    private File dir;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;

    public interface SimpleFileDialogListener {
        void onChosenDir(String chosenDir);
    }

    public SimpleFileChooserDialog(Context context, String mode, SimpleFileDialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void chooseFile_or_Dir() {
        dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        final EditText name = new EditText(context);
        name.setText(Default_File_Name);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = adapter.getItem(position);
                if (item.equals("..")) {
                    dir = dir.getParentFile();
                    showDir();
                } else if (item.endsWith("/")) {
                    dir = new File(dir, item.substring(0, item.length() - 1));
                    showDir();
                } else {
                    dialog.dismiss();
                    listener.onChosenDir(new File(dir, item).getAbsolutePath());
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(list);
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onChosenDir(dir.getAbsolutePath() + "/" + name.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        showDir();
        dialog.show();
    }

    // Shows the current folder in the title and its subfolders and .ilium files in the list.
    private void showDir() {
        dialog.setTitle(dir.getAbsolutePath());
        ArrayList<String> folders = new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) folders.add(child.getName() + "/");
                else if (child.getName().endsWith(".ilium")) files.add(child.getName());
            }
        }
        Collections.sort(folders);
        Collections.sort(files);
        adapter.clear();
        if (dir.getParentFile() != null) adapter.add("..");
        adapter.addAll(folders);
        adapter.addAll(files);
    }
}
