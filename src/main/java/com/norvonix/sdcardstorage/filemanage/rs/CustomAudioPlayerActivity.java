/*
 * Plays a list of audio files chosen on another screen, lists them with per-track progress, and
 * lets the user share or delete the track that is playing. Setup reads the chosen list, start
 * index and path from AppConstants statics, builds a JcAudio playlist from them, starts the chosen
 * track and binds a JCAudioAdapter to the player's own playlist. Player callbacks send playback
 * progress to the list and errors to a label. Deleting goes from a confirm dialog to a
 * storage-access tree URI saved with FastSave. If no tree is saved, or the saved one fails, the
 * user is asked to pick a folder tree, and the result handler saves it and retries; a successful
 * delete finishes with RESULT_OK.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.appizona.yehiahd.fastsave.FastSave;
import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener;
import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;
import com.norvonix.sdcardstorage.filemanage.rs.adapters.JCAudioAdapter;
import com.norvonix.sdcardstorage.filemanage.rs.appads.AdNetworkClass;
import com.norvonix.sdcardstorage.filemanage.rs.classes.AudiosData;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements both player listener interfaces, so every playback and path-error callback lands on
 * this instance.
 */
public class CustomAudioPlayerActivity extends AppCompatActivity implements
        OnInvalidPathListener,
        JcPlayerManagerListener {
    private static final String TAG = "CustomAudioPlayerActivity";
    @SuppressLint("StaticFieldLeak")
    public static Activity audio_player_activity;
    /**
     * Index of the track to start with; it indexes both array_audios and the player's playlist,
     * which are built one-to-one in the same order.
     */
    int audioPosition = 0;
    String audio_path = "";
    File audio_file = null;
    /**
     * After setup this refers to the shared AppConstants list itself, not a copy.
     */
    ArrayList<AudiosData> array_audios = new ArrayList<>();
    ArrayList<JcAudio> array_jcAudios = new ArrayList<>();
    RelativeLayout rel_share;
    RelativeLayout rel_delete;
    TextView txt_audio_error;
    Animation push_animation;
    /**
     * Created only when the playlist is non-empty, so it stays null if nothing was selected.
     */
    private JCAudioAdapter jc_audio_adapter;
    private JcPlayerView jc_audio_player_view;
    private RecyclerView rv_all_audios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetContentView();
    }

    /*METHOD FOR CONTENTVIEW...*/
    private void SetContentView() {
        // Builds the screen, reads the selection the caller left in AppConstants, starts playback
        // and wires the share and delete buttons.
        setContentView(R.layout.activity_audio_player);
        EUGeneralHelper.is_show_open_ad = true;
        audio_player_activity = this;
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        // The caller must fill selected_audio_position, selected_audio_path and
        // selected_array_audios before starting this activity; a null path would throw on trim.
        audioPosition = AppConstants.selected_audio_position;
        audio_path = AppConstants.selected_audio_path.trim();
        audio_file = new File(audio_path);

        // An empty thread policy detects nothing, so any disk or network checks set earlier for
        // this thread are dropped.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().build();
        StrictMode.setThreadPolicy(policy);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        setUpActionBar();
        txt_audio_error = findViewById(R.id.audio_play_txt_audio_error);
        txt_audio_error.setVisibility(View.GONE);

        rv_all_audios = findViewById(R.id.audio_play_recycler_audios);
        jc_audio_player_view = findViewById(R.id.audio_play_jcplayer_view);
        rel_share = findViewById(R.id.audio_play_rel_share);
        rel_delete = findViewById(R.id.audio_play_rel_delete);

        // Must run after the views are found, since it uses the player view, the list and the
        // error label.
        SetAudioPlayerData();

        rel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareProcess();
            }
        });

        rel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteProcess();
            }
        });
    }

    /*METHOD FOR MEDIAPLAYER SETTING....*/
    @SuppressLint("UseRequireInsteadOfGet")
    private void SetAudioPlayerData() {
        // Titles and paths are trimmed before each JcAudio is made, so " Song.mp3 " becomes
        // "Song.mp3". If the shared list is empty the loop is skipped, array_jcAudios stays empty,
        // and the block below neither plays anything nor creates the adapter.
        array_audios = AppConstants.selected_array_audios;
        if (AppConstants.selected_array_audios.size() > 0) {
            array_jcAudios.clear();
            for (int i = 0; i < array_audios.size(); i++) {
                String audio_name = array_audios.get(i).audio_title.trim();
                String audio_path = array_audios.get(i).audio_path.trim();
                JcAudio jcAudio = JcAudio.createFromFilePath(audio_name, audio_path);
                array_jcAudios.add(jcAudio);
            }
        }

        txt_audio_error.setVisibility(View.GONE);
        if (array_jcAudios.size() > 0) {
            jc_audio_player_view.initPlaylist(array_jcAudios, this);
            // audioPosition must be a valid index: with 3 tracks, a position of 3 would throw
            // here.
            JcAudio selectedJcAudio = jc_audio_player_view.getMyPlaylist().get(audioPosition);

            JcStatus jcStatus = new JcStatus();
            jcStatus.setCurrentPosition(audioPosition);
            jcStatus.setDuration(array_audios.get(audioPosition).audio_duration);
            jcStatus.setJcAudio(selectedJcAudio);
            jcStatus.setPlayState(JcStatus.PlayState.PLAY);

            jc_audio_player_view.playAudio(selectedJcAudio);
            AudioAdapterSetup();
        }
    }

    /*METHOD FOR AUDIO RECYCLER ADAPTER...*/
    private void AudioAdapterSetup() {
        // The adapter shows the player's playlist objects, so the JcAudio in a player status can
        // be matched to its row in updateProgress.
        jc_audio_adapter = new JCAudioAdapter(jc_audio_player_view.getMyPlaylist());
        jc_audio_adapter.setOnItemClickListener(new JCAudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped position picks the file from array_audios and the track from the
                // playlist. audio_file is refreshed so it tracks the tapped file.
                String audio_path = array_audios.get(position).audio_path.trim();
                audio_file = new File(audio_path);
                txt_audio_error.setVisibility(View.GONE);
                jc_audio_player_view.playAudio(jc_audio_player_view.getMyPlaylist().get(position));
            }

            @Override
            public void onSongItemDeleteClicked(int position) {
                // Shows a toast with the position, then drops the track from the player and the
                // list.
                EUGeneralClass.ShowSuccessToast(CustomAudioPlayerActivity.this, "Delete song at position " + position);
                removeItem(position);
            }
        });

        // Vertical, non-reversed list; change animations are turned off below so repeated progress
        // updates do not animate rows.
        LinearLayoutManager mManager = new LinearLayoutManager(CustomAudioPlayerActivity.this, RecyclerView.VERTICAL, false);
        rv_all_audios.setLayoutManager(mManager);
        rv_all_audios.setAdapter(jc_audio_adapter);
        ((SimpleItemAnimator) rv_all_audios.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /*METHOD FOR MUSIC NOTIFICATION...*/
    @Override
    protected void onStart() {
        // Asks the player view for its notification each time the activity starts; onPause does
        // the same.
        super.onStart();
        if (jc_audio_player_view != null) {
            jc_audio_player_view.createNotification();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (jc_audio_player_view != null) {
            jc_audio_player_view.createNotification();
        }
    }

    /*METHOD FOR DESTROY***********************************************************************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (jc_audio_player_view != null) {
            // Ends the player when the activity goes away. The static reference is cleared only if
            // it still points here.
            jc_audio_player_view.kill();
        }
        if (audio_player_activity == this) {
            audio_player_activity = null;
        }
    }

    private void ShareProcess() {
        String audio_path = jc_audio_player_view.getCurrentAudio().getPath().trim();
        audio_file = new File(audio_path);

        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("audio/*");
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + audio_file.getAbsolutePath().trim()));
        startActivity(Intent.createChooser(share_intent, "Share Audio via"));
    }

    /*METHOD FOR ACTIONBAR SETTING...*/
    @SuppressLint("SetTextI18n")
    private void setUpActionBar() {
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_header_audio_player));

        setSupportActionBar(mToolbar);
        final ActionBar mActionBar = getSupportActionBar();
        // The title is drawn by the custom toolbar TextView, so the default title is hidden. The
        // up arrow is handled in onOptionsItemSelected.
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    /*...........Methods For Action Bar ..........*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mInflater = getMenuInflater();
        mInflater.inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /*METHOD FOR DELETING AUDIO**************************************************************************************/
    private void DeleteProcess() {
        // The confirm dialog reuses the dialog_rate layout with its own texts; only Yes goes on to
        // the delete.
        final Dialog conform_dialog = new Dialog(CustomAudioPlayerActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes, btn_no;
        TextView txt_header, txt_message;
        btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        btn_yes.setText("Delete");
        btn_no.setText("Cancel");
        txt_header.setText("Delete");
        txt_message.setText("Are you sure you want to delete this image?");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is taken from the player at tap time and kept in audio_file, because
                // onActivityResult and DeleteAudio later read that field rather than a parameter.
                String audio_file_path = jc_audio_player_view.getCurrentAudio().getPath().trim();
                audio_file = new File(audio_file_path);
                // An empty saved value means no tree has been granted yet, so the user is sent to
                // pick one; otherwise the saved tree URI is used directly.
                String grant_sd_card_access_string = FastSave.getInstance().getString(AppConstants.grant_sd_card_access, "");
                if (grant_sd_card_access_string.length() == 0 ||
                        grant_sd_card_access_string.equalsIgnoreCase("") ||
                        grant_sd_card_access_string == null) {
                    ExternalSDCardGrantDialog(audio_file.getAbsolutePath().trim());
                } else {
                    Uri selected_uri = Uri.parse(grant_sd_card_access_string);
                    DeleteAudio(selected_uri);
                }
                // The dialog closes in both branches, after the next step has been started.
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /*External SDCard Access Dialog********************************************************************************/
    public void ExternalSDCardGrantDialog(String selected_audio_path) {
        // Explains why access is needed, with the file path inside the message. Open launches the
        // system folder-tree picker with STORAGE_ACCESS_CODE, so onActivityResult can take the
        // chosen tree; Cancel only closes the dialog.
        final Dialog sd_access_dialog = new Dialog(CustomAudioPlayerActivity.this, R.style.TransparentBackground);
        sd_access_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sd_access_dialog.setContentView(R.layout.dialog_sd_card_access);

        TextView txt_header, txt_message;
        txt_header = sd_access_dialog.findViewById(R.id.dialog_sd_access_txt_header);
        txt_message = sd_access_dialog.findViewById(R.id.dialog_sd_access_txt_message);

        String str_open = getResources().getString(R.string.lbl_open);
        String str_cancel = getResources().getString(R.string.lbl_cancel);
        ImageView access_process_img = sd_access_dialog.findViewById(R.id.dialog_sd_access_img_process);
        access_process_img.setImageResource(R.drawable.sd_operate_step);

        Button btn_yes, btn_no;
        btn_yes = sd_access_dialog.findViewById(R.id.dialog_sd_access_btn_yes);
        btn_no = sd_access_dialog.findViewById(R.id.dialog_sd_access_btn_no);

        btn_yes.setText(str_open);
        btn_no.setText(str_cancel);

        String str_header = getResources().getString(R.string.needs_access);
        String str_message = getResources().getString(R.string.needs_access_summary) + selected_audio_path + " "
                + getResources().getString(R.string.needs_access_summary1);

        txt_header.setText(str_header);
        txt_message.setText(str_message);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, AppConstants.STORAGE_ACCESS_CODE);
                sd_access_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sd_access_dialog.dismiss();
            }
        });
        sd_access_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with the matching request code is handled. Cancelling leaves the
        // saved value as it was and deletes nothing.
        if (requestCode == AppConstants.STORAGE_ACCESS_CODE && resultCode == RESULT_OK) {
            Uri treeUri = data.getData();

            grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Taking a persistable permission keeps the grant across restarts, which is what lets
            // the URI string stored below be reused for later deletes.
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (treeUri != null) {
                FastSave.getInstance().saveString(AppConstants.grant_sd_card_access, treeUri.toString());
                // Retries the delete for the file chosen in the confirm dialog, using the tree
                // just granted.
                DeleteAudio(treeUri);
            }
        }
    }

    /**
     * Walks from the granted tree root down to audio_file one name at a time and deletes it
     * through DocumentFile. If the file no longer exists on disk, nothing happens.
     */
    public void DeleteAudio(Uri treeUri) {
        if (audio_file.exists()) {
            DocumentFile documentFile = DocumentFile.fromTreeUri(this, treeUri);
            // For /storage/ABCD-1234/Music/song.mp3 the split gives "", "storage", "ABCD-1234",
            // "Music", "song.mp3". Starting at index 3, the walk looks up Music and then song.mp3
            // beneath the tree root.
            String[] parts = audio_file.getAbsolutePath().split("\\/");
            for (int i = 3; i < parts.length; i++) {
                // Once a name is not found, the walk stays null, which leads to the else branch
                // below.
                if (documentFile != null) {
                    documentFile = documentFile.findFile(parts[i]);
                }
            }
            if (documentFile != null && documentFile.delete()) {
                // Removes the file from the shared selection list and raises the shared
                // is_file_deleted flag before reporting success.
                int selected_index = AppConstants.selected_audio_files_array.indexOf(audio_file);
                AppConstants.selected_audio_files_array.remove(selected_index);
                EUGeneralClass.ShowSuccessToast(CustomAudioPlayerActivity.this, "Audio deleted successfully!");
                AppConstants.is_file_deleted = true;

                // The activity returns RESULT_OK and closes once the file is deleted.
                Intent intent = new Intent();
                // RESULT_OK with an empty intent tells the caller a file was deleted; the activity
                // then closes without a transition animation.
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                // The saved tree does not reach this file, or refused the delete: it is dropped
                // and access is asked again.
                FastSave.getInstance().saveString(AppConstants.grant_sd_card_access, "");
                ExternalSDCardGrantDialog(audio_file.getAbsolutePath().trim());
            }
        }
    }

    @Override
    public void onCompletedAudio() {

    }

    @Override
    public void onContinueAudio(@NotNull JcStatus jcStatus) {

    }

    /*METHODS FOR PLAYER CALLBACKS IMPLEMENTATIONS*/
    @Override
    public void onJcpError(@NotNull Throwable throwable) {
        // String.valueOf turns a null message into the text "null" rather than throwing.
        txt_audio_error.setVisibility(View.VISIBLE);
        txt_audio_error.setText(String.valueOf(throwable.getMessage()));
    }

    /**
     * Called when an error occurs while trying to load the file
     */
    @Override
    public void onPathError(@NotNull JcAudio jcAudio) {
        // Shows which path could not be loaded, on the same label used for player errors.
        txt_audio_error.setVisibility(View.VISIBLE);
        txt_audio_error.setText(jcAudio.getPath() + " with problems!");
    }

    @Override
    public void onPaused(@NotNull JcStatus jcStatus) {

    }

    @Override
    public void onPlaying(@NotNull JcStatus jcStatus) {

    }

    @Override
    public void onPreparedAudio(@NotNull JcStatus jcStatus) {
    }

    @Override
    public void onStopped(@NotNull JcStatus jcStatus) {

    }

    @Override
    public void onTimeChanged(@NotNull JcStatus jcStatus) {
        // Each time tick from the player moves the progress shown on that track's row.
        updateProgress(jcStatus);
    }

    /**
     * This method updates the adapter's progress based on parameters of
     * player.
     *
     * @param jcStatus Player status
     */
    private void updateProgress(final JcStatus jcStatus) {
        Log.d(TAG, "Song duration = " + jcStatus.getDuration() + "\n song position = " + jcStatus.getCurrentPosition());
        // Runs the adapter update on the UI thread, whichever thread delivers the tick.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This equals position divided by duration: duration 200000 and position 50000
                // give 1 - 150000/200000 = 0.25. The cast makes it a float division, so a duration
                // of 0 yields NaN or infinity rather than an exception.
                float calcProgress = 1 - (float) (jcStatus.getDuration() - jcStatus
                        .getCurrentPosition()) / jcStatus.getDuration();
                jc_audio_adapter.updateProgress(jcStatus.getJcAudio(), calcProgress);
            }
        });
    }

    /******************** Remove a song programmatically**********************************/

    private void removeItem(int id) {
        ((SimpleItemAnimator) rv_all_audios.getItemAnimator()).setSupportsChangeAnimations(true);
        // Change animations are on only around this removal, so the removed row animates while
        // progress ticks at other times redraw rows without change animations.
        jc_audio_player_view.removeAudio(jc_audio_player_view.getMyPlaylist().get(id));
        jc_audio_adapter.notifyItemRemoved(id);
        ((SimpleItemAnimator) rv_all_audios.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is loaded again on every resume.
        AdMobConsent();
    }

    /*MEHTOD for ADMOB CONSENT************************************************************************************/
    private void AdMobConsent() {
        LoadBannerAd();
    }

    /*METHOD for LOAD BANNER AD**********************************************************************************/
    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(CustomAudioPlayerActivity.this, ad_layout);
    }

    /*................Methods for backbutton functionality...........................*/
    @Override
    public void onBackPressed() {
        // Both the back key and the up arrow end in BackScreen.
        super.onBackPressed();
        BackScreen();
    }

    /*METHOD for BACKPRESS SCREEN**********************************************************************************/
    private void BackScreen() {
        // Returns RESULT_CANCELED with an empty intent, raises is_show_open_ad and closes without
        // a transition animation.
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
