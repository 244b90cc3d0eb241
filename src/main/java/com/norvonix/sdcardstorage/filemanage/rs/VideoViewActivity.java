/*
 * Plays one video file chosen elsewhere and lets the user share or delete it. The path arrives
 * through AppConstants.selected_video_path, which SetContentView reads once; SetContentView also
 * wires up the toolbar, the player, and the share, delete and try-again buttons. Deleting goes
 * through a confirm dialog. If a storage-tree grant is already saved, that grant is used; if not,
 * a grant dialog launches the system folder picker. onActivityResult saves the returned tree and
 * calls DeleteVideo, which walks the tree to the file, removes it, updates shared AppConstants
 * state and finishes with RESULT_OK. A banner ad is requested again on every resume.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.norvonix.sdcardstorage.filemanage.rs.appads.AdNetworkClass;

import java.io.File;

public class VideoViewActivity extends AppCompatActivity {
    String TAG = "VideoViewActivity :";
    /**
     * Empty until SetContentView copies the trimmed selected path in; both video_file and the
     * player source are derived from it.
     */
    String videoPath = "";

    File video_file;
    private EasyVideoPlayer easy_player;

    RelativeLayout rel_share, rel_delete;

    LinearLayout lin_try_again;
    RelativeLayout rel_try_again;

    Animation push_animation;

    /**
     * Assigned to the current instance each time SetContentView runs, so other code can reach the
     * open viewer through this static field; cleared in onDestroy.
     */
    public static Activity video_viewer_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_video_viewer);

        EUGeneralHelper.is_show_open_ad = true;

        video_viewer_activity = this;
        // AppConstants.selected_video_path must be set before this activity starts, because the
        // value is trimmed here.
        videoPath = AppConstants.selected_video_path.trim();
        video_file = new File(videoPath);
        Log.e(TAG, "Video View Path :" + videoPath.trim());

        // A ThreadPolicy built with no detect calls replaces any existing one with a policy that
        // flags nothing on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .build();
        StrictMode.setThreadPolicy(policy);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        setUpActionBar();

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        easy_player = findViewById(R.id.easy_video_player);

        rel_share = findViewById(R.id.video_view_rel_share);
        rel_delete = findViewById(R.id.video_view_rel_delete);

        lin_try_again = findViewById(R.id.play_my_video_lin_try_again);
        // The retry panel starts hidden; its button hides it again and re-runs player setup.
        lin_try_again.setVisibility(View.GONE);

        rel_try_again = findViewById(R.id.play_my_video_rel_try_again);

        //init player
        initializePlayer();

        // Retry installs a fresh callback and sets the same videoPath again; the path is not
        // re-read from AppConstants.
        rel_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin_try_again.setVisibility(View.GONE);
                initializePlayer();
            }
        });

        //Share video
        rel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareProcess();
            }
        });

        //delete video
        rel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteProcess();
            }
        });
    }

    /**
     * The callback is attached before setSource so that preparation and error events from the new
     * source reach it. Autoplay is turned on so the player starts by itself once prepared.
     */
    private void initializePlayer() {
        easy_player.setCallback(new EasyVideoCallback() {
            @Override
            public void onPreparing(EasyVideoPlayer player) {
                Log.e(TAG, "onPreparing()");
            }

            @Override
            public void onPrepared(EasyVideoPlayer player) {
                Log.d(TAG, "onPrepared()");
            }

            @Override
            public void onBuffering(int percent) {
                Log.d(TAG, "onBuffering(): " + percent + "%");
            }

            @Override
            public void onError(EasyVideoPlayer player, Exception e) {
                Log.d(TAG, "onError(): " + e.getMessage());
                // Errors are logged and shown in a dialog holding the exception message; the
                // activity stays open and nothing retries automatically.
                new MaterialDialog.Builder(VideoViewActivity.this)
                        .title(R.string.error)
                        .content(e.getMessage())
                        .positiveText(android.R.string.ok)
                        .show();
            }

            @Override
            public void onCompletion(EasyVideoPlayer player) {
                Log.d(TAG, "onCompletion()");
            }

            @Override
            public void onRetry(EasyVideoPlayer player, Uri source) {
                // The player's retry and submit events only show a toast; unlike the try-again
                // panel, they do not call initializePlayer.
                Toast.makeText(VideoViewActivity.this, "Retry!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSubmit(EasyVideoPlayer player, Uri source) {
                Toast.makeText(VideoViewActivity.this, "Submit!", Toast.LENGTH_SHORT).show();
            }
        });

        // videoPath is a plain filesystem path such as /storage/card/Movies/clip.mp4, so Uri.parse
        // yields a scheme-less path URI for the player.
        easy_player.setSource(Uri.parse(videoPath));
        easy_player.setAutoPlay(true);
    }


    private void ShareProcess() {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("video/*");
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri
                .parse("file:///" + video_file.getAbsolutePath().trim()));
        startActivity(Intent.createChooser(share_intent, "Share Video via"));
    }

    private void setUpActionBar() {
        Toolbar toolbar_main = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_header_videos));
        setSupportActionBar(toolbar_main);

        final ActionBar actionBar = getSupportActionBar();
        // The action bar's own title is hidden because toolbar_title carries the header text. The
        // up arrow is handled in onOptionsItemSelected.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up goes through onBackPressed so it gets the same flag reset and no-animation finish as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /*=================> Delete File <================*/
    private void DeleteProcess() {
        // The confirm dialog reuses the dialog_rate layout and relabels its buttons and texts for
        // deletion.
        final Dialog conform_dialog = new Dialog(this,
                R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);

        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        btn_yes.setText("Delete");
        btn_no.setText("Cancel");

        txt_header.setText("Delete");
        txt_message.setText("Sure to Delete this Video?");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty saved string means no storage tree has been granted yet, so the user is
                // sent to pick one. Otherwise the stored tree URI is reused without asking again.
                String grantUri = FastSave.getInstance().getString(AppConstants.grant_sd_card_access, "");
                if (grantUri.length() == 0 || grantUri.equalsIgnoreCase("") || grantUri == null) {
                    ExternalSDCardGrantDialog(video_file.getAbsolutePath().trim());
                } else {
                    Uri uri = Uri.parse(grantUri);
                    DeleteVideo(uri);
                }
                // The dialog is dismissed in both branches; the grant dialog, or the finish inside
                // DeleteVideo, follows on its own.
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

    public void ExternalSDCardGrantDialog(final String selectedFilePath) {
        // create dialog
        final Dialog sd_access_dialog = new Dialog(this,
                R.style.TransparentBackground);
        sd_access_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sd_access_dialog.setContentView(R.layout.dialog_sd_card_access);

        /* get widget */
        TextView sd_access_txt_header = sd_access_dialog.findViewById(R.id.dialog_sd_access_txt_header);
        TextView sd_access_txt_message = sd_access_dialog.findViewById(R.id.dialog_sd_access_txt_message);
        String sd_card_btn_yes = getResources().getString(R.string.lbl_open);
        String sd_card_btn_no = getResources().getString(R.string.lbl_cancel);
        ImageView img_process = sd_access_dialog.findViewById(R.id.dialog_sd_access_img_process);
        img_process.setImageResource(R.drawable.sd_operate_step);
        Button sd_access_btn_yes = sd_access_dialog.findViewById(R.id.dialog_sd_access_btn_yes);
        Button sd_access_btn_no = sd_access_dialog.findViewById(R.id.dialog_sd_access_btn_no);

        sd_access_btn_yes.setText(sd_card_btn_yes);
        sd_access_btn_no.setText(sd_card_btn_no);

        String lbl_sd_card_access_header = getResources().getString(R.string.needs_access);
        // The message places the full file path between the two summary strings so the user sees
        // which file needs access.
        String lbl_sd_card_access_message = getResources().getString(R.string.needs_access_summary) + selectedFilePath + " " + getResources().getString(R.string.needs_access_summary1);

        sd_access_txt_header.setText(lbl_sd_card_access_header);
        sd_access_txt_message.setText(lbl_sd_card_access_message);

        sd_access_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system folder picker returns the chosen tree to onActivityResult under
                // STORAGE_ACCESS_CODE; this dialog closes right away.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, AppConstants.STORAGE_ACCESS_CODE);

                sd_access_dialog.dismiss();
            }
        });

        sd_access_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sd_access_dialog.dismiss();
            }
        });
        sd_access_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A cancelled picker or any other request code does nothing, so the activity stays open
        // and the video is kept.
        if (requestCode == AppConstants.STORAGE_ACCESS_CODE && resultCode == Activity.RESULT_OK) {
            Uri treeUri = resultData.getData();

            grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // A persistable permission keeps access to the tree across restarts, which is what
            // lets DeleteProcess reuse the saved URI later.
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (treeUri != null) {
                // The URI string is saved under grant_sd_card_access so later deletes skip the
                // grant dialog, and the pending delete then runs at once.
                FastSave.getInstance().saveString(AppConstants.grant_sd_card_access, treeUri.toString());
                DeleteVideo(treeUri);
            }
        }
    }

    /**
     * Walks the granted tree down to video_file one path segment at a time and deletes it. It
     * ends the activity with RESULT_OK once the video is deleted, and asks for access again when
     * the saved tree does not reach it.
     */
    public void DeleteVideo(Uri treeUri) {
        if (video_file.exists()) {
            DocumentFile document_file = DocumentFile.fromTreeUri(this, treeUri);

            // Example: /storage/card/Movies/clip.mp4 splits into "", storage, card, Movies,
            // clip.mp4. Starting at index 3 looks up Movies and then clip.mp4 from the tree root,
            // so the granted tree has to be the volume root.
            String[] file_path_names = video_file.getAbsolutePath().split("\\/");

            for (int i = 3; i < file_path_names.length; i++) {
                // Once a segment is not found, document_file stays null and the remaining segments
                // are skipped.
                if (document_file != null) {
                    document_file = document_file.findFile(file_path_names[i]);
                }
            }

            if (document_file != null && document_file.delete()) {
                // The File is removed from the shared list so screens holding that list no longer
                // see it; indexOf matches by File.equals, which compares paths.
                int delete_index = AppConstants.selected_video_files_array.indexOf(video_file);
                AppConstants.selected_video_files_array.remove(delete_index);

                EUGeneralClass.ShowSuccessToast(VideoViewActivity.this, "Video deleted successfully!");

                // Set only when every path segment was found in the tree.
                AppConstants.is_file_deleted = true;
            } else {
                // A revoked grant, or a tree that does not hold this video or refused the
                // delete, is dropped, and access is asked again.
                FastSave.getInstance().saveString(AppConstants.grant_sd_card_access, "");
                ExternalSDCardGrantDialog(video_file.getAbsolutePath().trim());
                return;
            }
        }
        // Both ways of finishing use overridePendingTransition(0, 0) so the screen closes without
        // an animation.
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the activity leaves the foreground; onResume does not restart it.
        easy_player.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (video_viewer_activity == this) {
            video_viewer_activity = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again each time the activity returns to
        // the foreground.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        /* banner ad */
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(VideoViewActivity.this, ad_layout);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; BackScreen then sets the shared ad
        // flag and suppresses the closing animation.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
