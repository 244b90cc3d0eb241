// Stand-in for the phone's external-storage documents provider (authority
// com.android.externalstorage.documents), for runs and tests on Robolectric only: it maps the tree
// of the SD card's root folder, document ids "<volume>:<path below the root>", to the real files.
package com.android.externalstorage;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

public class SdCardDocumentsProvider extends DocumentsProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    private static File root;

    /** Registers the provider for the card at sd_card_root and answers the tree URI of its root. */
    public static Uri register(File sd_card_root) {
        root = sd_card_root;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(SdCardDocumentsProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, root.getName() + ":");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File fileOf(String document_id) throws FileNotFoundException {
        File file = new File(root, document_id.substring(document_id.indexOf(':') + 1));
        if (!document_id.startsWith(root.getName() + ":") || !file.exists()) {
            throw new FileNotFoundException("No document " + document_id);
        }
        return file;
    }

    private static String idOf(File file) {
        return root.getName() + ":" + root.toPath().relativize(file.toPath());
    }

    private static void addRow(MatrixCursor cursor, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        row.add(Document.COLUMN_DOCUMENT_ID, idOf(file));
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : mime == null ? "application/octet-stream" : mime);
        // Folders claim create support, but createDocument isn't overridden, so it throws
        // UnsupportedOperationException from the base class; the platform provider creates the
        // file.
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE));
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Only the root and document ids are filled; the platform provider also reports title,
        // flags and free space.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID});
        cursor.newRow().add(Root.COLUMN_ROOT_ID, root.getName()).add(Root.COLUMN_DOCUMENT_ID, root.getName() + ":");
        return cursor;
    }

    @Override
    public Cursor queryDocument(String document_id, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        addRow(cursor, fileOf(document_id));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parent_id, String[] projection, String sort_order) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] children = fileOf(parent_id).listFiles();
        for (File child : children == null ? new File[0] : children) {
            addRow(cursor, child);
        }
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parent_id, String document_id) {
        // Prefix test only: x:Music2 counts as a child of x:Music here, while the platform
        // provider checks folder containment.
        return document_id.startsWith(parent_id);
    }

    @Override
    public ParcelFileDescriptor openDocument(String document_id, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(document_id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public void deleteDocument(String document_id) throws FileNotFoundException {
        if (!deleteAll(fileOf(document_id))) {
            throw new IllegalStateException("Failed to delete " + document_id);
        }
    }

    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteAll(child);
        }
        return file.delete();
    }

    @Override
    public String renameDocument(String document_id, String display_name) throws FileNotFoundException {
        File file = fileOf(document_id);
        // The name is used as given; the platform provider first makes it a valid FAT name and
        // unique in its folder.
        File renamed = new File(file.getParentFile(), display_name);
        if (!file.renameTo(renamed)) {
            throw new IllegalStateException("Failed to rename " + document_id + " to " + display_name);
        }
        return idOf(renamed);
    }
}
