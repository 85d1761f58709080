package app.connection.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A Parcelable server entry. The write order in writeToParcel and the read order in the Parcel
 * constructor must stay identical.
 */
public class ServerInfo implements Parcelable {

    public String name = "";

    public String status = "";
    public int latencyMs;
    /**
     * Holds Strings, as passed to the constructor.
     */
    public ArrayList addresses;

    public int capacity;
    public ServerInfo(String name, int latencyMs,int capacity, ArrayList<String> addresses,String status) {
        this.name = name;
        this.latencyMs = latencyMs;
        this.addresses = addresses;
        this.capacity=capacity;
        this.status=status;
    }
    /**
     * The fields are read in the same order they are written: name, latencyMs, capacity,
     * addresses, status.
     */
    public ServerInfo(Parcel in) {
        name = in.readString();
        latencyMs = in.readInt();
        capacity = in.readInt();
        addresses = in.readArrayList(String.class.getClassLoader());
        status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(latencyMs);
        dest.writeInt(capacity);
        dest.writeList(addresses);
        dest.writeString(status);
    }

    public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {
        @Override
        public ServerInfo createFromParcel(Parcel in) {
            return new ServerInfo(in);
        }

        @Override
        public ServerInfo[] newArray(int size) {
            return new ServerInfo[size];
        }
    };
}
