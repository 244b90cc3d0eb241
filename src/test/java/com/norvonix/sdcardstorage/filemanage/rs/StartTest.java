/*
 * Drives StartActivity under Robolectric: every test goes through clickStart, then checks which
 * activity the click started next and which toast was shown last. A missing card is modelled by
 * emptying the shadow StorageManager's volume list. A missing permission is modelled by denying
 * READ_EXTERNAL_STORAGE. Robolectric records a permission request but never answers it, so the
 * tests feed the result back by calling onRequestPermissionsResult themselves with the recorded
 * code and permissions.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Start finds the SD card, asks for storage permission when needed, and opens the manage
 * screen; with no card it says so and stays.
 */
public class StartTest extends AppTestBase {

    /**
     * Builds a fresh StartActivity and presses its start_btn_start view, so every test begins from
     * the same screen and the same click.
     */
    private StartActivity clickStart() {
        StartActivity start = start(StartActivity.class, new Intent(app, StartActivity.class));
        start.findViewById(R.id.start_btn_start).performClick();
        idle();
        return start;
    }

    @Test
    public void start_opensManageScreenOnTheCard() {
        StartActivity start = clickStart();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ExternalSDCardManageActivity.class.getName(), next.getComponent().getClassName());
        // The path the activity found is kept in the static AppConstants.external_sd_card_path and
        // must equal the card fixture's absolute path.
        assertEquals(card.getAbsolutePath(), AppConstants.external_sd_card_path);
    }

    @Test
    public void noCard_showsErrorAndStays() {
        // With the volume list cleared, the activity has no storage volume left to find.
        shadowOf(app.getSystemService(android.os.storage.StorageManager.class)).resetStorageVolumeList();
        StartActivity start = clickStart();
        // Null means the click started no activity at all.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals("No external SD card found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPermission_isAskedForAndGoesOnOnceGranted() {
        // Denying the permission sends the click down the request path instead of straight to the
        // manage screen.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartActivity start = clickStart();
        ShadowActivity.PermissionsRequest request = requestOnly(start);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The grant is set before the callback, and the callback is sent by hand with the recorded
        // code and permission array.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ExternalSDCardManageActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermission_staysWithError() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartActivity start = clickStart();
        ShadowActivity.PermissionsRequest request = requestOnly(start);
        // A denied result must start nothing and leave the permission toast as the latest one.
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals("Storage permission is needed to read the SD card!", ShadowToast.getTextOfLatestToast());
    }

    /** The permission request, with no other screen started beside it. */
    private static ShadowActivity.PermissionsRequest requestOnly(StartActivity start) {
        // Robolectric shows requestPermissions as a started activity with the REQUEST_PERMISSIONS
        // action, so it is taken off the queue first. The next call must then be null, which
        // proves no manage screen was started beside the request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(start).getNextStartedActivity().getAction());
        assertNull(shadowOf(start).getNextStartedActivity());
        // Holds the request code and permission array passed to requestPermissions, which the
        // tests send back unchanged.
        return shadowOf(start).getLastRequestedPermission();
    }
}
