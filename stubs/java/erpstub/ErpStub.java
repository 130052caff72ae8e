/*
 * Stand-in for the ERP server, which can't be had here. It serves the three JSON-RPC calls that the
 * app makes (/web/session/authenticate, /web/dataset/search_read, /web/dataset/call_kw with
 * "write") over HTTPS with the self-signed keystore erp.p12, from the records in erp-data.json:
 * it checks the password and the session, filters ("=" and "in" terms), orders by id, pages, and
 * writes into the records it holds. product.product records show their template's fields, as the
 * server's inherited models do. Run from the project's root; main() serves on localhost:8069.
 */
package erpstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErpStub implements HttpHandler {

    public static final int PORT = 8069;

    /** The data file's content: "database", "users" and one array of records a model. */
    public final JSONObject data;
    private final Set<String> sessions = new HashSet<String>();
    private final HttpsServer server;

    private ErpStub(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/erp-data.json")), StandardCharsets.UTF_8));
        char[] password = "operpstub".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/erp.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/web/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts serving a fresh copy of the data file on localhost:8069. */
    public static ErpStub start() throws Exception {
        return new ErpStub(PORT);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ERP stand-in on https://localhost:" + PORT);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject params = request.getJSONObject("params");
            String path = exchange.getRequestURI().getPath();
            reply.put("jsonrpc", "2.0");
            reply.put("id", request.opt("id"));
            if (path.equals("/web/session/authenticate")) {
                reply.put("result", authenticate(params));
            } else {
                // Sessions stay in this stub's memory until it stops and never time out, so this
                // error comes only for a session id that no login of this run returned.
                if (!sessions.contains(params.optString("session_id"))) {
                    throw new IllegalStateException("Session expired");
                }
                JSONArray records = data.optJSONArray(params.getString("model"));
                if (records == null) {
                    throw new IllegalArgumentException("Object " + params.getString("model") + " doesn't exist");
                }
                if (path.equals("/web/dataset/search_read")) {
                    reply.put("result", searchRead(params.getString("model"), records, params));
                } else if (path.equals("/web/dataset/call_kw") && params.getString("method").equals("write")) {
                    reply.put("result", write(records, params.getJSONArray("args")));
                } else {
                    throw new IllegalArgumentException("No such call: " + path);
                }
            }
        } catch (Exception e) {
            try {
                reply.remove("result");
                reply.put("error", new JSONObject().put("message", String.valueOf(e.getMessage())));
            } catch (JSONException never) {
                throw new IOException(never);
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject authenticate(JSONObject params) throws JSONException {
        if (!data.getString("database").equals(params.optString("db"))) {
            throw new IllegalArgumentException("Database " + params.optString("db") + " does not exist");
        }
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("login").equals(params.optString("login"))
                    && user.getString("password").equals(params.optString("password"))) {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                // This stub's login reply holds only uid and session_id, where the real server's
                // reply carries more about the user.
                return new JSONObject().put("uid", user.getInt("id")).put("session_id", session);
            }
        }
        throw new SecurityException("Access denied");
    }

    /**
     * Only domain, offset and limit are read: a fields or sort parameter is ignored, so every
     * field of a record comes back and the order is always by id, unlike the real call, which
     * returns just the asked fields and follows sort.
     */
    private JSONObject searchRead(String model, JSONArray records, JSONObject params) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray domain = params.optJSONArray("domain");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (matches(record, domain == null ? new JSONArray() : domain)) {
                found.add(record);
            }
        }
        found.sort(Comparator.comparingLong(record -> record.optLong("id")));
        int offset = Math.min(params.optInt("offset"), found.size());
        int limit = params.optInt("limit");
        int end = limit > 0 ? Math.min(offset + limit, found.size()) : found.size();
        JSONArray page = new JSONArray();
        for (JSONObject record : found.subList(offset, end)) {
            page.put(model.equals("product.product") ? withTemplate(record) : new JSONObject(record.toString()));
        }
        return new JSONObject().put("records", page).put("length", found.size());
    }

    private JSONObject withTemplate(JSONObject product) throws JSONException {
        JSONObject shown = new JSONObject();
        JSONArray templates = data.getJSONArray("product.template");
        for (int i = 0; i < templates.length(); i++) {
            JSONObject template = templates.getJSONObject(i);
            if (key(template.get("id")).equals(key(product.get("product_tmpl_id")))) {
                shown = new JSONObject(template.toString());
            }
        }
        copy(product, shown);
        return shown;
    }

    private static boolean matches(JSONObject record, JSONArray domain) throws JSONException {
        for (int i = 0; i < domain.length(); i++) {
            // Each term must be a three-element array using "=" or "in"; the real domain syntax
            // also has other operators and the "&", "|" and "!" prefixes, which here fail at
            // getJSONArray or reach the unknown-operator throw and come back as an error reply.
            JSONArray term = domain.getJSONArray(i);
            Object value = key(record.opt(term.getString(0)));
            String operator = term.getString(1);
            if (operator.equals("=")) {
                if (!value.equals(key(term.get(2)))) {
                    return false;
                }
            } else if (operator.equals("in")) {
                JSONArray values = term.getJSONArray(2);
                boolean any = false;
                for (int j = 0; j < values.length(); j++) {
                    any |= value.equals(key(values.get(j)));
                }
                if (!any) {
                    return false;
                }
            } else {
                throw new IllegalArgumentException("Unknown operator " + operator);
            }
        }
        return true;
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> fields = from.keys(); fields.hasNext();) {
            String field = fields.next();
            to.put(field, from.get(field));
        }
    }

    /** A many-to-one [id, name] compares by its id, and numbers by their value. */
    private static Object key(Object value) {
        if (value instanceof JSONArray) {
            value = ((JSONArray) value).opt(0);
        }
        return value instanceof Number ? (Object) ((Number) value).longValue() : String.valueOf(value);
    }

    private static boolean write(JSONArray records, JSONArray args) throws JSONException {
        JSONArray ids = args.getJSONArray(0);
        JSONObject values = args.getJSONObject(1);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            for (int j = 0; j < ids.length(); j++) {
                if (key(record.get("id")).equals(key(ids.get(j)))) {
                    copy(values, record);
                }
            }
        }
        return true;
    }
}
