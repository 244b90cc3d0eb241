/*
 * Shows a swipeable pager over the image list held in AppConstants, opening at the stored selected
 * position, and offers share, set-as-wallpaper and delete actions for the image on screen. The
 * page listener keeps imagePosition and image_file in step with the visible page, and each action
 * reads image_file when its button is clicked. Deletion goes through a storage-access tree URI
 * saved with FastSave. With none saved, the user is sent to the system folder picker, and its
 * result in onActivityResult is stored and reused. A successful delete removes the entry from the
 * shared file list, sets a shared flag and finishes with RESULT_OK.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.ViewPager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.norvonix.sdcardstorage.filemanage.rs.adapters.ImageViewPagerAdapter;
import com.norvonix.sdcardstorage.filemanage.rs.appads.AdNetworkClass;

import java.io.File;

public class ImageViewActivity extends AppCompatActivity {

    /**
     * Static handle to the most recently created viewer, assigned in SetContentView and cleared
     * in onDestroy.
     */
    public static Activity image_viewer_activity;

    /**
     * Index into AppConstants.selected_array_images of the visible page. It is seeded from
     * selected_image_position and then updated only by onPageSelected.
     */
    int imagePosition = 0;
    String imagePath = "";

    /**
     * The file that share, wallpaper and delete all act on. It is replaced on every page change,
     * so it must be kept in step with the pager or an action would hit the wrong image.
     */
    File image_file = null;
    String action_name = "";
    /**
     * action_name takes one of these two values, written just before the wallpaper or delete
     * dialog opens.
     */
    String ACTION_DELETE = "delete_file";
    String ACTION_SET_WALLPAPER = "set_as_wallpaper";

    RelativeLayout rel_delete, rel_share, rel_set_as_wallpaper;

    ViewPager image_view_pager;
    ImageViewPagerAdapter image_pager_adapter;

    Animation push_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetContentView();

    }

    // Initialization
    private void SetContentView() {
        setContentView(R.layout.activity_image_viewer);

        // Shared flag also set in BackScreen and cleared by the splash screen; it is set to true
        // as soon as this viewer opens.
        EUGeneralHelper.is_show_open_ad = true;

        // Initialization
        image_viewer_activity = ImageViewActivity.this;
        push_animation = AnimationUtils.loadAnimation(ImageViewActivity.this, R.anim.view_push);

        // The position and path come from static AppConstants fields that the caller must fill
        // before starting this activity; trim drops stray whitespace before the File is built.
        imagePosition = AppConstants.selected_image_position;
        imagePath = AppConstants.selected_image_path.trim();
        image_file = new File(imagePath);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Toolbar
        setUpActionBar();

        // Find view and clicks
        rel_set_as_wallpaper = findViewById(R.id.image_view_rel_set_as_wallpaper);
        rel_share = findViewById(R.id.image_view_rel_share);
        rel_delete = findViewById(R.id.image_view_rel_delete);

        image_view_pager = findViewById(R.id.image_view_view_pager);
        // The adapter gets the same list that onPageSelected reads, so a page index maps directly
        // onto an entry of selected_array_images.
        image_pager_adapter = new ImageViewPagerAdapter(ImageViewActivity.this, AppConstants.selected_array_images);
        image_view_pager.setAdapter(image_pager_adapter);
        // The listener is attached after this call, so no onPageSelected fires for the opening
        // page; its image_file comes from selected_image_path instead.
        image_view_pager.setCurrentItem(imagePosition);

        image_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: swiping from page 2 to page 3 sets imagePosition to 3 and image_file to
                // the trimmed path of entry 3, which the next share or delete then uses.
                imagePosition = position;

                String image_path = AppConstants.selected_array_images.get(position).image_path.trim();
                image_file = new File(image_path);
                Log.e("Selected Image :",image_path);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        rel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareProcess();
            }
        });

        rel_set_as_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = ACTION_SET_WALLPAPER;
                ConformSetAsWallpaper();
            }
        });

        rel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = ACTION_DELETE;
                DeleteProcess();
            }
        });
    }

    // Share Process Process
    private void ShareProcess() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // The image is handed to the receiving app as a file-scheme URI in EXTRA_STREAM, and the
        // chooser lets the user pick the target.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + image_file.getAbsolutePath().trim()));
        startActivity(Intent.createChooser(share, "Share Image via"));
    }

    // Custom Dialog Process
    private void ConformSetAsWallpaper() {
        // The confirmation reuses the dialog_rate layout; its header, message and button labels
        // are all overwritten below.
        final Dialog conform_dialog = new Dialog(ImageViewActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button yes_button = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button no_button = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView header_view = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView message_view = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        String set_wallpaper_label = getResources().getString(R.string.lbl_set_as_wallpaper);
        String cancel_label = getResources().getString(R.string.lbl_dialog_btn_cancel);

        yes_button.setText(set_wallpaper_label);
        no_button.setText(cancel_label);

        header_view.setText(getResources().getString(R.string.lbl_set_as_wallpaper));
        message_view.setText("Are you sure you want to set this image as your device wallpaper?");

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The attach intent is launched first and the dialog is dismissed afterwards;
                // Cancel only dismisses.
                SetAsWallpaperProcess();

                conform_dialog.dismiss();
            }
        });

        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    // Set as wallpaper process
    private void SetAsWallpaperProcess() {
        // Both branches build and launch the same intent, so the API level does not change what
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri currentimage_path = Uri.parse("file://" + image_file.getAbsolutePath());

            // ACTION_ATTACH_DATA with an image type asks the user to choose an app, such as a
            // wallpaper setter, that will use the image. The mimeType extra repeats the type for
            // receivers that read it, and the flag grants them read access to the URI.
            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachIntent.setDataAndType(currentimage_path, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(attachIntent, "Set as: "));

        } else {
            Uri currentimage_path = Uri.parse("file://" + image_file.getAbsolutePath());

            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachIntent.setDataAndType(currentimage_path, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(attachIntent, "Set as: "));
        }
    }

    // Setup Action bar
    private void setUpActionBar() {
        // The title is shown in the layout's own TextView, so the toolbar's built-in title is
        // hidden. The up arrow is enabled, and onOptionsItemSelected maps it to back.
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText(getResources().getString(R.string.lbl_header_images));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // Back Button Click Listener
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        BackScreen();
    }

    // On Back press
    private void BackScreen() {
        // An empty intent with RESULT_CANCELED tells the caller nothing was deleted, in contrast
        // to the RESULT_OK sent by DeleteImage.
        setResult(RESULT_CANCELED, new Intent());

        EUGeneralHelper.is_show_open_ad = true;

        // Finish Activity
        finish();
        // Zero animation ids make the close instant.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home/Up button goes back
        int id = item.getItemId();

        // The up arrow is routed through onBackPressed, so it takes the same exit path as the back
        // key.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    // Custom Dialog Process
    private void DeleteProcess() {
        final Dialog conform_dialog = new Dialog(ImageViewActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button yes_button = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button no_button = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView header_view = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView message_view = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        yes_button.setText("Delete");
        no_button.setText("Cancel");

        header_view.setText("Delete");
        message_view.setText("Are you sure you want to delete this image?");

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The saved tree URI string, or "" when no folder grant has been stored yet.
                String sd_card_access = FastSave.getInstance().getString(AppConstants.grant_sd_card_access, "");
                // An empty value means no grant exists yet, so the user is asked for one first;
                // otherwise the delete is tried at once with the saved tree.
                if (sd_card_access.length() == 0 || sd_card_access.equalsIgnoreCase("") || sd_card_access == null) {
                    ExternalSDCardGrantDialog(image_file.getAbsolutePath().trim());

                } else {
                    Uri treeUri = Uri.parse(sd_card_access);

                    DeleteImage(treeUri);
                }
                // The confirmation closes on both branches; the grant request opens as a separate
                // Dialog.
                conform_dialog.dismiss();
            }
        });

        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    // SD Card Access
    public void ExternalSDCardGrantDialog(final String storagePath) {
        // Explains that access to storagePath is needed. Open launches the system folder picker,
        // whose result comes back in onActivityResult under STORAGE_ACCESS_CODE; Cancel closes
        // with nothing deleted.
        final Dialog sd_access_dialog = new Dialog(ImageViewActivity.this, R.style.TransparentBackground);
        sd_access_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sd_access_dialog.setContentView(R.layout.dialog_sd_card_access);

        TextView header_view = sd_access_dialog.findViewById(R.id.dialog_sd_access_txt_header);
        TextView txt_message_view = sd_access_dialog.findViewById(R.id.dialog_sd_access_txt_message);

        String open_btn_label = getResources().getString(R.string.lbl_open);
        String cancel_btn_label = getResources().getString(R.string.lbl_cancel);

        ImageView img_process = sd_access_dialog.findViewById(R.id.dialog_sd_access_img_process);
        img_process.setImageResource(R.drawable.sd_operate_step);

        Button yes_button = sd_access_dialog.findViewById(R.id.dialog_sd_access_btn_yes);
        Button no_button = sd_access_dialog.findViewById(R.id.dialog_sd_access_btn_no);
        yes_button.setText(open_btn_label);
        no_button.setText(cancel_btn_label);

        // set the custom dialog components - text, image and button
        String header_text = getResources().getString(R.string.needs_access);
        // The message is the first summary string, then the path, a space and the second summary
        // string.
        String message_text = getResources().getString(R.string.needs_access_summary) + storagePath + " "
                + getResources().getString(R.string.needs_access_summary1);

        header_view.setText(header_text);
        txt_message_view.setText(message_text);

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // This request code must match the one checked in onActivityResult, or the picked
                // folder is ignored.
                startActivityForResult(intent, AppConstants.STORAGE_ACCESS_CODE);

                sd_access_dialog.dismiss();
            }
        });

        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sd_access_dialog.dismiss();
            }
        });

        sd_access_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker or any other request code does nothing, so the image stays.
        if (requestCode == AppConstants.STORAGE_ACCESS_CODE && resultCode == RESULT_OK) {
            Uri treeUri = intent.getData();
            grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Taking a persistable permission keeps the grant after the app restarts, so the saved
            // URI string stays usable for later deletes.
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (treeUri != null) {
                // Save URI
                FastSave.getInstance().saveString(AppConstants.grant_sd_card_access, treeUri.toString());

                // This resumes the delete that prompted the request; image_file still points at
                // the page that was on screen.
                DeleteImage(treeUri);
            }
        }
    }

    // Delete image fore SD card access
    public void DeleteImage(Uri treeUri) {
        // If the file no longer exists, nothing happens and no dialog is shown.
        if (image_file.exists()) {
            DocumentFile dFile = DocumentFile.fromTreeUri(ImageViewActivity.this, treeUri);

            // The absolute path is split on "/" and the walk starts at index 3. For
            // "/storage/card/DCIM/a.jpg" the segments are "", "storage", "card", "DCIM" and
            // "a.jpg", so the loop looks up DCIM and then a.jpg under the tree root. The granted
            // tree must therefore be the root of the volume.
            String[] path_segments = image_file.getAbsolutePath().split("\\/");

            for (int i = 3; i < path_segments.length; i++) {
                // Once a segment is not found, findFile returns null and the remaining segments
                // are skipped, which leads to the else branch below.
                if (dFile != null) {
                    dFile = dFile.findFile(path_segments[i]);
                }
            }

            if (dFile != null && dFile.delete()) {
                // File equality compares paths, so the list entry with the same path as image_file
                // is found.
                int remove_position = AppConstants.selected_image_files_array.indexOf(image_file);
                AppConstants.selected_image_files_array.remove(remove_position);

                // Success Message
                EUGeneralClass.ShowSuccessToast(ImageViewActivity.this, "Image deleted successfully!");
                // Shared flag left for other screens to read after this one closes.
                AppConstants.is_file_deleted = true;

                // RESULT_OK is returned and the viewer closes once the image is deleted.
                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(0, 0);
            } else {
                // The saved tree does not reach the image (a sub-folder, another volume or a
                // revoked grant), or refused the delete: it is dropped and access asked again.
                FastSave.getInstance().saveString(AppConstants.grant_sd_card_access, "");
                ExternalSDCardGrantDialog(image_file.getAbsolutePath().trim());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static handle is cleared only if it still refers to this instance, so a newer
        // viewer's handle survives an older viewer being destroyed.
        if (image_viewer_activity == this) {
            image_viewer_activity = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is requested on every resume, including the return from the share, wallpaper
        // or folder picker screens.
        AdMobConsent();
    }

    // Load Google Admob ad process
    private void AdMobConsent() {
        LoadBannerAd();
    }

    // Load Google Admob Banner ad
    private void LoadBannerAd() {
        // Show Google Admob Banner ad.
        AdNetworkClass.ShowBannerAd(ImageViewActivity.this, findViewById(R.id.ad_layout));
    }

}
