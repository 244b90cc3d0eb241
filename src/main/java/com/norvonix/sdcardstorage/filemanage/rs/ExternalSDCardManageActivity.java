/*
 * Scans the SD card root stored by the start screen in a background task, sorting files by
 * extension into image, audio and video lists, and turns them into rows of total size and count,
 * plus an Other Files row with dashes. When the task ends on the UI thread, it replaces the shared
 * lists in AppConstants and refreshes the adapter. Tapping a media row pops up that category's
 * file names; choosing one stores its position and path in AppConstants and opens the matching
 * viewer for a result, and a RESULT_OK reply runs the scan again.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvonix.sdcardstorage.filemanage.rs.adapters.ExternalSDFilesAdapter;
import com.norvonix.sdcardstorage.filemanage.rs.appads.AdNetworkClass;
import com.norvonix.sdcardstorage.filemanage.rs.classes.AudiosData;
import com.norvonix.sdcardstorage.filemanage.rs.classes.ExternalSDData;
import com.norvonix.sdcardstorage.filemanage.rs.classes.ImagesData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Scans the SD card and shows one row per category: Images, Audios and Videos with their total
 * size and count, and Other Files, which scans for itself. A media row lets the user pick one of
 * its files and opens that file's viewer.
 */
public class ExternalSDCardManageActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the same instance, so
     * an older screen's destroy cannot clear a newer one.
     */
    public static ExternalSDCardManageActivity external_manage_activity = null;

    /**
     * Request code of the viewers, checked in onActivityResult.
     */
    private static final int VIEWER_CODE = 201;
    /**
     * Matched with endsWith against the lower-cased name, so e.g. PHOTO.JPG counts as an image;
     * the three lists share no extension.
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".m4a", ".aac", ".ogg", ".flac", ".amr"};
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".avi", ".webm", ".mov", ".flv", ".wmv"};

    /**
     * The adapter is given this very list, so it is refilled in place and never replaced.
     */
    ArrayList<ExternalSDData> array_categories = new ArrayList<>();
    ExternalSDFilesAdapter external_sd_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_sd_manage);
        external_manage_activity = this;
        setUpActionBar();

        RecyclerView recycler_categories = findViewById(R.id.manage_recycler_categories);
        recycler_categories.setLayoutManager(new LinearLayoutManager(this));
        external_sd_adapter = new ExternalSDFilesAdapter(this, array_categories) {
            @Override
            public void onExternalSDAdapterClickItem(int position, View view) {
                // The tapped row's title picks the category, and the row view anchors the popup.
                OpenCategory(array_categories.get(position).getExternalFileListTitle(), view);
            }
        };
        recycler_categories.setAdapter(external_sd_adapter);

        // A scan starts on each create; rescans follow only a viewer's RESULT_OK.
        GetExternalSDData();
    }

    private void GetExternalSDData() {
        new AppBgTask(this) {
            // Per-run lists, filled on the worker and handed over only in onPostExecute, so the UI
            // thread never sees them half built.
            final ArrayList<File> images = new ArrayList<>();
            final ArrayList<File> audios = new ArrayList<>();
            final ArrayList<File> videos = new ArrayList<>();
            final ArrayList<ImagesData> images_data = new ArrayList<>();
            final ArrayList<AudiosData> audios_data = new ArrayList<>();
            final ArrayList<ExternalSDData> categories = new ArrayList<>();

            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                SearchMediaFiles(new File(AppConstants.external_sd_card_path.trim()), images, audios, videos);
                for (File image : images) {
                    ImagesData image_data = new ImagesData();
                    image_data.image_path = image.getAbsolutePath();
                    images_data.add(image_data);
                }
                for (File audio : audios) {
                    AudiosData audio_data = new AudiosData();
                    audio_data.audio_title = audio.getName();
                    audio_data.audio_path = audio.getAbsolutePath();
                    audio_data.audio_size = AppConstants.GetFileSizeString(audio.length());
                    // Each audio file is opened with its own MediaMetadataRetriever here, on the
                    // worker; a file it cannot read gets duration 0, shown as 00:00.
                    audio_data.audio_duration = GetAudioDuration(audio);
                    audio_data.audio_duration_string = GetDurationString(audio_data.audio_duration);
                    audios_data.add(audio_data);
                }
                // The sizes are read here, off the UI thread.
                categories.add(CategoryData(AppConstants.IMAGES_TITLE, images));
                categories.add(CategoryData(AppConstants.AUDIOS_TITLE, audios));
                categories.add(CategoryData(AppConstants.VIDEOS_TITLE, videos));
                // Other Files has no size or count here, since its own screen scans; its row shows
                // dashes.
                categories.add(new ExternalSDData(AppConstants.OTHER_FILES_TITLE, "-", "-"));
            }

            @Override
            public void onPostExecute() {
                // The AppConstants lists are replaced, not changed in place, so a popup already
                // built from the old list keeps using it.
                AppConstants.selected_image_files_array = images;
                AppConstants.selected_audio_files_array = audios;
                AppConstants.selected_video_files_array = videos;
                AppConstants.selected_array_images = images_data;
                AppConstants.selected_array_audios = audios_data;

                array_categories.clear();
                array_categories.addAll(categories);
                external_sd_adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Depth first: each directory's entries are sorted by path, and a subfolder's files are added
     * at the point where that folder sorts. listFiles gives null for an unreadable folder or a
     * non-directory, which ends that branch.
     */
    private static void SearchMediaFiles(File dir, ArrayList<File> images, ArrayList<File> audios, ArrayList<File> videos) {
        File[] list_files = dir.listFiles();
        if (list_files == null) {
            return;
        }
        Arrays.sort(list_files);
        for (File file : list_files) {
            // Locale.ROOT keeps the lower-casing independent of the device language.
            String file_name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                SearchMediaFiles(file, images, audios, videos);
            } else if (EndsWithAny(file_name, IMAGE_EXTENSIONS)) {
                images.add(file);
            } else if (EndsWithAny(file_name, AUDIO_EXTENSIONS)) {
                audios.add(file);
            } else if (EndsWithAny(file_name, VIDEO_EXTENSIONS)) {
                videos.add(file);
            }
        }
    }

    private static boolean EndsWithAny(String file_name, String[] extensions) {
        for (String extension : extensions) {
            if (file_name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums lengths into a long; e.g. files of 1024 and 512 bytes give 1536, shown as 1.5 KB, with
     * count 2. An empty list gives 0 B and 0.
     */
    private static ExternalSDData CategoryData(String title, ArrayList<File> files) {
        long total_size = 0;
        for (File file : files) {
            total_size += file.length();
        }
        return new ExternalSDData(title, AppConstants.GetFileSizeString(total_size), String.valueOf(files.size()));
    }

    private static long GetAudioDuration(File audio) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audio.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key yields 0, as does any exception from reading or parsing.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Released in finally so the retriever is freed on every path; an error while
                // releasing is swallowed so the computed result still returns.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Milliseconds as text, e.g. 65000 -> "01:05", 3725000 -> "1:02:05".
     */
    static String GetDurationString(long duration_ms) {
        // Integer division drops the milliseconds: 59999 gives 59 s, shown as 00:59, and 3600000
        // reaches the hour branch as 1:00:00. Below an hour the minutes run up to 59.
        long seconds = duration_ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void OpenCategory(final String title, View row_view) {
        if (title.equals(AppConstants.OTHER_FILES_TITLE)) {
            startActivity(new Intent(this, ExternalOtherFilesActivity.class));
            return;
        }
        // Any title other than Images or Audios falls through to the video list.
        final ArrayList<File> files = title.equals(AppConstants.IMAGES_TITLE) ? AppConstants.selected_image_files_array
                : title.equals(AppConstants.AUDIOS_TITLE) ? AppConstants.selected_audio_files_array
                : AppConstants.selected_video_files_array;
        // An empty category shows e.g. No audios found on the SD card! instead of an empty popup.
        if (files.isEmpty()) {
            EUGeneralClass.ShowErrorToast(this, "No " + title.toLowerCase(Locale.ROOT) + " found on the SD card!");
            return;
        }
        PopupMenu popup = new PopupMenu(this, row_view);
        // Item id and order are the list index, so the click handler can index back into files.
        for (int i = 0; i < files.size(); i++) {
            popup.getMenu().add(Menu.NONE, i, i, files.get(i).getName());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Uses the list captured when the popup opened, not whatever AppConstants holds
                // now.
                OpenViewer(title, item.getItemId(), files.get(item.getItemId()).getAbsolutePath());
                return true;
            }
        });
        popup.show();
    }

    private void OpenViewer(String title, int position, String path) {
        Class<?> viewer;
        if (title.equals(AppConstants.IMAGES_TITLE)) {
            AppConstants.selected_image_position = position;
            AppConstants.selected_image_path = path;
            viewer = ImageViewActivity.class;
        } else if (title.equals(AppConstants.AUDIOS_TITLE)) {
            AppConstants.selected_audio_position = position;
            AppConstants.selected_audio_path = path;
            viewer = CustomAudioPlayerActivity.class;
        } else {
            // The video viewer gets only a path; the image and audio viewers also get the
            // position.
            AppConstants.selected_video_path = path;
            viewer = VideoViewActivity.class;
        }
        // All three viewers share VIEWER_CODE, so onActivityResult tells them apart by nothing but
        // the result code.
        startActivityForResult(new Intent(this, viewer), VIEWER_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A viewer that deleted its file answers RESULT_OK: the counts are scanned again.
        if (requestCode == VIEWER_CODE && resultCode == RESULT_OK) {
            GetExternalSDData();
        }
    }

    private void setUpActionBar() {
        Toolbar toolbar_actionbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_header_manage));
        setSupportActionBar(toolbar_actionbar);
        ActionBar actionBar = getSupportActionBar();
        // The custom toolbar_title takes the place of the built-in title, and the home arrow is
        // shown.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (external_manage_activity == this) {
            external_manage_activity = null;
        }
    }
}
