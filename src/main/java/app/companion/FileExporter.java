/*
 * Copies a file into a SHM_MOD_Companion folder under Downloads, choosing the method by API level.
 * On Android 10 and later, exportToMediaStore inserts a MediaStore entry with a relative path and
 * a name made unique against the folder on disk, then streams the bytes into it. On older
 * versions, copyToFile writes straight to the target path with subDir inserted. Also offers MIME
 * lookup by extension and removal of the app cache directory.
 */
package app.companion;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class FileExporter {

    /**
     * Ends in "/", and exportToMediaStore uses it only to check which names already exist on disk.
     */
    private static final String baseDir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/SHM_MOD_Companion/";
    /**
     * Returns true only when every byte was copied. With an empty subDir, the MediaStore path
     * picks a folder via folderFor, while the direct copy keeps targetFile unchanged.
     */
    public static boolean exportFile(final Context context, final File sourceFile, File targetFile, String subDir) {
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Use MediaStore for API 29+
            success = exportToMediaStore(context, sourceFile, targetFile, subDir);
        } else {
            // Fall back to direct file copy for API < 29
            success = copyToFile(sourceFile, targetFile, false, subDir);
        }
        return success;
    }

    /**
     * The folder a name goes to when no subDir is given: "Phone.apk" goes to "phone", any other
     * name to "watch".
     */
    static String folderFor(String fileName) {
        // The check is a case-insensitive substring test. "MyPhone.apk" becomes "myphone.apk",
        // which contains "phone.", so it maps to "phone", while "Watch.apk" maps to "watch".
        return fileName.toLowerCase().contains("phone.") ? "phone" : "watch";
    }

    private static boolean exportToMediaStore(final Context context, final File sourceFile, File targetFile, String subDir) {
        // Create directory path for MediaStore
        if (subDir.isEmpty()) {
            subDir = folderFor(targetFile.getName());
        } else {
            // A given subDir gets a trailing "/", whereas a folderFor result is used without one.
            subDir = subDir + "/";
        }

        final String targetRelativePath = Environment.DIRECTORY_DOWNLOADS + "/SHM_MOD_Companion/" + subDir;
        // The name must contain a "."; without one, lastIndexOf returns -1 and substring throws.
        // For example, "watch.apk" gives base "watch" and extension ".apk".
        final String baseFileName = targetFile.getName().substring(0,targetFile.getName().lastIndexOf("."));
        final String extension = targetFile.getName().substring(targetFile.getName().lastIndexOf("."));
        File baseDirectory = new File(baseDir, subDir);
        String displayFileName = baseFileName;
        File storageFile = new File(baseDirectory, displayFileName + extension);
        int copyNumber = 0;

        // Adds "(1)-", "(2)-" and so on until no file of that name exists in the target folder,
        // e.g. "(1)-watch".
        while (storageFile.exists()) {
            // The pre-increment makes the first retry "(1)-watch", then "(2)-watch", and so on.
            displayFileName = "(" + ++copyNumber + ")-" + baseFileName;
            storageFile = new File(baseDirectory, displayFileName + extension);
        }
        try {
            final ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(context, sourceFile));
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, targetRelativePath);

            final Uri contentUri = MediaStore.Files.getContentUri("external");
            final Uri fileUri = context.getContentResolver().insert(contentUri, values);

            try (final OutputStream os = context.getContentResolver().openOutputStream(fileUri);
                 final FileInputStream fis = new FileInputStream(sourceFile)) {
                final byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = fis.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            }
            // Reached only after try-with-resources has closed both streams. An IOException gives
            // false, while other exceptions propagate to the caller.
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean copyToFile(final File sourceFile, File targetFile, boolean append, String subDir) {
        final String TAG = "FileUtil";
        try (final FileInputStream in = new FileInputStream(sourceFile)) {
            if (!subDir.isEmpty()) {
                // String.replace rewrites every occurrence of the segment. For example,
                // ".../SHM_MOD_Companion/watch.apk" with "beta" becomes
                // ".../SHM_MOD_Companion/beta/watch.apk". A path without that segment is left
                // unchanged.
                targetFile = new File(targetFile.getAbsolutePath()
                        .replace("/SHM_MOD_Companion/", "/SHM_MOD_Companion/" + subDir + "/"));
            }
            // exportFile passes append=false, so an existing file at that path is overwritten.
            try (FileOutputStream out = new FileOutputStream(targetFile, append)) {
                // Transfer bytes from in to out
                final byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
            return true;
        } catch (final IOException e) {
            // The logged target is the path after the subDir rewrite.
            Log.e(TAG, "Error " + e + " copying " + sourceFile.toString() + " to " + targetFile.toString(), e);
        }
        return false;
    }

    /**
     * Deletes children before their parent, because File.delete only removes empty directories.
     * Results of delete are ignored, so leftovers stay silently.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                for (final File subfile : files) {
                    deleteRecursively(subfile);
                }
            }
        }
        // delete file or empty directory
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    public static String getMimeType(final Context context, final File file) {
        final Uri uri = Uri.fromFile(file);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        } else {
            // The extension is taken from the file URI string and lower-cased. An unknown or
            // missing extension can yield a null MIME type.
            final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
    }

    /**
     * Deletes the cache directory recursively to remove all files (including directories).
     */
    public static void clearCache(final Context context) {
        final File cacheDir = context.getCacheDir();
        if (cacheDir.isDirectory()) {
            // The cache directory itself is deleted along with its contents.
            deleteRecursively(cacheDir);
        }
    }
}
