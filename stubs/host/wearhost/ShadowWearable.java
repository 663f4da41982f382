package wearhost;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services behind com.google.android.gms.wearable.Wearable: a Robolectric
 * shadow whose get*Client return clients of the stand-in DataLayer. Only the members the app
 * calls do work; the others are not served here.
 */
@Implements(value = Wearable.class, isInAndroidSdk = false)
public class ShadowWearable {
    @Implementation
    protected static NodeClient getNodeClient(Context context) {
        return new StandInNodeClient(context);
    }

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return new StandInMessageClient(context);
    }

    @Implementation
    protected static MessageClient getMessageClient(Activity activity) {
        return new StandInMessageClient(activity);
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Context context) {
        return new StandInCapabilityClient(context);
    }

    /**
     * Unlike Play services, whose client methods report failure through the returned Task, a
     * member not served throws at the call itself.
     */
    private static UnsupportedOperationException notServed() {
        return new UnsupportedOperationException("not served by the stand-in data layer");
    }

    static final class StandInNodeClient extends NodeClient {
        StandInNodeClient(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<List<Node>> getConnectedNodes() {
            // The task is already complete, holding a snapshot of the connected watches; in Play
            // services it completes asynchronously.
            return Tasks.forResult(DataLayer.connectedNodes());
        }

        @Override
        public Task<String> getCompanionPackageForNode(String nodeId) {
            throw notServed();
        }

        @Override
        public Task<Node> getLocalNode() {
            throw notServed();
        }

        @Override
        public Task<String> getNodeId(String address) {
            throw notServed();
        }
    }

    static final class StandInMessageClient extends MessageClient {
        StandInMessageClient(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<Void> addListener(OnMessageReceivedListener listener) {
            DataLayer.addListener(listener);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
            return Tasks.forResult(DataLayer.removeListener(listener));
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
            return DataLayer.sendToWatch(nodeId, path, data);
        }

        @Override
        public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filterType) {
            throw notServed();
        }

        @Override
        public Task<Void> addRpcService(RpcService service, String path) {
            throw notServed();
        }

        @Override
        public Task<Void> addRpcService(RpcService service, String path, String nodeId) {
            throw notServed();
        }

        @Override
        public Task<Boolean> removeRpcService(RpcService service) {
            throw notServed();
        }

        @Override
        public Task<byte[]> sendRequest(String nodeId, String path, byte[] data) {
            throw notServed();
        }
    }

    static final class StandInCapabilityClient extends CapabilityClient {
        StandInCapabilityClient(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<CapabilityInfo> getCapability(String name, int filter) {
            // The filter argument is ignored, so FILTER_ALL and FILTER_REACHABLE give the same
            // set: every connected watch declaring the capability.
            return Tasks.forResult(DataLayer.capability(name));
        }

        @Override
        public Task<Void> addListener(OnCapabilityChangedListener listener, String name) {
            DataLayer.addListener(listener, name);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String name) {
            return Tasks.forResult(DataLayer.removeListener(listener, name));
        }

        @Override
        public Task<Void> addListener(OnCapabilityChangedListener listener, Uri uri, int filterType) {
            throw notServed();
        }

        @Override
        public Task<Void> addLocalCapability(String name) {
            throw notServed();
        }

        @Override
        public Task<Map<String, CapabilityInfo>> getAllCapabilities(int filter) {
            throw notServed();
        }

        @Override
        public Task<Boolean> removeListener(OnCapabilityChangedListener listener) {
            throw notServed();
        }

        @Override
        public Task<Void> removeLocalCapability(String name) {
            throw notServed();
        }
    }
}
