/*
 * Fetches the video link list for VideoPlayerController. onPrepare shows the loading bar and hides
 * the placeholder and player. computeResult downloads a text body on the worker thread and splits
 * it into controller.links. onResult runs on the main thread and plays the first link or shows the
 * error placeholder. The result string only signals the outcome: it is non-empty just when links
 * were stored.
 */
package app.companion;

import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class LinkFetchTask extends BackgroundTask {
    final VideoPlayerController controller;
    final String url;

    LinkFetchTask(VideoPlayerController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public void onPrepare() {
        controller.loadingBar.setVisibility(View.VISIBLE);
        controller.placeholderImage.setVisibility(View.GONE);
        controller.playerContainer.setVisibility(View.GONE);
    }

    @Override
    public String computeResult() {
        // Reset before any network work; loadLink sets the real value once an entry is chosen.
        controller.setCurrentLink("null");
        HttpURLConnection connection = null;

        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");

            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder json = new StringBuilder();

            String inputLine;
            // readLine drops line breaks, so all lines are joined into one string before
            // splitting.
            while ((inputLine = reader.readLine()) != null) {
                json.append(inputLine);
            }
            reader.close();

            String response = json.toString();

            // A body of exactly -1 means no links. Otherwise the pieces between --- separators
            // become the links, e.g. a---b---c gives three entries.
            if (!response.equals("-1")) {
                controller.links = response.split("---");
                return "done";
            } else {
                controller.activity.runOnUiThread(() -> Toast.makeText(
                        controller.context,
                        "Unable to get Links from Github!",
                        Toast.LENGTH_SHORT
                ).show());
            }

        } catch (Exception e) {
            e.printStackTrace();
            controller.activity.runOnUiThread(() -> Toast.makeText(
                    controller.context,
                    "Unable to get Links from Github!",
                    Toast.LENGTH_SHORT
            ).show());
        } catch (Error e) {
            controller.activity.runOnUiThread(() -> Toast.makeText(
                    controller.context,
                    "Unable to get Links from Github!",
                    Toast.LENGTH_SHORT
            ).show());
            // Rethrowing means computeResult never returns, so the base class never posts onResult
            // for this fetch.
            throw e;
        } finally {
            // Runs on every path, including the rethrown Error.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return "";
    }

    @Override
    public void onResult(String result) {
        // An empty result, from a -1 body or a caught exception, shows the error placeholder and
        // ends loading.
        if (!result.isEmpty()) {
            controller.loadLink(0);
        } else {
            controller.loadCallback.setLoading(false);
            controller.hideLoadingDelayed();
            controller.setPlaceholder("error");
            controller.setPlaceholderVisible(true);
        }
    }
}
