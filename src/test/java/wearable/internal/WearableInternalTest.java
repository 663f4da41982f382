/*
 * Tests the wearable binder types of this package: parcel classes, the callbacks stub's routing of
 * transaction codes, and the task callbacks that turn a Status into a Task result. Parcels are
 * round-tripped through their public static CREATOR. Each must come back as the same class,
 * consume every written byte and marshal again to identical bytes. Routing is checked by writing
 * the interface token and a parcel for each code, calling onTransact on a Recorder, and seeing
 * which method fired and whether a reply was written. The task tests feed status codes into
 * VoidTaskCallback and BooleanTaskCallback and read the completed Task.
 */
package wearable.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.wearable.zzc;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.wearable.ConnectionConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WearableInternalTest {
    /**
     * Raw bytes of a parcelable, used to compare an original and its copy byte for byte; the
     * Parcel is recycled once they are taken.
     */
    private static byte[] marshall(Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T p) throws Exception {
        // CREATOR is read by reflection, so one helper serves every parcel class; a class without
        // a public CREATOR field makes getField throw.
        Parcelable.Creator<T> creator = (Parcelable.Creator<T>) p.getClass().getField("CREATOR").get(null);
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Rewind before reading; otherwise the creator would start at the end of the written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Nothing left unread: the creator consumed exactly what writeToParcel wrote, no more and
        // no less.
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();
        // The creator must build the same class, not a parent or sibling type.
        assertSame(p.getClass(), copy.getClass());
        // Equal bytes from both marshallings catch a field read back wrongly even in classes
        // without equals; the simple name labels the failure.
        assertArrayEquals(p.getClass().getSimpleName(), marshall(p), marshall(copy));
        return copy;
    }

    /**
     * Parcel classes with a public no-arg constructor; each only has to survive a round trip with
     * identical bytes.
     */
    private static final Class<?>[] EMPTY_PARCELS = {AppEventParcel.class, AppInfoParcel.class, AuthChangedParcel.class,
        BindResultParcel.class, CapabilityChangedParcel.class, CapabilityInfoParcel.class, CapabilityRemovedParcel.class,
        ChannelAttachedInfoParcel.class, ChannelAttachedParcel.class, ChannelClosedParcel.class, ChannelEventParcel.class,
        ChannelInfoParcel.class, ChannelInputClosedParcel.class, ChannelOpenedParcel.class, ChannelOutputClosedParcel.class,
        ConnectedNodeParcel.class, ConnectionInfoParcel.class, ConnectionStateParcel.class, DataItemDeletedParcel.class,
        DeviceEventParcel.class, EventBundleParcel.class, EventStreamParcel.class, FileReceivedParcel.class,
        FileResponseParcel.class, FilterParcel.class, MessageParcel.class, MessageResultParcel.class, NodeEventParcel.class,
        NodeInfoParcel.class, NodeListChangedParcel.class, PeerConnectedParcel.class, PeerEventParcel.class, RequestParcel.class,
        SettingsChangedParcel.class, StatusUpdateParcel.class, SyncResultParcel.class};

    @Test
    public void parcelsKeepTheirFieldsThroughTheirCreators() throws Exception {
        // AppWearDetailsParcel and NodeStatusParcel are compared with equals; NodeParcel only
        // through toString.
        AppWearDetailsParcel details = new AppWearDetailsParcel(true, List.of("analog", "digital"));
        assertEquals(details, roundTrip(details));
        // Only the byte checks inside roundTrip apply to the byte array parcel.
        roundTrip(new ByteArrayParcel(new byte[] {1, 2, 3}));
        // An empty configuration array comes back empty, not null, next to the count.
        ConfigurationsParcel configs = roundTrip(new ConfigurationsParcel(7, new ConnectionConfiguration[0]));
        assertEquals(7, configs.count);
        assertEquals(0, configs.configurations.length);
        IntListParcel intList = roundTrip(new IntListParcel(4, List.of(5, 6)));
        assertEquals(4, intList.value);
        assertEquals(List.of(5, 6), intList.items);
        // A null DataHolder field comes back as null.
        NamedDataHolderParcel holder = roundTrip(new NamedDataHolderParcel("items", null));
        assertEquals("items", holder.name);
        assertNull(holder.dataHolder);
        NodeParcel node = new NodeParcel("node-1", "Watch", 2, true);
        assertEquals(node.toString(), roundTrip(node).toString());
        assertEquals(new NodeStatusParcel("node-1", true), roundTrip(new NodeStatusParcel("node-1", true)));

        IntPairParcel pair = roundTrip(new IntPairParcel(3, 9));
        assertEquals(3, pair.first);
        assertEquals(9, pair.second);
        // A list of nested parcels keeps each node's fields, checked through toString.
        NamedNodeListParcel named = roundTrip(new NamedNodeListParcel("capability", List.of(node)));
        assertEquals("capability", named.name);
        assertEquals(node.toString(), named.nodes.get(0).toString());
        // A nested list and a nested parcel in one object; the state comes back as a
        // ConnectionStateParcel.
        ConnectedNodesParcel connected = roundTrip(new ConnectedNodesParcel(2,
            List.of(new ConnectedNodeParcel(), new ConnectedNodeParcel()), new ConnectionStateParcel()));
        assertEquals(2, connected.value);
        assertEquals(2, connected.nodes.size());
        assertSame(ConnectionStateParcel.class, connected.state.getClass());
        // Each empty parcel is built through reflection and round-tripped.
        for (Class<?> type : EMPTY_PARCELS) roundTrip((Parcelable) type.getConstructor().newInstance());

        // A field id the creator does not know is skipped: NamedNodeListParcel reads no field 1
        Parcel parcel = Parcel.obtain();
        // Builds a safe-parcel object by hand: a header, fields 1 and 2, then finishObjectHeader
        // writes the object's size into the header.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, "ignored", false);
        SafeParcelWriter.writeString(parcel, 2, "kept", false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds before reading, as in roundTrip.
        parcel.setDataPosition(0);
        // The creator must step over field 1 by its recorded length to reach field 2.
        NamedNodeListParcel read = (NamedNodeListParcel) NamedNodeListParcel.CREATOR.createFromParcel(parcel);
        assertEquals("kept", read.name);
        // nodes stays null because no field for it was written.
        assertNull(read.nodes);
        parcel.recycle();
    }

    /** Records which callback a transaction reached. */
    private static final class Recorder extends WearableCallbacksStub {
        /**
         * Each entry is the callback name and the argument's simple class name, or null for a null
         * argument.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The single recording path for every override, so entries from different callbacks
         * compare as plain strings.
         */
        private void got(String name, Object arg) { calls.add(name + ":" + (arg == null ? null : arg.getClass().getSimpleName())); }
        @Override public void onAppEvent(AppEventParcel p) { got("onAppEvent", p); }
        @Override public void onAppInfo(AppInfoParcel p) { got("onAppInfo", p); }
        @Override public void onAuthChanged(AuthChangedParcel p) { got("onAuthChanged", p); }
        @Override public void onBindResult(BindResultParcel p) { got("onBindResult", p); }
        @Override public void onCapabilityAdded(IntPairParcel p) { got("onCapabilityAdded", p); }
        @Override public void onCapabilityChanged(CapabilityChangedParcel p) { got("onCapabilityChanged", p); }
        @Override public void onCapabilityInfo(CapabilityInfoParcel p) { got("onCapabilityInfo", p); }
        @Override public void onCapabilityList(IntListParcel p) { got("onCapabilityList", p); }
        @Override public void onCapabilityRemoved(CapabilityRemovedParcel p) { got("onCapabilityRemoved", p); }
        @Override public void onChannelAttached(ChannelAttachedParcel p) { got("onChannelAttached", p); }
        @Override public void onChannelAttachedInfo(ChannelAttachedInfoParcel p) { got("onChannelAttachedInfo", p); }
        @Override public void onChannelClosed(ChannelClosedParcel p) { got("onChannelClosed", p); }
        @Override public void onChannelEvent(ChannelEventParcel p) { got("onChannelEvent", p); }
        @Override public void onChannelInfo(ChannelInfoParcel p) { got("onChannelInfo", p); }
        @Override public void onChannelInputClosed(ChannelInputClosedParcel p) { got("onChannelInputClosed", p); }
        @Override public void onChannelOpened(ChannelOpenedParcel p) { got("onChannelOpened", p); }
        @Override public void onChannelOutputClosed(ChannelOutputClosedParcel p) { got("onChannelOutputClosed", p); }
        @Override public void onConnectedNodes(ConnectedNodesParcel p) { got("onConnectedNodes", p); }
        @Override public void onConnectionConfig(ConfigurationsParcel p) { got("onConnectionConfig", p); }
        @Override public void onConnectionInfo(ConnectionInfoParcel p) { got("onConnectionInfo", p); }
        @Override public void onDataChanged(DataHolder d) { got("onDataChanged", d); }
        @Override public void onDataItemDeleted(DataItemDeletedParcel p) { got("onDataItemDeleted", p); }
        @Override public void onDeviceEvent(DeviceEventParcel p) { got("onDeviceEvent", p); }
        @Override public void onEventBundle(EventBundleParcel p) { got("onEventBundle", p); }
        @Override public void onEventStream(EventStreamParcel p) { got("onEventStream", p); }
        @Override public void onFileReceived(FileReceivedParcel p) { got("onFileReceived", p); }
        @Override public void onFileResponse(FileResponseParcel p) { got("onFileResponse", p); }
        @Override public void onFilter(FilterParcel p) { got("onFilter", p); }
        @Override public void onMessageReceived(MessageParcel p) { got("onMessageReceived", p); }
        @Override public void onMessageResult(MessageResultParcel p) { got("onMessageResult", p); }
        @Override public void onNodeAdded(NodeEventParcel p) { got("onNodeAdded", p); }
        @Override public void onNodeInfo(NodeInfoParcel p) { got("onNodeInfo", p); }
        @Override public void onNodeListChanged(NodeListChangedParcel p) { got("onNodeListChanged", p); }
        @Override public void onNodeRemoved(NodeEventParcel p) { got("onNodeRemoved", p); }
        @Override public void onPeerConnected(PeerConnectedParcel p) { got("onPeerConnected", p); }
        @Override public void onPeerEvent(PeerEventParcel p) { got("onPeerEvent", p); }
        @Override public void onRequestReceived(RequestParcel p) { got("onRequestReceived", p); }
        @Override public void onResult(Status s) { got("onResult", s); }
        @Override public void onSettingsChanged(SettingsChangedParcel p) { got("onSettingsChanged", p); }
        @Override public void onStatusUpdate(StatusUpdateParcel p) { got("onStatusUpdate", p); }
        @Override public void onSyncResult(SyncResultParcel p) { got("onSyncResult", p); }
    }

    // Code 5 (onDataChanged) is left out: DataHolder's own bytecode fails HotSpot's verifier.
    @Test
    public void callbacksStubRoutesEachCodeAndRefusesOthers() throws Exception {
        // Each row holds a transaction code, the argument to send and the callback it must reach;
        // codes 15 and 16 both take a NodeEventParcel and are told apart by code alone.
        Object[][] routes = {
            {2, new RequestParcel(), "onRequestReceived"}, {3, new FilterParcel(), "onFilter"},
            {4, new ChannelOpenedParcel(), "onChannelOpened"},
            {6, new IntPairParcel(1, 2), "onCapabilityAdded"}, {7, new DeviceEventParcel(), "onDeviceEvent"},
            {8, new NodeInfoParcel(), "onNodeInfo"}, {9, new NodeListChangedParcel(), "onNodeListChanged"},
            {10, new IntListParcel(1, List.of()), "onCapabilityList"}, {11, new Status(0), "onResult"},
            {12, new CapabilityInfoParcel(), "onCapabilityInfo"}, {13, new ConfigurationsParcel(0, null), "onConnectionConfig"},
            {14, new ConnectionInfoParcel(), "onConnectionInfo"}, {15, new NodeEventParcel(), "onNodeAdded"},
            {16, new NodeEventParcel(), "onNodeRemoved"}, {17, new ChannelInfoParcel(), "onChannelInfo"},
            {18, new MessageParcel(), "onMessageReceived"}, {19, new PeerEventParcel(), "onPeerEvent"},
            {20, new CapabilityRemovedParcel(), "onCapabilityRemoved"}, {22, new StatusUpdateParcel(), "onStatusUpdate"},
            {23, new FileReceivedParcel(), "onFileReceived"}, {26, new AuthChangedParcel(), "onAuthChanged"},
            {27, new CapabilityChangedParcel(), "onCapabilityChanged"}, {28, new ChannelOutputClosedParcel(), "onChannelOutputClosed"},
            {29, new AppEventParcel(), "onAppEvent"}, {30, new ChannelClosedParcel(), "onChannelClosed"},
            {34, new ChannelAttachedParcel(), "onChannelAttached"}, {35, new ChannelAttachedInfoParcel(), "onChannelAttachedInfo"},
            {36, new PeerConnectedParcel(), "onPeerConnected"}, {37, new ChannelEventParcel(), "onChannelEvent"},
            {38, new AppInfoParcel(), "onAppInfo"}, {39, new EventStreamParcel(), "onEventStream"},
            {40, new ConnectedNodesParcel(0, List.of(), null), "onConnectedNodes"},
            {41, new ChannelInputClosedParcel(), "onChannelInputClosed"}, {42, new BindResultParcel(), "onBindResult"},
            {43, new SettingsChangedParcel(), "onSettingsChanged"}, {46, new EventBundleParcel(), "onEventBundle"},
            {47, new SyncResultParcel(), "onSyncResult"}, {48, new DataItemDeletedParcel(), "onDataItemDeleted"},
            {49, new FileResponseParcel(), "onFileResponse"}, {50, new MessageResultParcel(), "onMessageResult"}};
        for (Object[] route : routes) {
            // A fresh Recorder per code, so calls holds only this transaction.
            Recorder recorder = new Recorder();
            Parcelable arg = (Parcelable) route[1];
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // The interface token goes first, followed by the argument, as in a call on this
            // binder interface.
            data.writeInterfaceToken("com.google.android.gms.wearable.internal.IWearableCallbacks");
            zzc.zzc(data, arg);
            // Rewinds so onTransact reads from the token onward.
            data.setDataPosition(0);
            // onTransact must accept the code, record exactly one matching callback with the
            // argument's class, and write something to the reply.
            assertTrue(recorder.onTransact((int) route[0], data, reply, 0));
            assertEquals(List.of(route[2] + ":" + (arg == null ? null : arg.getClass().getSimpleName())), recorder.calls);
            assertTrue(reply.dataSize() > 0);
        }
        // Codes with no route, including 1 and the gaps in the table above.
        for (int code : new int[] {1, 21, 24, 25, 31, 32, 33, 44, 45, 51}) {
            Recorder recorder = new Recorder();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("com.google.android.gms.wearable.internal.IWearableCallbacks");
            // Only the token is written; no argument follows.
            data.setDataPosition(0);
            // An unknown code returns false, calls nothing and leaves the reply empty.
            assertFalse(recorder.onTransact(code, data, reply, 0));
            assertTrue(recorder.calls.isEmpty());
            assertEquals(0, reply.dataSize());
        }
    }

    private static int failureCode(Task<?> task) {
        // A failure must carry an ApiException; the cast fails the test for any other exception
        // type.
        return ((ApiException) task.getException()).getStatusCode();
    }

    @Test
    public void taskCallbacksCompleteTheirTasksByStatusCode() {
        // Both 0 and 4001 complete a void task successfully with a null result.
        for (int code : new int[] {0, 4001}) {
            TaskCompletionSource<Void> source = new TaskCompletionSource<>();
            new VoidTaskCallback(source).setResult(new Status(code));
            assertTrue(source.getTask().isSuccessful());
            assertNull(source.getTask().getResult());
        }
        TaskCompletionSource<Void> voidFailed = new TaskCompletionSource<>();
        new VoidTaskCallback(voidFailed).setResult(new Status(4002));
        // Code 4002 fails the void task with an ApiException carrying 4002.
        assertEquals(4002, failureCode(voidFailed.getTask()));

        TaskCompletionSource<Boolean> found = new TaskCompletionSource<>();
        new BooleanTaskCallback(found).setResult(new Status(0));
        // Code 0 completes the Boolean task with true.
        assertEquals(true, found.getTask().getResult());
        TaskCompletionSource<Boolean> notFound = new TaskCompletionSource<>();
        new BooleanTaskCallback(notFound).setResult(new Status(4002));
        // Code 4002, which fails a void task, completes the Boolean task with false instead.
        assertEquals(false, notFound.getTask().getResult());
        TaskCompletionSource<Boolean> failed = new TaskCompletionSource<>();
        new BooleanTaskCallback(failed).setResult(new Status(13));
        // Any other code, here 13, fails the Boolean task with an ApiException carrying that code.
        assertEquals(13, failureCode(failed.getTask()));
    }
}
