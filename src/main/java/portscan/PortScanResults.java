package portscan;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the open ports found by a scan and hands them to the result listener when the scan ends.
 * clear drops the list (a new empty one takes its place), so a list already taken by getResults
 * keeps its items.
 */
public class PortScanResults {

    public interface ResultListener {
        void onResult(List<String> results);
    }

    private List<String> results;
    private ResultListener resultListener;

    public PortScanResults(List<String> results) {
        this.results = results;
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public List<String> getResults() {
        return results;
    }

    public void clear() {
        results = new ArrayList<>();
    }

    /** Called by the scanner when it is done. */
    public void setResults(List<String> found) {
        results = found;
        if (resultListener != null) {
            resultListener.onResult(found);
        }
    }
}
