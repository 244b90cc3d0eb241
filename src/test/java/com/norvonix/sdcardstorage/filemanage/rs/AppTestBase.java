/*
 * Base for the app's screen tests. Each test gets a fresh card folder that the documents provider
 * exposes as a tree URI, has the app's static state reset before it runs, and has the card deleted
 * after it. Helpers open the manage screen once its four category rows are drawn, drive popups and
 * dialogs, answer the grant picker with the card's tree URI, and collect a view's texts. Most
 * helpers run the main looper, so posted work is done before the next assertion.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ShadowDocumentsProvider;
import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import phonehost.PhoneHost;

/**
 * A phone with an SD card folder under /tmp, the documents provider and media info, and the
 * app's shared state as a fresh start has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public abstract class AppTestBase {

    protected Application app;
    protected File card;
    protected Uri tree_uri;

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        card = PhoneHost.newCard();
        // The returned tree URI is what saveGrant stores and what grantThroughPicker hands back as
        // the picker's answer.
        tree_uri = PhoneHost.insert(card, true);
        // Static fields are reset so that no test sees a card path, a delete or rename flag, or a
        // manage screen left behind by an earlier test.
        AppConstants.external_sd_card_path = "";
        AppConstants.is_file_deleted = false;
        AppConstants.is_file_renamed = false;
        ExternalSDCardManageActivity.external_manage_activity = null;
    }

    @After
    public void removeCard() {
        PhoneHost.deleteTree(card);
    }

    protected File write(String relative_path, int size) throws Exception {
        return PhoneHost.write(card, relative_path, size);
    }

    protected void saveGrant() {
        // Stores the card's tree URI under the grant key, as if access had already been granted,
        // so file actions go ahead without the access dialog.
        FastSave.getInstance().saveString(AppConstants.grant_sd_card_access, tree_uri.toString());
    }

    /** The manage screen on the card, once its scan is shown. */
    protected ExternalSDCardManageActivity openManageScreen() {
        // Set before the activity is built, so that its scan runs on this card.
        AppConstants.external_sd_card_path = card.getAbsolutePath();
        ExternalSDCardManageActivity activity = Robolectric.buildActivity(ExternalSDCardManageActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.manage_recycler_categories);
        // Four rows (images, audios, videos and other files); once they are drawn, the scan result
        // is on screen.
        PhoneHost.waitFor(() -> rows.getChildCount() == 4);
        return activity;
    }

    /** Taps a manage row, picks a file in its popup, and answers the viewer it starts. */
    protected Intent pick(ExternalSDCardManageActivity manage, int row, String file_name) {
        RecyclerView rows = manage.findViewById(R.id.manage_recycler_categories);
        rows.getChildAt(row).performClick();
        clickPopupItem(file_name);
        // The viewer itself is not run; its start intent is returned so the test can inspect it or
        // send a result back.
        return shadowOf(manage).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void clickPopupItem(String title) {
        idle();
        // The popup's content is either a view that holds a list with android.R.id.list or the
        // ListView itself; the second lookup covers the latter case.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        if (list == null) {
            list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by trimmed text; the first match is clicked, and a missing title
            // fails the test.
            if (list.getAdapter().getItem(i).toString().trim().equals(title)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No popup item " + title);
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    protected static void clickInDialog(int button_id) {
        latestDialog().findViewById(button_id).performClick();
        idle();
    }

    /** In the grant dialog, opens the tree picker and answers it with the card's root; the grant is saved. */
    protected void grantThroughPicker(Activity activity) {
        TextView header = latestDialog().findViewById(R.id.dialog_sd_access_txt_header);
        assertEquals(app.getString(R.string.needs_access), header.getText().toString());
        clickInDialog(R.id.dialog_sd_access_btn_yes);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Answers the picker as a user would, with the card's root tree.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree_uri));
        idle();
        assertEquals(tree_uri.toString(), FastSave.getInstance().getString(AppConstants.grant_sd_card_access, ""));
    }

    protected static ArrayList<String> texts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        // Depth-first: a view's own text comes before its children's, and children come in order,
        // so a row's first texts follow its layout order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper now, so the work posted by a click is done
        // before the next check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
