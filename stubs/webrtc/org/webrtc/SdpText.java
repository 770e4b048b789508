/*
 * Part of the stand-in for libjingle's org.webrtc (io.pristine:libjingle), whose native library is
 * built for Android only and cannot load on the JVM this project runs on. Not a libjingle class:
 * writes and reads the SDP text of the stand-in's session descriptions. Streams and their tracks
 * are "a=ssrc:<n> msid:<stream> <track>" lines of the audio and video sections, data channels
 * are "a=ssrc:<n> label:<label>" lines of the application section.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * build writes one m= section per entry of kinds, listing each track of the given streams as an
 * ssrc msid line in the audio or video section and each label as an ssrc label line in the
 * application section; the ssrc is the id's hash masked positive plus one. parse reads those lines
 * back into kinds, mids, per-kind stream-to-track maps and labels. parse only demands text
 * starting with v=0 and an a=ice-ufrag line and skips all other lines, unlike WebRTC's native
 * parser, which rejects descriptions lacking the o=, s= and t= lines.
 */
final class SdpText {

    static final String AUDIO = "audio";
    static final String VIDEO = "video";
    static final String APPLICATION = "application";

    String ufrag;
    final List<String> kinds = new ArrayList<String>();
    final List<String> mids = new ArrayList<String>();
    /** Stream id to its track ids, per kind. */
    final Map<String, List<String>> audioTracks = new LinkedHashMap<String, List<String>>();
    final Map<String, List<String>> videoTracks = new LinkedHashMap<String, List<String>>();
    final List<String> labels = new ArrayList<String>();

    private SdpText() {
    }

    Set<String> streamIds() {
        Set<String> ids = new LinkedHashSet<String>(audioTracks.keySet());
        ids.addAll(videoTracks.keySet());
        return ids;
    }

    static SdpText parse(String text) {
        if (text == null || !text.startsWith("v=0")) {
            throw new IllegalArgumentException("Failed to parse SessionDescription.");
        }
        SdpText sdp = new SdpText();
        String kind = null;
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("m=")) {
                int end = line.indexOf(' ');
                kind = line.substring(2, end > 0 ? end : line.length());
                sdp.kinds.add(kind);
            } else if (line.startsWith("a=ice-ufrag:") && sdp.ufrag == null) {
                sdp.ufrag = line.substring("a=ice-ufrag:".length()).trim();
            } else if (line.startsWith("a=mid:")) {
                sdp.mids.add(line.substring("a=mid:".length()).trim());
            } else if (line.startsWith("a=ssrc:") && line.indexOf(' ') > 0) {
                String value = line.substring(line.indexOf(' ') + 1).trim();
                if (APPLICATION.equals(kind) && value.startsWith("label:")) {
                    sdp.labels.add(value.substring("label:".length()));
                } else if ((AUDIO.equals(kind) || VIDEO.equals(kind)) && value.startsWith("msid:")) {
                    String[] ids = value.substring("msid:".length()).split(" ");
                    if (ids.length == 2) {
                        Map<String, List<String>> tracks = AUDIO.equals(kind) ? sdp.audioTracks : sdp.videoTracks;
                        if (!tracks.containsKey(ids[0])) {
                            tracks.put(ids[0], new ArrayList<String>());
                        }
                        tracks.get(ids[0]).add(ids[1]);
                    }
                }
            }
        }
        if (sdp.ufrag == null) {
            throw new IllegalArgumentException("Failed to parse SessionDescription: no ice-ufrag.");
        }
        return sdp;
    }

    static String build(long sessionId, int version, String ufrag, String pwd, List<String> kinds, List<MediaStream> streams, Set<String> labels, boolean offer) {
        StringBuilder sb = new StringBuilder();
        line(sb, "v=0");
        line(sb, "o=- " + sessionId + " " + version + " IN IP4 127.0.0.1");
        line(sb, "s=-");
        line(sb, "t=0 0");
        StringBuilder wms = new StringBuilder("a=msid-semantic: WMS");
        for (MediaStream stream : streams) {
            wms.append(' ').append(stream.label);
        }
        line(sb, wms.toString());
        for (String kind : kinds) {
            boolean sending = false;
            if (AUDIO.equals(kind)) {
                line(sb, "m=audio 9 RTP/SAVPF 111");
            } else if (VIDEO.equals(kind)) {
                line(sb, "m=video 9 RTP/SAVPF 100");
            } else {
                line(sb, "m=application 9 RTP/SAVPF 101");
            }
            line(sb, "c=IN IP4 0.0.0.0");
            line(sb, "a=ice-ufrag:" + ufrag);
            line(sb, "a=ice-pwd:" + pwd);
            line(sb, "a=setup:" + (offer ? "actpass" : "passive"));
            if (AUDIO.equals(kind)) {
                line(sb, "a=mid:audio");
                line(sb, "a=rtpmap:111 opus/48000/2");
                for (MediaStream stream : streams) {
                    for (AudioTrack track : stream.audioTracks) {
                        line(sb, "a=ssrc:" + ssrc(track.id) + " msid:" + stream.label + " " + track.id);
                        sending = true;
                    }
                }
            } else if (VIDEO.equals(kind)) {
                line(sb, "a=mid:video");
                line(sb, "a=rtpmap:100 VP8/90000");
                for (MediaStream stream : streams) {
                    for (VideoTrack track : stream.videoTracks) {
                        line(sb, "a=ssrc:" + ssrc(track.id) + " msid:" + stream.label + " " + track.id);
                        sending = true;
                    }
                }
            } else {
                line(sb, "a=mid:data");
                line(sb, "a=rtpmap:101 google-data/90000");
                for (String label : labels) {
                    line(sb, "a=ssrc:" + ssrc(label) + " label:" + label);
                    sending = true;
                }
            }
            line(sb, sending ? "a=sendrecv" : "a=recvonly");
        }
        return sb.toString();
    }

    private static long ssrc(String id) {
        return (id.hashCode() & 0x7fffffffL) + 1;
    }

    private static void line(StringBuilder sb, String line) {
        sb.append(line).append("\r\n");
    }
}
