/*
 * Holder for one provisioned server; port starts at -1 and certificate empty until
 * parseServerResponse sets them.
 */
package app.provision;

import java.util.ArrayList;

public  class ServerInfo {

    public String name;
    public boolean enabled = false;
    public String address;

    public ArrayList<String> snis = new ArrayList<String>();

    public int protocol;

    public String certificate = "";

    public int port = -1;

}
