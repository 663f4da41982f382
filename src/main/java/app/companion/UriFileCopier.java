package app.companion;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public abstract class UriFileCopier {

    public interface FileCopyCallback {
        void onSuccess(File copiedFile);

        void onError(String errorMessage);
    }

    /*
     * Copies the content behind the URI into the given directory on a background thread
     * and reports the copied File or an error message on the main thread.
     */

    public static void copyUriToFile(final Context context, final Uri uri, final File cacheDir, final FileCopyCallback callback) {
        // Starts a new thread on every call. Both callbacks are posted to the main looper.
        new Thread(() -> {
            // If openInputStream returns null, the NullPointerException from the read is caught
            // below and reported through onError.
            try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                final String fileName = getDisplayName(context, uri);
                final File outputFile = new File(cacheDir, fileName);
                // The display name comes from the provider and may hold path parts. A name like
                // "../x" resolves outside cacheDir and is rejected before anything is written.
                if (!isInsideDir(cacheDir, outputFile)) {
                    throw new IOException("Invalid file name: " + fileName);
                }

                copyStream(input, outputFile);

                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(outputFile));
            } catch (IOException | NullPointerException e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onError("Failed to copy file: " + e.getMessage()));
            } catch (IllegalStateException e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onError("File access expired. Please select the file again."));
            }
        }).start(); // Run the background thread
    }

    private static boolean isInsideDir(final File dir, final File file) throws IOException {
        final String base = dir.getCanonicalPath();
        final String path = file.getCanonicalPath();
        // The separator is appended so that a base of "/cache" does not match "/cache2/f".
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private static void copyStream(final InputStream in, final File outputFile) throws IOException {
        // An existing file with the same name is truncated and overwritten.
        try (OutputStream out = Files.newOutputStream(outputFile.toPath())) {
            final byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    /**
     * Tries the provider's display name first, then the last path segment, then "temp_file".
     */
    public static String getDisplayName(final Context context, final Uri uri) {
        String displayName = null;

        // Check the scheme of the URI
        final String scheme = uri.getScheme();
        if (scheme != null && scheme.equals("content")) {
            // If the URI is a content URI, query the ContentResolver
            try (Cursor cursor = context.getContentResolver().query(uri,
                    null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    final int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex returns -1 when the provider has no display-name column.
                    if (nameIndex >= 0) {
                        displayName = cursor.getString(nameIndex);
                    }
                }
            }
        }
        // Fallback to getting the last path segment if no display name is found
        if (displayName == null) {
            displayName = uri.getLastPathSegment();
        }
        // Return a default name if still not available
        return displayName != null ? displayName : "temp_file";
    }
}
