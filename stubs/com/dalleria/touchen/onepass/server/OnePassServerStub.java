package com.dalleria.touchen.onepass.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OnePass FIDO/auth server that ServerConfig and the page's svcUrl name (no such server can be had).
 * Runs on loopback only. It speaks the paths and JSON the SDK and the OnePass JS interface send:
 * <ul>
 * <li>{@code /interfBiz/processRequest.do}: requestServiceRegist / Release / Auth / InitDevice / InitAuthnr open a
 * transaction and answer its trId; trResultConfirm is acknowledged.</li>
 * <li>{@code /} (the base URL): bizReqCheck answers the job list of a transaction (Reg, Dereg or Auth); an empty or
 * unknown trId gets an error.</li>
 * <li>{@code /fido/deviceUaf/processUafRequest.do}: GetUAFRequest (op Reg/Auth/Dereg, context with the trID)
 * answers a FIDO UAF request with a fresh challenge (ReturnUAFRequest).</li>
 * <li>{@code /fido/deviceUaf/processUafResponse.do}: SendUAFResponse: the UAF response is checked (transaction,
 * final challenge, TLV assertion; registration keys kept, authentication signatures verified against them) and
 * answered with a ServerResponse status.</li>
 * <li>{@code /interfDeviceBiz/processRequest.do}: the device's deregistration report.</li>
 * </ul>
 * Start it with {@code new OnePassServerStub(0, aaids...).start()} and point the page's svcUrl at {@link #getBaseUrl()}.
 */
public class OnePassServerStub {
    public static final String RESULT_OK = "000";
    public static final String RESULT_UNKNOWN_TRANSACTION = "9004";
    public static final String RESULT_BAD_REQUEST = "9001";

    private static final int UAF_OK = 1200;
    private static final int UAF_BAD_REQUEST = 1400;
    private static final int UAF_UNAUTHORIZED = 1401;
    private static final int UAF_NOT_FOUND = 1404;
    private static final int UAF_UNKNOWN_KEYID = 1481;
    private static final int UAF_REQUEST_INVALID = 1491;
    private static final int UAF_UNACCEPTABLE_ALGORITHM = 1495;

    private static final int TAG_REG_ASSERTION = 0x3E01;
    private static final int TAG_AUTH_ASSERTION = 0x3E02;
    private static final int TAG_KRD = 0x3E03;
    private static final int TAG_SIGNED_DATA = 0x3E04;
    private static final int TAG_ATTESTATION_BASIC_FULL = 0x3E07;
    private static final int TAG_ATTESTATION_BASIC_SURROGATE = 0x3E08;
    private static final int TAG_SIGNATURE = 0x2E06;
    private static final int TAG_KEYID = 0x2E09;
    private static final int TAG_FINAL_CHALLENGE = 0x2E0A;
    private static final int TAG_AAID = 0x2E0B;
    private static final int TAG_PUB_KEY = 0x2E0C;
    private static final int TAG_ASSERTION_INFO = 0x2E0E;
    private static final int TAG_ATTESTATION_CERT = 0x2E05;

    /** a transaction opened by a service request */
    static final class Transaction {
        final String trId;
        final String job;
        final String bizReqType;
        final String deviceId;
        String challenge;
        String appId;
        int status = -1;

        Transaction(String trId, String job, String bizReqType, String deviceId) {
            this.trId = trId;
            this.job = job;
            this.bizReqType = bizReqType;
            this.deviceId = deviceId;
        }
    }

    /** a registered authenticator key */
    static final class Key {
        final String aaid;
        final String keyId;
        final byte[] publicKey;
        final int publicKeyEncoding;
        final int signatureAlgorithm;

        Key(String aaid, String keyId, byte[] publicKey, int publicKeyEncoding, int signatureAlgorithm) {
            this.aaid = aaid;
            this.keyId = keyId;
            this.publicKey = publicKey;
            this.publicKeyEncoding = publicKeyEncoding;
            this.signatureAlgorithm = signatureAlgorithm;
        }
    }

    private final HttpServer server;
    private final String[] acceptedAaids;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Transaction> transactions = new HashMap<>();
    private final Map<String, List<Key>> keysByDevice = new HashMap<>();
    private final List<String> requestLog = new ArrayList<>();

