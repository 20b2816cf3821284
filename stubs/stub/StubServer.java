// Stand-in for the app's backend server (and its file storage): serves the Server API over data.json for tests and the start.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer implements HttpHandler {
    public final List<String> events = new CopyOnWriteArrayList<String>();
    public final List<Map<String, String>> submits = new CopyOnWriteArrayList<Map<String, String>>();
    private final Map<String, JSONObject> keys = new HashMap<String, JSONObject>();
    private final Map<JSONObject, Integer> leaves = new IdentityHashMap<JSONObject, Integer>();
    private final Set<String> tokens = new HashSet<String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private JSONObject db;
    private HttpServer srv;

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            String f = System.getProperty("stub.data", "stubs/data.json");
            s.db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(f)), StandardCharsets.UTF_8), Feature.OrderedField);
            for (JSONObject p : objs(s.db.getJSONArray("papers")))
                for (JSONObject q : objs(p.getJSONArray("questionList")))
                    for (JSONObject o : objs(q.getJSONArray("data"))) {
                        def(o, "answer", "");
                        def(o, "answer_picture", "");
                        def(o, "answerList", new JSONArray());
                        def(o, "isSelected", false);
                    }
            s.srv = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.srv.createContext("/", s);
        s.srv.start();
        return s;
    }

    public static void main(String[] a) {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("[stub] listening on " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + srv.getAddress().getPort() + "/";
    }

    public void stop() {
        srv.stop(0);
    }

    private static void def(JSONObject o, String k, Object v) {
        if (!o.containsKey(k)) o.put(k, v);
    }

    private static List<JSONObject> objs(JSONArray a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        if (a != null) for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static Map<String, String> parse(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String rnd() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        OutputStream os = x.getResponseBody();
        os.write(b);
        os.close();
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Object err(String msg) {
        return obj("code", 1, "msg", msg, "data", null);
    }

    public synchronized void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().substring(1);
            Map<String, String> q = parse(x.getRequestURI().getRawQuery());
            InputStream in = x.getRequestBody();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            byte[] body = bo.toByteArray();
            if (path.startsWith("files/")) {
                byte[] f = files.get(path.substring(6));
                if (f == null) send(x, 404, "text/plain", new byte[0]);
                else send(x, 200, "image/jpeg", f);
                return;
            }
            if (!path.equals("upload")) q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            Object r = route(path, q, body);
            if (r == null) {
                send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!(r instanceof JSONObject && ((JSONObject) r).containsKey("code"))) r = obj("code", 0, "msg", "", "data", r);
            send(x, 200, "application/json; charset=utf-8", JSON.toJSONString(r, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String p, Map<String, String> q, byte[] body) {
        if (p.equals("project/list")) {
            String c = q.get("categoryId");
            Set<String> ids = null;
            if (c != null && !c.isEmpty() && !c.equals("0")) {
                ids = new HashSet<String>();
                JSONObject n = find(db.getJSONArray("categories"), c);
                if (n != null) collect(n, ids);
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject o : objs(db.getJSONArray("projects")))
                if (ids == null || ids.contains(o.getString("categoryId"))) l.add(o);
            final String k = "1".equals(q.get("sort")) ? "studyCount" : "createTime";
            Collections.sort(l, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.getLongValue(k), a.getLongValue(k));
                }
            });
            return page(l, q);
        }
        if (p.equals("project/footprint") || p.equals("project/search")) {
            String kw = q.get("keyword");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject o : objs(db.getJSONArray("projects")))
                if (p.endsWith("footprint") ? o.getBooleanValue("viewed") : kw == null || o.getString("title").contains(kw)) l.add(o);
            return page(l, q);
        }
        if (p.equals("project/categories")) {
            String c = q.get("categoryId");
            JSONArray a = new JSONArray();
            JSONObject n;
            if (c == null || c.isEmpty() || c.equals("0")) n = obj("id", "0", "label", "全部", "children", db.getJSONArray("categories"));
            else n = find(db.getJSONArray("categories"), c);
            if (n != null) a.add(n);
            return obj("categories", a);
        }
        if (p.equals("exam/paper") || p.equals("class/paper")) {
            boolean cls = p.startsWith("class");
            String id = q.get(cls ? "class_id" : "id");
            for (JSONObject o : objs(db.getJSONArray("papers")))
                if (id != null && !id.isEmpty() && id.equals(o.getString(cls ? "classId" : "examiId"))) {
                    if (!o.getBooleanValue("isComplete")) {
                        String key = rnd();
                        keys.put(key, o);
                        o.put("key", key);
                        o.put("isComplete", false);
                    }
                    JSONObject c = JSON.parseObject(o.toJSONString(), Feature.OrderedField);
                    c.remove("changeScreen");
                    for (JSONObject qq : objs(c.getJSONArray("questionList"))) qq.remove("right");
                    return c;
                }
            return err("试卷不存在");
        }
        if (p.equals("exam/submit")) {
            submits.add(new LinkedHashMap<String, String>(q));
            JSONObject o = keys.get(q.get("key"));
            if (o == null || o.getBooleanValue("isComplete")) return err("试卷不存在或已提交");
            if ("2".equals(q.get("type"))) {
                Integer n = leaves.get(o);
                n = n == null ? 1 : n + 1;
                leaves.put(o, n);
                return n >= o.getIntValue("changeScreen");
            }
            grade(o, q.get("answers"));
            return true;
        }
        if (p.equals("major/introduce")) {
            for (JSONObject o : objs(db.getJSONArray("majors")))
                if (o.getString("tag").equals(q.get("tag"))) return o;
            return err("专业不存在");
        }
        if (p.equals("upload/config")) {
            String t = rnd();
            tokens.add(t);
            return obj("token", t, "uploadHost", url() + "upload", "domain", url() + "files/");
        }
        if (p.equals("upload")) {
            if (!tokens.contains(q.get("token"))) return err("token无效");
            String k = rnd() + ".jpg";
            files.put(k, body);
            return obj("key", k);
        }
        if (p.equals("statistics") || p.equals("track")) {
            String s = new String(body, StandardCharsets.UTF_8);
            events.add(s);
            System.out.println("[stub] " + p + ": " + s);
            return true;
        }
        return null;
    }

    private static JSONArray page(List<JSONObject> l, Map<String, String> q) {
        int pg = 1;
        try {
            pg = Math.max(1, Integer.parseInt(q.get("page")));
        } catch (Exception e) {
        }
        JSONArray a = new JSONArray();
        for (int i = (pg - 1) * 10; i < l.size() && i < pg * 10; i++) a.add(l.get(i));
        return a;
    }

    private static JSONObject find(JSONArray a, String id) {
        for (JSONObject n : objs(a)) {
            if (id.equals(n.getString("id"))) return n;
            JSONObject f = find(n.getJSONArray("children"), id);
            if (f != null) return f;
        }
        return null;
    }

    private static void collect(JSONObject n, Set<String> ids) {
        ids.add(n.getString("id"));
        for (JSONObject c : objs(n.getJSONArray("children"))) collect(c, ids);
    }

    private static JSONArray arr(Object v) {
        if (v instanceof JSONArray) return (JSONArray) v;
        if (v instanceof String && ((String) v).trim().startsWith("[")) return JSON.parseArray((String) v);
        return null;
    }

    private static String str(Object v) {
        return v == null ? null : String.valueOf(v).trim();
    }

    private void grade(JSONObject paper, String answers) {
        Map<String, JSONObject> by = new HashMap<String, JSONObject>();
        JSONArray as = answers == null || answers.trim().isEmpty() ? null : JSON.parseArray(answers);
        for (JSONObject a : objs(as)) by.put(a.getString("class_material_id"), a);
        JSONArray list = new JSONArray();
        for (JSONObject q : objs(paper.getJSONArray("questionList"))) {
            JSONObject a = by.get(q.getString("questionId"));
            Object v = a == null ? null : a.get("answer");
            int t = q.getIntValue("questionType");
            List<JSONObject> d = objs(q.getJSONArray("data"));
            boolean ok;
            String text;
            if (t >= 1 && t <= 3) {
                Set<Integer> sel = new HashSet<Integer>(), right = new HashSet<Integer>();
                JSONArray va = arr(v);
                if (va != null) for (int i = 0; i < va.size(); i++) sel.add(va.getInteger(i));
                JSONArray ra = q.getJSONArray("right");
                for (int i = 0; i < ra.size(); i++) right.add(ra.getInteger(i));
                ok = a != null && sel.equals(right);
                List<String> rt = new ArrayList<String>();
                for (JSONObject o : d) {
                    o.put("isSelected", sel.contains(o.getInteger("id")));
                    if (right.contains(o.getInteger("id"))) rt.add(o.getString("content"));
                }
                text = String.join(",", rt);
            } else if (t == 6 && q.getIntValue("answers_option_count") > 0) {
                JSONArray va = arr(v), ra = q.getJSONArray("right");
                ok = va != null && va.size() == ra.size();
                for (int i = 0; ok && i < ra.size(); i++) ok = str(ra.get(i)).equals(str(va.get(i)));
                if (!d.isEmpty()) d.get(0).put("answerList", va == null ? new JSONArray() : va);
                List<String> rt = new ArrayList<String>();
                for (int i = 0; i < ra.size(); i++) rt.add(ra.getString(i));
                text = String.join(",", rt);
            } else {
                text = q.getString("right");
                ok = v != null && str(text).equals(str(v));
                if (!d.isEmpty()) d.get(0).put("answer", v == null ? "" : String.valueOf(v));
            }
            if (a != null && a.get("answer_picture") != null && !d.isEmpty()) d.get(0).put("answer_picture", a.get("answer_picture"));
            q.put("statue", ok ? 1 : 2);
            list.add(obj("answerId", q.get("questionId"), "answer", text, "isRight", ok));
        }
        paper.put("isComplete", true);
        paper.put("answerBean", obj("answerList", list));
    }
}
