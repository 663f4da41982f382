/*
 * Runs a phone-side screen that talks to a paired wearable over the Wearable Data Layer. It tracks
 * which nodes are connected and which advertise one capability, and combines these into two flags
 * that decide whether the navigation layout is shown. Requests go out on a MessageSender thread
 * and JSON replies come back through onMessageReceived, which parses either an IP and port or
 * version data. Every UI change from a callback or the thread goes through one of four main-looper
 * handlers: status text, lock, show state and IP dialog. init must run before anything else, since
 * it sets the context, the paths and the handlers, and register and unregister add and remove the
 * listeners.
 */
package app.wear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import logging.LogFileWriter;

import adb.AdbStateObserver;

import app.companion.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.tasks.Tasks;

import xda.dante.shm.mod.companion.R;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

public class WatchConnectController implements
    MessageClient.OnMessageReceivedListener,
    CapabilityClient.OnCapabilityChangedListener {

    /**
     * Holds the request name most recently passed to sendRequest, and onMessageReceived uses it to
     * choose which JSON keys a reply must contain. Until sendRequest sets it, the switch takes its
     * default case and only "status" is required.
     */
    private String pendingPath = "";
    /**
     * All four handlers are built in init on the main looper, so posts from the sender thread or
     * from Wearable callbacks are handled on the UI thread in the order they were posted.
     */
    protected Handler messageHandler;
    protected Handler showHandler;
    protected Handler ipHandler;
    protected Handler lockHandler;
    /**
     * Loaded from a string array in init. Indices 0 to 2 are read by updateStatusText, and index 2
     * is also the text that displayMessage shows for "empty", so the array needs at least three
     * entries.
     */
    private String[] statusTexts;
    /**
     * Each query's completion listener sets its flag. updateConnectionState refreshes the status
     * text only once both are set, then clears both, so the next refresh again has to wait for
     * both queries.
     */
    private boolean capabilitiesLoaded = false;
    private boolean nodesLoaded = false;
    private Activity activity;
    private Context context;
    private TextView shm_version_text;
    private TextView sideloader_version_text;
    /**
     * Filled by handleVersionResponse. A code of -1 marks a missing or unparsable part of the
     * reply.
     */
    private String sideloaderVersionName;
    private int sideloaderVersionCode;
    private String shmVersionName;
    private int shmVersionCode;
    private Button adbConnectButton;
    private boolean watchCapabilityFound;
    private boolean watchNodeFound;
    /**
     * Stays false until a reply on the status path reports "running". sendRequest reads it to
     * choose the start path or the status path.
     */
    private boolean shmmodRunning;
    /**
     * Assigned in init. Incoming message paths are compared against these three to choose a
     * handler.
     */
    public String companionStatusPath;
    public String companionVersionPath;
    public String companionIpPath;
    /**
     * Raw set of nodes with the capability. It stays null until the first capability result, and
     * updateConnectionState skips flag changes while it is null.
     */
    private Set mCapableNodes;
    private LogFileWriter logger;
    private SharedPrefsHelper prefs;
    private AdbStateObserver statusCallback;
    /**
     * Stays null until the first successful node query. A failed query leaves the previous list in
     * place.
     */
    private List mConnectedNodes;

    /**
     * Messages equal to the divider are not logged at all. Any other message has its emoji,
     * divider, newline and check-mark resources removed first, so "divider + text + newline" is
     * written to the log file as just "text".
     */
    private void logMessage(String message) {
        if (!message.equals(context.getString(R.string.divider))) {
            String modifiedMessage = message
                .replace(context.getString(R.string.emoji), "")
                .replace(context.getString(R.string.divider), "")
                .replace(context.getString(R.string.new_line), "")
                .replace(context.getString(R.string.check_mark), "");
            logger.d(modifiedMessage);
        }
    }

    /**
     * The lock posted here keeps the layouts disabled while the reply is handled, and postLock(0)
     * near the end releases it whatever branch was taken.
     */
    private void handleIpResponse(String status) {
        // "empty2" clears the status text, so the lines after it start a fresh block instead of
        // being appended to the old one.
        postText("empty2");
        postText(context.getString(R.string.received_watch_response) + context.getString(R.string.new_line));
        postText(context.getString(R.string.update_interface));
        postText(context.getString(R.string.divider));
        postLock(1);

        String watchIpAddress = "0.0.0.0";
        // Stays empty when there is no port key, and showIpDialog then shows and stores the
        // address without ":port".
        String portNumber = "";

        try {
            JSONObject response = new JSONObject(status);
            try {
                watchIpAddress = response.getString("ip");
            } catch (JSONException e) {
                // keep the default address
            }

            try {
                portNumber = response.getString("port");
            } catch (JSONException e) {
                Toast.makeText(context, context.getString(R.string.failed_to_obtain_port_please_update_the_watch_companion), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.d("Error", e.toString());
        }

        // The watch can send "debuggingOff" in place of an address, and this check treats it as a
        // sentinel with its own dialog rather than as an IP.
        if (watchIpAddress.equals("debuggingOff")) {
            showDialog(context.getString(R.string.debugger_off));
            postText("empty");
        } else if (watchIpAddress.equals("0.0.0.0")) {
            showDialog(context.getString(R.string.watch_ip_0_0_0_0));
            postText("empty");
        } else {
            // A real address goes through ipHandler, so showIpDialog always builds its dialog on
            // the main looper.
            sendIpToHandler(watchIpAddress, portNumber);
        }

        postLock(0);
        postShowState(isReady());
    }


    /**
     * Each view's text is the label plus the name, and its tag holds the numeric code next to it.
     */
    private void updateVersionViews() {
        shm_version_text.setText(context.getString(R.string.version_name) + shmVersionName);
        shm_version_text.setTag(shmVersionCode);

        sideloader_version_text.setText(context.getString(R.string.version_name) + sideloaderVersionName);
        sideloader_version_text.setTag(sideloaderVersionCode);
    }

    /**
     * Expects {"companion":{"code","name"},"shm":{"code","name"}}. Each inner object is parsed in
     * its own try, so a bad "shm" part leaves the companion values intact. If the reply as a whole
     * is not JSON, all four values are marked bad. This method posts no lock of its own and relies
     * on the one sendRequest posted for "version".
     */
    private void handleVersionResponse(String status) {
        postText("empty2");
        postText(context.getString(R.string.received_watch_response) + context.getString(R.string.new_line));
        postText(context.getString(R.string.update_interface));
        postText(context.getString(R.string.divider));

        try {
            JSONObject response = new JSONObject(status);

            try {
                JSONObject sideloaderObject = response.getJSONObject("companion");

                sideloaderVersionCode = sideloaderObject.getInt("code");
                sideloaderVersionName = sideloaderObject.getString("name");
            } catch (JSONException e) {
                sideloaderVersionCode = -1;
                sideloaderVersionName = context.getString(R.string.bad_data);
            }

            try {
                JSONObject shmObject = response.getJSONObject("shm");
                shmVersionCode = shmObject.getInt("code");

                // The literal string "null" as the name means the app is not installed. A JSON
                // null read with getString gives that same text.
                boolean isShmAvailable = !shmObject.getString("name").equals("null");
                shmVersionName = isShmAvailable ? shmObject.getString("name") : context.getString(R.string.not_installed);

                // patch analyser
                if (shmVersionCode > 0) {
                    String versionCode = String.valueOf(shmVersionCode);

                    // indexOf > 0 needs ".modder" after at least one character. For "1.2.3.modder"
                    // the prefix "1.2.3" loses its dots and becomes "123", which is 3 digits long.
                    if (shmVersionName.indexOf(".modder") > 0) {
                        String tmp = shmVersionName.substring(0, shmVersionName.indexOf(".modder"));
                        String[] tmp_list = tmp.split("\\.");

                        tmp = String.join("", tmp_list);

                        String ver_only_name = tmp;
                        String ver_only_code = versionCode;

                        String last_digit = String.valueOf(versionCode.charAt(versionCode.length() - 1));
                        // With a name of "123", a code of 12310 has 3 + 2 = 5 digits and ends in
                        // 0, so it counts as a root release and the name is left as is. A code of
                        // 12312 ends in 2, so " <is_patch> #2" is appended. A code whose length
                        // does not match is treated as a patch too.
                        boolean is_root_release = ver_only_name.length() + 2 == ver_only_code.length() && last_digit.equals("0");

                        if (!is_root_release) {
                            shmVersionName = shmVersionName + " " + context.getString(R.string.is_patch) + " #" + versionCode.charAt(versionCode.length() - 1);
                        }
                    }
                }
            } catch (JSONException e) {
                shmVersionCode = -1;
                shmVersionName = context.getString(R.string.bad_data);
            }
        } catch (JSONException e) {
            shmVersionCode = -1;
            shmVersionName = context.getString(R.string.bad_data);
            sideloaderVersionCode = -1;
            sideloaderVersionName = context.getString(R.string.bad_data);
        }

        updateVersionViews();

        // Tells the observer that a version request has completed, so it can react to "version".
        statusCallback.setLastRequest("version");
        statusCallback.setUpdated(true);

        postLock(0);
        postShowState(isReady());
    }

    /**
     * The dialog cannot be cancelled, and only OK dismisses it. The colours are applied after
     * show() because the message view and button exist only once the dialog is shown.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_ok, (dialog, which) -> dialog.dismiss());

        int windowTextColor = ContextCompat.getColor(context, R.color.window_text_color);
        int secondaryColor = ContextCompat.getColor(context, R.color.secondary_color);

        AlertDialog alert = builder.create();
        alert.getWindow().getDecorView().setBackgroundResource(R.color.window_bg_color);
        alert.show();

        TextView alertMessage = alert.findViewById(android.R.id.message);
        alertMessage.setTextColor(windowTextColor);

        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(secondaryColor);
    }

    private void updateStatusText() {
        String adbConnectString = context.getString(R.string.adb_connect);
        String adbConnectText = adbConnectButton.getText().toString();
        // Index 0 when neither flag is set, 1 when only the capability flag is set, and 2
        // otherwise. The text is posted only while the button shows the connect label.
        int statusTextIndex = watchCapabilityFound || watchNodeFound ?
            (watchCapabilityFound && !watchNodeFound) ?
                1 : (watchCapabilityFound || watchNodeFound) ? 2 : 2 : 0;
        if (adbConnectText.equals(adbConnectString)) {
            postText(statusTexts[statusTextIndex]);
        }
    }

    /**
     * The button label doubles as state. Readiness and status text apply only while it reads
     * exactly the adb_connect string.
     */
    private boolean isAdbConnectText() {
        String adbConnectString = context.getString(R.string.adb_connect);
        return adbConnectButton.getText().toString().equals(adbConnectString);
    }

    private void updateConnectionState() {
        // Both lists must be loaded before the flags change. No connected nodes clears both flags.
        // Connected nodes with no capable node set only the capability flag, giving status index
        // 1. Any capable node sets both flags.
        if (mCapableNodes != null && mConnectedNodes != null) {
            if (mConnectedNodes.isEmpty()) {
                watchCapabilityFound = false;
                watchNodeFound = false;
            } else if (mCapableNodes.isEmpty()) {
                watchCapabilityFound = true;
                watchNodeFound = false;
            } else if (mCapableNodes.size() < mConnectedNodes.size()) {
                watchCapabilityFound = true;
                watchNodeFound = true;
            } else {
                watchCapabilityFound = true;
                watchNodeFound = true;
            }
        }

        // Show state is posted on every call, even before both queries have finished, so the
        // navigation layout follows each partial update.
        postShowState(isReady());

        if (capabilitiesLoaded && nodesLoaded) {
            capabilitiesLoaded = false;
            nodesLoaded = false;
            updateStatusText();
        }
    }

    /**
     * isReady is checked again when the message is handled, so a "show" posted earlier still hides
     * the layout if readiness has been lost since then.
     */
    private void setVisibilityIfReady(boolean show, LinearLayout layout) {
        if (show) {
            if (isReady()) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * True if text contains any entry. An empty list gives false.
     */
    private static boolean containsAny(List<String> list, String text) {
        for (String s : list) {
            // This is a plain substring test on the raw reply text, so a key such as "status"
            // matches wherever it appears, including inside a value.
            if (text.contains(s)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Runs asynchronously. nodesLoaded is set even when the query fails, and updateConnectionState
     * still runs, so a failure can complete the pair of loads.
     */
    private void queryNodes() {
        Wearable.getNodeClient(context).getConnectedNodes().addOnCompleteListener(task -> {
            nodesLoaded = true;

            if (task.isSuccessful()) {
                mConnectedNodes = task.getResult();
            }
            updateConnectionState();
        });
    }

    /**
     * Unlike queryNodes, this calls updateConnectionState only on success. A failed lookup still
     * marks capabilities as loaded, and the node query's update then does the text refresh.
     */
    private void queryCapabilities() {
        Wearable.getCapabilityClient(context)
            .getCapability("android_watch_shm_mod_companion_capabilities", CapabilityClient.FILTER_ALL)
            .addOnCompleteListener(task -> {
                capabilitiesLoaded = true;

                if (task.isSuccessful()) {
                    CapabilityInfo capabilityInfo = task.getResult();
                    mCapableNodes = capabilityInfo.getNodes();
                    updateConnectionState();
                }
            });
    }

    /**
     * Any lock value above 0 hides the layout, and 0 or less shows it. init uses this for the
     * warning container.
     */
    private void setLayoutVisibility(int request, LinearLayout layout) {
        if (request > 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Above 0, the layout fades to half opacity and its children and grandchildren are disabled.
     * Descendants deeper than two levels keep their enabled state. Any other value reverses both
     * changes.
     */
    private void setLayoutEnabled(final int request, LinearLayout layout) {
        if (request > 0) {
            layout.animate().alpha(0.5f);

            for (int i = 0; i < layout.getChildCount(); i++) {
                View childView = layout.getChildAt(i);

                if (childView instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) childView;
                    for (int j = 0; j < linearLayout.getChildCount(); j++) {
                        linearLayout.getChildAt(j).setEnabled(false);
                    }
                }
                childView.setEnabled(false);
            }

            layout.setEnabled(false);
        } else {
            layout.animate().alpha(1.0f);

            for (int i = 0; i < layout.getChildCount(); i++) {
                View childView = layout.getChildAt(i);

                if (childView instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) childView;
                    for (int j = 0; j < linearLayout.getChildCount(); j++) {
                        linearLayout.getChildAt(j).setEnabled(true);
                    }
                }
                childView.setEnabled(true);
            }

            layout.setEnabled(true);
        }
    }

    public boolean isAppRunning() {
        return shmmodRunning;
    }

    /**
     * True only when both flags are set and the button still shows the connect label.
     */
    public boolean isReady() {
        return watchNodeFound && watchCapabilityFound && isAdbConnectText();
    }

    /**
     * Runs on the main looper through messageHandler. "empty" shows and logs status index 2,
     * "empty2" clears the view, and an empty message is ignored.
     */
    public void displayMessage(String message, TextView statusText) {
        String currentText = String.valueOf(statusText.getText());
        List<String> statusTextList = Arrays.asList(statusTexts);

        if (Objects.equals(message, "empty")) {
            statusText.setText(statusTexts[2]);
            logMessage(statusTexts[2]);
            return;
        }

        if (Objects.equals(message, "empty2")) {
            statusText.setText("");
            return;
        }

        if (message.compareTo("") == 0) return;

        boolean hasExistingStatus = false;
        statusText.setVisibility(View.VISIBLE);

        // The view is replaced when it is empty or holds exactly one status text. Otherwise the
        // message is appended with a newline, unless the current text contains any status text, in
        // which case it is dropped.
        if (statusText.getText().length() == 0 || statusTextList.contains(currentText)) {
            statusText.setText(message);
            logMessage(message);
        } else {
            for (int p = 0; p < statusTextList.size(); p++) {
                if (currentText.contains(statusTextList.get(p))) {
                    hasExistingStatus = true;
                }
            }

            if (!hasExistingStatus) {
                statusText.append(message);
                logMessage(message);
                statusText.append(context.getString(R.string.new_line));
            }
        }
    }

    /**
     * Must follow init, since it needs the context, and each call should be matched by unregister.
     * The clear happens only while the connect label is shown and no capability is known.
     */
    public void register() {
        if (isAdbConnectText() && !watchCapabilityFound) {
            postText("empty2");
        }

        Wearable.getMessageClient(context).addListener(this);
        Wearable.getCapabilityClient(context).addListener(this, "android_watch_shm_mod_companion_capabilities");
    }

    public void unregister() {
        Wearable.getMessageClient(context).removeListener(this);
        Wearable.getCapabilityClient(context).removeListener(this, "android_watch_shm_mod_companion_capabilities");
    }

    /**
     * Callable from any thread. The text is shown later by displayMessage on the main looper, in
     * posting order.
     */
    public void postText(final String text) {
        Bundle bundle = new Bundle();
        bundle.putString("messageText", text);

        Message msg = messageHandler.obtainMessage();
        msg.setData(bundle);

        messageHandler.sendMessage(msg);
    }

    /**
     * Runs on its own thread because Tasks.await blocks and must not be called on the main thread.
     * path is the Wearable message path, and message is the request name sent as the payload.
     */
    class MessageSender extends Thread {
        String path;
        String message;
        long waitTimeout;

        MessageSender(String path, String message, long waitTimeout) {
            this.path = path;
            this.message = message;
            this.waitTimeout = waitTimeout;
        }

        public void run() {
            Task<List<Node>> nodeListTask = Wearable.getNodeClient(context).getConnectedNodes();

            try {
                List<Node> nodes = Tasks.await(nodeListTask);

                // With no nodes, a prompt is posted and the layouts are unlocked.
                if (nodes.isEmpty()) {
                    postLock(0);
                    postShowState(isReady());
                    postText(context.getString(R.string.connect_watch_try_again));
                    Thread.sleep(1000L);
                } else {
                    // Sends to each connected node in turn, and waits up to waitTimeout seconds
                    // for each send.
                    for (Node node : nodes) {
                        Task sendMessageTask = Wearable.getMessageClient(activity)
                            .sendMessage(node.getId(), this.path, message.getBytes());

                        Thread.sleep(1000L);

                        try {
                            Tasks.await(sendMessageTask, this.waitTimeout, TimeUnit.SECONDS);
                            Thread.sleep(1000L);
                        } catch (InterruptedException | TimeoutException error) {
                            postLock(0);
                            postShowState(isReady());

                            error.printStackTrace();
                            postText(context.getString(R.string.failed_to_send));
                            return;
                        }
                    }
                }
            } catch (ExecutionException | InterruptedException error) {
                postLock(0);
                postShowState(isReady());

                error.printStackTrace();
                postText(context.getString(R.string.failed_to_send));
            }
        }
    }

    /**
     * Timeouts are 5 seconds for "ip", 8 for "version" and 10 for anything else. Only "ip" and
     * "version" lock the layouts here, and the reply handlers or the sender's failure paths
     * release them.
     */
    public void sendRequest(String path) {
        long waitTimeout;

        if (path.equals("ip")) {
            waitTimeout = 5;
        } else if (path.equals("version")) {
            waitTimeout = 8;
        } else {
            waitTimeout = 10;
        }

        String messagePath;

        if (path.equals("ip") || path.equals("version")) {
            postLock(1);
            postShowState(isReady());
        }

        // If the app is not running, or the request is "ip" or "version", the request name goes to
        // the start path. Otherwise it goes to the status path. For example, "adb_disconnect"
        // while running goes to the status path and clears the capability flag, which makes
        // isReady false.
        boolean requiresButtonCheck = !isAppRunning() || path.equals("ip") || path.equals("version");

        if (requiresButtonCheck) {
            if (!path.equals("adb_disconnect")) {
                postText("empty2");
                postText(context.getString(R.string.opening_watch_app_for_info) + context.getString(R.string.new_line));
            }
            messagePath = "/start_shm_mod_companion";
        } else {
            watchCapabilityFound = !path.equals("adb_disconnect");
            messagePath = companionStatusPath;
        }

        // Shown when no connected node is known yet, as a prompt to look at the watch screen.
        if (!isNodesFound()) {
            postText(context.getString(R.string.divider) +
                context.getString(R.string.watch_screen) +
                context.getString(R.string.new_line));
        }

        // Set before start(), so the thread and any reply handled after the send see the path
        // whose keys onMessageReceived() expects.
        pendingPath = path;
        MessageSender messageSender = new MessageSender(messagePath, path, waitTimeout);
        messageSender.start();
    }

    /**
     * Stores the new capable nodes, then queries both lists again. The flags change only when
     * those asynchronous queries complete.
     */
    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        mCapableNodes = capabilityInfo.getNodes();
        refreshAll();
    }

    private void refreshAll() {
        queryCapabilities();
        queryNodes();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The payload is decoded with the default charset. The key check uses pendingPath, but the
        // handler below is chosen by the message path.
        String status = new String(messageEvent.getData());
        List messageValues = new ArrayList();
        String path = messageEvent.getPath();

        switch (pendingPath) {
            case "ip":
                messageValues.add("ip");
                messageValues.add("status");
                break;
            case "version":
                messageValues.add("companion");
                messageValues.add("status");
                break;
            default:
                messageValues.add("status");
                break;
        }

        // A reply containing none of the expected keys marks the watch side as outdated and
        // unlocks. For pendingPath "ip", a reply {"status":"running"} passes, because "status" is
        // one of the keys.
        if (!containsAny(messageValues, status)) {
            Toast.makeText(context, "Error, Watch SHM MOD Companion outdated! please update it!", Toast.LENGTH_SHORT).show();

            sideloaderVersionName = "Outdated! please update!!!";
            sideloader_version_text.setText("Outdated! please update!!!");
            postLock(0);
            postShowState(isReady());

            return;
        }

        if (path.equals(companionIpPath)) {
            handleIpResponse(status);
        } else if (path.equals(companionVersionPath)) {
            handleVersionResponse(status);
        } else if (path.equals(companionStatusPath)) {
            // A status reply sets the running flag only when "status" is exactly "running".
            // Malformed JSON clears it.
            try {
                JSONObject response = new JSONObject(status);
                shmmodRunning = response.getString("status").equals("running");
            } catch (JSONException e) {
                shmmodRunning = false;
            }
        }
    }

    /**
     * Moves the IP and port to the main looper through ipHandler.
     */
    public void sendIpToHandler(String ip, String port) {
        Bundle bundle = new Bundle();
        bundle.putString("ip", ip);
        bundle.putString("port", port);

        Message msg = ipHandler.obtainMessage();
        msg.setData(bundle);

        ipHandler.sendMessage(msg);
    }

    /**
     * The prompt's X.X.X.X placeholder is replaced without regard to case by the IP, or by
     * "IP:port" when a port exists, so port 5555 is shown as "IP:5555".
     */
    public void showIpDialog(String watchIpAddress, String portNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String ip = portNumber.isEmpty() ? watchIpAddress : watchIpAddress + ":" + portNumber;

        builder.setMessage(context.getString(R.string.set_ip_dialog_prompt)
                .replaceAll("(?i)X\\.X\\.X\\.X", ip))
            .setTitle(R.string.watch_ip_info);

        // Stores the IP and port under separate keys, then tells the observer that an "ip" request
        // has completed.
        builder.setPositiveButton(R.string.proceed_ip_prompt, (dialog, which) -> {
            prefs.putString("ipAddress", watchIpAddress);
            prefs.putString("portNumber", portNumber.isEmpty() ? "" : portNumber);

            Toast.makeText(context, context.getText(R.string.what_do_you_wish_to_do), Toast.LENGTH_SHORT).show();
            postText("empty");

            statusCallback.setLastRequest("ip");
            statusCallback.setUpdated(true);
        });

        builder.setNegativeButton(R.string.cancel_ip_prompt, (dialog, which) -> {
            Toast.makeText(context, R.string.ip_set_abort, Toast.LENGTH_LONG).show();
            postText("empty");
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().getDecorView().setBackgroundResource(R.color.window_bg_color);

        dialog.show();

        // The title view is looked up by its platform id name at runtime, and colours are set only
        // after show(), once the views exist.
        int alertTitleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView dialogTitle = dialog.findViewById(alertTitleId);

        int windowTextColor = ContextCompat.getColor(context, R.color.window_text_color);
        int secondaryColor = ContextCompat.getColor(context, R.color.secondary_color);

        dialogTitle.setTextColor(windowTextColor);

        TextView dialogMessage = dialog.findViewById(android.R.id.message);
        dialogMessage.setTextColor(windowTextColor);

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(secondaryColor);

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(windowTextColor);
    }

    public boolean isNodesFound() {
        return watchNodeFound;
    }

    /**
     * Posts the requested state. The show handler still hides the layout when isReady is false at
     * handling time.
     */
    public void postShowState(final boolean state) {
        Bundle data = new Bundle();
        data.putBoolean("show", state);

        Message msg = showHandler.obtainMessage();
        msg.setData(data);

        showHandler.sendMessage(msg);
    }

    /**
     * 1 locks and 0 unlocks. setLayoutEnabled and setLayoutVisibility treat any value above 0 as
     * locked.
     */
    public void postLock(final int lockState) {
        Bundle data = new Bundle();
        data.putInt("lock", lockState);

        Message msg = lockHandler.obtainMessage();
        msg.setData(data);

        lockHandler.sendMessage(msg);
    }

    /**
     * Must be called before any other method. It resets the flags, sets the three paths, starts
     * both queries and builds the four main-looper handlers that the rest of the class posts to.
     */
    public void init(Activity activity, Context context, LinearLayout dynamicLayout, LinearLayout navigationLayout, LinearLayout warningContainer, Button adbConnectButton, TextView status_text, LinearLayout mainLayout, LinearLayout dynamicLayout2, TextView shm_version_text, TextView sideloader_version_text, AdbStateObserver dynamicLayoutState) {
        this.activity = activity;
        this.context = context;
        this.adbConnectButton = adbConnectButton;
        this.shm_version_text = shm_version_text;
        this.sideloader_version_text = sideloader_version_text;
        this.statusCallback = dynamicLayoutState;
        watchCapabilityFound = false;
        watchNodeFound = false;
        shmmodRunning = false;
        companionStatusPath = "/shm_mod_companion_app_status";
        companionIpPath = "/shm_mod_companion_ip";
        companionVersionPath = "/shm_mod_companion_version";
        queryCapabilities();
        queryNodes();

        logger = new LogFileWriter(this.context);
        prefs = new SharedPrefsHelper(this.context);
        statusTexts = this.context.getResources().getStringArray(R.array.wear_statuses);
        messageHandler = new Handler(Looper.getMainLooper(), msg -> {
            String messageText = msg.getData().getString("messageText");
            displayMessage(messageText, status_text);
            return true;
        });
        lockHandler = new Handler(Looper.getMainLooper(), msg -> {
            int state = msg.getData().getInt("lock");
            setLayoutEnabled(state, dynamicLayout);
            setLayoutEnabled(state, navigationLayout);
            setLayoutEnabled(state, mainLayout);
            setLayoutEnabled(state, dynamicLayout2);
            // The warning container is hidden while the layouts are locked and shown again on
            // unlock.
            setLayoutVisibility(state, warningContainer);
            return true;
        });
        showHandler = new Handler(Looper.getMainLooper(), msg -> {
            boolean state = msg.getData().getBoolean("show");
            setVisibilityIfReady(state, navigationLayout);
            return true;
        });
        ipHandler = new Handler(Looper.getMainLooper(), msg -> {
            Bundle data = msg.getData();
            String ip = data.getString("ip");
            String port = data.getString("port");
            // A missing IP or port becomes an empty string, which showIpDialog treats as "no
            // port".
            showIpDialog(ip != null ? ip : "", port != null ? port : "");
            return true;
        });
    }
}
