/*
 * Shows a panel of tutorial buttons; each click resets all button tints, highlights the clicked
 * button and asks the video player controller to show a page named by a fixed key. onCreateView
 * inflates the layout, binds views and listeners, builds the loading-status observer and then
 * builds the controller from the video views and that observer. The observer's listener dims and
 * disables the button row while loading is true and re-enables it three seconds after it turns
 * false. The controller is released again in onDestroyView.
 */
package app.beta;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import adb.AdbStateObserver;

import app.companion.VideoPlayerController;

import xda.dante.shm.mod.companion.R;

public class HowToUseFragment extends Fragment {
    // Views
    private View fragmentView;
    /**
     * Parent of the page buttons; setButtonsDisabled toggles its direct children together and
     * fades the whole container.
     */
    private LinearLayout buttonsContainer;
    /**
     * These four video views are only handed to the controller; this fragment never changes them
     * itself.
     */
    private LinearLayout youtubeContainer;
    private LinearLayout youtubeFrame;
    private ImageView youtubeErrorImage;
    private ProgressBar youtubeLoadingBar;
    private Button tutorialButton;
    private Button howToConnectButton;
    private Button batteryOptimizationButton;
    private Button shmCompanionButton;
    private Button ecgExcelToPdfButton;
    private Button medicationsPhoneButton;
    private Button medicationsWatchButton;
    // Context
    private Context context;
    /**
     * Captured in onCreateView and passed to the controller with the context.
     */
    private Activity activity;
    // Loading status
    private AdbStateObserver loadingStatus;
    // Video player controller
    private VideoPlayerController youTubeController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment container attaches it later.
        fragmentView = inflater.inflate(R.layout.tab_fragment_how_to_use, container, false);
        // The inflated view has no parent yet, so getRootView returns that same view.
        View view = fragmentView.getRootView();
        activity = getActivity();
        context = getContext();
        // Order matters: the click listeners only read youTubeController when clicked, but
        // setupLoadingStatus must run before initYouTubeController, which passes the loadingStatus
        // field to the controller and would pass null if the two were swapped.
        bindViews();
        setupLoadingStatus();
        initYouTubeController();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentView = null;
        // Relies on initYouTubeController having run in onCreateView.
        youTubeController.releasePlayer();
    }

    private void bindViews() {
        buttonsContainer = fragmentView.findViewById(R.id.buttons);
        youtubeContainer = fragmentView.findViewById(R.id.youtube_container);
        youtubeFrame = fragmentView.findViewById(R.id.youtube_frame);
        youtubeErrorImage = fragmentView.findViewById(R.id.error_youtube_frame);
        youtubeLoadingBar = fragmentView.findViewById(R.id.loading_youtube_frame);
        tutorialButton = fragmentView.findViewById(R.id.latest_tutorial);
        howToConnectButton = fragmentView.findViewById(R.id.how_to_connect_with_new_interface);
        batteryOptimizationButton = fragmentView.findViewById(R.id.turn_off_battery_optimization);
        shmCompanionButton = fragmentView.findViewById(R.id.what_is_shm_mod_companion);
        ecgExcelToPdfButton = fragmentView.findViewById(R.id.what_is_ecg_excel_to_pdf);
        medicationsPhoneButton = fragmentView.findViewById(R.id.medications_phone);
        medicationsWatchButton = fragmentView.findViewById(R.id.medications_watch);
        // Highlight tint fetched once and captured by all seven listeners below.
        ColorStateList colorStateLightBlue = ContextCompat.getColorStateList(context, R.color.material_button_highlight);
        // Listeners
        tutorialButton.setOnClickListener(v -> {
            // Resetting every tint first keeps at most one button highlighted; the clicked one is
            // then tinted over the reset.
            resetButtonTints();
            tutorialButton.setBackgroundTintList(colorStateLightBlue);
            // The key string chooses what the controller shows; each button passes its own key.
            youTubeController.showPage("latestTutorial");
        });
        howToConnectButton.setOnClickListener(v -> {
            resetButtonTints();
            howToConnectButton.setBackgroundTintList(colorStateLightBlue);
            youTubeController.showPage("howToConnectWithNewInterface");
        });
        batteryOptimizationButton.setOnClickListener(v -> {
            resetButtonTints();
            batteryOptimizationButton.setBackgroundTintList(colorStateLightBlue);
            youTubeController.showPage("turnOffBatteryOptimization");
        });
        shmCompanionButton.setOnClickListener(v -> {
            resetButtonTints();
            shmCompanionButton.setBackgroundTintList(colorStateLightBlue);
            youTubeController.showPage("whatIsShmModCompanion");
        });
        ecgExcelToPdfButton.setOnClickListener(v -> {
            resetButtonTints();
            ecgExcelToPdfButton.setBackgroundTintList(colorStateLightBlue);
            youTubeController.showPage("whatIsEcgExcelToPdf");
        });
        medicationsPhoneButton.setOnClickListener(v -> {
            resetButtonTints();
            medicationsPhoneButton.setBackgroundTintList(colorStateLightBlue);
            youTubeController.showPage("medicationsPhone");
        });
        medicationsWatchButton.setOnClickListener(v -> {
            resetButtonTints();
            medicationsWatchButton.setBackgroundTintList(colorStateLightBlue);
            youTubeController.showPage("medicationsWatch");
        });
    }

    private void initYouTubeController() {
        youTubeController = new VideoPlayerController(
                activity,
                context,
                youtubeContainer,
                youtubeFrame,
                youtubeErrorImage,
                youtubeLoadingBar,
                loadingStatus
        );
    }

    /**
     * Only direct children are toggled, since setEnabled on a view group does not reach its
     * descendants.
     */
    private void setButtonsDisabled(boolean disabled) {
        if (disabled) {
            // Disable
            buttonsContainer.setAlpha(0.5f);
            for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
                buttonsContainer.getChildAt(i).setEnabled(false);
            }
        } else {
            // Re-enable
            buttonsContainer.setAlpha(1f);
            for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
                buttonsContainer.getChildAt(i).setEnabled(true);
            }
        }
    }

    private void resetButtonTints() {
        // Looked up on every call, so each click reads the normal tint afresh before one button is
        // highlighted again.
        ColorStateList colorState = ContextCompat.getColorStateList(context, R.color.material_button);
        tutorialButton.setBackgroundTintList(colorState);
        howToConnectButton.setBackgroundTintList(colorState);
        batteryOptimizationButton.setBackgroundTintList(colorState);
        shmCompanionButton.setBackgroundTintList(colorState);
        ecgExcelToPdfButton.setBackgroundTintList(colorState);
        medicationsPhoneButton.setBackgroundTintList(colorState);
        medicationsWatchButton.setBackgroundTintList(colorState);
    }

    /**
     * Starts as not loading with an empty message; the listener receives the loading flag and a
     * tag, and ignores the tag.
     */
    private void setupLoadingStatus() {
        // Loading status
        boolean isLoading = false;
        String message = "";
        loadingStatus = new AdbStateObserver(isLoading, message);
        // Listen to changes in isLoading value
        loadingStatus.setListener((loading, tag) -> {
            if (loading) {
                // Loading: disable the buttons
                setButtonsDisabled(true);
            } else {
                // Loaded: re-enable the buttons after a delay
                Handler handler = new Handler();
                // The no-argument Handler posts to the looper of the thread that built it, here
                // the one running onCreateView, so the re-enable runs 3000 ms later on that
                // thread.
                handler.postDelayed(() -> {
                    setButtonsDisabled(false);
                }, 3000);
            }
        });
    }
}
