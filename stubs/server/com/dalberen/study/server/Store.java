package com.dalberen.study.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the server's store. It holds the seed data of
 * stubs/server/seed.json and everything the requests change. One static instance, shared by the
 * server and by tests (which read it from outside Robolectric's sandbox, so the accessors for tests
 * take and return plain Java types only).
 */
public final class Store {
    static final String CDN = "http://cdn.study-app.example/";

    private static final Store STORE = new Store();

    /** What one user has: lists hold the latest entry first. */
    static class Account {
        final List<String[]> favourites = new ArrayList<String[]>();  // {courseId, type}
        final List<String[]> footprints = new ArrayList<String[]>();  // {type (1 school, 2 course), id}
        final List<String> follows = new ArrayList<String>();         // school ids
        final List<String> coupons = new ArrayList<String>();         // held coupon ids
        final List<JSONObject> notices = new ArrayList<JSONObject>();
        final List<JSONObject> applications = new ArrayList<JSONObject>();
    }

    List<JSONObject> cities, categories, schools, courses, coupons, campaigns, comments, feedback;
    Map<String, JSONObject> orgs, users, districts, businessDistricts, categoryById;
    Map<String, Account> accounts;
    Map<String, Integer> hotKeywords;
    Map<String, String> codes;
    final Map<String, String> tokens = new HashMap<String, String>();
    Map<String, Long> uploadTokens;
    Map<String, byte[]> files;
    List<String> uploads;
    JSONObject version;
    byte[] apk;
    int nextId;

    private Store() {
        reset();
    }

    public static Store get() {
        return STORE;
    }

    // ---- for tests ----

    /**
     * Drops every change and reloads the seed. Sign-ins stay valid, so a reply that an earlier
     * test's screen still waits for is not turned into a 401 that opens the login screen.
     */
    public synchronized void reset() {
        try {
            load(new JSONObject(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: cannot load seed.json", e);
        }
    }

    /** The mobile's current verification code, or null. */
    public synchronized String code(String mobile) {
        return codes.get(mobile);
    }

    /** Sets the version that version.xml offers. */
    public synchronized void setVersion(String versionid, String msg) {
        try {
            version.put("versionid", versionid);
            version.put("versionmsg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user with this mobile as plain strings (id, mobile, password, nickname, gender, ...), or null. */
    public synchronized Map<String, String> user(String mobile) {
        JSONObject u = userByMobile(mobile);
        if (u == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Iterator<String> it = u.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, u.optString(key));
        }
        return map;
    }

    public synchronized int favourites(String mobile) {
        return account(mobile).favourites.size();
    }

    public synchronized int footprints(String mobile) {
        return account(mobile).footprints.size();
    }

    public synchronized int follows(String mobile) {
        return account(mobile).follows.size();
    }

    public synchronized int applications(String mobile) {
        return account(mobile).applications.size();
    }

    /** The stored status of an application ("1".."6"), or null. */
    public synchronized String applicationStatus(String id) {
        for (Account a : accounts.values()) {
            for (JSONObject app : a.applications) {
                if (app.optString("id").equals(id)) {
                    return app.optString("status");
                }
            }
        }
        return null;
    }

    public synchronized int notices(String mobile) {
        return account(mobile).notices.size();
    }

    /** Comments on one course. */
    public synchronized int comments(String courseId) {
        int n = 0;
        for (JSONObject c : comments) {
            if (c.optString("course").equals(courseId)) {
                n++;
            }
        }
        return n;
    }

    /** The newest comment on one course as plain strings (rating, teacher_rating, attitude, content, images, ...), or null. */
    public synchronized Map<String, String> latestComment(String courseId) {
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject c = comments.get(i);
            if (c.optString("course").equals(courseId)) {
                Map<String, String> map = new LinkedHashMap<String, String>();
                for (Iterator<String> it = c.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, c.optString(key));
                }
                return map;
            }
        }
        return null;
    }

    public synchronized int feedbacks() {
        return feedback.size();
    }

    /** Keys of the files uploaded so far, oldest first. */
    public synchronized List<String> uploads() {
        return new ArrayList<String>(uploads);
    }

    // ---- for the server ----

    JSONObject userByMobile(String mobile) {
        if (mobile == null || mobile.length() == 0) {
            return null;
        }
        for (JSONObject u : users.values()) {
            if (mobile.equals(u.optString("mobile"))) {
                return u;
            }
        }
        return null;
    }

    Account account(String mobile) {
        JSONObject u = userByMobile(mobile);
        return u == null ? new Account() : account(u);
    }

    Account account(JSONObject user) {
        Account a = accounts.get(user.optString("id"));
        if (a == null) {
            a = new Account();
            accounts.put(user.optString("id"), a);
        }
        return a;
    }

    String newToken(JSONObject user) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.optString("id"));
        return token;
    }

    String nextId() {
        return String.valueOf(nextId++);
    }

