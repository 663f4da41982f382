/*
 * Screen that installs, uninstalls and opens an app bundled as an asset APK under the target
 * package name. onCreateView binds views, registers the settings-result launcher and reads the
 * install state. onResume reads that state again, deletes leftover APK copies and checks the
 * installed version. Installing copies the asset into the app's external files directory and
 * passes it to the system installer through a FileProvider URI; uninstalling sends a delete
 * intent. Both paths first check the permission to install unknown apps. If it is missing, they
 * open its settings screen and record in uninstallRequested which action to resume when the result
 * returns.
 */
package app.beta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import xda.dante.shm.mod.companion.R;

public class EcgTileInstallFragment extends Fragment
{
    private View view;
    /**
     * True when the target package is installed and its label matches the expected one; set by
     * updateInstallState.
     */
    private boolean enablerInstalled;
    private TextView errorText;
    private TextView detailsText;
    private LinearLayout detailsLayout;
    private final String apkName = "EcgTileEnabler.apk";
    private final String targetPackage = "com.samsung.android.shealthmonitor";
    /**
     * Path of the app's external files directory, where the APK copy is written; set in bindViews.
     */
    private String apkDir;
    private Context context;
    private ActivityResultLauncher<Intent> installLauncher;
    /**
     * Tells the permission-result handler whether to resume an uninstall (true) or an install
     * (false).
     */
    private boolean uninstallRequested;
    private Button enableButton;
    private Button openButton;
    /**
     * True when the target package is installed under any other label; the button then offers a
     * plain uninstall.
     */
    private boolean installedOther;

    /**
     * If either installed form is present, the button uninstalls; otherwise it starts the
     * copy-and-install path.
     */
    private void onEnablerClicked()
    {
        if (enablerInstalled || installedOther)
        {
            uninstallWithPermissionCheck();
        }
        else
        {
            prepareApk();
        }
    }

