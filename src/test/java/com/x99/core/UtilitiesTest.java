package com.x99.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.buffer.ByteQueue;
import app.codec.Base64Codec;
import app.codec.ByteUtil;
import app.json.Json;
import app.json.JsonArray;
import app.json.JsonObject;
import app.logging.AsyncLogger;
import app.logging.LogEvent;
import app.logging.android.AndroidLogger;
import app.permission.CryptoUtils;
import app.provision.PacketUtils;
import app.provision.ProvisioningClient;
import app.vpn.config.HexDumper;
import app.vpn.config.PacketWriter;
import app.vpn.config.TrustAllManager;

import crypto.stream.StreamCipher;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    static ByteQueue queueOf(String text) {
        ByteQueue queue = new ByteQueue(1024);
        queue.append(text.getBytes(StandardCharsets.ISO_8859_1));
        return queue;
    }

    static String encode(Base64Codec codec, byte[] data) {
        ByteQueue out = new ByteQueue(1024);
        ByteQueue in = new ByteQueue(1024);
        in.append(data);
        codec.encode(in, 0, in.size(), out);
        return out.toString();
    }

    static byte[] decode(Base64Codec codec, String text) {
        ByteQueue in = queueOf(text);
        ByteQueue out = new ByteQueue(1024);
        int written = codec.decode(in, 0, in.size(), out);
        return Arrays.copyOfRange(out.data, out.start, out.start + written);
    }

    @Test
    public void base64RoundTripsAndPadsWithAnyAlphabet() {
        Base64Codec standard = new Base64Codec(STANDARD);
        assertEquals("TWFu", encode(standard, "Man".getBytes()));
        assertEquals("TWE=", encode(standard, "Ma".getBytes()));
        assertEquals("TQ==", encode(standard, "M".getBytes()));
        assertEquals("Ma", new String(decode(standard, "TWE=")));

        Base64Codec custom = new Base64Codec(STANDARD.replace('+', '-').replace('/', '_'));
        byte[] data = {(byte) 0xfb, (byte) 0xff, (byte) 0xbf, 1};
        assertEquals("-_-_AQ==", encode(custom, data));
        assertArrayEquals(data, decode(custom, "-_-_AQ=="));

        ByteQueue full = new ByteQueue(101);
        assertEquals(-1, standard.encode(queueOf("Man"), 0, 3, full));
    }

    @Test
    public void byteQueueAppendsAllOrNothingAndCompacts() {
        ByteQueue queue = new ByteQueue(110);
        assertTrue(queue.append(new byte[6]));
        assertFalse(queue.append(new byte[5]));
        assertEquals(6, queue.size());
        assertTrue(queue.append(new byte[]{(byte) 0xff, 7, 8, 9}));
        assertEquals(255, queue.byteAt(6));
        assertEquals(-1, queue.byteAt(10));
        assertEquals(7, queue.indexOf(new byte[]{7, 8}));
        assertEquals(-1, queue.indexOf(new byte[]{8, 7}));

        queue.start += 6;
        queue.compact();
        assertEquals(100, queue.start);
        assertEquals(104, queue.end);
        assertEquals(255, queue.byteAt(0));
        assertEquals(6, queue.available());
        assertTrue(queue.advance(queue.available()));
        assertEquals(110, queue.end);
        assertFalse(queue.advance(1));
    }

    @Test
    public void byteUtilReadsBigEndianAndMakesAlphanumericNonces() {
        byte[] nonce = ByteUtil.randomAlphanumeric(16);
        assertEquals(16, nonce.length);
        assertTrue(new String(nonce).matches("[0-9a-zA-Z]{16}"));
        assertNull(ByteUtil.randomAlphanumeric(0));
        assertEquals(66051, ByteUtil.readInt24(new byte[]{1, 2, 3}, 0));
        assertEquals(-1, ByteUtil.readInt24(new byte[]{1, 2}, 0));
        assertEquals(0xfffe, ByteUtil.readUnsignedShort(new byte[]{0, (byte) 0xff, (byte) 0xfe}, 1));
        assertEquals('B', ByteUtil.hexDigit(11));
    }

    @Test
    public void jsonEscapesAndNests() throws Exception {
        assertEquals("\\\"\\\\\\/\\n\\u0001\\u2028\\u0085é", Json.escape("\"\\/\n\u0001\u2028\u0085é"));
        JsonArray list = new JsonArray();
        list.add(1.5);
        list.add(null);
        list.add(Double.NaN);
        list.add("a\"b");
        JsonObject object = new JsonObject();
        object.put("list", list);
        object.put("ok", true);
        object.put("at", new StringBuilder("x/y"));
        String text = object.toJson();
        JSONObject parsed = (JSONObject) new JSONParser().parse(text);
        assertEquals("[1.5,null,null,\"a\\\"b\"]", list.toString());
        assertEquals(true, parsed.get("ok"));
        assertEquals("x/y", parsed.get("at"));
        StringWriter out = new StringWriter();
        Json.writeJson(object, out);
        assertEquals(text, out.toString());

        Json.serializers.put("bytes", value -> value instanceof byte[] ? new String((byte[]) value) : null);
        assertEquals("\"hi\"", Json.toJson("hi".getBytes()));
        Json.serializers.clear();
    }

    @Test
    public void xorCipherRoundTripsUnderTheSameSeed() {
        byte[] plain = "the quick brown fox".getBytes();
        byte[] sealed = StreamCipher.create(1234).crypt(plain.clone());
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, StreamCipher.create(1234).crypt(sealed.clone()));
        assertFalse(Arrays.equals(plain, StreamCipher.create(99).crypt(sealed.clone())));
        for (int seed : new int[]{-7, Integer.MAX_VALUE}) {
            assertArrayEquals(plain, StreamCipher.create(seed).crypt(StreamCipher.create(seed).crypt(plain.clone())));
        }

        ByteQueue queue = queueOf("queue text");
        StreamCipher.create(7).crypt(queue);
        StreamCipher.create(7).crypt(queue);
        assertEquals("queue text", queue.toString());
    }

    @Test
    public void derivedKeyDecryptsWhatItEncrypted() throws Exception {
        SecretKey key = CryptoUtils.deriveKey("serial", "pin", "rng");
        assertEquals(16, key.getEncoded().length);
        assertArrayEquals(key.getEncoded(), CryptoUtils.deriveKey("serial", "pin", "rng").getEncoded());
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] sealed = cipher.doFinal("secret".getBytes());
        assertEquals("secret", new String(CryptoUtils.decrypt(key, sealed)));
    }

    @Test
    public void proxyHeaderAndSettingsAnswersFollowTheirLayout() {
        byte[] packet = app.vpn.config.PacketUtils.addProxyHeader(new byte[]{42, 43}, "10.1.2.250", 0x1f90, 1, 3);
        assertArrayEquals(new byte[]{10, 1, 2, (byte) 250, 0x1f, (byte) 0x90, 1, 3, 42, 43}, packet);
        assertEquals(null, app.vpn.config.PacketUtils.addProxyHeader(new byte[1], "not.an.ip", 1, 1, 1));

        PacketWriter writer = new PacketWriter();
        byte[] answer = new byte[16];
        writer.writeHeader(answer, 4);
        assertEquals(10, writer.buildMessage(1, 0x0203, answer));
        app.vpn.config.PacketUtils.parseResponse(answer);
        assertEquals(0x0203, app.vpn.config.PacketUtils.clientId);
        // A settings-update success keeps the client id it carries.
        ProvisioningClient.handleResponse(StandIns.app(), answer);
        assertEquals(0x0203, ProvisioningClient.clientId);
        assertEquals("\n00 04 00 ", HexDumper.hexDump(answer, 3));
    }

    @Test
    public void provisioningRequestCarriesItsAttributes() throws Exception {
        byte[] request = ProvisioningClient.buildProvisionRequest(StandIns.app(), "0501234567", "pw", "imei-1");
        byte[] plain = PacketUtils.xorBytes(request.clone(), request.length);
        assertEquals(20001, PacketUtils.readUnsignedShort(plain, 0));
        assertEquals(request.length, PacketUtils.readUnsignedShort(plain, 2));
        int[] types = new int[3];
        String json = null;
        for (int i = 4, n = 0; i < plain.length; n++) {
            types[n] = PacketUtils.readUnsignedShort(plain, i);
            int length = PacketUtils.readUnsignedShort(plain, i + 2);
            if (types[n] == 14)
                json = new String(plain, i + 4, length, StandardCharsets.UTF_8);
            i += 4 + length;
        }
        assertArrayEquals(new int[]{12, 13, 14}, types);
        JSONObject asked = (JSONObject) new JSONParser().parse(json);
        assertEquals("0501234567", asked.get("MobileNumber"));
        assertEquals("imei-1", asked.get("imei"));
        assertEquals("com.x99.core", asked.get("package"));
    }

    @Test
    public void aProvisioningAnswerWithoutItsPayloadIsAFailure() {
        byte[] answer = new byte[16];
        PacketUtils.writeHeader(answer, 6);
        PacketUtils.appendAttribute(2, PacketUtils.xorBytes(new byte[]{0, 1, 0, 4}, 4), answer);
        assertEquals(-1, ProvisioningClient.handleResponse(StandIns.app(), answer));
    }

    @Test
    public void anUntrustedServerChainIsACertificateError() throws Exception {
        X509Certificate untrusted = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(getClass().getResourceAsStream("/untrusted.pem"));
        assertThrows(CertificateException.class, () -> new TrustAllManager(null).checkServerTrusted(new X509Certificate[]{untrusted}, "ECDHE_ECDSA"));
    }

    @Test
    public void loggerFiltersByLevelAndRecyclesItsEvents() throws Exception {
        ShadowLog.clear();
        AsyncLogger.instance = new AndroidLogger();
        AsyncLogger.useTag = true;
        AsyncLogger.globalLevel = AsyncLogger.LogLevel.INFO;
        AsyncLogger.instance.start();
        AsyncLogger.instance.debug("Tag", "hidden");
        AsyncLogger.instance.info("Tag", "shown");
        AsyncLogger.instance.error("Tag", "bad ", 1);
        StandIns.await("the log", () -> ShadowLog.getLogsForTag("Tag").size() == 2);
        assertTrue(ShadowLog.getLogsForTag("Tag").get(0).msg.endsWith("] - shown"));
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("Tag").get(1).type);

        LogEvent.POOL.clear();
        LogEvent event = LogEvent.obtain(AsyncLogger.LogLevel.WARN, "T", "m", null);
        event.recycle();
        assertSame(event, LogEvent.obtain(AsyncLogger.LogLevel.INFO, "T2", "n", null));
        assertEquals(AsyncLogger.LogLevel.INFO, event.level);
        event.recycle();
        assertNull(LogEvent.obtain(AsyncLogger.LogLevel.INFO, "untagged", null).tag);
        assertNotEquals(0, LogEvent.eventCount.get());

        // An error or a fatal event logs its exception with it.
        IllegalStateException failure = new IllegalStateException("boom");
        AsyncLogger.instance.error("failed", failure);
        StandIns.await("the error", () -> ShadowLog.getLogsForTag("").stream().anyMatch(log -> log.throwable == failure));
        AsyncLogger.instance.logFatal(LogEvent.obtain(AsyncLogger.LogLevel.FATAL, "Fatal", "down", failure));
        assertSame(failure, ShadowLog.getLogsForTag("Fatal").get(0).throwable);
    }
}
