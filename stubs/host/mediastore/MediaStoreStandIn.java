package mediastore;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stands in for the system's MediaStore provider (authority "media"), which Robolectric lacks:
 * an insert creates the file RELATIVE_PATH/DISPLAY_NAME under the shared storage root and
 * returns its row uri, whose output stream (ContentResolver.openOutputStream) writes that file.
 * As the system provider does, a name without an extension gets the MIME_TYPE's, and a name that
 * is taken becomes the first free "name (n).ext".
 * Register with Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).
 */
public class MediaStoreStandIn extends ContentProvider {
    private int rows;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        if (extension != null && name.lastIndexOf('.') < 0) name += "." + extension;
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot), suffix = dot < 0 ? "" : name.substring(dot);
        File file = new File(dir, name);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) return null;
            for (int copy = 1; !file.createNewFile(); copy++) file = new File(dir, base + " (" + copy + ")" + suffix);
        } catch (IOException e) {
            return null;
        }
        File created = file;
        Uri row = Uri.withAppendedPath(uri, String.valueOf(++rows));
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(created);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
