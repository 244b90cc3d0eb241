/*
 * Shows one row per category summary of the external card, with title, total size and item count.
 * A coloured badge and icon are chosen by matching the title against the images, audios, videos
 * and other-files titles. Row taps go to an abstract callback with the bound position. A separate
 * SparseBooleanArray backs getCheckedItems, which returns the titles of checked positions; a
 * CompoundButton listener fills that array, keyed on each button's Integer tag.
 */
package com.norvonix.sdcardstorage.filemanage.rs.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvonix.sdcardstorage.filemanage.rs.AppConstants;
import com.norvonix.sdcardstorage.filemanage.rs.R;
import com.norvonix.sdcardstorage.filemanage.rs.classes.ExternalSDData;

import java.util.ArrayList;

public abstract class ExternalSDFilesAdapter extends RecyclerView.Adapter<ExternalSDFilesAdapter.ExternalSDDataHolder> {

    private ArrayList<ExternalSDData> arrayData;
    Context mContext;
    /**
     * Maps position to checked state and is written only by mCheckedChangeListener. False is
     * stored rather than deleted, and get() reads a false entry the same as an absent one.
     */
    private SparseBooleanArray mSparseBooleanArray;

    public ExternalSDFilesAdapter(Context context, ArrayList<ExternalSDData> list_data) {
        // The list is kept by reference, so the caller's later changes appear once the adapter is
        // notified.
        arrayData = list_data;
        mContext = context;
        mSparseBooleanArray = new SparseBooleanArray();
    }

    @Override
    public ExternalSDDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout params on the row root in XML are ignored.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_external_sd_files, null);
        return new ExternalSDDataHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ExternalSDDataHolder holder, final int position) {
        ExternalSDData obj = arrayData.get(position);

        String file_title = obj.getExternalFileListTitle().trim();
        String file_total_size = obj.getExternalTotalSize().trim();
        String file_no_of_items = obj.getExternalTotalNoOfItems().trim();

        holder.txt_title.setText(file_title);
        // Every value is shown as it is, "-" too, so a recycled row never keeps the size it
        // showed before.
        holder.txt_size.setText(file_total_size);
        // Example: "-" stays "-", while "12" becomes "12 Items".
        if (file_no_of_items.equals("-")) {
            holder.txt_no_of_items.setText(file_no_of_items);
        } else if (!file_no_of_items.equals("-")) {
            holder.txt_no_of_items.setText(file_no_of_items + " Items");
        }

        // Titles are tested in this order with contains, so a title holding several category names
        // gets the first match. A title matching none keeps the recycled row's previous badge and
        // icon.
        if (file_title.contains(AppConstants.IMAGES_TITLE)) {
            holder.rel_item_logo.setBackgroundResource(R.drawable.row_images_circle_bg);
            holder.img_item_logo.setImageResource(R.drawable.ic_list_image);
        } else if (file_title.contains(AppConstants.AUDIOS_TITLE)) {
            holder.rel_item_logo.setBackgroundResource(R.drawable.row_audios_circle_bg);
            holder.img_item_logo.setImageResource(R.drawable.ic_list_audio);
        } else if (file_title.contains(AppConstants.VIDEOS_TITLE)) {
            holder.rel_item_logo.setBackgroundResource(R.drawable.row_videos_circle_bg);
            holder.img_item_logo.setImageResource(R.drawable.ic_list_video);
        } else if (file_title.contains(AppConstants.OTHER_FILES_TITLE)) {
            holder.rel_item_logo.setBackgroundResource(R.drawable.row_files_circle_bg);
            holder.img_item_logo.setImageResource(R.drawable.ic_list_other_files);
        }

        holder.rel_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time to the subclass.
                onExternalSDAdapterClickItem(position, v);
            }
        });
    }

    /*================> Call Back function<===============*/
    /* onExternalSDAdapterClickItem : on item click/select function */
    public abstract void onExternalSDAdapterClickItem(int pos, View v);

    /*################# ViewHoler class #################*/
    public class ExternalSDDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rel_main;
        public RelativeLayout rel_item_logo;
        public ImageView img_item_logo;
        public TextView txt_title;
        public TextView txt_size;
        public TextView txt_no_of_items;

        /**
         * Set through setItemClickListener; onClick dereferences it, so it must be assigned before
         * the row view can be clicked.
         */
        ItemClickListener itemClickListener;

        public ExternalSDDataHolder(final View view) {
            super(view);
            try {
                rel_main = view.findViewById(R.id.row_external_sd_rel_main);
                rel_item_logo = view.findViewById(R.id.row_external_sd_rel_icon);
                img_item_logo = view.findViewById(R.id.row_external_sd_img_logo);
                txt_title = view.findViewById(R.id.row_external_sd_txt_title);
                txt_size = view.findViewById(R.id.row_external_sd_txt_size);
                txt_no_of_items = view.findViewById(R.id.row_external_sd_txt_no_of_items);

                // The holder listens on the whole row view, separately from the rel_main listener
                // added in onBindViewHolder.
                view.setOnClickListener(this);
            } catch (Exception ignored) {

            }
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the position as currently laid out, which can differ from
            // the bind-time position that the rel_main listener passes.
            itemClickListener.onItemClick(view, getLayoutPosition());
        }
    }
    /*################# ViewHoler class #################*/

    @Override
    public int getItemCount() {
        return arrayData.size();
    }

    public ArrayList<String> getCheckedItems() {
        ArrayList<String> mTempArray = new ArrayList<String>();
        // Walks every position, so the titles come back in list order; positions never touched
        // read as false.
        for (int i = 0; i < arrayData.size(); i++) {
            if (mSparseBooleanArray.get(i)) {
                mTempArray.add(arrayData.get(i).getExternalFileListTitle());
            }
        }
        return mTempArray;
    }

    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each button must carry its row position as an Integer tag, because the tag is cast
            // directly to Integer and used as the key.
            mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
        }
    };
}
