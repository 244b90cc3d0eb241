/*
 * Runs the other-files screen against real files on the card. It covers which files are listed,
 * opening and sharing through content URIs with a read grant, rename and delete, copy and move
 * into a chosen folder, multi-select deletion, and the back action. File changes need a saved tree
 * grant: without one the screen asks for access and finishes the action once the picker answers,
 * while a grant for a different tree leaves the file alone. Lists reload in the background, so the
 * helpers wait until the adapter shows exactly the expected names.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.norvonix.sdcardstorage.filemanage.rs.adapters.OtherFilesAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import phonehost.PhoneHost;

/**
 * The other-files screen lists the card's other files and opens, shares, renames, deletes,
 * copies and moves them, alone or several at once, on the real files.
 */
public class OtherFilesTest extends AppTestBase {

    private ExternalOtherFilesActivity open(String... expected_names) {
        // Set before the activity is built, so the activity scans this card.
        AppConstants.external_sd_card_path = card.getAbsolutePath();
        ExternalOtherFilesActivity activity = Robolectric.buildActivity(ExternalOtherFilesActivity.class).setup().get();
        waitForList(activity, expected_names);
        return activity;
    }

    /** Waits until the list shows just these files (in any order), or the no-files text. */
    private static void waitForList(ExternalOtherFilesActivity activity, String... expected_names) {
        // No names means the empty state, where the no-data text is shown. Otherwise the adapter
        // must exist, as many rows must be drawn as names are given, and the adapter's sorted
        // titles must match, so a stale list of the same size still fails.
        PhoneHost.waitFor(() -> expected_names.length == 0
                ? activity.txt_no_data.getVisibility() == View.VISIBLE
                : activity.other_files_adapter != null && activity.recycler_files.getChildCount() == expected_names.length
                && names(activity).equals(sorted(expected_names)));
    }

