/*
 * Backend stand-in: the home screen's calls. Banners, product categories and products by category
 * (filters, sort, coupon price), hot products, free courses by category, recent lives, course
 * comments, search in six kinds with hot words, system notices (list, delete), the push alias, the
 * online consultation (rooms, REST history, read marks) and the chat socket at /ws.
 *
 * Collections read: banners {name, photo, link, another_name, sort}, product_categories and
 * free_course_categories {id, name, pid, img, sort}, product_attributes {id, name, list[{vid,name}]},
 * product_attr_values {product_id, vid}, products, courses (free ones: is_free, category_id,
 * study_count, create_time), nodes, coupons, articles, article_categories, posts, users,
 * student_products, course_evaluations {user_id, node_id, content, time}. Written: search_records
 * {key, count}, notices {id, user_id?, title, content, time, is_read, hidden_for[]}, push_aliases,
 * chat_messages {id, rid, uid, user_type, nick, pic, msg_type (1 text, 2 image), content, time},
 * chat_reads {rid, user_id, time}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class HomeRoutes implements StubServer.Routes {
    /** Chat socket members: connection -> {uid, rid, nick, pic, user_type}. */
    private final Map<WebSocket, JsonObject> members = new HashMap<>();

    @Override
    public void register(StubServer s) {
        // ---- home dashboard

        s.get("api/app/banner/getbannerlist", r -> {
            String name = r.str("another_name", "app_home");
            return byNum(r.store.where("banners", b -> name.equals(str(b, "another_name"))), "sort").stream()
                    .map(b -> Store.obj("name", str(b, "name"), "photo", r.link(str(b, "photo")), "link", r.link(str(b, "link"))))
                    .collect(Collectors.toList());
        });

        s.get("api/app/product/gethotproduct", r -> products(r).stream()
                .sorted(Comparator.comparingInt((JsonObject p) -> -num(p, "purchased_count"))).limit(6)
                .map(p -> Store.obj("id", str(p, "id"), "name", str(p, "name"), "img", r.link(str(p, "img"))))
                .collect(Collectors.toList()));

        s.get("api/app/course/getfreecoursepage", r -> freePage(r, freeCourses(r)));

        s.get("api/app/courseevaluation/getindexcourseevaluationlist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : latest(r.store.where("course_evaluations", o -> true), "time")) {
                JsonObject u = r.store.find("users", "id", str(e, "user_id")), n = r.store.find("nodes", "id", str(e, "node_id"));
                JsonObject c = n == null ? null : r.store.find("courses", "id", str(n, "course_id"));
                if (u == null || c == null) continue;
                out.add(Store.obj("nickname", str(u, "nickname"), "head", r.link(str(u, "head_photo")),
                        "course", str(c, "name") + " " + str(n, "name"), "content", str(e, "content"), "time", str(e, "time")));
                if (out.size() == 10) break;
            }
            return out;
        });

        s.post("api/app/course/latelylivecalendar", r -> {
            JsonObject u = r.user();
            long now = System.currentTimeMillis() / 1000, from = now - 30L * 24 * 3600;
            Set<String> bought = new HashSet<>();
            for (JsonObject sp : r.store.where("student_products", o -> str(u, "id").equals(str(o, "user_id")))) bought.add(str(sp, "product_id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : r.store.where("courses", c -> num(c, "course_type") == 0 && bought.contains(str(c, "product_id"))))
                for (JsonObject n : r.store.where("nodes", n -> str(c, "id").equals(str(n, "course_id")) && !str(n, "start_time").isEmpty())) {
                    long start = secs(str(n, "start_time")), end = secs(str(n, "end_time"));
                    if (end >= from) out.add(liveNode(r, c, n, start, end, now));
                }
            out.sort(Comparator.comparingLong(o -> o.get("date").getAsLong()));
            return out.size() > 5 ? out.subList(0, 5) : out;
        });

        s.get("api/app/msgsend/getmsgsendalias", r -> {
            JsonObject u = r.user();
            String alias = "stu_" + str(u, "code");
            JsonObject o = r.store.find("push_aliases", "client_id", r.need("client_id"));
            if (o == null) o = r.store.insert("push_aliases", Store.obj("client_id", r.str("client_id")));
            for (String k : new String[]{"system_type", "brand", "model_number", "size", "mid"}) o.addProperty(k, r.str(k, ""));
            o.addProperty("user_id", str(u, "id"));
            o.addProperty("alias", alias);
            return Store.obj("alias", alias);
        });

        // ---- product categories and lists

        s.get("api/app/product/getproductcategorys", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject top : tree(r, "product_categories", "")) if (top.getAsJsonArray("children").size() > 0) out.add(top);
            return out;
        });
        s.get("api/app/product/getproductsearchcategory", r -> {
            String parent = r.str("parent_id", "");
            if (parent.isEmpty()) return tree(r, "product_categories", "");
            JsonObject top = r.store.find("product_categories", "id", parent);
            if (top == null) throw new Req.Fail(1, "分类不存在");
            return List.of(category(r, "product_categories", top));
        });
        s.get("api/app/product/getproductcategoryattributes", r -> {
            String id = r.need("id");
            return r.store.where("product_attributes", a -> str(a, "category_id").isEmpty() || id.equals(str(a, "category_id"))).stream()
                    .map(a -> Store.obj("id", str(a, "id"), "name", str(a, "name"), "list", a.get("list")))
                    .collect(Collectors.toList());
        });

        s.get("api/app/product/getproducts", r -> {
            Set<String> ids = subtree(r, "product_categories", r.need("id"));
            return productPage(r, products(r).stream().filter(p -> ids.contains(str(p, "pid"))).collect(Collectors.toList()), null);
        });

        s.post("api/app/product/getproductsearch", r -> {
            String key = r.str("key", ""), pid = r.str("pid", "");
            if (!key.isEmpty()) searched(r, key);
            Set<String> ids = pid.isEmpty() ? null : subtree(r, "product_categories", pid);
            Set<String> vids = new HashSet<>();
            JsonElement attrs = r.json().get("attrValueIds");
            if (attrs != null && attrs.isJsonArray()) for (JsonElement e : attrs.getAsJsonArray()) vids.add(e.getAsString());
            JsonObject coupon = null;
            String code = r.str("coupon_code", "");
            if (!code.isEmpty() && (coupon = r.store.find("coupons", "code", code)) == null) throw new Req.Fail(1, "优惠券不存在");
            JsonObject cp = coupon;
            List<JsonObject> list = products(r).stream()
                    .filter(p -> str(p, "name").contains(key) || str(p, "desc").contains(key))
                    .filter(p -> ids == null || ids.contains(str(p, "pid")))
                    .filter(p -> vids.isEmpty() || r.store.where("product_attr_values", v -> str(p, "id").equals(str(v, "product_id"))
                            && vids.contains(str(v, "vid"))).size() > 0)
                    .filter(p -> cp == null || appliesTo(cp, p))
                    .collect(Collectors.toList());
            int sort = r.integer("sort", 0);
            Comparator<JsonObject> by = null;
            if (sort == 1 || sort == 2) by = Comparator.comparingInt(p -> products(r).indexOf(p));
            if (sort == 3 || sort == 4) by = Comparator.comparingInt(p -> num(p, "purchased_count"));
            if (sort == 5 || sort == 6) by = Comparator.comparing(p -> new BigDecimal(str(p, "sprice")));
            if (by != null) list.sort(sort % 2 == 0 ? by.reversed() : by);
            return productPage(r, list, cp);
        });

        // ---- free courses

        s.get("api/app/course/getfreecourseproductcategory", r -> tree(r, "free_course_categories", ""));

        s.get("api/app/course/getfreecoursesearch", r -> {
            String key = r.str("key", ""), pid = r.str("pid", "");
            if (!key.isEmpty()) searched(r, key);
            Set<String> ids = pid.isEmpty() ? null : subtree(r, "free_course_categories", pid);
            List<JsonObject> list = freeCourses(r).stream()
                    .filter(c -> str(c, "name").contains(key) || str(c, "intro").contains(key))
                    .filter(c -> ids == null || ids.contains(str(c, "category_id")))
                    .collect(Collectors.toList());
            int sort = r.integer("sort", 0);
            if (sort == 1 || sort == 2) list = latest(list, "create_time");
            if (sort == 3 || sort == 4) list.sort(Comparator.comparingInt(c -> -num(c, "study_count")));
            if (sort == 2 || sort == 4) java.util.Collections.reverse(list);
            return freePage(r, list);
        });

        // ---- search

        s.get("api/app/searchrecord/getsearchkeywords", r -> Store.obj("keywords",
                r.store.where("search_records", o -> true).stream().sorted(Comparator.comparingInt(o -> -num(o, "count")))
                        .limit(10).map(o -> str(o, "key")).collect(Collectors.toList())));

        s.get("api/app/article/getarticlelistforsearch", r -> {
            String key = r.str("search_key", "");
            searched(r, key);
            List<JsonObject> all = latest(r.store.where("articles", a -> str(a, "name").contains(key)
                    || str(a, "digest").contains(key) || str(a, "content").contains(key)), "time");
            return Store.obj("count", String.valueOf(all.size()), "list", r.page(all).stream().map(a -> {
                JsonObject cat = r.store.find("article_categories", "id", str(a, "category_id"));
                return Store.obj("article_id", str(a, "id"), "name", str(a, "name"),
                        "click_count", String.valueOf(num(a, "click_count")), "channel", cat == null ? "" : str(cat, "name") + "  ",
                        "show_time", str(a, "time"), "is_show", false);
            }).collect(Collectors.toList()));
        });

        s.get("api/app/post/getpostssearch", r -> {
            String key = r.need("key");
            searched(r, key);
            List<JsonObject> all = latest(r.store.where("posts", p -> num(p, "state") == 1
                    && (str(p, "title").contains(key) || str(p, "content").contains(key))), "create_time");
            return CommunityRoutes.postPage(r, all, false);
        });

        s.get("api/app/post/getpoststudentssearch", r -> {
            String key = r.need("key");
            searched(r, key);
            List<JsonObject> ids = r.store.where("users", u -> str(u, "nickname").contains(key)).stream()
                    .map(u -> Store.obj("id", str(u, "id"))).collect(Collectors.toList());
            return CommunityRoutes.authorPage(r, ids, CommunityRoutes.viewerId(r));
        });

        // ---- system notices

        s.post("api/app/notice/noticepagelist", r -> {
            String uid = str(r.user(), "id");
            List<JsonObject> all = latest(notices(r, uid), "time"), out = new ArrayList<>();
            for (JsonObject n : r.page(all)) {
                out.add(Store.obj("notice_id", str(n, "id"), "notice_title", str(n, "title"), "notice_content", str(n, "content"),
                        "notice_time", str(n, "time"), "is_read", bool(n, "is_read")));
                n.addProperty("is_read", true);
            }
            return out;
        });

        s.post("api/app/notice/delnotice", r -> {
            String uid = str(r.user(), "id");
            JsonElement ids = r.json().get("notice_ids");
            if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw new Req.Fail(1, "请选择要删除的消息");
            for (JsonElement e : ids.getAsJsonArray()) {
                JsonObject n = r.store.find("notices", "id", e.getAsString());
                if (n == null || !notices(r, uid).contains(n)) continue;
                if (n.has("user_id")) r.store.remove("notices", n);
                else {
                    if (!n.has("hidden_for")) n.add("hidden_for", new JsonArray());
                    n.getAsJsonArray("hidden_for").add(uid);
                }
            }
            r.msg = "删除成功";
            return null;
        });

        // ---- online consultation

        s.get("api/app/chat/getstudentproduct", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject sp : r.store.where("student_products", o -> str(u, "id").equals(str(o, "user_id")))) {
                JsonObject p = r.store.find("products", "id", str(sp, "product_id"));
                if (p == null) continue;
                String rid = rid(str(p, "id"), str(u, "id"));
                long read = r.store.where("chat_reads", o -> rid.equals(str(o, "rid")) && str(u, "id").equals(str(o, "user_id")))
                        .stream().mapToLong(o -> o.get("time").getAsLong()).max().orElse(0);
                boolean unread = r.store.where("chat_messages", m -> rid.equals(str(m, "rid")) && !str(u, "id").equals(str(m, "uid"))
                        && m.get("time").getAsLong() > read).size() > 0;
                out.add(Store.obj("name", str(p, "name"), "product_id", str(p, "id"), "state", unread ? 0 : 1));
            }
            return out;
        });

        s.get("api/app/chat/getchatroominfo", r -> {
            JsonObject u = r.user();
            String pid = r.need("product_id");
            JsonObject p = r.store.find("products", "id", pid);
            if (p == null || r.store.where("student_products", o -> str(u, "id").equals(str(o, "user_id")) && pid.equals(str(o, "product_id"))).isEmpty())
                throw new Req.Fail(1, "购买该产品后才能咨询");
            return Store.obj("uid", str(u, "id"), "user_name", str(u, "nickname"), "pic", r.link(str(u, "head_photo")),
                    "rid", rid(pid, str(u, "id")), "chat_name", str(p, "name"));
        });

        s.get("api/app/chat/getchatmessagepage", r -> {
            JsonObject u = r.user();
            String rid = room(r, u, r.need("rid"));
            long before = chatTime(r.str("chat_time", ""));
            List<JsonObject> all = latest(r.store.where("chat_messages", m -> rid.equals(str(m, "rid")) && m.get("time").getAsLong() <= before), "time");
            List<JsonObject> page = r.page(all);
            java.util.Collections.reverse(page);
            return Store.obj("count", String.valueOf(all.size()), "list", page.stream().map(m -> Store.obj("id", str(m, "id"),
                    "username", str(m, "nick"), "avatar", r.link(str(m, "pic")), "msg_type", num(m, "msg_type"), "type", num(m, "user_type"),
                    "content", str(m, "content"), "time", m.get("time").getAsLong(), "is_mine", str(u, "id").equals(str(m, "uid"))))
                    .collect(Collectors.toList()));
        });

        s.post("api/app/chat/readchatmessage", r -> {
            JsonObject u = r.user();
            String rid = room(r, u, r.need("rid"));
            r.store.insert("chat_reads", Store.obj("rid", rid, "user_id", str(u, "id"), "time", System.currentTimeMillis() / 1000));
            return null;
        });

        s.socket("/ws", new StubServer.SocketHandler() {
            @Override
            public void message(WebSocket conn, String text) {
                chat(s.store, conn, text);
            }

            @Override
            public void close(WebSocket conn) {
                members.remove(conn);
            }
        });
    }

    // ---- chat socket: event 0 join, 1 text, 2 image, 5 ack to the sender, 3 error, 6 ping reply

    private void chat(Store store, WebSocket conn, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            conn.send(Store.obj("event", 3, "data", "格式错误").toString());
            return;
        }
        int event = num(m, "event");
        if (event == 0) {
            String uid = str(m, "uid"), rid = str(m, "rid");
            JsonObject room = roomOf(store, rid);
            if (room == null || !uid.equals(str(room, "student")) && !"1".equals(str(m, "user_type"))) {
                conn.send(Store.obj("event", 3, "data", "无法进入聊天室").toString());
                return;
            }
            members.put(conn, m);
            conn.send(Store.obj("event", 0, "rid", rid).toString());
            return;
        }
        if (event != 1 && event != 2) return;
        JsonObject me = members.get(conn);
        long now = System.currentTimeMillis() / 1000;
        if (me == null || !str(me, "rid").equals(str(m, "rid")) || str(m, "data").isEmpty()) {
            conn.send(Store.obj("event", 5, "id", str(m, "id"), "code", 1, "time", now).toString());
            return;
        }
        String rid = str(me, "rid");
        List<JsonObject> before = latest(store.where("chat_messages", o -> rid.equals(str(o, "rid"))), "time");
        boolean showTime = before.isEmpty() || now - before.get(0).get("time").getAsLong() > 300;
        store.insert("chat_messages", Store.obj("id", str(m, "id").isEmpty() ? store.newId() : str(m, "id"), "rid", rid,
                "uid", str(me, "uid"), "user_type", num(me, "user_type"), "nick", str(me, "nick"), "pic", str(me, "pic"),
                "msg_type", event, "content", str(m, "data"), "time", now));
        conn.send(Store.obj("event", 5, "id", str(m, "id"), "code", 0, "time", now).toString());
        String out = Store.obj("event", event, "id", str(m, "id"), "rid", rid, "data", str(m, "data"), "time", now, "type", event == 1 ? 0 : 1,
                "showTime", showTime, "user", Store.obj("uid", str(me, "uid"), "nick", str(me, "nick"), "pic", str(me, "pic"),
                        "user_type", num(me, "user_type"))).toString();
        members.forEach((c, who) -> {
            if (c != conn && rid.equals(str(who, "rid")) && c.isOpen()) c.send(out);
        });
    }

    /** Room of a purchased product and its student: "room_<product>_<user>". */
    private static String rid(String productId, String userId) {
        return "room_" + productId + "_" + userId;
    }

    private static JsonObject roomOf(Store store, String rid) {
        for (JsonObject sp : store.where("student_products", o -> true))
            if (rid.equals(rid(str(sp, "product_id"), str(sp, "user_id"))))
                return Store.obj("product", str(sp, "product_id"), "student", str(sp, "user_id"));
        return null;
    }

    private static String room(Req r, JsonObject u, String rid) {
        JsonObject room = roomOf(r.store, rid);
        if (room == null || !str(u, "id").equals(str(room, "student"))) throw new Req.Fail(1, "聊天室不存在");
        return rid;
    }

    /** chat_time "yyyy/MM/dd HH:mm:ss" (GMT+8) in seconds; now when absent. */
    private static long chatTime(String t) {
        if (t.isEmpty()) return System.currentTimeMillis() / 1000;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return f.parse(t).getTime() / 1000;
        } catch (ParseException e) {
            throw new Req.Fail(1, "chat_time 格式错误");
        }
    }

    // ---- helpers

    private static List<JsonObject> notices(Req r, String uid) {
        return r.store.where("notices", n -> (n.has("user_id") ? uid.equals(str(n, "user_id"))
                : !n.has("hidden_for") || !n.getAsJsonArray("hidden_for").contains(new com.google.gson.JsonPrimitive(uid))));
    }

    /** Counts a search word towards the hot words. */
    private static void searched(Req r, String key) {
        String k = key == null ? "" : key.trim();
        if (k.isEmpty()) return;
        JsonObject o = r.store.find("search_records", "key", k);
        if (o == null) r.store.insert("search_records", Store.obj("key", k, "count", 1));
        else o.addProperty("count", num(o, "count") + 1);
    }

    private static List<JsonObject> products(Req r) {
        return r.store.where("products", p -> num(p, "state") == 1);
    }

    private static JsonObject productPage(Req r, List<JsonObject> all, JsonObject coupon) {
        return Store.obj("count", all.size(), "list", r.page(all).stream().map(p -> {
            List<JsonObject> courses = r.store.where("courses", c -> str(p, "id").equals(str(c, "product_id")));
            return Store.obj("id", str(p, "id"), "name", str(p, "name"), "img", r.link(str(p, "img")),
                    "price", coupon == null ? null : couponPrice(coupon, str(p, "sprice")), "oprice", str(p, "oprice"),
                    "desc", str(p, "desc"), "sprice", str(p, "sprice"),
                    "has_live", courses.stream().anyMatch(c -> num(c, "course_type") == 0),
                    "has_recorded", courses.stream().anyMatch(c -> num(c, "course_type") == 2),
                    "has_coaing", courses.stream().anyMatch(c -> num(c, "course_type") == 1),
                    "course_hour", num(p, "total_hour"));
        }).collect(Collectors.toList()));
    }

    private static boolean appliesTo(JsonObject coupon, JsonObject product) {
        if (num(coupon, "range") == 1) return true;
        JsonArray ids = coupon.has("product_ids") ? coupon.getAsJsonArray("product_ids") : new JsonArray();
        return ids.contains(product.get("id"));
    }

    /** Type 1 takes reduce_amount off from limit up, type 2 applies reduce_discount (8.5 = 85%). */
    private static String couponPrice(JsonObject c, String sprice) {
        BigDecimal price = new BigDecimal(sprice);
        if (num(c, "type") == 1 && price.compareTo(new BigDecimal(str(c, "limit"))) >= 0)
            price = price.subtract(new BigDecimal(str(c, "reduce_amount"))).max(BigDecimal.ZERO);
        if (num(c, "type") == 2) price = price.multiply(new BigDecimal(str(c, "reduce_discount"))).divide(BigDecimal.TEN);
        return price.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static List<JsonObject> freeCourses(Req r) {
        return byNum(r.store.where("courses", c -> bool(c, "is_free") && num(c, "state") == 1), "sort");
    }

    private static JsonObject freePage(Req r, List<JsonObject> all) {
        return Store.obj("count", all.size(), "list", r.page(all).stream().map(c -> Store.obj("id", str(c, "id"),
                "name", str(c, "name"), "desc", str(c, "intro"), "img", r.link(str(c, "img")),
                "study_count", String.valueOf(num(c, "study_count")))).collect(Collectors.toList()));
    }

    /** The categories under pid, each with its children, in sort order. */
    private static List<JsonObject> tree(Req r, String coll, String pid) {
        return byNum(r.store.where(coll, c -> pid.equals(str(c, "pid"))), "sort").stream()
                .map(c -> category(r, coll, c)).collect(Collectors.toList());
    }

    private static JsonObject category(Req r, String coll, JsonObject c) {
        List<JsonObject> children = tree(r, coll, str(c, "id"));
        return Store.obj("id", str(c, "id"), "name", str(c, "name"), "pid", str(c, "pid"), "img", r.link(str(c, "img")),
                "link", "", "count", String.valueOf(children.size()), "children", children);
    }

    /** id and every category below it. */
    private static Set<String> subtree(Req r, String coll, String id) {
        Set<String> out = new HashSet<>();
        out.add(id);
        for (JsonObject c : r.store.where(coll, o -> id.equals(str(o, "pid")))) out.addAll(subtree(r, coll, str(c, "id")));
        return out;
    }

    private static JsonObject liveNode(Req r, JsonObject c, JsonObject n, long start, long end, long now) {
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        hm.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return Store.obj("node_id", str(n, "id"), "node_name", str(n, "name"), "date", start,
                "date_from", hm.format(start * 1000), "date_to", hm.format(end * 1000), "date_end", end,
                "teacher", c.has("teacher") ? str(c, "teacher") : "主讲老师", "teacher_photo", "", "play_code", str(n, "play_code"),
                "is_live", start <= now && now <= end, "is_attendance", false, "long_second", 0, "duration", (int) (end - start),
                "course_name", str(c, "name"), "course_id", str(c, "id"), "course_img", r.link(str(c, "img")), "is_collect", false,
                "cours_state", num(c, "state"), "sort", num(n, "sort"), "other_data", new JsonArray(), "chapter_name", "",
                "is_select", false, "is_download", false);
    }

    /** "yyyy-MM-dd HH:mm:ss" (GMT+8) in seconds. */
    private static long secs(String t) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return f.parse(t).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static List<JsonObject> latest(List<JsonObject> list, String field) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> o.has(field) ? o.get(field).getAsString() : "").reversed());
        if (!out.isEmpty() && out.get(0).has(field) && out.get(0).get(field).getAsJsonPrimitive().isNumber())
            out.sort(Comparator.comparingLong((JsonObject o) -> -o.get(field).getAsLong()));
        return out;
    }

    private static List<JsonObject> byNum(List<JsonObject> list, String field) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparingInt(o -> num(o, field)));
        return out;
    }

    static String str(JsonObject o, String f) {
        return o == null || !o.has(f) || o.get(f).isJsonNull() ? "" : o.get(f).getAsString();
    }

    static int num(JsonObject o, String f) {
        try {
            return o == null || !o.has(f) || o.get(f).isJsonNull() ? 0 : (int) Double.parseDouble(o.get(f).getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String f) {
        return o != null && o.has(f) && !o.get(f).isJsonNull() && o.get(f).getAsBoolean();
    }
}