    public OnePassServerStub(int port, String... acceptedAaids) throws IOException {
        this.acceptedAaids = acceptedAaids;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** the paths and commands received, in order ("path command") */
    public synchronized List<String> getRequestLog() {
        return new ArrayList<>(requestLog);
    }

    public synchronized Transaction getTransaction(String trId) {
        return transactions.get(trId);
    }

    public synchronized List<Key> getKeys(String deviceId) {
        List<Key> keys = keysByDevice.get(deviceId);
        return keys == null ? new ArrayList<>() : new ArrayList<>(keys);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject request = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            answer = dispatch(exchange.getRequestURI().getPath(), request).toString();
        } catch (RuntimeException e) {
            answer = bizResult(RESULT_BAD_REQUEST, "bad request: " + e.getMessage(), new JsonObject()).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized JsonObject dispatch(String path, JsonObject request) {
        String command = string(request, "command");
        requestLog.add(path + " " + (command == null ? string(request, "op") : command));
        switch (path) {
            case "/interfBiz/processRequest.do":
                return serviceRequest(command, request);
            case "/":
            case "":
                return jobList(request);
            case "/fido/deviceUaf/processUafRequest.do":
                return uafRequest(request);
            case "/fido/deviceUaf/processUafResponse.do":
                return uafResponse(request);
            case "/interfDeviceBiz/processRequest.do":
                return deviceReport(request);
            default:
                return bizResult(RESULT_BAD_REQUEST, "unsupported path " + path, new JsonObject());
        }
    }

    /* ---------------- service requests (the page / JS interface) ---------------- */

    private JsonObject serviceRequest(String command, JsonObject request) {
        if (command == null) {
            return bizResult(RESULT_BAD_REQUEST, "no command", new JsonObject());
        }
        String job;
        String bizReqType;
        switch (command) {
            case "requestServiceRegist":
            case "requestServiceInitDevice":
            case "requestServiceInitAuthnr":
                job = "Reg";
                bizReqType = "1";
                break;
            case "requestServiceRelease":
                job = "Dereg";
                bizReqType = "2";
                break;
            case "requestServiceAuth":
                job = "Auth";
                bizReqType = "3";
                break;
            case "trResultConfirm":
                return bizResult(RESULT_OK, "confirmed", new JsonObject());
            default:
                return bizResult(RESULT_BAD_REQUEST, "unknown command " + command, new JsonObject());
        }
        String deviceId = string(request, "deviceId");
        if ("Auth".equals(job) || "Dereg".equals(job)) {
            if (getKeys(deviceId).isEmpty()) {
                return bizResult("101", "not registered", new JsonObject());
            }
        }
        Transaction transaction = new Transaction(newId(), job, bizReqType, deviceId);
        transaction.appId = string(request, "appId");
        transactions.put(transaction.trId, transaction);
        JsonObject data = new JsonObject();
        data.addProperty("trId", transaction.trId);
        return bizResult(RESULT_OK, "accepted", data);
    }

    /* ---------------- job list (bizReqCheck) ---------------- */

    private JsonObject jobList(JsonObject request) {
        String trId = string(request, "trId");
        Transaction transaction = trId == null ? null : transactions.get(trId);
        if (transaction == null) {
            return bizResult(RESULT_UNKNOWN_TRANSACTION, "unknown transaction", new JsonObject());
        }
        JsonObject job = new JsonObject();
        job.addProperty("job", transaction.job);
        job.addProperty("order", 1);
        JsonArray jobs = new JsonArray();
        jobs.add(job);
        JsonObject data = new JsonObject();
        data.addProperty("bizReqType", transaction.bizReqType);
        data.add("jobList", jobs);
        return bizResult(RESULT_OK, "job list", data);
    }

    /* ---------------- UAF request ---------------- */

    private JsonObject uafRequest(JsonObject request) {
        String op = string(request, "op");
        Transaction transaction = transactionOf(request);
        if (transaction == null) {
            return returnUafRequest(op, UAF_NOT_FOUND, null);
        }
        if (op == null || !op.equals(transaction.job)) {
            return returnUafRequest(op, UAF_BAD_REQUEST, null);
        }
        JsonObject header = new JsonObject();
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        header.add("upv", upv);
        header.addProperty("op", op);
        if (transaction.appId != null) {
            header.addProperty("appID", transaction.appId);
        }
        header.addProperty("serverData", transaction.trId);
        JsonObject message = new JsonObject();
        message.add("header", header);
        List<Key> keys = getKeys(transaction.deviceId);
        if ("Dereg".equals(op)) {
            JsonArray authenticators = new JsonArray();
            for (Key key : keys) {
                JsonObject authenticator = new JsonObject();
                authenticator.addProperty("aaid", key.aaid);
                authenticator.addProperty("keyID", key.keyId);
                authenticators.add(authenticator);
            }
            message.add("authenticators", authenticators);
        } else {
            transaction.challenge = b64url(randomBytes(32));
            message.addProperty("challenge", transaction.challenge);
            if ("Reg".equals(op)) {
                message.addProperty("username", transaction.deviceId == null ? "device" : transaction.deviceId);
            }
            message.add("policy", policy("Auth".equals(op) ? keys : null));
        }
        JsonArray protocolMessage = new JsonArray();
        protocolMessage.add(message);
        JsonObject uafMessage = new JsonObject();
        uafMessage.addProperty("uafProtocolMessage", protocolMessage.toString());
        return returnUafRequest(op, UAF_OK, uafMessage.toString());
    }

    private JsonObject policy(List<Key> keys) {
        JsonArray accepted = new JsonArray();
        if (keys != null) {
            for (Key key : keys) {
                JsonObject criteria = new JsonObject();
                criteria.add("aaid", stringArray(key.aaid));
                criteria.add("keyIDs", stringArray(key.keyId));
                JsonArray set = new JsonArray();
                set.add(criteria);
                accepted.add(set);
            }
        } else {
            JsonObject criteria = new JsonObject();
            criteria.add("aaid", stringArray(acceptedAaids));
            JsonArray set = new JsonArray();
            set.add(criteria);
            accepted.add(set);
        }
        JsonObject policy = new JsonObject();
        policy.add("accepted", accepted);
        return policy;
    }

    private static JsonObject returnUafRequest(String op, int statusCode, String uafRequest) {
        JsonObject answer = new JsonObject();
        answer.addProperty("op", op);
        answer.addProperty("statusCode", statusCode);
        answer.addProperty("lifetimeMillis", 60000L);
        if (uafRequest != null) {
            answer.addProperty("uafRequest", uafRequest);
        }
        return answer;
    }

    /* ---------------- UAF response ---------------- */

    private JsonObject uafResponse(JsonObject request) {
        String protocolMessage = string(request, "uafResponse");
        if (protocolMessage == null) {
            return serverResponse(UAF_BAD_REQUEST, "no UAF response");
        }
        JsonObject response;
        try {
            response = JsonParser.parseString(protocolMessage).getAsJsonArray().get(0).getAsJsonObject();
        } catch (RuntimeException e) {
            return serverResponse(UAF_REQUEST_INVALID, "UAF response is not a message array");
        }
        JsonObject header = response.getAsJsonObject("header");
        String op = header == null ? null : string(header, "op");
        String trId = header == null ? null : string(header, "serverData");
        Transaction transaction = trId == null ? null : transactions.get(trId);
        if (transaction == null || !transaction.job.equals(op)) {
            return serverResponse(UAF_NOT_FOUND, "unknown transaction");
        }
        String fcParams = string(response, "fcParams");
        if (fcParams == null) {
            return serverResponse(UAF_REQUEST_INVALID, "no fcParams");
        }
        JsonObject finalChallenge = JsonParser.parseString(new String(unb64url(fcParams), StandardCharsets.UTF_8)).getAsJsonObject();
        if (transaction.challenge == null || !transaction.challenge.equals(string(finalChallenge, "challenge"))) {
            return serverResponse(UAF_UNAUTHORIZED, "challenge mismatch");
        }
        JsonArray assertions = response.getAsJsonArray("assertions");
        if (assertions == null || assertions.size() == 0) {
            return serverResponse(UAF_REQUEST_INVALID, "no assertion");
        }
        byte[] assertion = unb64url(string(assertions.get(0).getAsJsonObject(), "assertion"));
        byte[] fcHash = sha256(fcParams.getBytes(StandardCharsets.UTF_8));
        int status = "Reg".equals(op) ? checkRegistration(transaction, assertion, fcHash)
                : checkAuthentication(transaction, assertion, fcHash);
        transaction.status = status;
        transaction.challenge = null;
        return serverResponse(status, status == UAF_OK ? "OK" : "rejected");
    }

    private int checkRegistration(Transaction transaction, byte[] assertion, byte[] fcHash) {
        Map<Integer, byte[]> outer = tlv(assertion, 0, assertion.length);
        byte[] regAssertion = outer.get(TAG_REG_ASSERTION);
        if (regAssertion == null) {
            return UAF_REQUEST_INVALID;
        }
        Map<Integer, byte[]> parts = tlv(regAssertion, 0, regAssertion.length);
        byte[] krd = parts.get(TAG_KRD);
        if (krd == null) {
            return UAF_REQUEST_INVALID;
        }
        Map<Integer, byte[]> fields = tlv(krd, 0, krd.length);
        byte[] info = fields.get(TAG_ASSERTION_INFO);
        if (!Arrays.equals(fcHash, fields.get(TAG_FINAL_CHALLENGE)) || info == null || info.length < 7
                || fields.get(TAG_KEYID) == null || fields.get(TAG_PUB_KEY) == null || fields.get(TAG_AAID) == null) {
            return UAF_UNAUTHORIZED;
        }
        int signatureAlgorithm = u16(info, 3);
        int publicKeyEncoding = u16(info, 5);
        byte[] krdWithHeader = withHeader(TAG_KRD, krd);
        byte[] attestation = parts.get(TAG_ATTESTATION_BASIC_SURROGATE);
        try {
            if (attestation != null) {
                PublicKey key = publicKey(fields.get(TAG_PUB_KEY), publicKeyEncoding);
                if (!verify(key, signatureAlgorithm, krdWithHeader, tlv(attestation, 0, attestation.length).get(TAG_SIGNATURE))) {
                    return UAF_UNAUTHORIZED;
                }
            } else if ((attestation = parts.get(TAG_ATTESTATION_BASIC_FULL)) != null) {
                Map<Integer, byte[]> basic = tlv(attestation, 0, attestation.length);
                java.security.cert.Certificate cert = java.security.cert.CertificateFactory.getInstance("X.509")
                        .generateCertificate(new java.io.ByteArrayInputStream(basic.get(TAG_ATTESTATION_CERT)));
                if (!verify(cert.getPublicKey(), signatureAlgorithm, krdWithHeader, basic.get(TAG_SIGNATURE))) {
                    return UAF_UNAUTHORIZED;
                }
            } else {
                return UAF_REQUEST_INVALID;
            }
        } catch (UnsupportedOperationException e) {
            return UAF_UNACCEPTABLE_ALGORITHM;
        } catch (Exception e) {
            return UAF_UNAUTHORIZED;
        }
        List<Key> keys = keysByDevice.computeIfAbsent(transaction.deviceId, k -> new ArrayList<>());
        keys.add(new Key(new String(fields.get(TAG_AAID), StandardCharsets.US_ASCII), b64url(fields.get(TAG_KEYID)),
                fields.get(TAG_PUB_KEY), publicKeyEncoding, signatureAlgorithm));
        return UAF_OK;
    }

    private int checkAuthentication(Transaction transaction, byte[] assertion, byte[] fcHash) {
        Map<Integer, byte[]> outer = tlv(assertion, 0, assertion.length);
        byte[] authAssertion = outer.get(TAG_AUTH_ASSERTION);
        if (authAssertion == null) {
            return UAF_REQUEST_INVALID;
        }
        Map<Integer, byte[]> parts = tlv(authAssertion, 0, authAssertion.length);
        byte[] signedData = parts.get(TAG_SIGNED_DATA);
        byte[] signature = parts.get(TAG_SIGNATURE);
        if (signedData == null || signature == null) {
            return UAF_REQUEST_INVALID;
        }
        Map<Integer, byte[]> fields = tlv(signedData, 0, signedData.length);
        if (!Arrays.equals(fcHash, fields.get(TAG_FINAL_CHALLENGE))) {
            return UAF_UNAUTHORIZED;
        }
        String keyId = fields.get(TAG_KEYID) == null ? null : b64url(fields.get(TAG_KEYID));
        Key key = null;
        for (Key candidate : getKeys(transaction.deviceId)) {
            if (candidate.keyId.equals(keyId)) {
                key = candidate;
            }
        }
        if (key == null) {
            return UAF_UNKNOWN_KEYID;
        }
        try {
            return verify(publicKey(key.publicKey, key.publicKeyEncoding), key.signatureAlgorithm,
                    withHeader(TAG_SIGNED_DATA, signedData), signature) ? UAF_OK : UAF_UNAUTHORIZED;
        } catch (UnsupportedOperationException e) {
            return UAF_UNACCEPTABLE_ALGORITHM;
        } catch (Exception e) {
            return UAF_UNAUTHORIZED;
        }
    }

    private static JsonObject serverResponse(int statusCode, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", statusCode);
        answer.addProperty("description", description);
        return answer;
    }

    /* ---------------- device report (deregistration done) ---------------- */

    private JsonObject deviceReport(JsonObject request) {
        Transaction transaction = transactionOf(request);
        if (transaction == null) {
            return bizResult(RESULT_UNKNOWN_TRANSACTION, "unknown transaction", new JsonObject());
        }
        if ("Dereg".equals(transaction.job)) {
            keysByDevice.remove(transaction.deviceId);
            transaction.status = UAF_OK;
        }
        return bizResult(RESULT_OK, "reported", new JsonObject());
    }

    /* ---------------- helpers ---------------- */

    /** the transaction named by trId, or by the trID of a UAF request's rpContext */
    private Transaction transactionOf(JsonObject request) {
        String trId = string(request, "trId");
        String context = string(request, "context");
        if (trId == null && context != null) {
            JsonObject uafContext = JsonParser.parseString(context).getAsJsonObject();
            String rpContext = string(uafContext, "rpContext");
            if (rpContext != null) {
                trId = string(JsonParser.parseString(rpContext).getAsJsonObject(), "trID");
            }
        }
        return trId == null ? null : transactions.get(trId);
    }

    private static JsonObject bizResult(String code, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", code);
        answer.addProperty("resultMsg", message);
        answer.add("resultData", data);
        return answer;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonArray stringArray(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private String newId() {
        return new BigInteger(1, randomBytes(16)).toString(16);
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    static String b64url(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    static byte[] unb64url(String data) {
        return Base64.getUrlDecoder().decode(data);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** UAF TLV: 2-byte little-endian tag and length */
    static Map<Integer, byte[]> tlv(byte[] data, int offset, int end) {
        Map<Integer, byte[]> values = new HashMap<>();
        while (offset + 4 <= end) {
            int tag = u16(data, offset);
            int length = u16(data, offset + 2);
            if (offset + 4 + length > end) {
                throw new IllegalArgumentException("TLV length past the end");
            }
            values.put(tag, Arrays.copyOfRange(data, offset + 4, offset + 4 + length));
            offset += 4 + length;
        }
        return values;
    }

    private static int u16(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }

    private static byte[] withHeader(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag & 0xff);
        out.write((tag >> 8) & 0xff);
        out.write(value.length & 0xff);
        out.write((value.length >> 8) & 0xff);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /** UAF public key encodings: 0x100 ECC X9.62 raw, 0x101 ECC DER, 0x102 RSA 2048 raw, 0x103 RSA DER */
    private static PublicKey publicKey(byte[] encoded, int encoding) throws Exception {
        switch (encoding) {
            case 0x100: {
                AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
                parameters.init(new ECGenParameterSpec("secp256r1"));
                ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
                ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(encoded, 1, 33)),
                        new BigInteger(1, Arrays.copyOfRange(encoded, 33, 65)));
                return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
            }
            case 0x101:
                return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
            case 0x102:
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                        new BigInteger(1, Arrays.copyOfRange(encoded, 0, 256)),
                        new BigInteger(1, Arrays.copyOfRange(encoded, 256, encoded.length))));
            case 0x103:
                return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            default:
                throw new UnsupportedOperationException("public key encoding " + encoding);
        }
    }

    /** UAF signature algorithms: 1/2 ECDSA P-256 SHA-256 raw/DER, 3/4 RSASSA-PSS SHA-256, 8/9 RSA PKCS#1 SHA-256 */
    private static boolean verify(PublicKey key, int algorithm, byte[] data, byte[] signature) throws Exception {
        Signature verifier;
        switch (algorithm) {
            case 1:
                signature = rawToDer(signature);
                // fall through
            case 2:
                verifier = Signature.getInstance("SHA256withECDSA");
                break;
            case 3:
            case 4:
                verifier = Signature.getInstance("RSASSA-PSS");
                verifier.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
                break;
            case 8:
            case 9:
                verifier = Signature.getInstance("SHA256withRSA");
                break;
            default:
                throw new UnsupportedOperationException("signature algorithm " + algorithm);
        }
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(signature);
    }

    private static byte[] rawToDer(byte[] raw) {
        byte[] r = new BigInteger(1, Arrays.copyOfRange(raw, 0, raw.length / 2)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, raw.length / 2, raw.length)).toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        out.write(4 + r.length + s.length);
        out.write(0x02);
        out.write(r.length);
        out.write(r, 0, r.length);
        out.write(0x02);
        out.write(s.length);
        out.write(s, 0, s.length);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** runs the stand-in on loopback: java ... OnePassServerStub [port] [aaid ...] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        OnePassServerStub stub = new OnePassServerStub(port, args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0]);
        stub.start();
        System.out.println("OnePass server stand-in at " + stub.getBaseUrl());
    }
}
