/*
 * Stand-in for libjingle's org.webrtc (io.pristine:libjingle): the real classes load the native
 * jingle_peerconnection_so library, which is built for Android only and cannot load on the JVM
 * this project runs on. Only the members the app uses are here.
 */
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {

    public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();

    final String label;

    MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }
}
