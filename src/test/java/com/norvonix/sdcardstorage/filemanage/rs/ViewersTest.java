/*
 * Exercises ImageViewActivity, VideoViewActivity and CustomAudioPlayerActivity, each started with
 * the intent the manage screen gives for a picked file. As the tests use pick, category 0 holds
 * images, 1 audio and 2 video. Files are written on the card fixture. Deletes either use a grant
 * stored beforehand with saveGrant or go through the confirm dialog and then grantThroughPicker.
 * Each test checks the file on disk, the static AppConstants lists and the RESULT_OK the viewer
 * sets. Media runs on Robolectric's ShadowMediaPlayer, reached by reading the views' private
 * player fields with ReflectionHelpers.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.example.jean.jcplayer.view.JcPlayerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import phonehost.PhoneHost;

/**
 * The image viewer, video viewer and audio player, each reached from the manage
 * screen's pick.
 */
public class ViewersTest extends AppTestBase {

    /**
     * Share and wallpaper intents come wrapped in a chooser, so the inner intent is read from
     * EXTRA_INTENT. Its file comes from the data URI when set, otherwise from EXTRA_STREAM. The
     * result is made absolute because File.equals compares path strings, and the Files returned by
     * write are compared against it.
     */
    private static File streamOf(Intent chooser) {
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = shared.getData() != null ? shared.getData() : shared.getParcelableExtra(Intent.EXTRA_STREAM);
        return new File(uri.getPath()).getAbsoluteFile();
    }

    /**
     * Presses the viewer's delete control, then yes in the confirm dialog. Whether the file goes
     * at once depends on the grant stored at that moment.
     */
    private static void confirmDelete(Activity viewer, int delete_button) {
        viewer.findViewById(delete_button).performClick();
        clickInDialog(R.id.dialog_conform_btn_yes);
    }

    @Test
    public void imageViewer_actsOnTheShownPageAndDeletesIt() throws Exception {
        File first = write("DCIM/a.jpg", 10);
        File second = write("DCIM/b.jpg", 10);
        // With a grant stored before the viewer opens, the confirmed delete below removes the file
        // without the picker.
        saveGrant();
        ExternalSDCardManageActivity manage = openManageScreen();
        Intent pick = pick(manage, 0, "b.jpg");
        ImageViewActivity viewer = start(ImageViewActivity.class, pick);
        ViewPager pager = viewer.findViewById(R.id.image_view_view_pager);
        // b.jpg is the second of the two images, so the pager must open on index 1.
        assertEquals(1, pager.getCurrentItem());

        // Moving to page 0 checks that share, wallpaper and delete act on the page shown, not on
        // the one picked.
        pager.setCurrentItem(0);
        viewer.findViewById(R.id.image_view_rel_share).performClick();
        assertEquals(first, streamOf(shadowOf(viewer).getNextStartedActivity()));
        viewer.findViewById(R.id.image_view_rel_set_as_wallpaper).performClick();
        clickInDialog(R.id.dialog_conform_btn_yes);
        Intent wallpaper = shadowOf(viewer).getNextStartedActivity();
        // The wallpaper action, reached only after the dialog's yes, is a chooser around
        // ACTION_ATTACH_DATA for a.jpg.
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) wallpaper.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(first, streamOf(wallpaper));

