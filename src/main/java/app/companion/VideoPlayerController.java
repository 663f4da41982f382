/*
 * Shows help videos in an embedded YouTube player inside the given containers. Construction marks
 * loading on the AdbStateObserver and, when online, starts LinkFetchTask, which fills links and
 * plays entry 0. showPage maps a menu key to a fixed index, and loadLink turns that entry into a
 * video ID for playLink. The first play builds and initializes a YouTubePlayerView, and later
 * plays reuse the ready player. Without a usable WebView, a dialog offers to open the video in a
 * browser instead. Player errors and missing entries replace the player with a placeholder image.
 */
package app.companion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import adb.AdbStateObserver;

import app.connectivity.NetworkStatus;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import xda.dante.shm.mod.companion.R;

public class VideoPlayerController {

    final Activity activity;
    final Context context;
    final LinearLayout playerContainer;
    private final LinearLayout viewContainer;
    final ImageView placeholderImage;
    final ProgressBar loadingBar;
    /**
     * Set to true while links or a video are loading, and back to false once a player callback, an
     * error or a placeholder ends that state.
     */
    final AdbStateObserver loadCallback;

    /**
     * Set by player errors and empty entries; while true, onStateChange keeps the player container
     * hidden. showPage and loadLink clear it.
     */
    private boolean hasError = false;
    /**
     * Null until the first onReady; after that, playLink loads new videos into it directly.
     */
    private YouTubePlayer player;
    private YouTubePlayerView playerView;
    private String linksUrl;
    private String currentLink;
    /**
     * Starts empty; LinkFetchTask replaces it with the split response, and showPage refetches
     * while it is still empty.
     */
    String[] links;

    public VideoPlayerController(Activity activity, Context context,
                                 LinearLayout playerContainer,
                                 LinearLayout viewContainer,
                                 ImageView placeholderImage,
                                 ProgressBar loadingBar,
                                 AdbStateObserver loadCallback) {
        this.activity = activity;
        this.context = context;
        this.playerContainer = playerContainer;
        this.viewContainer = viewContainer;
        this.placeholderImage = placeholderImage;
        this.loadingBar = loadingBar;
        this.loadCallback = loadCallback;
        this.links = new String[0];
        init();
    }

    // Turn off battery optimization
    private void showTurnOffBattery() {
        loadLink(2);
    }

    // What is ECG Excel to PDF
    private void showWhatIsEcg() {
        loadLink(6);
    }

    // How to connect with new interface device
    private void showHowToConnect() {
        loadLink(1);
    }

    // Medications on phone
    private void showMedicationsPhone() {
        loadLink(3);
    }
    // Medications on watch
    private void showMedicationsWatch() {
        loadLink(4);
    }

    private void showWhatIsShmModCompanion() {
        loadLink(5);
    }
    private void showAlternateLink() {
        loadLink(0);
    }
    /**
     * Used by loadLink when the requested index has no entry or an empty one.
     */
    private void showUnderConstruction() {
        this.setPlaceholder("underConstruction");
        this.setPlaceholderVisible(true);
    }

    // Start async link-fetch task
    private void startLinkFetch(String url) {
        new LinkFetchTask(this, url).execute();
    }

