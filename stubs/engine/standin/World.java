package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the data behind the PTT, department, location and upgrade servers: one in-memory
 * world read from stubs/world.json (or the file named by the system property "world"), shared by
 * the engine shadow and StandInServer. Changes (names, passwords, groups, positions) live until
 * reset().
 */
public class World {

    private static World instance;

    private final JSONObject data;
    private final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> groups = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> departments = new HashMap<Long, JSONObject>();
    private final Map<Long, Set<Long>> contacts = new HashMap<Long, Set<Long>>();
    private final Map<Long, Map<Long, String>> requests = new HashMap<Long, Map<Long, String>>();
    private final Map<Long, JSONObject> positions = new HashMap<Long, JSONObject>();
    private long lastTime;
    private long nextGid = 1000;

    public static synchronized World get() {
        if (instance == null) {
            String path = System.getProperty("world", System.getProperty("user.dir") + "/stubs/world.json");
            try {
                instance = new World(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read world " + path, e);
            }
        }
        return instance;
    }

    /** Drops every change: the next get() reads the file again. */
    public static synchronized void reset() {
        instance = null;
    }

    private World(String json) throws JSONException {
        data = new JSONObject(json);
        JSONArray a = data.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            users.put(a.getJSONObject(i).getLong("uid"), a.getJSONObject(i));
        }
        a = data.getJSONArray("groups");
        for (int i = 0; i < a.length(); i++) {
            groups.put(a.getJSONObject(i).getLong("gid"), a.getJSONObject(i));
        }
        indexDepartments(data.getJSONArray("departments"));
        JSONObject c = data.getJSONObject("contacts");
        for (Iterator<String> it = c.keys(); it.hasNext();) {
            String uid = it.next();
            for (long other : longs(c.getJSONArray(uid))) {
                contacts(Long.parseLong(uid)).add(other);
            }
        }
        JSONObject r = data.getJSONObject("contactRequests");
        for (Iterator<String> it = r.keys(); it.hasNext();) {
            String uid = it.next();
            JSONArray list = r.getJSONArray(uid);
            for (int i = 0; i < list.length(); i++) {
                requests(Long.parseLong(uid)).put(list.getJSONObject(i).getLong("uid"), list.getJSONObject(i).getString("text"));
            }
        }
        a = data.getJSONArray("positions");
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            positions.put(p.getLong("uid"), p);
            lastTime = Math.max(lastTime, p.getLong("time"));
        }
    }

    private void indexDepartments(JSONArray list) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            departments.put(list.getJSONObject(i).getLong("id"), list.getJSONObject(i));
            indexDepartments(list.getJSONObject(i).getJSONArray("departments"));
        }
    }

    static long[] longs(JSONArray a) {
        long[] r = new long[a == null ? 0 : a.length()];
        for (int i = 0; i < r.length; i++) {
            r[i] = a.optLong(i);
        }
        return r;
    }

    static long[] array(Set<Long> s) {
        long[] r = new long[s.size()];
        int i = 0;
        for (long v : s) {
            r[i++] = v;
        }
        return r;
    }

    /** The user entry: uid, account, password, role, name, companyId, userId, online, gid. */
    public synchronized JSONObject user(long uid) {
        return users.get(uid);
    }

    public synchronized JSONObject account(String account) {
        for (JSONObject u : users.values()) {
            if (u.optString("account").equals(account)) {
                return u;
            }
        }
        return null;
    }

    /** Changes one field of a user entry, e.g. set(uid, "name", "...") or set(uid, "online", 3). */
    public synchronized void set(long uid, String key, Object value) {
        try {
            users.get(uid).put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The group entry: gid, name, type, members. */
    public synchronized JSONObject group(long gid) {
        return groups.get(gid);
    }

    public synchronized long[] members(long gid) {
        JSONObject g = groups.get(gid);
        return g == null ? new long[0] : longs(g.optJSONArray("members"));
    }

    /** The groups that list uid as a member, in file order, then the groups added since. */
    public synchronized List<JSONObject> groupsOf(long uid) {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (JSONObject g : groups.values()) {
            for (long m : longs(g.optJSONArray("members"))) {
                if (m == uid) {
                    r.add(g);
                    break;
                }
            }
        }
        return r;
    }

    /** A new group (a temp group of a call) with a fresh gid. */
    public synchronized JSONObject addGroup(String name, int type, long[] members) {
        try {
            JSONArray m = new JSONArray();
            for (long uid : members) {
                m.put(uid);
            }
            JSONObject g = new JSONObject().put("gid", ++nextGid).put("name", name).put("type", type).put("members", m);
            groups.put(nextGid, g);
            return g;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A department node: id, name, groups (gids), departments (child nodes). */
    public synchronized JSONObject department(long id) {
        return departments.get(id);
    }

    /** The uid's contacts, live. */
    public synchronized Set<Long> contacts(long uid) {
        Set<Long> s = contacts.get(uid);
        if (s == null) {
            s = new LinkedHashSet<Long>();
            contacts.put(uid, s);
        }
        return s;
    }

    /** The contact requests waiting for uid, live: requester uid to message. */
    public synchronized Map<Long, String> requests(long uid) {
        Map<Long, String> m = requests.get(uid);
        if (m == null) {
            m = new LinkedHashMap<Long, String>();
            requests.put(uid, m);
        }
        return m;
    }

    public synchronized JSONArray worksheets() {
        return data.optJSONArray("worksheets");
    }

    /** enable, period (seconds). */
    public synchronized JSONObject locate() {
        return data.optJSONObject("locate");
    }

    public synchronized JSONArray places() {
        return data.optJSONArray("places");
    }

    /** versionCode, file, size. */
    public synchronized JSONObject upgrade() {
        return data.optJSONObject("upgrade");
    }

    /** A position report: the newest of a uid replaces the one before; time is now, always increasing. */
    public synchronized void report(long uid, double lat, double lon, double speed, int type) {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        try {
            positions.put(uid, new JSONObject().put("uid", uid).put("lat", lat).put("lon", lon)
                    .put("speed", speed).put("direction", 0).put("type", type).put("time", lastTime));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized JSONObject position(long uid) {
        return positions.get(uid);
    }

    /** The newest positions of these uids that are newer than since (ms). */
    public synchronized List<JSONObject> positions(long[] uids, long since) {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (long uid : uids) {
            JSONObject p = positions.get(uid);
            if (p != null && p.optLong("time") > since) {
                r.add(p);
            }
        }
        return r;
    }
}
