package picker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the document provider behind the system file picker (ACTION_GET_CONTENT), which
 * Robolectric lacks: add(file, displayName) offers a file under the display name the provider
 * reports and returns its content uri; query gives DISPLAY_NAME and SIZE, openFile opens the file.
 * Register with Robolectric.setupContentProvider(PickedDocuments.class, PickedDocuments.AUTHORITY).
 */
public class PickedDocuments extends ContentProvider {
    public static final String AUTHORITY = "picker.documents";
    private final List<File> files = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    public Uri add(File file, String displayName) {
        files.add(file);
        names.add(displayName);
        return Uri.parse("content://" + AUTHORITY + "/document/" + files.size());
    }

    private int row(Uri uri) throws FileNotFoundException {
        int row = Integer.parseInt(uri.getLastPathSegment());
        if (row < 1 || row > files.size()) throw new FileNotFoundException(uri.toString());
        return row - 1;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            int row = row(uri);
            // Projection, selection and sort order are ignored; the cursor always holds both
            // columns for the one row.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {names.get(row), files.get(row).length()});
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored: every document opens read-only, so a write-mode open still
        // gets a read-only descriptor.
        return ParcelFileDescriptor.open(files.get(row(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri, including one never added, reports the APK MIME type.
        return "application/vnd.android.package-archive";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
