package adb.pairing;

import xda.dante.shm.mod.companion.R;

/**
 * Waits for the PingThread result, then on the UI thread either reports success and calls
 * onConnectionReady, or shows timeout hints and restores the form.
 */
class PingWatcher implements Runnable {

    final PairingDialog pairingDialog;

    PingWatcher(PairingDialog pairingDialog) {
        this.pairingDialog = pairingDialog;
    }

    @Override
    public void run() {

        try {
            // allow a second for pinger to kick in
            Thread.sleep(1000);
            // wait here till ping has finished
            while (pairingDialog.pinging) {
                // wait for ping to finish
            }

            // pingSucceeded was reset to false in startConnection, so only the latest probe result
            // decides this branch.
            if (pairingDialog.pingSucceeded) {
                // run on the main ui thread as inside a thread
                pairingDialog.activity.runOnUiThread(() -> {
                    // connection established
                    pairingDialog.progressMessage.setText(pairingDialog.context.getString(R.string.ping_success));
                    pairingDialog.logWriter.write(pairingDialog.context.getString(R.string.ping_success));
                    pairingDialog.onConnectionReady();
                });

            } else {
                // connection failed
                // run on the main ui thread
                pairingDialog.activity.runOnUiThread(() -> {
                    // show the timeout credentials for troubleshooting
                    pairingDialog.showToast(pairingDialog.context.getString(R.string.ping_timeout));
                    pairingDialog.showToast(pairingDialog.context.getString(R.string.is_ip_correct_and_watch_same_network_question));
                    pairingDialog.setBusyState(false, pairingDialog.pairingLayout, true);
                });
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
