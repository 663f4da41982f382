package wearable.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

/**
 * Receives IWearableCallbacks transactions and routes each code to one WearableCallbacks method,
 * which subclasses implement.
 */
public abstract class WearableCallbacksStub extends u2.l_2 implements WearableCallbacks {
    // Unpacks the transaction's argument and hands it to the matching callback.
    @Override
    protected final boolean a(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Each code carries exactly one argument, read with that type's CREATOR. The numbers are
        // shared with the sending side, so renumbering or reusing a case breaks senders that still
        // use the old code.
        switch (i) {
            case 2:
                RequestParcel requestParcel = (RequestParcel) u2.m_2.a(parcel, RequestParcel.CREATOR);
                // Every case reads its argument, then calls u2.m_2.b, then runs the callback. Keep
                // that order when adding a code.
                u2.m_2.b(parcel);
                onRequestReceived(requestParcel);
                break;
            case 3:
                FilterParcel filterParcel = (FilterParcel) u2.m_2.a(parcel, FilterParcel.CREATOR);
                u2.m_2.b(parcel);
                onFilter(filterParcel);
                break;
            case 4:
                ChannelOpenedParcel channelOpenedParcel = (ChannelOpenedParcel) u2.m_2.a(parcel, ChannelOpenedParcel.CREATOR);
                u2.m_2.b(parcel);
                onChannelOpened(channelOpenedParcel);
                break;
            case 5:
                // Code 5 reads a DataHolder rather than one of the wearable parcel types.
                DataHolder dataHolder = (DataHolder) u2.m_2.a(parcel, DataHolder.CREATOR);
                u2.m_2.b(parcel);
                onDataChanged(dataHolder);
                break;
            case 6:
                IntPairParcel intPairParcel = (IntPairParcel) u2.m_2.a(parcel, IntPairParcel.CREATOR);
                u2.m_2.b(parcel);
                onCapabilityAdded(intPairParcel);
                break;
            case 7:
                DeviceEventParcel deviceEventParcel = (DeviceEventParcel) u2.m_2.a(parcel, DeviceEventParcel.CREATOR);
                u2.m_2.b(parcel);
                onDeviceEvent(deviceEventParcel);
                break;
            case 8:
                NodeInfoParcel nodeInfoParcel = (NodeInfoParcel) u2.m_2.a(parcel, NodeInfoParcel.CREATOR);
                u2.m_2.b(parcel);
                onNodeInfo(nodeInfoParcel);
                break;
            case 9:
                NodeListChangedParcel nodeListChangedParcel = (NodeListChangedParcel) u2.m_2.a(parcel, NodeListChangedParcel.CREATOR);
                u2.m_2.b(parcel);
                onNodeListChanged(nodeListChangedParcel);
                break;
            case 10:
                IntListParcel intListParcel = (IntListParcel) u2.m_2.a(parcel, IntListParcel.CREATOR);
                u2.m_2.b(parcel);
                onCapabilityList(intListParcel);
                break;
            case 11:
                // Code 11 delivers a plain Status.
                Status status = (Status) u2.m_2.a(parcel, Status.CREATOR);
                u2.m_2.b(parcel);
                onResult(status);
                break;
            case 12:
                CapabilityInfoParcel capabilityInfoParcel = (CapabilityInfoParcel) u2.m_2.a(parcel, CapabilityInfoParcel.CREATOR);
                u2.m_2.b(parcel);
                onCapabilityInfo(capabilityInfoParcel);
                break;
            case 13:
                ConfigurationsParcel configurationsParcel = (ConfigurationsParcel) u2.m_2.a(parcel, ConfigurationsParcel.CREATOR);
                u2.m_2.b(parcel);
                onConnectionConfig(configurationsParcel);
                break;
            case 14:
                ConnectionInfoParcel connectionInfoParcel = (ConnectionInfoParcel) u2.m_2.a(parcel, ConnectionInfoParcel.CREATOR);
                u2.m_2.b(parcel);
                onConnectionInfo(connectionInfoParcel);
                break;
            case 15:
                // Codes 15 and 16 read the same NodeEventParcel type. Only the callback that is
                // called tells an added node from a removed one.
                NodeEventParcel nodeEventParcel = (NodeEventParcel) u2.m_2.a(parcel, NodeEventParcel.CREATOR);
                u2.m_2.b(parcel);
                onNodeAdded(nodeEventParcel);
                break;
            case 16:
                NodeEventParcel removedNodeEventParcel = (NodeEventParcel) u2.m_2.a(parcel, NodeEventParcel.CREATOR);
                u2.m_2.b(parcel);
                onNodeRemoved(removedNodeEventParcel);
                break;
            case 17:
                ChannelInfoParcel channelInfoParcel2 = (ChannelInfoParcel) u2.m_2.a(parcel, ChannelInfoParcel.CREATOR);
                u2.m_2.b(parcel);
                onChannelInfo(channelInfoParcel2);
                break;
            case 18:
                MessageParcel messageParcel = (MessageParcel) u2.m_2.a(parcel, MessageParcel.CREATOR);
                u2.m_2.b(parcel);
                onMessageReceived(messageParcel);
                break;
            case 19:
                PeerEventParcel peerEventParcel2 = (PeerEventParcel) u2.m_2.a(parcel, PeerEventParcel.CREATOR);
                u2.m_2.b(parcel);
                onPeerEvent(peerEventParcel2);
                break;
            case 20:
                CapabilityRemovedParcel capabilityRemovedParcel2 = (CapabilityRemovedParcel) u2.m_2.a(parcel, CapabilityRemovedParcel.CREATOR);
                u2.m_2.b(parcel);
                onCapabilityRemoved(capabilityRemovedParcel2);
                break;
            // Code 21 has no case, so it falls through to the inner switch and returns false. The
            // same holds for 24, 25 and 31 to 33.
            case 22:
                StatusUpdateParcel statusUpdateParcel = (StatusUpdateParcel) u2.m_2.a(parcel, StatusUpdateParcel.CREATOR);
                u2.m_2.b(parcel);
                onStatusUpdate(statusUpdateParcel);
                break;
            case 23:
                FileReceivedParcel fileReceivedParcel = (FileReceivedParcel) u2.m_2.a(parcel, FileReceivedParcel.CREATOR);
                u2.m_2.b(parcel);
                onFileReceived(fileReceivedParcel);
                break;
            case 26:
                AuthChangedParcel authChangedParcel = (AuthChangedParcel) u2.m_2.a(parcel, AuthChangedParcel.CREATOR);
                u2.m_2.b(parcel);
                onAuthChanged(authChangedParcel);
                break;
            case 27:
                CapabilityChangedParcel capabilityChangedParcel = (CapabilityChangedParcel) u2.m_2.a(parcel, CapabilityChangedParcel.CREATOR);
                u2.m_2.b(parcel);
                onCapabilityChanged(capabilityChangedParcel);
                break;
            case 28:
                ChannelOutputClosedParcel channelOutputClosedParcel = (ChannelOutputClosedParcel) u2.m_2.a(parcel, ChannelOutputClosedParcel.CREATOR);
                u2.m_2.b(parcel);
                onChannelOutputClosed(channelOutputClosedParcel);
                break;
            case 29:
                AppEventParcel appEventParcel2 = (AppEventParcel) u2.m_2.a(parcel, AppEventParcel.CREATOR);
                u2.m_2.b(parcel);
                onAppEvent(appEventParcel2);
                break;
            case 30:
                ChannelClosedParcel channelClosedParcel = (ChannelClosedParcel) u2.m_2.a(parcel, ChannelClosedParcel.CREATOR);
                u2.m_2.b(parcel);
                onChannelClosed(channelClosedParcel);
                break;
            default:
                // Codes from 34 up are handled in this inner switch. This changes no behaviour,
                // since every case breaks to the same reply below.
                switch (i) {
                    case 34:
                        ChannelAttachedParcel channelAttachedParcel = (ChannelAttachedParcel) u2.m_2.a(parcel, ChannelAttachedParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onChannelAttached(channelAttachedParcel);
                        break;
                    case 35:
                        ChannelAttachedInfoParcel channelAttachedInfoParcel = (ChannelAttachedInfoParcel) u2.m_2.a(parcel, ChannelAttachedInfoParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onChannelAttachedInfo(channelAttachedInfoParcel);
                        break;
                    case 36:
                        PeerConnectedParcel peerConnectedParcel = (PeerConnectedParcel) u2.m_2.a(parcel, PeerConnectedParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onPeerConnected(peerConnectedParcel);
                        break;
                    case 37:
                        ChannelEventParcel channelEventParcel = (ChannelEventParcel) u2.m_2.a(parcel, ChannelEventParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onChannelEvent(channelEventParcel);
                        break;
                    case 38:
                        AppInfoParcel appInfoParcel = (AppInfoParcel) u2.m_2.a(parcel, AppInfoParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onAppInfo(appInfoParcel);
                        break;
                    case 39:
                        EventStreamParcel eventStreamParcel2 = (EventStreamParcel) u2.m_2.a(parcel, EventStreamParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onEventStream(eventStreamParcel2);
                        break;
                    case 40:
                        ConnectedNodesParcel connectedNodesParcel = (ConnectedNodesParcel) u2.m_2.a(parcel, ConnectedNodesParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onConnectedNodes(connectedNodesParcel);
                        break;
                    case 41:
                        ChannelInputClosedParcel channelInputClosedParcel = (ChannelInputClosedParcel) u2.m_2.a(parcel, ChannelInputClosedParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onChannelInputClosed(channelInputClosedParcel);
                        break;
                    case 42:
                        BindResultParcel bindResultParcel = (BindResultParcel) u2.m_2.a(parcel, BindResultParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onBindResult(bindResultParcel);
                        break;
                    case 43:
                        SettingsChangedParcel settingsChangedParcel = (SettingsChangedParcel) u2.m_2.a(parcel, SettingsChangedParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onSettingsChanged(settingsChangedParcel);
                        break;
                    case 46:
                        EventBundleParcel eventBundleParcel = (EventBundleParcel) u2.m_2.a(parcel, EventBundleParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onEventBundle(eventBundleParcel);
                        break;
                    case 47:
                        SyncResultParcel syncResultParcel = (SyncResultParcel) u2.m_2.a(parcel, SyncResultParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onSyncResult(syncResultParcel);
                        break;
                    case 48:
                        DataItemDeletedParcel dataItemDeletedParcel = (DataItemDeletedParcel) u2.m_2.a(parcel, DataItemDeletedParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onDataItemDeleted(dataItemDeletedParcel);
                        break;
                    case 49:
                        FileResponseParcel fileResponseParcel = (FileResponseParcel) u2.m_2.a(parcel, FileResponseParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onFileResponse(fileResponseParcel);
                        break;
                    case 50:
                        MessageResultParcel messageResultParcel = (MessageResultParcel) u2.m_2.a(parcel, MessageResultParcel.CREATOR);
                        u2.m_2.b(parcel);
                        onMessageResult(messageResultParcel);
                        break;
                    // Codes 44 and 45, anything above 50, and every gap below 34 end here.
                    // Returning false leaves parcel2 untouched.
                    default:
                        return false;
                }
        }
        // This is reached only after a callback returns normally. An exception thrown by a
        // callback skips this line and the true result.
        parcel2.writeNoException();
        return true;
    }

    /**
     * The descriptor string has to match the name the sending side uses for IWearableCallbacks.
     */
    public WearableCallbacksStub() {
        super("com.google.android.gms.wearable.internal.IWearableCallbacks");
    }
}
