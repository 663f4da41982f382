package wearhost;

import com.google.android.gms.wearable.Node;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the watch and its companion app at the far end of the data layer. The companion
 * listens on /start_shm_mod_companion and /shm_mod_companion_app_status; the message's data is the
 * request name, and the watch answers a request it has an answer for on that answer's path, with
 * the values the test or the start gives it. It declares its capabilities to the data layer.
 */
public final class StandInWatch implements Node {
    public static final String CAPABILITY = "android_watch_shm_mod_companion_capabilities";
    private static final Set<String> LISTENED_PATHS = Set.of("/start_shm_mod_companion", "/shm_mod_companion_app_status");

    private final String id;
    private final String displayName;
    final Set<String> capabilities = ConcurrentHashMap.newKeySet();
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();
    /** Every message the companion got, as "path request", added once it has answered. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public StandInWatch(String id, String displayName, String... capabilities) {
        this.id = id;
        this.displayName = displayName;
        this.capabilities.addAll(List.of(capabilities));
    }

    /** Answers "version" with both apps' version codes and names. */
    public StandInWatch versions(int companionCode, String companionName, int shmCode, String shmName) throws JSONException {
        JSONObject companion = new JSONObject().put("code", companionCode).put("name", companionName);
        JSONObject shm = new JSONObject().put("code", shmCode).put("name", shmName);
        return answer("version", "/shm_mod_companion_version", new JSONObject().put("companion", companion).put("shm", shm).toString());
    }

    /** Answers "ip" with the watch's address; a null port is left out. */
    public StandInWatch ip(String ip, String port) throws JSONException {
        JSONObject reply = new JSONObject().put("ip", ip);
        if (port != null) reply.put("port", port);
        return answer("ip", "/shm_mod_companion_ip", reply.toString());
    }

    /** Answers request with this text on path, as it is. */
    public StandInWatch answer(String request, String path, String text) {
        answers.put(request, new String[] {path, text});
        return this;
    }

    /** The companion is installed (true) or removed: its capability comes or goes. */
    public void setCompanionInstalled(boolean installed) {
        if (installed) capabilities.add(CAPABILITY);
        else capabilities.remove(CAPABILITY);
        DataLayer.capabilitiesChanged(Set.of(CAPABILITY));
    }

    /** Sends a message from the watch to the phone. */
    public void send(String path, String text) {
        DataLayer.sendToPhone(this, path, text.getBytes(StandardCharsets.UTF_8));
    }

    void receive(String path, byte[] data) {
        if (!LISTENED_PATHS.contains(path)) return;
        String request = new String(data, StandardCharsets.UTF_8);
        String[] answer = answers.get(request);
        if (answer != null) send(answer[0], answer[1]);
        received.add(path + " " + request);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isNearby() {
        return true;
    }
}
