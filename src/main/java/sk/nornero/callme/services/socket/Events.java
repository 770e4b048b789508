/*
 * Socket event names and their mappings. EVENTS lists every event SocketManager subscribes to,
 * mapped to the class its JSON is parsed into (null means special or no parsing); DATA_TYPES maps
 * uppercase WebRTC wire types arriving on the "data" event to their message classes.
 */
package sk.nornero.callme.services.socket;

import java.util.HashMap;
import java.util.Map;

import sk.nornero.callme.services.models.sys.CallAccept;
import sk.nornero.callme.services.models.sys.CallCancel;
import sk.nornero.callme.services.models.sys.CallFail;
import sk.nornero.callme.services.models.sys.CallInit;
import sk.nornero.callme.services.models.sys.CallVideoMute;
import sk.nornero.callme.services.models.sys.Connect;
import sk.nornero.callme.services.models.sys.ExceptionEvent;
import sk.nornero.callme.services.models.sys.MessageReceived;
import sk.nornero.callme.services.models.sys.MessengerAccept;
import sk.nornero.callme.services.models.sys.MessengerFail;
import sk.nornero.callme.services.models.sys.MessengerInit;
import sk.nornero.callme.services.models.sys.PeerAttached;
import sk.nornero.callme.services.models.sys.PeerContactList;
import sk.nornero.callme.services.models.sys.PeerExists;
import sk.nornero.callme.services.models.sys.PeerOffline;
import sk.nornero.callme.services.models.sys.PeerOnline;
import sk.nornero.callme.services.models.sys.PeerRemove;
import sk.nornero.callme.services.models.sys.PeerRequestsRefresh;
import sk.nornero.callme.services.models.sys.PeerStatus;
import sk.nornero.callme.services.models.sys.PeerStatusMessage;
import sk.nornero.callme.services.models.webrtc.Answer;
import sk.nornero.callme.services.models.webrtc.BaseWebRTCModel;
import sk.nornero.callme.services.models.webrtc.Candidate;
import sk.nornero.callme.services.models.webrtc.Offer;

public class Events {

    /**
     * Connection-level events; CONNECT is parsed into Connect, while DISCONNECT, ERROR and MESSAGE
     * get special handling or none.
     */
    public static final String ERROR = "error";

    public static final String CONNECT = "connect";
    public static final String DISCONNECT = "disconnect";

    /**
     * DATA carries WebRTC signaling, parsed through DATA_TYPES rather than EVENTS.
     */
    public static final String MESSAGE = "message";
    public static final String DATA = "data";

    /**
     * Call setup events, each with its own model class in EVENTS.
     */
    public static final String CALL_INIT = "call.init";
    public static final String CALL_ACCEPT = "call.accept";
    public static final String CALL_VIDEO_MUTE = "call.video.mute";
    public static final String CALL_CANCEL = "call.cancel";
    public static final String CALL_FAIL = "call.fail";

    /**
     * Messenger session setup events.
     */
    public static final String MESSENGER_INIT = "messenger.init";
    public static final String MESSENGER_FAIL = "messenger.fail";
    public static final String MESSENGER_ACCEPT = "messenger.accept";

    public static final String MESSAGE_RECEIVED = "message.received";

    /**
     * Peer presence and contact events.
     */
    public static final String PEER_ONLINE = "peer.online";
    public static final String PEER_OFFLINE = "peer.offline";
    public static final String PEER_EXISTS = "peer.exists";
    /**
     * PEER_ATTACH and PEER_ADD are only emitted, never received: they are not keys in EVENTS, so
     * no socket listener is attached for them.
     */
    public static final String PEER_ATTACH = "peer.attach";
    public static final String PEER_ATTACHED = "peer.attached";
    public static final String PEER_REMOVE = "peer.remove";
    public static final String PEER_STATUS = "peer.status";

    /**
     * Parsed into PeerContactList on receipt.
     */
    public static final String PEER_CONTACTLIST = "peer.contactlist";

    public static final String PEER_STATUS_MESSAGE = "peer.statusmessage";

    public static final String PEER_FRIENDS_REFRESH = "peer.friends.refresh";
    public static final String PEER_REQUESTS_REFRESH = "peer.requests.refresh";
    public static final String PEER_ADD = "peer.add";

    /**
     * Parsed into ExceptionEvent.
     */
    public static final String EXCEPTION = "exception";

    /**
     * Keys decide which events get a listener; a value of null still subscribes, but
     * SocketManager.objectify then falls back to a special case or a plain Object.
     */
    public static final Map<String, Class> EVENTS = new HashMap<String, Class>();
    /**
     * Keys must be uppercase, because objectifyData upper-cases the incoming type before looking
     * it up.
     */
    public static final Map<String, Class> DATA_TYPES = new HashMap<String, Class>();

    static {
        EVENTS.put(CONNECT, Connect.class);
        // DISCONNECT becomes a Disconnect built from the raw data, while ERROR and MESSAGE become
        // a plain Object.
        EVENTS.put(DISCONNECT, null);
        EVENTS.put(ERROR, null);
        EVENTS.put(MESSAGE, null);
        // Null here sends DATA through objectifyData instead of a direct Gson parse.
        EVENTS.put(DATA, null);

        EVENTS.put(CALL_INIT, CallInit.class);
        EVENTS.put(CALL_FAIL, CallFail.class);
        EVENTS.put(CALL_CANCEL, CallCancel.class);
        EVENTS.put(CALL_ACCEPT, CallAccept.class);
        EVENTS.put(CALL_VIDEO_MUTE, CallVideoMute.class);

        EVENTS.put(MESSENGER_INIT, MessengerInit.class);
        EVENTS.put(MESSENGER_FAIL, MessengerFail.class);
        EVENTS.put(MESSENGER_ACCEPT, MessengerAccept.class);

        EVENTS.put(MESSAGE_RECEIVED, MessageReceived.class);

        EVENTS.put(PEER_CONTACTLIST, PeerContactList.class);
        EVENTS.put(PEER_ONLINE, PeerOnline.class);
        EVENTS.put(PEER_OFFLINE, PeerOffline.class);
        EVENTS.put(PEER_EXISTS, PeerExists.class);
        EVENTS.put(EXCEPTION, ExceptionEvent.class);
        EVENTS.put(PEER_REMOVE, PeerRemove.class);
        EVENTS.put(PEER_ATTACHED, PeerAttached.class);
        EVENTS.put(PEER_STATUS, PeerStatus.class);
        EVENTS.put(PEER_STATUS_MESSAGE, PeerStatusMessage.class);

        EVENTS.put(PEER_REQUESTS_REFRESH, PeerRequestsRefresh.class);
        // Subscribed but unmapped, so receipt posts a plain Object.
        EVENTS.put(PEER_FRIENDS_REFRESH, null);


        // Only these three types are recognised; a data message with any other type, such as
        // LEAVE, becomes a plain Object.
        DATA_TYPES.put(BaseWebRTCModel.Type.OFFER.getType(), Offer.class);
        DATA_TYPES.put(BaseWebRTCModel.Type.ANSWER.getType(), Answer.class);
        DATA_TYPES.put(BaseWebRTCModel.Type.CANDIDATE.getType(), Candidate.class);
    }
}
