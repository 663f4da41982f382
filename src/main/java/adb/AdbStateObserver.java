package adb;

/**
 * Holds a state flag and the tag of the last request, and tells its listener whenever the flag is
 * set. Used as a loading flag (setLoading) and as an "updated" signal (setUpdated after
 * setLastRequest).
 */
public class AdbStateObserver {

    public interface StateListener {
        void onStateChanged(boolean state, String tag);
    }

    private boolean state;
    private String tag;
    private StateListener listener;

    public AdbStateObserver(boolean state, String tag) {
        this.state = state;
        this.tag = tag;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        setState(loading);
    }

    public void setUpdated(boolean updated) {
        setState(updated);
    }

    public void setLastRequest(String request) {
        this.tag = request;
    }

    private void setState(boolean value) {
        state = value;
        if (listener != null) {
            listener.onStateChanged(state, tag);
        }
    }
}
