/*
 * Stand-in for the bio server (TOPS) that BioServerManager posts to at topsUrl + "/bioDevice/serviceRequest.do".
 * The real server can't be had; this one runs on loopback only (127.0.0.1), keeps the registered pattern data in
 * memory and answers the requests BioServerManager sends: regist, authenticate, change (+ confirm), change
 * verify, lock status, registration status and deregist (release). Point BioServerManager.SetTopsUrl(...) at
 * getUrl(). Run alone: java ... com.dalleria.bioserver.BioServerStandIn [port]
 */
package com.dalleria.bioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Answers: {"resultCode": "0000" | error code, "resultMsg": text, "resultData": JSON text (lock status)}.
 * Error codes: 2001 not registered, 2002 bio data does not match (counted), 2003 locked, 2004 no pending change,
 * 9999 request it can't read. The request context (deviceId, keyId, bioData, oldBioData, keyIds, trId, siteId,
 * svcId, aaid) is read from the request JSON's top level or from its first member holding a JSON object; the
 * command from "command", or, where the command is empty, from the fields the request carries.
 */
public class BioServerStandIn {
    public static final String PATH = "/bioDevice/serviceRequest.do";

    /** One registration: the pattern data of a key on a device, and its failure count. */
    static final class Entry {
        String bioData;
        int failCount;
        String pendingBioData;
        String pendingTrId;
    }

    private final Map<String, Entry> entries = new HashMap<String, Entry>();
    private final int allowedFails;
    private HttpServer server;

    public BioServerStandIn(int allowedFails) {
        this.allowedFails = allowedFails;
    }

    /** Starts on 127.0.0.1 (port 0: any free port). */
    public synchronized BioServerStandIn start(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext(PATH, this::handle);
        this.server.start();
        return this;
    }

    public synchronized void stop() {
        if (this.server != null) {
            this.server.stop(0);
            this.server = null;
        }
    }

    /** The topsUrl to give BioServerManager.SetTopsUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "";
        } else {
            answer = answer(read(exchange.getRequestBody())).toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The answer to one request body. */
    synchronized JSONObject answer(String body) {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return result("9999", "request is not JSON", null);
        }
        JSONObject context = request;
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            Object value = request.opt(keys.next());
            if (value instanceof JSONObject) {
                context = (JSONObject) value;
                break;
            }
        }
        String command = request.optString("command");
        if (command.isEmpty()) {
            command = commandOf(context);
        }
        String deviceId = context.optString("deviceId");
        String keyId = context.optString("keyId");
        switch (command) {
            case "requestServiceRegist": {
                String bioData = context.optString("bioData");
                if (keyId.isEmpty() || bioData.isEmpty()) {
                    return result("9999", "keyId and bioData are needed", null);
                }
                Entry entry = new Entry();
                entry.bioData = bioData;
                this.entries.put(deviceId + "/" + keyId, entry);
                return result("0000", "registered", null);
            }
            case "requestServiceAuth":
            case "requestServiceVerify":
                return verify(this.entries.get(deviceId + "/" + keyId), context.optString("bioData"));
            case "requestServiceChange": {
                Entry entry = this.entries.get(deviceId + "/" + keyId);
                JSONObject checked = verify(entry, context.optString("oldBioData"));
                if (!"0000".equals(checked.optString("resultCode"))) {
                    return checked;
                }
                entry.pendingBioData = context.optString("bioData");
                entry.pendingTrId = context.optString("trId");
                return result("0000", "change accepted, waiting for confirm", null);
            }
            case "requestServiceChangeConfirm": {
                String trId = context.optString("trId");
                for (Entry entry : this.entries.values()) {
                    if (entry.pendingTrId != null && entry.pendingTrId.equals(trId)) {
                        entry.bioData = entry.pendingBioData;
                        entry.pendingBioData = null;
                        entry.pendingTrId = null;
                        entry.failCount = 0;
                        return result("0000", "changed", null);
                    }
                }
                return result("2004", "no pending change for this transaction", null);
            }
            case "requestServiceChkLockSts": {
                Entry entry = this.entries.get(deviceId + "/" + keyId);
                if (entry == null) {
                    return result("2001", "not registered", null);
                }
                return result("0000", "lock status", lockStatus(entry));
            }
            case "requestServiceRegStatus":
                return this.entries.containsKey(deviceId + "/" + keyId)
                        ? result("0000", "registered", null) : result("2001", "not registered", null);
            case "requestServiceRelease": {
                JSONArray keyIds = context.optJSONArray("keyIds");
                int removed = 0;
                for (int i = 0; keyIds != null && i < keyIds.length(); i++) {
                    if (this.entries.remove(deviceId + "/" + keyIds.optString(i)) != null) {
                        removed++;
                    }
                }
                return removed > 0 ? result("0000", "released " + removed, null) : result("2001", "not registered", null);
            }
            default:
                return result("9999", "unknown request", null);
        }
    }

    /** The command a request with an empty "command" stands for, from the fields it carries. */
    private static String commandOf(JSONObject context) {
        if (context.has("keyIds")) {
            return "requestServiceRelease";
        }
        if (context.has("oldBioData")) {
            return "requestServiceChange";
        }
        if (context.has("bioData")) {
            if (context.has("siteId") || context.has("svcId")) {
                return "requestServiceVerify";
            }
            return context.has("aaid") ? "requestServiceAuth" : "requestServiceRegist";
        }
        if (context.has("keyId")) {
            return "requestServiceChkLockSts";
        }
        return context.has("trId") ? "requestServiceChangeConfirm" : "";
    }

    private JSONObject verify(Entry entry, String bioData) {
        if (entry == null) {
            return result("2001", "not registered", null);
        }
        if (entry.failCount >= this.allowedFails) {
            return result("2003", "locked", lockStatus(entry));
        }
        if (!entry.bioData.equals(bioData)) {
            entry.failCount++;
            return result(entry.failCount >= this.allowedFails ? "2003" : "2002",
                    "bio data does not match", lockStatus(entry));
        }
        entry.failCount = 0;
        return result("0000", "verified", null);
    }

    private JSONObject lockStatus(Entry entry) {
        JSONObject status = new JSONObject();
        try {
            status.put("localFailAllowCnt", this.allowedFails);
            status.put("localFailCnt", entry.failCount);
            status.put("lockStatus", entry.failCount >= this.allowedFails ? 1 : 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return status;
    }

    private static JSONObject result(String code, String message, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", code);
            result.put("resultMsg", message);
            if (data != null) {
                result.put("resultData", data.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