    static JSONObject find(List<JSONObject> list, String id) {
        for (JSONObject o : list) {
            if (o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static File seedFile() {
        File file = new File("stubs/server/seed.json");
        if (!file.exists() && System.getProperty("basedir") != null) {
            file = new File(System.getProperty("basedir"), "stubs/server/seed.json");
        }
        return file;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private void load(JSONObject seed) throws Exception {
        cities = list(seed.optJSONArray("cities"));
        categories = list(seed.optJSONArray("categories"));
        schools = list(seed.optJSONArray("schools"));
        courses = list(seed.optJSONArray("courses"));
        coupons = list(seed.optJSONArray("coupons"));
        campaigns = list(seed.optJSONArray("campaigns"));
        comments = list(seed.optJSONArray("comments"));
        feedback = new ArrayList<JSONObject>();
        orgs = new LinkedHashMap<String, JSONObject>();
        users = new LinkedHashMap<String, JSONObject>();
        districts = new LinkedHashMap<String, JSONObject>();
        businessDistricts = new LinkedHashMap<String, JSONObject>();
        categoryById = new LinkedHashMap<String, JSONObject>();
        for (JSONObject o : list(seed.optJSONArray("orgs"))) {
            orgs.put(o.optString("id"), o);
        }
        for (JSONObject u : list(seed.optJSONArray("users"))) {
            users.put(u.optString("id"), u);
        }
        for (JSONObject city : cities) {
            for (JSONObject d : list(city.optJSONArray("districts"))) {
                d.put("city", city.optString("id"));
                districts.put(d.optString("id"), d);
                for (JSONObject b : list(d.optJSONArray("businessdistricts"))) {
                    b.put("district", d.optString("id"));
                    businessDistricts.put(b.optString("id"), b);
                }
            }
        }
        for (JSONObject cat : categories) {
            categoryById.put(cat.optString("id"), cat);
            for (JSONObject sub : list(cat.optJSONArray("children"))) {
                sub.put("parent", cat.optString("id"));
                categoryById.put(sub.optString("id"), sub);
            }
        }
        hotKeywords = new LinkedHashMap<String, Integer>();
        JSONObject hot = seed.optJSONObject("hot_keywords");
        for (Iterator<String> it = hot.keys(); it.hasNext(); ) {
            String word = it.next();
            hotKeywords.put(word, hot.optInt(word));
        }
        accounts = new HashMap<String, Account>();
        JSONObject state = seed.optJSONObject("state");
        for (Iterator<String> it = state.keys(); it.hasNext(); ) {
            String userId = it.next();
            JSONObject s = state.optJSONObject(userId);
            Account a = new Account();
            for (int i = 0; i < s.optJSONArray("favourites").length(); i++) {
                a.favourites.add(strings(s.optJSONArray("favourites").optJSONArray(i)).toArray(new String[0]));
            }
            for (int i = 0; i < s.optJSONArray("footprints").length(); i++) {
                a.footprints.add(strings(s.optJSONArray("footprints").optJSONArray(i)).toArray(new String[0]));
            }
            a.follows.addAll(strings(s.optJSONArray("follows")));
            a.coupons.addAll(strings(s.optJSONArray("coupons")));
            a.notices.addAll(list(s.optJSONArray("notices")));
            a.applications.addAll(list(s.optJSONArray("applications")));
            accounts.put(userId, a);
        }
        codes = new HashMap<String, String>();
        uploadTokens = new HashMap<String, Long>();
        uploads = new ArrayList<String>();
        version = seed.optJSONObject("version");
        apk = "stand-in package, not an installable APK\n".getBytes(StandardCharsets.UTF_8);
        nextId = 1000;

        files = new HashMap<String, byte[]>();
        JSONObject images = seed.optJSONObject("images");
        for (Iterator<String> it = images.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONArray spec = images.optJSONArray(key);
            files.put(key, png(spec.optInt(0), spec.optInt(1), Integer.parseInt(spec.optString(2), 16)));
        }
        for (JSONObject c : campaigns) {
            files.put("campaign-" + c.optString("id") + ".html", page(c.optString("title"),
                    "<p>" + c.optString("title") + "：欢迎报名参加，名额有限。</p>"));
        }
        for (JSONObject c : courses) {
            files.put("course-" + c.optString("id") + ".html", page(c.optString("name"), courseDetail(c)));
        }
    }

    String courseDetail(JSONObject course) {
        JSONObject sub = categoryById.get(course.optString("subcategory"));
        JSONObject org = orgs.get(schoolOf(course).optString("org"));
        return "<p>" + course.optString("name") + "（" + (sub == null ? "" : sub.optString("name")) + "）："
                + "系统课程，循序渐进，课后有作业点评。</p>" + org.optString("description");
    }

    /** The first school that teaches the course. */
    JSONObject schoolOf(JSONObject course) {
        return find(schools, course.optJSONArray("schools").optString(0));
    }

    private static byte[] page(String title, String body) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A one-colour PNG with a lighter inner rectangle. */
    static byte[] png(int w, int h, int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean inner = x > w / 4 && x < w * 3 / 4 && y > h / 4 && y < h * 3 / 4;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (rgb >> shift) & 0xff;
                    raw.write(inner ? (c + 255) / 2 : c);
                }
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
