/*
 * Gson-mapped call request for one user and peer, with an optional room and a video flag; as a
 * Parcelable it can also travel between Android components under the BUNDLE key. writeToParcel and
 * the Parcel constructor must keep the same field order. The boolean goes as one byte, 1 for true,
 * and any non-zero byte reads back as true.
 */
package sk.nornero.callme.services.models.sys;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class CallInit implements Parcelable {

    /**
     * Evaluates to "CallInit_BUNDLE", the key under which callers can store the parcel.
     */
    public static final String BUNDLE = CallInit.class.getSimpleName() + "_BUNDLE";

    @SerializedName("userId")
    public String userId;

    @SerializedName("peerId")
    public String peerId;

    @SerializedName("roomId")
    public String roomId;

    @SerializedName("video")
    public boolean video;

    public CallInit() {}

    /**
     * video stays false and roomId stays null.
     */
    public CallInit(@NonNull String userId, @NonNull String peerId) {
        this(userId, peerId, null);
    }

    public CallInit(@NonNull String userId, @NonNull String peerId, @Nullable String roomId) {
        this();
        this.userId = userId;
        this.peerId = peerId;
        this.roomId = roomId;
    }

    /**
     * 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.peerId);
        dest.writeString(this.roomId);
        dest.writeByte(this.video ? (byte) 1 : (byte) 0);
    }

    protected CallInit(Parcel in) {
        this.userId = in.readString();
        this.peerId = in.readString();
        this.roomId = in.readString();
        this.video = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CallInit> CREATOR = new Parcelable.Creator<CallInit>() {
        @Override
        public CallInit createFromParcel(Parcel source) {
            return new CallInit(source);
        }

        @Override
        public CallInit[] newArray(int size) {
            return new CallInit[size];
        }
    };
}
