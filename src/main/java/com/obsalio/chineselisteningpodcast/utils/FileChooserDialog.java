/*
 * Shows a dialog for browsing directories, starting at external storage, and reports the directory
 * the user confirms to an OnPathSelectedListener. show resolves the start path, lists its
 * subdirectories and calls buildDialog, which inflates the layout and keeps the views that the
 * click handlers use later. Going up, into a child or into a newly created folder changes
 * currentPath and calls refresh. refresh refills, in place, the same entries list that backs the
 * adapter.
 */
package com.obsalio.chineselisteningpodcast.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooserDialog {
    /**
     * Canonical path of external storage, or its absolute path if canonicalization fails; show
     * falls back to it when given a bad path.
     */
    private String rootPath = "";
    private String currentPath = "";

    /**
     * The same list object is held by the adapter and read by the item-click handler, so refresh
     * changes it in place rather than replacing it, keeping positions aligned.
     */
    private List<String> entries = null;
    private OnPathSelectedListener listener = null;
    private AlertDialog dialog;

    private Context context;

    /**
     * These views are assigned by buildDialog on each show; refresh and the click handlers use
     * them, so they are null until show has run.
     */
    private View upButton;
    private TextView currentPathView;
    private View cancelButton;
    private View confirmButton;
    private ArrayAdapter<String> adapter = null;

    private boolean folderCreationEnabled = true;

    public interface OnPathSelectedListener {
        void onPathSelected(String path);
    }

    /**
     * @param context  used to show dialogs and getting layout inflater
     * @param listener called when the user confirms an action
     * @see FileChooserDialog.OnPathSelectedListener
     */
    public FileChooserDialog(Context context, OnPathSelectedListener listener) {
        super();
        this.context = context;
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.listener = listener;
        try {
            rootPath = new File(rootPath).getCanonicalPath();
        } catch (IOException ioe) {
        }
    }

    /**
     * Displays the given path.
     *
     * @param path
     */
    public void show(String path) {
        // A missing path, or one naming a file, falls back to rootPath. Canonical form resolves
        // links and "..", so going up follows real parents.
        File check = new File(path);
        if (!check.exists() || !check.isDirectory())
            path = rootPath; // does not exist or cannot find install root

        String canonical = null;
        try {
            canonical = new File(path).getCanonicalPath();
        } catch (IOException e) {
            // If the path cannot be canonicalized, no dialog is shown.
            return;
        }

        currentPath = canonical;

        entries = listSubdirectories(currentPath);

        AlertDialog.Builder dialogBuilder = buildDialog(canonical, entries);
        dialog = dialogBuilder.create();

        // Handlers are attached only now because the buttons exist only once buildDialog has
        // inflated the layout.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports currentPath, which includes any navigation since show, not the path show
                // was called with.
                if (listener != null)
                    listener.onPathSelected(currentPath);
                dialog.dismiss();
            }
        });
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at "/" because File.getParent returns null for the root.
                if (!currentPath.equals("/") && !currentPath.equals("")) {
                    currentPath = new File(currentPath).getParent();
                    refresh();
                }
            }
        });

        dialog.show();
    }

    /**
     * Attempts to create a directory with the given path.
     *
     * @param path
     * @return the result of <code>File#mkdir()</code> or <code>false</code> if the directory exists
     * @see File#mkdir()
     */
    private boolean createDirectory(String path) {
        // mkdir creates a single level, so the parent must exist. An existing name returns false,
        // so the caller shows the failure toast instead of navigating.
        File f = new File(path);
        if (!f.exists())
            return f.mkdir();
        return false;
    }

    /**
     * @param directoryPath the full path of the directory to list the sub dirs in
     * @return the list of sub dirs in the directory, only friendly names (no folder separators), empty in case of errors
     */
    private List<String> listSubdirectories(String directoryPath) {
        // If listing throws (listFiles returns null when the directory can't be read), the names
        // gathered so far are still sorted and returned.
        List<String> names = new ArrayList<String>();

        try {
            File parentDirectory = new File(directoryPath);
            if (!parentDirectory.exists() || !parentDirectory.isDirectory())
                return names;

            for (File child : parentDirectory.listFiles()) {
                if (child.isDirectory())
                    names.add(child.getName());
            }
        } catch (Exception e) {
        }

        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        return names;
    }

    private AlertDialog.Builder buildDialog(String path, final List<String> entries) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_file, null);
        dialog.setView(view);

        upButton = view.findViewById(R.id.img_nav_up);
        currentPathView = (TextView) view.findViewById(R.id.txt_directory_current);
        ImageView createNewDirectoryButton = (ImageView) view.findViewById(R.id.img_create_folder);
        ListView directoryListView = (ListView) view.findViewById(R.id.list_directory);
        cancelButton = view.findViewById(R.id.txt_cancel);
        confirmButton = view.findViewById(R.id.txt_confirm);

        currentPathView.setText(path);
        createNewDirectoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(context);
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle("New folder name").setView(editText).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String folderName = editText.getText().toString();
                        // The name is appended without checks. An empty name yields currentPath
                        // itself, which exists, so creation fails and the toast appears.
                        if (createDirectory(currentPath + "/" + folderName)) {
                            currentPath = currentPath + "/" + folderName;
                            refresh();
                        } else
                            ToastUtils.showToast(context, "Failed to create '" + folderName + "' folder");
                    }
                }).setNegativeButton("Cancel", null).show();
            }
        });
        // Applied only when the view is built, so setFolderCreationEnabled must be called before
        // show.
        if (!folderCreationEnabled)
            createNewDirectoryButton.setVisibility(View.GONE);

        adapter = createAdapter(entries);
        directoryListView.setAdapter(adapter);
        directoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Avoids a double slash at the root, so "/" plus "sdcard" gives "/sdcard".
                currentPath = currentPath.endsWith("/") ? currentPath + entries.get(position) : currentPath + "/" + entries.get(position);
                refresh();
            }
        });
        dialog.setCancelable(true);
        return dialog;
    }

    public void setFolderCreationEnabled(boolean enable) {
        this.folderCreationEnabled = enable;
    }

    private void refresh() {
        // Refilling in place keeps the adapter's list reference valid; notifyDataSetChanged then
        // redraws the rows.
        entries.clear();
        entries.addAll(listSubdirectories(currentPath));
        currentPathView.setText(currentPath);
        adapter.notifyDataSetChanged();
    }

    private ArrayAdapter<String> createAdapter(final List<String> items) {
        // getView forces wrap-content height and turns off ellipsizing, so long folder names wrap
        // instead of being cut off.
        return new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setEllipsize(null);
                }
                return v;
            }
        };
    }
}
