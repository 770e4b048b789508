/*
 * Builds the flows the app starts and records each in the FlowManager model before returning it,
 * so FlowModel.reset can later destroy it and onDestroy can remove it. Factory methods do not
 * start a flow; callers call onStart. Most methods build a fresh flow, but messengerInit reuses a
 * pending one for the same user. The callCancel overloads all lead into one CallInit-based
 * builder, and createSilentFlow turns an incoming data object into the flow that handles it.
 */
package sk.nornero.callme.flows;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import sk.nornero.callme.flows.impl.AddGroupFlow;
import sk.nornero.callme.flows.impl.CallAcceptFlow;
import sk.nornero.callme.flows.impl.CallCancelFlow;
import sk.nornero.callme.flows.impl.CallInitFlow;
import sk.nornero.callme.flows.impl.CandidateFlow;
import sk.nornero.callme.flows.impl.CreateFriendshipFlow;
import sk.nornero.callme.flows.impl.DeleteConversationFlow;
import sk.nornero.callme.flows.impl.DeleteGroupFlow;
import sk.nornero.callme.flows.impl.DeleteMessageFlow;
import sk.nornero.callme.flows.impl.DestroyFriendshipFlow;
import sk.nornero.callme.flows.impl.GetGroupsFlow;
import sk.nornero.callme.flows.impl.MessageReceivedFlow;
import sk.nornero.callme.flows.impl.MessagesReadFlow;
import sk.nornero.callme.flows.impl.MessengerAcceptFlow;
import sk.nornero.callme.flows.impl.MessengerInitFlow;
import sk.nornero.callme.flows.impl.PeerContactListFlow;
import sk.nornero.callme.flows.impl.PeerOfflineFlow;
import sk.nornero.callme.flows.impl.PeerOnlineFlow;
import sk.nornero.callme.flows.impl.PeerStatusFlow;
import sk.nornero.callme.flows.impl.PeerStatusMessageFlow;
import sk.nornero.callme.flows.impl.RegisterFlow;
import sk.nornero.callme.flows.impl.ResendMessageFlow;
import sk.nornero.callme.flows.impl.SendMessageFlow;
import sk.nornero.callme.flows.impl.UpdateFavoritesFlow;
import sk.nornero.callme.flows.impl.UpdateGroupFlow;
import sk.nornero.callme.flows.impl.UpdatePeerStatusFlow;
import sk.nornero.callme.flows.impl.UpdatePeerStatusMessageFlow;
import sk.nornero.callme.services.io.CreateFriendshipRequest;
import sk.nornero.callme.services.io.CreateGroupRequest;
import sk.nornero.callme.services.io.DeleteGroupRequest;
import sk.nornero.callme.services.io.FavoritesRequest;
import sk.nornero.callme.services.io.UpdateGroupRequest;
import sk.nornero.callme.services.io.UpdateStatusRequest;
import sk.nornero.callme.services.io.UserIdRequest;
import sk.nornero.callme.services.models.rest.Chat;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.services.models.rest.Conversation;
import sk.nornero.callme.services.models.sys.CallCancel;
import sk.nornero.callme.services.models.sys.CallInit;
import sk.nornero.callme.services.models.sys.MessengerInit;
import sk.nornero.callme.services.models.sys.PeerContactList;
import sk.nornero.callme.services.models.sys.PeerOffline;
import sk.nornero.callme.services.models.sys.PeerOnline;
import sk.nornero.callme.services.models.sys.PeerStatus;
import sk.nornero.callme.services.models.sys.PeerStatusMessage;
import sk.nornero.callme.services.models.webrtc.Candidate;

public class FlowFactory {

    public RegisterFlow registerFlow(String userId, String peerId, String token, RegisterFlow.Delegate delegate) {
        RegisterFlow flow = new RegisterFlow(userId, token, peerId, delegate);
        // save adds the flow only if an equal one is not already in the list for its exact class
        // and returns false otherwise; the result is ignored, so the new flow is returned either
        // way.
        FlowManager.get().model().save(flow);
        return flow;
    }