    /**
     * Reads the target package's label to pick one of three button states. A missing package lands
     * in the catch branch, which resets both flags and hides the open button and the error text.
     */
    private void updateInstallState()
    {
        try
        {
            android.content.pm.ApplicationInfo info = context.getPackageManager().getPackageInfo(targetPackage, 0).applicationInfo;
            String appName = context.getPackageManager().getApplicationLabel(info).toString();
            if (appName.equals("ECG Tile Link"))
            {
                // Once the expected app is installed, the copied APK is no longer needed.
                clearApkFiles();
                enablerInstalled = true;
                installedOther = false;
                enableButton.setText(R.string.uninstall_ecg_tile_enabler);
                openButton.setVisibility(View.VISIBLE);
            }
            else
            {
                enablerInstalled = false;
                installedOther = true;
                enableButton.setVisibility(View.VISIBLE);
                enableButton.setText(R.string.uninstall);
                errorText.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            enablerInstalled = false;
            installedOther = false;
            enableButton.setText(R.string.install_ecg_tile_enabler);
            openButton.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Deletes each entry directly under apkDir and ignores the delete results; list() returns null
     * on an I/O error, hence the check.
     */
    private void clearApkFiles()
    {
        File dir = new File(apkDir);
        if (dir.isDirectory())
        {
            String[] files = dir.list();
            if (files != null)
            {
                for (String file : files)
                {
                    new File(dir, file).delete();
                }
            }
        }
    }

    /**
     * Only a successful copy goes on to the permission check and the installer.
     */
    private void prepareApk()
    {
        copyApkFromAssets(result ->
        {
            if ((boolean) result)
            {
                installWithPermissionCheck();
            }
        });
    }

    /**
     * Copies the asset in 1 KB chunks, overwriting any earlier copy, then reports true, or false
     * after an IOException, to the callback synchronously on the calling thread.
     */
    private void copyApkFromAssets(Callback callback)
    {
        boolean success = true;
        AssetManager am = context.getAssets();
        File apkCopy = new File(context.getExternalFilesDir(null), apkName);
        try (InputStream is = am.open(apkName); FileOutputStream fos = new FileOutputStream(apkCopy))
        {
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = is.read(buffer)) > 0)
                fos.write(buffer, 0, count);
            fos.flush();
        }
        catch (IOException e)
        {
            success = false;
            e.printStackTrace();
            Toast.makeText(context, "Failed to obtain apk from Assets!", Toast.LENGTH_SHORT).show();
        }

        callback.onResult(success);
    }

    /**
     * registerForActivityResult must be called before the fragment is started, so this runs during
     * onCreateView.
     */
    private void registerInstallLauncher()
    {
        // Only a RESULT_OK from the settings screen continues, with the uninstall or the install
        // that asked for the permission. Any other result ends with a toast.
        installLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
        {
            if (result.getResultCode() == Activity.RESULT_OK)
            {
                if (uninstallRequested) uninstallEcgApp();
                else launchInstaller();
            }
            else
            {
                Toast.makeText(context, "You need to grant installation for this to work.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches the context and apkDir that every other method uses, so it must run right after the
     * layout is inflated.
     */
    private void bindViews()
    {
        context = getContext();
        detailsLayout = view.findViewById(R.id.installedDetailsLayout);
        detailsText = view.findViewById(R.id.installedDetails);
        errorText = view.findViewById(R.id.ecgTileEnablerError);
        enableButton = view.findViewById(R.id.ecgTileEnabler);
        enableButton.setOnClickListener(v -> onEnablerClicked());
        openButton = view.findViewById(R.id.ecgTileEnablerOpen);
        openButton.setOnClickListener( v -> openEcgApp());
        File appExternalDir = context.getExternalFilesDir(null);
        apkDir = appExternalDir.getPath();
    }

    /**
     * Builds a content URI for the copied APK under the authority <package>.provider, which must
     * match a FileProvider declared for this app, and grants the installer read access to it.
     */
    private void launchInstaller()
    {
        File apkCopy = new File(context.getExternalFilesDir(null), apkName);

        String authority = context.getPackageName() + ".provider";
        Uri apkUri = FileProvider.getUriForFile(context, authority, apkCopy);

        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A failed launch is reported once; the loop only repeats if reporting itself fails
        int tries = 0;
        // Set when starting the installer threw; it then shows a dialog suggesting a different
        // installer, and its OK button restarts the copy-and-install path.
        boolean pleaseTryAgain = false;
        while (tries < 3)
        {
            try { startInstallActivity(install); }
            catch (Exception e) {
                try { e.printStackTrace(); pleaseTryAgain = true; }
                catch (Exception reportError) {
                    reportError.printStackTrace();
                    try { Thread.sleep(1000); } catch (InterruptedException interrupted) { interrupted.printStackTrace(); }
                    tries++;
                    pleaseTryAgain = true;
                    continue;
                }
            }
            break;
        }
        if (pleaseTryAgain)
        {
            showDialog(context.getString(R.string.different_installer));
        }
    }

    private void startInstallActivity(Intent intent)
    {
        startActivity(intent);
    }

    /**
     * Without the permission, opens the settings screen and marks the pending action as install;
     * the result handler then calls launchInstaller.
     */
    private void installWithPermissionCheck()
    {
        boolean allowed = context.getPackageManager().canRequestPackageInstalls();
        if (!allowed)
        {
            Toast.makeText(context, "Please grant the companion installation permission.", Toast.LENGTH_SHORT).show();
            Intent permission = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            uninstallRequested = false;
            installLauncher.launch(permission);
        }
        else
        {
            launchInstaller();
        }
    }

    private void checkInstalledVersion()
    {
        // 0: not installed, -1: unsupported version name, otherwise the installed version code
        int version = 0;

        try
        {
            // If the package is missing, the catch leaves version at 0.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            long versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
            String versionName = packageInfo.versionName;

            // A version name counts as compatible whenever it contains 1.0.0 anywhere, for example
            // 1.0.0.final.sample01.
            boolean compatible = versionName.contains("1.0.0") || versionName.contains("1.0.0.final.sample01");
            if (compatible)
            {
                // The long version code is narrowed to int for display and for the threshold check
                // below.
                int code = (int) versionCode;
                String versionText = context.getString(R.string.version_name) + context.getString(R.string.empty_space) + versionName + " (" + code + ")";
                detailsText.setText(versionText);
                detailsLayout.setVisibility(View.VISIBLE);
                version = code;
            }
            else
            {
                version = -1;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        { }

        // Not installed or incompatible hides the details. A compatible code below 100000, for
        // example 99999, shows the update dialog, whose OK reinstalls from the asset.
        if (version == -1 || version == 0) detailsLayout.setVisibility(View.GONE);
        else if (version < 100000) showDialog(context.getString(R.string.ecg_tile_update));
    }

    /**
     * Does nothing when the package has no launcher entry.
     */
    private void openEcgApp()
    {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);
        if (launchIntent != null)
        {
            startActivity(launchIntent);
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it, and OK always calls prepareApk. The
     * message view and button are looked up after show(), once the dialog's content exists.
     */
    private void showDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_ok, (dialog, which) -> prepareApk());

        int textColor = ContextCompat.getColor(context, R.color.window_text_color);
        int buttonColor = ContextCompat.getColor(context, R.color.secondary_color);

        AlertDialog dialog = builder.create();
        dialog.getWindow().getDecorView().setBackgroundResource(R.color.window_bg_color);
        dialog.show();

        TextView alertText = dialog.findViewById(android.R.id.message);
        alertText.setTextColor(textColor);

        Button alertButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        alertButton.setTextColor(buttonColor);
    }

    /**
     * Hands the package to the system uninstall screen through ACTION_DELETE with a package: URI.
     */
    private void uninstallEcgApp()
    {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + targetPackage));
        startActivity(intent);
    }

    /**
     * Single-method result hook; copyApkFromAssets passes a boxed Boolean as the Object.
     */
    private interface Callback
    {
        void onResult(Object result);
    }

    /**
     * Same as installWithPermissionCheck, but marks the pending action as uninstall.
     */
    private void uninstallWithPermissionCheck()
    {
        boolean allowed = context.getPackageManager().canRequestPackageInstalls();
        if (!allowed)
        {
            Toast.makeText(context, "Please grant the companion installation permission.", Toast.LENGTH_SHORT).show();
            Intent permission = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            uninstallRequested = true;
            installLauncher.launch(permission);
        }
        else
        {
            uninstallEcgApp();
        }
    }

    /**
     * Each return to the screen refreshes the state. clearApkFiles also runs here, so any copy
     * left from an install that was not finished is removed.
     */
    @Override public void onResume() { super.onResume(); updateInstallState(); clearApkFiles(); checkInstalledVersion(); }
    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
    /**
     * Views are bound first because the launcher's handler and updateInstallState rely on context
     * and the bound views.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.tab_fragment_ecg_tile, container, false);
        View rootView = view.getRootView();
        bindViews();
        registerInstallLauncher();
        updateInstallState();
        return rootView;
    }
    /**
     * Removes the APK copy and drops the view reference when the view goes away.
     */
    @Override public void onDestroyView() { super.onDestroyView(); clearApkFiles(); view = null; }
}
