/*
 * A parcelable record of one account's timer state, made up of identifiers, a status string, and
 * start and end strings. The fluent setters return the same object, so calls can chain. The parcel
 * constructor reads the seven strings in the same order that writeToParcel writes them, which is
 * what lets the object survive a round trip. The is* checks compare the status with the three
 * constants.
 */
package com.dorleto.sync.object;

import android.os.Parcel;
import android.os.Parcelable;

public class PomoStatus implements Parcelable {
    /**
     * Status values recognised by isIdle, isStarted and isResting; any other string makes all
     * three false.
     */
    public static final String STATUS_IDLE = "idle";
    public static final String STATUS_STARTED = "started";
    public static final String STATUS_RESTING = "resting";
    private String account_id;
    private String token_id;
    private String status;
    private String uuid;
    private String started_at;
    private String ended_at;
    private String current_uuid;

    /**
     * getStatus() must be non-null, since equals is called on it.
     */
    public boolean isIdle() {
        return getStatus().equals(STATUS_IDLE);
    }

    public boolean isStarted() {
        return getStatus().equals(STATUS_STARTED);
    }

    public boolean isResting() {
        return getStatus().equals(STATUS_RESTING);
    }

    public PomoStatus() {
    }

    /**
     * The read order must match writeToParcel exactly; adding a field means adding it at the same
     * position in both.
     */
    protected PomoStatus(Parcel in) {
        account_id = in.readString();
        token_id = in.readString();
        status = in.readString();
        uuid = in.readString();
        started_at = in.readString();
        ended_at = in.readString();
        current_uuid = in.readString();
    }

    /**
     * Used by the platform to rebuild instances and arrays from a parcel.
     */
    public static final Creator<PomoStatus> CREATOR = new Creator<PomoStatus>() {
        @Override
        public PomoStatus createFromParcel(Parcel in) {
            return new PomoStatus(in);
        }

        @Override
        public PomoStatus[] newArray(int size) {
            return new PomoStatus[size];
        }
    };

    public String getAccount_id() {
        return account_id;
    }

    public String getToken_id() {
        return token_id;
    }

    public String getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }

    public String getStarted_at() {
        return started_at;
    }

    public String getEnded_at() {
        return ended_at;
    }

    /**
     * Every setter returns this, so a status can be built in one expression.
     */
    public PomoStatus setCurrent_uuid(String current_uuid) {
        this.current_uuid = current_uuid;
        return this;
    }

    public PomoStatus setAccount_id(String account_id) {
        this.account_id = account_id;
        return this;
    }

    public PomoStatus setToken_id(String token_id) {
        this.token_id = token_id;
        return this;
    }

    public PomoStatus setStatus(String status) {
        this.status = status;
        return this;
    }

    public PomoStatus setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public PomoStatus setStarted_at(String started_at) {
        this.started_at = started_at;
        return this;
    }

    public PomoStatus setEnded_at(String ended_at) {
        this.ended_at = ended_at;
        return this;
    }

    @Override
    public int describeContents() {
        // 0 means there is no special content such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null here; null round-trips as null through the parcel.
        dest.writeString(account_id);
        dest.writeString(token_id);
        dest.writeString(status);
        dest.writeString(uuid);
        dest.writeString(started_at);
        dest.writeString(ended_at);
        dest.writeString(current_uuid);
    }
}
