/*
 * Action mode for selecting several other files. Its delete item checks FastSave for a saved SD
 * card tree URI, then either asks the host activity to show the grant dialog or hands it the mode,
 * the selected count and the selected positions to delete. Ending the mode clears the adapter's
 * selection and the host's reference to the mode. The held adapter and activity must be an
 * OtherFilesAdapter and an ExternalOtherFilesActivity, since both are cast to those types.
 */
package com.norvonix.sdcardstorage.filemanage.rs.adapters;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.norvonix.sdcardstorage.filemanage.rs.AppConstants;
import com.norvonix.sdcardstorage.filemanage.rs.ExternalOtherFilesActivity;
import com.norvonix.sdcardstorage.filemanage.rs.R;

/**
 * The multi-select action mode of the other-files list: its delete item deletes the selected files
 * when an SD card grant is saved, and asks for the grant first otherwise.
 */
public class ToolbarActionModeCallback implements ActionMode.Callback {

    private final GenericAdapter<RecyclerView.Adapter> generic_adapter;
    private final InstanceHandler<AppCompatActivity> instance_handler;

    public ToolbarActionModeCallback(Context context, GenericAdapter<RecyclerView.Adapter> generic_adapter, InstanceHandler<AppCompatActivity> instance_handler) {
        this.generic_adapter = generic_adapter;
        this.instance_handler = instance_handler;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_action_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu needs no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            OtherFilesAdapter adapter = (OtherFilesAdapter) generic_adapter.getAdapter();
            ExternalOtherFilesActivity host = (ExternalOtherFilesActivity) instance_handler.getInstance();
            String grant_sd_card_access_uri = FastSave.getInstance().getString(AppConstants.grant_sd_card_access, "");
            // An empty string, the default when nothing is saved, means no grant yet; the mode is
            // not finished here.
            if (grant_sd_card_access_uri.length() == 0) {
                host.ExternalSDCardGrantDialog(AppConstants.external_sd_card_path);
            } else {
                host.DeleteMultipleFiles(mode, adapter.getSelectedCount(), adapter.getSelectedIds());
            }
            // Returning true marks the click as handled.
            return true;
        }
        return false;
    }

    /**
     * Runs whenever the mode ends, so the row overlays are cleared on each exit path.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ((OtherFilesAdapter) generic_adapter.getAdapter()).removeSelection();
        ((ExternalOtherFilesActivity) instance_handler.getInstance()).setNullToActionMode();
    }
}
