// A stand-in for the garage app's backend server, used by the tests and for trying the app.
// It answers the app's JSON POSTs to /api (SELECT, INSERT, UPDATE, SELECTINSERT, QUERY) on a
// MariaDB database, and stores invoice PDFs posted to /pdf and serves them back with GET.
// Run it with no arguments to serve until killed; "add-account NAME CONTACT TYPE USERNAME
// PASSWORD" adds one login (TYPE "Partners" or "Workers") and exits.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class BackendServer {

    // Answer codes. Callers test error.equals("0") or error.contains("0"), so no failure has a 0.
    static final String OK = "0", WRONG_KEY = "1", SQL_ERROR = "2", BAD_REQUEST = "3", ROW_EXISTS = "4";

    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]+");
    private static final Pattern PDF_NAME = Pattern.compile("[A-Za-z0-9-]+\\.pdf");
    private static final Set<String> NOT_COLUMNS = Set.of("API_KEY", "Action", "TableName");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final String dbUrl, dbUser, dbPassword, apiKey;
    private final Path pdfDir;
    private HttpServer http;
    private ExecutorService pool;

    private BackendServer() {
        dbUrl = System.getProperty("garage.db.url", "jdbc:mariadb://localhost:3306/garage");
        dbUser = System.getProperty("garage.db.user", "garage");
        dbPassword = System.getProperty("garage.db.password", "garage");
        apiKey = System.getProperty("garage.apikey", "TM-GARAGE-2020");
        pdfDir = Paths.get(System.getProperty("garage.pdf.dir", "target/invoices"));
    }

    /** Reads the garage.* properties, applies schema.sql and serves on 127.0.0.1. */
    public static BackendServer start() throws IOException, SQLException {
        BackendServer s = new BackendServer();
        s.applySchema();
        Files.createDirectories(s.pdfDir);
        int port = Integer.getInteger("garage.port", 8765);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/api", s::api);
        s.http.createContext("/pdf", s::pdf);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    /** The port served on (the one asked for, or the one picked when garage.port is 0). */
    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            BackendServer s = start();
            Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
            System.out.println("garage backend stand-in on http://127.0.0.1:" + s.port() + "/ (api, pdf)");
        } else if (args.length == 6 && args[0].equals("add-account")
                && (args[3].equals("Partners") || args[3].equals("Workers"))) {
            BackendServer s = new BackendServer();
            s.applySchema();
            try (Connection c = s.connect(); PreparedStatement st = c.prepareStatement(
                    "INSERT INTO account (ACC_NAME, ACC_CONTACT, ACC_TYPE, ACC_USERNAME, ACC_PASSWORD) VALUES (?,?,?,?,?)")) {
                for (int i = 1; i <= 5; i++) st.setString(i, args[i]);
                st.executeUpdate();
            }
            System.out.println("account " + args[4] + " (" + args[3] + ") added");
        } else {
            System.err.println("usage: BackendServer                      serve until killed\n"
                    + "       BackendServer add-account NAME CONTACT Partners|Workers USERNAME PASSWORD");
            System.exit(2);
        }
    }

    // ---- database ----

    private Connection connect() throws SQLException {
        Connection c = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
        try (Statement st = c.createStatement()) {
            // Not strict, as older MySQL servers: the app sends '' for some numeric columns
            // (e.g. the EGR price of a new Petrol make), which then becomes 0 instead of an error.
            st.execute("SET SESSION sql_mode = 'NO_ENGINE_SUBSTITUTION'");
        }
        return c;
    }

    private void applySchema() throws IOException, SQLException {
        String sql;
        Path file = Paths.get("stubs/server/schema.sql");
        if (Files.exists(file)) {
            sql = Files.readString(file);
        } else {
            try (InputStream in = BackendServer.class.getResourceAsStream("/schema.sql")) {
                if (in == null) throw new IOException("schema.sql not found (stubs/server/schema.sql or classpath /schema.sql)");
                sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        sql = sql.replaceAll("(?m)^\\s*--.*$", "");
        try (Connection c = connect(); Statement st = c.createStatement()) {
            for (String s : sql.split(";\\s*(\\r?\\n|$)")) {
                if (!s.isBlank()) st.execute(s);
            }
        }
    }

    // ---- /api ----

    private void api(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            answer = answerApi(ex);
        } catch (RuntimeException e) {
            answer = fail(BAD_REQUEST, String.valueOf(e.getMessage()));
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answerApi(HttpExchange ex) throws IOException {
        Map<String, String> p = readBody(ex);
        if (p == null) return fail(BAD_REQUEST, "expected a JSON object posted");
        if (!apiKey.equals(p.get("API_KEY"))) return fail(WRONG_KEY, "wrong API_KEY");
        String action = p.getOrDefault("Action", ""), table = p.get("TableName");
        try (Connection c = connect()) {
            switch (action) {
                case "SELECT": {
                    String fields = p.get("Fields"), cond = p.get("Conditions");
                    if (fields == null || cond == null || !tableList(table)) return fail(BAD_REQUEST, "SELECT needs Fields, TableName and Conditions");
                    try (Statement st = c.createStatement()) {
                        return ok(rows(st.executeQuery("SELECT " + fields + " FROM " + table + " WHERE " + trimSql(cond))));
                    }
                }
                case "INSERT": {
                    Map<String, String> cols = columns(p, Set.of());
                    if (!name(table) || cols == null) return fail(BAD_REQUEST, "INSERT needs TableName and columns");
                    insert(c, table, cols);
                    return ok(null);
                }
                case "UPDATE": {
                    String cond = p.get("Conditions");
                    Map<String, String> cols = columns(p, Set.of("Conditions"));
                    if (!name(table) || cols == null || cond == null) return fail(BAD_REQUEST, "UPDATE needs TableName, Conditions and columns");
                    List<String> sets = new ArrayList<>();
                    for (String k : cols.keySet()) sets.add("`" + k + "` = ?");
                    try (PreparedStatement st = c.prepareStatement("UPDATE `" + table + "` SET " + String.join(", ", sets) + " WHERE " + trimSql(cond))) {
                        bind(st, cols.values());
                        st.executeUpdate();
                    }
                    return ok(null);
                }
                case "SELECTINSERT": synchronized (this) { // the check and the insert as one step
                    String field = p.get("CheckField"), value = p.get("CheckFieldValue");
                    Map<String, String> cols = columns(p, Set.of("CheckField", "CheckFieldValue"));
                    if (!name(table) || cols == null || (field != null && (!name(field) || value == null)))
                        return fail(BAD_REQUEST, "SELECTINSERT needs TableName, columns, and CheckField with CheckFieldValue");
                    if (field != null) {
                        try (Statement st = c.createStatement();
                             ResultSet rs = st.executeQuery("SELECT 1 FROM `" + table + "` WHERE `" + field + "` = " + trimSql(value) + " LIMIT 1")) {
                            if (rs.next()) return fail(ROW_EXISTS, "a row with that " + field + " exists");
                        }
                    } else {
                        List<String> same = new ArrayList<>();
                        for (String k : cols.keySet()) same.add("`" + k + "` <=> ?");
                        try (PreparedStatement st = c.prepareStatement("SELECT 1 FROM `" + table + "` WHERE " + String.join(" AND ", same) + " LIMIT 1")) {
                            bind(st, cols.values());
                            try (ResultSet rs = st.executeQuery()) {
                                if (rs.next()) return ok(null);
                            }
                        }
                    }
                    insert(c, table, cols);
                    return ok(null);
                }
                case "QUERY": {
                    String q = p.get("QUERY");
                    if (q == null) return fail(BAD_REQUEST, "QUERY needs QUERY");
                    try (Statement st = c.createStatement()) {
                        return ok(st.execute(trimSql(q)) ? rows(st.getResultSet()) : null);
                    }
                }
                default:
                    return fail(BAD_REQUEST, "unknown Action '" + action + "'");
            }
        } catch (SQLException e) {
            System.err.println("SQL error (" + action + "): " + e.getMessage());
            return fail(SQL_ERROR, e.getMessage());
        }
    }

    /** The body as name -> text (numbers as written, null as null), or null if not a JSON object. */
    private static Map<String, String> readBody(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) return null;
        JsonElement body;
        try {
            body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
        if (!body.isJsonObject()) return null;
        Map<String, String> p = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return p;
    }

    /** Every key but the request's own ones and those in skip, or null if one is no column name or none is left. */
    private static Map<String, String> columns(Map<String, String> p, Set<String> skip) {
        Map<String, String> cols = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (NOT_COLUMNS.contains(e.getKey()) || skip.contains(e.getKey())) continue;
            if (!name(e.getKey())) return null;
            cols.put(e.getKey(), e.getValue());
        }
        return cols.isEmpty() ? null : cols;
    }

    private static void insert(Connection c, String table, Map<String, String> cols) throws SQLException {
        String names = "`" + String.join("`, `", cols.keySet()) + "`";
        String marks = String.join(", ", java.util.Collections.nCopies(cols.size(), "?"));
        try (PreparedStatement st = c.prepareStatement("INSERT INTO `" + table + "` (" + names + ") VALUES (" + marks + ")")) {
            bind(st, cols.values());
            st.executeUpdate();
        }
    }

    private static void bind(PreparedStatement st, Iterable<String> values) throws SQLException {
        int i = 1;
        for (String v : values) st.setString(i++, v);
    }

    /** Rows as {"0":{column:value,...},"1":...} in order, every value a string or null. */
    private static JsonObject rows(ResultSet rs) throws SQLException {
        JsonObject data = new JsonObject();
        try (rs) {
            ResultSetMetaData md = rs.getMetaData();
            for (int n = 0; rs.next(); n++) {
                JsonObject row = new JsonObject();
                // a later column of the same name wins, as with the joined tables' CUST_CONTACT
                for (int i = 1; i <= md.getColumnCount(); i++) row.addProperty(md.getColumnLabel(i), rs.getString(i));
                data.add(String.valueOf(n), row);
            }
        }
        return data;
    }

    private static boolean name(String s) {
        return s != null && NAME.matcher(s).matches();
    }

    private static boolean tableList(String s) {
        if (s == null) return false;
        for (String t : s.split(",", -1)) if (!name(t.trim())) return false;
        return true;
    }

    /** Drops a trailing ";" (the app ends some SQL with one) and surrounding blanks. */
    private static String trimSql(String sql) {
        return sql.replaceAll("[\\s;]+$", "").trim();
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", OK);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("message", message);
        o.add("data", new JsonObject());
        return o;
    }

    // ---- /pdf ----

    private void pdf(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/pdf/")) {
            String file = path.substring("/pdf/".length());
            Path f = pdfDir.resolve(file);
            if (PDF_NAME.matcher(file).matches() && Files.isRegularFile(f)) {
                send(ex, 200, "application/pdf", Files.readAllBytes(f));
            } else {
                send(ex, 404, "text/plain", "no such invoice\n".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        JsonObject answer = new JsonObject();
        Map<String, String> p = path.equals("/pdf") ? readBody(ex) : null;
        byte[] pdf = null;
        if (p != null && apiKey.equals(p.get("API_KEY")) && p.get("INVOICE") != null) {
            try {
                pdf = Base64.getMimeDecoder().decode(p.get("INVOICE"));
            } catch (IllegalArgumentException e) {
                pdf = null;
            }
        }
        if (p != null && !apiKey.equals(p.get("API_KEY"))) {
            answer = fail(WRONG_KEY, "wrong API_KEY");
        } else if (pdf == null || pdf.length == 0) {
            answer = fail(BAD_REQUEST, "expected {API_KEY, INVOICE: base64 PDF} posted to /pdf");
        } else {
            String name = UUID.randomUUID() + ".pdf";
            Files.write(pdfDir.resolve(name), pdf);
            answer.addProperty("error", OK);
            answer.addProperty("url", "http://127.0.0.1:" + port() + "/pdf/" + name);
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (var out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
