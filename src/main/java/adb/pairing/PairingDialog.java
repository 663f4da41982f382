/*
 * Collects a watch's IP address, connection mode and optional pairing code, then reaches an adb
 * endpoint by one of three paths and hands the resulting "ip:port" to a listener before dismissing
 * itself. Connect picks the path: debug over Wi-Fi pings port 5555; manual mode either pings a
 * typed port or pairs on a typed pairing port and then pings; automatic mode scans ports and
 * passes the open ones to adb pairing or connect discovery. Background work runs on a shared
 * single-thread executor, a per-scan scheduled pool and AdbClient callbacks. The fields port and
 * openPorts, plus the flags scanning, pinging and pingSucceeded, carry results between these
 * threads, and results reach the views through runOnUiThread. PingWatcher, in the same package,
 * waits for the ping flags and then finishes or resets the dialog through package-private fields
 * and methods.
 */
package adb.pairing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import adb.AdbClient;
import animation.ViewAnimator;
import app.connectivity.PortScanner;
import logging.LogFileWriter;
import portscan.PortScanResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import xda.dante.shm.mod.companion.R;

/**
 * Holds both the input form and a busy summary; setBusyState swaps between them and greys out
 * pairingLayout while a connect, pair or scan step runs.
 */
public class PairingDialog extends Dialog {

    /**
     * Dotted IPv4 text: passed in, split into the four octet fields on create, and rebuilt from
     * them on every Connect click, so later steps use the edited value.
     */
    private String ipAddress;
    /**
     * Label of the checked radio button; stays empty until the user changes the selection, since
     * the default option is checked before the listener exists.
     */
    private String connectionType;
    /**
     * Port used for the final connection and in the reported "ip:port". It is "5555" for debug
     * over Wi-Fi, cleared in wireless debugging mode, taken from the connect field in manual mode,
     * and overwritten from adb output by the discovery and pairing callbacks.
     */
    private String port;
    /**
     * Assigned only once manual pairing passes validation; onConnectClicked works on a local
     * variable of the same name read from the field.
     */
    private String pairingPort;
    /**
     * Read from the input on each Connect click; it is set to empty in bindViews, so the isEmpty
     * checks in setBusyState never see null.
     */
    private String pairingCode;

    /**
     * True when the scan checkbox is unchecked and the port fields are shown; false selects the
     * automatic port scan.
     */
    private boolean manualConnection = false;
    /**
     * True when a pairing code was given for a scan-based or manual pairing; the scan result
     * handler uses it to choose pairing over connect discovery, and the pairing callbacks reset it
     * once pairing succeeds.
     */
    private boolean pairingMode;
    /**
     * Set by the mode radio group; when true, Connect ignores all port input and pings port 5555,
     * and this check wins over manualConnection.
     */
    private boolean debugOverWifi;

    private EditText ipPartOne;
    private EditText ipPartTwo;
    private EditText ipPartThree;
    private EditText ipPartFour;
    private EditText portNumber;
    private EditText pairingPortNumber;
    private EditText pairingCodeInput;

    /**
     * fillableCard holds the inputs and infoCard the read-only summary; each setBusyState call
     * shows one and hides the other.
     */
    private CardView fillableCard;
    private CardView infoCard;

    /**
     * Package-private so PingWatcher can pass it back to setBusyState as the root to re-enable.
     */
    LinearLayout pairingLayout;
    private TextView networkDetails;
    private TextView connectionTypeText;
    private TextView connectionModeText;
    private TextView pairingInfo;

    private View progressOverlay;
    /**
     * Package-private so PingWatcher can post the ping result; it is also passed to
     * PortScanner.scanPorts during a scan.
     */
    TextView progressMessage;
    private TextView progressTitle;
    private CheckBox scanPortsCheckBox;

    /**
     * Static, so one thread is shared by every dialog instance. Tasks run one at a time in submit
     * order, so a PingWatcher submitted after a PingThread starts only once that ping has
     * returned.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    LogFileWriter logWriter;
    private AdbClient adbClient;
    /**
     * Receives scan results; its listener copies them into openPorts and then clears the scanning
     * flag.
     */
    private PortScanResults portScanResults;

