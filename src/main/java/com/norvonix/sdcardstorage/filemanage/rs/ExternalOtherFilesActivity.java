/*
 * Finds document-like files under the external SD card path and shows them in a two-column grid,
 * where the user can open, share, rename, delete, copy or move them. A scan walks the card
 * recursively and collects files by extension. It builds one row record per file and posts the
 * list to a main-looper handler, which installs a fresh adapter. A tap or a row's popup stores the
 * chosen file in the shared fields other_file, file_name and file_path, and the action methods
 * read the file from there. Rename, delete and the copy source are reached through a document tree
 * URI saved in FastSave preferences. When none is saved, a dialog asks the user to pick the tree,
 * and onActivityResult saves it and replays a pending delete or rename. Changes that alter the
 * list trigger a rescan and set shared flags that make back navigation rebuild the card management
 * screen.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.norvonix.sdcardstorage.filemanage.rs.adapters.GenericAdapter;
import com.norvonix.sdcardstorage.filemanage.rs.adapters.InstanceHandler;
import com.norvonix.sdcardstorage.filemanage.rs.adapters.OtherFilesAdapter;
import com.norvonix.sdcardstorage.filemanage.rs.adapters.ToolbarActionModeCallback;
import com.norvonix.sdcardstorage.filemanage.rs.appads.AdNetworkClass;
import com.norvonix.sdcardstorage.filemanage.rs.appads.MyInterstitialAdsManager;
import com.norvonix.sdcardstorage.filemanage.rs.classes.OtherFilesData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;

public class ExternalOtherFilesActivity extends AppCompatActivity {

    /**
     * Set in setView and read by onListItemSelect to start the action mode. Other screens can
     * reach this instance through it while it is alive.
     */
    public static ExternalOtherFilesActivity external_files_activity = null;
    RecyclerView recycler_files;
    LottieAnimationView lottie_circular_view;

    /**
     * Rows the adapter shows. It is changed only in the handler's case 0, on the main looper, and
     * the adapter holds this same list.
     */
    ArrayList<OtherFilesData> array_files = new ArrayList<>();
    /**
     * Accumulator that SearchExternalOtherFiles fills during a scan. It is cleared at the start of
     * each scan so that results do not pile up across reloads.
     */
    ArrayList<File> array_other_files = new ArrayList<>();

    OtherFilesAdapter other_files_adapter;
    TextView txt_no_data;

    /**
     * The file the last tap or popup refers to, together with file_name and file_path. Open,
     * share, rename, delete, copy and move all act on this one file rather than taking it as a
     * parameter.
     */
    File other_file;
    String file_name = "";
    String file_path = "";
    /**
     * Holds the pending action, one of the ACTION_ values below. CopyPasteFile reads it to tell a
     * copy from a move, and onActivityResult reads it to replay a delete or rename once SD access
     * has been granted.
     */
    String action_name = "";
    /**
     * Keeps the typed name across the SD access request, so that onActivityResult can still rename
     * the file after the dialog and the picker have closed.
     */
    String newFileName = "";

    /**
     * These tags are compared with equalsIgnoreCase against action_name. Only their distinctness
     * matters, not their text.
     */
    String ACTION_DELETE = "delete_file";
    String ACTION_RENAME = "rename_file";
    String ACTION_COPY_PASTE = "copy_paste_file";
    String ACTION_MOVE = "move_file";

    MyInterstitialAdsManager interstitialAdManager;
    /**
     * Reused by DeleteMultipleFiles and cleared at each call. It can hold null entries for rows
     * whose document lookup failed.
     */
    ArrayList<DocumentFile> array_document_files = new ArrayList<>();
    /**
     * Non-null only while multi-selection is active. Row taps check it to choose between toggling
     * a selection and opening the file.
     */
    private ActionMode mActionMode;


    /**
     * Receives scan results on the main thread. Message 0 carries the built row list in obj, and
     * message 99 signals a failed scan; both hide the progress animation.
     */
    private Handler data_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The scan's list replaces the shown one here, on the UI thread that the
                    // adapter reads it from.
                    array_files.clear();
                    array_files.addAll((ArrayList<OtherFilesData>) msg.obj);
                    if (array_files.size() > 0) {
                        txt_no_data.setVisibility(View.GONE);
                        // A new adapter is built on every load, so any selection held by the
                        // previous adapter is dropped along with it. The overrides route row taps
                        // and popup-button taps back into this activity.
                        other_files_adapter = new OtherFilesAdapter(ExternalOtherFilesActivity.this, array_files) {
                            @Override
                            public void onOtherFileAdapterClickItem(int position, View view) {

                                if (view.getId() == R.id.row_file_rel_main) {
                                    if (mActionMode != null) {
                                        onListItemSelect(position);
                                    } else {
                                        // The tapped row's title and path become the current file,
                                        // and the file is then opened with an external viewer.
                                        file_name = array_files.get(position).file_title.trim();
                                        file_path = array_files.get(position).file_path.trim();
                                        other_file = new File(file_path);
                                        OpenSelectedFile();
                                    }
                                }
                                if (view.getId() == R.id.row_file_img_more_popup) {
                                    file_name = array_files.get(position).file_title.trim();
                                    file_path = array_files.get(position).file_path.trim();
                                    other_file = new File(file_path);
                                    OpenPopupMenu(view);

                                }
                            }

                            @Override
                            public void onOtherFileAdapterLongClick(int position, View view) {
                                if (view.getId() == R.id.row_file_rel_main) {
                                    // Toggles like a tap in the action mode: the mode starts with
                                    // the first selected item and ends when none is left.
                                    onListItemSelect(position);
                                }
                            }
                        };
                        recycler_files.setAdapter(other_files_adapter);
                    } else {
                        txt_no_data.setVisibility(View.VISIBLE);
                    }
                    HideLottieView();
                    break;
                // On failure the previous rows stay in place, and only the spinner is hidden.
                case 99:
                    HideLottieView();
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();
    }

    private void setView() {
        setContentView(R.layout.actviity_other_files);
        EUGeneralHelper.is_show_open_ad = true;
        external_files_activity = this;
        setUpActionBar();
        txt_no_data = findViewById(R.id.lbl_no_files);
        txt_no_data.setVisibility(View.GONE);
        lottie_circular_view = findViewById(R.id.lottie_animation_view);
        HideLottieView();

        recycler_files = findViewById(R.id.files_recycler_data);
        // Two columns of rows, scrolling vertically.
        GridLayoutManager grid_layout_manager = new GridLayoutManager(getApplicationContext(), 2);
        grid_layout_manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_files.setLayoutManager(grid_layout_manager);
        recycler_files.setHasFixedSize(true);
        recycler_files.setItemAnimator(new DefaultItemAnimator());

        GetFilesData();

    }

    /**
     * Rescans the card and refreshes the grid. It is called on first load and again after a
     * delete, move or rename. The scan's results reach the UI only through data_handler messages,
     * never by touching array_files directly.
     */
    public void GetFilesData() {
        AppBgTask asyncTask = new AppBgTask(this) {
            @Override
            public void onPreExecute() {
                // The mode is finished and the reference dropped before a reload, so taps on the
                // new adapter open files, and no selection of the old list acts on the new one.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                setNullToActionMode();
                ShowLottieView();
            }

            @Override
            public void doInBackground() {
                try {
                    // The found files are cleared before each scan, and the rows are built into a
                    // new list, so a reload after delete, rename or move replaces the contents
                    // instead of appending to them, and the shown list is not touched here.
                    array_other_files.clear();
                    ArrayList<OtherFilesData> scanned_files = new ArrayList<>();
                    // The scan root comes from the shared AppConstants path, trimmed of
                    // surrounding spaces.
                    File external_sd_dir = new File(AppConstants.external_sd_card_path.trim());

                    SearchExternalOtherFiles(external_sd_dir);
                    for (int i = 0; i < array_other_files.size(); i++) {
                        File current_file = array_other_files.get(i);
                        String file_name = current_file.getName().trim();
                        String file_path = current_file.getAbsolutePath().trim();
                        long file_size = current_file.length();

                        OtherFilesData other_data = new OtherFilesData();
                        // file_id is the row's index in this scan, so ids are reassigned from 0 on
                        // every reload and do not stay with a file.
                        other_data.file_id = i;
                        other_data.file_title = file_name;
                        other_data.file_path = file_path;
                        other_data.file_size = AppConstants.GetFileSizeString(file_size);
                        scanned_files.add(other_data);
                    }
                    // The new list travels as the message object and is copied into array_files on
                    // the main looper.
                    data_handler.sendMessage(data_handler.obtainMessage(0, scanned_files));
                } catch (Exception e) {
                    e.printStackTrace();
                    data_handler.sendMessage(data_handler.obtainMessage(99));
                }
            }

            @Override
            public void onPostExecute() {
                HideLottieView();
            }
        };
        asyncTask.execute();
    }

    /**
     * Depth-first walk that appends every matching file to array_other_files. Subfolders are
     * searched as they are met in the listing, so the order of results follows the directory
     * listing order at each level.
     */
    public void SearchExternalOtherFiles(File dir) {
        // listFiles returns null for a folder that cannot be read or for a path that is not a
        // folder. Such an entry is skipped with no error.
        File listFile[] = dir.listFiles();
        if (listFile != null) {

            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    SearchExternalOtherFiles(listFile[i]);
                } else {
                    // The name is lowercased before the suffix test, so for example "Report.PDF"
                    // becomes "report.pdf" and matches ".pdf".
                    String file_name = listFile[i].getName().trim().toLowerCase();

                    if (file_name.endsWith(".pdf")
                            || file_name.endsWith(".epub")
                            || file_name.endsWith(".doc")
                            || file_name.endsWith(".ppt")
                            || file_name.endsWith(".xls")
                            || file_name.endsWith(".txt")
                            || file_name.endsWith(".zip")
                            || file_name.endsWith(".xml")
                            || file_name.endsWith(".docx")
                            || file_name.endsWith(".xhtml")
                            || file_name.endsWith(".html")
                            || file_name.endsWith(".htm")
                            || file_name.endsWith(".odt")
                            || file_name.endsWith(".ods")
                            || file_name.endsWith(".pps")
                            || file_name.endsWith(".odp")
                            || file_name.endsWith(".pptx")
                            || file_name.endsWith(".xlsx")
                            || file_name.endsWith(".rtf")
                            || file_name.endsWith(".cer")
                            || file_name.endsWith(".css")
                            || file_name.endsWith(".rss")
                            || file_name.endsWith(".tex")
                            || file_name.endsWith(".rar")
                            || file_name.endsWith(".deb")
                            || file_name.endsWith(".tar")
                            || file_name.endsWith(".csv")
                            || file_name.endsWith(".mdb")
                            || file_name.endsWith(".apk")
                            || file_name.endsWith(".c")
                            || file_name.endsWith(".cpp")
                            || file_name.endsWith(".h")
                            || file_name.endsWith(".java")
                            || file_name.endsWith(".cur")
                            || file_name.endsWith(".ico")
                            || file_name.endsWith(".msi")) {
                        array_other_files.add(listFile[i]);
                    }
                }
            }
            // The shared static field refers to this same list object, not a copy, and it is
            // reassigned at every level of the recursion.
            AppConstants.selected_other_files_array = array_other_files;
        }
    }

    /**
     * Shows the per-file menu anchored at the tapped button. Each entry acts on the current file
     * that was set just before this call.
     */
    private void OpenPopupMenu(View img_popup) {
        PopupMenu popup = new PopupMenu(this, img_popup);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        insertMenuItemIcons(this, popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_menu_action_open) {
                    OpenSelectedFile();
                } else if (item.getItemId() == R.id.popup_menu_action_rename) {
                    action_name = ACTION_RENAME;
                    RenameProcess();
                } else if (item.getItemId() == R.id.popup_menu_action_share) {
                    ShareOtherFile();
                } else if (item.getItemId() == R.id.popup_menu_action_delete) {
                    action_name = ACTION_DELETE;
                    DeleteProcess();
                } else if (item.getItemId() == R.id.popup_menu_action_copy_paste) {
                    // Copy and move both open the same folder chooser. After copying,
                    // CopyPasteFile checks action_name to decide whether the source should also be
                    // deleted.
                    action_name = ACTION_COPY_PASTE;
                    DirectoryChooserDialog();
                } else if (item.getItemId() == R.id.popup_menu_action_move) {
                    action_name = ACTION_MOVE;
                    DirectoryChooserDialog();
                }
                return true;
            }
        });
        popup.show();
    }

    private void DirectoryChooserDialog() {
        // The filter limits the chooser to folders, and the path of the chosen folder is passed on
        // to CopyPasteProcess.
        ChooserDialog directory_dialog = new ChooserDialog(this, R.style.FileChooserStyle)
                .withResources(R.string.title_choose_folder, R.string.title_choose, R.string.dialog_cancel)
                .withOptionResources(R.string.option_create_folder, R.string.options_delete, R.string.new_folder_cancel, R.string.new_folder_ok)
                .withFilter(true, false, new String[]{})
                .disableTitle(false)
                .enableOptions(true)
                .titleFollowsDir(true)
                .displayPath(true)
                .enableDpad(false)
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        CopyPasteProcess(path);
                    }
                });
        directory_dialog.build();
        directory_dialog.show();
    }

    /**
     * Copies only once a tree URI has been saved. Otherwise it opens the access dialog for the
     * current file's path.
     */
    private void CopyPasteProcess(String chosen_path) {
        FastSave sharedPrefs = FastSave.getInstance();
        String grant_sd_card_access_uri = sharedPrefs.getString(AppConstants.grant_sd_card_access, "");
        // An empty saved value means no tree has been granted yet, because FastSave returns the ""
        // default when the key is missing.
        if (grant_sd_card_access_uri.length() == 0 || grant_sd_card_access_uri.equalsIgnoreCase("") || grant_sd_card_access_uri == null) {
            ExternalSDCardGrantDialog(other_file.getAbsolutePath().trim());
        } else {
            CopyPasteFile(chosen_path, Uri.parse(grant_sd_card_access_uri));
        }
    }

    /**
     * Reads the source through the granted document tree and writes it with plain file I/O into a
     * file of the same name inside the chosen folder. A file of that name already there is
     * truncated and overwritten.
     */
    private void CopyPasteFile(String copy_path, Uri treeUri) {
        if (other_file.exists()) {
            File copy_file = new File(copy_path.trim());

            DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);
            // The path is split on "/". For a path of the form /storage/VOL/Docs/a.pdf this gives
            // "", "storage", "VOL", "Docs" and "a.pdf", so the lookup below begins at "Docs", one
            // level under the tree root.
            String[] access_path_array = other_file.getAbsolutePath().split("\\/");

            for (int i = 3; i < access_path_array.length; i++) {
                if (pickedDir != null) {
                    pickedDir = pickedDir.findFile(access_path_array[i]);
                }
            }

            if (pickedDir != null) {
                try {
                    if (pickedDir.exists()) {
                        // The destination name is taken from the found document, which is the same
                        // name the source file has on the card.
                        String file_name = pickedDir.getName().trim();
                        Log.e("Copy File", "Copy File :-" + file_name);
                        File destFile = new File(copy_file.getAbsolutePath(), file_name);
                        // The folder that holds the file would have it emptied by the stream below,
                        // and a move would then delete it.
                        if (destFile.getCanonicalFile().equals(other_file.getCanonicalFile())) {
                            throw new IOException("The file is already in this folder");
                        }
                        if (!destFile.exists()) {
                            destFile.createNewFile();
                        }

                        // Both streams are closed when the copy ends, also on a read or write error.
                        try (InputStream in = getContentResolver().openInputStream(pickedDir.getUri());
                             FileOutputStream out = new FileOutputStream(destFile)) {

                            // Copies in chunks of up to 1024 bytes. A 2500-byte file, for example,
                            // is read as 1024, 1024 and 452 bytes until read returns -1.
                            byte[] b = new byte[1024];
                            for (int read; (read = in.read(b)) != -1; ) {
                                Log.e("File Read :", String.valueOf(read));
                                out.write(b, 0, read);
                            }
                        }
                    }

                    // A copy leaves the list unchanged, so the deleted flag is cleared and no
                    // rescan is started.
                    if (action_name.equalsIgnoreCase(ACTION_COPY_PASTE)) {
                        EUGeneralClass.ShowSuccessToast(ExternalOtherFilesActivity.this, "File copied successfully!");
                        AppConstants.is_file_deleted = false;
                    } else if (action_name.equalsIgnoreCase(ACTION_MOVE)) {
                        // Move is copy followed by deleting the source document. The list is then
                        // reloaded because the file has left this view. A source that stays is an
                        // error.
                        if (!pickedDir.delete()) {
                            throw new IOException("The source file was not deleted");
                        }
                        EUGeneralClass.ShowSuccessToast(ExternalOtherFilesActivity.this, "File moved to selected folder successfully!");
                        GetFilesData();
                        AppConstants.is_file_deleted = true;
                    }

                } catch (Exception e) {
                    EUGeneralClass.ShowErrorToast(ExternalOtherFilesActivity.this, "Some error occur in process!");
                }
            }
        }
    }

    /**
     * Puts each item's icon inside its title text, but only when at least one item has an icon.
     * Items without one then get a transparent placeholder so that all the titles line up.
     */
    public static void insertMenuItemIcons(Context context, PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();

        if (hasIcon(menu)) {
            for (int i = 0; i < menu.size(); i++) {
                insertMenuItemIcon(context, menu.getItem(i));
            }
        }
    }

    private static boolean hasIcon(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the icon at the size given by the menu_item_icon_size dimension and embeds it as an
     * ImageSpan.
     */
    private static void insertMenuItemIcon(Context context, MenuItem menuItem) {
        Drawable icon = menuItem.getIcon();

        if (icon == null) {
            icon = new ColorDrawable(Color.TRANSPARENT);
        }
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.menu_item_icon_size);
        icon.setBounds(0, 0, iconSize, iconSize);

        ImageSpan span = new ImageSpan(icon);

        // The title is prefixed with seven spaces and the span covers index 1 to 2. "Open", for
        // example, becomes "       Open" with the icon drawn over its second character.
        SpannableStringBuilder spannedTitle = new SpannableStringBuilder("       " + menuItem.getTitle());
        spannedTitle.setSpan(span, 1, 2, 0);

        menuItem.setTitle(spannedTitle);
        // The native icon is cleared so the item does not also show it beside the embedded one.
        menuItem.setIcon(null);
    }

    /**
     * Sends the current file to a share target chosen by the user. The MIME type is guessed from
     * the file name's extension.
     */
    private void ShareOtherFile() {
        String file_type = URLConnection.guessContentTypeFromName(file_name.trim());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(file_type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The stream is passed as a file provider content URI under the "<package>.provider"
        // authority, and the read grant flag lets the receiving app open it.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", other_file));
        startActivity(Intent.createChooser(intent, "Share File via"));
    }

    /**
     * Asks for a new name, pre-filled with the current file_name. The name is used as typed and
     * trimmed, including whatever extension the user leaves in it.
     */
    private void RenameProcess() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rename_file);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_rename_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_rename_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_rename_txt_header);
        EditText et_file_name = conform_dialog.findViewById(R.id.dialog_rename_et_file_name);
        et_file_name.setText(file_name.trim());

        String txt_yes = getResources().getString(R.string.lbl_dialog_btn_rename);
        String txt_no = getResources().getString(R.string.lbl_dialog_btn_cancel);
        btn_yes.setText(txt_yes);
        btn_no.setText(txt_no);
        txt_header.setText(getResources().getString(R.string.lbl_rename));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastSave sharedPrefs = FastSave.getInstance();
                String grant_sd_card_access_uri = sharedPrefs.getString(AppConstants.grant_sd_card_access, "");
                if (grant_sd_card_access_uri.length() == 0 || grant_sd_card_access_uri.equalsIgnoreCase("") || grant_sd_card_access_uri == null) {
                    // The name is stored before the access request, because the rename only
                    // happens later in onActivityResult.
                    newFileName = et_file_name.getText().toString().trim();
                    ExternalSDCardGrantDialog(other_file.getAbsolutePath().trim());
                } else {
                    newFileName = et_file_name.getText().toString().trim();
                    Uri externalUri = Uri.parse(grant_sd_card_access_uri);
                    RenameDocumentFile(externalUri, newFileName);
                }
                // The dialog closes on either branch, before any rename or access request has
                // finished.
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

    /**
     * Renames the current file inside the granted tree. Success sets the shared renamed flag and
     * starts a rescan so the grid shows the new name.
     */
    private void RenameDocumentFile(Uri treeUri, String new_file_name) {
        if (other_file.exists()) {
            DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);
            String[] access_path_array = other_file.getAbsolutePath().split("\\/");

            // Same descent as in CopyPasteFile: segments from index 3 onward are looked up one
            // level at a time under the granted tree, so pickedDir ends as the document for
            // other_file itself. If any lookup or the rename fails, no success is shown.
            for (int i = 3; i < access_path_array.length; i++) {
                if (pickedDir != null) {
                    pickedDir = pickedDir.findFile(access_path_array[i]);
                }
            }
            if (pickedDir != null && pickedDir.renameTo(new_file_name)) {
                EUGeneralClass.ShowSuccessToast(ExternalOtherFilesActivity.this, "File renamed successfully!");
                AppConstants.is_file_renamed = true;
                GetFilesData();
            }
        }
    }

    /**
     * Confirms before deleting the current file. Confirming deletes through the saved tree, or
     * asks for access first when no tree has been saved.
     */
    private void DeleteProcess() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        String txt_yes = getResources().getString(R.string.lbl_dialog_btn_delete);
        String txt_no = getResources().getString(R.string.lbl_dialog_btn_cancel);
        btn_yes.setText(txt_yes);
        btn_no.setText(txt_no);
        txt_header.setText(getResources().getString(R.string.lbl_delete));
        txt_message.setText("Are you sure you want to delete this file?");
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastSave sharedPrefs = FastSave.getInstance();
                String grant_sd_card_access_uri = sharedPrefs.getString(AppConstants.grant_sd_card_access, "");
                if (grant_sd_card_access_uri.length() == 0 || grant_sd_card_access_uri.equalsIgnoreCase("") || grant_sd_card_access_uri == null) {
                    // action_name is already ACTION_DELETE here, so onActivityResult deletes the
                    // file once access is granted.
                    ExternalSDCardGrantDialog(other_file.getAbsolutePath().trim());
                } else {
                    Uri externalUri = Uri.parse(grant_sd_card_access_uri);
                    DeleteFile(externalUri);
                }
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

    /**
     * Explains that write access to the card is needed, with file_path inserted into the message
     * text, and on Open starts the system tree picker. The dialog only starts the request; the
     * pick result arrives in onActivityResult.
     */
    public void ExternalSDCardGrantDialog(String file_path) {
        final Dialog sd_access_dialog = new Dialog(this, R.style.TransparentBackground);
        sd_access_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sd_access_dialog.setContentView(R.layout.dialog_sd_card_access);
        TextView txt_header = sd_access_dialog.findViewById(R.id.dialog_sd_access_txt_header);
        TextView txt_message = sd_access_dialog.findViewById(R.id.dialog_sd_access_txt_message);

        String yes_btn_txt = getResources().getString(R.string.lbl_open);
        String no_btn_txt = getResources().getString(R.string.lbl_cancel);
        ImageView img_process = sd_access_dialog.findViewById(R.id.dialog_sd_access_img_process);
        img_process.setImageResource(R.drawable.sd_operate_step);

        Button btn_yes = sd_access_dialog.findViewById(R.id.dialog_sd_access_btn_yes);
        Button btn_no = sd_access_dialog.findViewById(R.id.dialog_sd_access_btn_no);
        btn_yes.setText(yes_btn_txt);
        btn_no.setText(no_btn_txt);
        String header = getResources().getString(R.string.needs_access);
        String msg = getResources().getString(R.string.needs_access_summary) + file_path + " " + getResources().getString(R.string.needs_access_summary1);

        txt_header.setText(header);
        txt_message.setText(msg);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker returns the chosen tree URI, which is matched back to this request by
                // STORAGE_ACCESS_CODE.
                Intent open_intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(open_intent, AppConstants.STORAGE_ACCESS_CODE);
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


    /**
     * Handles the tree picker's result. An accepted tree is saved and a pending delete or rename
     * is carried out. Any other action, and a cancelled pick, end here with nothing else done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == AppConstants.STORAGE_ACCESS_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri root_uri = resultData.getData();
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                grantUriPermission(getPackageName(), root_uri, takeFlags);
                // Taking the persistable permission keeps access to the tree after restarts, which
                // is what lets later actions skip the access dialog.
                getContentResolver().takePersistableUriPermission(root_uri, takeFlags);
                // Save External uri...
                if (root_uri != null) {
                    FastSave.getInstance().saveString(AppConstants.grant_sd_card_access, root_uri.toString());
                    // The pending action is replayed with the new tree, so the user does not have
                    // to start the delete or rename again.
                    if (action_name.equalsIgnoreCase(ACTION_DELETE)) {
                        DeleteFile(root_uri);
                    } else if (action_name.equalsIgnoreCase(ACTION_RENAME)) {
                        RenameDocumentFile(root_uri, newFileName);
                    }
                }
            }
        }
    }

    /**
     * Deletes the current file through the granted tree. On success the list is rescanned and the
     * shared deleted flag is set, which back navigation later reads.
     */
    public void DeleteFile(Uri treeUri) {
        if (other_file.exists()) {
            DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);
            String[] access_path_array = other_file.getAbsolutePath().split("\\/");

            // Same index-3 descent as the copy and rename paths. A missing segment leaves
            // pickedDir null, and then, as when the delete fails, no toast or reload happens.
            for (int i = 3; i < access_path_array.length; i++) {
                if (pickedDir != null) {
                    pickedDir = pickedDir.findFile(access_path_array[i]);
                }
            }
            if (pickedDir != null && pickedDir.delete()) {
                EUGeneralClass.ShowSuccessToast(ExternalOtherFilesActivity.this, "File deleted successfully!");
                GetFilesData();
                AppConstants.is_file_deleted = true;
            }
        }
    }

    /**
     * Opens the current file in any app that handles ACTION_VIEW for its type. When no such app is
     * installed, an error toast is shown instead.
     */
    public void OpenSelectedFile() {
        try {

            // Every scanned name ends with one of the listed extensions, so a dot is present for
            // rows that came from the scan.
            String extension = file_name.substring(file_name.lastIndexOf("."));

            // The viewer gets the file provider's content URI with a read grant. Its type is
            // derived from the extension via getMimeType.
            Uri FileURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", other_file);
            Intent ViewIntent = new Intent(Intent.ACTION_VIEW);
            ViewIntent.setDataAndType(FileURI, getMimeType(FileURI));
            ViewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(ViewIntent);

        } catch (ActivityNotFoundException e) {
            EUGeneralClass.ShowErrorToast(ExternalOtherFilesActivity.this, "There is no supported application for open this file!");
        }
    }

    /**
     * For content URIs the type comes from the content resolver; for other URIs it is looked up
     * from the lowercased extension in the URL. A file provider URI has the content scheme, so it
     * takes the first branch.
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Deletes every selected row through the saved tree, then finishes the given action mode and
     * rescans.
     */
    public void DeleteMultipleFiles(ActionMode mode, int cntChoice, SparseBooleanArray sparseBooleanArray) {
        FastSave sharedPrefs = FastSave.getInstance();
        String grant_sd_card_access_uri = sharedPrefs.getString(AppConstants.grant_sd_card_access, "");
        Uri externalUri = Uri.parse(grant_sd_card_access_uri);
        array_document_files.clear();
        // Walks the selection from the end. keyAt gives an adapter position, and only entries
        // whose value is true are collected.
        for (int i = sparseBooleanArray.size() - 1; i >= 0; i--) {
            if (sparseBooleanArray.valueAt(i)) {

                String filePath = other_files_adapter.getItem(sparseBooleanArray.keyAt(i)).file_path.trim();
                DocumentFile pickedDir = DocumentFile.fromTreeUri(this, externalUri);
                String[] access_path_array = filePath.split("\\/");
                for (int j = 3; j < access_path_array.length; j++) {
                    if (pickedDir != null) {
                        pickedDir = pickedDir.findFile(access_path_array[j]);
                    }
                }
                // A failed lookup adds null here; such entries are skipped at delete time but
                // still count toward the size test below.
                array_document_files.add(pickedDir);
            }
        }
        Log.e("Delete Files :", "Delete Files Size :-" + array_document_files.size());
        if (array_document_files.size() > 0) {
            for (int i = 0; i < array_document_files.size(); i++) {
                DocumentFile df_file = array_document_files.get(i);
                if (df_file != null) {
                    df_file.delete();
                }
            }

            // The toast reports the number of selected ids, not how many deletes actually
            // succeeded.
            int selected_items_count = other_files_adapter.getSelectedIds().size();
            EUGeneralClass.ShowSuccessToast(ExternalOtherFilesActivity.this, selected_items_count + " item deleted successfully!");
            mode.finish();
            mode = null;
            GetFilesData();
            AppConstants.is_file_deleted = true;
        } else {
            mode.finish();
        }
    }

    /**
     * Toggles one row and keeps the action mode in step with the selection count. For example, a
     * first long-press on row 2 makes the count 1 and starts the mode titled "1 selected"; tapping
     * row 2 again makes it 0 and ends the mode.
     */
    private void onListItemSelect(int position) {
        other_files_adapter.toggleSelection(position);
        boolean hasCheckedItems = other_files_adapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = external_files_activity.startSupportActionMode(new ToolbarActionModeCallback(ExternalOtherFilesActivity.this, new GenericAdapter<RecyclerView.Adapter>(other_files_adapter), new InstanceHandler<AppCompatActivity>(external_files_activity)));
        else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
            mActionMode = null;
        }

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(other_files_adapter.getSelectedCount()) + " selected");
    }


    /**
     * Drops the reference without finishing the mode. GetFilesData finishes the mode first and
     * only then calls this.
     */
    public void setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode = null;
        }
    }

    /**
     * Both helpers guard against a null view, because HideLottieView can run from the handler or
     * from onPostExecute.
     */
    private void ShowLottieView() {
        if (lottie_circular_view != null) {
            lottie_circular_view.setVisibility(View.VISIBLE);
        }
    }

    private void HideLottieView() {
        if (lottie_circular_view != null) {
            lottie_circular_view.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar shows its own title view, so the default action bar title is turned off. Up
     * navigation is enabled and handled in onOptionsItemSelected.
     */
    private void setUpActionBar() {
        Toolbar toolbar_actionbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_header_files));
        setSupportActionBar(toolbar_actionbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_select = item.getItemId();
        // Up is handled exactly like the system back button, including the restart and ad logic in
        // onBackPressed.
        if (id_select == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The ads are set up again on every resume, so a new interstitial manager replaces the
        // previous one each time the screen comes back.
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
        LoadInterstitialAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ll_ad_main = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ll_ad_main);
    }

    /**
     * A successfully shown interstitial closes this screen through BackScreen; on failure only the
     * shared flag is set.
     */
    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
                EUGeneralHelper.is_show_interstitial_ad = false;
            }

            @Override
            public void onFailedInterstitialAd() {
                EUGeneralHelper.is_show_interstitial_ad = true;
            }
        };
    }

    /**
     * If a file was deleted, moved or renamed, the card management screen is rebuilt so it does
     * not show stale contents. Otherwise the interstitial manager is asked to show its ad, or the
     * screen closes directly when no manager exists, and then the default back handling runs.
     */
    @Override
    public void onBackPressed() {

        if (AppConstants.is_file_deleted || AppConstants.is_file_renamed) {
            RestartMainScreen();
        } else {
            if (interstitialAdManager != null) {
                interstitialAdManager.ShowInterstitialAd(this);
            } else {
                BackScreen();
                EUGeneralHelper.is_show_interstitial_ad = true;
            }
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Finishes the running management screen if there is one, starts a fresh instance and closes
     * this screen. It then clears both flags so that a later back press does not restart the
     * screen again.
     */
    private void RestartMainScreen() {
        if (ExternalSDCardManageActivity.external_manage_activity != null) {
            ExternalSDCardManageActivity.external_manage_activity.finish();
        }
        Intent intent = new Intent(ExternalOtherFilesActivity.this, ExternalSDCardManageActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
        AppConstants.is_file_renamed = false;
        AppConstants.is_file_deleted = false;
    }

    /**
     * Closes the screen with no transition animation and sets the shared open-ad flag to true.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is dropped with the screen, so it keeps no finished view tree.
        if (external_files_activity == this) {
            external_files_activity = null;
        }
    }
}
