/*
 * Answers HTTP requests on a loopback port from the shared World data. handle reads the query
 * string and any form body into one map, with body values winning, then dispatches on the path to
 * login, the department tree, member lists, position queries, the version check or the package
 * download. Each reply is built whole in memory before its headers are sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the department server, the location server (with the locate module's test
 * endpoints) and the upgrade server: one HTTP server on 127.0.0.1 serving World. The code's URLs
 * stay as they are; the JVM proxy properties set by start() bring every HttpURLConnection request
 * here with its original path.
 */
public class StandInServer implements HttpHandler {

    private static HttpServer server;

    /** Starts the server once and points http.proxyHost/http.proxyPort at it; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new StandInServer());
            server.start();
        }
        int port = server.getAddress().getPort();
        // These JVM-wide properties send HttpURLConnection requests aimed at other hosts through
        // this server. They are set again on every call, even when the server is already running.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = form(x.getRequestURI().getRawQuery());
        q.putAll(form(new String(read(x.getRequestBody()), StandardCharsets.UTF_8)));
        World w = World.get();
        String type = "application/json; charset=UTF-8";
        int code = 200;
        Object out;
        try {
            String[] p = path.split("/");
            JSONObject upgrade = w.upgrade();
            if (path.equals("/api/v1/users/login")) {
                out = login(w, q);
            } else if (path.equals("/api/v1/organizations")) {
                JSONObject d = w.department(number(q.get("companyId")));
                out = d == null ? status(404, "no such company", "") : status(200, "OK", tree(w, d, 0));
            } else if (path.matches("/api/v1/organizations/\\d+/groupmembers")) {
                long gid = Long.parseLong(p[4]);
                out = w.group(gid) == null ? status(404, "no such group", "") : status(200, "OK", users(w, w.members(gid)));
            } else if (path.matches("/api/v1/organizations/\\d+/users")) {
                JSONObject d = w.department(Long.parseLong(p[4]));
                Set<Long> uids = new LinkedHashSet<Long>();
                if (d != null) {
                    collect(w, d, uids);
                }
                out = d == null ? status(404, "no such department", "") : status(200, "OK", users(w, World.array(uids)));
            } else if (path.equals("/GPS/Gid") || path.equals("/GPS/TestGid")) {
                out = gps(w, w.members(number(q.get("gid"))), number(q.get("lastTime")));
            } else if (path.equals("/GPS/Uids") || path.equals("/GPS/TestUids")) {
                out = gps(w, ids(q.get("ids")), number(q.get("lastTime")));
            } else if (path.equals("/CheckVersion.aspx")) {
                type = "text/plain; charset=UTF-8";
                long version = number(q.get("Version"));
                out = version <= 0 ? "Error" : version >= upgrade.getInt("versionCode") ? "Equal"
                        : "http://" + x.getRequestHeaders().getFirst("Host") + "/" + upgrade.getString("file");
            } else if (path.equals("/" + upgrade.getString("file"))) {
                type = "application/vnd.android.package-archive";
                // The package body is the configured number of zero bytes rather than a real
                // archive, so a client can check the download length but cannot install it.
                out = new byte[upgrade.getInt("size")];
            } else {
                code = 404;
                out = "not found";
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e);
        }
        byte[] body = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        OutputStream os = x.getResponseBody();
        os.write(body);
        os.close();
    }

    /** The password comes as the lowercase hex MD5 of the user's password; only consoles (role 3) may log in. */
    private static JSONObject login(World w, Map<String, String> q) throws Exception {
        JSONObject u = w.account(q.get("account"));
        if (u == null || !md5(u.getString("password")).equals(String.valueOf(q.get("password")))) {
            return status(401, "账号或密码错误", "");
        }
        if (u.getInt("role") != number(q.get("role"))) {
            return status(403, "角色错误", "");
        }
        return status(200, "OK", new JSONObject().put("Id", u.getLong("userId")).put("CompanyId", u.getLong("companyId")));
    }

    private static JSONObject status(int code, String message, Object result) throws JSONException {
        return new JSONObject().put("Status", new JSONObject().put("Code", code).put("Message", message)).put("Result", result);
    }

    private static JSONObject tree(World w, JSONObject d, long parentId) throws JSONException {
        JSONArray subs = new JSONArray();
        JSONArray children = d.getJSONArray("departments");
        for (int i = 0; i < children.length(); i++) {
            subs.put(tree(w, children.getJSONObject(i), d.getLong("id")));
        }
        JSONArray groups = new JSONArray();
        for (long gid : World.longs(d.getJSONArray("groups"))) {
            JSONObject g = w.group(gid);
            groups.put(new JSONObject().put("Id", gid).put("Name", g.getString("name")).put("Type", g.getInt("type")).put("TalkLimit", 0));
        }
        return new JSONObject().put("Id", d.getLong("id")).put("Name", d.getString("name")).put("ParentId", parentId)
                .put("SubCompanies", subs).put("Groups", groups);
    }

    private static void collect(World w, JSONObject d, Set<Long> uids) throws JSONException {
        for (long gid : World.longs(d.getJSONArray("groups"))) {
            for (long uid : w.members(gid)) {
                uids.add(uid);
            }
        }
        JSONArray children = d.getJSONArray("departments");
        for (int i = 0; i < children.length(); i++) {
            collect(w, children.getJSONObject(i), uids);
        }
    }

    private static JSONArray users(World w, long[] uids) throws JSONException {
        JSONArray a = new JSONArray();
        for (long uid : uids) {
            JSONObject u = w.user(uid);
            if (u != null) {
                a.put(new JSONObject().put("UserId", uid).put("UserName", u.getString("name")));
            }
        }
        return a;
    }

    /** Positions newer than lastTime; LastTime is the newest time served (or lastTime again). */
    private static JSONObject gps(World w, long[] uids, long lastTime) throws JSONException {
        JSONArray a = new JSONArray();
        long newest = lastTime;
        List<JSONObject> list = w.positions(uids, lastTime);
        for (JSONObject p : list) {
            long time = p.getLong("time");
            newest = Math.max(newest, time);
            a.put(new JSONObject().put("UId", p.getLong("uid")).put("Lat", p.getDouble("lat")).put("Lon", p.getDouble("lon"))
                    .put("Speed", p.getDouble("speed")).put("Direction", p.getDouble("direction"))
                    .put("RTime", String.valueOf(time)).put("ReportTime", "/Date(" + time + ")/"));
        }
        return new JSONObject().put("Result", "ok").put("LastTime", String.valueOf(newest)).put("UsersLatestGps", a);
    }

    private static long[] ids(String s) {
        Set<Long> r = new LinkedHashSet<Long>();
        for (String id : String.valueOf(s).split(",")) {
            long uid = number(id);
            if (uid > 0) {
                r.add(uid);
            }
        }
        return World.array(r);
    }

    /** 0 for a missing or non-numeric value ("", "null"). */
    private static long number(String s) {
        try {
            return Long.parseLong(s.replace("\"", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s != null && s.length() > 0) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