    private void openInBrowser(String messageLink) {
        Uri linkUri = Uri.parse(messageLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
        context.startActivity(intent);
    }

    final void hideLoadingDelayed() {
        // Hides the bar three seconds later; the no-argument Handler uses the calling thread's
        // looper, so callers run on the main thread.
        new Handler().postDelayed(() -> loadingBar.setVisibility(View.GONE), 3000);
    }

    /**
     * After either branch exactly one of the player container and the placeholder image is
     * visible.
     */
    final void setPlaceholderVisible(boolean visible) {
        if (visible) {
            playerContainer.setVisibility(View.GONE);
            placeholderImage.setVisibility(View.VISIBLE);
        } else {
            playerContainer.setVisibility(View.VISIBLE);
            placeholderImage.setVisibility(View.GONE);
        }
    }


    // Set error/under construction image
    final void setPlaceholder(String type) {
        // Any type other than underConstruction shows the not-found image.
        if(type.equals("underConstruction"))
            placeholderImage.setImageResource(R.drawable.under_construction);
        else
            placeholderImage.setImageResource(R.drawable.error_not_found);

        // Only hides the player; making the placeholder visible is left to setPlaceholderVisible.
        if(playerContainer.getVisibility() == View.VISIBLE)
            playerContainer.setVisibility(View.GONE);

    }

    final void setCurrentLink(String link){
        this.currentLink = link;
    }

    private void init(){
        // Also reached from showPage while links is empty, which makes it a retry of the fetch.
        loadCallback.setLoading(true);
        // Remote text file with the video links
        linksUrl = "https://links.example/Youtube-links.txt";
        checkAndFetchLinks();
    }

    // Check internet and trigger async link fetch
    private void checkAndFetchLinks() {
        NetworkStatus networkStatus = new NetworkStatus(context);
        if (networkStatus.getConnected()) {
            startLinkFetch(linksUrl);
        } else {
            loadCallback.setLoading(false);
            hideLoadingDelayed();
            setPlaceholder("error");
            setPlaceholderVisible(true);
        }
    }

    public static boolean isWebViewAvailable(Context context) {
        try {
            // Any Exception or Error thrown while constructing a WebView counts as unavailable.
            new WebView(context);  // test WebView access
            return true;
        } catch (Exception | Error e) {
            return false;
        }
    }

    public void playVideo(String videoId) {
        if (!isWebViewAvailable(context)) {
            showOpenLinkDialog(videoId);
            playerContainer.setVisibility(View.GONE);
        } else {
            // Created once and added to viewContainer, with automatic initialization off so the
            // initialize call below supplies the listener.
            if (playerView == null) {
                playerView = new YouTubePlayerView(context);
                playerView.setEnableAutomaticInitialization(false);
                viewContainer.addView(playerView);
            }

            playerView.initialize(new AbstractYouTubePlayerListener() {
                @Override
                public void onStateChange(YouTubePlayer youTubePlayer, PlayerState state) {
                    // Every state change ends loading; the container appears unless an error has
                    // been recorded.
                    hideLoadingDelayed();
                    loadCallback.setLoading(false);
                    if (hasError) {
                        playerContainer.setVisibility(View.GONE);
                    } else {
                        playerContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(YouTubePlayer youTubePlayer, PlayerError error) {
                    // Setting hasError keeps later state changes from showing the container until
                    // showPage or loadLink clears it.
                    hasError = true;
                    hideLoadingDelayed();
                    playerContainer.setVisibility(View.GONE);
                    loadCallback.setLoading(false);
                    setPlaceholder("error");
                    setPlaceholderVisible(true);

                    switch (error) {
                        case VIDEO_NOT_FOUND:
                            Toast.makeText(context, "Error: Video not found!", Toast.LENGTH_SHORT).show();
                            break;
                        case VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER:
                            Toast.makeText(context, "Error: Video cannot be played in embedded mode.", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(context, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    player = youTubePlayer;
                    // cueVideo prepares the video at 0 seconds without starting playback.
                    youTubePlayer.cueVideo(videoId, 0f);
                    loadCallback.setLoading(false);
                }
            });
        }
    }

    public void showPage(String menuItem) {
        // With no links yet, the request only restarts the fetch; the chosen menu item is not
        // kept, and entry 0 plays when the fetch succeeds.
        if (links.length == 0) {
            init();
            return;
        }
        loadCallback.setLoading(true);
        loadingBar.setVisibility(View.VISIBLE);

        // Pauses any current video before switching to another entry.
        if (player != null)
            player.pause();

        hasError = false;
        setPlaceholderVisible(false);

        // Show the corresponding YouTube link based on the selected menu item
        switch (menuItem) {
            case "turnOffBatteryOptimization":
                showTurnOffBattery();
                break;
            case "whatIsEcgExcelToPdf":
                showWhatIsEcg();
                break;
            case "whatIsShmModCompanion":
                showWhatIsShmModCompanion();
                break;
            case "howToConnectWithNewInterface":
                showHowToConnect();
                break;
            case "medicationsPhone":
                showMedicationsPhone();
                break;
            case "medicationsWatch":
                showMedicationsWatch();
                break;
            // Unknown keys fall back to entry 0, the same entry LinkFetchTask plays first.
            default:
                showAlternateLink();
                break;
        }
    }

    public void playLink(String link) {
        // Loading is reported as finished before the video is requested; player callbacks report
        // it again later.
        loadCallback.setLoading(false);
        if (player != null) {
            // loadVideo starts the new ID at 0 seconds in the existing player, unlike the cue used
            // in onReady.
            player.loadVideo(link, 0f);
        } else {
            playVideo(link);
        }
    }
    public void releasePlayer() {
        if (playerView != null) {
            playerView.release();
        }
    }
    // Load video from the fetched link list by index
    final void loadLink(int index) {
        // Indexes past the end read as empty. If the entry contains the marker =+=, only the text
        // after it is kept, e.g. x=+=abc123 gives abc123; the result is used as a video ID.
        String link = index < links.length ? links[index] : "";
        int redirect = link.indexOf("=+=");
        if(redirect != -1)
            link = link.substring(redirect + 3);

        // An empty ID counts as an error and shows the under-construction image instead of the
        // player.
        if (link.isEmpty()) {
            hasError = true;
            showUnderConstruction();
            hideLoadingDelayed();
            loadCallback.setLoading(false);
        } else {
            hasError = false;
            this.setCurrentLink(link);
            playLink(this.currentLink);
        }
    }
    private void showOpenLinkDialog(final String videoId) {
        // Build the dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(context.getString(R.string.webview_error) +
                context.getString(R.string.new_line) + context.getString(R.string.open_link_in_browser));
        dialogBuilder.setCancelable(false);
        // The browser link is the short share form with the video ID appended.
        final String messageLink = "https://youtu.be/" + videoId;
        dialogBuilder.setPositiveButton(R.string.open, (dialog, which) -> openInBrowser(messageLink));
        dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        // Resolve color values
        int textColor = ContextCompat.getColor(context, R.color.window_text_color);
        int accentColor = ContextCompat.getColor(context, R.color.secondary_color);
        // Show the dialog
        AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().getDecorView().setBackgroundResource(R.color.window_bg_color);
        dialog.show();
        // Apply text color to message
        TextView messageTextView = dialog.findViewById(android.R.id.message);
        messageTextView.setTextColor(textColor);
        // Apply color to positive button
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(accentColor);
        // Apply color to negative button
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancel gets the plain text color while Open gets the accent color.
        negativeButton.setTextColor(textColor);
    }
}
