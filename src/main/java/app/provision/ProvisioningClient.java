/*
 * Builds the provisioning request and decodes the server's answer. buildProvisionRequest packs
 * device and login details as JSON into attribute 14 of a type 20001 packet and XORs it.
 * handleResponse walks the answer; attribute 2 of a type 6 answer goes to
 * processProvisionResponse, which reverses the XOR, accepts only type 20002 and takes the JSON
 * from attribute 14. parseServerResponse then stores retry, keep-alive, domain and validity
 * settings in preferences and collects the servers. The static clientId holds state across calls
 * to handleResponse.
 */
package app.provision;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import app.logging.AsyncLogger;
import app.permission.VpnPreferences;
import app.vpn.config.Carrier;
import app.vpn.config.PacketWriter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public class ProvisioningClient {

    /**
     * Set from attribute 1 of type 4 or type 6 answers, and reset to 0 by handleResponse after any
     * answer except type 4 that did not give result 0.
     */
    public static int clientId;


    /**
     * Turns the JSON text into a ProvisionResponse and writes settings into VpnPreferences as a
     * side effect. Null input gives result code -1. Otherwise the result code comes only from an
     * Error field, and is left as constructed when there is none.
     */
    public static ProvisionResponse parseServerResponse(String response, Context context) {
        ProvisionResponse result = new ProvisionResponse();
        if (response == null) {
            AsyncLogger.instance.info("ng", "Response is NULL");
            result.resultCode = -1;
            return result;
        }
        VpnPreferences vp = new VpnPreferences(context);

        JSONArray jArray = null;
        JSONObject json;
        AsyncLogger.instance.info("Information", "Server Detail ====" + jArray);
        try {
            json = (JSONObject) new JSONParser().parse(response);
            // An Error field stops the parse before anything is stored; its text must be an
            // integer, e.g. "3" returns result code 3 with no servers.
            String error = (String) json.get("Error");
            if (error != null) {
                AsyncLogger.instance.info("[Error] : " + error);
                result.resultCode = Integer.parseInt(error);
                return result;
            }
            jArray = (JSONArray) json.get("serverdetails");
            String interval = (String) json.get("KeepAliveTimer");

            String num_retry = (String) json.get("MaxRetryAttempts");
            String validity = (String) json.get("DemoActivationDays");
            String proxy = (String) json.get("ProxyCount");

            // ValidityInfo must be present as a JSON integer, read as a Long, holding epoch
            // milliseconds; it is compared with the current time below.
            long validityInfo = (long) json.get("ValidityInfo");
            String domain = (String) json.get("backupdomainnames");

            // A missing backup domain list becomes empty, so the fixed domain appended next is
            // always in the stored value, ending with a semicolon.
            if(domain == null){
                domain = "";
            }

            domain = domain + "api.service.example;";

            AsyncLogger.instance.info("[RESOLVER] :: Domain Name List  0 : " + domain);

            // MaxRetryAttempts and KeepAliveTimer arrive as strings and must hold integers.
            int max_retry = Integer.parseInt(num_retry);
            // Each setting gets a fresh editor; apply queues the write and commit then writes it
            // synchronously.
            vp.editor = vp.preferences.edit();
            vp.editor.putInt("max_failed_re_attempt", max_retry);
            vp.editor.apply();
            vp.editor.commit();

            int intervalVal = Integer.parseInt(interval);
            vp.editor = vp.preferences.edit();
            vp.editor.putInt("keep_alive", intervalVal);
            vp.editor.apply();
            vp.editor.commit();

            vp.editor = vp.preferences.edit();
            vp.editor.putString("domain_name", domain);
            vp.editor.apply();
            vp.editor.commit();

            AsyncLogger.instance.info("Information", "Deactivation Date ===" + formatDate(validityInfo));
            AsyncLogger.instance.info("Information", "Deactivation Date ==" + validityInfo);
            AsyncLogger.instance.info("Information", "System Current  Timestamp ==" + System.currentTimeMillis());
            // A deactivation time still in the future clears the expired flag; an equal or earlier
            // time sets it. Both branches store the raw timestamp and its text from formatDate.
            if (validityInfo > System.currentTimeMillis()) {
                AsyncLogger.instance.info("Expiry", "Setting expiry false from provising");
                AsyncLogger.instance.info("Expiry", "CurrentMillis ==" + System.currentTimeMillis());
                AsyncLogger.instance.info("Expiry", "Validity millis ==" + validity);
                vp.setValidityExpired(false);
                vp.setDeactivationTimeStamp(validityInfo);
                vp.setDeactivationTime(formatDate(validityInfo));

            } else {
                AsyncLogger.instance.info("Expiry", "Setting expiry true from provising");
                AsyncLogger.instance.info("Expiry", "CurrentMillis ==" + System.currentTimeMillis());
                AsyncLogger.instance.info("Expiry", "Validity millis ==" + validityInfo);
                vp.setDeactivationTimeStamp(validityInfo);
                vp.setDeactivationTime(formatDate(validityInfo));
                vp.setValidityExpired(true);
            }

        } catch (ParseException e) {
            // Malformed JSON is only printed; jArray stays null, so no servers are added and the
            // result code stays as constructed.
            e.printStackTrace();
        }
        // Servers are read only when the JSON parsed and had no Error field.
        if (jArray != null) {
            Iterator<JSONObject> it = jArray.iterator();

            while (it.hasNext()) {
                json = it.next();
                // snilist is a semicolon-separated string; each entry goes into the response-wide
                // list and into this server's own list, so an SNI shared by two servers appears
                // twice in the former.
                String[] array_snis = ((String) json.get("snilist")).split(";");
                String servername = (String) json.get("servername");
                String serverip = (String) json.get("serverip");
                String servercert = (String) json.get("servercertificate");
                for (String sni : array_snis) {
                    result.snis.add(sni);
                }

                // Port and protocol are JSON integers, read as Long and narrowed to int.
                int port = (int) (long) json.get("serverport");
                int protocol = (int) (long) json.get("serverprotocol");
                AsyncLogger.instance.info("Information", "Port ===" + json.get("serverport"));

                ServerInfo serverInfo = new ServerInfo();
                serverInfo.name = servername;
                serverInfo.address = serverip;
                serverInfo.protocol = protocol;
                serverInfo.certificate = servercert;
                for (String sni : array_snis) {
                    serverInfo.snis.add(sni);
                }
                Carrier carrier = Carrier.DIRECT;

                // Protocol 0 gives DIRECT, 1 and 2 give the other two carriers, and any other
                // value is logged and keeps DIRECT.
                switch (protocol) {
                    case 0:
                        carrier = Carrier.DIRECT;
                        break;

                    case 1:
                        carrier = Carrier.DU;
                        break;

                    case 2:
                        carrier = Carrier.ETISALAT;
                        break;

                    default:
                        AsyncLogger.instance.info("[CARRIER-TYPE] : Protocol error");
                        break;
                }

                serverInfo.port = port;
                result.servers.add(serverInfo);
            }

        }


        return result;
    }

    /**
     * Returns the XORed request packet: header type 20001, attribute 12 with the current time in
     * milliseconds as text, attribute 13 with a fixed string, and attribute 14 with the UTF-8 JSON
     * body.
     */
    public static byte[] buildProvisionRequest(Context context, String userName, String password, String imeiNumber) {
        context.getSharedPreferences("vpn-welcome", Context.MODE_PRIVATE);

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Falls back to 1.0.0 when the package lookup fails.
        String version = pInfo != null ? pInfo.versionName : "1.0.0";

        JSONObject jsonObject = new JSONObject();

        AsyncLogger.instance.info("Information", "Mobile No ====" + userName);

        Log.d("Information", "IMEI sending ===" + imeiNumber);

        jsonObject.put("MobileNumber", userName);
        jsonObject.put("imei", imeiNumber);
        AsyncLogger.instance.info("Inforation", "Password ====****");
        jsonObject.put("password", password);
        jsonObject.put("platform", "android");
        jsonObject.put("country", "IN");
        jsonObject.put("version", version);
        jsonObject.put("serverVersion", "1");
        jsonObject.put("isp", "Etisalat");
        jsonObject.put("isModeEnabled", "1");
        Log.d("PackageName", "PackageName ====" + context.getApplicationContext().getPackageName());
        jsonObject.put("package", context.getApplicationContext().getPackageName());
        jsonObject.put("nsk", "1");
        jsonObject.put("deviceDetails", Build.MODEL);
        String buildNumber = Build.FINGERPRINT;
        // Only the first 10 characters of the build fingerprint are sent.
        if (buildNumber.length() > 10) buildNumber = buildNumber.substring(0, 10);
        jsonObject.put("buildNumber", buildNumber);

        StringWriter sb = new StringWriter();
        try {
            jsonObject.writeJSONString(sb);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String message = sb.toString();

        byte[] buffer = null;
        try {
            buffer = message.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The header and all three attributes must fit in these 2048 bytes.
        byte[] data = new byte[2048];

        PacketUtils.writeHeader(data, 20001);
        // Attributes go in this order after the header, and each appendAttribute advances the
        // stored length.
        PacketUtils.appendAttribute(12, ("" + System.currentTimeMillis()).getBytes(), data);

        PacketUtils.appendAttribute(13, "203.0.113.12".getBytes(), data);


        PacketUtils.appendAttribute(14, buffer, data);

        // The header length now covers everything written; e.g. a 13-digit time and an n-byte body
        // give 41 + n.
        int length = PacketUtils.readUnsignedShort(data, 2);

        byte[] sendData;
        if (length > 0) {
            // xorBytes also changes data in place, and only the first length bytes are returned.
            sendData = PacketUtils.xorBytes(data, length);
        } else sendData = null;


        System.out.println("message" + buffer.length);
        AsyncLogger.instance.info("[REQUEST-LENGTH] : " + sendData.length);

        return sendData;
    }

    /**
     * Logs every SNI, message and server name, address and port without changing the response.
     */
    public static void logServerDetails(ProvisionResponse response) {
        for (String sni : response.snis) {
            AsyncLogger.instance.info("ng", sni);
        }

        for (String message : response.messages) {
            AsyncLogger.instance.info("ng", message);
        }

        ArrayList<ServerInfo> servers = response.servers;

        for (int i = 0; i < servers.size(); i++) {
            AsyncLogger.instance.debug("ServerDetails", "Server Name ===" + servers.get(i).name);
            AsyncLogger.instance.debug("ServerDetails", "Server Ip ====" + servers.get(i).address);
            AsyncLogger.instance.debug("ServerDetails", "Server Port ===" + servers.get(i).port);
        }
    }

    /**
     * Decodes one provisioning packet and returns the result code from parseServerResponse. It
     * works on a copy because xorBytes changes its input; XOR with the same length byte is its own
     * inverse, so this restores bytes encoded the way buildProvisionRequest encodes them.
     */
    public static int processProvisionResponse(Context context, byte[] response) {
        AsyncLogger.instance.info("Provising", "info ====" + response.length);

        int attribute, value;
        byte[] newBytes = Arrays.copyOf(response, response.length);
        System.out.println(newBytes.length);
        byte[] decryptPacket = PacketUtils.xorBytes(newBytes, newBytes.length);
        // Only message type 20002 is parsed; its attributes follow the 4-byte header up to the
        // stored length.
        int msgType = PacketUtils.readUnsignedShort(decryptPacket, 0);

        AsyncLogger.instance.info("Provising", "MsgType ==" + msgType);
        byte[] sessionKey = null;
        String transactionID;
        if (msgType == 20002) {
            int overAllLength = PacketUtils.readUnsignedShort(decryptPacket, 2);

            int position = 4;
            // Each attribute is a 2-byte type and a 2-byte length, then the value; the position
            // always skips the value, so unknown types are stepped over.
            while (position < overAllLength) {
                attribute = PacketUtils.readUnsignedShort(decryptPacket, position);
                AsyncLogger.instance.info("Provising", "attribute ==" + attribute);
                position += 2;
                value = PacketUtils.readUnsignedShort(decryptPacket, position);
                position += 2;
                switch (attribute) {
                    case 12:

                        transactionID = new String(decryptPacket, position, value);
                        System.out.println("Transaction_ID" + transactionID);
                        break;

                    case 14:
                        AsyncLogger.instance.info("Provising", "Decrypted Packet ===" + decryptPacket);
                        // Attribute 14 carries the JSON text; a later attribute 14 replaces an
                        // earlier one.
                        sessionKey = new byte[value];
                        System.arraycopy(decryptPacket, position, sessionKey, 0, value);
                        break;
                }
                position += value;
            }
        }
        // An answer of another type, or one without attribute 14, parses as no response (-1).
        String responseString = sessionKey != null ? new String(sessionKey) : null;
        System.out.println("FROM SERVER:" + responseString);
        ProvisionResponse info = parseServerResponse(responseString, context);
        // Only result code 0 saves the raw JSON as serverConfigJson in the default preferences and
        // logs the servers.
        if (info.resultCode == 0) {

            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("serverConfigJson", responseString).apply();
            logServerDetails(info);
        }

        return info.resultCode;

    }

    /**
     * Uses the default locale and time zone; the pattern gives a short month name, an unpadded
     * day, a comma and a four-digit year with no space after the comma.
     */
    public static String formatDate(long expiryMillis) {
        // 1 - Convert milliseconds to a Date()
        Date date = new Date(expiryMillis);

        // 2. Now format the date
        DateFormat dateFormat = new SimpleDateFormat("MMM d,yyyy");

        // 3. Display the date
        return (dateFormat.format(date));
    }

    /**
     * Writes each byte as two lowercase hex digits and a space, with a newline before bytes 0, 20,
     * 40 and so on; e.g. bytes 0x0a, 0xff give a newline then "0a ff ". A length beyond the buffer
     * returns the fixed failure text.
     */
    public static String toHexString(byte[] buffer, int length) {
        try {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < length; i++) {
                if (i % 20 == 0) {
                    builder.append("\n");
                }
                builder.append(String.format("%02x ", buffer[i] & 0xFF));
            }

            return builder.toString();
        } catch (Exception ex) {
            return "failed to print hexdump";
        }
    }

    /**
     * Reads the outer answer without XOR: a 16-bit type and length, then attributes. Type 4 only
     * updates clientId, type 5 logs failure, type 6 may set clientId and decode attribute 2. Only
     * an attribute 2 decode can change the result from -1.
     */
    public static int handleResponse(Context context, byte[] buffer) {
        AsyncLogger.instance.info("Provising", "Provising information received");
        PacketWriter reader = new PacketWriter();

        AsyncLogger.instance.info("ng", "[RESPONSE-HEX-DUMP] : " + toHexString(buffer, buffer.length));
        AsyncLogger.instance.info("ng", "[RESPONSE-LENGTH] : " + buffer.length);

        int msgType = reader.readUint16(buffer, 0);
        int msgLength = reader.readUint16(buffer, 2);
        int result = -1;
        switch (msgType) {
            case 2:
                break;

            case 4:
                // Attributes run from index 4 up to the declared length; each one moves the index
                // by 4 plus its length, e.g. a client id of length 2 at index 4 moves it to 10.
                int index = 4;

                while (index < msgLength) {
                    int type = reader.readUint16(buffer, index); // Attribute
                    index += 2;
                    int length = reader.readUint16(buffer, index);
                    index += 2;
                    switch (type) {
                        case 1:  // CLIENT ID
                            // The id is read as 16 bits whatever length the attribute declares.
                            clientId = reader.readUint16(buffer, index);
                            AsyncLogger.instance.info("ng", "[SETTINGS UPDATE] : Success");
                            AsyncLogger.instance.info("ng", "[CLIENT_ID] : " + clientId);
                            break;

                        default:
                            AsyncLogger.instance.info("ng", "Wrong Attribute Type");
                    }
                    index += length;
                }
                break;

            case 5:
                AsyncLogger.instance.info("[SETTINGS UPDATE] : Failed");
                break;

            case 6:
                AsyncLogger.instance.info("Provisioning Response Received");
                index = 4;
                while (index < msgLength) {
                    int type = reader.readUint16(buffer, index);
                    index += 2;
                    int length = reader.readUint16(buffer, index);
                    index += 2;
                    switch (type) {
                        case 1:
                            clientId = reader.readUint16(buffer, index);
                            AsyncLogger.instance.info("[SETTINGS UPDATE] : Success");
                            AsyncLogger.instance.info("[CLIENT_ID] : " + clientId);
                            break;

                        case 2:
                            // Only the value bytes are passed on; with several attribute 2 entries
                            // the last result is returned.
                            result = processProvisionResponse(context, Arrays.copyOfRange(buffer, index, index + length));
                            break;

                        default:
                            AsyncLogger.instance.info("Wrong Attribute Type");
                            break;
                    }
                    index += length;
                }
                break;

            default:
                AsyncLogger.instance.info("Wrong Response");
                break;

        }
        // A failed answer drops the client id; a settings-update success (4) keeps the one it carried.
        if (result != 0 && msgType != 4) {
            clientId = 0;
        }
        return result;
    }


}
