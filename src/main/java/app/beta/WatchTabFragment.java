package app.beta;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import adb.AdbClient;
import adb.AdbStateObserver;
import adb.pairing.PairingDialog;

import app.companion.SharedPrefsHelper;
import app.companion.UriFileCopier;
import app.wear.WatchConnectController;

import java.io.File;
import java.util.Timer;

import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;

/**
 * The wear handshake tab. WatchConnectController finds the watch and asks it for its versions and
 * IP; with the IP known, adb connects to the watch and installs a picked APK on it.
 */
public class WatchTabFragment extends Fragment
{
    Activity activity;
    Context context;
    TextView cursorText;
    private View view;
    private TextView logText;
    private Button adbConnectButton;
    private Button installButton;
    private LinearLayout dynamicLayout;
    private LinearLayout dynamicLayout2;
    private WatchConnectController watchController;
    private AdbStateObserver dynamicLayoutState;
    private AdbClient adbClient;
    private SharedPrefsHelper prefs;
    private ActivityResultLauncher<String> apkPicker;
    private Timer blinkTimer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The picked APK is copied into the cache, then installed through adb
        apkPicker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri ->
        {
            if (uri != null) UriFileCopier.copyUriToFile(context, uri, context.getCacheDir(), new DownloadCallbackAdapter(this));
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.tab_fragment_wear_handshake, container, false);
        activity = requireActivity();
        context = requireContext();
        prefs = new SharedPrefsHelper(context);
        adbClient = new AdbClient(context);

        dynamicLayout = view.findViewById(R.id.wear_dynamic_layout);
        dynamicLayout2 = view.findViewById(R.id.wear_dynamic_layout2);
        adbConnectButton = view.findViewById(R.id.wear_adb_connect_button);
        installButton = view.findViewById(R.id.wear_install_button);
        logText = view.findViewById(R.id.wear_log_text);
        cursorText = view.findViewById(R.id.wear_cursor_text);

        // The controller reports an answered request here: versions show their layout, a stored
        // IP shows the adb layout
        dynamicLayoutState = new AdbStateObserver(false, "");
        dynamicLayoutState.setListener((updated, request) ->
        {
            if (!updated) return;
            if (request.equals("version")) dynamicLayout.setVisibility(View.VISIBLE);
            else if (request.equals("ip")) dynamicLayout2.setVisibility(View.VISIBLE);
        });

        // The app's controls follow the controller's lock: locked while a request is out
        watchController = new WatchConnectController()
        {
            @Override public void postLock(int lockState)
            {
                super.postLock(lockState);
                activity.runOnUiThread(() -> sendLockMessage(lockState));
            }
        };

        view.findViewById(R.id.wear_version_button).setOnClickListener(v -> watchController.sendRequest("version"));
        view.findViewById(R.id.wear_ip_button).setOnClickListener(v -> watchController.sendRequest("ip"));
        adbConnectButton.setOnClickListener(v -> onAdbButtonClicked());
        installButton.setOnClickListener(v -> apkPicker.launch("application/vnd.android.package-archive"));

        blinkTimer = new Timer();
        blinkTimer.schedule(new BlinkTextTask(this, getString(R.string.wear_cursor), " "), 500, 500);
        return view;
    }

    /**
     * Each time the tab shows, the controller looks for the watch again and listens to it.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        watchController.init(activity, context, dynamicLayout, view.findViewById(R.id.wear_navigation_layout),
                view.findViewById(R.id.wear_warning_container), adbConnectButton, view.findViewById(R.id.wear_status_text),
                view.findViewById(R.id.wear_main_layout), dynamicLayout2, view.findViewById(R.id.wear_shm_version_text),
                view.findViewById(R.id.wear_companion_version_text), dynamicLayoutState);
        watchController.register();
    }

    @Override
    public void onPause()
    {
        watchController.unregister();
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        blinkTimer.cancel();
        super.onDestroyView();
    }

    private void onAdbButtonClicked()
    {
        if (adbConnectButton.getText().toString().equals(getString(R.string.adb_connect)))
        {
            PairingDialog pairingDialog = new PairingDialog(activity, context, prefs.getString("ipAddress"));
            pairingDialog.setConnectionListener(this::connectAdb);
            pairingDialog.show();
        }
        else disconnectAdb();
    }

    private void connectAdb(String address)
    {
        String[] hostPort = address.split(":");
        adbClient.setConnection(hostPort[0], hostPort[1]);
        printLog(getString(R.string.wear_adb_connecting) + address, "append");
        sendLockMessage(1);
        adbClient.execute("connect", output -> activity.runOnUiThread(() ->
        {
            printLog(output, "append");
            sendLockMessage(0);
            updateConnectionState(output.contains("Error") ? 0 : 1);
        }));
    }

    /**
     * The watch is told to drop adb, the phone disconnects, and after a short countdown the output
     * is logged and the tab is reset.
     */
    private void disconnectAdb()
    {
        sendLockMessage(1);
        printLog(getString(R.string.wear_adb_disconnecting), "append");
        watchController.sendRequest("adb_disconnect");
        adbClient.execute("disconnect", output ->
        {
            Timer appendTimer = new Timer();
            appendTimer.schedule(new CountdownAppendTask(this, 1, output, appendTimer), 0, 1000);
            Timer resetTimer = new Timer();
            resetTimer.schedule(new CountdownResetTask(this, resetTimer), 0, 1000);
        });
    }

    /**
     * Above 0 locks the tabs, the pager and the theme buttons; 0 unlocks them.
     */
    void sendLockMessage(int lock)
    {
        MainActivity.setControlsLocked(lock);
    }

    /**
     * 1 when adb is connected to the watch: the button then disconnects and APKs can be installed.
     * The button text also decides whether the controller counts the watch as ready.
     */
    void updateConnectionState(int state)
    {
        adbConnectButton.setText(state > 0 ? R.string.wear_adb_disconnect : R.string.adb_connect);
        installButton.setVisibility(state > 0 ? View.VISIBLE : View.GONE);
        watchController.postShowState(watchController.isReady());
    }

    /**
     * "append" adds msg as a new line of the tab's log; any other mode replaces the log with it.
     */
    void printLog(String msg, String mode)
    {
        if (mode.equals("append") && logText.length() > 0) logText.append("\n" + msg);
        else logText.setText(msg);
    }

    void installApkFile(File file)
    {
        printLog(getString(R.string.wear_installing) + file.getName(), "append");
        sendLockMessage(1);
        adbClient.execute("install", output -> activity.runOnUiThread(() ->
        {
            printLog(output, "append");
            sendLockMessage(0);
        }), file.getAbsolutePath());
    }
}
