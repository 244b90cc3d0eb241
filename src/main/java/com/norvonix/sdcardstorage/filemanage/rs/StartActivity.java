/*
 * Home screen flow: the Start button checks read storage permission, asking for it when missing
 * and resuming in the permission callback. Once granted, it looks up the first mounted removable
 * volume, stores its root in AppConstants.external_sd_card_path and opens the manage screen, which
 * scans from that path. Without the permission or a card, only an error toast is shown.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvonix.sdcardstorage.filemanage.rs.appads.AdNetworkClass;

import java.io.File;

/**
 * Home screen. Its Start button asks for storage read permission when it is missing, finds the
 * removable SD card and opens the manage screen on it.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int READ_STORAGE_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        findViewById(R.id.start_btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartProcess();
            }
        });
    }

    private void StartProcess() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_CODE);
        } else {
            OpenManageScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_STORAGE_CODE) {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                OpenManageScreen();
            } else {
                EUGeneralClass.ShowErrorToast(this, getString(R.string.permission_needed));
            }
        }
    }

    private void OpenManageScreen() {
        File sd_card_dir = GetExternalSDCardDir();
        if (sd_card_dir == null) {
            EUGeneralClass.ShowErrorToast(this, getString(R.string.no_sd_card));
            return;
        }
        // Stored before the manage screen starts, since its onCreate begins the scan from this
        // path.
        AppConstants.external_sd_card_path = sd_card_dir.getAbsolutePath();
        startActivity(new Intent(this, ExternalSDCardManageActivity.class));
    }

    /**
     * Root of the first mounted removable volume, e.g. /storage/ABCD-1234, or null.
     */
    private File GetExternalSDCardDir() {
        StorageManager storage_manager = getSystemService(StorageManager.class);
        // Volumes are tried in the order StorageManager lists them; the first one that is
        // removable, mounted and exposes a directory wins, and any other volume is skipped.
        for (StorageVolume volume : storage_manager.getStorageVolumes()) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null) {
                return volume.getDirectory();
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested on every resume.
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }
}
