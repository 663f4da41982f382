package wearhost;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.gms.wearable.WearableStatusCodes;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for Google Play services' wearable data layer on the phone: the connected watches
 * (StandInWatch), the app's live message and capability listeners, and the app's manifest
 * services for MESSAGE_RECEIVED. A phone message goes to the watch with the node id; a watch
 * message goes, on the main thread, to the live listeners and to each manifest service whose
 * filter takes wear://node/path. Listeners of a capability hear when a watch declaring it comes,
 * goes or changes it. The app reaches it through Wearable.get*Client (ShadowWearable).
 */
public final class DataLayer {
    private static final List<StandInWatch> watches = new CopyOnWriteArrayList<>();
    private static final List<MessageClient.OnMessageReceivedListener> messageListeners = new CopyOnWriteArrayList<>();
    private static final Map<CapabilityClient.OnCapabilityChangedListener, Set<String>> capabilityListeners = new ConcurrentHashMap<>();
    private static final AtomicInteger requestIds = new AtomicInteger();
    private static Application application;

    private DataLayer() {}

    /** Each run (a new Application) starts with no watch and no listener. */
    private static synchronized void forThisRun() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            watches.clear();
            messageListeners.clear();
            capabilityListeners.clear();
        }
    }

    public static void connect(StandInWatch watch) {
        forThisRun();
        watches.add(watch);
        capabilitiesChanged(watch.capabilities);
    }

    public static void disconnect(StandInWatch watch) {
        forThisRun();
        watches.remove(watch);
        capabilitiesChanged(watch.capabilities);
    }

    static List<Node> connectedNodes() {
        forThisRun();
        return List.copyOf(watches);
    }

    static CapabilityInfo capability(String name) {
        forThisRun();
        Set<Node> nodes = new HashSet<>();
        for (StandInWatch watch : watches) {
            if (watch.capabilities.contains(name)) nodes.add(watch);
        }
        return new Capability(name, nodes);
    }

    static void capabilitiesChanged(Set<String> names) {
        forThisRun();
        for (Map.Entry<CapabilityClient.OnCapabilityChangedListener, Set<String>> entry : capabilityListeners.entrySet()) {
            for (String name : names) {
                if (entry.getValue().contains(name)) {
                    CapabilityInfo info = capability(name);
                    onMain(() -> entry.getKey().onCapabilityChanged(info));
                }
            }
        }
    }

    static void addListener(MessageClient.OnMessageReceivedListener listener) {
        forThisRun();
        messageListeners.add(listener);
    }

    static boolean removeListener(MessageClient.OnMessageReceivedListener listener) {
        forThisRun();
        return messageListeners.remove(listener);
    }

    static void addListener(CapabilityClient.OnCapabilityChangedListener listener, String name) {
        forThisRun();
        capabilityListeners.computeIfAbsent(listener, l -> ConcurrentHashMap.newKeySet()).add(name);
    }

    static boolean removeListener(CapabilityClient.OnCapabilityChangedListener listener, String name) {
        forThisRun();
        Set<String> names = capabilityListeners.get(listener);
        return names != null && names.remove(name);
    }

    /**
     * The task fails with TARGET_NODE_NOT_CONNECTED when no connected watch has that id.
     */
    static Task<Integer> sendToWatch(String nodeId, String path, byte[] data) {
        forThisRun();
        for (StandInWatch watch : watches) {
            if (watch.getId().equals(nodeId)) {
                int requestId = requestIds.incrementAndGet();
                // Unlike Play services, whose sendMessage task completes later, the watch takes
                // the message inside this call, and the returned task is already complete with the
                // request id.
                watch.receive(path, data);
                return Tasks.forResult(requestId);
            }
        }
        return Tasks.forException(new ApiException(new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED)));
    }

    static void sendToPhone(StandInWatch watch, String path, byte[] data) {
        forThisRun();
        MessageEvent event = new Message(requestIds.incrementAndGet(), watch.getId(), path, data);
        onMain(() -> {
            for (MessageClient.OnMessageReceivedListener listener : messageListeners) {
                listener.onMessageReceived(event);
            }
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(MessageClient.ACTION_MESSAGE_RECEIVED, Uri.parse("wear://" + watch.getId() + path))
                .setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
                // Each message builds and creates a fresh service instance and calls
                // onMessageReceived on the main thread, while Play services binds the service and
                // runs WearableListenerService callbacks on a background thread; the instance made
                // here is never destroyed.
                startService(info.serviceInfo.name, intent).onMessageReceived(event);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static WearableListenerService startService(String className, Intent intent) {
        try {
            Class<? extends WearableListenerService> type = (Class<? extends WearableListenerService>) Class.forName(className);
            return Robolectric.buildService(type, intent).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Capability implements CapabilityInfo {
        private final String name;
        private final Set<Node> nodes;

        Capability(String name, Set<Node> nodes) {
            this.name = name;
            this.nodes = nodes;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Set<Node> getNodes() {
            return nodes;
        }
    }

    /** A message as the data layer hands it to the phone. */
    public static final class Message implements MessageEvent {
        private final int requestId;
        private final String sourceNodeId;
        private final String path;
        private final byte[] data;

        public Message(int requestId, String sourceNodeId, String path, byte[] data) {
            this.requestId = requestId;
            this.sourceNodeId = sourceNodeId;
            this.path = path;
            this.data = data;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }

        @Override
        public byte[] getData() {
            return data;
        }
    }
}
