/*
 * Background WorkManager job that checks for newer releases of this companion app and of two
 * watch-side packages, and posts a notification for each one that is newer than the installed
 * version. doWork calls runChecks, which runs initialize to set the context, URL template, file
 * IDs and channel map, then loadInstalledVersions to fill the three installed version fields, then
 * fetchAllUpdates. Each fetch reads a file's metadata, takes its name as "app-version", and
 * compares that version with the matching installed one. A higher remote version leads to
 * showNotification. Every method relies on the fields set by the first two steps.
 */
package xda.dante.shm.mod.companion.utils.workers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.companion.SigningCertificateHashes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;

public class CheckUpdatesWorker extends Worker {
    /**
     * Set by initialize, and every other method reads it, so nothing in this class may run before
     * initialize.
     */
    private Context context;
    /**
     * Installed version codes. A value of -1 means the package is missing or its version name
     * lacks the expected marker.
     */
    private int tizenVersion;
    private int wearosVersion;
    private int companionVersion;
    /**
     * Contains the literal XXXXXX, which fetchAllUpdates replaces with one of the file IDs below.
     */
    private String updateUrlTemplate;
    private String wearosFileId;
    private String tizenFileId;
    private String companionFileId;
    /**
     * Maps each notification channel ID to a fixed notification ID that showNotification reads.
     */
    private JSONObject channels;

    public CheckUpdatesWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Order matters, because each later step reads fields that the earlier ones set.
     */
    private void runChecks() {
        initialize();
        loadInstalledVersions();
        fetchAllUpdates();
    }

    /**
     * With no usable network nothing is fetched and no notification appears. The companion file is
     * always requested; the other two are requested only when their installed version is above 0,
     * so a missing package (-1) skips its request.
     */
    private void fetchAllUpdates() {
        if (isNetworkAvailable(context)) {
            fetchVersionInfo(updateUrlTemplate.replace("XXXXXX", companionFileId));
            if (tizenVersion > 0) fetchVersionInfo(updateUrlTemplate.replace("XXXXXX", tizenFileId));
            if (wearosVersion > 0) fetchVersionInfo(updateUrlTemplate.replace("XXXXXX", wearosFileId));
        }
    }

    /**
     * Returns 1 when the remote version is higher, 0 when it is equal or lower, and -1 when the
     * remote text is not a number or is negative. For example, installed 5 gives 1 with "7", 0
     * with "5" and -1 with "beta".
     */
    private int compareVersion(int installedVersion, String remoteVersion) {
        int remoteVersionInt = -1;
        try {
            remoteVersionInt = Integer.parseInt(remoteVersion);
        } catch (NumberFormatException nfe) {
            remoteVersionInt =  -1;
        }
        if (remoteVersionInt < 0) return -1;
        return (installedVersion < remoteVersionInt) ? 1 : 0;
    }