    /**
     * Written by the scan thread and result listener and polled in a loop by the delayed check in
     * scanPorts; volatile makes each write visible to that loop.
     */
    private volatile boolean scanning = false;
    /**
     * Null until the first scan result arrives. A list containing "-1" is treated as a scan error,
     * and the discovery and pairing steps pad it to two entries with "0".
     */
    private List<String> openPorts = null;

    /**
     * pinging is raised and lowered around the port probe in PingThread. PingWatcher reads both
     * flags afterwards, and startConnection refuses a new attempt while pinging is true and clears
     * pingSucceeded before starting one.
     */
    boolean pinging = false;
    boolean pingSucceeded;

    /**
     * Optional; onConnectionReady checks it for null.
     */
    private ConnectionListener connectionListener;

    /**
     * Package-private, like activity, for PingWatcher: context supplies strings and toasts, and
     * activity provides runOnUiThread for work that finishes off the UI thread.
     */
    final Context context;

    final Activity activity;

    /**
     * Receives the finished connection: onConnected gets "ip:port" on the UI thread, just before
     * the dialog dismisses itself.
     */
    public interface ConnectionListener {
        void onConnected(String address);
    }

    /**
     * ipAddress must have at least four dot-separated parts, because fillIpFields indexes parts 0
     * to 3 when the dialog is created; "192.168.1" would make index 3 throw.
     */
    public PairingDialog(Activity activity, Context context, String ipAddress) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.ipAddress = ipAddress;
    }

    /**
     * Makes the octet, port and pairing code fields advance focus once they hold enough
     * characters, and keeps focus on an empty octet field when the keyboard's Next action is
     * pressed.
     */
    private void setupInputListeners() {

        ipPartOne.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int length = ipPartOne.length();
                // Checked on key release, so the character is already in the field: typing the
                // third digit of "192" moves focus to the second field. Arrow keys are excluded so
                // the cursor can still move within a full field.
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && length > 2) {
                    ipPartTwo.requestFocus();
                }
            }
            return false;
        });
        // Keep the focus on the field while it is empty
        ipPartOne.setOnEditorActionListener((v, actionId, event) -> {
            // With no text, Next shows a toast naming the field, keeps focus and returns true to
            // consume the action; otherwise it returns false and the keyboard moves on.
            int length = ipPartOne.length();
            if (actionId == EditorInfo.IME_ACTION_NEXT && length < 1) {
                String label = context.getString(R.string.ipFieldOne)
                        + context.getString(R.string.empty_space)
                        + context.getString(R.string.cannot_be_empty);
                Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
                ipPartOne.requestFocus();
                return true;
            }
            return false;
        });
        // Selecting all on focus means typing after an automatic advance replaces the old octet
        // instead of appending to it.
        ipPartOne.setSelectAllOnFocus(true);

        ipPartTwo.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int length = ipPartTwo.length();
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT &&
                        keyCode != KeyEvent.KEYCODE_DPAD_RIGHT &&
                        keyCode != KeyEvent.KEYCODE_DEL &&
                        length > 2) {
                    ipPartThree.requestFocus();
                }
            }
            return false;
        });

        ipPartTwo.setOnEditorActionListener((v, actionId, event) -> {
            int length = ipPartTwo.length();
            if (actionId == EditorInfo.IME_ACTION_NEXT && length < 1) {
                String label = context.getString(R.string.ipFieldTwo)
                        + context.getString(R.string.empty_space)
                        + context.getString(R.string.cannot_be_empty);
                Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
                ipPartTwo.requestFocus();
                return true;
            }
            return false;
        });
        ipPartTwo.setSelectAllOnFocus(true);

        ipPartThree.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int length = ipPartThree.length();
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT &&
                        keyCode != KeyEvent.KEYCODE_DPAD_RIGHT &&
                        keyCode != KeyEvent.KEYCODE_DEL &&
                        length > 2) {
                    ipPartFour.requestFocus();
                }
            }
            return false;
        });
        ipPartThree.setOnEditorActionListener((v, actionId, event) -> {
            int length = ipPartThree.length();
            if (actionId == EditorInfo.IME_ACTION_NEXT && length < 1) {
                String label = context.getString(R.string.ipFieldThree)
                        + context.getString(R.string.empty_space)
                        + context.getString(R.string.cannot_be_empty);
                Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
                ipPartThree.requestFocus();
                return true;
            }
            return false;
        });
        ipPartThree.setSelectAllOnFocus(true);

        // The last octet has no key listener, so it never advances focus by itself; only its empty
        // check on Next applies.
        ipPartFour.setOnEditorActionListener((v, actionId, event) -> {
            int length = ipPartFour.length();
            if (actionId == EditorInfo.IME_ACTION_NEXT && length < 1) {
                String label = context.getString(R.string.ipFieldFour)
                        + context.getString(R.string.empty_space)
                        + context.getString(R.string.cannot_be_empty);
                Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
                ipPartFour.requestFocus();
                return true;
            }
            return false;
        });
        ipPartFour.setSelectAllOnFocus(true);

        portNumber.setSelectAllOnFocus(true);

        // Moves to the pairing port field once more than four characters are typed, e.g. after the
        // fifth digit of "41234".
        portNumber.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int length = portNumber.length();
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT &&
                        keyCode != KeyEvent.KEYCODE_DPAD_RIGHT &&
                        keyCode != KeyEvent.KEYCODE_DEL &&
                        length > 4) {
                    pairingPortNumber.requestFocus();
                }
            }
            return false;
        });
        // custom behaviour for pairing code input
        pairingCodeInput.setSelectAllOnFocus(true);

        // After six characters of pairing code, focus jumps to the pairing port field, but only
        // while that field's own visibility flag is VISIBLE.
        pairingCodeInput.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int length = pairingCodeInput.length();
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT &&
                        keyCode != KeyEvent.KEYCODE_DPAD_RIGHT &&
                        keyCode != KeyEvent.KEYCODE_DEL &&
                        length > 5 &&
                        pairingPortNumber.getVisibility() == View.VISIBLE ) {
                    pairingPortNumber.requestFocus();
                }
            }
            return false;
        });
        pairingPortNumber.setSelectAllOnFocus(true);

    }

    /**
     * Wires the mode radio group and the scan checkbox; both change which port fields are visible
     * and which path onConnectClicked takes.
     */
    private void setupModeListeners() {

        RadioGroup radioGroup = findViewById(R.id.radio_group_adbType);
        RadioButton defaultRadio = (RadioButton) radioGroup.getChildAt(0);
        // The first option is checked before the listener is attached, so no callback runs for it,
        // and debugOverWifi stays false as set in bindViews until the user picks another option.
        radioGroup.check(defaultRadio.getId());
        scanPortsCheckBox = findViewById(R.id.scan_ports);

        LinearLayout portInputLayout = findViewById(R.id.port_number_layout);
        LinearLayout pairingPortInputLayout = findViewById(R.id.pairing_port_number_layout);
        LinearLayout wirelessDebuggingLayout = findViewById(R.id.wireless_debugging_layout);
        LinearLayout debugOverWifiLayout = findViewById(R.id.debug_over_wifi_layout);

        connectionType = "";

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // get selected radio button from radioGroup
            RadioButton radioButton = findViewById(checkedId);

            connectionType = radioButton.getText().toString();

            String pairingModeIdentifier = context.getString(R.string.wireless_debugging).toLowerCase();

            // The mode is told apart by whether the button label contains the wireless debugging
            // string, compared in lower case; any other label is handled as debug over Wi-Fi.
            if (connectionType.toLowerCase().contains(pairingModeIdentifier)) {
                // Wireless debugging needs a discovered or typed port, so an earlier fixed 5555 is
                // dropped; pairingMode is left alone and decided again on Connect.
                port = "";
                debugOverWifi = false;
                wirelessDebuggingLayout.setVisibility(View.VISIBLE);
                debugOverWifiLayout.setVisibility(View.GONE);
                // show the port fields again in manual mode
                if (manualConnection) {
                    portInputLayout.setVisibility(View.VISIBLE);
                    pairingPortInputLayout.setVisibility(View.VISIBLE);
                }
            } else {

                // Debug over Wi-Fi uses 5555, so typed ports and the pairing code are cleared and
                // both port fields hidden.
                port = "5555";
                pairingMode = false;
                debugOverWifi = true;

                portNumber.setText("");
                pairingPortNumber.setText("");
                pairingCodeInput.setText("");

                wirelessDebuggingLayout.setVisibility(View.GONE);
                debugOverWifiLayout.setVisibility(View.VISIBLE);

                pairingPortInputLayout.setVisibility(View.GONE);
                portInputLayout.setVisibility(View.GONE);
            }
        });

        scanPortsCheckBox.setOnCheckedChangeListener((button, checked) -> {
            // Checked means automatic scan: the port fields are hidden and emptied so no old value
            // remains for a later manual attempt; unchecked switches to manual entry and shows
            // them.
            if (checked) {

                manualConnection = false;
                portInputLayout.setVisibility(View.GONE);
                portNumber.setText("");
                pairingPortInputLayout.setVisibility(View.GONE);
                pairingPortNumber.setText("");

            } else {
                manualConnection = true;
                portInputLayout.setVisibility(View.VISIBLE);
                pairingPortInputLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Restores the overlay to its idle text; setOverlayVisible calls it whenever the overlay is
     * hidden.
     */
    private void resetProgressOverlay() {
        TextView title = findViewById(R.id.progress_overlay_title);
        TextView messages = findViewById(R.id.progress_overlay_msgs);
        title.setText(context.getText(R.string.please_wait));
        messages.setText("");
    }

    /**
     * Rebuilds the address from the four octet fields, then checks debug over Wi-Fi, manual and
     * automatic scan in that order and takes the first that applies.
     */
    private void onConnectClicked() {
        // join the text fields into the ip address
        ipAddress = ipPartOne.getText().toString()
                + "."
                + ipPartTwo.getText().toString()
                + "."
                + ipPartThree.getText().toString()
                + "."
                + ipPartFour.getText().toString();

        // fetch input fields to check for empty values

        pairingCode = pairingCodeInput.getText().toString();
        String connectingPort = portNumber.getText().toString();
        String pairingPort = pairingPortNumber.getText().toString();

        if (debugOverWifi) {
            setBusyState(true, pairingLayout, true);
            setOverlayVisible(true);
            port = "5555";
            startConnection();
        } else if (manualConnection) {
            // Manual checks, traced: empty code with pairing port "37001" asks for the code; empty
            // code and empty connect port asks for the port; empty code with connect port "41234"
            // pings that port; code "123456" with pairing "37001" and connect "41234" pairs first
            // and then connects.
            if (pairingCode.isEmpty() && (!pairingPort.isEmpty())) {
                showErrorDialog("Please enter the pairing code...");
                pairingCodeInput.requestFocus();
            } else if (pairingCode.isEmpty() && connectingPort.isEmpty()) {
                showErrorDialog("Please enter the port number to connect...");
                portNumber.requestFocus();
            } else {
                if (!pairingCode.isEmpty()) {
                    if (pairingPort.isEmpty()) {
                        showErrorDialog("Please enter the pairing port number...");
                        pairingPortNumber.requestFocus();
                    } else if (connectingPort.isEmpty()) {
                        showErrorDialog("Please enter the connecting port number...") ;
                        portNumber.requestFocus();
                    } else if (!connectingPort.equals(pairingPort) && !pairingPort.isEmpty()) {
                        // The only place this field is set, so startManualPairing and the busy
                        // summary see the validated pairing port.
                        this.pairingPort = pairingPort;
                        port = connectingPort;
                        pairingMode = true;
                        startManualPairing();
                        showToast("Manual Pairing Started, please wait!");
                    } else if (connectingPort.equals(pairingPort)) {
                        showErrorDialog("Pairing and connecting ports cannot be the same.");
                        portNumber.requestFocus();
                    }
                } else {
                    // Without a pairing code, manual mode skips pairing and pings the typed
                    // connect port directly.
                    pairingMode = false;
                    port = connectingPort;
                    startConnection();
                }
            }
        } else {
            // Neither debug over Wi-Fi nor manual: scan the port range and let the result choose
            // between pairing and connecting.
            startAutoScan();
        }
    }

    /**
     * Runs after a scan when no pairing code was given: asks adb to try the first two open ports
     * and, on success, finishes through onConnectionReady.
     */
    private void startConnectDiscovery() {
        // The client takes two ports, so a single result is padded in place: ["41234"] becomes
        // ["41234", "0"].
        if (openPorts.size() < 2) {
            openPorts.add("0");
        }
        adbClient.setConnectionWithAlternatePort(ipAddress, openPorts.get(0), openPorts.get(1));

        adbClient.execute("connectDiscovery", linesFromAdb -> {
            String[] lines = linesFromAdb.split("\n");
            // Only the first line containing "success" counts, and the port is the text before its
            // first colon; if no line matches, the form is restored on the UI thread.
            for (String line : lines) {
                if (line.toLowerCase().contains("success")) {
                    port = line.split(":")[0];
                    onConnectionReady();
                    return;
                }
            }

            activity.runOnUiThread(() -> {
                showToast("Watch connection failed, Try Again or Pair Again!");
                setOverlayVisible(false);
                setBusyState(false, pairingLayout, true);
            });

        });
    }

    /**
     * Switches the dialog between busy and idle: fills or clears the summary, swaps the cards, and
     * recursively enables or disables every view under targetView. Only the outer call passes
     * rootCall true and animates the overlay and root alpha; recursive calls pass false.
     */
    final void setBusyState(boolean busy, ViewGroup targetView, boolean rootCall) {

        String connectIpAddress = ipAddress;
        String pairingPortInfo = pairingCode;

        if (busy) {

            if (manualConnection) {
                connectIpAddress = ipAddress + ":" + port;
            }
            if (debugOverWifi) {
                connectIpAddress = ipAddress + ":5555";
            }

            String connectionTypeInfo = debugOverWifi
                    ? context.getString(R.string.debug_over_wi_fi)
                    : (manualConnection
                    ? context.getString(R.string.manual_connection)
                    : context.getString(R.string.automated_connection));

            String connectionModeInfo = debugOverWifi
                    ? context.getString(R.string.divider)
                    : context.getString(R.string.wireless_debugging);

            if (pairingCode.isEmpty()) {
                pairingPortInfo = context.getString(R.string.not_required);
            } else if (manualConnection) {
                pairingPortInfo = ipAddress + ":" + pairingPort
                        + " "
                        + pairingCode;
            }

            connectionTypeText.setText(connectionTypeInfo);
            connectionModeText.setText(connectionModeInfo);
            if (debugOverWifi) {
                connectionModeText.setVisibility(View.GONE);
            }
            networkDetails.setText(connectIpAddress);
            pairingInfo.setText(pairingPortInfo);

            infoCard.setVisibility(View.VISIBLE);
            fillableCard.setVisibility(View.GONE);
            setOverlayVisible(true);
        } else {
            connectionTypeText.setText("");
            connectionModeText.setText("");
            connectionModeText.setVisibility(View.VISIBLE);
            networkDetails.setText("");
            pairingInfo.setText("");

            infoCard.setVisibility(View.GONE);
            fillableCard.setVisibility(View.VISIBLE);
            setOverlayVisible(false);
        }

        final float alpha = busy ? 0.5f : 1.0f;

        if (busy) {
            if (rootCall) {
                setOverlayVisible(true);
                targetView.animate().alpha(alpha);
            }
            // Depth first: the children of a nested group are disabled before the group itself, so
            // every view under the root ends up disabled.
            for (int i = 0; i < targetView.getChildCount(); i++) {
                View child = targetView.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setBusyState(true, (ViewGroup) child, false);
                }
                child.setEnabled(false);
            }

        } else {
            if (rootCall) {
                setOverlayVisible(false);
                targetView.animate().alpha(alpha);
            }
            for (int i = 0; i < targetView.getChildCount(); i++) {
                View child = targetView.getChildAt(i);

                if (child instanceof ViewGroup) {
                    setBusyState(false, (ViewGroup) child, false);
                }
                child.setEnabled(true);
            }
        }

    }

    /**
     * Runs last in onCreate, so logWriter is null until then; it is used only by the Connect
     * paths.
     */
    private void initLogWriter() {
        logWriter = new LogFileWriter(context);
    }

    /**
     * Finds the buttons, overlay and summary views, creates the adb client and scan results
     * holder, and sets the string fields to empty so later isEmpty and length checks never see
     * null.
     */
    private void bindViews() {

        // buttons
        Button connectButton = findViewById(R.id.btnConnectDialog);
        Button cancelButton = findViewById(R.id.btnCloseDialog);
        // initiate main view
        pairingLayout = findViewById(R.id.dialogPairingLayout);

        progressOverlay = findViewById(R.id.progress_overlay);
        progressMessage = findViewById(R.id.progress_overlay_msgs);
        progressTitle = findViewById(R.id.progress_overlay_title);

        connectButton.setOnClickListener(v -> onConnectClicked());
        cancelButton.setOnClickListener(v -> dismiss());

        adbClient = new AdbClient(context);
        // The results holder is seeded with "-1", the value the scan check treats as an error.
        List<String> portList = new ArrayList<>();
        portList.add("-1");
        portScanResults = new PortScanResults(portList);
        // openPorts is assigned before scanning goes false, because the delayed check in scanPorts
        // reads openPorts as soon as it sees the flag drop.
        portScanResults.setResultListener(ports -> {
            openPorts = portScanResults.getResults();
            portScanResults.clear();
            scanning = false;
        });
        debugOverWifi = false;

        fillableCard = findViewById(R.id.fillable_card_view);
        infoCard = findViewById(R.id.info_card_view);
        networkDetails = findViewById(R.id.network_details);
        connectionTypeText = findViewById(R.id.network_type_1);
        connectionModeText = findViewById(R.id.network_type_2);
        pairingInfo = findViewById(R.id.network_pairing_info);

        port = "";
        pairingPort = "";
        pairingCode = "";

    }

    /**
     * Must run before setupModeListeners, whose listeners use the port and code fields found here.
     */
    private void initViews() {

        ipPartOne = findViewById(R.id.ip_part_one);
        ipPartTwo = findViewById(R.id.ip_part_two);
        ipPartThree = findViewById(R.id.ip_part_three);
        ipPartFour = findViewById(R.id.ip_part_four);
        portNumber = findViewById(R.id.port_number);
        pairingPortNumber = findViewById(R.id.pairing_port_number);
        pairingCodeInput = findViewById(R.id.pairing_code_number);
        // copy values from IP address to the individual text fields for ip address
        fillIpFields();
        setupInputListeners();
    }

    private void fillIpFields() {
        final String[] ipSegments = ipAddress.split("\\.");
        ipPartOne.setText(ipSegments[0]);
        ipPartTwo.setText(ipSegments[1]);
        ipPartThree.setText(ipSegments[2]);
        ipPartFour.setText(ipSegments[3]);
    }

    /**
     * Starts a reachability check of ipAddress:port: PingThread probes the port and PingWatcher
     * then finishes or resets the dialog. The dialog goes busy first and stays busy if a ping is
     * already running.
     */
    private void startConnection() {
        setBusyState(true, pairingLayout, true);
        if (pinging) {
            showToast(context.getString(R.string.please_wait));
            return;
        } else pingSucceeded = false;

        if (ipAddress.length() > 6 && (port.length() == 5 || debugOverWifi)) {

            String connectingMsg = context.getString(R.string.ping_notice)
                    + context.getString(R.string.empty_space)
                    + ipAddress + ":" + port;

            logWriter.write(connectingMsg);
            progressMessage.setText(connectingMsg);
            // Order matters on the single-thread executor: the ping runs first and the watcher
            // only after it has returned.
            executor.submit(new PingThread());
            executor.submit(new PingWatcher(this));

        } else {
            showToast(context.getString(R.string.invalid_ip_address));
            setBusyState(false, pairingLayout, true);
        }
    }

    /**
     * Shows a modal message with one OK button; colours are applied after show() because the
     * message view and positive button are available only once the dialog is shown.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_ok, (dialog, id) -> dialog.cancel());
        int windowTextColor = ContextCompat.getColor(context, R.color.window_text_color);
        int windowButtonColor = ContextCompat.getColor(context, R.color.secondary_color);
        AlertDialog alert = builder.create();

        alert.getWindow().getDecorView().setBackgroundResource(R.color.window_bg_color);
        alert.show();
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setTextColor(windowTextColor);
        Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextColor(windowButtonColor);
    }

    /**
     * Hiding also calls resetProgressOverlay, so the next busy period starts from the please-wait
     * title.
     */
    private void setOverlayVisible(boolean visible) {
        if (visible) {
            ViewAnimator.animate(progressOverlay, View.VISIBLE, 1.0f, 200);
        } else {
            ViewAnimator.animate(progressOverlay, View.GONE, 0.0f, 200);
            resetProgressOverlay();
        }
    }

    final void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void showLongToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * May be called from a worker thread, so the work is posted to the UI thread; the address is
     * built when the post runs, using port as it is at that moment.
     */
    final void onConnectionReady() {

        activity.runOnUiThread(() -> {

            String address = ipAddress + ":" + port;

            showToast(context.getString(R.string.connecting));

            setOverlayVisible(false);
            setBusyState(false, pairingLayout, true);

            // hand the address to the listener, if one is set
            if (connectionListener != null) {
                connectionListener.onConnected(address);
            }

            dismiss();
        });

    }

    /**
     * Entry point for automatic mode: a non-empty pairing code means pair first, otherwise connect
     * only; the chosen title is shown and logged before scanning.
     */
    private void startAutoScan() {

        pairingCode = pairingCodeInput.getText().toString();
        pairingMode = !pairingCode.isEmpty();
        String scanTitle = "Scanning Ports for Pairing";

        if (!pairingMode) {
            scanTitle = "Scanning Ports for Connecting";
        }

        progressTitle.setText(scanTitle);
        logWriter.write(scanTitle);
        scanPorts();

    }

    /**
     * Runs after a scan when a pairing code was given: asks adb to pair using the first two open
     * ports, then connects using the port reported on another output line.
     */
    private void startPairing() {

        if (openPorts.size() < 2) {
            openPorts.add("0");
        }
        adbClient.setConnectionWithAlternatePort(ipAddress, openPorts.get(0), openPorts.get(1));

        adbClient.setPairingCode(pairingCode);

        adbClient.execute("pairDiscovery", linesFromAdb -> {
            String[] lines = linesFromAdb.split("\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].toLowerCase().contains("success")) {
                    port = lines[i == 0 ? 1 : 0].split(":")[0];

                    activity.runOnUiThread(() -> {
                        pairingMode = false;
                        String successMsg = context.getString(R.string.pairing_success);
                        showToast(successMsg);
                    });

                    // "0" is the padding value, meaning no second port was known, so the scan is
                    // repeated; pairingMode=false was posted to the UI thread before scanPorts, so
                    // the rescan routes to connect discovery.
                    if (port.equals("0")) {
                        activity.runOnUiThread(() -> {
                            String scanningMsg = "Scanning ports again for Connection Port";
                            showToast(scanningMsg);
                        });
                        // scanPorts touches the views, so it runs on the UI thread too
                        activity.runOnUiThread(this::scanPorts);

                    } else onConnectionReady();
                    return;
                }
            }

            activity.runOnUiThread(() -> {
                String pairingFailedMessage = context.getString(R.string.pairing_failed);
                showToast(pairingFailedMessage);
                String tryAgainMsg = "Please try again, ensure watch network is set correctly and you are on Wireless Debugging screen!";
                showLongToast(tryAgainMsg);
                setOverlayVisible(false);
                setBusyState(false, pairingLayout, true);
            });
        });

    }

    /**
     * Manual path with a pairing code: pairs on pairingPort, and on success pings the connect port
     * that onConnectClicked stored in port.
     */
    private void startManualPairing() {

        setOverlayVisible(true);
        setBusyState(true, pairingLayout, true);
        adbClient.setConnection(ipAddress, pairingPort);
        adbClient.setPairingCode(pairingCode);

        adbClient.execute("pair", linesFromAdb -> {
            String[] lines = linesFromAdb.split("\n");

            for (String line : lines) {
                // Success is recognised by "paired" anywhere in a line, ignoring case; the first
                // match ends the loop.
                if (line.toLowerCase().contains("paired")) {
                    activity.runOnUiThread(() -> {
                        pairingMode = false;
                        String successMsg = context.getString(R.string.pairing_success);
                        showToast(successMsg);
                    });
                    activity.runOnUiThread(() -> {
                        setOverlayVisible(true);
                        String connectingMsg = context.getString(R.string.connecting);
                        showToast(connectingMsg);
                        startConnection();
                    });
                    return;
                }
            }
            activity.runOnUiThread(() -> {
                String pairingFailedMessage = context.getString(R.string.pairing_failed);
                showToast(pairingFailedMessage);
                String tryAgainMsg = "Please try again, ensure watch network is set correctly and you are on Wireless Debugging screen!";
                showLongToast(tryAgainMsg);
                setOverlayVisible(false);
                setBusyState(false, pairingLayout, true);
            });
        });

    }

    /**
     * Runs PortScanThread on a fresh one-thread scheduled pool and schedules a check five seconds
     * later. That check waits for the scan flag to drop, then routes the open ports to pairing or
     * connect discovery on the UI thread.
     */
    private void scanPorts() {

        setOverlayVisible(true);
        setBusyState(true, pairingLayout, true);
        String msg = "Please be patient, Port scan range 30000 to 49999";
        logWriter.write(msg);
        progressMessage.setText(msg);

        // submit port scan thread
        ScheduledExecutorService checkForResult;
        // With one thread in the pool, the delayed check starts no sooner than five seconds after
        // scheduling and only after PortScanThread.run has returned.
        checkForResult = Executors.newScheduledThreadPool(1);
        // PortScanThread is used as a Runnable here: its run() executes on the pool thread.
        Future waiting = checkForResult.submit(new PortScanThread());

        // continue after the timeout
        checkForResult.schedule(() -> {
            // wait here until scanning is done
            while (scanning) {
                // wait for scan to finish
            }
            // the wait is over so cancel the thread
            waiting.cancel(true);

            // The loop above spins until the result listener clears scanning, then the scan future
            // is cancelled; only a delivered result list leads to a posted follow-up.
            if (openPorts != null) {
                // get back on ui thread
                activity.runOnUiThread(() -> {
                    // check if port list has any error codes
                    if (openPorts.contains("-1")) {
                        // A list containing the "-1" seed is reported as an error and the form is
                        // restored.
                        setOverlayVisible(false);
                        setBusyState(false, pairingLayout, true);
                        showToast("Something went Wrong, try again!");

                    } else if (!openPorts.isEmpty()) {
                        // update the message
                        String beePatient = context.getString(R.string.be_patient);
                        progressTitle.setText(beePatient);
                        // display the open ports to the user
                        showToast("Detected open Ports" + openPorts);

                        // pairingMode was set in startAutoScan, or reset by a successful pairing
                        // before a rescan.
                        if (pairingMode) {
                            String pairingAdviceMsg = context.getString(R.string.pairing_watch_please_wait);
                            logWriter.write(pairingAdviceMsg);
                            progressMessage.setText(pairingAdviceMsg);
                            startPairing();
                        } else {
                            String connectingAdviceMsg = context.getString(R.string.connecting_watch_please_wait);
                            logWriter.write(connectingAdviceMsg);
                            progressMessage.setText(connectingAdviceMsg);
                            startConnectDiscovery();
                        }
                    } else {
                        // no open ports found
                        setOverlayVisible(false);
                        // An empty list also restores the form.
                        setBusyState(false, pairingLayout, true);
                        showToast("Something went Wrong, try again!");
                    }
                });
            }
        },5, TimeUnit.SECONDS);
        // shutdown refuses new tasks, while the already scheduled check still runs under
        // ScheduledThreadPoolExecutor's default policy for delayed tasks.
        checkForResult.shutdown();
    }

    /**
     * Set before Connect succeeds to receive the address; without a listener the dialog just
     * dismisses.
     */
    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /**
     * Builds the dialog in a fixed order: bindViews finds shared views and resets fields,
     * initViews fills the address and adds input listeners, setupModeListeners wires the mode
     * controls, and the log writer comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_adb_dialog);
        bindViews();
        initViews();
        setupModeListeners();
        initLogWriter();
    }

    /**
     * Sets scanning before calling the scanner, which reports through portScanResults; without an
     * address it leaves scanning false so the delayed check does not wait.
     */
    class PortScanThread extends Thread {

        public void run(){

            if (ipAddress != null) {
                scanning = true;
                PortScanner.scanPorts(ipAddress, activity, progressMessage, portScanResults, 2);

            } else scanning = false;
        }
    }

    /**
     * Probes ipAddress:port through PortScanner.isPortOpen with a 5000 argument, bracketing the
     * call with the pinging flag that PingWatcher and startConnection read; port must parse as an
     * integer.
     */
    private class PingThread extends Thread {

        public void run() {
            pinging = true;
            pingSucceeded = PortScanner.isPortOpen(ipAddress, Integer.parseInt(port), 5000);
            pinging = false;
        }
    }

}