    private static ArrayList<String> sorted(String... names) {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(names));
        // A null comparator sorts in natural String order, the same order that names uses.
        list.sort(null);
        return list;
    }

    private static View row(ExternalOtherFilesActivity activity, String name) {
        RecyclerView list = activity.recycler_files;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only drawn rows are searched, and the first one whose name text matches is returned.
            if (((TextView) list.getChildAt(i).findViewById(R.id.row_file_txt_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + name);
    }

    private static void popup(ExternalOtherFilesActivity activity, String name, String action) {
        // The row's more icon opens its popup menu, and the action is then picked by its title.
        row(activity, name).findViewById(R.id.row_file_img_more_popup).performClick();
        clickPopupItem(action);
    }

    private static ArrayList<String> names(ExternalOtherFilesActivity activity) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < activity.other_files_adapter.getItemCount(); i++) {
            // Titles come from the adapter rather than the drawn rows, and are sorted for
            // comparison.
            names.add(activity.other_files_adapter.getItem(i).file_title);
        }
        names.sort(null);
        return names;
    }

    @Test
    public void list_showsOnlyOtherFilesWithSizes() throws Exception {
        // Only non-media files are expected: report.pdf, notes.TXT in a nested folder and a 0-byte
        // archive.zip are listed, while photo.jpg and song.mp3 are left out.
        write("Docs/report.pdf", 2048);
        write("Docs/Old/notes.TXT", 10);
        write("archive.zip", 0);
        write("DCIM/photo.jpg", 10);
        write("Music/song.mp3", 10);
        ExternalOtherFilesActivity activity = open("archive.zip", "notes.TXT", "report.pdf");
        // 2048 bytes shows as 2 KB.
        assertEquals("2 KB", ((TextView) row(activity, "report.pdf").findViewById(R.id.row_file_txt_size)).getText().toString());
        assertEquals(View.GONE, activity.txt_no_data.getVisibility());
    }

    @Test
    public void emptyCard_showsNoFilesText() {
        ExternalOtherFilesActivity activity = open();
        assertEquals(View.VISIBLE, activity.txt_no_data.getVisibility());
    }

    @Test
    public void tapOpenAndShare_sendTheFile() throws Exception {
        File pdf = write("Docs/report.pdf", 10);

        // The 10-byte file is overwritten with 11 known bytes so that readers can check its
        // content.
        Files.write(pdf.toPath(), "report body".getBytes());
        ExternalOtherFilesActivity activity = open("report.pdf");

        // A plain tap and the popup's Open both start a view intent with the same content URI.
        row(activity, "report.pdf").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertReadableWithGrant(activity, view, view.getData());

        popup(activity, "report.pdf", "Open");
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());

        popup(activity, "report.pdf", "Share");
        // Share wraps the send intent in a chooser, so the ACTION_SEND intent is an extra of the
        // intent that was started.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertReadableWithGrant(activity, send, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Another app can read the file through the sent content URI and the read grant. */
    private static void assertReadableWithGrant(Activity activity, Intent intent, Uri uri) throws Exception {
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        // Without the read flag, the receiving app could not open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Reading through the app's own resolver confirms that the URI leads to the file's
            // bytes.
            assertArrayEquals("report body".getBytes(), in.readAllBytes());
        }
    }

    @Test
    public void reload_leavesTheShownListAloneUntilTheScanIsHandedOver() throws Exception {
        write("a.pdf", 10);
        write("b.pdf", 10);
        ExternalOtherFilesActivity activity = open("a.pdf", "b.pdf");
        new File(card, "a.pdf").delete();
        // Starts a background rescan, whose result reaches the UI thread as message 0 on
        // data_handler.
        activity.GetFilesData();
        Handler handler = ReflectionHelpers.getField(activity, "data_handler");
        // The scan is done, and the UI thread has not taken it yet.
        for (long end = System.currentTimeMillis() + 10000; !handler.hasMessages(0) && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        // Until the message is handled, the adapter still holds both files, including the deleted
        // a.pdf.
        assertEquals(2, activity.other_files_adapter.getItemCount());
        // Once the message is handled, only b.pdf remains.
        waitForList(activity, "b.pdf");
    }

    @Test
    public void reloadDuringASelection_endsTheActionMode() throws Exception {
        write("a.pdf", 10);
        write("b.txt", 10);
        saveGrant();
        ExternalOtherFilesActivity activity = open("a.pdf", "b.txt");
        // The long press starts a selection of b.txt in the adapter shown at that moment.
        row(activity, "b.txt").performLongClick();
        OtherFilesAdapter selecting = activity.other_files_adapter;
        popup(activity, "a.pdf", "Delete");
        // With the grant saved, confirming deletes a.pdf and reloads the screen with a new list.
        clickInDialog(R.id.dialog_conform_btn_yes);
        waitForList(activity, "b.txt");
        // Its selection held positions of the old list.
        assertEquals(0, selecting.getSelectedCount());
    }

    @Test
    public void renameAndDelete_changeTheFilesAndReload() throws Exception {
        write("Docs/report.pdf", 10);
        write("notes.txt", 10);
        saveGrant();
        ExternalOtherFilesActivity activity = open("report.pdf", "notes.txt");

        popup(activity, "report.pdf", "Rename");
        EditText name = latestDialog().findViewById(R.id.dialog_rename_et_file_name);
        // The rename dialog opens with the full current name, extension included.
        assertEquals("report.pdf", name.getText().toString());
        name.setText("final.pdf");
        clickInDialog(R.id.dialog_rename_btn_yes);
        waitForList(activity, "final.pdf", "notes.txt");
        // The renamed file stays in its folder, Docs, and the shared renamed flag is set.
        assertTrue(new File(card, "Docs/final.pdf").exists());
        assertFalse(new File(card, "Docs/report.pdf").exists());
        assertTrue(AppConstants.is_file_renamed);

        popup(activity, "notes.txt", "Delete");
        // Declining leaves the file in place.
        clickInDialog(R.id.dialog_conform_btn_no);
        assertTrue(new File(card, "notes.txt").exists());
        popup(activity, "notes.txt", "Delete");
        clickInDialog(R.id.dialog_conform_btn_yes);
        waitForList(activity, "final.pdf");
        assertFalse(new File(card, "notes.txt").exists());
        assertEquals("File deleted successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutGrant_pickerResultSavesItAndCompletesTheAction() throws Exception {
        write("a.pdf", 10);
        write("b.pdf", 10);
        ExternalOtherFilesActivity activity = open("a.pdf", "b.pdf");

        // No grant is saved, so confirming the delete opens the access dialog first.
        popup(activity, "a.pdf", "Delete");
        clickInDialog(R.id.dialog_conform_btn_yes);
        // Once the picker answers, the grant is saved and the pending delete is carried out.
        grantThroughPicker(activity);
        waitForList(activity, "b.pdf");
        assertFalse(new File(card, "a.pdf").exists());

        // The stored grant is overwritten, so the rename has to go through the picker again.
        FastSave.getInstance().saveString(AppConstants.grant_sd_card_access, "");
        popup(activity, "b.pdf", "Rename");
        ((EditText) latestDialog().findViewById(R.id.dialog_rename_et_file_name)).setText("c.pdf");
        clickInDialog(R.id.dialog_rename_btn_yes);
        grantThroughPicker(activity);
        waitForList(activity, "c.pdf");
        assertTrue(new File(card, "c.pdf").exists());
    }

    @Test
    public void grantOfAnotherFolder_leavesTheFile() throws Exception {
        write("Docs/a.pdf", 10);
        // The saved grant names a tree whose document ID is the card's name plus ":Docs", not the
        // card-root tree that saveGrant and the picker use.
        FastSave.getInstance().saveString(AppConstants.grant_sd_card_access,
                DocumentsContract.buildTreeDocumentUri(tree_uri.getAuthority(), card.getName() + ":Docs").toString());
        ExternalOtherFilesActivity activity = open("a.pdf");
        popup(activity, "a.pdf", "Delete");
        clickInDialog(R.id.dialog_conform_btn_yes);
        // The delete does not happen: the file stays and the deleted flag is not set.
        assertTrue(new File(card, "Docs/a.pdf").exists());
        assertFalse(AppConstants.is_file_deleted);
    }

    private void chooseFolder(File folder) {
        AlertDialog chooser = (AlertDialog) latestDialog();
        // The chooser's custom view holds the folder ListView as its first child, and every entry
        // whose text equals the folder's name is clicked.
        ListView entries = (ListView) ((android.view.ViewGroup) chooser.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItemAtPosition(i).equals(folder.getName())) {
                entries.performItemClick(null, i, i);
            }
        }
        // The positive button confirms the choice and starts the copy or move.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void copyAndMove_writeTheBytesIntoTheChosenFolder() throws Exception {
        File pdf = write("Docs/report.pdf", 3000);
        Files.write(pdf.toPath(), "report body".getBytes());
        write("notes.txt", 20);
        saveGrant();
        // The target folder sits in external storage, outside the card.
        File backup = new File(Environment.getExternalStorageDirectory(), "Backup");
        backup.mkdirs();
        ExternalOtherFilesActivity activity = open("report.pdf", "notes.txt");

        popup(activity, "report.pdf", "Copy");
        chooseFolder(backup);
        // The copy holds the 11 bytes written above, and the source remains.
        assertArrayEquals("report body".getBytes(), Files.readAllBytes(new File(backup, "report.pdf").toPath()));
        assertTrue(pdf.exists());
        assertEquals("File copied successfully!", ShadowToast.getTextOfLatestToast());

        popup(activity, "notes.txt", "Move");
        chooseFolder(backup);
        waitForList(activity, "report.pdf");
        // The moved notes.txt keeps its 20 bytes, the source is removed, and the deleted flag is
        // set.
        assertEquals(20, new File(backup, "notes.txt").length());
        assertFalse(new File(card, "notes.txt").exists());
        assertTrue(AppConstants.is_file_deleted);
        // removeCard deletes only the card, so this folder is removed here.
        PhoneHost.deleteTree(backup);

        // Into the folder that holds it, the file is kept whole.
        ShadowEnvironment.setExternalStorageDirectory(pdf.getParentFile().toPath());
        popup(activity, "report.pdf", "Move");
        chooseFolder(pdf.getParentFile());
        assertArrayEquals("report body".getBytes(), Files.readAllBytes(pdf.toPath()));
        // The attempt ends with the error toast rather than a success message.
        assertEquals("Some error occur in process!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void multiSelect_deletesEverySelectedFile() throws Exception {
        write("a.pdf", 10);
        write("b.txt", 10);
        write("c.zip", 10);
        ExternalOtherFilesActivity activity = open("a.pdf", "b.txt", "c.zip");

        // A long press starts the action mode with a.pdf selected; while the mode lasts, a plain
        // tap adds a row, giving 2 selected.
        row(activity, "a.pdf").performLongClick();
        row(activity, "b.txt").performClick();
        ActionMode mode = ReflectionHelpers.getField(activity, "mActionMode");
        assertEquals("2 selected", mode.getTitle().toString());

        // With no grant, the delete item asks for it first.
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        idle();
        assertEquals(app.getString(R.string.needs_access), ((TextView) latestDialog().findViewById(R.id.dialog_sd_access_txt_header)).getText().toString());
        // Declining access ends the delete with every file still in place.
        clickInDialog(R.id.dialog_sd_access_btn_no);
        assertTrue(new File(card, "a.pdf").exists());

        saveGrant();
        // With the grant saved, the same menu item deletes both selected files at once.
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        waitForList(activity, "c.zip");
        assertEquals("2 item deleted successfully!", ShadowToast.getTextOfLatestToast());
        // The action mode ends after the delete, and its field is cleared.
        assertNull(ReflectionHelpers.getField(activity, "mActionMode"));
    }

    @Test
    public void deselectingTheLastRow_endsTheActionMode() throws Exception {
        write("a.pdf", 10);
        ExternalOtherFilesActivity activity = open("a.pdf");
        row(activity, "a.pdf").performLongClick();
        assertEquals(1, activity.other_files_adapter.getSelectedCount());
        // Tapping the only selected row deselects it, and with zero selected the action mode ends.
        row(activity, "a.pdf").performClick();
        assertNull(ReflectionHelpers.getField(activity, "mActionMode"));
        assertEquals(0, activity.other_files_adapter.getSelectedCount());
    }

    @Test
    public void backAfterAChange_restartsTheManageScreen() throws Exception {
        write("a.pdf", 10);
        saveGrant();
        // The manage screen is opened first, so that one exists for the back action to replace.
        ExternalSDCardManageActivity manage = openManageScreen();
        ExternalOtherFilesActivity activity = open("a.pdf");
        popup(activity, "a.pdf", "Delete");
        clickInDialog(R.id.dialog_conform_btn_yes);
        waitForList(activity);

        activity.onBackPressed();
        // Back after a delete finishes the old manage screen, starts a new one and clears the
        // deleted flag.
        assertTrue(manage.isFinishing());
        assertEquals(ExternalSDCardManageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppConstants.is_file_deleted);
    }

    @Test
    public void backWithoutAChange_goesThroughTheInterstitial() throws Exception {
        // Cleared first, so the check below proves that this screen set it.
        EUGeneralHelper.is_show_interstitial_ad = false;
        ExternalOtherFilesActivity activity = open();
        // The interstitial stand-in's load failed, which the screen heard.
        assertTrue(EUGeneralHelper.is_show_interstitial_ad);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // With no ad to show, back finishes the screen and starts nothing else.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
