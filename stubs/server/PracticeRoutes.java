/*
 * Backend stand-in: practice. The subject tree, papers by plate (801 chapter, 802 past papers,
 * 804 mock), practice by knowledge point (803), mistakes and favourites (practised as papers made on
 * the spot, 805 and 806), answer sheets (save, submit, mark, collect, self-grading), records, notes,
 * the exam report, the assessment report, the day count and top-10 and error feedback.
 *
 * A submitted sheet is scored here from its answers: an objective answer is right when it equals the
 * topic's answer item by item (tags stripped, spaces trimmed) and scores topic_score; a subjective
 * one (2000) waits for discussscore. A composite topic (2001) is answered through its children.
 *
 * Collections read: subject_categories {id, name, pid}, exam_topics {id, subject_id, point_id,
 * category_value, topic_title, answer[], analysis, topic_score, exam_channel, difficult_degree,
 * remark, items[{item_no, content, is_answer}], children[]}, exam_points {point_id, point_code,
 * subject_id, exam_channel, name, remark, topic_category_type 1201|1202}, exam_papers {id,
 * subject_id, plate, name, exam_minute, paper_type 1 timed exam|2 exam|3 practice, difficult_degree,
 * topics[], generated}, users. Written: exam_papers (generated), answer_sheets {id, user_id,
 * paper_id, state 0 saved|1 submitted, expand_second, last_topic_no, time, items[{exam_topic_id,
 * paper_topic_id, stu_answer[], is_correct, score}]}, topic_marks, topic_collects {user_id,
 * exam_topic_id}, topic_notes {id, user_id, exam_topic_id, content, time}, error_feedbacks.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PracticeRoutes implements StubServer.Routes {
    static final int RANDOM_COUNT = 20;
    static final Map<String, String> PLATES = new LinkedHashMap<>();
    static final Map<Integer, String> CATEGORIES = new HashMap<>();

    static {
        PLATES.put("801", "章节练习");
        PLATES.put("802", "历年真题");
        PLATES.put("803", "智能练习");
        PLATES.put("804", "模拟考试");
        PLATES.put("805", "错题练习");
        PLATES.put("806", "收藏练习");
        CATEGORIES.put(1000, "单项选择题");
        CATEGORIES.put(1001, "多项选择题");
        CATEGORIES.put(1002, "不定项选择题");
        CATEGORIES.put(1003, "填空题");
        CATEGORIES.put(1004, "判断题");
        CATEGORIES.put(2000, "简答题");
        CATEGORIES.put(2001, "材料分析题");
    }

    @Override
    public void register(StubServer s) {
        s.get("api/app/subjectcategory/getsubjectcategorytreelist", r -> tree(r.store, "0"));

        // ---- hub, assessment
        s.get("api/app/answersheet/geteverydaycount", r -> {
            String uid = uid(r), subject = r.need("subject_id");
            List<JsonObject> sheets = sheets(r.store, uid, subject, false);
            Set<String> days = new HashSet<>();
            int count = 0;
            for (JsonObject sh : sheets) {
                days.add(day(sh));
                count += done(sh);
            }
            return Store.obj("subject_name", subjectName(r.store, subject), "total_days", String.valueOf(days.size()),
                    "total_count", String.valueOf(count));
        });
        s.get("api/app/answersheet/getstutopiccounttop10list", r -> {
            String uid = uid(r), subject = r.need("subject_id");
            List<JsonObject> ranking = ranking(r.store, subject);
            JsonObject mine = null;
            for (JsonObject o : ranking) if (o.get("stu_id").getAsString().equals(uid)) mine = o;
            if (mine == null) mine = rankRow(r.store, uid, ranking.size() + 1, 0);
            return Store.obj("my_grade", mine, "grade_list", ranking.subList(0, Math.min(10, ranking.size())));
        });
        s.get("api/app/answersheet/getstuassessreport", r -> assessReport(r, uid(r), r.need("subject_id")));

        // ---- papers by plate and their topics
        s.get("api/app/exampaper/getexampaperpagelist", r -> {
            String uid = uid(r), subject = r.need("subject_id"), plate = r.str("plate", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : r.store.where("exam_papers", p -> !p.has("generated")
                    && str(p, "subject_id").equals(subject) && (plate.isEmpty() || str(p, "plate").equals(plate)))) {
                rows.add(record(r.store, p, latestSheet(r.store, uid, str(p, "id"))));
            }
            return Store.obj("count", String.valueOf(rows.size()), "list", r.page(rows));
        });
        s.get("api/app/exampaper/getexampapertopicpagelist", r -> {
            String uid = uid(r);
            JsonObject paper = paper(r.store, r.need("paper_id"));
            JsonObject open = openSheet(r.store, uid, str(paper, "id"));
            return subjectList(r, uid, ids(paper.get("topics")), paper, open, answers(open));
        });

        // ---- answer sheets
        s.post("api/app/answersheet/addanswersheet", r -> {
            String uid = uid(r);
            JsonObject paper = paper(r.store, r.need("paper_id"));
            int state = r.integer("state", 0);
            JsonObject sheet = openSheet(r.store, uid, str(paper, "id"));
            if (sheet == null) sheet = r.store.insert("answer_sheets",
                    Store.obj("user_id", uid, "paper_id", str(paper, "id"), "state", 0));
            JsonArray items = new JsonArray();
            JsonElement list = r.json().get("item_list");
            if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject(), t = topic(r.store, str(in, "exam_topic_id"));
                if (t == null) throw new Req.Fail(1, "题目不存在");
                List<String> answer = ids(in.get("stu_answer"));
                Boolean right = judge(t, answer);
                items.add(Store.obj("exam_topic_id", str(t, "id"), "paper_topic_id", str(in, "paper_topic_id"),
                        "stu_answer", answer, "is_correct", right,
                        "score", Boolean.TRUE.equals(right) ? score(t) : 0f));
            }
            sheet.add("items", items);
            sheet.addProperty("expand_second", r.integer("expand_second", 0));
            sheet.addProperty("last_topic_no", r.integer("last_topic_no", 1));
            sheet.addProperty("time", now());
            sheet.addProperty("state", state == 1 ? 1 : 0);
            r.msg = state == 1 ? "交卷成功" : "保存成功";
            return str(sheet, "id");
        });
        s.post("api/app/answersheet/discussscore", r -> {
            String uid = uid(r);
            if (!r.body.isJsonArray()) throw new Req.Fail(1, "评分不能为空");
            for (JsonElement e : r.body.getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                JsonObject sheet = r.store.find("answer_sheets", "id", str(in, "sheet_id"));
                if (sheet == null || !str(sheet, "user_id").equals(uid)) throw new Req.Fail(1, "答题卡不存在");
                JsonObject item = item(sheet, str(in, "exam_topic_id"));
                JsonObject t = topic(r.store, str(in, "exam_topic_id"));
                if (item == null || t == null) continue;
                float given = in.has("score") && !in.get("score").isJsonNull() ? in.get("score").getAsFloat() : 0f;
                item.addProperty("score", Math.max(0f, Math.min(given, score(t))));
            }
            r.msg = "评分成功";
            return null;
        });
        s.post("api/app/examtopicmark/addorcancelmark", r -> toggle(r, "topic_marks", "标记"));
        s.post("api/app/examtopiccollect/addorcancelcollect", r -> toggle(r, "topic_collects", "收藏"));
        s.get("api/app/answersheet/geterrortopicanalysispagelist", r -> {
            String uid = uid(r);
            JsonObject sheet = r.store.find("answer_sheets", "id", r.need("sheet_id"));
            if (sheet == null || !str(sheet, "user_id").equals(uid)) throw new Req.Fail(1, "答题卡不存在");
            JsonObject paper = paper(r.store, str(sheet, "paper_id"));
            List<String> topics = ids(paper.get("topics"));
            if (r.integer("analysis_type", 2) == 1) {
                List<String> wrong = new ArrayList<>();
                for (String id : topics)
                    for (JsonObject leaf : leaves(r.store, topic(r.store, id))) {
                        JsonObject it = item(sheet, str(leaf, "id"));
                        if (it != null && Boolean.FALSE.equals(bool(it, "is_correct"))) wrong.add(str(leaf, "id"));
                    }
                topics = wrong;
            }
            return subjectList(r, uid, topics, paper, sheet, answers(sheet));
        });
        s.get("api/app/answersheet/getstuanswersheetpagelist", r -> {
            String uid = uid(r), plate = r.str("plate", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject sh : sheets(r.store, uid, r.need("subject_id"), false)) {
                JsonObject p = paper(r.store, str(sh, "paper_id"));
                if (plate.isEmpty() || str(p, "plate").equals(plate)) rows.add(record(r.store, p, sh));
            }
            Collections.reverse(rows);
            return Store.obj("count", String.valueOf(rows.size()), "list", r.page(rows));
        });
        s.get("api/app/answersheet/getstuexamreport", r -> examReport(r, uid(r), r.need("sheet_id")));

        // ---- practice by knowledge point
        s.get("api/app/exampaper/getpointlist", r -> {
            String subject = r.need("subject_id"), type = r.str("topic_category_type", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : r.store.where("exam_points", p -> str(p, "subject_id").equals(subject)
                    && (type.isEmpty() || str(p, "topic_category_type").equals(type)))) {
                JsonObject row = p.deepCopy();
                row.remove("topic_category_type");
                row.addProperty("total_count", String.valueOf(pointTopics(r.store, str(p, "point_id"), type, null).size()));
                rows.add(row);
            }
            return Store.obj("random_count", String.valueOf(RANDOM_COUNT), "count", String.valueOf(rows.size()),
                    "list", r.page(rows));
        });
        s.get("api/app/exampaper/gettopiccategorylist", r -> {
            String type = r.str("topic_category_type", "");
            Map<Integer, JsonObject> out = new LinkedHashMap<>();
            for (JsonObject t : pointTopics(r.store, r.need("point_id"), type, null)) {
                int cv = t.get("category_value").getAsInt();
                out.putIfAbsent(cv, Store.obj("topic_category_type", type, "category_value", String.valueOf(cv),
                        "category_name", CATEGORIES.get(cv), "select", 1));
            }
            return new ArrayList<>(out.values());
        });
        s.post("api/app/exampaper/getpointtopicpagelist", r -> {
            String uid = uid(r);
            JsonObject point = r.store.find("exam_points", "point_id", r.need("point_id"));
            if (point == null) throw new Req.Fail(1, "知识点不存在");
            List<String> topics = new ArrayList<>();
            for (JsonObject t : pointTopics(r.store, str(point, "point_id"), r.str("topic_category_type", ""),
                    ids(r.json().get("category_values")))) topics.add(str(t, "id"));
            Collections.shuffle(topics);
            return practicePaper(r, uid, str(point, "subject_id"), "803", str(point, "name"),
                    topics.subList(0, Math.min(RANDOM_COUNT, topics.size())), r.integer("model_type", 1));
        });
        s.post("api/app/answersheet/gettopicpointanalysis", r -> {
            String uid = uid(r);
            List<String> topics = new ArrayList<>();
            for (JsonObject t : pointTopics(r.store, r.need("point_id"), r.str("topic_category_type", ""),
                    ids(r.json().get("category_values")))) topics.add(str(t, "id"));
            return subjectList(r, uid, topics, null, null, latestAnswers(r.store, uid));
        });

        // ---- mistakes
        s.get("api/app/exampaper/geterrorexerciserandomcount", r -> String.valueOf(RANDOM_COUNT));
        s.get("api/app/exampaper/geterrortopicpagelist", r -> {
            String uid = uid(r), subject = r.need("subject_id"), plate = r.str("plate", "");
            Mistakes m = new Mistakes(r.store, uid);
            List<String> topics = m.wrong(subject, plate);
            int order = r.integer("randomState", 0);
            if (order == 1) Collections.shuffle(topics);
            if (order == 2) topics.sort(Comparator.comparing(id -> -m.wrongTimes.getOrDefault(id, 0)));
            return practicePaper(r, uid, subject, "805", "错题练习",
                    topics.subList(0, Math.min(RANDOM_COUNT, topics.size())), r.integer("model_type", 1));
        });
        s.get("api/app/exampaper/getmyerrortopiclist", r -> {
            String uid = uid(r), subject = r.need("subject_id");
            Mistakes m = new Mistakes(r.store, uid);
            List<JsonObject> rows = new ArrayList<>();
            for (String plate : PLATES.keySet()) {
                int wrong = m.wrong(subject, plate).size(), answered = 0;
                for (Map.Entry<String, String> e : m.plate.entrySet())
                    if (e.getValue().equals(plate) && str(topic(r.store, e.getKey()), "subject_id").equals(subject)) answered++;
                if (wrong > 0) rows.add(Store.obj("name", PLATES.get(plate), "value", plate,
                        "total_count", String.valueOf(answered), "collect_count", wrong));
            }
            return Store.obj("random_count", String.valueOf(RANDOM_COUNT), "list", rows);
        });
        s.get("api/app/answersheet/geterroranalysispagelist", r -> {
            String uid = uid(r);
            List<String> topics = new Mistakes(r.store, uid).wrong(r.need("subject_id"), r.str("plate", ""));
            return subjectList(r, uid, topics, null, null, latestAnswers(r.store, uid));
        });

        // ---- favourites
        s.get("api/app/examtopiccollect/getmycollecttopiclist", r -> {
            String uid = uid(r), subject = r.need("subject_id");
            List<JsonObject> rows = new ArrayList<>();
            for (String plate : PLATES.keySet()) {
                int total = 0;
                for (JsonObject t : r.store.where("exam_topics", t -> str(t, "subject_id").equals(subject)))
                    if (!isChild(r.store, str(t, "id")) && homePlate(r.store, str(t, "id")).equals(plate)) total++;
                int collected = collected(r.store, uid, subject, plate).size();
                if (collected > 0) rows.add(Store.obj("name", PLATES.get(plate), "value", plate,
                        "total_count", String.valueOf(total), "collect_count", collected));
            }
            return Store.obj("random_count", String.valueOf(RANDOM_COUNT), "list", rows);
        });
        s.get("api/app/answersheet/getcollectanalysispagelist", r -> {
            String uid = uid(r);
            return subjectList(r, uid, collected(r.store, uid, r.need("subject_id"), r.str("plate", "")), null, null,
                    latestAnswers(r.store, uid));
        });
        s.get("api/app/exampaper/getpapercollecttopicpagelist", r -> {
            String uid = uid(r), subject = r.need("subject_id");
            return practicePaper(r, uid, subject, "806", "收藏练习", collected(r.store, uid, subject, r.str("plate", "")),
                    r.integer("model_type", 2));
        });

        // ---- notes and error feedback
        s.get("api/app/examtopicnote/getstuexamtopicnotepagelist", r -> {
            String uid = uid(r), subject = r.need("subject_id");
            Map<String, JsonObject> latest = latestAnswers(r.store, uid);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : r.store.where("topic_notes", n -> str(n, "user_id").equals(uid))) {
                JsonObject t = topic(r.store, str(n, "exam_topic_id"));
                if (t == null || !str(t, "subject_id").equals(subject)) continue;
                JsonObject answer = latest.get(str(t, "id"));
                rows.add(Store.obj("note_id", str(n, "id"), "exam_topic_id", str(t, "id"),
                        "topic_title", str(t, "topic_title"), "topic_point", pointName(r.store, t),
                        "exam_channel", str(t, "exam_channel"),
                        "stu_answer", answer == null ? "" : String.join(",", ids(answer.get("stu_answer"))),
                        "right_rate", "", "analysis", str(t, "analysis"), "difficult_degree", str(t, "difficult_degree"),
                        "content", str(n, "content"), "time", str(n, "time")));
            }
            Collections.reverse(rows);
            return Store.obj("count", String.valueOf(rows.size()), "list", r.page(rows));
        });
        s.post("api/app/examtopicnote/deletenote", r -> {
            String uid = uid(r);
            for (String id : ids(r.json().get("ids"))) {
                JsonObject n = r.store.find("topic_notes", "id", id);
                if (n != null && str(n, "user_id").equals(uid)) r.store.remove("topic_notes", n);
            }
            r.msg = "删除成功";
            return null;
        });
        s.post("api/app/examtopicnote/addnote", r -> {
            String uid = uid(r), topicId = r.need("exam_topic_id");
            if (topic(r.store, topicId) == null) throw new Req.Fail(1, "题目不存在");
            List<JsonObject> mine = r.store.where("topic_notes", n -> str(n, "user_id").equals(uid)
                    && str(n, "exam_topic_id").equals(topicId));
            JsonObject note = mine.isEmpty() ? r.store.insert("topic_notes",
                    Store.obj("user_id", uid, "exam_topic_id", topicId)) : mine.get(0);
            note.addProperty("content", r.str("content", ""));
            note.addProperty("time", now());
            r.msg = "保存成功";
            return null;
        });
        s.get("api/app/answersheet/getexamtopicanalysis", r -> {
            String uid = uid(r), id = r.need("exam_topic_id");
            if (topic(r.store, id) == null) throw new Req.Fail(1, "题目不存在");
            return subjectList(r, uid, Collections.singletonList(id), null, null, latestAnswers(r.store, uid));
        });
        s.post("api/app/errorfeedback/adderrorfeedback", r -> {
            JsonObject o = r.json().deepCopy();
            o.addProperty("user_id", uid(r));
            o.addProperty("time", now());
            r.store.insert("error_feedbacks", o);
            r.msg = "提交成功";
            return null;
        });
    }

    // ---------------------------------------------------------------- subject tree

    private static List<JsonObject> tree(Store st, String pid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.where("subject_categories", c -> str(c, "pid").equals(pid))) {
            List<JsonObject> children = tree(st, str(c, "id"));
            out.add(Store.obj("id", str(c, "id"), "name", str(c, "name"), "pid", pid, "img", "", "link", "",
                    "count", String.valueOf(children.size()), "children", children));
        }
        return out;
    }

    static String subjectName(Store st, String id) {
        JsonObject c = st.find("subject_categories", "id", id);
        return c == null ? "" : str(c, "name");
    }

    // ---------------------------------------------------------------- topics

    static JsonObject topic(Store st, String id) {
        return id == null ? null : st.find("exam_topics", "id", id);
    }

    static boolean isChild(Store st, String id) {
        return !st.where("exam_topics", t -> t.has("children") && ids(t.get("children")).contains(id)).isEmpty();
    }

    /** The answerable questions of a topic: its children for a composite, else the topic itself. */
    static List<JsonObject> leaves(Store st, JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        if (t == null) return out;
        if (t.has("children")) for (String id : ids(t.get("children"))) {
            JsonObject c = topic(st, id);
            if (c != null) out.add(c);
        }
        else out.add(t);
        return out;
    }

    static int category(JsonObject t) {
        return t.get("category_value").getAsInt();
    }

    static boolean objective(JsonObject t) {
        return category(t) < 2000;
    }

    static float score(JsonObject t) {
        try {
            return Float.parseFloat(str(t, "topic_score"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Right or wrong for an answered objective question; null when unanswered or graded by hand. */
    static Boolean judge(JsonObject t, List<String> answer) {
        if (!objective(t) || answer.isEmpty()) return null;
        List<String> key = ids(t.get("answer"));
        if (key.size() != answer.size()) return false;
        for (int i = 0; i < key.size(); i++)
            if (!key.get(i).replaceAll("<[^>]*>", "").trim().equals(answer.get(i).trim())) return false;
        return true;
    }

    static String pointName(Store st, JsonObject t) {
        JsonObject p = st.find("exam_points", "point_id", str(t, "point_id"));
        return p == null ? "" : str(p, "name");
    }

    /** Top-level topics of a point, of the kind asked (1201 objective, 1202 subjective) and categories. */
    static List<JsonObject> pointTopics(Store st, String pointId, String type, List<String> categories) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.where("exam_topics", t -> str(t, "point_id").equals(pointId))) {
            if (isChild(st, str(t, "id"))) continue;
            if (type.equals("1201") && !objective(t) || type.equals("1202") && objective(t)) continue;
            if (categories != null && !categories.isEmpty() && !categories.contains(String.valueOf(category(t)))) continue;
            out.add(t);
        }
        return out;
    }

    /** The plate of the first ready-made paper holding the topic; 803 when none does. */
    static String homePlate(Store st, String topicId) {
        for (JsonObject p : st.where("exam_papers", p -> !p.has("generated")))
            for (String id : ids(p.get("topics")))
                if (id.equals(topicId) || ids(topic(st, id) == null ? null : topic(st, id).get("children")).contains(topicId))
                    return str(p, "plate");
        return "803";
    }

    // ---------------------------------------------------------------- papers and sheets

    static JsonObject paper(Store st, String id) {
        JsonObject p = st.find("exam_papers", "id", id);
        if (p == null) throw new Req.Fail(1, "试卷不存在");
        return p;
    }

    /** A paper made on the spot from chosen topics, answered as exam (model 1) or practice (model 2). */
    private static JsonObject practicePaper(Req r, String uid, String subject, String plate, String name,
                                            List<String> topics, int model) {
        if (topics.isEmpty()) return Store.obj("count", 0, "paper", null, "list", new ArrayList<>());
        JsonObject paper = r.store.insert("exam_papers", Store.obj("subject_id", subject, "plate", plate, "name", name,
                "exam_minute", 0, "paper_type", model == 1 ? 2 : 3, "difficult_degree", "", "topics", topics,
                "generated", true));
        return subjectList(r, uid, topics, paper, null, new HashMap<>());
    }

    static List<JsonObject> sheets(Store st, String uid, String subject, boolean submittedOnly) {
        List<JsonObject> out = st.where("answer_sheets", sh -> str(sh, "user_id").equals(uid)
                && (!submittedOnly || sh.get("state").getAsInt() == 1)
                && (subject == null || subject.equals(str(st.find("exam_papers", "id", str(sh, "paper_id")), "subject_id"))));
        out.sort(Comparator.comparing(sh -> str(sh, "time")));
        return out;
    }

    static JsonObject openSheet(Store st, String uid, String paperId) {
        for (JsonObject sh : st.where("answer_sheets", sh -> str(sh, "user_id").equals(uid)
                && str(sh, "paper_id").equals(paperId) && sh.get("state").getAsInt() == 0)) return sh;
        return null;
    }

    static JsonObject latestSheet(Store st, String uid, String paperId) {
        JsonObject last = null;
        for (JsonObject sh : sheets(st, uid, null, false)) if (str(sh, "paper_id").equals(paperId)) last = sh;
        return last;
    }

    static JsonObject item(JsonObject sheet, String topicId) {
        if (sheet == null || !sheet.has("items")) return null;
        for (JsonElement e : sheet.getAsJsonArray("items"))
            if (str(e.getAsJsonObject(), "exam_topic_id").equals(topicId)) return e.getAsJsonObject();
        return null;
    }

    static Map<String, JsonObject> answers(JsonObject sheet) {
        Map<String, JsonObject> out = new HashMap<>();
        if (sheet != null && sheet.has("items"))
            for (JsonElement e : sheet.getAsJsonArray("items")) out.put(str(e.getAsJsonObject(), "exam_topic_id"), e.getAsJsonObject());
        return out;
    }

    /** The answer of each topic in the student's latest submitted sheet holding it. */
    static Map<String, JsonObject> latestAnswers(Store st, String uid) {
        Map<String, JsonObject> out = new HashMap<>();
        for (JsonObject sh : sheets(st, uid, null, true)) out.putAll(answers(sh));
        return out;
    }

    /** Number of answered questions in a sheet. */
    static int done(JsonObject sheet) {
        int n = 0;
        for (JsonObject it : answers(sheet).values()) if (!ids(it.get("stu_answer")).isEmpty()) n++;
        return n;
    }

    /** SubjectListBean: the topics numbered in order (a composite's children carry the numbers). */
    static JsonObject subjectList(Req r, String uid, List<String> topicIds, JsonObject paper, JsonObject sheet,
                                  Map<String, JsonObject> answers) {
        Store st = r.store;
        String paperId = paper == null ? "" : str(paper, "id");
        int[] no = {0};
        List<JsonObject> list = new ArrayList<>();
        for (String id : topicIds) {
            JsonObject t = topic(st, id);
            if (t != null) list.add(subject(st, uid, t, paperId, no, answers));
        }
        JsonObject paperBean = null;
        if (paper != null) paperBean = Store.obj("paper_id", paperId, "sheet_id", sheet == null ? "" : str(sheet, "id"),
                "name", str(paper, "name"), "paper_type", str(paper, "paper_type"),
                "last_topic_no", sheet == null ? "1" : str(sheet, "last_topic_no"),
                "exam_minute", str(paper, "exam_minute"),
                "used_second", sheet == null ? "0" : str(sheet, "expand_second"), "answer_second", 0,
                "stay_second", 0, "topic_energy", 0, "remark", "");
        return Store.obj("count", no[0], "paper", paperBean, "list", r.page(list));
    }

    private static JsonObject subject(Store st, String uid, JsonObject t, String paperId, int[] no,
                                      Map<String, JsonObject> answers) {
        String id = str(t, "id");
        int cv = category(t);
        JsonObject o = Store.obj("paper_id", paperId, "topic_category_id", String.valueOf(cv), "category_value", cv,
                "category_name", CATEGORIES.get(cv), "topic_score", str(t, "topic_score"),
                "paper_topic_id", paperId + ":" + id, "exam_topic_id", id, "topic_title", str(t, "topic_title"),
                "answer", ids(t.get("answer")), "analysis", str(t, "analysis"),
                "is_collect", flagged(st, "topic_collects", uid, id), "is_mark", flagged(st, "topic_marks", uid, id),
                "exam_channel", str(t, "exam_channel"), "point_name", pointName(st, t),
                "difficult_degree", str(t, "difficult_degree"));
        o.add("remark", t.has("remark") ? t.get("remark") : JsonNull.INSTANCE);
        List<JsonObject> note = st.where("topic_notes", n -> str(n, "user_id").equals(uid) && str(n, "exam_topic_id").equals(id));
        o.add("note_content", note.isEmpty() ? JsonNull.INSTANCE : note.get(0).get("content"));
        JsonArray items = new JsonArray();
        if (t.has("items")) for (JsonElement e : t.getAsJsonArray("items")) {
            JsonObject in = e.getAsJsonObject();
            items.add(Store.obj("topic_item_id", id + "-" + str(in, "item_no"), "item_no", str(in, "item_no"),
                    "content", str(in, "content"), "is_answer", in.get("is_answer").getAsBoolean(), "isSelect", 0,
                    "answer", ""));
        }
        o.add("itemList", items);
        if (t.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonObject c : leaves(st, t)) children.add(subject(st, uid, c, paperId, no, answers));
            o.addProperty("topic_no", children.size() == 0 ? no[0] : children.get(0).getAsJsonObject().get("topic_no").getAsInt());
            o.add("child_list", children);
            o.add("stu_answer", JsonNull.INSTANCE);
        } else {
            o.addProperty("topic_no", ++no[0]);
            JsonObject answer = answers.get(id);
            o.add("stu_answer", answer == null ? JsonNull.INSTANCE : answer.get("stu_answer"));
            if (answer != null && answer.has("score") && !answer.get("score").isJsonNull()) o.add("score", answer.get("score"));
        }
        return o;
    }

    static boolean flagged(Store st, String name, String uid, String topicId) {
        return !st.where(name, f -> str(f, "user_id").equals(uid) && str(f, "exam_topic_id").equals(topicId)).isEmpty();
    }

    private static Object toggle(Req r, String name, String word) {
        String uid = uid(r), topicId = r.need("exam_topic_id");
        List<JsonObject> found = r.store.where(name, f -> str(f, "user_id").equals(uid) && str(f, "exam_topic_id").equals(topicId));
        if (found.isEmpty()) {
            r.store.insert(name, Store.obj("user_id", uid, "exam_topic_id", topicId));
            r.msg = word + "成功";
        } else {
            for (JsonObject f : found) r.store.remove(name, f);
            r.msg = "取消" + word + "成功";
        }
        return null;
    }

    /** Collected top-level topics of a subject whose home plate is the one asked (any when empty). */
    static List<String> collected(Store st, String uid, String subject, String plate) {
        List<String> out = new ArrayList<>();
        for (JsonObject f : st.where("topic_collects", f -> str(f, "user_id").equals(uid))) {
            String id = str(f, "exam_topic_id");
            JsonObject t = topic(st, id);
            if (t != null && str(t, "subject_id").equals(subject) && (plate.isEmpty() || homePlate(st, id).equals(plate))
                    && !out.contains(id)) out.add(id);
        }
        return out;
    }

    /** The student's questions answered wrong last time, with the plate they were answered in. */
    static final class Mistakes {
        final Map<String, Boolean> last = new LinkedHashMap<>();
        final Map<String, Integer> wrongTimes = new HashMap<>();
        final Map<String, String> plate = new HashMap<>();
        final Store st;

        Mistakes(Store st, String uid) {
            this.st = st;
            for (JsonObject sh : sheets(st, uid, null, true)) {
                String p = str(st.find("exam_papers", "id", str(sh, "paper_id")), "plate");
                for (JsonObject it : answers(sh).values()) {
                    Boolean right = bool(it, "is_correct");
                    if (right == null) continue;
                    String id = str(it, "exam_topic_id");
                    last.put(id, right);
                    if (!plate.containsKey(id) || !p.equals("805") && !p.equals("806")) plate.put(id, p);
                    if (!right) wrongTimes.merge(id, 1, Integer::sum);
                }
            }
        }

        List<String> wrong(String subject, String onPlate) {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, Boolean> e : last.entrySet()) {
                JsonObject t = topic(st, e.getKey());
                if (!e.getValue() && t != null && str(t, "subject_id").equals(subject)
                        && (onPlate.isEmpty() || onPlate.equals(plate.get(e.getKey())))) out.add(e.getKey());
            }
            return out;
        }
    }

    // ---------------------------------------------------------------- records and reports

    /** Sheet statistics over the paper's questions: {total, done, right, objective}. */
    static int[] stats(Store st, JsonObject paper, JsonObject sheet) {
        int[] s = new int[4];
        for (String id : ids(paper.get("topics")))
            for (JsonObject leaf : leaves(st, topic(st, id))) {
                s[0]++;
                if (objective(leaf)) s[3]++;
                JsonObject it = item(sheet, str(leaf, "id"));
                if (it != null && !ids(it.get("stu_answer")).isEmpty()) s[1]++;
                if (it != null && Boolean.TRUE.equals(bool(it, "is_correct"))) s[2]++;
            }
        return s;
    }

    static JsonObject record(Store st, JsonObject paper, JsonObject sheet) {
        int[] s = stats(st, paper, sheet);
        return Store.obj("sheet_id", sheet == null ? "" : str(sheet, "id"), "paper_id", str(paper, "id"),
                "paper_type", paper.get("paper_type").getAsInt(),
                "last_topic_no", sheet == null ? 1 : sheet.get("last_topic_no").getAsInt(),
                "name", str(paper, "name"), "difficult_degree", str(paper, "difficult_degree"),
                "exam_minute", paper.get("exam_minute").getAsInt(), "right_rate", percent(s[2], s[3]),
                "done_count", s[1], "total_count", String.valueOf(s[0]),
                "total_time", duration(sheet == null ? 0 : sheet.get("expand_second").getAsInt()),
                "operate_type", sheet == null ? 0 : sheet.get("state").getAsInt() == 0 ? 1 : 2,
                "time", sheet == null ? "" : str(sheet, "time"));
    }

    private static JsonObject examReport(Req r, String uid, String sheetId) {
        Store st = r.store;
        JsonObject sheet = st.find("answer_sheets", "id", sheetId);
        if (sheet == null || !str(sheet, "user_id").equals(uid)) throw new Req.Fail(1, "答题卡不存在");
        JsonObject paper = paper(st, str(sheet, "paper_id"));
        int[] s = stats(st, paper, sheet);
        float total = 0f;
        for (JsonObject it : answers(sheet).values())
            if (it.has("score") && !it.get("score").isJsonNull()) total += it.get("score").getAsFloat();
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        int no = 0;
        for (String id : ids(paper.get("topics"))) {
            JsonObject t = topic(st, id);
            if (t == null) continue;
            JsonObject group = groups.computeIfAbsent(CATEGORIES.get(category(t)), k -> Store.obj("category_value",
                    String.valueOf(category(t)), "category_name", k, "item_list", new JsonArray()));
            for (JsonObject leaf : leaves(st, t)) {
                JsonObject it = item(sheet, str(leaf, "id"));
                Boolean right = it == null ? null : bool(it, "is_correct");
                int state = it == null || ids(it.get("stu_answer")).isEmpty() ? 1 : right == null ? 2 : right ? 3 : 4;
                group.getAsJsonArray("item_list").add(Store.obj("topic_no", String.valueOf(++no), "state", state,
                        "is_mark", flagged(st, "topic_marks", uid, str(leaf, "id"))));
            }
        }
        List<Double> rates = new ArrayList<>();
        for (JsonObject sh : sheets(st, uid, null, true))
            if (str(sh, "paper_id").equals(str(paper, "id"))) {
                int[] x = stats(st, paper, sh);
                rates.add(x[3] == 0 ? 0 : 100.0 * x[2] / x[3]);
            }
        double avg = rates.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        double max = rates.stream().mapToDouble(Double::doubleValue).max().orElse(0);
        JsonObject statistics = Store.obj("right_rate", rate(s[2], s[3]), "right_count", String.valueOf(s[2]),
                "done_count", String.valueOf(s[1]), "done_rate", percent(s[1], s[0]), "total_count", String.valueOf(s[0]),
                "total_time", duration(sheet.get("expand_second").getAsInt()), "answer_count", String.valueOf(rates.size()),
                "hightest_right_rate", Math.round(max) + "%", "avg_right_rate", Math.round(avg) + "%", "score", total,
                "time", str(sheet, "time"), "kg_count", String.valueOf(s[3]));
        return Store.obj("paper_id", str(paper, "id"), "paper_name", str(paper, "name"),
                "exam_minute", paper.get("exam_minute").getAsInt(), "report_type", paper.get("paper_type").getAsInt(),
                "statistics", statistics, "result_list", new ArrayList<>(groups.values()));
    }

    private static List<JsonObject> ranking(Store st, String subject) {
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject sh : st.where("answer_sheets", sh -> true)) {
            JsonObject p = st.find("exam_papers", "id", str(sh, "paper_id"));
            if (p != null && str(p, "subject_id").equals(subject)) counts.merge(str(sh, "user_id"), done(sh), Integer::sum);
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : sorted) out.add(rankRow(st, e.getKey(), out.size() + 1, e.getValue()));
        return out;
    }

    private static JsonObject rankRow(Store st, String uid, int no, int count) {
        JsonObject u = st.find("users", "id", uid);
        return Store.obj("stu_id", uid, "grade_no", no, "nick_name", u == null ? "" : str(u, "nickname"),
                "img_url", u == null ? "" : str(u, "head_photo"), "topic_count", String.valueOf(count));
    }

    private static JsonObject assessReport(Req r, String uid, String subject) {
        Store st = r.store;
        List<JsonObject> sheets = sheets(st, uid, subject, true);
        int right = 0, objective = 0, done = 0, seconds = 0;
        Set<String> days = new HashSet<>();
        List<JsonObject> times = new ArrayList<>();
        for (JsonObject sh : sheets) {
            int[] s = stats(st, paper(st, str(sh, "paper_id")), sh);
            right += s[2];
            objective += s[3];
            done += s[1];
            seconds += sh.get("expand_second").getAsInt();
            days.add(day(sh));
            times.add(Store.obj("name", str(paper(st, str(sh, "paper_id")), "name"), "value", rate(s[2], s[3])));
        }
        times = times.subList(Math.max(0, times.size() - 5), times.size());
        for (int i = 0; i < times.size(); i++) times.get(i).addProperty("sort", String.valueOf(i + 1));
        List<JsonObject> fiveDays = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 4; i >= 0; i--) {
            String d = f.format(new Date(System.currentTimeMillis() - i * 86_400_000L));
            int n = 0;
            for (JsonObject sh : sheets) if (day(sh).equals(d)) n += done(sh);
            fiveDays.add(Store.obj("sort", String.valueOf(5 - i), "name", d.substring(5), "value", n));
        }
        int rank = 0;
        for (JsonObject o : ranking(st, subject)) if (str(o, "stu_id").equals(uid)) rank = o.get("grade_no").getAsInt();
        JsonObject statistics = Store.obj("right_rate", percent(right, objective), "right_count", String.valueOf(right),
                "total_count", String.valueOf(done), "total_time", duration(seconds), "total_day", String.valueOf(days.size()),
                "grade_no", String.valueOf(rank), "kg_count", String.valueOf(objective));
        return Store.obj("statistics", statistics, "five_Day_list", fiveDays, "five_times_list", times);
    }

    // ---------------------------------------------------------------- small helpers

    static String uid(Req r) {
        return str(r.user(), "id");
    }

    static String str(JsonObject o, String field) {
        if (o == null || !o.has(field) || o.get(field).isJsonNull()) return "";
        JsonElement e = o.get(field);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Boolean bool(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsBoolean() : null;
    }

    /** A JSON array (or single value) as strings; empty for null. */
    static List<String> ids(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        else out.add(e.getAsString());
        return out;
    }

    static BigDecimal rate(int part, int whole) {
        return whole == 0 ? BigDecimal.ZERO : BigDecimal.valueOf(part).divide(BigDecimal.valueOf(whole), 2, RoundingMode.HALF_UP);
    }

    static String percent(int part, int whole) {
        return (whole == 0 ? 0 : Math.round(100.0 * part / whole)) + "%";
    }

    static String duration(int seconds) {
        return seconds / 60 + "分" + seconds % 60 + "秒";
    }

    static String day(JsonObject sheet) {
        String t = str(sheet, "time");
        return t.length() >= 10 ? t.substring(0, 10) : t;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
