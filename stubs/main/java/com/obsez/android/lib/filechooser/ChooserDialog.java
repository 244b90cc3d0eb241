// Stand-in for the android-file-chooser library's ChooserDialog (no registry here serves it): a
// folder chooser that starts in primary external storage, lists its folders, goes into a folder on
// a tap and up through "..", and hands the chosen folder to the Result.
package com.obsez.android.lib.filechooser;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ChooserDialog {

    private static final String UP = "..";

    private final Context context;
    private final int style_res;
    private int title_res, choose_res, cancel_res;
    private boolean dir_only, allow_hidden, title_follows_dir, display_path;
    private Result result;
    private File current_dir = Environment.getExternalStorageDirectory();
    private AlertDialog dialog;
    private ArrayAdapter<String> entries_adapter;

    public ChooserDialog(Context context, int styleRes) {
        this.context = context;
        style_res = styleRes;
    }

    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        title_res = titleRes;
        choose_res = okRes;
        cancel_res = cancelRes;
        return this;
    }

    /**
     * Ignored here, as are disableTitle, enableOptions and enableDpad below; in the library these
     * set the options menu, the title and D-pad handling.
     */
    public ChooserDialog withOptionResources(int createDirRes, int deleteRes, int newFolderCancelRes, int newFolderOkRes) {
        return this;
    }

    /**
     * The suffixes are ignored, so files of any type pass when dirOnly is false; the library
     * filters files by these suffixes.
     */
    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        dir_only = dirOnly;
        allow_hidden = allowHidden;
        return this;
    }

    public ChooserDialog disableTitle(boolean disable) {
        return this;
    }

    public ChooserDialog enableOptions(boolean enable) {
        return this;
    }

    public ChooserDialog titleFollowsDir(boolean followDir) {
        title_follows_dir = followDir;
        return this;
    }

    public ChooserDialog displayPath(boolean display) {
        display_path = display;
        return this;
    }

    public ChooserDialog enableDpad(boolean enable) {
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        ListView list_view = new ListView(context);
        entries_adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list_view.setAdapter(entries_adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = entries_adapter.getItem(position);
                current_dir = UP.equals(name) ? current_dir.getParentFile() : new File(current_dir, name);
                refresh();
            }
        });
        dialog = new AlertDialog.Builder(context, style_res)
                .setTitle(title_res)
                .setView(list_view)
                .setPositiveButton(choose_res, (d, which) -> result.onChoosePath(current_dir.getAbsolutePath(), current_dir))
                .setNegativeButton(cancel_res, null)
                .create();
        refresh();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) {
            build();
        }
        dialog.show();
        return this;
    }

    private void refresh() {
        entries_adapter.clear();
        if (current_dir.getParentFile() != null) {
            entries_adapter.add(UP);
        }
        File[] files = current_dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if ((file.isDirectory() || !dir_only) && (allow_hidden || !file.isHidden())) {
                    entries_adapter.add(file.getName());
                }
            }
        }
        if (title_follows_dir) {
            dialog.setTitle(display_path ? current_dir.getAbsolutePath() : current_dir.getName());
        }
    }

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }
}