        confirmDelete(viewer, R.id.image_view_rel_delete);
        assertFalse(first.exists());
        assertTrue(second.exists());
        // The deleted file must also be gone from the static image list, while b.jpg stays on
        // disk.
        assertFalse(AppConstants.selected_image_files_array.contains(first));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());

        // The manage screen hears RESULT_OK and counts again.
        shadowOf(manage).receiveResult(pick, Activity.RESULT_OK, new Intent());
        RecyclerView rows = manage.findViewById(R.id.manage_recycler_categories);
        // The recount is awaited with PhoneHost.waitFor rather than checked once: with a.jpg gone,
        // the first category row must read 1 Items.
        PhoneHost.waitFor(() -> texts(rows.getChildAt(0)).contains("1 Items"));
    }

    @Test
    public void imageViewer_withoutGrantDeletesAfterThePicker_andCancelKeepsTheFile() throws Exception {
        File image = write("DCIM/a.jpg", 10);
        ImageViewActivity viewer = start(ImageViewActivity.class, pick(openManageScreen(), 0, "a.jpg"));
        viewer.findViewById(R.id.image_view_rel_delete).performClick();
        // Answering no must leave the file in place.
        clickInDialog(R.id.dialog_conform_btn_no);
        assertTrue(image.exists());

        confirmDelete(viewer, R.id.image_view_rel_delete);
        // With no grant stored, a confirmed delete keeps the file; only after grantThroughPicker
        // is it removed and RESULT_OK set.
        assertTrue(image.exists());
        grantThroughPicker(viewer);
        assertFalse(image.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void imageViewer_pickedSubFolderIsNotKeptAndAccessIsAskedAgain() throws Exception {
        File image = write("DCIM/a.jpg", 10);
        ImageViewActivity viewer = start(ImageViewActivity.class, pick(openManageScreen(), 0, "a.jpg"));
        confirmDelete(viewer, R.id.image_view_rel_delete);
        clickInDialog(R.id.dialog_sd_access_btn_yes);
        Intent picker = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // The picker answers with a tree for the card's DCIM folder, built as the card name plus
        // ":DCIM", rather than the card root.
        Uri dcim = DocumentsContract.buildTreeDocumentUri(tree_uri.getAuthority(), card.getName() + ":DCIM");
        shadowOf(viewer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(dcim));
        idle();
        assertTrue(image.exists());
        // A sub-folder tree is refused: nothing is deleted, the viewer stays open, and the stored
        // grant still equals the default passed to getString.
        assertFalse(viewer.isFinishing());
        assertEquals("", FastSave.getInstance().getString(AppConstants.grant_sd_card_access, ""));
        // Access is asked again, and going through grantThroughPicker this time lets the delete
        // finish.
        grantThroughPicker(viewer);
        assertFalse(image.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    private static MediaPlayer videoPlayer(VideoViewActivity viewer) {
        // EasyVideoPlayer keeps its MediaPlayer in a private field named player. Reading it gives
        // the test the shadow's state and data source.
        return ReflectionHelpers.getField(viewer.findViewById(R.id.easy_video_player), "player");
    }

    @Test
    public void videoViewer_playsTheChosenVideo_retriesAndDeletes() throws Exception {
        write("Movies/a.mp4", 10);
        File video = write("Movies/b.mp4", 10);
        VideoViewActivity viewer = start(VideoViewActivity.class, pick(openManageScreen(), 2, "b.mp4"));
        MediaPlayer player = videoPlayer(viewer);
        // Playback must already be STARTED, with the picked b.mp4 as its source rather than a.mp4.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(video.getAbsolutePath()), shadowOf(player).getDataSource());

        viewer.findViewById(R.id.play_my_video_rel_try_again).performClick();
        idle();
        // Try again must build a new MediaPlayer, not reuse the old one, and that new player must
        // also reach STARTED.
        assertNotSame(player, videoPlayer(viewer));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(videoPlayer(viewer)).getState());

        viewer.findViewById(R.id.video_view_rel_share).performClick();
        assertEquals(video, streamOf(shadowOf(viewer).getNextStartedActivity()));

        // A grant of another volume is dropped, and access asked again.
        FastSave.getInstance().saveString(AppConstants.grant_sd_card_access,
                DocumentsContract.buildTreeDocumentUri(tree_uri.getAuthority(), "0000-0000:").toString());
        // That grant is refused, so the confirmed delete leaves the file and keeps the viewer open
        // until grantThroughPicker stores a matching one.
        confirmDelete(viewer, R.id.video_view_rel_delete);
        assertTrue(video.exists());
        assertFalse(viewer.isFinishing());
        grantThroughPicker(viewer);
        assertFalse(video.exists());
        // Of the two videos, only a.mp4 is left in the static video list.
        assertEquals(1, AppConstants.selected_video_files_array.size());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void videoViewer_playerErrorShowsTheErrorDialog() throws Exception {
        write("Movies/a.mp4", 10);
        VideoViewActivity viewer = start(VideoViewActivity.class, pick(openManageScreen(), 2, "a.mp4"));
        // EasyVideoPlayer's error listener formats "Preparation/playback error (what): extra".
        // MEDIA_ERROR_UNKNOWN is 1 and MEDIA_ERROR_IO is -1004, which gives the message asserted
        // below, shown in a dialog titled Error.
        shadowOf(videoPlayer(viewer)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        idle();
        assertTrue(texts(latestDialog().getWindow().getDecorView()).containsAll(Arrays.asList(
                "Error", "Preparation/playback error (1): -1004")));
    }

    @Test
    public void audioPlayer_playsTheChosenSongAndMovesThroughThePlaylist() throws Exception {
        File first = write("Music/a.mp3", 10);
        File second = write("Music/b.mp3", 10);
        write("Music/c.mp3", 10);
        // Built through a controller instead of start so the test can later drive pause, stop and
        // destroy itself.
        ActivityController<CustomAudioPlayerActivity> controller = Robolectric.buildActivity(
                CustomAudioPlayerActivity.class, pick(openManageScreen(), 1, "b.mp3")).setup();
        CustomAudioPlayerActivity player = controller.get();
        JcPlayerView player_view = player.findViewById(R.id.audio_play_jcplayer_view);
        RecyclerView playlist = player.findViewById(R.id.audio_play_recycler_audios);
        // All three songs fill the playlist, yet playback starts on the picked b.mp3 and not on
        // the first entry.
        assertEquals(3, playlist.getChildCount());
        assertEquals(second.getAbsolutePath(), player_view.getCurrentAudio().getPath());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Exactly one notification is showing once the song plays.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Time updates move the playing row's progress.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Advancing the main looper three seconds lets the one-second time ticker run. Row 1,
        // which is b.mp3, must then show progress above zero.
        assertTrue(((ProgressBar) playlist.getChildAt(1).findViewById(R.id.row_jc_audio_progress)).getProgress() > 0);

        playlist.getChildAt(0).performClick();
        idle();
        // Clicking row 0 switches playback to a.mp3, and share then acts on that song.
        assertEquals(first.getAbsolutePath(), player_view.getCurrentAudio().getPath());
        player.findViewById(R.id.audio_play_rel_share).performClick();
        assertEquals(first, streamOf(shadowOf(player).getNextStartedActivity()));

        playlist.getChildAt(2).findViewById(R.id.row_jc_audio_img_delete).performClick();
        idle();
        // Deleting c.mp3 from its row shrinks both the view's playlist and the adapter from 3
        // entries to 2.
        assertEquals(2, player_view.getMyPlaylist().size());
        assertEquals(2, playlist.getAdapter().getItemCount());

        controller.pause().stop().destroy();
        // After the lifecycle ends, the view's private player must be null and no notification may
        // remain.
        assertNull(ReflectionHelpers.getField(player_view, "player"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void audioPlayer_missingFileShowsThePathError() throws Exception {
        write("Music/a.mp3", 10);
        File gone = write("Music/b.mp3", 10);
        CustomAudioPlayerActivity player = start(CustomAudioPlayerActivity.class, pick(openManageScreen(), 1, "a.mp3"));
        // b.mp3 is removed after the playlist was built, so choosing its row hits a missing path.
        // The error text must then be that path followed by " with problems!".
        gone.delete();
        RecyclerView playlist = player.findViewById(R.id.audio_play_recycler_audios);
        playlist.getChildAt(1).performClick();
        idle();
        TextView error = player.findViewById(R.id.audio_play_txt_audio_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(gone.getAbsolutePath() + " with problems!", error.getText().toString());
    }

    @Test
    public void audioPlayer_deletesThePlayingSongAfterTheGrant() throws Exception {
        File song = write("Music/a.mp3", 10);
        CustomAudioPlayerActivity player = start(CustomAudioPlayerActivity.class, pick(openManageScreen(), 1, "a.mp3"));
        // The only song is removed just after grantThroughPicker, which leaves the static audio
        // list empty.
        confirmDelete(player, R.id.audio_play_rel_delete);
        grantThroughPicker(player);
        assertFalse(song.exists());
        assertTrue(AppConstants.selected_audio_files_array.isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }
}
