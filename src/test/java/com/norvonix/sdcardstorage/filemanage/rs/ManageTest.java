/*
 * Checks the manage screen against a card with known files: each category row's size and count,
 * the viewer each picked file opens, the error for an empty category, and that only an OK result
 * from a viewer triggers a rescan.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import phonehost.PhoneHost;

/**
 * The manage screen's rows, its picks into the viewers, and its rescan after a delete.
 */
public class ManageTest extends AppTestBase {

    private static List<String> row(ExternalSDCardManageActivity manage, int position) {
        RecyclerView rows = manage.findViewById(R.id.manage_recycler_categories);
        // A row's first three texts are its title, its size and its count, in that order.
        return texts(rows.getChildAt(position)).subList(0, 3);
    }

    @Test
    public void manage_showsEachCategorysSizeAndCount() throws Exception {
        // Images are found in subfolders and whatever the case of the extension: a.jpg and
        // Trip/b.PNG give 1024 + 2048 = 3072 bytes, shown as 3 KB.
        write("DCIM/a.jpg", 1024);
        write("DCIM/Trip/b.PNG", 2048);
        write("Music/song.mp3", 3000);
        write("Movies/clip.mp4", 5 * 1024 * 1024);
        write("Docs/report.pdf", 10);
        ExternalSDCardManageActivity manage = openManageScreen();

        assertEquals(Arrays.asList("Images", "3 KB", "2 Items"), row(manage, 0));
        // 3000 bytes is 3000 / 1024 ≈ 2.93 KB, shown as 2.9 KB; the video's 5 × 1024 × 1024 bytes
        // show as 5 MB.
        assertEquals(Arrays.asList("Audios", "2.9 KB", "1 Items"), row(manage, 1));
        assertEquals(Arrays.asList("Videos", "5 MB", "1 Items"), row(manage, 2));
        // The other-files row shows dashes rather than totals, so report.pdf is not counted on
        // this screen.
        assertEquals(Arrays.asList("Other Files", "-", "-"), row(manage, 3));
        // The scan also leaves its audio list in AppConstants, with the file name as the title.
        assertEquals(1, AppConstants.selected_array_audios.size());
        assertEquals("song.mp3", AppConstants.selected_array_audios.get(0).audio_title);
    }

    @Test
    public void pickingAFile_opensItsViewer() throws Exception {
        write("DCIM/a.jpg", 10);
        File second = write("DCIM/b.jpg", 10);
        File audio = write("Music/song.mp3", 10);
        File video = write("Movies/clip.mp4", 10);
        ExternalSDCardManageActivity manage = openManageScreen();

        Intent viewer = pick(manage, 0, "b.jpg");
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // b.jpg is the scan's second image, so its position is 1, and its path is recorded for the
        // viewer.
        assertEquals(1, AppConstants.selected_image_position);
        assertEquals(second.getAbsolutePath(), AppConstants.selected_image_path);

        assertEquals(CustomAudioPlayerActivity.class.getName(), pick(manage, 1, "song.mp3").getComponent().getClassName());
        assertEquals(audio.getAbsolutePath(), AppConstants.selected_audio_path);
        assertEquals(VideoViewActivity.class.getName(), pick(manage, 2, "clip.mp4").getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), AppConstants.selected_video_path);

        RecyclerView rows = manage.findViewById(R.id.manage_recycler_categories);
        // The other-files row opens its own screen directly, without a popup.
        rows.getChildAt(3).performClick();
        assertEquals(ExternalOtherFilesActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyCategory_showsErrorAndOpensNothing() throws Exception {
        ExternalSDCardManageActivity manage = openManageScreen();
        RecyclerView rows = manage.findViewById(R.id.manage_recycler_categories);
        // Row 2 is videos, and this card has none.
        rows.getChildAt(2).performClick();
        idle();
        assertEquals("No videos found on the SD card!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manage).getNextStartedActivity());
    }

    @Test
    public void viewerResultOk_rescansTheCard() throws Exception {
        File first = write("DCIM/a.jpg", 1024);
        write("DCIM/b.jpg", 1024);
        ExternalSDCardManageActivity manage = openManageScreen();
        Intent viewer = pick(manage, 0, "a.jpg");

        // The file is removed without the screen knowing, so only a rescan can change its count.
        first.delete();
        // A cancelled viewer leaves the rows as they were, still counting 2 images.
        shadowOf(manage).receiveResult(viewer, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertEquals("2 Items", row(manage, 0).get(2));
        shadowOf(manage).receiveResult(viewer, Activity.RESULT_OK, new Intent());
        // An OK result rescans the card in the background; the row drops to 1 item and the image
        // list to one path.
        PhoneHost.waitFor(() -> row(manage, 0).get(2).equals("1 Items"));
        assertEquals(1, AppConstants.selected_image_files_array.size());
    }
}
