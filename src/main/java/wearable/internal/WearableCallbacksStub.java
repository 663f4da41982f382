package wearable.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.zzb;
import com.google.android.gms.internal.wearable.zzc;

/**
 * Receives IWearableCallbacks transactions and routes each code to one WearableCallbacks method,
 * which subclasses implement.
 */
public abstract class WearableCallbacksStub extends zzb implements WearableCallbacks {
    // Unpacks the transaction's argument and hands it to the matching callback.
    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Each code carries exactly one argument, read with that type's CREATOR. The numbers are
        // shared with the sending side, so renumbering or reusing a case breaks senders that still
        // use the old code.
        switch (i) {
            case 2:
                RequestParcel requestParcel = (RequestParcel) zzc.zza(parcel, RequestParcel.CREATOR);
                // Every case reads its argument, then calls zzc.zzb, then runs the callback. Keep
                // that order when adding a code.
                zzc.zzb(parcel);
                onRequestReceived(requestParcel);
                break;
            case 3:
                FilterParcel filterParcel = (FilterParcel) zzc.zza(parcel, FilterParcel.CREATOR);
                zzc.zzb(parcel);
                onFilter(filterParcel);
                break;
            case 4:
                ChannelOpenedParcel channelOpenedParcel = (ChannelOpenedParcel) zzc.zza(parcel, ChannelOpenedParcel.CREATOR);
                zzc.zzb(parcel);
                onChannelOpened(channelOpenedParcel);
                break;
            case 5:
                // Code 5 reads a DataHolder rather than one of the wearable parcel types.
                DataHolder dataHolder = (DataHolder) zzc.zza(parcel, DataHolder.CREATOR);
                zzc.zzb(parcel);
                onDataChanged(dataHolder);
                break;
            case 6:
                IntPairParcel intPairParcel = (IntPairParcel) zzc.zza(parcel, IntPairParcel.CREATOR);
                zzc.zzb(parcel);
                onCapabilityAdded(intPairParcel);
                break;
            case 7:
                DeviceEventParcel deviceEventParcel = (DeviceEventParcel) zzc.zza(parcel, DeviceEventParcel.CREATOR);
                zzc.zzb(parcel);
                onDeviceEvent(deviceEventParcel);
                break;
            case 8:
                NodeInfoParcel nodeInfoParcel = (NodeInfoParcel) zzc.zza(parcel, NodeInfoParcel.CREATOR);
                zzc.zzb(parcel);
                onNodeInfo(nodeInfoParcel);
                break;
            case 9:
                NodeListChangedParcel nodeListChangedParcel = (NodeListChangedParcel) zzc.zza(parcel, NodeListChangedParcel.CREATOR);
                zzc.zzb(parcel);
                onNodeListChanged(nodeListChangedParcel);
                break;
            case 10:
                IntListParcel intListParcel = (IntListParcel) zzc.zza(parcel, IntListParcel.CREATOR);
                zzc.zzb(parcel);
                onCapabilityList(intListParcel);
                break;
            case 11:
                // Code 11 delivers a plain Status.
                Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                zzc.zzb(parcel);
                onResult(status);
                break;
            case 12:
                CapabilityInfoParcel capabilityInfoParcel = (CapabilityInfoParcel) zzc.zza(parcel, CapabilityInfoParcel.CREATOR);
                zzc.zzb(parcel);
                onCapabilityInfo(capabilityInfoParcel);
                break;
            case 13:
                ConfigurationsParcel configurationsParcel = (ConfigurationsParcel) zzc.zza(parcel, ConfigurationsParcel.CREATOR);
                zzc.zzb(parcel);
                onConnectionConfig(configurationsParcel);
                break;
            case 14:
                ConnectionInfoParcel connectionInfoParcel = (ConnectionInfoParcel) zzc.zza(parcel, ConnectionInfoParcel.CREATOR);
                zzc.zzb(parcel);
                onConnectionInfo(connectionInfoParcel);
                break;
            case 15:
                // Codes 15 and 16 read the same NodeEventParcel type. Only the callback that is
                // called tells an added node from a removed one.
                NodeEventParcel nodeEventParcel = (NodeEventParcel) zzc.zza(parcel, NodeEventParcel.CREATOR);
                zzc.zzb(parcel);
                onNodeAdded(nodeEventParcel);
                break;
            case 16:
                NodeEventParcel removedNodeEventParcel = (NodeEventParcel) zzc.zza(parcel, NodeEventParcel.CREATOR);
                zzc.zzb(parcel);
                onNodeRemoved(removedNodeEventParcel);
                break;
            case 17:
                ChannelInfoParcel channelInfoParcel2 = (ChannelInfoParcel) zzc.zza(parcel, ChannelInfoParcel.CREATOR);
                zzc.zzb(parcel);
                onChannelInfo(channelInfoParcel2);
                break;
            case 18:
                MessageParcel messageParcel = (MessageParcel) zzc.zza(parcel, MessageParcel.CREATOR);
                zzc.zzb(parcel);
                onMessageReceived(messageParcel);
                break;
            case 19:
                PeerEventParcel peerEventParcel2 = (PeerEventParcel) zzc.zza(parcel, PeerEventParcel.CREATOR);
                zzc.zzb(parcel);
                onPeerEvent(peerEventParcel2);
                break;
            case 20:
                CapabilityRemovedParcel capabilityRemovedParcel2 = (CapabilityRemovedParcel) zzc.zza(parcel, CapabilityRemovedParcel.CREATOR);
                zzc.zzb(parcel);
                onCapabilityRemoved(capabilityRemovedParcel2);
                break;
            // Code 21 has no case, so it falls through to the inner switch and returns false. The
            // same holds for 24, 25 and 31 to 33.
            case 22:
                StatusUpdateParcel statusUpdateParcel = (StatusUpdateParcel) zzc.zza(parcel, StatusUpdateParcel.CREATOR);
                zzc.zzb(parcel);
                onStatusUpdate(statusUpdateParcel);
                break;
            case 23:
                FileReceivedParcel fileReceivedParcel = (FileReceivedParcel) zzc.zza(parcel, FileReceivedParcel.CREATOR);
                zzc.zzb(parcel);
                onFileReceived(fileReceivedParcel);
                break;
            case 26:
                AuthChangedParcel authChangedParcel = (AuthChangedParcel) zzc.zza(parcel, AuthChangedParcel.CREATOR);
                zzc.zzb(parcel);
                onAuthChanged(authChangedParcel);
                break;
            case 27:
                CapabilityChangedParcel capabilityChangedParcel = (CapabilityChangedParcel) zzc.zza(parcel, CapabilityChangedParcel.CREATOR);
                zzc.zzb(parcel);
                onCapabilityChanged(capabilityChangedParcel);
                break;
            case 28:
                ChannelOutputClosedParcel channelOutputClosedParcel = (ChannelOutputClosedParcel) zzc.zza(parcel, ChannelOutputClosedParcel.CREATOR);
                zzc.zzb(parcel);
                onChannelOutputClosed(channelOutputClosedParcel);
                break;
            case 29:
                AppEventParcel appEventParcel2 = (AppEventParcel) zzc.zza(parcel, AppEventParcel.CREATOR);
                zzc.zzb(parcel);
                onAppEvent(appEventParcel2);
                break;
            case 30:
                ChannelClosedParcel channelClosedParcel = (ChannelClosedParcel) zzc.zza(parcel, ChannelClosedParcel.CREATOR);
                zzc.zzb(parcel);
                onChannelClosed(channelClosedParcel);
                break;
            default:
                // Codes from 34 up are handled in this inner switch. This changes no behaviour,
                // since every case breaks to the same reply below.
                switch (i) {
                    case 34:
                        ChannelAttachedParcel channelAttachedParcel = (ChannelAttachedParcel) zzc.zza(parcel, ChannelAttachedParcel.CREATOR);
                        zzc.zzb(parcel);
                        onChannelAttached(channelAttachedParcel);
                        break;
                    case 35:
                        ChannelAttachedInfoParcel channelAttachedInfoParcel = (ChannelAttachedInfoParcel) zzc.zza(parcel, ChannelAttachedInfoParcel.CREATOR);
                        zzc.zzb(parcel);
                        onChannelAttachedInfo(channelAttachedInfoParcel);
                        break;
                    case 36:
                        PeerConnectedParcel peerConnectedParcel = (PeerConnectedParcel) zzc.zza(parcel, PeerConnectedParcel.CREATOR);
                        zzc.zzb(parcel);
                        onPeerConnected(peerConnectedParcel);
                        break;
                    case 37:
                        ChannelEventParcel channelEventParcel = (ChannelEventParcel) zzc.zza(parcel, ChannelEventParcel.CREATOR);
                        zzc.zzb(parcel);
                        onChannelEvent(channelEventParcel);
                        break;
                    case 38:
                        AppInfoParcel appInfoParcel = (AppInfoParcel) zzc.zza(parcel, AppInfoParcel.CREATOR);
                        zzc.zzb(parcel);
                        onAppInfo(appInfoParcel);
                        break;
                    case 39:
                        EventStreamParcel eventStreamParcel2 = (EventStreamParcel) zzc.zza(parcel, EventStreamParcel.CREATOR);
                        zzc.zzb(parcel);
                        onEventStream(eventStreamParcel2);
                        break;
                    case 40:
                        ConnectedNodesParcel connectedNodesParcel = (ConnectedNodesParcel) zzc.zza(parcel, ConnectedNodesParcel.CREATOR);
                        zzc.zzb(parcel);
                        onConnectedNodes(connectedNodesParcel);
                        break;
                    case 41:
                        ChannelInputClosedParcel channelInputClosedParcel = (ChannelInputClosedParcel) zzc.zza(parcel, ChannelInputClosedParcel.CREATOR);
                        zzc.zzb(parcel);
                        onChannelInputClosed(channelInputClosedParcel);
                        break;
                    case 42:
                        BindResultParcel bindResultParcel = (BindResultParcel) zzc.zza(parcel, BindResultParcel.CREATOR);
                        zzc.zzb(parcel);
                        onBindResult(bindResultParcel);
                        break;
                    case 43:
                        SettingsChangedParcel settingsChangedParcel = (SettingsChangedParcel) zzc.zza(parcel, SettingsChangedParcel.CREATOR);
                        zzc.zzb(parcel);
                        onSettingsChanged(settingsChangedParcel);
                        break;
                    case 46:
                        EventBundleParcel eventBundleParcel = (EventBundleParcel) zzc.zza(parcel, EventBundleParcel.CREATOR);
                        zzc.zzb(parcel);
                        onEventBundle(eventBundleParcel);
                        break;
                    case 47:
                        SyncResultParcel syncResultParcel = (SyncResultParcel) zzc.zza(parcel, SyncResultParcel.CREATOR);
                        zzc.zzb(parcel);
                        onSyncResult(syncResultParcel);
                        break;
                    case 48:
                        DataItemDeletedParcel dataItemDeletedParcel = (DataItemDeletedParcel) zzc.zza(parcel, DataItemDeletedParcel.CREATOR);
                        zzc.zzb(parcel);
                        onDataItemDeleted(dataItemDeletedParcel);
                        break;
                    case 49:
                        FileResponseParcel fileResponseParcel = (FileResponseParcel) zzc.zza(parcel, FileResponseParcel.CREATOR);
                        zzc.zzb(parcel);
                        onFileResponse(fileResponseParcel);
                        break;
                    case 50:
                        MessageResultParcel messageResultParcel = (MessageResultParcel) zzc.zza(parcel, MessageResultParcel.CREATOR);
                        zzc.zzb(parcel);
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