    private void showNotification(String channel, String appName) {
        Intent newIntent = new Intent(context, MainActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Stays 0 if the channel is not in the map. For the three known channels it becomes 1, 2
        // or 3, so each app has one notification slot that a later update replaces.
        int notificationID = 0;

        try {
            notificationID = channels.getInt(channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Creating a channel with an ID that already exists does not add a second one, so this can
        // run for every notification.
        NotificationChannel notificationChannel =
                new NotificationChannel(channel, appName + " Updater", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("SHM MOD Companion Background Service to check for Updates...");
        notificationManager.createNotificationChannel(notificationChannel);

        // create notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.notification_color))
                .setContentTitle("Update Found for " + appName)
                .setContentText("A new update was released for " + appName + ".")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        Notification notification = notificationBuilder.build();

        notificationManager.notify(notificationID, notification);
    }

    private void loadInstalledVersions() {
        PackageInfo pInfo = null;

        try {
            pInfo = context.getPackageManager().getPackageInfo("xda.dante.shm.mod.companion",
                    PackageManager.GET_META_DATA);
            // The long version code is narrowed to int, which keeps only its low 32 bits.
            companionVersion = (int) PackageInfoCompat.getLongVersionCode(pInfo);
        } catch (PackageManager.NameNotFoundException e) {
            companionVersion = -1;
        }
        try {
            pInfo = context.getPackageManager().getPackageInfo("com.samsung.android.shealthmonitor",
                    PackageManager.GET_META_DATA);
            tizenVersion = (int) PackageInfoCompat.getLongVersionCode(pInfo);

            // only count the package when its version name contains .tizen
            if (!pInfo.versionName.contains(".tizen")) {
                tizenVersion = -1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            tizenVersion = -1;
        }
        try {
            pInfo = context.getPackageManager().getPackageInfo("com.samsung.android.shealthmonitors",
                    PackageManager.GET_META_DATA);
            wearosVersion = (int) PackageInfoCompat.getLongVersionCode(pInfo);

            // only count the package when its version name contains .wearos
            if (!pInfo.versionName.contains(".wearos")) {
                wearosVersion = -1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            wearosVersion = -1;
        }
    }
    /**
     * True only when an active network exists and uses Wi-Fi, cellular, Ethernet or Bluetooth
     * transport. A missing network or missing capabilities gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
    }

    /**
     * Called at the start of every run, so all configuration fields are rebuilt each time the
     * worker executes.
     */
    private void initialize() {
        context = getApplicationContext();
        updateUrlTemplate = "https://www.googleapis.com/drive/v3/files/" +
                "XXXXXX" + "?key=" + "YOUR_API_KEY";
        tizenFileId = "1nNBuEkWSk5Tua4Q6wJ0-YRiZ5y0Jo0-Y";
        wearosFileId = "1nPulTAZLsQv93yqMGiNRh7Mcgsek6HGX";
        companionFileId = "1nFB4_nHYTgkJIvYzQJu4EJlBoG8DFShs";
        channels = new JSONObject();

        try {
            // These keys must match the channel names passed to showNotification in
            // fetchVersionInfo, otherwise the notification ID stays 0.
            channels.put("companion_channel", 1);
            channels.put("tizen_channel", 2);
            channels.put("wearos_channel", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The checks run synchronously on the worker's background thread, so the toast is posted
        // only after every request has finished, whatever the requests found.
        runChecks();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // post to the main thread so the toast can be shown there
        mainHandler.post(() -> {
            String message = context.getString(R.string.background_check_updates);

            // make a simple popup notification announcing the check
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        });

        // Success is returned even when requests fail or no network is up, so WorkManager does not
        // retry this run.
        return ListenableWorker.Result.success();
    }

    /**
     * Blocks the calling thread on network I/O. It fetches one file's metadata and, through the
     * switch below, shows at most one notification.
     */
    public void fetchVersionInfo(String url)
    {
        String packageName = context.getPackageName();
        List<String> signatureHashes = new SigningCertificateHashes(context).getSignatureHashes();
        Objects.requireNonNull(signatureHashes);
        // The first signing-certificate hash, in upper case, is sent with the package name in
        // request headers so the request identifies this app.
        String signature = signatureHashes.get(0).toUpperCase();
        String name = "undefined", version = "-1";

        try {
            URL requestUrl = new URL(url);
            InputStream is = null;
            BufferedReader rd = null;
            HttpURLConnection conn = null;
            // -2 means no comparison was made because the package is not installed.
            int callbackVersion = -2;
            // stays "-1" when the request fails, so nothing is reported
            String response = "-1";

            try
            {
                conn = (HttpURLConnection) requestUrl.openConnection();
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("X-Android-Package", packageName);
                conn.setRequestProperty("X-Android-Cert", signature);
                conn.setRequestMethod("GET");
                is = conn.getInputStream();
                rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder responseBuilder;
                responseBuilder = new StringBuilder();
                // Lines are joined without separators, and the JSON parser still reads the result
                // correctly.
                while ((line = rd.readLine()) != null) { responseBuilder.append(line); }
                response = responseBuilder.toString();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (conn != null) conn.disconnect();
                try
                {
                    if (rd != null) rd.close();
                    if (is != null) is.close();
                }
                catch (IOException e) { e.printStackTrace(); }
                try
                {
                    // The parsing runs inside finally, after the streams are closed. After an
                    // IOException the response is still "-1", so name stays "undefined" and the
                    // switch matches no case.
                    if (!response.equals("-1")) {
                        JSONObject apiCall = new JSONObject(response);
                        String fileName = apiCall.getString("name");
                        // Drops everything from the first dot, so "tizen-12.apk" becomes
                        // "tizen-12". A name that starts with a dot is left whole.
                        if (fileName.indexOf(".") > 0) fileName = fileName.split("\\.")[0];
                        int dashPosition = fileName.indexOf("-");
                        // A dash after the first character splits the name from the version:
                        // "tizen-12" gives name tizen and version 12. In "tizen-12-b" only the
                        // first two parts are used. With no dash, or only a leading one, name
                        // becomes undefined.
                        if (dashPosition > 0) {
                            String[] fileNameParts = fileName.split("-");
                            name = fileNameParts[0];
                            version = fileNameParts[1];
                        } else name = "undefined";
                    }
                    // Names other than the three known ones match no case and are ignored.
                    switch (name) {
                        // The companion case compares even when companionVersion is -1, so a
                        // missing companion package counts as older than any valid remote version.
                        case "companion":
                            // the second argument is the user-visible name used for the notification channel
                            if (compareVersion(companionVersion, version) == 1)
                                showNotification("companion_channel", "SHM MOD Companion");
                            break;
                        case "tizen":
                            // If the package is missing, callbackVersion is -2 and no notification
                            // is shown. Otherwise compareVersion decides, and only a result of 1
                            // notifies.
                            callbackVersion = (tizenVersion != -1) ? compareVersion(tizenVersion, version) : -2;
                            if (callbackVersion == 1) showNotification("tizen_channel", "Tizen SHM MOD");
                            break;
                        case "wearos":
                            callbackVersion = (wearosVersion != -1) ? compareVersion(wearosVersion, version) : -2;
                            if (callbackVersion == 1) showNotification("wearos_channel", "WearOS SHM MOD");
                            break;
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
            }
        } catch (MalformedURLException e) { e.printStackTrace(); }
    }
}
