/*
 * Stand-in for libjingle's org.webrtc (io.pristine:libjingle): the real classes load the native
 * jingle_peerconnection_so library, which is built for Android only and cannot load on the JVM
 * this project runs on. Only the members the app uses are here.
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
    public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

    boolean isTrue(String key) {
        List<KeyValuePair> all = new LinkedList<KeyValuePair>(mandatory);
        all.addAll(optional);
        for (KeyValuePair pair : all) {
            if (key.equals(pair.getKey())) {
                return "true".equalsIgnoreCase(pair.getValue());
            }
        }
        return false;
    }
}
