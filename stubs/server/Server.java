// Stand-in for the app's server, written for running the app and its tests on this machine.
// It answers the requests the app's callers make (HttpHelper, AmrComServerAuthenticate,
// UpdateData, SyncAdapter, UploadUtility, FileUtility) from a runtime copy of stubs/server/data
// and of the app's bundled lists (src/main/res/raw/listitem_*.xml).
// Start with: bash stubs/server/run.sh   (JDK 17 only, no libraries)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Server {
    /** Service path the app is configured with (strings.xml http_servicePath); HttpHelper.buildUrl. */
    static final String SERVICE_PATH = "/ghl/api";
    /** SyncAdapter.updateDocs builds this path on the host alone, without the service path. */
    static final String DOCS_PATH = "/ghldata/documents/";
    /** Values set in MyApplication.onCreate and sent by HttpHelper.addCredentials / addAppAuth. */
    static final String APP_USER = "AsopApplication", APP_PASSWORD = "YOUR_PASSWORD";
    static final String APP_ID = "YOUR_APP_ID", API_KEY = "YOUR_API_KEY";
    static final char[] STORE_PASSWORD = "changeit".toCharArray();
    /** SyncAdapter pulls a server-only trip only when its version is above 1,000,000. */
    static final int SERVER_VERSION_BASE = 1_000_000;

    static Path seed, lists, run;
    static final SecureRandom RANDOM = new SecureRandom();

    record Res(int status, String type, byte[] body) {}

    public static void main(String[] args) throws Exception {
        Path home = Files.exists(Path.of("stubs/server/Server.java")) ? Path.of("stubs/server") : Path.of(".");
        int port = Integer.parseInt(args.length > 0 ? args[0] : setting("server.port", "SERVER_PORT", "443"));
        Path keystore = Path.of(setting("server.keystore", "SERVER_KEYSTORE", home.resolve("keys/server.p12").toString()));
        seed = Path.of(setting("server.data", "SERVER_DATA", home.resolve("data").toString()));
        lists = Path.of(setting("server.lists", "SERVER_LISTS", home.resolve("../../src/main/res/raw").toString()));
        run = Path.of(setting("server.run", "SERVER_RUN", home.resolve("run").toString()));
        copySeed();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, STORE_PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Server::handle);
        server.start();
        System.out.println("Listening on https://localhost:" + port + SERVICE_PATH + " (data " + run.toAbsolutePath() + ")");
    }

    static String setting(String property, String env, String fallback) {
        String v = System.getProperty(property);
        if (v == null) v = System.getenv(env);
        return v != null ? v : fallback;
    }

    /**
     * Copies seed files that the runtime folder does not have yet; existing runtime files are kept.
     * The lists start as the app's bundled ones (run/lists/listitem_*.xml), so a list changed in
     * run/lists differs from what a new install holds.
     */
    static void copySeed() throws IOException {
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                copyIfMissing(f, run.resolve(seed.relativize(f).toString()));
            }
        }
        try (Stream<Path> files = Files.list(lists)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.getFileName().toString().matches("listitem_[a-z0-9_]+\\.xml"))::iterator) {
                copyIfMissing(f, run.resolve("lists").resolve(f.getFileName().toString()));
            }
        }
        Files.createDirectories(run.resolve("trips"));
    }

    static void copyIfMissing(Path from, Path to) throws IOException {
        if (!Files.exists(to)) {
            Files.createDirectories(to.getParent());
            Files.copy(from, to);
        }
    }

    // ---------------------------------------------------------------- dispatch

    static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    // a repeated name keeps its last value
                    query.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        }

        String q(String name) { return query.get(name); }

        /** For values the app encodes itself before appendQueryParameter encodes them again. */
        String q2(String name) { String v = query.get(name); return v == null ? null : decode(v); }

        /** A field of the form-encoded POST body: login and changePassword send the password there. */
        String form(String name) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) return decode(pair.substring(eq + 1));
            }
            return null;
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
    }

    static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req(ex);
            if (!appAuthorized(r)) {
                res = status(401);
            } else {
                synchronized (Server.class) { res = route(r); }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = text(500, e.toString());
        }
        // only the path is logged: the query may carry tokens
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + res.status);
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
        boolean noBody = res.body == null || res.body.length == 0 || res.status == 304;
        ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
        if (!noBody) try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
        ex.close();
    }

    /** HttpHelper.getConnection sends Basic credentials (https only) and the app-id / api-key headers. */
    static boolean appAuthorized(Req r) {
        String expected = "Basic " + Base64.getEncoder().encodeToString((APP_USER + ":" + APP_PASSWORD).getBytes(StandardCharsets.UTF_8));
        return expected.equals(r.header("Authorization")) && APP_ID.equals(r.header("app-id")) && API_KEY.equals(r.header("api-key"));
    }

    static Res route(Req r) throws Exception {
        if (r.path.startsWith(DOCS_PATH)) return serveFile(run.resolve("documents"), r.path.substring(DOCS_PATH.length()));
        if (!r.path.startsWith(SERVICE_PATH + "/")) return status(404);
        switch (r.path.substring(SERVICE_PATH.length())) {
            case "/login": return login(r);
            case "/checkAuth": return user(r) != null ? text(200, "OK") : status(401);
            case "/requestResetPassword": return requestResetPassword(r);
            case "/changePassword": return changePassword(r);
            case "/getAppVersion": return text(200, Files.readString(run.resolve("version.txt")).trim() + "\n");
            case "/getApp": return serveFile(run, "app.apk");
            case "/pullList": return pullList(r);
            case "/saveTrip": return storeTrip(r, false);
            case "/submitTrip": return storeTrip(r, true);
            case "/deleteTrip": return deleteTrip(r);
            case "/emailTrip": return emailTrip(r);
            case "/pullTrip": return pullTrip(r);
            case "/pullTripSyncList": return pullTripSyncList(r);
            case "/getTripDocuments": return getTripDocuments(r);
            case "/PutDocument": return putDocument(r);
            default: return status(404);
        }
    }

    // ---------------------------------------------------------------- accounts

    static List<Map<String, String>> users() throws IOException {
        List<Map<String, String>> users = new ArrayList<>();
        for (Object o : (List<?>) new Json(Files.readString(run.resolve("users.json"))).value()) {
            Map<String, String> u = new LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> u.put((String) k, v == null ? null : v.toString()));
            users.add(u);
        }
        return users;
    }

    static void saveUsers(List<Map<String, String>> users) throws IOException {
        StringBuilder b = new StringBuilder("[\n");
        for (int i = 0; i < users.size(); i++) b.append("  ").append(json(users.get(i))).append(i + 1 < users.size() ? ",\n" : "\n");
        Files.writeString(run.resolve("users.json"), b.append("]\n").toString());
    }

    static Map<String, String> findUser(List<Map<String, String>> users, String name) {
        if (name == null) return null;
        for (Map<String, String> u : users)
            if (name.equalsIgnoreCase(u.get("email")) || name.equalsIgnoreCase(u.get("loginName"))) return u;
        return null;
    }

    static Properties tokens() throws IOException {
        Properties p = new Properties();
        Path f = run.resolve("tokens.properties");
        if (Files.exists(f)) try (InputStream in = Files.newInputStream(f)) { p.load(in); }
        return p;
    }

    static String issueToken(Map<String, String> u) throws IOException {
        String token = randomHex(16);
        Properties p = tokens();
        p.setProperty(token, u.get("email"));
        try (OutputStream out = Files.newOutputStream(run.resolve("tokens.properties"))) { p.store(out, "issued auth tokens"); }
        return token;
    }

    /** The signed-in user, from the "authtoken" header HttpHelper.getConnection sets; null if none or unknown. */
    static Map<String, String> user(Req r) throws IOException {
        String token = r.header("authtoken");
        if (token == null || token.isEmpty()) return null;
        return findUser(users(), tokens().getProperty(token));
    }

    /** Fields of AuthAccount, by their Gson names. */
    static Res account(Map<String, String> u, String token) {
        Map<String, String> a = new LinkedHashMap<>();
        for (String k : new String[]{"profileType", "firstName", "lastName", "loginName", "email", "phone", "profileUid"}) a.put(k, u.get(k));
        a.put("authToken", token);
        return new Res(200, "application/json; charset=utf-8", json(a).getBytes(StandardCharsets.UTF_8));
    }

    static Res login(Req r) throws IOException {
        Map<String, String> u = findUser(users(), r.q("email"));
        String pass = r.form("pass");
        if (u == null || pass == null || !pass.equalsIgnoreCase(u.get("passwordMd5"))) return status(401);
        return account(u, issueToken(u));
    }

    /** The reset link goes to run/outbox (no mail here); AuthenticatorActivity.handleUrl reads username and token from it. */
    static Res requestResetPassword(Req r) throws IOException {
        List<Map<String, String>> users = users();
        Map<String, String> u = findUser(users, r.q("email"));
        if (u == null) return status(404);
        String token = randomHex(16);
        u.put("resetToken", token);
        saveUsers(users);
        String link = "https://" + r.header("Host") + "/resetpassword?username=" + u.get("loginName") + "&token=" + token;
        outbox("reset-" + u.get("profileUid"), "To: " + u.get("email") + "\nSubject: Password reset\n\n" + link + "\n");
        System.out.println("Password reset link for " + u.get("email") + ": " + link);
        return text(200, "sent");
    }

    static Res changePassword(Req r) throws IOException {
        List<Map<String, String>> users = users();
        Map<String, String> u = findUser(users, r.q("email"));
        if (u == null) return status(404);
        String token = r.q("token"), pass = r.form("pass");
        if (token == null || !token.equals(u.get("resetToken")) || pass == null || !pass.matches("[0-9a-fA-F]{32}")) return status(401);
        u.put("passwordMd5", pass.toLowerCase(Locale.ROOT));
        u.remove("resetToken");
        saveUsers(users);
        return account(u, issueToken(u));
    }

    // ---------------------------------------------------------------- lists

    /**
     * UpdateData / SyncAdapter: 200 with the ImportList XML carrying its signature (the MD5 of the list file),
     * 304 when the app sends that signature. Type ListItem_Species reads run/lists/listitem_species.xml.
     */
    static Res pullList(Req r) throws Exception {
        String type = r.q("type");
        if (type == null || !type.matches("[A-Za-z0-9_]+")) return status(404);
        Path f = run.resolve("lists").resolve(type.toLowerCase(Locale.ROOT) + ".xml");
        if (!Files.isRegularFile(f)) return status(404);
        byte[] raw = Files.readAllBytes(f);
        String signature = md5(raw);
        if (signature.equalsIgnoreCase(r.q("signature"))) return status(304);
        Document d = parse(raw);
        d.getDocumentElement().setAttribute("signature", signature);
        return xml(d, false);
    }

    // ---------------------------------------------------------------- trips

    /** The posted trip's root element (Simple XML of Trip: &lt;trip uid=".." skipperUid=".."&gt;), or null if unreadable. */
    static Element parseTrip(byte[] body) {
        try {
            Element t = parse(body).getDocumentElement();
            return t.getNodeName().equalsIgnoreCase("trip") && t.getAttribute("uid").matches("[A-Za-z0-9_.-]+") ? t : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Skippers reach their own trips only (Trip.skipperUid = profileUid); IPHC, validator and observer profiles reach all. */
    static boolean canAccess(Map<String, String> u, String skipperUid) {
        return !"Skipper".equals(u.get("profileType")) || skipperUid == null || u.get("profileUid").equals(skipperUid);
    }

    static Properties meta(String uid) throws IOException {
        Properties p = new Properties();
        Path f = run.resolve("trips").resolve(uid + ".properties");
        if (Files.exists(f)) try (InputStream in = Files.newInputStream(f)) { p.load(in); }
        return p;
    }

    static void saveMeta(String uid, Properties p) throws IOException {
        p.setProperty("updated", Long.toString(System.currentTimeMillis()));
        try (OutputStream out = Files.newOutputStream(run.resolve("trips").resolve(uid + ".properties"))) { p.store(out, "trip " + uid); }
    }

    static int nextVersion(Properties meta) {
        return Math.max(SERVER_VERSION_BASE, Integer.parseInt(meta.getProperty("version", "0"))) + 1;
    }

    /** UploadUtility.SendTripToServer: body = new version; 304 once submitted; 403 other skipper; 400 unreadable. */
    static Res storeTrip(Req r, boolean submit) throws IOException {
        Map<String, String> u = user(r);
        if (u == null) return status(401);
        Element t = parseTrip(r.body);
        if (t == null) return text(400, "trip unreadable");
        String uid = t.getAttribute("uid");
        Properties meta = meta(uid);
        if (!canAccess(u, t.getAttribute("skipperUid")) || !canAccess(u, meta.getProperty("skipperUid"))) return status(403);
        if (Boolean.parseBoolean(meta.getProperty("submitted"))) return status(304);
        int version = nextVersion(meta);
        Files.write(run.resolve("trips").resolve(uid + ".xml"), r.body);
        meta.setProperty("version", Integer.toString(version));
        meta.setProperty("skipperUid", t.getAttribute("skipperUid"));
        meta.setProperty("deleted", "false");
        if (submit) meta.setProperty("submitted", "true");
        saveMeta(uid, meta);
        return text(200, version + "\n");
    }

    /** UploadUtility.DeleteTripOnServer: 404 unknown (or already deleted), 403, 304 once submitted. */
    static Res deleteTrip(Req r) throws IOException {
        Map<String, String> u = user(r);
        if (u == null) return status(401);
        Element t = parseTrip(r.body);
        if (t == null) return text(400, "trip unreadable");
        String uid = t.getAttribute("uid");
        Properties meta = meta(uid);
        if (meta.isEmpty() || Boolean.parseBoolean(meta.getProperty("deleted"))) return status(404);
        if (!canAccess(u, meta.getProperty("skipperUid"))) return status(403);
        if (Boolean.parseBoolean(meta.getProperty("submitted"))) return status(304);
        int version = nextVersion(meta);
        meta.setProperty("version", Integer.toString(version));
        meta.setProperty("deleted", "true");
        saveMeta(uid, meta);
        return text(200, version + "\n");
    }

    /** Sends (to run/outbox) the posted trip; answers an EmailProcessingResponse. basic=true leaves the trip XML out. */
    static Res emailTrip(Req r) throws Exception {
        Map<String, String> u = user(r);
        if (u == null) return status(401);
        Element t = parseTrip(r.body);
        if (t == null) return text(400, "trip unreadable");
        if (!canAccess(u, t.getAttribute("skipperUid"))) return status(403);
        List<String> to = new ArrayList<>();
        for (String a : (r.q("emailList") == null ? "" : r.q("emailList")).split("[,;\\s]+")) if (a.contains("@")) to.add(a);
        if (to.isEmpty()) return text(400, "no email address given");
        boolean basic = Boolean.parseBoolean(r.q("basic"));
        String subject = "Trip " + t.getAttribute("workOrder") + " (" + t.getAttribute("uid") + ")";
        outbox("trip-" + t.getAttribute("uid"), "From: " + u.get("email") + "\nTo: " + String.join(", ", to) + "\nSubject: " + subject
                + "\n\n" + (basic ? "Trip summary only." : new String(r.body, StandardCharsets.UTF_8)) + "\n");

        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = d.createElement("EmailProcessingResponse");
        d.appendChild(root);
        String[][] fields = {{"Subject", subject}, {"Body", subject + " was emailed to " + String.join(", ", to) + "."}, {"IsSuccessful", "true"}};
        for (String[] f : fields) root.appendChild(d.createElement(f[0])).setTextContent(f[1]);
        // no hail is issued by an email; "0" reads as no number, and an empty element would not read as a required one
        String tripNumber = t.getAttribute("tripNumber").isEmpty() ? "0" : t.getAttribute("tripNumber");
        String[][] cdata = {{"HailNumber", "0"}, {"HailNumberCombo", "0"}, {"TripNumber", tripNumber}};
        for (String[] f : cdata) root.appendChild(d.createElement(f[0])).appendChild(d.createCDATASection(f[1]));
        return xml(d);
    }

    /** UploadUtility.LoadTripFromServer: the stored trip XML. */
    static Res pullTrip(Req r) throws IOException {
        Map<String, String> u = user(r);
        if (u == null) return status(401);
        String uid = r.q("uid");
        if (uid == null || !uid.matches("[A-Za-z0-9_.-]+")) return status(404);
        Properties meta = meta(uid);
        if (meta.isEmpty() || Boolean.parseBoolean(meta.getProperty("deleted"))) return status(404);
        if (!canAccess(u, meta.getProperty("skipperUid"))) return status(403);
        return new Res(200, "application/xml; charset=utf-8", Files.readAllBytes(run.resolve("trips").resolve(uid + ".xml")));
    }

    /** Stored trips the user can reach, as uid -> meta, in uid order. */
    static Map<String, Properties> trips(Map<String, String> u) throws IOException {
        Map<String, Properties> trips = new LinkedHashMap<>();
        try (Stream<Path> files = Files.list(run.resolve("trips"))) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                String name = f.getFileName().toString();
                if (!name.endsWith(".properties")) continue;
                String uid = name.substring(0, name.length() - ".properties".length());
                Properties meta = meta(uid);
                if (canAccess(u, meta.getProperty("skipperUid"))) trips.put(uid, meta);
            }
        }
        return trips;
    }

    /**
     * SyncAdapter.syncTrips: an ImportList whose items have uid = trip uid and display "hash~date~version" or "deleted";
     * hash is the MD5 of the stored trip XML (as the app's Trip hash is of its own), date reads with Utility.parseDate.
     */
    static Res pullTripSyncList(Req r) throws Exception {
        Map<String, String> u = user(r);
        if (u == null) return status(401);
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element items = (Element) d.appendChild(d.createElement("importList")).appendChild(d.createElement("listItems"));
        for (Map.Entry<String, Properties> e : trips(u).entrySet()) {
            Properties meta = e.getValue();
            String display = Boolean.parseBoolean(meta.getProperty("deleted")) ? "deleted"
                    : md5(Files.readAllBytes(run.resolve("trips").resolve(e.getKey() + ".xml")))
                      + "~" + appDate(new Date(Long.parseLong(meta.getProperty("updated", "0")))) + "~" + meta.getProperty("version");
            Element item = (Element) items.appendChild(d.createElement("listItem"));
            item.setAttribute("uid", e.getKey());
            item.setAttribute("display", display);
            item.setAttribute("type", "SyncTrips");
        }
        return xml(d);
    }

    /**
     * SyncAdapter.updateTripDocs: a TripDocumentList with one tripDocument (uid of its own) per reachable, not deleted trip that has
     * files in run/documents/&lt;tripUid&gt;/ (put there by /PutDocument with folder = trip uid).
     */
    static Res getTripDocuments(Req r) throws Exception {
        Map<String, String> u = user(r);
        if (u == null) return status(401);
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element list = (Element) d.appendChild(d.createElement("tripDocumentList")).appendChild(d.createElement("tripDocuments"));
        for (Map.Entry<String, Properties> e : trips(u).entrySet()) {
            Path folder = run.resolve("documents").resolve(e.getKey());
            if (Boolean.parseBoolean(e.getValue().getProperty("deleted")) || !Files.isDirectory(folder)) continue;
            Element trip = parse(Files.readAllBytes(run.resolve("trips").resolve(e.getKey() + ".xml"))).getDocumentElement();
            Element td = (Element) list.appendChild(d.createElement("tripDocument"));
            td.setAttribute("skipperUid", trip.getAttribute("skipperUid"));
            td.setAttribute("workOrder", trip.getAttribute("workOrder"));
            // the app keys stored entities by uid alone: the record's own, the same on every sync
            td.setAttribute("uid", UUID.nameUUIDFromBytes(("tripDocument/" + e.getKey()).getBytes(StandardCharsets.UTF_8)).toString());
            for (String a : new String[]{"vesselUid", "tripNumber", "fin"})
                if (trip.hasAttribute(a)) td.setAttribute(a, trip.getAttribute(a));
            // the trip holds its dates in the app's format; TripDocumentList reads Simple XML's own
            for (String a : new String[]{"submittedDate", "createDate"}) {
                Date date = readAppDate(trip.getAttribute(a));
                if (date != null) td.setAttribute(a, simpleDate(date));
            }
            Element docs = (Element) td.appendChild(d.createElement("documents"));
            try (Stream<Path> files = Files.list(folder)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    String name = f.getFileName().toString();
                    Element doc = (Element) docs.appendChild(d.createElement("document"));
                    doc.setAttribute("uid", e.getKey() + "/" + name);
                    doc.setAttribute("name", name);
                    doc.setAttribute("url", "https://" + r.header("Host") + DOCS_PATH + e.getKey() + "/" + name);
                    doc.setAttribute("path", "tripdocuments/" + e.getKey() + "/");
                    doc.setAttribute("modifyDate", simpleDate(new Date(Files.getLastModifiedTime(f).toMillis())));
                    doc.setAttribute("length", Long.toString(Files.size(f)));
                }
            }
        }
        return xml(d);
    }

    /** FileUtility.uploadFile: the raw file as POST body, fileName and folder in the query. Only 200 counts as uploaded. */
    static Res putDocument(Req r) throws IOException {
        String fileName = r.q2("fileName"), folder = r.q2("folder");
        if (fileName == null || fileName.isBlank()) return text(400, "fileName missing");
        Path root = run.resolve("documents").toAbsolutePath().normalize();
        Path dir = root.resolve((folder == null ? "" : folder).replaceAll("^[/\\\\]+", "")).normalize();
        if (!dir.startsWith(root)) return text(400, "bad folder");
        Files.createDirectories(dir);
        Files.write(dir.resolve(Path.of(fileName).getFileName()), r.body);
        return text(200, "OK");
    }

    // ---------------------------------------------------------------- helpers

    static Res serveFile(Path base, String relative) throws IOException {
        Path root = base.toAbsolutePath().normalize(), f = root.resolve(relative).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) return status(404);
        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".txt") ? "text/plain"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Res(200, type, Files.readAllBytes(f));
    }

    static void outbox(String name, String content) throws IOException {
        Files.createDirectories(run.resolve("outbox"));
        Files.writeString(run.resolve("outbox").resolve(System.currentTimeMillis() + "-" + name + ".txt"), content);
    }

    static Res status(int code) { return new Res(code, null, null); }

    static Res text(int code, String s) { return new Res(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    static Res xml(Document d) throws Exception { return xml(d, true); }

    static Res xml(Document d, boolean indent) throws Exception {
        var tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
        StringWriter w = new StringWriter();
        tf.transform(new DOMSource(d), new StreamResult(w));
        return new Res(200, "application/xml; charset=utf-8", w.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Document parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** The app's date format (amrbase DateTransform): the entities' XML and Utility.parseDate. */
    static final String APP_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    static String appDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat(APP_DATE, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** null when the text is empty or not in the app's format. */
    static Date readAppDate(String text) {
        try {
            return new SimpleDateFormat(APP_DATE, Locale.US).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** Simple XML's own full date format, for XML the app reads with a plain Persister (TripDocumentList). */
    static String simpleDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String json(Map<String, String> m) {
        StringBuilder b = new StringBuilder("{");
        m.forEach((k, v) -> b.append(b.length() > 1 ? ", " : "").append(quote(k)).append(": ").append(v == null ? "null" : quote(v)));
        return b.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Minimal JSON reader: objects, arrays, strings; other literals come back as text (null as null). */
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String literal = s.substring(start, i);
            return literal.equals("null") ? null : literal;
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            char c;
            while ((c = s.charAt(i++)) != '"') {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                switch (c) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(c);
                }
            }
            return b.toString();
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("JSON: expected " + c + " at " + (i - 1));
        }
    }
}
