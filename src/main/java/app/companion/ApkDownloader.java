/*
 * Drives one APK download, starting in the constructor: it builds the progress dialog, resolves
 * the app's external files directory and immediately starts the flow. The flow checks storage
 * permission on versions before Android Q and the network state, then launches ApkDownloadTask.
 * The download tasks read and write this object's package-private fields (URLs, file name, saved
 * paths, success flag). They call back into its UI methods for progress, the completion snackbar,
 * the install sheet and the fallback download. The install sheet later opens the phone copy of the
 * file through a FileProvider content URI.
 */
package app.companion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import app.connectivity.NetworkStatus;

import java.io.File;

import xda.dante.shm.mod.companion.R;

public class ApkDownloader {

    final Activity activity;
    final Context context;
    private final View anchorView;
    final String primaryUrl;
    final String fallbackUrl;
    final  String fileName;
    /**
     * Ends with a slash so the tasks append a file name directly; export paths are made from it by
     * inserting phone or watch after /SHM_MOD_Companion/.
     */
    final  String downloadDirectory = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS +"/SHM_MOD_Companion/";
    final String filesDir;
    /**
     * Set by a download task to the file written inside filesDir.
     */
    File savedFile;
    /**
     * Downloads-folder path chosen by the task; openDownloadedFile maps it into the phone
     * subfolder.
     */
    String savedFilePath;
    /**
     * Written on the worker thread and on the UI thread and read in onResult; each task resets it
     * in onPrepare.
     */
    boolean downloadSucceeded = false;

    private AnimationDrawable spinner;
    private TextView progressText;
    private Dialog progressDialog;

    public ApkDownloader(Activity activity, Context context, View anchorView,
                         String primaryUrl, String fallbackUrl, String fileName) {
        this.activity = activity;
        this.context = context;
        this.anchorView = anchorView;
        this.primaryUrl = primaryUrl;
        this.fallbackUrl = fallbackUrl;
        this.fileName = fileName;
        // Initialize progress dialog
        buildProgressDialog();
        filesDir = context.getExternalFilesDir(null).getPath();
        // Called last because the task's onPrepare uses the dialog built above at once, and the
        // worker thread reads filesDir.
        startDownloadFlow();
    }

    // Opens the exported copy in the "phone" subfolder
    private void openDownloadedFile(){
        // Example: a path ending in /SHM_MOD_Companion/(1)-app.apk becomes one ending in
        // /SHM_MOD_Companion/phone/(1)-app.apk.
        File installFile = new File(savedFilePath.replace("/SHM_MOD_Companion/","/SHM_MOD_Companion/phone/"));
        String extension = MimeTypeMap.getFileExtensionFromUrl(installFile.getName());

        MimeTypeMap type = MimeTypeMap.getSingleton();
        String apkType = type.getMimeTypeFromExtension(extension);
        if (apkType == null)
            apkType = "*/*";

        // The provider authority is built as the package name plus .provider.
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", installFile);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // The read and write grants let the handling app open this content URI; NEW_TASK is added
        // on top.
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(contentUri, apkType);
        activity.startActivity(installIntent);
    }