    public GetGroupsFlow getGroupsFlow() {
        GetGroupsFlow flow = new GetGroupsFlow();
        FlowManager.get().model().save(flow);
        return flow;
    }

    public UpdatePeerStatusFlow updatePeerStatusFlow(UpdateStatusRequest input, UpdatePeerStatusFlow.Delegate delegate) {
        UpdatePeerStatusFlow flow = new UpdatePeerStatusFlow(input, delegate);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public UpdatePeerStatusMessageFlow updatePeerStatusMessageFlow(UpdateStatusRequest input, UpdatePeerStatusMessageFlow.Delegate delegate) {
        UpdatePeerStatusMessageFlow flow = new UpdatePeerStatusMessageFlow(input, delegate);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public AddGroupFlow addGroupFlow(CreateGroupRequest input, AddGroupFlow.Delegate delegate) {
        AddGroupFlow flow = new AddGroupFlow(input, delegate);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public UpdateFavoritesFlow updateFavorites(FavoritesRequest input, UpdateFavoritesFlow.Delegate delegate) {
        UpdateFavoritesFlow flow = new UpdateFavoritesFlow(input, delegate);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public UpdateGroupFlow updateGroupFlow(UpdateGroupRequest input, UpdateGroupFlow.Delegate delegate) {
        UpdateGroupFlow flow = new UpdateGroupFlow(input, delegate);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public DeleteGroupFlow deleteGroupFlow(DeleteGroupRequest input, DeleteGroupFlow.Delegate delegate) {
        DeleteGroupFlow flow = new DeleteGroupFlow(input, delegate);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public CandidateFlow candidateFlow(Candidate candidate) {
        // The OUT type is used for candidates passed in here, while createSilentFlow uses IN for
        // candidates that arrive as incoming data.
        CandidateFlow flow = new CandidateFlow(candidate, CandidateFlow.Type.OUT);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public SendMessageFlow sendMessage(@NonNull Chat message) {
        SendMessageFlow flow = new SendMessageFlow(message);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public ResendMessageFlow resendMessage(@NonNull Chat message, @NonNull ResendMessageFlow.Delegate delegate) {
        ResendMessageFlow flow = new ResendMessageFlow(message, delegate);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public MessagesReadFlow messagesRead(@NonNull String userId) {
        MessagesReadFlow flow = new MessagesReadFlow(userId);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public DeleteMessageFlow deleteMessage(@NonNull Chat message) {
        DeleteMessageFlow flow = new DeleteMessageFlow(message);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public DeleteConversationFlow deleteConversation(@NonNull Conversation conversation) {
        DeleteConversationFlow flow = new DeleteConversationFlow(conversation);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public CreateFriendshipFlow createFriendship(@NonNull CreateFriendshipRequest input, @NonNull CreateFriendshipFlow.Delegate delegate) {
        CreateFriendshipFlow flow = new CreateFriendshipFlow(input, delegate);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public DestroyFriendshipFlow destroyFriendship(@NonNull UserIdRequest input, @NonNull DestroyFriendshipFlow.Delegate delegate) {
        DestroyFriendshipFlow flow = new DestroyFriendshipFlow(input, delegate);
        FlowManager.get().model().save(flow);
        return flow;
    }

    /**
     * Returns the pending MessengerInitFlow for userId if the model holds one, otherwise creates
     * and saves a new one; in both cases the delegate passed here ends up set on it.
     */
    public MessengerInitFlow messengerInit(@NonNull String userId, @Nullable String roomId, @NonNull MessengerInitFlow.Delegate delegate) {
        MessengerInitFlow messengerInitFlow = null;
        // The model is keyed by exact class, so only flows whose runtime class is
        // MessengerInitFlow are scanned, and if several share the user id the loop keeps the last
        // one.
        for (Object flow : FlowManager.get().model().flows(MessengerInitFlow.class)) {
            MessengerInitFlow flowMessengerInit = (MessengerInitFlow) flow;
            if (userId.equals(flowMessengerInit.getUserId())) {
                messengerInitFlow = flowMessengerInit;
            }
        }
        // When an existing flow is reused, the roomId argument is not applied to it.
        if (messengerInitFlow == null) {
            messengerInitFlow = new MessengerInitFlow(userId, roomId, delegate);
            FlowManager.get().model().save(messengerInitFlow);
        }
        // Replaces the delegate of a reused flow, so callbacks go to the latest caller.
        messengerInitFlow.setDelegate(delegate);
        return messengerInitFlow;
    }

    public MessengerInitFlow messengerInit(@NonNull Chat message, @NonNull MessengerInitFlow.Delegate delegate) {
        MessengerInitFlow flow = messengerInit(message.userId, message.roomId, delegate);
        // setChat is applied to a reused flow as well as to a new one.
        flow.setChat(message);
        return flow;
    }

    /**
     * The delegate type is CallSessionFlow.Delegate, whose onCallFailed and onCallSucceed report
     * how the call ended.
     */
    public CallAcceptFlow callAccept(@NonNull CallInit initSession, boolean video, CallSessionFlow.Delegate delegate) {
        CallAcceptFlow flow = new CallAcceptFlow(initSession, video, delegate);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public CallInitFlow callInit(@NonNull Contact peer, boolean video, CallSessionFlow.Delegate delegate) {
        CallInitFlow callInitFlow = new CallInitFlow(peer, video, delegate);
        FlowManager.get().model().save(callInitFlow);
        return callInitFlow;
    }

    /**
     * Every cancel overload ends here; a null reason can come only through this overload, since
     * the others require one.
     */
    public CallCancelFlow callCancel(@NonNull CallInit session, @Nullable String reason) {
        CallCancelFlow flow = new CallCancelFlow(session, reason);
        FlowManager.get().model().save(flow);
        return flow;
    }

    public CallCancelFlow callCancel(@NonNull Contact peer, @NonNull String reason) {
        // Wraps the contact's userId and peerId in a CallInit so the shared builder above can be
        // used.
        return callCancel(new CallInit(peer.userId, peer.peerId), reason);
    }

    public CallCancelFlow callCancel(@NonNull String userId, @NonNull String peerId, @NonNull String reason) {
        // Used by CallSessionFlow.onTimeout with reason "timeout".
        return callCancel(new CallInit(userId, peerId), reason);
    }

    /**
     * Maps a data object to the flow that handles it, with no delegate attached, then saves and
     * returns it; an unrecognised type gives null and nothing is saved. Example: a PeerOnline
     * yields a saved PeerOnlineFlow, while a String yields null.
     */
    public BaseFlow createSilentFlow(@NonNull Object data) {

        BaseFlow flow = null;

        // The first matching instanceof branch wins, so a class that extends another listed class
        // has to be tested before it.
        if (data instanceof PeerContactList) {
            flow = new PeerContactListFlow((PeerContactList) data);
        } else if (data instanceof PeerOnline) {
            flow = new PeerOnlineFlow((PeerOnline) data);
        } else if (data instanceof PeerOffline) {
            flow = new PeerOfflineFlow((PeerOffline) data);
        } else if (data instanceof PeerStatusMessage) {
            flow = new PeerStatusMessageFlow((PeerStatusMessage) data);
        } else if (data instanceof PeerStatus) {
            flow = new PeerStatusFlow((PeerStatus) data);
        } else if (data instanceof Candidate) {
            // Candidates arriving here get the IN type, the counterpart of the OUT type set in
            // candidateFlow.
            flow = new CandidateFlow((Candidate) data, CandidateFlow.Type.IN);

            /** --- Messaging --- */
        } else if (data instanceof MessengerInit) {
            // An incoming MessengerInit is handled by an accept flow, stored under its own class,
            // so the reuse lookup in messengerInit never finds it.
            flow = new MessengerAcceptFlow((MessengerInit) data);
        } else if (data instanceof Chat) {
            flow = new MessageReceivedFlow((Chat) data);

        } else if (data instanceof CallCancel) {
            // Unlike the callCancel methods, this builds the flow from the CallCancel event
            // itself.
            flow = new CallCancelFlow((CallCancel) data);
        }

        // The caller still has to call onStart on a non-null result.
        if (flow != null)
            FlowManager.get().model().save(flow);

        return flow;
    }
}
