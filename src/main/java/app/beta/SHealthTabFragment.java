/*
 * Shows a settings tab whose three tappable containers open a paged step-by-step dialog, create
 * marker files in a Download subfolder, or show a fixed troubleshooting message. onCreateView
 * inflates the layout, stores the activity and context, then builds the step data and binds the
 * listeners, so those fields must be set before any handler runs. File creation uses MediaStore on
 * API 29 and above and direct File I/O below that, with a WRITE_EXTERNAL_STORAGE check only on the
 * older path. Both paths then stop the target package's background processes and report the
 * outcome through showMessageDialog.
 */
package app.beta;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;

import xda.dante.shm.mod.companion.R;

public class SHealthTabFragment extends Fragment {
    /**
     * Marker files written into the Download subfolder; both creation paths loop over all four and
     * skip any that already exist, so tapping again adds nothing for files already present.
     */
    private final String[] markerFileNames = {"FeatureManagerOn", "CscManagerOn", "FeatureListOn", "FeatureSettingOn"};
    /**
     * stepTitles, stepImages and stepInstructions are parallel arrays indexed by step;
     * showStepsDialog takes its last index from stepTitles, so the other two need at least as many
     * entries (13 each here).
     */
    private int[] stepTitles;
    private int[] stepImages;
    private String[] stepInstructions;
    /**
     * Set in onCreateView and cleared in onDestroyView so the fragment does not hold on to a
     * destroyed view hierarchy.
     */
    private View rootView;
    /**
     * activity and context are filled by initContext and stay null until onCreateView has run.
     */
    private Context context;
    private Activity activity;