    private boolean hasStoragePermission() {
        // Consulted only before Android Q. When the permission is missing it shows the request
        // dialog and returns false, so the caller also shows its error dialog.
        int permissionCheck = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestStoragePermission();
        }
        return false;
    }
    private void downloadApk() {
        // Each call creates a new task, because a BackgroundTask shuts its executor down after one
        // run.
        new ApkDownloadTask(this).execute();
    }

    final void downloadFallbackApk() {
        new FallbackDownloadTask(this).execute();
    }

    private void startDownloadFlow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // No explicit storage permission needed; start download if online
            startDownloadIfOnline();
        } else if (hasStoragePermission()) {
            startDownloadIfOnline();
        } else {
            // Shown together with the permission request dialog from hasStoragePermission; nothing
            // in this class restarts the download after a grant.
            showErrorDialog(context.getString(R.string.missing_storage_permissions_2));
        }
    }
    private void showErrorDialog(String message) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);
        errorDialog.setMessage(message);
        errorDialog.setCancelable(false);
        errorDialog.setPositiveButton(R.string.alert_ok, (dialog, which) -> dialog.cancel());
        int textColor = ContextCompat.getColor(context, R.color.window_text_color);
        int accentColor = ContextCompat.getColor(context, R.color.secondary_color);
        AlertDialog alert = errorDialog.create();
        alert.getWindow().getDecorView().setBackgroundResource(R.color.window_bg_color);
        alert.show();
        // The message view and buttons are looked up only after show(), since AlertDialog creates
        // them when it is first shown.
        TextView messageText = alert.findViewById(android.R.id.message);
        messageText.setTextColor(textColor);
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(accentColor);
    }
    private void requestStoragePermission() {
        AlertDialog.Builder permissionAlert = new AlertDialog.Builder(context);
        permissionAlert.setMessage(R.string.storage_permissions_info_2);
        permissionAlert.setCancelable(false);
        // Request code 5 is what the activity's permission result callback receives for this
        // request.
        permissionAlert.setPositiveButton(R.string.request_storage_permissions,
                (dialog, which) -> ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5));
        permissionAlert.setNegativeButton(R.string.deny_storage_permissions,
                (dialog, which) -> dialog.cancel());
        int textColor = ContextCompat.getColor(context, R.color.window_text_color);
        int accentColor = ContextCompat.getColor(context, R.color.secondary_color);
        AlertDialog alert = permissionAlert.create();
        alert.getWindow().getDecorView().setBackgroundResource(R.color.window_bg_color);
        alert.show();
        TextView messageText = alert.findViewById(android.R.id.message);
        messageText.setTextColor(textColor);
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(accentColor);
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(accentColor);
    }
    /**
     * Called by the tasks from onPrepare and onResult, both on the main thread; the spinner
     * animates only while the dialog is showing.
     */
    final void setProgressVisible(boolean visible) {
        if (visible) {
            spinner.start();
            progressDialog.show();
        } else {
            spinner.stop();
            progressDialog.dismiss();
        }
    }

    /**
     * Indefinite snackbar on anchorView; the dismiss action has an empty handler and relies on the
     * snackbar closing when its action is tapped.
     */
    final void showDownloadCompleteSnackbar() {
        int background = context.getColor(R.color.material_grey_900);
        int color = context.getColor(R.color.material_grey_200);
        int accentColor = context.getColor(R.color.secondary_color);

        Snackbar snackbar = Snackbar.make(anchorView,
                         context.getString(R.string.snackbar_download_complete), Snackbar.LENGTH_INDEFINITE)
                .setAction(context.getString(R.string.snackbar_dismiss), v -> {});
        snackbar.setActionTextColor(accentColor);
        snackbar.setTextColor(color);
        snackbar.setBackgroundTint(background);
        snackbar.show();
    }
    /**
     * Bottom sheet laid out like a snackbar: the first button opens the downloaded file for
     * installing, the second closes the sheet.
     */
    final void showInstallSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.bottomsheet_dialog_as_custom_snackbar, null);
        TextView message = layout.findViewById(R.id.snackbar_msg);
        message.setText(R.string.snackbar_download_complete);

        TextView action = layout.findViewById(R.id.snackbar_btn_1);
        action.setText(R.string.snackbar_download_install_on_phone);

        TextView dismiss = layout.findViewById(R.id.snackbar_btn_2);
        dismiss.setText(R.string.snackbar_dismiss);

        dialog.setContentView(layout);
        dialog.show();

        // Listeners are attached after show(); the views already exist because the layout was
        // inflated and set as content above.
        action.setOnClickListener(v -> openDownloadedFile());
        dismiss.setOnClickListener(v -> dialog.dismiss());
    }
    final void updateProgressText(String progressStr){
        // The flag reads true only while the last update was exactly 100; the worker sets it again
        // after the streams close.
        this.downloadSucceeded = progressStr.equals("100");
        String progressMessage = context.getString(R.string.progress_percentage);
        // The text's XXX placeholder is swapped for the percentage, e.g. 25.
        progressMessage = progressMessage.replace("XXX",progressStr);
        progressText.setText(progressMessage);
        progressText.setVisibility(View.VISIBLE);
    }
    private void startDownloadIfOnline() {
        View progressOverlay = activity.findViewById(R.id.progress_overlay);
        NetworkStatus networkStatus = new NetworkStatus(context);
        // When offline nothing is started and this method shows no message.
        if (networkStatus.getConnected())
            downloadApk();
    }

    private void buildProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.progress_dialog, null);

        ImageView spinnerImage = dialogView.findViewById(R.id.cat_dialog_purrgress);
        spinnerImage.setBackgroundResource(R.drawable.loading_animation);

        progressText = dialogView.findViewById(R.id.loading_progress);
        // The cast requires loading_animation to be an animation drawable; setProgressVisible
        // starts and stops it.
        spinner = (AnimationDrawable) spinnerImage.getBackground();

        builder.setView(dialogView);
        progressDialog = builder.create();
        // Not cancelable, so only setProgressVisible(false) closes it.
        progressDialog.setCancelable(false);
    }
}
