/*
 * Holds one server's address, port, protocol, snis list and certificate, and makes them Parcelable
 * so they can travel in Intents or Bundles. writeToParcel and the Parcel constructor must stay in
 * step, because the fields carry no tags and are read back only by position.
 */
package app.connection.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ServerInfo implements Parcelable {

    /**
     * Defaults to empty, but both constructors overwrite it.
     */
    public String address = "";

    public String certificate = "";
    public int port;
    public ArrayList<String> snis;

    public int protocol;
    public ServerInfo(String address, int port,int protocol, ArrayList<String> snis,String certificate) {
        this.address = address;
        this.port = port;
        this.snis = snis;
        this.protocol=protocol;
        this.certificate=certificate;
    }
    /**
     * The fields are read in the same order they are written: address, port, protocol, snis,
     * certificate.
     */
    public ServerInfo(Parcel in) {
        address = in.readString();
        port = in.readInt();
        protocol = in.readInt();
        // The list is read with the String class loader; a null list written by writeList comes
        // back as null.
        snis = in.readArrayList(String.class.getClassLoader());
        certificate = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are flattened.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeInt(port);
        dest.writeInt(protocol);
        dest.writeList(snis);
        dest.writeString(certificate);
    }

    /**
     * The framework looks up this static field by name to rebuild instances from a Parcel.
     */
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
