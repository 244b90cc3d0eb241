/*
 * Pager adapter that builds a fresh ImageView for each page and has Glide load the image file into
 * it, falling back to a list icon when loading fails. The view itself is the page key:
 * instantiateItem returns it, isViewFromObject compares by identity and destroyItem removes it
 * from the container.
 */
package com.norvonix.sdcardstorage.filemanage.rs.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.norvonix.sdcardstorage.filemanage.rs.R;
import com.norvonix.sdcardstorage.filemanage.rs.classes.ImagesData;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per image: the file at image_path, loaded with Glide.
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * The caller's list, kept by reference; after it changes, notifyDataSetChanged is needed for
     * the page count to follow.
     */
    private final ArrayList<ImagesData> array_images;

    public ImageViewPagerAdapter(Context context, ArrayList<ImagesData> array_images) {
        mContext = context;
        this.array_images = array_images;
    }

    @Override
    public int getCount() {
        return array_images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image_view = new ImageView(mContext);
        image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The path is trimmed before the File is built, so stray spaces around it do not break the
        // load.
        Glide.with(mContext)
                .load(new File(array_images.get(position).image_path.trim()))
                .error(R.drawable.ic_list_image)
                .into(image_view);
        container.addView(image_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image_view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
