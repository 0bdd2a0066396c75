/*
 * Backend stand-in: the study calls. The signed-in student's products and their courses, chapters
 * and nodes (recorded, live and face-to-face), the live schedule and calendar, course intro and
 * handouts, collect, evaluate, Q&A, comments, notes, look records and the last studied node, and
 * the book store page. Times are GMT+8; "date" fields and timestamps are in seconds.
 *
 * Collections read: users, products, courses {teacher?}, directories, nodes {duration?,
 * lecture_note?, files?}, student_products. Kept per student (user_id): course_collects,
 * course_evaluations {grade}, questions, question_feedbacks, notes, look_records {node_id, time}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

public class StudyRoutes implements StubServer.Routes {
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");

    @Override
    public void register(StubServer s) {
        // ---- products, courses, chapters

        s.post("api/app/course/studentproduct", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject sp : bought(r, r.user())) {
                JsonObject p = r.store.find("products", "id", str(sp, "product_id"));
                if (p != null) out.add(Store.obj("pid", str(p, "id"), "product_id", str(p, "id"), "product_Name", str(p, "name")));
            }
            return out;
        });

        s.post("api/app/course/studentcourse", r -> {
            JsonObject u = r.user();
            String pid = r.need("product_id");
            JsonObject sp = null;
            for (JsonObject o : bought(r, u)) if (pid.equals(str(o, "product_id"))) sp = o;
            if (sp == null) throw new Req.Fail(1, "未购买该产品");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : sorted(r.store.where("courses", c -> pid.equals(str(c, "product_id"))), "sort")) {
                JsonObject last = lastNode(r, u, str(c, "id"));
                out.add(Store.obj("course_id", str(c, "id"), "cours_name", str(c, "name"), "course_img", r.link(str(c, "img")),
                        "cours_type", num(c, "course_type"), "cours_downloadurl", "", "cours_state", state(r, u, c),
                        "is_collect", collected(r, u, str(c, "id")), "subject_id", str(c, "subject_id"),
                        "last_study_node", last == null ? "" : str(last, "id"), "expire_time", expireTime(r, sp),
                        "course_data", files(r, c)));
            }
            return out;
        });

        s.post("api/app/course/directorynodelistbycourse", r -> {
            JsonObject u = r.user(), c = course(r, r.need("course_id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : sorted(r.store.where("directories", d -> str(c, "id").equals(str(d, "course_id"))), "sort")) {
                JsonArray nodes = new JsonArray();
                for (JsonObject n : sorted(r.store.where("nodes", n -> str(d, "id").equals(str(n, "directory_id"))), "sort"))
                    nodes.add(chapter(r, u, n));
                out.add(Store.obj("chapter_name", str(d, "name"), "node_data", nodes));
            }
            return out;
        });

        // The next lesson (running or still to come) and the other lessons, newest first.
        s.post("api/app/course/directorynodelistbylivecourse", r -> {
            JsonObject u = r.user(), c = course(r, r.need("course_id"));
            long now = now();
            List<JsonObject> nodes = r.store.where("nodes", n -> str(c, "id").equals(str(n, "course_id")));
            nodes.sort(Comparator.comparingLong(n -> secs(str(n, "start_time"))));
            JsonObject next = null;
            for (JsonObject n : nodes) if (next == null && secs(str(n, "end_time")) >= now) next = n;
            List<JsonObject> others = new ArrayList<>();
            for (int i = nodes.size() - 1; i >= 0; i--) if (nodes.get(i) != next) others.add(chapter(r, u, nodes.get(i)));
            return Store.obj("new_Live", next == null ? null : chapter(r, u, next), "live_course", others);
        });

        // ---- node detail, handouts, last studied node, look records

        s.get("api/app/course/getcourseintroandlecturenote", r -> detail(r, r.userOrNull(), node(r, r.need("node_id"))));

        s.get("api/app/course/getcoursedetail", r -> {
            JsonObject c = course(r, r.need("course_id"));
            List<JsonObject> nodes = sorted(r.store.where("nodes", n -> str(c, "id").equals(str(n, "course_id"))), "sort");
            if (nodes.isEmpty()) throw new Req.Fail(1, "该课程暂无内容");
            return detail(r, r.userOrNull(), nodes.get(0));
        });

        s.get("api/app/course/getlaststudynode", r -> {
            JsonObject u = r.user(), n = lastNode(r, u, r.need("course_id"));
            return n == null ? null : detail(r, u, n);
        });

        s.post("api/app/study/updatestudyrecord", r -> {
            JsonObject u = r.user(), n = node(r, r.need("guid"));
            JsonObject o = mine(r, "look_records", u, "node_id", str(n, "id"));
            if (o == null) o = r.store.insert("look_records", Store.obj("user_id", str(u, "id"), "node_id", str(n, "id")));
            o.addProperty("time", format(now()));
            r.msg = "保存成功";
            return null;
        });

        Set<String> served = new HashSet<>();
        for (JsonObject n : s.store.where("nodes", n -> true)) {
            if (n.has("lecture_note")) serve(s, served, str(n, "lecture_note"), "《" + str(n, "name") + "》讲义");
            if (n.has("files")) for (JsonElement f : n.getAsJsonArray("files"))
                serve(s, served, str(f.getAsJsonObject(), "url"), str(f.getAsJsonObject(), "name"));
        }

        s.get("html/h5/bookshop.html", r -> {
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>教材书城</title></head><body><h3>教材书城</h3><ul>");
            for (JsonObject p : r.store.where("products", p -> num(p, "state") == 1))
                sb.append("<li>").append(str(p, "name")).append(" ￥").append(str(p, "sprice")).append("</li>");
            return new StubServer.Page("text/html", sb.append("</ul></body></html>").toString());
        });

        // ---- collect and evaluate

        s.post("api/app/study/collectioncourse", r -> {
            JsonObject u = r.user(), c = course(r, r.need("course_id"));
            if (!collected(r, u, str(c, "id")))
                r.store.insert("course_collects", Store.obj("user_id", str(u, "id"), "course_id", str(c, "id"), "node_id", "", "time", format(now())));
            r.msg = "收藏成功";
            return null;
        });

        s.post("api/app/study/cancelcollectioncourse", r -> {
            JsonObject u = r.user();
            String id = r.need("course_id");
            for (JsonObject o : r.store.where("course_collects", o -> str(u, "id").equals(str(o, "user_id")) && id.equals(collectCourse(r, o))))
                r.store.remove("course_collects", o);
            r.msg = "取消收藏成功";
            return null;
        });

        s.post("api/app/study/evaluationdirectorynode", r -> {
            JsonObject u = r.user(), n = node(r, r.need("node_id"));
            String content = r.need("node_evaluation").trim();
            int grade = r.integer("node_grade", 0);
            if (grade < 1 || grade > 5) throw new Req.Fail(1, "评分须在1到5之间");
            JsonObject old = mine(r, "course_evaluations", u, "node_id", str(n, "id"));
            if (old != null) r.store.remove("course_evaluations", old);
            r.store.insert("course_evaluations", Store.obj("user_id", str(u, "id"), "course_id", str(n, "course_id"),
                    "node_id", str(n, "id"), "content", content, "grade", grade, "time", format(now())));
            r.msg = "评价成功";
            return null;
        });

        s.get("api/app/courseevaluation/getcoursenodeevaluationlist", r -> {
            JsonObject n = node(r, r.need("node_id")), c = course(r, str(n, "course_id"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : latest(r.store.where("course_evaluations", e -> str(n, "id").equals(str(e, "node_id"))))) {
                JsonObject who = r.store.find("users", "id", str(e, "user_id"));
                list.add(Store.obj("stu_code", str(who, "code"), "course_evaluation_id", str(e, "id"), "headphoto", r.link(str(who, "head_photo")),
                        "course_id", str(c, "id"), "course_name", str(c, "name"), "course_img", r.link(str(c, "img")),
                        "chapter_id", str(n, "id"), "chapter_name", str(n, "name"), "course_evaluation_time", str(e, "time"),
                        "content", str(e, "content"), "grade", e.has("grade") ? num(e, "grade") : 5, "evaluation_name", str(who, "nickname")));
            }
            return Store.obj("count", String.valueOf(list.size()), "list", r.page(list));
        });

        // ---- questions and answers

        s.get("api/app/courseanswerquestion/getchapterquestionlist", r -> {
            JsonObject n = node(r, r.need("chapter_id")), c = course(r, str(n, "course_id"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject q : latest(r.store.where("questions", q -> str(n, "id").equals(str(q, "node_id"))))) {
                JsonObject who = r.store.find("users", "id", str(q, "user_id"));
                List<JsonObject> answers = latest(r.store.where("question_feedbacks", f -> str(q, "id").equals(str(f, "question_id"))));
                JsonObject a = answers.isEmpty() ? null : answers.get(0);
                list.add(Store.obj("question_id", str(q, "id"), "course_id", str(c, "id"), "chapter_id", str(n, "id"),
                        "course_name", str(c, "name"), "chapter_name", str(n, "name"), "course_img", r.link(str(c, "img")),
                        "question_content", str(q, "content"), "feedback_content", a == null ? null : str(a, "content"),
                        "question_time", str(q, "time"), "questioner", str(who, "nickname"), "questioner_img", r.link(str(who, "head_photo")),
                        "feedback_count", String.valueOf(answers.size()), "feedback_time", a == null ? null : str(a, "time")));
            }
            return Store.obj("count", String.valueOf(list.size()), "list", r.page(list));
        });

        s.post("api/app/study/installquestions", r -> {
            JsonObject u = r.user(), n = node(r, r.need("node_id"));
            r.store.insert("questions", Store.obj("user_id", str(u, "id"), "node_id", str(n, "id"), "content", text(r, 250), "time", format(now())));
            r.msg = "提问成功";
            return null;
        });

        s.post("api/app/study/installquestionsanswers", r -> {
            JsonObject u = r.user(), q = r.store.find("questions", "id", r.need("questions_id"));
            if (q == null) throw new Req.Fail(1, "问题不存在");
            r.store.insert("question_feedbacks", Store.obj("question_id", str(q, "id"), "user_id", str(u, "id"), "content", text(r, 250), "time", format(now())));
            r.msg = "回答成功";
            return null;
        });

        // ---- notes

        s.post("api/app/study/installstudynote", r -> {
            JsonObject u = r.user(), n = node(r, r.need("node_id"));
            String content = r.need("note_content").trim();
            if (content.length() > 2000) throw new Req.Fail(1, "笔记不能超过2000字");
            JsonObject o = Store.obj("user_id", str(u, "id"), "node_id", str(n, "id"), "content", content, "time", format(now()));
            if (r.str("duration") != null) o.addProperty("duration", r.integer("duration", 0));
            if (r.str("note_img") != null) o.addProperty("img", r.str("note_img"));
            r.store.insert("notes", o);
            r.msg = "保存成功";
            return null;
        });

        // ---- live and face-to-face calendar

        s.post("api/app/course/getlivecalendar", r -> {
            Map<Integer, Integer> days = new TreeMap<>();
            for (JsonObject n : scheduled(r)) days.merge(field(secs(str(n, "start_time")), Calendar.DAY_OF_MONTH), 1, Integer::sum);
            List<JsonObject> out = new ArrayList<>();
            days.forEach((day, count) -> out.add(Store.obj("day", day, "text", count + "节")));
            return out;
        });

        s.post("api/app/course/getlivecalendarbyday", r -> {
            JsonObject u = r.user();
            int day = r.integer("day", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : scheduled(r))
                if (field(secs(str(n, "start_time")), Calendar.DAY_OF_MONTH) == day) out.add(chapter(r, u, n));
            return out;
        });
    }

    // ---- builders

    /** One node as the app's ChapterList. */
    private static JsonObject chapter(Req r, JsonObject u, JsonObject n) {
        JsonObject c = course(r, str(n, "course_id"));
        long start = secs(str(n, "start_time")), end = secs(str(n, "end_time")), now = now();
        int length = num(n, "duration") > 0 ? num(n, "duration") : (int) Math.max(0, end - start), studied = 0;
        for (JsonObject o : r.store.where("study_records", o -> str(u, "id").equals(str(o, "user_id"))
                && str(n, "id").equals(str(o, "node_id")))) studied += num(o, "study_long_second");
        String handout = handout(r, n);
        return Store.obj("node_id", str(n, "id"), "node_name", str(n, "name"), "date", start,
                "date_from", start == 0 ? "" : hm(start), "date_to", end == 0 ? "" : hm(end), "date_end", end,
                "teacher", c.has("teacher") ? str(c, "teacher") : "主讲老师", "teacher_photo", "",
                "node_downloadurl", handout, "play_code", str(n, "play_code").isEmpty() ? null : str(n, "play_code"),
                "is_live", num(c, "lecture_type") == 0 && start > 0 && start <= now && now <= end,
                "is_attendance", mine(r, "look_records", u, "node_id", str(n, "id")) != null,
                "long_second", length, "duration", Math.min(studied, length), "course_name", str(c, "name"),
                "download_url", handout, "course_id", str(c, "id"), "is_collect", collected(r, u, str(c, "id")),
                "cours_state", num(c, "state") == 1 ? 1 : 2, "sort", num(n, "sort"), "course_img", r.link(str(c, "img")),
                "other_data", files(r, n), "chapter_name", str(r.store.find("directories", "id", str(n, "directory_id")), "name"),
                "is_select", false, "is_download", false);
    }

    /** One node as the app's CourseDetailBean; u may be null (a free course). */
    private static JsonObject detail(Req r, JsonObject u, JsonObject n) {
        JsonObject c = course(r, str(n, "course_id")), p = r.store.find("products", "id", str(c, "product_id"));
        long start = secs(str(n, "start_time")), end = secs(str(n, "end_time")), now = now();
        boolean live = num(c, "lecture_type") == 0;
        JsonObject sp = null;
        if (u != null) for (JsonObject o : bought(r, u)) if (str(o, "product_id").equals(str(c, "product_id"))) sp = o;
        return Store.obj("course_id", str(c, "id"), "course_name", str(c, "name"),
                "intro", n.has("intro") ? str(n, "intro") : str(c, "intro"), "node_id", str(n, "id"), "node_name", str(n, "name"),
                "download_url", handout(r, n), "lecture_type", num(c, "lecture_type"), "is_collect", collected(r, u, str(c, "id")),
                "is_evaluation", mine(r, "course_evaluations", u, "node_id", str(n, "id")) != null ? "1" : "0",
                "vid", str(n, "play_code").isEmpty() ? null : str(n, "play_code"), "course_state", num(c, "state") == 1 ? 1 : 2,
                "is_expired", sp != null && expired(r, sp), "channel", live ? "ch_" + str(n, "id") : null,
                "is_live", live && start > 0 && start <= now && now <= end, "start_time", start, "timestamp", now,
                "course_img", r.link(str(c, "img")), "pid", p == null ? null : str(p, "pid"), "other_data", files(r, n));
    }

    private static String handout(Req r, JsonObject n) {
        return n.has("lecture_note") ? r.link(str(n, "lecture_note")) : null;
    }

    /** The attachments of a node or course: [{id, name, url}]. */
    private static JsonArray files(Req r, JsonObject o) {
        JsonArray out = new JsonArray();
        if (o.has("files")) for (JsonElement e : o.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            out.add(Store.obj("id", str(f, "id"), "name", str(f, "name"), "url", r.link(str(f, "url"))));
        }
        return out;
    }

    private static void serve(StubServer s, Set<String> served, String path, String title) {
        if (path.isEmpty() || !served.add(path)) return;
        s.get(path, r -> new StubServer.Page("text/plain", title + "\n\n本资料供学员课后复习使用。"));
    }

    // ---- look-ups

    private static JsonObject node(Req r, String id) {
        JsonObject n = r.store.find("nodes", "id", id);
        if (n == null) throw new Req.Fail(1, "该课程节点不存在");
        return n;
    }

    private static JsonObject course(Req r, String id) {
        JsonObject c = r.store.find("courses", "id", id);
        if (c == null) throw new Req.Fail(1, "该课程不存在");
        return c;
    }

    private static List<JsonObject> bought(Req r, JsonObject u) {
        return r.store.where("student_products", o -> str(u, "id").equals(str(o, "user_id")));
    }

    private static JsonObject mine(Req r, String coll, JsonObject u, String field, String value) {
        if (u == null) return null;
        for (JsonObject o : r.store.where(coll, o -> str(u, "id").equals(str(o, "user_id")) && value.equals(str(o, field)))) return o;
        return null;
    }

    /** The course of a collect entry: its course_id, else its node's course. */
    private static String collectCourse(Req r, JsonObject o) {
        if (!str(o, "course_id").isEmpty()) return str(o, "course_id");
        JsonObject n = r.store.find("nodes", "id", str(o, "node_id"));
        return str(n, "course_id");
    }

    private static boolean collected(Req r, JsonObject u, String courseId) {
        if (u == null) return false;
        for (JsonObject o : r.store.where("course_collects", o -> str(u, "id").equals(str(o, "user_id"))))
            if (courseId.equals(collectCourse(r, o))) return true;
        return false;
    }

    /** The node of the course the student opened or studied last (look and study records), or null. */
    private static JsonObject lastNode(Req r, JsonObject u, String courseId) {
        String last = "";
        JsonObject node = null;
        for (String coll : new String[]{"look_records", "study_records"})
            for (JsonObject o : r.store.where(coll, o -> str(u, "id").equals(str(o, "user_id")))) {
                JsonObject n = r.store.find("nodes", "id", o.has("nodeId") ? str(o, "nodeId") : str(o, "node_id"));
                String time = o.has("time") ? str(o, "time") : o.has("startTime") ? str(o, "startTime") : str(o, "start");
                if (n != null && courseId.equals(str(n, "course_id")) && time.replace('/', '-').compareTo(last) > 0) {
                    last = time.replace('/', '-');
                    node = n;
                }
            }
        return node;
    }

    /** 1 open, 2 stopped, 3 expired. */
    private static int state(Req r, JsonObject u, JsonObject c) {
        if (num(c, "state") != 1) return 2;
        for (JsonObject sp : bought(r, u)) if (str(sp, "product_id").equals(str(c, "product_id"))) return expired(r, sp) ? 3 : 1;
        return 1;
    }

    /** A fixed end date, or the purchase time plus the product's days. */
    private static String expireTime(Req r, JsonObject sp) {
        JsonObject p = r.store.find("products", "id", str(sp, "product_id"));
        if (num(p, "indate_type") == 2 && !str(p, "expireTime").isEmpty()) return str(p, "expireTime");
        long bought = secs(str(sp, "time"));
        return format((bought == 0 ? now() : bought) + num(p, "expireDays") * 86400L);
    }

    private static boolean expired(Req r, JsonObject sp) {
        return secs(expireTime(r, sp)) < now();
    }

    /** The signed-in student's scheduled nodes of the asked month, course type and product or course. */
    private static List<JsonObject> scheduled(Req r) {
        JsonObject u = r.user();
        String product = r.str("product_id", ""), courseId = r.str("course_id", "");
        int year = r.integer("year", 0), month = r.integer("month", 0), type = r.integer("lecture_type", 0);
        Set<String> products = new HashSet<>();
        for (JsonObject sp : bought(r, u)) products.add(str(sp, "product_id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.store.where("courses", c -> products.contains(str(c, "product_id")) && num(c, "course_type") == type
                && (product.isEmpty() || product.equals(str(c, "product_id"))) && (courseId.isEmpty() || courseId.equals(str(c, "id")))))
            for (JsonObject n : r.store.where("nodes", n -> str(c, "id").equals(str(n, "course_id")))) {
                long start = secs(str(n, "start_time"));
                if (start > 0 && field(start, Calendar.YEAR) == year && field(start, Calendar.MONTH) + 1 == month) out.add(n);
            }
        out.sort(Comparator.comparingLong(n -> secs(str(n, "start_time"))));
        return out;
    }

    private static String text(Req r, int max) {
        String t = r.need("qa_content").trim();
        if (t.isEmpty()) throw new Req.Fail(1, "内容不能为空");
        if (t.length() > max) throw new Req.Fail(1, "内容不能超过" + max + "字");
        return t;
    }

    // ---- values and times

    static String str(JsonObject o, String f) {
        return o == null || !o.has(f) || o.get(f).isJsonNull() ? "" : o.get(f).getAsString();
    }

    static int num(JsonObject o, String f) {
        try {
            return str(o, f).isEmpty() ? 0 : (int) Double.parseDouble(str(o, f));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<JsonObject> sorted(List<JsonObject> list, String field) {
        list.sort(Comparator.comparingInt(o -> num(o, field)));
        return list;
    }

    private static List<JsonObject> latest(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "time")).reversed());
        return list;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** "yyyy-MM-dd HH:mm:ss" in seconds; 0 when empty or unreadable. */
    private static long secs(String t) {
        try {
            return t.isEmpty() ? 0 : pattern("yyyy-MM-dd HH:mm:ss").parse(t).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String format(long secs) {
        return pattern("yyyy-MM-dd HH:mm:ss").format(new Date(secs * 1000));
    }

    private static String hm(long secs) {
        return pattern("HH:mm").format(new Date(secs * 1000));
    }

    private static int field(long secs, int field) {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(secs * 1000);
        return c.get(field);
    }

    private static SimpleDateFormat pattern(String p) {
        SimpleDateFormat f = new SimpleDateFormat(p);
        f.setTimeZone(ZONE);
        return f;
    }
}
