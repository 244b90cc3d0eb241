/*
 * Binds a list of OtherFilesData to rows that show name and size, and tracks a multi-selection by
 * position, as AudiosAdapter does. A row click, a long click and a tap on the menu icon report the
 * bound position to abstract callbacks that a subclass supplies.
 */
package com.norvonix.sdcardstorage.filemanage.rs.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvonix.sdcardstorage.filemanage.rs.R;
import com.norvonix.sdcardstorage.filemanage.rs.classes.OtherFilesData;

import java.util.ArrayList;

public abstract class OtherFilesAdapter extends RecyclerView.Adapter<OtherFilesAdapter.OtherFilesDataHolder> {

    private ArrayList<OtherFilesData> array_data;
    /**
     * Holds only true entries, so size() equals the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private Context mContext;

    public OtherFilesAdapter(Context context, ArrayList<OtherFilesData> arraylist_data) {
        array_data = arraylist_data;
        this.mContext = context;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    public class OtherFilesDataHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rel_main;
        public ImageView img_popup_menu;
        public RelativeLayout rel_checked;
        public TextView txt_name;
        public TextView txt_size;

        public OtherFilesDataHolder(final View view) {
            super(view);
            rel_main = view.findViewById(R.id.row_file_rel_main);
            img_popup_menu = view.findViewById(R.id.row_file_img_more_popup);
            rel_checked = view.findViewById(R.id.row_file_rel_checked);
            txt_name = view.findViewById(R.id.row_file_txt_name);
            txt_size = view.findViewById(R.id.row_file_txt_size);
            txt_name.setSelected(true);
        }
    }

    @Override
    public OtherFilesDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.row_other_files, parent, false);
        return new OtherFilesDataHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final OtherFilesDataHolder holder, final int position) {
        OtherFilesData obj = array_data.get(position);

        holder.txt_name.setText(obj.file_title.trim());
        holder.txt_size.setText(obj.file_size.trim());

        // Rows are recycled, so the overlay is set in both branches.
        if (mSelectedItemsIds.get(position)) {
            holder.rel_checked.setVisibility(View.VISIBLE);
        } else {
            holder.rel_checked.setVisibility(View.GONE);
        }

        holder.rel_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherFileAdapterClickItem(position, v);
            }
        });

        holder.rel_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed, so no click follows it to toggle the row back.
                onOtherFileAdapterLongClick(position, v);
                return true;
            }
        });

        holder.img_popup_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherFileAdapterClickItem(position, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return array_data.size();
    }

    public abstract void onOtherFileAdapterClickItem(int pos, View v);

    public abstract void onOtherFileAdapterLongClick(int pos, View v);

    /*===============> For multiple selection <=============== */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public OtherFilesData getItem(int i) {
        return array_data.get(i);
    }
    /*===============> For multiple selection <=============== */
}
