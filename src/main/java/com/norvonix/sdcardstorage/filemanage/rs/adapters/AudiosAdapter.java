/*
 * Binds a list of AudiosData to rows that show title, duration text, size and a Glide thumbnail,
 * and tracks a multi-selection by position. A row click, a long click and a tap on the menu icon
 * all report the bound position to abstract callbacks that a subclass supplies. The selection
 * lives in a SparseBooleanArray that holds only the selected positions. selectView,
 * toggleSelection and removeSelection change it and then redraw every row, so the checked overlays
 * stay in step.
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

import com.bumptech.glide.Glide;
import com.norvonix.sdcardstorage.filemanage.rs.R;
import com.norvonix.sdcardstorage.filemanage.rs.classes.AudiosData;

import java.util.ArrayList;

public abstract class AudiosAdapter extends RecyclerView.Adapter<AudiosAdapter.AudiosDataHolder> {

    private ArrayList<AudiosData> array_data;
    /**
     * Holds only true entries, because selectView deletes a position instead of storing false; so
     * size() equals the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private Context mContext;

    public AudiosAdapter(Context context, ArrayList<AudiosData> arraylist_data) {
        array_data = arraylist_data;
        this.mContext = context;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    public class AudiosDataHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rel_main;
        public ImageView img_thumbnail;
        public ImageView img_popup_menu;
        public RelativeLayout rel_checked;
        public ImageView img_checked;
        public TextView txt_name;
        public TextView txt_duration;
        public TextView txt_size;

        public AudiosDataHolder(final View view) {
            super(view);
            try {
                rel_main = view.findViewById(R.id.row_audio_rel_main);
                img_thumbnail = view.findViewById(R.id.row_audio_img_thumbnail);
                img_popup_menu = view.findViewById(R.id.row_audio_img_more_popup);
                rel_checked = view.findViewById(R.id.row_audio_rel_checked);
                img_checked = view.findViewById(R.id.row_audio_img_checked);
                txt_name = view.findViewById(R.id.row_audio_txt_name);
                txt_duration = view.findViewById(R.id.row_audio_txt_duration);
                txt_size = view.findViewById(R.id.row_audio_txt_size);

                // setSelected(true) is what a TextView needs to run marquee scrolling, if the
                // layout enables it.
                txt_name.setSelected(true);
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public AudiosDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout params on the row root in XML are ignored.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_all_audios, null);
        return new AudiosDataHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final AudiosDataHolder holder,
                                 final int position) {
        // Every string field is trimmed, so each must be non-null.
        AudiosData obj = array_data.get(position);

        String title = obj.audio_title.trim();
        String path = obj.audio_path.trim();
        String total_duration_str = obj.audio_duration_string.trim();
        long total_duration = obj.audio_duration;
        String size = obj.audio_size.trim();

        holder.txt_name.setText(title);
        holder.txt_duration.setText("Duration : " + total_duration_str);
        holder.txt_size.setText(size);


        Glide.with(mContext)
                .load("file://" + path)
                .error(R.drawable.ic_list_audio)
                .into(holder.img_thumbnail);

        //for click selection
        if (mSelectedItemsIds.get(position)) {
            // Rows are recycled, so the overlay is set in both branches; otherwise a row could
            // show another row's selection.
            holder.rel_checked.setVisibility(View.VISIBLE);
        } else {
            holder.rel_checked.setVisibility(View.GONE);
        }

        holder.rel_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, so it stays correct only while
                // items are not inserted or removed without a rebind.
                onAudioAdapterClickItem(position, v);
            }
        });

        holder.rel_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unhandled, so Android also delivers a
                // normal click on release and onAudioAdapterClickItem runs after the long-click
                // callback.
                onAudioAdapterLongClick(position, v);
                return false;
            }
        });

        holder.img_popup_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu icon uses the same callback as the row; the subclass tells them apart
                // by the View passed in.
                onAudioAdapterClickItem(position, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return array_data.size();
    }

    public abstract void onAudioAdapterClickItem(int pos, View v);


    public abstract void onAudioAdapterLongClick(int pos, View v);

    /*===============> For multiple selection <=============== */
    public void toggleSelection(int position) {
        // Example: the first call on position 2 stores true; a second call reads true, passes
        // false, and the entry is deleted.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    // Remove selection after unchecked
    public void removeSelection() {
        // The array is replaced rather than cleared, so a reference taken earlier from
        // getSelectedIds keeps the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    // Item checked on selection
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    // Get number of selected item
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    // Get total selected ids
    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, not a copy, so later changes made through selectView show up in
        // it.
        return mSelectedItemsIds;
    }

    public AudiosData getItem(int i) {
        return array_data.get(i);
    }
    /*===============> For multiple selection <=============== */
}
