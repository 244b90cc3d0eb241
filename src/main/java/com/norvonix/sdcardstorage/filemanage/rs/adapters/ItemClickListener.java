package com.norvonix.sdcardstorage.filemanage.rs.adapters;

import android.view.View;

/**
 * Told of a click on a row view, with the row's layout position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
