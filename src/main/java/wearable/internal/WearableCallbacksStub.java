/*
 * Dispatches incoming binder transactions to the WearableCallbacks methods. zza switches on the
 * transaction code, builds the matching argument from data using that type's CREATOR, and hands it
 * to the abstract callback that a subclass supplies. Codes 2 to 30 are handled by the outer
 * switch, and codes 34 to 50 by a nested switch in its default branch. A handled code writes the
 * no-exception marker to reply and returns true, while an unhandled code returns false. The class
 * keeps no state of its own, so each call depends only on its arguments.
 */
package wearable.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.zzb;
import com.google.android.gms.internal.wearable.zzc;

/**
 * Abstract because every WearableCallbacks method is left to subclasses. Only the dispatch and the
 * constructor are defined here.
 */
public abstract class WearableCallbacksStub extends zzb implements WearableCallbacks {
    // Unpacks the transaction's argument and hands it to the matching callback.
    @Override
    protected final boolean zza(int code, Parcel data, Parcel reply, int flags) {
        // For example, code 21 has no case in this switch, so it goes to the default branch. It
        // finds no case in the inner switch either, so zza returns false.
        switch (code) {
            case 2:
                // Each case casts the value returned by zzc.zza to the class whose CREATOR it
                // passed, so the CREATOR and the cast must name the same class.
                RequestParcel requestParcel = (RequestParcel) zzc.zza(data, RequestParcel.CREATOR);
                // Every case reads its argument, then calls zzc.zzb, then runs the callback. Keep
                // that order when adding a code.
                zzc.zzb(data);
                onRequestReceived(requestParcel);
                break;
            case 3:
                FilterParcel filterParcel = (FilterParcel) zzc.zza(data, FilterParcel.CREATOR);
                zzc.zzb(data);
                onFilter(filterParcel);
                break;
            case 4:
                ChannelOpenedParcel channelOpenedParcel = (ChannelOpenedParcel) zzc.zza(data, ChannelOpenedParcel.CREATOR);
                zzc.zzb(data);
                onChannelOpened(channelOpenedParcel);
                break;
            // Code 5 reads a DataHolder itself rather than a parcel class from this package and
            // passes it straight to onDataChanged.
            case 5:
                DataHolder dataHolder = (DataHolder) zzc.zza(data, DataHolder.CREATOR);
                zzc.zzb(data);
                onDataChanged(dataHolder);
                break;
            // Code 6 reads an IntPairParcel, whose two ints come from fields 2 and 3, and reports
            // it through onCapabilityAdded.
            case 6:
                IntPairParcel intPairParcel = (IntPairParcel) zzc.zza(data, IntPairParcel.CREATOR);
                zzc.zzb(data);
                onCapabilityAdded(intPairParcel);
                break;
            case 7:
                DeviceEventParcel deviceEventParcel = (DeviceEventParcel) zzc.zza(data, DeviceEventParcel.CREATOR);
                zzc.zzb(data);
                onDeviceEvent(deviceEventParcel);
                break;
            case 8:
                NodeInfoParcel nodeInfoParcel = (NodeInfoParcel) zzc.zza(data, NodeInfoParcel.CREATOR);
                zzc.zzb(data);
                onNodeInfo(nodeInfoParcel);
                break;
            case 9:
                NodeListChangedParcel nodeListChangedParcel = (NodeListChangedParcel) zzc.zza(data, NodeListChangedParcel.CREATOR);
                zzc.zzb(data);
                onNodeListChanged(nodeListChangedParcel);
                break;
            // Code 10 builds an IntListParcel, so onCapabilityList receives an int and an integer
            // list that may be null.
            case 10:
                IntListParcel intListParcel = (IntListParcel) zzc.zza(data, IntListParcel.CREATOR);
                zzc.zzb(data);
                onCapabilityList(intListParcel);
                break;
            // Code 11 reads a Status directly through Status.CREATOR, with no wrapper parcel
            // around it.
            case 11:
                Status status = (Status) zzc.zza(data, Status.CREATOR);
                zzc.zzb(data);
                onResult(status);
                break;
            case 12:
                CapabilityInfoParcel capabilityInfoParcel = (CapabilityInfoParcel) zzc.zza(data, CapabilityInfoParcel.CREATOR);
                zzc.zzb(data);
                onCapabilityInfo(capabilityInfoParcel);
                break;
            // Code 13 relies on ConfigurationsParcelCreator, which reads fields 2 and 3 and skips
            // any other id.
            case 13:
                ConfigurationsParcel configurationsParcel = (ConfigurationsParcel) zzc.zza(data, ConfigurationsParcel.CREATOR);
                zzc.zzb(data);
                onConnectionConfig(configurationsParcel);
                break;
            case 14:
                ConnectionInfoParcel connectionInfoParcel = (ConnectionInfoParcel) zzc.zza(data, ConnectionInfoParcel.CREATOR);
                zzc.zzb(data);
                onConnectionInfo(connectionInfoParcel);
                break;
            // Codes 15 and 16 read the same NodeEventParcel type, and only the code decides
            // between onNodeAdded and onNodeRemoved. Swapping the two cases would invert the
            // events reported.
            case 15:
                NodeEventParcel nodeEventParcel = (NodeEventParcel) zzc.zza(data, NodeEventParcel.CREATOR);
                zzc.zzb(data);
                onNodeAdded(nodeEventParcel);
                break;
            case 16:
                NodeEventParcel removedNodeEventParcel = (NodeEventParcel) zzc.zza(data, NodeEventParcel.CREATOR);
                zzc.zzb(data);
                onNodeRemoved(removedNodeEventParcel);
                break;
            case 17:
                ChannelInfoParcel channelInfoParcel = (ChannelInfoParcel) zzc.zza(data, ChannelInfoParcel.CREATOR);
                zzc.zzb(data);
                onChannelInfo(channelInfoParcel);
                break;
            case 18:
                MessageParcel messageParcel = (MessageParcel) zzc.zza(data, MessageParcel.CREATOR);
                zzc.zzb(data);
                onMessageReceived(messageParcel);
                break;
            case 19:
                PeerEventParcel peerEventParcel = (PeerEventParcel) zzc.zza(data, PeerEventParcel.CREATOR);
                zzc.zzb(data);
                onPeerEvent(peerEventParcel);
                break;
            case 20:
                CapabilityRemovedParcel capabilityRemovedParcel = (CapabilityRemovedParcel) zzc.zza(data, CapabilityRemovedParcel.CREATOR);
                zzc.zzb(data);
                onCapabilityRemoved(capabilityRemovedParcel);
                break;
            case 22:
                StatusUpdateParcel statusUpdateParcel = (StatusUpdateParcel) zzc.zza(data, StatusUpdateParcel.CREATOR);
                zzc.zzb(data);
                onStatusUpdate(statusUpdateParcel);
                break;
            case 23:
                FileReceivedParcel fileReceivedParcel = (FileReceivedParcel) zzc.zza(data, FileReceivedParcel.CREATOR);
                zzc.zzb(data);
                onFileReceived(fileReceivedParcel);
                break;
            case 26:
                AuthChangedParcel authChangedParcel = (AuthChangedParcel) zzc.zza(data, AuthChangedParcel.CREATOR);
                zzc.zzb(data);
                onAuthChanged(authChangedParcel);
                break;
            // Code 27 goes to onCapabilityChanged. Additions use code 6 and removals use code 20,
            // each with its own parcel type.
            case 27:
                CapabilityChangedParcel capabilityChangedParcel = (CapabilityChangedParcel) zzc.zza(data, CapabilityChangedParcel.CREATOR);
                zzc.zzb(data);
                onCapabilityChanged(capabilityChangedParcel);
                break;
            case 28:
                ChannelOutputClosedParcel channelOutputClosedParcel = (ChannelOutputClosedParcel) zzc.zza(data, ChannelOutputClosedParcel.CREATOR);
                zzc.zzb(data);
                onChannelOutputClosed(channelOutputClosedParcel);
                break;
            case 29:
                AppEventParcel appEventParcel = (AppEventParcel) zzc.zza(data, AppEventParcel.CREATOR);
                zzc.zzb(data);
                onAppEvent(appEventParcel);
                break;
            case 30:
                ChannelClosedParcel channelClosedParcel = (ChannelClosedParcel) zzc.zza(data, ChannelClosedParcel.CREATOR);
                zzc.zzb(data);
                onChannelClosed(channelClosedParcel);
                break;
            // Codes above 30 land here and go through a second switch. Its break statements leave
            // only the inner switch; control then falls out of this default branch to the reply
            // writing below, which both switches share.
            default:
                switch (code) {
                    case 34:
                        ChannelAttachedParcel channelAttachedParcel = (ChannelAttachedParcel) zzc.zza(data, ChannelAttachedParcel.CREATOR);
                        zzc.zzb(data);
                        onChannelAttached(channelAttachedParcel);
                        break;
                    case 35:
                        ChannelAttachedInfoParcel channelAttachedInfoParcel = (ChannelAttachedInfoParcel) zzc.zza(data, ChannelAttachedInfoParcel.CREATOR);
                        zzc.zzb(data);
                        onChannelAttachedInfo(channelAttachedInfoParcel);
                        break;
                    case 36:
                        PeerConnectedParcel peerConnectedParcel = (PeerConnectedParcel) zzc.zza(data, PeerConnectedParcel.CREATOR);
                        zzc.zzb(data);
                        onPeerConnected(peerConnectedParcel);
                        break;
                    case 37:
                        ChannelEventParcel channelEventParcel = (ChannelEventParcel) zzc.zza(data, ChannelEventParcel.CREATOR);
                        zzc.zzb(data);
                        onChannelEvent(channelEventParcel);
                        break;
                    case 38:
                        AppInfoParcel appInfoParcel = (AppInfoParcel) zzc.zza(data, AppInfoParcel.CREATOR);
                        zzc.zzb(data);
                        onAppInfo(appInfoParcel);
                        break;
                    case 39:
                        EventStreamParcel eventStreamParcel = (EventStreamParcel) zzc.zza(data, EventStreamParcel.CREATOR);
                        zzc.zzb(data);
                        onEventStream(eventStreamParcel);
                        break;
                    // Worked trace: code 40 misses the outer switch and reaches this case. It
                    // builds a ConnectedNodesParcel (an int, a node list and a state) through
                    // ConnectedNodesParcelCreator and calls onConnectedNodes. It then breaks to
                    // writeNoException and returns true.
                    case 40:
                        ConnectedNodesParcel connectedNodesParcel = (ConnectedNodesParcel) zzc.zza(data, ConnectedNodesParcel.CREATOR);
                        zzc.zzb(data);
                        onConnectedNodes(connectedNodesParcel);
                        break;
                    case 41:
                        ChannelInputClosedParcel channelInputClosedParcel = (ChannelInputClosedParcel) zzc.zza(data, ChannelInputClosedParcel.CREATOR);
                        zzc.zzb(data);
                        onChannelInputClosed(channelInputClosedParcel);
                        break;
                    case 42:
                        BindResultParcel bindResultParcel = (BindResultParcel) zzc.zza(data, BindResultParcel.CREATOR);
                        zzc.zzb(data);
                        onBindResult(bindResultParcel);
                        break;
                    case 43:
                        SettingsChangedParcel settingsChangedParcel = (SettingsChangedParcel) zzc.zza(data, SettingsChangedParcel.CREATOR);
                        zzc.zzb(data);
                        onSettingsChanged(settingsChangedParcel);
                        break;
                    case 46:
                        EventBundleParcel eventBundleParcel = (EventBundleParcel) zzc.zza(data, EventBundleParcel.CREATOR);
                        zzc.zzb(data);
                        onEventBundle(eventBundleParcel);
                        break;
                    // Code 47 goes to onSyncResult. Code 48 after it reports a deleted data item,
                    // separately from the DataHolder that code 5 delivers.
                    case 47:
                        SyncResultParcel syncResultParcel = (SyncResultParcel) zzc.zza(data, SyncResultParcel.CREATOR);
                        zzc.zzb(data);
                        onSyncResult(syncResultParcel);
                        break;
                    case 48:
                        DataItemDeletedParcel dataItemDeletedParcel = (DataItemDeletedParcel) zzc.zza(data, DataItemDeletedParcel.CREATOR);
                        zzc.zzb(data);
                        onDataItemDeleted(dataItemDeletedParcel);
                        break;
                    case 49:
                        FileResponseParcel fileResponseParcel = (FileResponseParcel) zzc.zza(data, FileResponseParcel.CREATOR);
                        zzc.zzb(data);
                        onFileResponse(fileResponseParcel);
                        break;
                    case 50:
                        MessageResultParcel messageResultParcel = (MessageResultParcel) zzc.zza(data, MessageResultParcel.CREATOR);
                        zzc.zzb(data);
                        onMessageResult(messageResultParcel);
                        break;
                    // Codes 44 and 45, anything above 50, and every gap below 34 end here.
                    // Returning false leaves reply untouched.
                    default:
                        return false;
                }
        }
        // Runs only after a callback has returned. If reading the argument or running the callback
        // throws, the exception leaves zza before this line and no success marker is written.
        reply.writeNoException();
        // Returning true reports the code as handled.
        return true;
    }

    /**
     * Passes the callbacks interface descriptor string to the superclass. WearableListenerProxy
     * passes the listener descriptor to its own superclass instead.
     */
    public WearableCallbacksStub() {
        super("com.google.android.gms.wearable.internal.IWearableCallbacks");
    }
}