    // Method for Android 10 and higher using MediaStore
    private void createFilesViaMediaStore(View rootView) {
        // Read from the field before the local below shadows it; if an IOException happens before
        // any file is handled, this failure text is what the dialog shows.
        String folderResultString = context.getString(R.string.folder_creation_fail);

        // From here on the method uses the tapped view's context rather than the field.
        Context context = rootView.getContext();
        try {
            // The existence check uses this absolute path under the external storage root, while
            // the insert below uses RELATIVE_PATH; both name the same Download subfolder.
            String shealthFolderPath = Environment.getExternalStorageDirectory().getPath() + "/Download/SamsungHealth/";
            for (String fileName : markerFileNames) {
                // Only a file missing at this path is inserted, so the same name is not added
                // twice on a repeat tap.
                if (!Files.exists(Paths.get(shealthFolderPath + fileName))) {
                    // Create the marker file if it does not exist
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, (byte[]) null);
                    // Places the new entry under Downloads in the same subfolder that the
                    // existence check looks at.
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + "SamsungHealth/");

                    // insert returns the content Uri that the stream below writes to; the body is
                    // only a fixed warning text.
                    Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                    try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                        outputStream.write("Do not delete this file!".getBytes());
                    }

                    // Once any file is created the message becomes success, and the else-if stops
                    // later existing files from overwriting it. Example: first file present,
                    // second missing gives fail, then folder_exist, then success; first missing
                    // and the rest present keeps success.
                    folderResultString = context.getString(R.string.folder_creation_success) + "\n\n" + context.getString(R.string.file_created);
                } else if (!folderResultString.startsWith(context.getString(R.string.folder_creation_success))) {
                    folderResultString = context.getString(R.string.folder_exist);
                }
            }

            // The process kill and restart notice happen only when the loop finishes without an
            // IOException; the catch branch shows the message without them.
            killSHealth(context);
            folderResultString += "\n\n" + context.getString(R.string.shealth_restarted);
            showMessageDialog(folderResultString);
        } catch (IOException e) {
            e.printStackTrace();
            showMessageDialog(folderResultString);
        }
    }

    // Method for Android 9 and lower using direct file access
    private void createFilesDirectly(View rootView) {
        // Starts as failure text and is replaced once the directory state is known below.
        StringBuilder folderResultString = new StringBuilder(context.getString(R.string.folder_creation_fail));

        Context context = rootView.getContext();
        try {
            String shealthFolderPath = Environment.getExternalStorageDirectory().getPath() + "/Download/SamsungHealth/";
            File directory = new File(shealthFolderPath);
            if (!directory.exists()) {
                // The mkdirs result chooses the success or failure text; the file loop runs in
                // either case.
                folderResultString = new StringBuilder(directory.mkdirs()
                        ? context.getString(R.string.folder_creation_success)
                        : context.getString(R.string.folder_creation_fail));
            } else {
                folderResultString = new StringBuilder(context.getString(R.string.folder_exist));
            }

            for (String fileName : markerFileNames) {
                File markerFile = new File(directory, fileName);
                if (!markerFile.exists()) {
                    // Create the marker file if it does not exist
                    try (Writer writer = new FileWriter(markerFile, true)) {
                        writer.append("Do not delete this file!");
                    }

                    // Rechecks existence after writing so only files actually on disk are listed;
                    // each adds a line such as file_created text followed by ": FeatureListOn".
                    if (markerFile.exists()) {
                        folderResultString.append("\n\n").append(context.getString(R.string.file_created)).append(": ").append(fileName);
                    }
                }
            }

            // Reached only when every marker file was handled without an IOException.
            killSHealth(context);
            folderResultString.append("\n\n").append(context.getString(R.string.shealth_restarted));
            showMessageDialog(folderResultString.toString());
        } catch (IOException e) {
            // The dialog shows whatever has accumulated so far, for example the folder text plus
            // the files created before the failure.
            e.printStackTrace();  // Log the error
            showMessageDialog(folderResultString.toString());
        }
    }

    /**
     * Returns true only if the permission is already granted; otherwise it shows a dialog offering
     * to request it and returns false, and it does not retry the file creation itself, so the user
     * has to tap again after granting.
     */
    private boolean checkStoragePermission(View rootView) {
        int result = ContextCompat.checkSelfPermission(
                rootView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            showPermissionDialog(rootView);
            return false;
        }
    }

    /**
     * Click handler for the sync container; the clicked view is passed on so the helpers take
     * their context from it.
     */
    private void createSHealthFolder(View rootView) {
        // For Android 10 and higher (API level 29 or higher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and above the storage permission is not checked at all.
            createFilesViaMediaStore(rootView);
        } else {
            if (checkStoragePermission(rootView)) {
                createFilesDirectly(rootView);
            } else {
                // Shown right after showPermissionDialog has opened, so both dialogs appear
                // together.
                showMessageDialog(context.getString(R.string.missing_storage_permissions));
            }
        }
    }

    /**
     * Builds the step data and troubleshooting text and binds the three listeners; rootView and
     * context must already be set, which onCreateView ensures.
     */
    private void setupViews(){

        // Dialog steps for setting up Health features
        stepTitles = new int[]{R.string.health_step_0, R.string.health_step_1, R.string.health_step_2, R.string.health_step_3, R.string.health_step_4,
                R.string.health_step_5, R.string.health_step_6, R.string.health_step_7, R.string.health_step_8, R.string.health_step_9,
                R.string.health_step_10, R.string.health_step_11, R.string.health_step_12};
        // Index i in each of the three arrays belongs to the same step.
        stepImages = new int[]{R.drawable.health_step_0, R.drawable.health_step_1, R.drawable.health_step_2, R.drawable.health_step_3, R.drawable.health_step_4,
                R.drawable.health_step_5, R.drawable.health_step_6, R.drawable.health_step_7, R.drawable.health_step_8, R.drawable.health_step_9,
                R.drawable.health_step_10, R.drawable.health_step_11, R.drawable.health_step_12};
        // Steps with several parts join them with new_line, divider, new_line; step 11 has three
        // parts, steps 3 to 6 and 12 have two.
        stepInstructions = new String[]{
                context.getString(R.string.setfeatures_instructions_step_0_1),
                context.getString(R.string.setfeatures_instructions_step_1_1),
                context.getString(R.string.setfeatures_instructions_step_2_1),
                context.getString(R.string.setfeatures_instructions_step_3_1) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.divider) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.setfeatures_instructions_step_3_2),
                context.getString(R.string.setfeatures_instructions_step_4_1) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.divider) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.setfeatures_instructions_step_4_2),
                context.getString(R.string.setfeatures_instructions_step_5_1) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.divider) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.setfeatures_instructions_step_5_2),
                context.getString(R.string.setfeatures_instructions_step_6_1) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.divider) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.setfeatures_instructions_step_6_2),
                context.getString(R.string.setfeatures_instructions_step_7_1),
                context.getString(R.string.setfeatures_instructions_step_8_1),
                context.getString(R.string.setfeatures_instructions_step_9_1),
                context.getString(R.string.setfeatures_instructions_step_10_1),
                context.getString(R.string.setfeatures_instructions_step_11_1) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.divider) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.setfeatures_instructions_step_11_2)+
                        context.getString(R.string.new_line) +
                        context.getString(R.string.divider) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.setfeatures_instructions_step_11_3),
                context.getString(R.string.setfeatures_instructions_step_12_1) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.divider) +
                        context.getString(R.string.new_line) +
                        context.getString(R.string.setfeatures_instructions_step_12_2)
        };

        // Set up views for SHealth tab
        LinearLayout sHealthSyncContainer = rootView.findViewById(R.id.mSHealthSyncContainer);
        // These ids must exist in the inflated layout; a missing one gives null and the
        // setOnClickListener call below throws.
        LinearLayout setFeaturesInstructionsContainer = rootView.findViewById(R.id.mSetFeaturesInstructionsContainer);
        LinearLayout troubleshootBpSyncContainer = rootView.findViewById(R.id.mTroubleshootContainer);
        // Built once here and captured by the troubleshooting listener, so it reflects the strings
        // loaded at view creation.
        String troubleshootText =
                context.getString(R.string.troubleshootBpSync_instructions_6) + context.getString(R.string.new_line) +
                        context.getString(R.string.divider) + context.getString(R.string.new_line) +
                        context.getString(R.string.troubleshootBpSync_instructions_0) + context.getString(R.string.new_line) +
                        context.getString(R.string.divider) + context.getString(R.string.divider) + context.getString(R.string.new_line) +
                        context.getString(R.string.troubleshootBpSync_instructions_1) + context.getString(R.string.new_line) +
                        context.getString(R.string.divider) + context.getString(R.string.new_line) +
                        context.getString(R.string.troubleshootBpSync_instructions_2) + context.getString(R.string.new_line) +
                        context.getString(R.string.divider) + context.getString(R.string.new_line) +
                        context.getString(R.string.troubleshootBpSync_instructions_3) + context.getString(R.string.new_line) +
                        context.getString(R.string.divider) + context.getString(R.string.new_line) +
                        context.getString(R.string.troubleshootBpSync_instructions_4) + context.getString(R.string.new_line) +
                        context.getString(R.string.divider) + context.getString(R.string.divider) + context.getString(R.string.new_line) +
                        context.getString(R.string.troubleshootBpSync_instructions_5);

        // Interactions
        setFeaturesInstructionsContainer.setOnClickListener(view -> showStepsDialog());

        // The method reference passes the tapped container as the rootView argument of
        // createSHealthFolder.
        sHealthSyncContainer.setOnClickListener(this::createSHealthFolder);

        troubleshootBpSyncContainer.setOnClickListener(view -> showMessageDialog(troubleshootText));

    }

    /**
     * Must run before setupViews, which reads context while building its strings.
     */
    private void initContext() {
        activity = getActivity();
        context = getContext();
    }

    /**
     * Each tap builds a new dialog, so the position always restarts at step 0.
     */
    private void showStepsDialog() {
        // Initialize the dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setfeatures_dialog);

        // Find views
        ImageView stepImageView = dialog.findViewById(R.id.setfeaturesImage);
        TextView titleTextView = dialog.findViewById(R.id.setfeaturesTitle);
        TextView instructionsTextView = dialog.findViewById(R.id.setfeaturesInstructions);
        Button nextButton = dialog.findViewById(R.id.btnNextStep);
        Button previousButton = dialog.findViewById(R.id.btnPrevStep);
        Button closeButton = dialog.findViewById(R.id.btnCloseDialog);

        // Initialize variables
        final int[] currentStep = {0};
        // Last valid index: 12 for the 13 titles.
        final int maxSteps = stepTitles.length - 1;

        // Set initial step
        titleTextView.setText(stepTitles[currentStep[0]]);
        stepImageView.setImageResource(stepImages[currentStep[0]]);
        instructionsTextView.setText(stepInstructions[currentStep[0]]);

        // Next Button click listener
        nextButton.setOnClickListener(view -> {
            // Increase the current step
            if (currentStep[0] != maxSteps) {
                // Advances one step; the else branch below keeps the index at maxSteps so it never
                // runs past the arrays.
                currentStep[0] = currentStep[0] + 1;
            } else {
                currentStep[0] = maxSteps;
            }

            // Update UI elements
            nextButton.setEnabled(currentStep[0] != maxSteps);
            // A button at its end is disabled and dimmed to half alpha: at step 12 Next is off, at
            // step 0 Previous is off.
            nextButton.setAlpha(currentStep[0] != maxSteps ? 1f : 0.5f);
            previousButton.setEnabled(currentStep[0] != 0);
            previousButton.setAlpha(currentStep[0] != 0 ? 1f : 0.5f);

            titleTextView.setText(stepTitles[currentStep[0]]);
            stepImageView.setImageResource(stepImages[currentStep[0]]);
            instructionsTextView.setText(stepInstructions[currentStep[0]]);
        });

        // Previous Button click listener
        previousButton.setOnClickListener(view -> {
            // Decrease the current step
            if (currentStep[0] != 0) {
                // Steps back by one but never below 0.
                currentStep[0] = currentStep[0] - 1;
            }

            // Update UI elements
            nextButton.setEnabled(currentStep[0] != maxSteps);
            nextButton.setAlpha(currentStep[0] != maxSteps ? 1f : 0.5f);
            previousButton.setEnabled(currentStep[0] != 0);
            previousButton.setAlpha(currentStep[0] != 0 ? 1f : 0.5f);

            titleTextView.setText(stepTitles[currentStep[0]]);
            stepImageView.setImageResource(stepImages[currentStep[0]]);
            instructionsTextView.setText(stepInstructions[currentStep[0]]);
        });

        // Close Button click listener
        closeButton.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        // The dialog window is sized to fill the screen after show().
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    /**
     * Stops only background processes of the named package; the call needs the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    private void killSHealth(Context context) {
        // Kill Samsung Health's background processes
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses("com.sec.android.app.shealth");

    }

    /**
     * Not cancelable, so only the OK button closes it.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_ok, (dialogInterface, i) -> dialogInterface.cancel());

        @ColorInt int textColor = ContextCompat.getColor(context, R.color.window_text_color);
        @ColorInt int colorSecondary = ContextCompat.getColor(context, R.color.secondary_color);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.getWindow().getDecorView().setBackgroundResource(R.color.window_bg_color);
        // Text and button colors are applied after show() because the message view and buttons are
        // only available once the dialog is shown.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTextColor(textColor);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorSecondary);
    }

    /**
     * Uses the tapped view's context for styling but requests through the stored activity, so the
     * permission result goes to the activity with request code 5.
     */
    private void showPermissionDialog(View rootView) {
        final Context context = rootView.getContext();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setMessage(R.string.storage_permissions_info)
                .setCancelable(false)
                .setPositiveButton(R.string.request_storage_permissions, (dialogInterface, i) -> ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5))
                .setNegativeButton(R.string.deny_storage_permissions, (dialog, id) -> dialog.cancel());

        @ColorInt int textColor = ContextCompat.getColor(context, R.color.window_text_color);
        @ColorInt int colorSecondary = ContextCompat.getColor(context, R.color.secondary_color);

        AlertDialog permissionsDialog = alertDialogBuilder.create();
        permissionsDialog.getWindow().getDecorView().setBackgroundResource(R.color.window_bg_color);
        permissionsDialog.show();
        ((TextView) permissionsDialog.findViewById(android.R.id.message)).setTextColor(textColor);
        permissionsDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(colorSecondary);
        permissionsDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(colorSecondary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.tab_fragment_shealth, container, false);
        // The freshly inflated view has no parent yet, so getRootView returns that same view.
        View rootView = this.rootView.getRootView();
        initContext();
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view is not kept; the next onCreateView inflates a new one and
        // runs setupViews again.
        rootView = null;
    }
}
