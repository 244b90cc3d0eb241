package com.norvonix.sdcardstorage.filemanage.rs;

import com.norvonix.sdcardstorage.filemanage.rs.classes.AudiosData;
import com.norvonix.sdcardstorage.filemanage.rs.classes.ImagesData;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * State shared between the screens: the SD card's root, the scanned files of each category, the
 * file that a viewer opens, and the flags that tell the manage screen to refresh.
 */
public class AppConstants {

    public static final String IMAGES_TITLE = "Images";
    public static final String AUDIOS_TITLE = "Audios";
    public static final String VIDEOS_TITLE = "Videos";
    public static final String OTHER_FILES_TITLE = "Other Files";

    // FastSave key of the saved SD card tree URI, and the request code of the tree picker.
    public static final String grant_sd_card_access = "GRANT_SD_CARD_ACCESS";
    public static final int STORAGE_ACCESS_CODE = 1001;

    public static String external_sd_card_path = "";

    public static boolean is_file_deleted = false;
    public static boolean is_file_renamed = false;

    public static ArrayList<File> selected_image_files_array = new ArrayList<>();
    public static ArrayList<File> selected_audio_files_array = new ArrayList<>();
    public static ArrayList<File> selected_video_files_array = new ArrayList<>();
    public static ArrayList<File> selected_other_files_array = new ArrayList<>();

    public static ArrayList<ImagesData> selected_array_images = new ArrayList<>();
    public static ArrayList<AudiosData> selected_array_audios = new ArrayList<>();

    public static int selected_image_position = 0;
    public static String selected_image_path = "";
    public static int selected_audio_position = 0;
    public static String selected_audio_path = "";
    public static String selected_video_path = "";

    /**
     * Size in bytes as text, e.g. 0 -> "0 B", 1536 -> "1.5 KB", 5242880 -> "5 MB".
     */
    public static String GetFileSizeString(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digit_groups = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digit_groups)) + " " + units[digit_groups];
    }
}
