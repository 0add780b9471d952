/*
 * Stand-in for sfcdialog (com.keenfin, not served here): a dialog that lists a folder, starting at
 * the external storage. A folder row opens that folder, ".." goes up, a file row hands back the
 * file; OK hands back the folder shown, Cancel hands back nothing.
 */
package com.keenfin.sfcdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleFileChooser extends DialogFragment {

    public interface SimpleFileChooserListener {
        void onFileChosen(File file);

        void onDirectoryChosen(File directory);

        void onCancel();
    }

    private static final String UP = "..";

    private SimpleFileChooserListener listener;
    private File folder = Environment.getExternalStorageDirectory();
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    public void setOnChosenListener(SimpleFileChooserListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File chosen = entries.get(position);
            if (chosen.isDirectory()) {
                show(chosen);
            } else {
                dismiss();
                listener.onFileChosen(chosen);
            }
        });
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(folder.getAbsolutePath())
                .setView(list)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onDirectoryChosen(folder))
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel())
                .create();
        show(folder);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface d) {
        super.onCancel(d);
        listener.onCancel();
    }

    private void show(File dir) {
        folder = dir;
        entries.clear();
        adapter.clear();
        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add(UP);
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                entries.add(f);
                adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        dialog.setTitle(dir.getAbsolutePath());
    }
}
