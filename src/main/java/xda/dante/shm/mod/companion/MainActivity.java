/*
 * Hosts the companion app's single screen: a splash stays up while a beta key check runs, then the
 * layout, tabs, theme buttons and update schedule are built. onCreate loads preferences and starts
 * the beta check, and every branch of that check ends by calling setupContent, so the chosen tab
 * set always reflects the check's result. The theme buttons store a mode and restart the activity,
 * and the new instance applies it on startup. A static root layout reference lets the static
 * setControlsLocked reach the tabs, pager and theme buttons.
 */
package xda.dante.shm.mod.companion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import adapters.TabsAdapter;

import app.connectivity.NetworkStatus;

import app.companion.BetaConditionFetcher;
import app.companion.SharedPrefsHelper;

import app.ui.binding.MainActivityBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import locale.LocaleHelper;

import androidx.core.splashscreen.SplashScreen;

import updates.UpdateScheduler;

public class MainActivity extends AppCompatActivity {
    private static final int[] tabTitles = {
            R.string.home,
            R.string.guide,
            R.string.wear_handshake,
            R.string.bp_sync,
            R.string.ecg_tile_enabler,
            R.string.ecg_excel_to_pdf,
            R.string.faq,
            R.string.shm_mod_features,
            R.string.companion_permissions,
            R.string.current_bugs_tab,
            R.string.whats_new_tab
    };
    /**
     * Same titles as tabTitles with beta_test inserted at index 1, so every later tab shifts one
     * position to the right.
     */
    private static final int[] betaTabTitles = {
            R.string.home,
            R.string.beta_test,
            R.string.guide,
            R.string.wear_handshake,
            R.string.bp_sync,
            R.string.ecg_tile_enabler,
            R.string.ecg_excel_to_pdf,
            R.string.faq,
            R.string.shm_mod_features,
            R.string.companion_permissions,
            R.string.current_bugs_tab,
            R.string.whats_new_tab
    };
    /**
     * Set only by checkBetaKey and clearBetaKey, and read by setupTabs to choose between the two
     * title arrays.
     */
    private boolean betaUnlocked = false;
    private MainActivityBinding binding;
    private FloatingActionButton fabMode, fabDay, fabAuto, fabNight;
    private String themeMode;
    private TextView themeLabel;
    private SharedPrefsHelper prefs;
    /**
     * True while the three theme buttons are fanned out; dispatchTouchEvent and the mode button's
     * click listener read it to decide whether to close the menu.
     */
    private boolean menuOpen;
    private SplashScreen splashScreen;
    /**
     * Static so the static setControlsLocked can find the views; it stays unset until setupTabs
     * runs.
     */
    private static CoordinatorLayout rootLayout;

    private void setupEdgeToEdge() {
        // The padding is applied only on API 36 and above; on older versions the layout keeps its
        // normal system bar handling.
        if (Build.VERSION.SDK_INT >= 36) {
            View mainActivity = findViewById(R.id.mainActivity);
            if (mainActivity != null) {
                ViewCompat.setOnApplyWindowInsetsListener(mainActivity, (view, insets) -> {
                    Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    view.setPadding(
                            systemInsets.left,
                            systemInsets.top,
                            systemInsets.right,
                            systemInsets.bottom
                    );
                    // Returning the insets unconsumed lets child views still receive them after
                    // the root has padded itself.
                    return insets;
                });
            }
        }
    }

