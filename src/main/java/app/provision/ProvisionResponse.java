package app.provision;

import java.util.ArrayList;

/**
 * The parsed provisioning answer. resultCode is 0 on success, else the server's error code.
 */
public class ProvisionResponse {
    public int resultCode = 0;
    public ArrayList<String> snis = new ArrayList<String>();
    public ArrayList<String> messages = new ArrayList<String>();
    public ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();
}
