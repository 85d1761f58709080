package standin;

import app.permission.ProvisionTask;
import app.provision.PacketUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the account servers, which cannot be had here. On loopback it answers:
 * <ul>
 * <li>provisioning, one TCP exchange in the app's packet format: a xor'd 20001 request with the
 * JSON in attribute 14, answered by a type-6 packet holding the client id in attribute 1 (the
 * account's position in the data file, from 1; 0 for an unknown number) and, in attribute 2, the
 * xor'd 20002 packet with the JSON in attribute 14. The answer comes from the data file: its
 * servers and settings, the account's paid-until time as ValidityInfo, and this server's own
 * address first among the backup domains. A wrong password gets error 1000, an unknown number
 * 1010, an account whose paid-until time has passed 1004.</li>
 * <li>vouchers, an HTTP POST of {"voucherCode", "mobileNumber"} to /voucher. It is billing: every
 * code is unpaid (400) unless registerPaidVoucher, a test's own call, registered it. A paid code
 * is used once: it moves the account's paid-until time by its days and answers 200 with the new
 * time as a JSON string.</li>
 * </ul>
 */
public class AccountServer {

    public static final long DAY_MS = 24L * 60 * 60 * 1000;

    public final JSONObject data;
    public final Map<String, JSONObject> accounts = new HashMap<>();
    public final Map<String, Integer> paidVouchers = new HashMap<>();
    public ServerSocket provisioning;
    public HttpServer vouchers;

    public AccountServer(File dataFile) throws IOException, ParseException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = (JSONObject) new JSONParser().parse(reader);
        }
        for (Object account : (JSONArray) data.get("accounts"))
            accounts.put((String) ((JSONObject) account).get("MobileNumber"), (JSONObject) account);
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        provisioning = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(() -> {
            while (!provisioning.isClosed()) {
                try (Socket socket = provisioning.accept()) {
                    socket.getOutputStream().write(provision(ProvisionTask.readAll(socket.getInputStream())));
                } catch (IOException | ParseException | RuntimeException e) {
                    if (!provisioning.isClosed())
                        System.err.println("[account stand-in] provisioning: " + e);
                }
            }
        }, "account-provisioning");
        acceptor.setDaemon(true);
        acceptor.start();
        vouchers = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        vouchers.createContext("/voucher", this::voucher);
        vouchers.start();
    }

    public void stop() throws IOException {
        provisioning.close();
        vouchers.stop(0);
    }

    /** "127.0.0.1:port", the form the app's domain list takes. */
    public String provisioningAddress() {
        return provisioning.getInetAddress().getHostAddress() + ":" + provisioning.getLocalPort();
    }

    public String voucherUrl() {
        return "http://" + vouchers.getAddress().getAddress().getHostAddress() + ":" + vouchers.getAddress().getPort() + "/voucher";
    }

    public synchronized void registerPaidVoucher(String code, int days) {
        paidVouchers.put(code, days);
    }

    public synchronized long paidUntil(String mobileNumber) {
        return (Long) accounts.get(mobileNumber).get("paidUntil");
    }

    public synchronized byte[] provision(byte[] request) throws ParseException {
        byte[] plain = PacketUtils.xorBytes(request.clone(), request.length);
        if (PacketUtils.readUnsignedShort(plain, 0) != 20001 || PacketUtils.readUnsignedShort(plain, 2) != request.length)
            throw new IllegalArgumentException("not a provisioning request");
        String json = null;
        for (int i = 4; i < plain.length; ) {
            int type = PacketUtils.readUnsignedShort(plain, i);
            int length = PacketUtils.readUnsignedShort(plain, i + 2);
            if (type == 14)
                json = new String(plain, i + 4, length, StandardCharsets.UTF_8);
            i += 4 + length;
        }
        JSONObject asked = (JSONObject) new JSONParser().parse(json);
        JSONObject account = accounts.get((String) asked.get("MobileNumber"));
        JSONObject answer = new JSONObject();
        if (account == null) {
            answer.put("Error", "1010");
        } else if (!account.get("password").equals(asked.get("password"))) {
            answer.put("Error", "1000");
        } else if ((Long) account.get("paidUntil") <= System.currentTimeMillis()) {
            answer.put("Error", "1004");
        } else {
            for (String key : new String[]{"serverdetails", "KeepAliveTimer", "MaxRetryAttempts", "DemoActivationDays", "ProxyCount"})
                answer.put(key, data.get(key));
            answer.put("ValidityInfo", account.get("paidUntil"));
            answer.put("backupdomainnames", provisioningAddress() + ";" + data.get("backupdomainnames"));
        }
        byte[] transaction = String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.US_ASCII);
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        byte[] inner = new byte[12 + transaction.length + body.length];
        PacketUtils.writeHeader(inner, 20002);
        PacketUtils.appendAttribute(12, transaction, inner);
        PacketUtils.appendAttribute(14, body, inner);
        byte[] sealed = PacketUtils.xorBytes(inner, inner.length);
        byte[] outer = new byte[14 + sealed.length];
        PacketUtils.writeHeader(outer, 6);
        int clientId = ((JSONArray) data.get("accounts")).indexOf(account) + 1;
        PacketUtils.appendAttribute(1, new byte[]{(byte) (clientId >> 8), (byte) clientId}, outer);
        PacketUtils.appendAttribute(2, sealed, outer);
        return outer;
    }

    public void voucher(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            JSONObject asked = (JSONObject) new JSONParser().parse(new String(ProvisionTask.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            synchronized (this) {
                JSONObject account = accounts.get((String) asked.get("mobileNumber"));
                Integer days = paidVouchers.get((String) asked.get("voucherCode"));
                if (account == null) {
                    status = 404;
                    body = "\"Unknown account\"";
                } else if (days == null) {
                    status = 400;
                    body = "\"Invalid voucher\"";
                } else {
                    paidVouchers.remove((String) asked.get("voucherCode"));
                    long until = Math.max(System.currentTimeMillis(), (Long) account.get("paidUntil")) + days * DAY_MS;
                    account.put("paidUntil", until);
                    status = 200;
                    body = "\"" + until + "\"";
                }
            }
        } catch (ParseException | ClassCastException e) {
            status = 400;
            body = "\"Bad request\"";
        }
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
