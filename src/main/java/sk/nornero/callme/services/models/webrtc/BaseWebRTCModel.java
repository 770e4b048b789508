/*
 * Common envelope for WebRTC signaling messages: destination and source peer ids plus the message
 * type. The type is stored as its wire string, so Gson writes and reads it directly, while getType
 * and setType convert between that string and the Type enum.
 */
package sk.nornero.callme.services.models.webrtc;

import com.google.gson.annotations.SerializedName;

public abstract class BaseWebRTCModel {

    @SerializedName("dst")
    public String dst;

    @SerializedName("src")
    public String src;

    /**
     * Raw wire name such as "ID-TAKEN"; an unknown value stays here and makes getType return null.
     */
    @SerializedName("type")
    public String type;


    public BaseWebRTCModel() {
    }

    public BaseWebRTCModel(Type type, String destinationPeerId, String srcPeerId) {
        setType(type);
        this.dst = destinationPeerId;
        this.src = srcPeerId;
    }

    public Type getType() {
        return Type.resolve(type);
    }

    public void setType(Type type) {
        this.type = type.getType();
    }


    public enum Type {
        OFFER("OFFER"),
        ANSWER("ANSWER"),
        CANDIDATE("CANDIDATE"),
        OPEN("OPEN"),
        /**
         * The wire name uses a hyphen, so it differs from the constant's name().
         */
        ID_TAKEN("ID-TAKEN"),
        EXPIRE("EXPIRE"),
        LEAVE("LEAVE"),
        ;

        private String mType;

        private Type(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }

        /**
         * Case-insensitive match on wire names, e.g. "candidate" gives CANDIDATE; null or an
         * unmatched string returns null because equalsIgnoreCase is false for every constant.
         */
        public static Type resolve(String string) {
            for (Type type : values()) {
                if (type.mType.equalsIgnoreCase(string)) return type;
            }
            return null;
        }
    }
}
