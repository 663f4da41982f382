/*
 * Declares the callbacks that WearableCallbacksStub calls for incoming binder transactions, one
 * method for each transaction code it handles. Each method takes the single object built from that
 * transaction's data. Every method returns void, and the stub writes the reply itself after the
 * method returns. Extending IInterface lets an implementation serve as a binder interface.
 */
package wearable.internal;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public interface WearableCallbacks extends IInterface {
    void onAppEvent(AppEventParcel appEventParcel);

    void onAppInfo(AppInfoParcel appInfoParcel);

    void onAuthChanged(AuthChangedParcel authChangedParcel);

    void onBindResult(BindResultParcel bindResultParcel);

    /**
     * Called for code 6 with an IntPairParcel, the two-int object rebuilt by IntPairParcelCreator.
     */
    void onCapabilityAdded(IntPairParcel intPairParcel);

    void onCapabilityChanged(CapabilityChangedParcel capabilityChangedParcel);

    void onCapabilityInfo(CapabilityInfoParcel capabilityInfoParcel);

    /**
     * Called for code 10 with an IntListParcel, which holds an int and a list of integers.
     */
    void onCapabilityList(IntListParcel intListParcel);

    void onCapabilityRemoved(CapabilityRemovedParcel capabilityRemovedParcel);

    void onChannelAttached(ChannelAttachedParcel channelAttachedParcel);

    void onChannelAttachedInfo(ChannelAttachedInfoParcel channelAttachedInfoParcel);

    void onChannelClosed(ChannelClosedParcel channelClosedParcel);

    void onChannelEvent(ChannelEventParcel channelEventParcel);

    void onChannelInfo(ChannelInfoParcel channelInfoParcel);

    void onChannelInputClosed(ChannelInputClosedParcel channelInputClosedParcel);

    void onChannelOpened(ChannelOpenedParcel channelOpenedParcel);

    void onChannelOutputClosed(ChannelOutputClosedParcel channelOutputClosedParcel);

    /**
     * Called for code 40. The argument holds an int, a list of ConnectedNodeParcel and a
     * ConnectionStateParcel.
     */
    void onConnectedNodes(ConnectedNodesParcel connectedNodesParcel);

    /**
     * Called for code 13. The argument's count and its array of ConnectionConfiguration are
     * separate fields.
     */
    void onConnectionConfig(ConfigurationsParcel configurationsParcel);

    void onConnectionInfo(ConnectionInfoParcel connectionInfoParcel);

    void onDataChanged(DataHolder dataHolder);

    void onDataItemDeleted(DataItemDeletedParcel dataItemDeletedParcel);

    void onDeviceEvent(DeviceEventParcel deviceEventParcel);

    void onEventBundle(EventBundleParcel eventBundleParcel);

    void onEventStream(EventStreamParcel eventStreamParcel);

    void onFileReceived(FileReceivedParcel fileReceivedParcel);

    void onFileResponse(FileResponseParcel fileResponseParcel);

    void onFilter(FilterParcel filterParcel);

    void onMessageReceived(MessageParcel messageParcel);

    void onMessageResult(MessageResultParcel messageResultParcel);

    /**
     * onNodeAdded (code 15) and onNodeRemoved (code 16) take the same parcel type, so only the
     * method called tells the two events apart.
     */
    void onNodeAdded(NodeEventParcel nodeEventParcel);

    void onNodeInfo(NodeInfoParcel nodeInfoParcel);

    void onNodeListChanged(NodeListChangedParcel nodeListChangedParcel);

    void onNodeRemoved(NodeEventParcel nodeEventParcel);

    void onPeerConnected(PeerConnectedParcel peerConnectedParcel);

    void onPeerEvent(PeerEventParcel peerEventParcel);

    void onRequestReceived(RequestParcel requestParcel);

    /**
     * Called for code 11 with a plain Status rather than a wrapper parcel.
     */
    void onResult(Status status);

    void onSettingsChanged(SettingsChangedParcel settingsChangedParcel);

    void onStatusUpdate(StatusUpdateParcel statusUpdateParcel);

    void onSyncResult(SyncResultParcel syncResultParcel);
}
