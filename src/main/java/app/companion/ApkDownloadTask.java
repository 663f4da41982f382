/*
 * Downloads an APK from the downloader's primary URL on a background thread and saves it in the
 * app's external files directory, under a name that is still free in the shared Downloads folder.
 * onPrepare shows the progress dialog and clears the success flag. computeResult streams the
 * response body to disk and posts percentages to the UI thread. onResult runs on the main thread
 * and either exports the file and shows the completion UI or hands over to the fallback download.
 * All state passes through package-private fields of the shared ApkDownloader.
 */
package app.companion;

import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

import xda.dante.shm.mod.companion.R;

class ApkDownloadTask extends BackgroundTask {
    final ApkDownloader downloader;

    ApkDownloadTask(ApkDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onPrepare() {
        downloader.setProgressVisible(true);
        downloader.downloadSucceeded = false;
    }
    @Override
    public String computeResult() {
        String packageName = downloader.context.getPackageName();
        SigningCertificateHashes hashes = new SigningCertificateHashes(downloader.context);
        // The first signing hash, upper-cased, is sent as the X-Android-Cert header; a null list
        // throws NullPointerException here, before the try, so the catch below does not handle it.
        String APK_certificateHash = Objects.requireNonNull(hashes.getSignatureHashes()).get(0).toUpperCase();
        try {
            URL url = new URL(downloader.primaryUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-Android-Package", packageName);
            conn.setRequestProperty("X-Android-Cert", APK_certificateHash);
            conn.setRequestMethod("GET");

            // Returns -1 when the server sends no Content-Length, and then no percentage updates
            // are posted in the read loop.
            int lengthOfFile = conn.getContentLength();

            InputStream is = conn.getInputStream();
            InputStream input = new BufferedInputStream(is, 8192);

            // Output stream to write file
            String fullNameAddOn;
            String fileName = downloader.fileName;
            OutputStream output;

                String nameAddOn;
                String fileAddressAddOn;
                int copyNumber = 0;
                String fileAddress = downloader.downloadDirectory +fileName;
                // The export goes to the phone or watch subfolder, so a name taken there counts too
                String exportFolder = "/SHM_MOD_Companion/" + FileExporter.folderFor(fileName) + "/";
                // A name counts as taken if it exists in the Downloads folder or in its phone or
                // watch export subfolder. Each collision prefixes the original name with a rising
                // counter, e.g. app.apk taken gives (1)-app.apk, then (2)-app.apk, and prefixes
                // never stack because each try starts again from downloader.fileName.
                while (Files.exists(Paths.get(fileAddress)) || Files.exists(Paths.get(fileAddress.replace("/SHM_MOD_Companion/", exportFolder)))) {
                    copyNumber++;
                    nameAddOn = "(" + copyNumber + ")" + "-";
                    fullNameAddOn = nameAddOn + downloader.fileName;
                    fileAddressAddOn = downloader.downloadDirectory +fullNameAddOn;
                    fileName = fullNameAddOn;
                    fileAddress = fileAddressAddOn;
                }

                // Every entry in the files directory is deleted first, so an earlier or partial
                // download does not linger beside the new file.
                File savedDir = new File(downloader.filesDir);
                if (savedDir.isDirectory()) {
                    String[] children = savedDir.list();
                    if (children != null)
                        for (String child : children) {
                            new File(savedDir, child).delete();
                        }
                }

                // The file is saved in the app's own files directory
                downloader.savedFile = new File(savedDir, fileName);
                // savedFile is where the bytes are written, while this Downloads path is what
                // onResult passes to FileExporter as the export location.
                downloader.savedFilePath = fileAddress;

            output = Files.newOutputStream(downloader.savedFile.toPath());

            byte[] data = new byte[1024];

            long total = 0;
            int count;

            // closing streams when done or failed
            try (input; output) {
                while ((count = input.read(data)) != -1) {
                    total += count;
                    long finalTotal = total;
                    long finalLength = lengthOfFile;
                    // Publishing the progress, when the server sent a length....
                    if (finalLength > 0) downloader.activity.runOnUiThread(() -> {
                        downloader.updateProgressText("" + (int) ((finalTotal * 100) /finalLength));
                    });
                    // writing data to file
                    output.write(data, 0, count);
                }
                output.flush();
            }
            // Reached only after every byte is written, flushed and both streams closed; any
            // exception skips it, leaving the flag false from onPrepare.
            downloader.downloadSucceeded = true;
        } catch (Exception e) {
            Log.e("Error: " , e.toString());
        }
        return null;
    }

    @Override
    public void onResult(String result) {
        downloader.setProgressVisible(false);
        if (downloader.downloadSucceeded) {
            File sourceLocation = new File(downloader.savedFilePath);
            FileExporter.exportFile(downloader.context, downloader.savedFile, sourceLocation, "");
            // A file name containing watch gets only the completion snackbar; any other name gets
            // the sheet offering installation on this phone.
            if(downloader.fileName.contains("watch"))
                downloader.showDownloadCompleteSnackbar();
            else downloader.showInstallSheet();
        } else {
            Toast.makeText(downloader.context, R.string.download_error_fallback, Toast.LENGTH_LONG).show();
            // The fallback is a new task with its own executor, fetching from fallbackUrl.
            downloader.downloadFallbackApk();
        }
    }
}
