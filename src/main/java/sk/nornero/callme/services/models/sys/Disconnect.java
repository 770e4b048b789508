/*
 * Maps a disconnect reason string to a Type by comparing it, ignoring case, with each constant's
 * text in declaration order; any text without a match becomes UNKNOWN.
 */
package sk.nornero.callme.services.models.sys;

public class Disconnect {

    private static final String TYPE_TIMEOUT = "ping timeout";
    private static final String TYPE_DISCONNECT = "io client disconnect";

    public Type type;

    public Disconnect(String typeRep) {
        this.type = Type.resolve(typeRep);
    }

    public static enum Type {
        TIMEOUT(TYPE_TIMEOUT),
        MANUAL(TYPE_DISCONNECT),
        UNKNOWN("");

        private String mRepresentation;

        private Type(String representation) {
            mRepresentation = representation;
        }

        /**
         * Example: "PING TIMEOUT" gives TIMEOUT. A null argument equals no text and falls through
         * to UNKNOWN, and an empty string matches UNKNOWN's own text.
         */
        public static Type resolve(String representation) {
            for (Type t : Type.values()) {
                if (t.mRepresentation.equalsIgnoreCase(representation)) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

}
