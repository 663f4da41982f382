/*
 * Shows the latest changelog text for three types (phone, watch, companion) fetched as plain text
 * from a remote repository, with copies cached in shared preferences. onCreateView binds views,
 * loads the cached fields and calls refreshChangelogs(false), which for each type shows the cache
 * if it was checked today and otherwise fetches when a network is available. The refresh button
 * calls it with true, which clears the in-memory cache first so every type is fetched.
 * fetchChangelog reads the body in a background task; its onResult either stores it through
 * saveChangelog and shows it, or falls back to the cached text or an error string. A floating
 * button joins the displayed texts into one percent-encoded string and opens a translation page
 * for the device language.
 */
package app.beta;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.companion.BackgroundTask;
import app.companion.SharedPrefsHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import xda.dante.shm.mod.companion.R;

public class WhatsNewFragment extends Fragment {
    // Views
    private View fragmentView;
    private TextView phoneContentView;
    private TextView phoneDateView;
    private TextView watchContentView;
    private TextView watchDateView;
    private TextView companionContentView;
    private TextView companionDateView;
    /**
     * Shared by all three types: whichever showChangelog call runs last sets its text.
     */
    private TextView lastCheckedView;
    private ProgressBar phoneProgressBar;
    private ProgressBar watchProgressBar;
    private ProgressBar companionProgressBar;
    // Context
    private Context context;
    // Preferences
    private SharedPrefsHelper prefs;
    // Cached changelog data
    private String phoneChangelogContent;
    /**
     * These nine fields start as the preference values, are blanked by a forced refresh and are
     * not updated by saveChangelog.
     */
    private String phoneChangelogDate;
    private String phoneLastChecked;
    private String watchChangelogContent;
    private String watchChangelogDate;
    private String watchLastChecked;
    private String companionChangelogContent;
    private String companionChangelogDate;
    private String companionLastChecked;
    // Data URLs
    private String githubUrl;
    /**
     * All URL fields except translateUrl are assigned once in setupViews.
     */
    private String phoneHistoryUrl;
    private String watchHistoryUrl;
    private String companionHistoryUrl;
    /**
     * Rebuilt on every translate click.
     */
    private String translateUrl;
    private String phoneChangelogUrl;
    private String watchChangelogUrl;
    private String companionChangelogUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.tab_fragment_whats_new, container, false);
        View view = fragmentView.getRootView();
        // Order matters: setupViews sets context, which loadCachedChangelogs needs to build prefs,
        // and refreshChangelogs needs both the views and the loaded fields.
        setupViews();
        loadCachedChangelogs();
        refreshChangelogs(false);
        setupTranslateButton();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentView = null;
    }

    private void setupViews() {
        // Kept for string lookups, preferences and the connectivity service in later methods.
        context = getContext();
        // Links
        githubUrl = "https://github.com/example-dev/SHM-MOD";
        // Each link button opens its URL through openUrl with ACTION_VIEW.
        fragmentView.findViewById(R.id.githubLink).setOnClickListener(v -> openUrl(githubUrl));
        // Changelogs
        phoneChangelogUrl = "https://raw.githubusercontent.com/example-dev/SHM-MOD/main/phone-shm-mod.md";
        watchChangelogUrl = "https://raw.githubusercontent.com/example-dev/SHM-MOD/main/watch-shm-mod.md";
        companionChangelogUrl = "https://raw.githubusercontent.com/example-dev/SHM-MOD/main/shm-companion.md";
        // Changelog history urls
        phoneHistoryUrl = "https://github.com/example-dev/SHM-MOD/blob/main/phone-shm-mod.md#history";
        watchHistoryUrl = "https://github.com/example-dev/SHM-MOD/blob/main/watch-shm-mod.md#history";
        companionHistoryUrl = "https://github.com/example-dev/SHM-MOD/blob/main/shm-companion.md#history";
        // Invoke phone history on click
        ((Button) fragmentView.findViewById(R.id.phone_history)).setOnClickListener(v -> openUrl(phoneHistoryUrl));
        // Invoke watch history on click
        ((Button) fragmentView.findViewById(R.id.watch_history)).setOnClickListener(v -> openUrl(watchHistoryUrl));
        // Invoke companion history on click
        ((Button) fragmentView.findViewById(R.id.companion_history)).setOnClickListener(v -> openUrl(companionHistoryUrl));
        // Progress bars
        phoneProgressBar = fragmentView.findViewById(R.id.progressBarPhoneMod);
        // showChangelog, the offline branches and the fetch-error path hide these bars; no code
        // here shows them again.
        watchProgressBar = fragmentView.findViewById(R.id.progressBarWatchMod);
        companionProgressBar = fragmentView.findViewById(R.id.progressBarCompanion);
        // Contents and date texts
        phoneContentView = fragmentView.findViewById(R.id.whats_new_phone_mod_content);
        watchContentView = fragmentView.findViewById(R.id.whats_new_watch_mod_content);
        companionContentView = fragmentView.findViewById(R.id.whats_new_companion_content);
        phoneDateView = fragmentView.findViewById(R.id.whats_new_phone_mod_date);
        watchDateView = fragmentView.findViewById(R.id.whats_new_watch_mod_date);
        companionDateView = fragmentView.findViewById(R.id.whats_new_companion_date);
        // Invoke refresh on click
        Button refreshButton = fragmentView.findViewById(R.id.refresh_changelog);
        // Passing true bypasses the once-a-day check, so every type is fetched again.
        refreshButton.setOnClickListener(v -> refreshChangelogs(true));
        // Last checked view
        lastCheckedView = fragmentView.findViewById(R.id.last_checked);
        // Set initial data
        phoneContentView.setText("...");
        phoneDateView.setText("...");
        watchContentView.setText("...");
        watchDateView.setText("...");
        companionContentView.setText("...");
        companionDateView.setText("...");
    }

    private void loadCachedChangelogs() {
        // The same helper is later used by saveChangelog to write new values.
        prefs = new SharedPrefsHelper(context);
        phoneChangelogContent = prefs.getString("latestPhoneShmModChangelogContent");
        phoneChangelogDate = prefs.getString("latestPhoneShmModChangelogDate");
        phoneLastChecked = prefs.getString("phoneLastChecked");
        watchChangelogContent = prefs.getString("latestWatchShmModChangelogContent");
        watchChangelogDate = prefs.getString("latestWatchShmModChangelogDate");
        watchLastChecked = prefs.getString("watchLastChecked");
        companionChangelogContent = prefs.getString("latestCompanionChangelogContent");
        companionChangelogDate = prefs.getString("latestCompanionChangelogDate");
        companionLastChecked = prefs.getString("companionLastChecked");
    }

    /**
     * forceRefresh true means fetch every type; false fetches only types whose cache is empty or
     * was last checked on another day.
     */
    private void refreshChangelogs(boolean forceRefresh) {
        // Force refresh
        if (forceRefresh) {
            // With the fields blank, the offline branch below and a failed fetch both see empty
            // content and show the read-error text instead of an older cache.
            phoneChangelogContent = "";
            phoneChangelogDate = "";
            phoneLastChecked = "";
            watchChangelogContent = "";
            watchChangelogDate = "";
            watchLastChecked = "";
            companionChangelogContent = "";
            companionChangelogDate = "";
            companionLastChecked = "";
        }
        // Array list
        List<JSONObject> changelogs = new ArrayList<>();
        try {
            // JSONObject.quote escapes each value so the built text parses; any JSONException
            // skips the loop and goes to the catch fallback.
            JSONObject phoneMod = new JSONObject(
                    "{"
                            + "\"type\":\"phone\","
                            + "\"url\":" + JSONObject.quote(phoneChangelogUrl) + ","
                            + "\"content\":" + JSONObject.quote(phoneChangelogContent) + ","
                            + "\"date\":" + JSONObject.quote(phoneChangelogDate) + ","
                            + "\"lastChecked\":" + JSONObject.quote(phoneLastChecked)
                            + "}"
            );
            JSONObject watchMod = new JSONObject(
                    "{"
                            + "\"type\":\"watch\","
                            + "\"url\":" + JSONObject.quote(watchChangelogUrl) + ","
                            + "\"content\":" + JSONObject.quote(watchChangelogContent) + ","
                            + "\"date\":" + JSONObject.quote(watchChangelogDate) + ","
                            + "\"lastChecked\":" + JSONObject.quote(watchLastChecked)
                            + "}"
            );
            JSONObject companion = new JSONObject(
                    "{"
                            + "\"type\":\"companion\","
                            + "\"url\":" + JSONObject.quote(companionChangelogUrl) + ","
                            + "\"content\":" + JSONObject.quote(companionChangelogContent) + ","
                            + "\"date\":" + JSONObject.quote(companionChangelogDate) + ","
                            + "\"lastChecked\":" + JSONObject.quote(companionLastChecked)
                            + "}"
            );
            changelogs.add(phoneMod);
            changelogs.add(watchMod);
            changelogs.add(companion);
            // Each pass may start its own fetch, so up to three background tasks can run at once.
            for (int i = 0; i < changelogs.size(); i++) {
                String itemType = changelogs.get(i).getString("type");
                String itemUrl = changelogs.get(i).getString("url");
                String itemContent = changelogs.get(i).getString("content");
                String itemDate = changelogs.get(i).getString("date");
                String itemLastChecked = changelogs.get(i).getString("lastChecked");
                if (forceRefresh) {
                    if (isNetworkAvailable()) {
                        fetchChangelog(itemUrl, itemContent, itemType, itemDate);
                    } else {
                        // No network available
                        phoneProgressBar.setVisibility(View.GONE);
                        watchProgressBar.setVisibility(View.GONE);
                        companionProgressBar.setVisibility(View.GONE);
                        // Non-empty cache is shown as is; otherwise the read-fail text is shown
                        // with the load-fail text as date and an empty last-checked time.
                        if (!itemContent.isEmpty()) {
                            // Use cached
                            showChangelog(itemContent, itemType, itemDate, itemLastChecked);
                        } else {
                            // Read error
                            showChangelog(context.getString(R.string.github_read_fail), itemType, context.getString(R.string.load_fail), "");
                        }
                    }
                } else {
                    // Force refresh is off
                    boolean stale = isChangelogStale(itemContent, itemType);
                    // Only a stale type needs the network; a fresh one is shown straight from the
                    // cache.
                    if (stale) {
                        if (isNetworkAvailable()) {
                            fetchChangelog(itemUrl, itemContent, itemType, itemDate);
                        } else {
                            // No network available
                            phoneProgressBar.setVisibility(View.GONE);
                            watchProgressBar.setVisibility(View.GONE);
                            companionProgressBar.setVisibility(View.GONE);
                            if (!itemContent.isEmpty()) {
                                // Use cached
                                showChangelog(itemContent, itemType, itemDate, itemLastChecked);
                            } else {
                                // Read error
                                showChangelog(context.getString(R.string.github_read_fail), itemType, context.getString(R.string.load_fail), "");
                            }
                        }
                    } else {
                        // Already checked today, use cached
                        showChangelog(itemContent, itemType, itemDate, itemLastChecked);
                    }
                }
            }
        } catch (JSONException e) {
            // JSON error
            // Data
            String itemPhoneContent = phoneChangelogContent;
            String itemPhoneDate = phoneChangelogDate;
            String itemPhoneLastChecked = phoneLastChecked;
            if (!itemPhoneContent.isEmpty()) {
                // Use cached
                showChangelog(itemPhoneContent, "phone", itemPhoneDate, itemPhoneLastChecked);
            } else {
                // Read error
                showChangelog(context.getString(R.string.github_read_fail), "phone", context.getString(R.string.load_fail), "");
            }
            // Data
            String itemWatchContent = watchChangelogContent;
            String itemWatchDate = watchChangelogDate;
            String itemWatchLastChecked = watchLastChecked;
            if (!itemWatchContent.isEmpty()) {
                // Use cached
                showChangelog(itemWatchContent, "watch", itemWatchDate, itemWatchLastChecked);
            } else {
                // Read error
                showChangelog(context.getString(R.string.github_read_fail), "watch", context.getString(R.string.load_fail), "");
            }
            // Data
            String itemCompanionContent = companionChangelogContent;
            String itemCompanionDate = companionChangelogDate;
            String itemCompanionLastChecked = companionLastChecked;
            if (!itemCompanionContent.isEmpty()) {
                // Use cached
                showChangelog(itemCompanionContent, "companion", itemCompanionDate, itemCompanionLastChecked);
            } else {
                // Read error
                showChangelog(context.getString(R.string.github_read_fail), "companion", context.getString(R.string.load_fail), "");
            }
        }
    }

    /**
     * Builds the text from what the views currently show, not from the cached fields.
     */
    private void setupTranslateButton() {
        FloatingActionButton fabTranslate = fragmentView.findViewById(R.id.fabTranslate);
        fabTranslate.setOnClickListener(view -> {
            // Translate button clicked
            List<String> companionList = new ArrayList<>();
            // Each section is header, an encoded line break, date and content, giving four list
            // items.
            companionList.add("Companion Updates");
            companionList.add("%0A");
            companionList.add(companionDateView.getText().toString());
            companionList.add(companionContentView.getText().toString());
            List<String> phoneModList = new ArrayList<>();
            phoneModList.add("Phone SHM MOD Updates");
            phoneModList.add("%0A");
            phoneModList.add(phoneDateView.getText().toString());
            phoneModList.add(phoneContentView.getText().toString());
            List<String> watchModList = new ArrayList<>();
            watchModList.add("Watch SHM MOD Updates");
            watchModList.add("%0A");
            watchModList.add(watchDateView.getText().toString());
            watchModList.add(watchContentView.getText().toString());
            List<String> messageList = new ArrayList<>();
            messageList.addAll(companionList);
            messageList.addAll(phoneModList);
            messageList.addAll(watchModList);
            String[] messageArray = new String[messageList.size()];
            messageList.toArray(messageArray);
            // Joining with an encoded line break puts one between every item; a section such as
            // "A","%0A","d","c" becomes A%0A%0A%0Ad%0Ac.
            String companionCombinedMessage = String.join("%0A", messageArray);
            // Unify line breaks
            companionCombinedMessage = companionCombinedMessage.replaceAll("\n\r", "%0A");
            // Encode companionCombinedMessage
            companionCombinedMessage = companionCombinedMessage.replaceAll("&", "%26");
            companionCombinedMessage = companionCombinedMessage.replaceAll(">", "%3E");
            companionCombinedMessage = companionCombinedMessage.replaceAll("\\(", "%28");
            companionCombinedMessage = companionCombinedMessage.replaceAll("\\)", "%29");
            companionCombinedMessage = companionCombinedMessage.replaceAll("#", "%23");
            companionCombinedMessage = companionCombinedMessage.replaceAll("-", "%2D");
            companionCombinedMessage = companionCombinedMessage.replaceAll("<", "%3C");
            companionCombinedMessage = companionCombinedMessage.replaceAll(" ", "%20");
            companionCombinedMessage = companionCombinedMessage.replaceAll("\"", "%22");
            companionCombinedMessage = companionCombinedMessage.replaceAll("'", "%27");
            companionCombinedMessage = companionCombinedMessage.replaceAll(":", "%3A");
            // Question mark and plus are wrapped in character classes, and the parentheses above
            // escaped, because replaceAll treats its first argument as a regular expression.
            companionCombinedMessage = companionCombinedMessage.replaceAll("[?]", "%3F");
            companionCombinedMessage = companionCombinedMessage.replaceAll(",", "%2C");
            companionCombinedMessage = companionCombinedMessage.replaceAll("/", "%2F");
            companionCombinedMessage = companionCombinedMessage.replaceAll("[+]", "%2B");
            // Open the translation in the browser
            translateUrl = "https://translate.google.com/?sl=en&tl=XX&text=".replace("XX", Locale.getDefault().getLanguage());
            translateUrl += companionCombinedMessage;
            openUrl(translateUrl);
        });
    }

    /**
     * True only for an active network reporting Wi-Fi, cellular, Ethernet or Bluetooth transport;
     * no active network or no capabilities gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        } else {
            NetworkCapabilities nwc = connectivityManager.getNetworkCapabilities(network);
            return nwc != null &&
                    (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            nwc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            nwc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        }
    }

    /**
     * Empty content counts as stale so it is fetched; otherwise stale means the stored
     * last-checked day differs from today.
     */
    private boolean isChangelogStale(String itemContent, String itemType) {
        if (!itemContent.isEmpty()) {
            Date currentDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String todayDateString = sdf.format(currentDate);
            // Defaults to today, so an unknown type is never stale.
            String lastUpdated = todayDateString;
            switch (itemType) {
                case "phone":
                    lastUpdated = phoneLastChecked;
                    break;
                case "watch":
                    lastUpdated = watchLastChecked;
                    break;
                case "companion":
                    lastUpdated = companionLastChecked;
                    break;
            }
            try {
                // Stored values use the pattern yyyy-MM-dd h:mm a, so the text before the first
                // space is the day in the same pattern as today.
                String lastUpdatedDate = lastUpdated.split(" ")[0];
                Date dateLastUpdated = sdf.parse(lastUpdatedDate);
                Date dateToday = sdf.parse(todayDateString);
                return !Objects.equals(dateLastUpdated, dateToday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reached only after a ParseException, for example on an empty last-checked value, so
            // an unparseable value counts as fresh and the cache is shown.
            return false;
        }
        return true;
    }

    /**
     * Sets the shared last-checked line, trims the content and fills the views of one type; an
     * unknown type changes only the last-checked line.
     */
    private void showChangelog(String itemContent, String itemType, String itemDate, String itemLastUpdated) {
        // Show last updated
        String lastCheckedText = context.getString(R.string.last_checked) + " " + itemLastUpdated;
        lastCheckedView.setText(lastCheckedText);
        // Content starts at the first line feed, so the first line is dropped from display; with
        // no line feed it starts at 0.
        int startIndex = Math.max(itemContent.indexOf("\n"), 0);
        // With "~~" present past index 0, the cut ends two characters earlier to drop the line
        // break pair before it; for "title\nabc\n\r~~x" start is 5, "~~" is at 11, end is 9,
        // giving "\nabc".
        int endIndex = itemContent.indexOf("~~") > 0 ? itemContent.indexOf("~~") - 2 : itemContent.length();
        // Without MULTILINE, $ matches only at the end of the whole text, so only trailing spaces
        // of the last line are removed.
        String formattedContent = itemContent.substring(startIndex, endIndex).replaceAll(" +$", "");
        switch (itemType) {
            case "phone":
                phoneProgressBar.setVisibility(View.GONE);
                phoneContentView.setText(formattedContent);
                phoneDateView.setText(itemDate);
                break;
            case "watch":
                watchProgressBar.setVisibility(View.GONE);
                watchContentView.setText(formattedContent);
                watchDateView.setText(itemDate);
                break;
            case "companion":
                companionProgressBar.setVisibility(View.GONE);
                companionContentView.setText(formattedContent);
                companionDateView.setText(itemDate);
                break;
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, normally a browser.
     */
    private void openUrl(String url) {
        Intent iNews = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(iNews);
    }

    /**
     * Writes content, release date and the current time for one type to prefs. It returns
     * "lastChecked~releaseDate" for the caller to split. The in-memory fields keep their earlier
     * values until loadCachedChangelogs runs on the next onCreateView.
     */
    private String saveChangelog(String itemContent, String itemType) {
        // Timestamp in the same pattern that isChangelogStale splits on its first space.
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);
        String dateString = sdf.format(currentDate);
        String newLastUpdated = dateString;
        // Release date is the first line minus its first two characters, such as "# Release"
        // becoming "Release"; with no line feed past index 0 it is "-".
        String newDate = itemContent.indexOf("\n") > 0 ? itemContent.substring(2, itemContent.indexOf("\n")) : "-";
        switch (itemType) {
            case "phone":
                prefs.putString("latestPhoneShmModChangelogContent", itemContent);
                prefs.putString("latestPhoneShmModChangelogDate", newDate);
                prefs.putString("phoneLastChecked", dateString);
                break;
            case "watch":
                prefs.putString("latestWatchShmModChangelogContent", itemContent);
                prefs.putString("latestWatchShmModChangelogDate", newDate);
                prefs.putString("watchLastChecked", dateString);
                break;
            case "companion":
                prefs.putString("latestCompanionChangelogContent", itemContent);
                prefs.putString("latestCompanionChangelogDate", newDate);
                prefs.putString("companionLastChecked", dateString);
                break;
        }
        // Packs both values into one string; onResult splits on "~" to get them back.
        return newLastUpdated + '~' + newDate;
    }

    /**
     * computeResult builds the body text or the fetch error string, and onResult shows it;
     * itemContent and itemDate are the cached values used if the fetch fails.
     */
    public void fetchChangelog(String url, String itemContent, String itemType, String itemDate) {
        new BackgroundTask() {
            @Override
            public String computeResult() {
                try {
                    URL changelogUrl = new URL(url);
                    URLConnection connection = changelogUrl.openConnection();
                    // No-cache header and disabled caches ask for a fresh copy rather than a
                    // stored response.
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setDefaultUseCaches(false);
                    connection.setUseCaches(false);
                    connection.connect();
                    InputStream inputstream = connection.getInputStream();
                    // try-with-resources closes the reader and with it the input stream.
                    try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream))) {
                        StringBuilder stringbuilder = new StringBuilder();
                        String stringline;
                        while ((stringline = bufferedreader.readLine()) != null) {
                            // Each line gets a line feed and carriage return pair, which onResult,
                            // showChangelog's cut and the translate encoding all match on.
                            stringbuilder.append(stringline).append("\n\r");
                        }
                        return stringbuilder.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception yields this string in place of a body. onResult tells it from
                    // fetched text by comparing with this string.
                    return context.getString(R.string.fetch_github_error);
                }
            }

            @Override
            public void onPrepare() {
            }

            @Override
            public void onResult(String result) {
                // Trim drops the final pair, and doubled pairs from blank lines collapse to one;
                // "a\n\r\n\rb\n\r" becomes "a\n\rb".
                result = result.trim().replace("\n\r\n\r", "\n\r").replace("\n\n", "\n");
                // Only the fetch error text takes this path. Cached content is then shown without a
                // last-checked time.
                if (result.equals(context.getString(R.string.fetch_github_error))) {
                    // GitHub 404 error
                    phoneProgressBar.setVisibility(View.GONE);
                    watchProgressBar.setVisibility(View.GONE);
                    companionProgressBar.setVisibility(View.GONE);
                    // Same cache-or-error rule as the offline path, but the cached content gets an
                    // empty last-checked time and the error case shows the error text itself with
                    // an empty date.
                    if (!itemContent.isEmpty()) {
                        // Use cached
                        showChangelog(itemContent, itemType, itemDate, "");
                    } else {
                        // Read error
                        showChangelog(result, itemType, "", "");
                    }
                } else {
                    // Fetched successfully
                    String resultString = saveChangelog(result, itemType);
                    String[] resultStringArray = resultString.split("~");
                    String lastCheckedDate = resultStringArray[0];
                    String releaseDate = resultStringArray[1];
                    showChangelog(result, itemType, releaseDate, lastCheckedDate);
                }
            }
        }.execute();
    }
}
