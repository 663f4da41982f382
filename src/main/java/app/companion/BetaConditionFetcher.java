/*
 * Fetches a plain-text conditions document over HTTP from conditionsUrl and hands part of it to a
 * caller-supplied callback. fetch builds a BackgroundTask and starts it: computeResult identifies
 * the app through the package name and the first signing-certificate hash, then reads the response
 * body as text. onResult splits that text on "==", stores the third part in shared preferences
 * under "BetaConditions", and passes the second part to the callback. Any read failure yields "",
 * which reaches the callback as "".
 */
package app.companion;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public abstract class BetaConditionFetcher {
    static String conditionsUrl = "https://www.googleapis.com/drive/v3/files/18pNAA1_RfORi2u5njyMbxZ_F85H3WRDI?key=YOUR_API_KEY";

    public static void fetch(final Context context, final ConditionCallback callback) {
        final SharedPrefsHelper prefs = new SharedPrefsHelper(context);
        BackgroundTask fetchTask = new BackgroundTask() {
            @Override
            public void onPrepare() {
            }

            @Override
            public String computeResult() {
                String packageName = context.getPackageName();
                SigningCertificateHashes signatures = new SigningCertificateHashes(context);
                // The first hash is upper-cased for the request header. If getSignatureHashes
                // returns null, requireNonNull throws a NullPointerException before any connection
                // is opened.
                String signaturesString = ((String) Objects.requireNonNull(signatures.getSignatureHashes()).get(0)).toUpperCase();
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                BufferedReader reader = null;
                // This stays "" when an IOException occurs, so onResult takes its empty branch.
                String result = "";

                try {
                    URL url = new URL(conditionsUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Accept", "application/json");
                    // The package name and certificate hash let the server match the request to
                    // this app's identity.
                    connection.setRequestProperty("X-Android-Package", packageName);
                    connection.setRequestProperty("X-Android-Cert", signaturesString);
                    connection.setRequestMethod("GET");

                    inputStream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so lines are joined with no separator; "a\n==b"
                    // becomes "a==b" before the split.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = stringBuilder.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection is disconnected first, and the reader and stream are then
                    // closed. A close failure is only printed and does not change result.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            public void onResult(String result) {
                // Read the Beta conditions from the cloud drive file
                if (callback != null) {
                    // A null callback skips all work, including the preference write. A null or
                    // empty result sends "" without touching stored conditions.
                    if ((result != null) && (!result.isEmpty())) {
                        // The text needs at least two "==" separators. For example, "x==1.4==beta"
                        // gives ["x","1.4","beta"], so "beta" is stored and "1.4" is reported.
                        String[] conditions = result.split("==");
                        String condition = conditions[2];
                        prefs.putString("BetaConditions", condition);
                        callback.onResult(conditions[1]);
                    } else {
                        callback.onResult("");
                    }
                }
            }
        };
        fetchTask.execute();
    }

    public interface ConditionCallback {
        void onResult(String versionName);
    }
}