    private static CoordinatorLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Resolves betaUnlocked before any tabs exist, then runs onComplete. A BetaKey query parameter
     * in the launch URI is checked against the server's current key. A match unlocks the beta tabs
     * and stores the key, a mismatch clears the stored key and conditions, and a null or empty
     * server key clears everything. Without a URI key, or when offline, it checks the stored key
     * the same way. With neither key, onComplete runs at once.
     */
    private void checkBetaKey(Runnable onComplete) {
        Uri data = getIntent().getData();
        String storeBetaKey = prefs.getString("BetaKey");
        Context context = getApplicationContext();
        if (data != null) {
            String keyFromBrowser = data.getQueryParameter("BetaKey");
            if (keyFromBrowser != null) {
                NetworkStatus connection = new NetworkStatus(context);
                if (connection.getConnected()) {
                    BetaConditionFetcher.fetch(context, currentBetaKey -> {
                        if (currentBetaKey != null && !currentBetaKey.isEmpty()) {
                            if (keyFromBrowser.equals(currentBetaKey)) {
                                betaUnlocked = true;
                                prefs.putString("BetaKey", currentBetaKey);
                                Toast.makeText(context, "Beta Tab Activated!", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                betaUnlocked = false;
                                prefs.putString("BetaKey", "");
                                prefs.putString("BetaConditions", "");
                                Toast.makeText(context, "Invalid Beta Key!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                            clearBetaKey();
                        onComplete.run();
                    });
                    // Returning here leaves onComplete to the fetch callback, so setupContent does
                    // not run twice.
                    return;
                }
            }
            // Reached when the launch URI has data but either has no BetaKey parameter or there is
            // no connection; the method then goes on to the stored-key check below.
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        // A previously stored key is checked again on every launch, so a key the server has since
        // replaced or removed relocks the beta tab.
        if (!storeBetaKey.isEmpty()) {
            NetworkStatus connection = new NetworkStatus(context);
            if (connection.getConnected()) {

                BetaConditionFetcher.fetch(context, currentBetaKey -> {
                    if (currentBetaKey != null && !currentBetaKey.isEmpty()) {
                        if (storeBetaKey.equals(currentBetaKey)) {
                            betaUnlocked = true;
                            prefs.putString("BetaKey", currentBetaKey);
                        }
                        else {
                            clearBetaKey();
                            Toast.makeText(context, "New Beta Key on Telegram!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        clearBetaKey();
                        Toast.makeText(context, "Beta Ended, Thank you for Testing!", Toast.LENGTH_SHORT).show();
                    }
                    onComplete.run();
                });
                return;
            }
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        // Reached with no stored key, or offline with one, so betaUnlocked stays false and the
        // standard tab set is shown.
        onComplete.run();
    }

    private void setupThemeButtons() {
        fabMode = binding.fabMode;
        themeMode = prefs.getString("AppThemeMode");
        // An empty stored mode is treated as first run and saved as Auto, so the label and the
        // switch below always have a known value.
        if (themeMode.isEmpty()) {
            themeMode = "Auto";
            prefs.putString("AppThemeMode", "Auto");
        }
        themeLabel = binding.activeTheme;
        String activeTheme = getString(R.string.active_theme) + themeMode;
        themeLabel.setText(activeTheme);
        fabDay = binding.fabDay;
        fabAuto = binding.fabAuto;
        fabNight = binding.fabNight;
        switch (themeMode) {
            case "Auto" ->
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            case "Day" ->
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            case "Night" ->
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        // Each of the three buttons switches to its own mode, which restarts the activity.
        // Pressing the mode that is already active only closes the menu.
        fabNight.setOnClickListener(view -> {
            switch (themeMode) {
                case "Auto", "Day" ->
                        setThemeMode("Night");
                case "Night" ->
                        hideFabMenu();
            }
        });
        fabAuto.setOnClickListener(view -> {
            switch (themeMode) {
                case "Day", "Night" ->
                        setThemeMode("Auto");
                case "Auto" ->
                        hideFabMenu();
            }
        });
        fabDay.setOnClickListener(view -> {
            switch (themeMode) {
                case "Night", "Auto" ->
                        setThemeMode("Day");
                case "Day" ->
                        hideFabMenu();
            }
        });
        fabMode.setOnClickListener(view -> {
            if (!menuOpen) showFabMenu();
            else hideFabMenu();
        });
    }

    private void setupTabs() {
        // Sets the static reference here, so setControlsLocked only works after setupContent has
        // run.
        rootLayout = binding.container;
        // On a device reporting the watch feature, the activity finishes and removes its task
        // before the tabs are built.
        rejectWatch(getApplicationContext());
        TabsAdapter tabsAdapter = new TabsAdapter(this, betaUnlocked ? betaTabTitles : tabTitles);
        ViewPager2 vp = binding.viewPager;
        vp.setOffscreenPageLimit(1); // 1 page on either side of the currently visible page
        vp.setAdapter(tabsAdapter);
        new TabLayoutMediator(binding.tabs, vp, (tab, position) -> {
            // The first tab shows only an icon. Every other tab uses the entry at the same index
            // in the array passed to the adapter, so both calls must pick the array from the same
            // betaUnlocked value.
            if (position == 0) tab.setIcon(R.drawable.home_tab);
            else
                tab.setText(getResources().getString(betaUnlocked ? betaTabTitles[position] : tabTitles[position]));
        }).attach();
    }

    private void initPrefs() {
        prefs = new SharedPrefsHelper(getApplicationContext());
    }

    /**
     * Any positive value locks the controls; zero or a negative value unlocks them. Locking dims
     * the tab bar to half opacity, makes each tab unclickable, stops pager swipes and disables all
     * four theme buttons.
     */
    public static void setControlsLocked(int locked) {
        CoordinatorLayout rootLayout = getRootLayout();

        TabLayout tabLayout = rootLayout.findViewById(R.id.tabs);
        // The TabLayout's first child is the strip that holds one view per tab.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);

        ViewPager2 viewPager = rootLayout.findViewById(R.id.view_pager2);

        FloatingActionButton auto = rootLayout.findViewById(R.id.fabAuto);
        FloatingActionButton night = rootLayout.findViewById(R.id.fabNight);
        FloatingActionButton day = rootLayout.findViewById(R.id.fabDay);
        FloatingActionButton mode = rootLayout.findViewById(R.id.fabMode);

        if (locked > 0) {
            tabLayout.animate().alpha(0.5f);
            for (int i = 0; i < tabStrip.getChildCount(); i++)
                ((ViewGroup) tabStrip.getChildAt(i)).setClickable(false);
            viewPager.setUserInputEnabled(false);
            auto.setEnabled(false);
            night.setEnabled(false);
            day.setEnabled(false);
            mode.setEnabled(false);
        }
        else {
            tabLayout.animate().alpha(1.0f);
            for (int i = 0; i < tabStrip.getChildCount(); i++)
                ((ViewGroup) tabStrip.getChildAt(i)).setClickable(true);
            viewPager.setUserInputEnabled(true);
            auto.setEnabled(true);
            night.setEnabled(true);
            day.setEnabled(true);
            mode.setEnabled(true);
        }
    }

    private void clearBetaKey() {
        betaUnlocked = false;
        prefs.putString("BetaKey", "");
        prefs.putString("BetaConditions", "");
    }

    private void scheduleUpdates() {
        // A stored zero is replaced by seven and saved. Any positive period is passed to the
        // scheduler, and a negative one cancels updates; for example, -1 calls cancel.
        int updatePeriod = prefs.getInt("updatePeriod");
        if (updatePeriod == 0) {
            prefs.putInt("updatePeriod", (updatePeriod = 7));
        }
        Context context = getApplicationContext();
        if (updatePeriod > 0) UpdateScheduler.schedule(context, updatePeriod);
        else UpdateScheduler.cancel(context);
    }

    private void showFabMenu() {
        menuOpen = true;
        themeLabel.setVisibility(View.VISIBLE);
        // The three buttons slide out to three increasing offsets and fade in, so they stack one
        // above another instead of overlapping.
        fabDay.animate().translationY(getResources().getDimension(R.dimen.standard_60)).alpha(1);
        fabAuto.animate().translationY(getResources().getDimension(R.dimen.standard_110)).alpha(1);
        fabNight.animate().translationY(getResources().getDimension(R.dimen.standard_160)).alpha(1);
    }

    private void startBetaCheck() {
        // Passing setupContent as the callback delays building the layout until the beta check has
        // decided which tabs to show.
        checkBetaKey(this::setupContent);
    }

    private void rejectWatch(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
            Toast.makeText(getApplicationContext(), "XDA-RiverFox42: PHONE APP, NOT FOR WATCH!!!", Toast.LENGTH_LONG).show();
            finishAndRemoveTask();
        }
    }

    private void hideFabMenu() {
        menuOpen = false;
        themeLabel.setVisibility(View.GONE);
        fabDay.animate().translationY(0).alpha(0);
        fabAuto.animate().translationY(0).alpha(0);
        fabNight.animate().translationY(0).alpha(0);
    }

    /**
     * The order matters: binding must exist before the tabs and theme buttons read it, and
     * runEntryAnimation comes last so the splash is released only once the content is in place.
     */
    private void setupContent() {
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge();
        setupTabs();
        setupThemeButtons();
        scheduleUpdates();
        runEntryAnimation();
    }

    private void runEntryAnimation() {
        // Flips the condition set in onCreate so the splash can now leave, using the exit
        // animation registered below.
        splashScreen.setKeepOnScreenCondition(() -> false);
        splashScreen.setOnExitAnimationListener(screen -> {
            View view = screen.getView();
            // Slides the splash down by its own height over 200 ms. The anticipate curve first
            // pulls it back slightly.
            ObjectAnimator slideDown = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, view.getHeight());
            slideDown.setInterpolator(new AnticipateInterpolator());
            slideDown.setDuration(200L);
            slideDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Remove the splash view once the exit animation has finished.
                    screen.remove();
                }
            });
            slideDown.start();
        });
    }

    /**
     * Saves the mode, then starts a fresh MainActivity with CLEAR_TOP and NEW_TASK and finishes
     * this one. The new instance applies the saved mode in setupThemeButtons.
     */
    public void setThemeMode(String mode) {
        prefs.putString("AppThemeMode", mode);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context for the locale, then overrides the font scale with a snapped
        // value read from the unwrapped base configuration.
        super.attachBaseContext(LocaleHelper.wrap(base));
        Configuration config = new Configuration(base.getResources().getConfiguration());
        float fontScale = config.fontScale;
        float desiredScale = 1.0f;
        // The system font scale is snapped to three steps: 1.3 becomes 1.1, 0.85 becomes 0.9, and
        // exactly 1.0 stays 1.0.
        if (fontScale > 1.0f) desiredScale = 1.1f;
        else if (fontScale < 1.0f) desiredScale = 0.9f;

        // The override is skipped within 0.01 of the target. For example, 1.105 is kept as is,
        // while 1.05 becomes 1.1.
        if (Math.abs(fontScale - desiredScale) > 0.01) config.fontScale = desiredScale;

        applyOverrideConfiguration(config);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press that starts outside the mode button's on-screen bounds closes the open menu. The
        // event is still passed on afterwards, so a tapped day, auto or night button receives its
        // click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && menuOpen) {
            Rect outRect = new Rect();
            fabMode.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) hideFabMenu();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash must be installed before anything else builds the UI, and it is kept on
        // screen until runEntryAnimation releases it.
        splashScreen = SplashScreen.installSplashScreen(this);
        splashScreen.setKeepOnScreenCondition(() -> true);
        // Preferences must exist before the beta check, which reads and writes them.
        initPrefs();
        startBetaCheck();
    }
}
