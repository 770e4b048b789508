/*
 * Stand-in for libjingle's org.webrtc (io.pristine:libjingle): the real classes load the native
 * jingle_peerconnection_so library, which is built for Android only and cannot load on the JVM
 * this project runs on. Only the members the app uses are here.
 */
package org.webrtc;

public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
