/*
 * Backend stand-in: PK. The student's PK profile per subject (dan, stars, energy, free tries),
 * rankings, records and results, the daily solo challenge (questions, submit) and the two-player
 * PK socket at /ospkgame/answerpk. Two students asking for the same subject are matched; a student
 * left waiting is matched after a few seconds with a practice opponent that this server plays: it
 * answers each question after a random delay, correctly about two times in three.
 *
 * Socket messages (event numbers as the app uses them): client 11 match request, 13 answer, 6 ping
 * reply, 7 stay/leave after the opponent left; server 5 matching, 11 matched (wait_interval >= 3 s
 * before the first question), 12 question (answer seconds), 15 an answer with its score, 13 round
 * over (wait_interval >= 2 s before the next question), 14 game over, 4 opponent left, 3 message.
 *
 * The questions are practice's single-choice exam_topics of the subject (the whole bank when the
 * subject has none); each PK is a generated exam_papers entry (plate 809 daily, 810 two-player) and
 * each player's answers an answer_sheets entry, so practice's analysis calls show them.
 *
 * Collections read: exam_topics, subject_categories, users, renewals. Written: exam_papers,
 * answer_sheets, pk_profiles {user_id, subject_id, dan, stars, energy, total, wins, day, day_count},
 * pk_records {pk_id, sheet_id, user_id, subject_id, pk_type 809|810, pk_result 1 win 2 lose 0 draw,
 * use_second, right_count, done_count, total_count, total_score, rival_*, star_state, get_energy,
 * is_up, dan_name, star_count, shared, time}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PkRoutes implements StubServer.Routes {
    static final int DAILY = 809, DOUBLE = 810;
    static final int FREE_TRIES = 3, ENTRY_ENERGY = 10, START_ENERGY = 100, TOPICS = 5, ANSWER_SECONDS = 10,
            STAY_SECONDS = 2, TOPIC_ENERGY = 2, TOPIC_SCORE = 10, SHARE_ENERGY = 5;
    static final int MATCH_WAIT = 5, ROUND_GAP = 3, ROBOT_AFTER_MS = 3000, LEFT_WAIT = 10;
    static final String[] DANS = {"青铜", "白银", "黄金", "铂金", "钻石", "王者"};
    static final String ROBOT = "pk_robot";

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-pk");
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random();
    private Store store;
    /** Players waiting for a match, by subject. */
    private final Map<String, Player> waiting = new HashMap<>();
    private final Map<WebSocket, Player> players = new HashMap<>();

    @Override
    public void register(StubServer s) {
        store = s.store;

        s.get("api/app/exampaper/getstudentpkinfo", r -> info(r, r.user(), r.need("subject_id")));

        s.get("api/app/exampaper/gettopicpkstate", r -> {
            JsonObject p = profile(r.store, str(r.user(), "id"), r.need("subject_id"));
            return residue(p) > 0 ? 0 : num(p, "energy") >= ENTRY_ENERGY ? 1 : 2;
        });

        s.get("api/app/exampaper/getpkpapertopiclist", r -> {
            JsonObject u = r.user();
            String subject = r.need("subject_id");
            if (r.integer("PaperSource", DAILY) != DAILY) throw new Req.Fail(1, "不支持的试卷来源");
            charge(r.store, profile(r.store, str(u, "id"), subject));
            List<String> ids = draw(r.store, subject);
            JsonObject paper = paper(r.store, subject, DAILY, ids), sheet = sheet(r.store, str(u, "id"), paper);
            JsonObject out = PracticeRoutes.subjectList(r, str(u, "id"), ids, paper, sheet, new HashMap<>());
            JsonObject bean = out.getAsJsonObject("paper");
            bean.addProperty("last_topic_no", "0");
            bean.addProperty("answer_second", ANSWER_SECONDS);
            bean.addProperty("stay_second", STAY_SECONDS);
            bean.addProperty("topic_energy", TOPIC_ENERGY);
            return out;
        });

        s.post("api/app/answersheet/singlepksubmitanswer", r -> {
            JsonObject u = r.user();
            JsonObject paper = r.store.find("exam_papers", "id", r.need("paper_id"));
            if (paper == null || !String.valueOf(DAILY).equals(str(paper, "plate"))) throw new Req.Fail(1, "试卷不存在");
            JsonObject sheet = PracticeRoutes.openSheet(r.store, str(u, "id"), str(paper, "id"));
            if (sheet == null) throw new Req.Fail(1, "该试卷已提交");
            Map<String, List<String>> answers = new HashMap<>();
            JsonElement items = r.json().get("item_list");
            if (items != null && items.isJsonArray()) for (JsonElement e : items.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                List<String> picked = new ArrayList<>();
                if (o.has("stu_answer") && o.get("stu_answer").isJsonArray())
                    for (JsonElement a : o.getAsJsonArray("stu_answer")) picked.add(a.getAsString());
                answers.put(str(o, "exam_topic_id"), picked);
            }
            int total = paper.getAsJsonArray("topics").size(), right = 0, done = 0;
            for (JsonElement id : paper.getAsJsonArray("topics")) {
                List<String> picked = answers.getOrDefault(id.getAsString(), Collections.emptyList());
                if (!picked.isEmpty()) done++;
                if (answer(sheet, r.store.find("exam_topics", "id", id.getAsString()), picked)) right++;
            }
            int used = Math.max(0, r.integer("expand_second", 0));
            close(sheet, used, r.integer("last_topic_no", done));
            // Every question right within the answer time wins; anything less loses.
            int result = right == total && used <= total * ANSWER_SECONDS ? 1 : 2;
            JsonObject rec = finish(r.store, str(u, "id"), str(paper, "subject_id"), DAILY, result, right * TOPIC_ENERGY, used,
                    right, done, total, right * TOPIC_SCORE, null, 0, 0);
            rec.addProperty("sheet_id", str(sheet, "id"));
            return Store.obj("pk_id", str(rec, "pk_id"), "sheet_id", str(rec, "sheet_id"), "isUpShow", bool(rec, "is_up"));
        });

        s.get("api/app/answersheet/getpkresult", r -> {
            JsonObject u = r.user(), rec = record(r, u, r.need("pk_id"));
            JsonObject p = profile(r.store, str(u, "id"), str(rec, "subject_id"));
            String download = r.store.where("renewals", o -> true).stream().map(o -> str(o, "download_link"))
                    .reduce((a, b) -> b).orElse("");
            return Store.obj("pk_id", str(rec, "pk_id"), "sheet_id", str(rec, "sheet_id"), "nick_name", str(u, "nickname"),
                    "img_url", r.link(str(u, "head_photo")), "pk_type", String.valueOf(num(rec, "pk_type")),
                    "pk_result", num(rec, "pk_result"), "use_second", num(rec, "use_second"), "dan_name", str(rec, "dan_name"),
                    "star_count", num(rec, "star_count"), "star_state", num(rec, "star_state"),
                    "total_count", String.valueOf(num(rec, "total_count")), "done_count", String.valueOf(num(rec, "done_count")),
                    "right_count", String.valueOf(num(rec, "right_count")), "total_energy", num(p, "energy"),
                    "get_energy", num(rec, "get_energy"), "total_score", num(rec, "total_score"), "subject_id", str(rec, "subject_id"),
                    "subject_name", subjectName(r.store, str(rec, "subject_id")), "rival_nick_name", str(rec, "rival_nick_name"),
                    "rival_img_url", r.link(str(rec, "rival_img_url")), "is_up", bool(rec, "is_up"),
                    "rival_total_score", rec.has("rival_total_score") ? num(rec, "rival_total_score") : -1,
                    "rival_use_second", num(rec, "rival_use_second"), "android_url", r.link(download));
        });

        s.post("api/app/answersheet/sharepkgetenergy", r -> {
            JsonObject u = r.user(), rec = record(r, u, r.need("pk_id"));
            if (bool(rec, "shared")) return 0;
            rec.addProperty("shared", true);
            JsonObject p = profile(r.store, str(u, "id"), str(rec, "subject_id"));
            p.addProperty("energy", num(p, "energy") + SHARE_ENERGY);
            return SHARE_ENERGY;
        });

        s.get("api/app/answersheet/gettopicpkrecord", r -> {
            String uid = str(r.user(), "id"), subject = r.need("subject_id");
            List<JsonObject> all = latest(r.store.where("pk_records", o -> uid.equals(str(o, "user_id")) && subject.equals(str(o, "subject_id"))));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : r.page(all))
                list.add(Store.obj("pk_id", str(o, "pk_id"), "pk_type", num(o, "pk_type"), "dan_name", str(o, "dan_name"),
                        "star_count", num(o, "star_count"), "pk_result", num(o, "pk_result"), "energy", num(o, "get_energy"),
                        "pk_time", str(o, "time")));
            return Store.obj("count", String.valueOf(all.size()), "list", list);
        });

        s.get("api/app/answersheet/gettopicpkgrade", r -> {
            JsonObject me = r.user();
            String subject = r.need("subject_id");
            int type = r.integer("grade_type", 0);
            profile(r.store, str(me, "id"), subject);
            String period = type == 1 ? day() : type == 2 ? day().substring(0, 7) : "";
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : r.store.where("pk_profiles", o -> subject.equals(str(o, "subject_id")))) {
                JsonObject u = r.store.find("users", "id", str(p, "user_id"));
                if (u == null) continue;
                List<JsonObject> recs = r.store.where("pk_records", o -> str(p, "user_id").equals(str(o, "user_id"))
                        && subject.equals(str(o, "subject_id")) && str(o, "time").startsWith(period));
                int total = type == 0 ? num(p, "total") + recs.size() : recs.size();
                int wins = (type == 0 ? num(p, "wins") : 0) + (int) recs.stream().filter(o -> num(o, "pk_result") == 1).count();
                rows.add(Store.obj("stu_id", str(u, "id"), "nick_name", str(u, "nickname"), "img_url", r.link(str(u, "head_photo")),
                        "dan_name", DANS[num(p, "dan")], "star_count", num(p, "stars"), "total_count", String.valueOf(total),
                        "win_count", String.valueOf(wins), "win_rate", total == 0 ? 0f : (float) wins / total,
                        "dan", num(p, "dan")));
            }
            Comparator<JsonObject> order = type == 0
                    ? Comparator.comparingInt((JsonObject o) -> -num(o, "dan")).thenComparingInt(o -> -num(o, "star_count"))
                    : Comparator.comparingDouble((JsonObject o) -> -o.get("win_rate").getAsDouble());
            rows.sort(order.thenComparingInt(o -> -num(o, "win_count")));
            JsonObject mine = null;
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).addProperty("grade_no", i + 1);
                rows.get(i).remove("dan");
                if (str(me, "id").equals(str(rows.get(i), "stu_id"))) mine = rows.get(i);
            }
            return Store.obj("my_grade", mine, "grade_list", rows.size() > 50 ? rows.subList(0, 50) : rows);
        });

        s.socket("/ospkgame/answerpk", new StubServer.SocketHandler() {
            @Override
            public void message(WebSocket conn, String text) {
                onMessage(conn, text);
            }

            @Override
            public void close(WebSocket conn) {
                onClose(conn);
            }
        });
    }

    // ---- profile

    /** The student's profile for the subject, created on first use; the free tries count per day. */
    static JsonObject profile(Store st, String uid, String subject) {
        for (JsonObject p : st.where("pk_profiles", o -> uid.equals(str(o, "user_id")) && subject.equals(str(o, "subject_id")))) {
            if (!day().equals(str(p, "day"))) {
                p.addProperty("day", day());
                p.addProperty("day_count", 0);
            }
            return p;
        }
        return st.insert("pk_profiles", Store.obj("user_id", uid, "subject_id", subject, "dan", 0, "stars", 0,
                "energy", START_ENERGY, "total", 0, "wins", 0, "day", day(), "day_count", 0));
    }

    static int residue(JsonObject p) {
        return Math.max(0, FREE_TRIES - num(p, "day_count"));
    }

    /** Uses a free try, or the entry energy once the free tries are used up. */
    static void charge(Store st, JsonObject p) {
        if (residue(p) == 0) {
            if (num(p, "energy") < ENTRY_ENERGY) throw new Req.Fail(1, "能量值不足");
            p.addProperty("energy", num(p, "energy") - ENTRY_ENERGY);
        }
        p.addProperty("day_count", num(p, "day_count") + 1);
    }

    private static JsonObject info(Req r, JsonObject u, String subject) {
        JsonObject p = profile(r.store, str(u, "id"), subject);
        List<JsonObject> recs = r.store.where("pk_records", o -> str(u, "id").equals(str(o, "user_id")) && subject.equals(str(o, "subject_id")));
        int total = num(p, "total") + recs.size();
        int wins = num(p, "wins") + (int) recs.stream().filter(o -> num(o, "pk_result") == 1).count();
        return Store.obj("nick_name", str(u, "nickname"), "dan_name", DANS[num(p, "dan")], "star_count", num(p, "stars"),
                "img_url", r.link(str(u, "head_photo")), "energy", num(p, "energy"), "residue_count", residue(p),
                "total_count", String.valueOf(total), "win_count", String.valueOf(wins),
                "win_rate", total == 0 ? "0%" : Math.round(wins * 100.0 / total) + "%", "subject_name", subjectName(r.store, subject),
                "subject_id", subject, "residue_Energy", ENTRY_ENERGY, "topic_count", TOPICS, "answer_second", ANSWER_SECONDS);
    }

    /** Stores a finished PK of one student and moves their stars, dan and energy. */
    static JsonObject finish(Store st, String uid, String subject, int type, int result, int energy, int used, int right,
                             int done, int total, int score, JsonObject rival, int rivalScore, int rivalUsed) {
        JsonObject p = profile(st, uid, subject);
        int dan = num(p, "dan"), stars = num(p, "stars"), delta = 0;
        boolean up = false;
        if (result == 1) {
            delta = 1;
            if (stars < 3) stars++;
            else if (dan < DANS.length - 1) {
                dan++;
                stars = 0;
                up = true;
            }
        } else if (result == 2 && stars > 0) {
            stars--;
            delta = -1;
        }
        p.addProperty("dan", dan);
        p.addProperty("stars", stars);
        p.addProperty("energy", num(p, "energy") + energy);
        JsonObject rec = Store.obj("pk_id", st.newId(), "sheet_id", st.newId(), "user_id", uid, "subject_id", subject,
                "pk_type", type, "pk_result", result, "use_second", used, "right_count", right, "done_count", done,
                "total_count", total, "total_score", score, "star_state", delta, "get_energy", energy, "is_up", up,
                "dan_name", DANS[dan], "star_count", stars, "shared", false, "time", now());
        if (rival != null) {
            rec.addProperty("rival_nick_name", str(rival, "user_name"));
            rec.addProperty("rival_img_url", str(rival, "head_img"));
            rec.addProperty("rival_total_score", rivalScore);
            rec.addProperty("rival_use_second", rivalUsed);
        }
        return st.insert("pk_records", rec);
    }

    private static JsonObject record(Req r, JsonObject u, String pkId) {
        JsonObject rec = r.store.find("pk_records", "pk_id", pkId);
        if (rec == null || !str(u, "id").equals(str(rec, "user_id"))) throw new Req.Fail(1, "PK记录不存在");
        return rec;
    }

    // ---- questions, papers and sheets (practice's collections)

    /** TOPICS single-choice questions of the subject in random order (the whole bank when it has none). */
    private List<String> draw(Store st, String subject) {
        List<JsonObject> bank = st.where("exam_topics", t -> num(t, "category_value") == 1000 && subject.equals(str(t, "subject_id"))
                && !PracticeRoutes.isChild(st, str(t, "id")) && correct(t).size() == 1);
        if (bank.isEmpty()) bank = st.where("exam_topics", t -> num(t, "category_value") == 1000
                && !PracticeRoutes.isChild(st, str(t, "id")) && correct(t).size() == 1);
        if (bank.isEmpty()) throw new Req.Fail(1, "暂无题目");
        Collections.shuffle(bank, random);
        List<String> ids = new ArrayList<>();
        for (JsonObject t : bank.subList(0, Math.min(TOPICS, bank.size()))) ids.add(str(t, "id"));
        return ids;
    }

    private static JsonObject paper(Store st, String subject, int plate, List<String> topics) {
        return st.insert("exam_papers", Store.obj("subject_id", subject, "plate", String.valueOf(plate),
                "name", plate == DAILY ? "每日挑战" : "双人对战", "exam_minute", (topics.size() * ANSWER_SECONDS + 59) / 60,
                "paper_type", 2, "difficult_degree", "", "topics", topics, "generated", true));
    }

    private static JsonObject sheet(Store st, String uid, JsonObject paper) {
        return st.insert("answer_sheets", Store.obj("user_id", uid, "paper_id", str(paper, "id"), "state", 0,
                "expand_second", 0, "last_topic_no", 0, "time", now(), "items", new JsonArray()));
    }

    /** Adds an answer to the sheet; true when it is right. */
    private static boolean answer(JsonObject sheet, JsonObject topic, List<String> picked) {
        boolean right = !picked.isEmpty() && picked.equals(correct(topic));
        sheet.getAsJsonArray("items").add(Store.obj("exam_topic_id", str(topic, "id"), "stu_answer", picked,
                "is_correct", right, "score", right ? Double.parseDouble(str(topic, "topic_score").isEmpty() ? "0" : str(topic, "topic_score")) : 0.0));
        return right;
    }

    private static void close(JsonObject sheet, int used, int lastTopic) {
        sheet.addProperty("state", 1);
        sheet.addProperty("expand_second", used);
        sheet.addProperty("last_topic_no", lastTopic);
        sheet.addProperty("time", now());
    }

    private static List<String> correct(JsonObject t) {
        List<String> out = new ArrayList<>();
        if (t != null && t.has("items")) for (JsonElement e : t.getAsJsonArray("items"))
            if (bool(e.getAsJsonObject(), "is_answer")) out.add(str(e.getAsJsonObject(), "item_no"));
        return out;
    }

    // ---- two-player socket

    private static final class Player {
        WebSocket conn;
        JsonObject user;
        String subject;
        Game game;
        int score, used;
        boolean left, answered;
        ScheduledFuture<?> robotJoin;
        JsonObject sheet;
        int done;

        String id() {
            return str(user, "user_id");
        }
    }

    private final class Game {
        final String roomId = store.newId(), subject;
        final List<Player> players = new ArrayList<>();
        final List<JsonObject> topics = new ArrayList<>();
        JsonObject paper;
        int step;
        long roundStart;
        boolean over, paused;
        final List<ScheduledFuture<?>> pending = new ArrayList<>();

        Game(String subject, List<String> ids) {
            this.subject = subject;
            for (String id : ids) topics.add(store.find("exam_topics", "id", id));
            paper = paper(store, subject, DOUBLE, ids);
        }

        JsonObject topic() {
            return topics.get(step - 1);
        }

        void later(long ms, Runnable r) {
            pending.add(timer.schedule(() -> {
                synchronized (store) {
                    if (!over) r.run();
                }
            }, ms, TimeUnit.MILLISECONDS));
        }

        void send(JsonObject m) {
            for (Player p : players) if (p.conn != null && !p.left && p.conn.isOpen()) p.conn.send(m.toString());
        }
    }

    private void onMessage(WebSocket conn, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            conn.send(Store.obj("event", 3, "msg", "消息格式错误").toString());
            return;
        }
        switch (num(m, "event")) {
            case 11:
                match(conn, m);
                break;
            case 13:
                answer(players.get(conn), m);
                break;
            case 7: {
                Player p = players.get(conn);
                if (p == null || p.game == null || !p.game.paused) return;
                p.game.paused = false;
                p.game.pending.forEach(f -> f.cancel(false));
                if (bool(m, "is_continue")) nextRound(p.game);
                else gameOver(p.game);
                break;
            }
            default:
                break;
        }
    }

    private void match(WebSocket conn, JsonObject m) {
        JsonObject user = m.has("user") && m.get("user").isJsonObject() ? m.getAsJsonObject("user") : new JsonObject();
        String subject = str(m, "topic_subject");
        if (store.find("users", "id", str(user, "user_id")) == null || subject.isEmpty()) {
            conn.send(Store.obj("event", 3, "msg", "请先登录并选择科目").toString());
            return;
        }
        JsonObject profile = profile(store, str(user, "user_id"), subject);
        if (residue(profile) == 0 && num(profile, "energy") < ENTRY_ENERGY) {
            conn.send(Store.obj("event", 3, "msg", "能量值不足").toString());
            return;
        }
        Player me = new Player();
        me.conn = conn;
        me.user = user;
        me.subject = subject;
        players.put(conn, me);
        conn.send(Store.obj("event", 5, "response_id", store.newId()).toString());
        Player other = waiting.get(subject);
        if (other != null && !other.id().equals(me.id()) && other.conn.isOpen()) {
            waiting.remove(subject);
            other.robotJoin.cancel(false);
            start(subject, other, me);
            return;
        }
        waiting.put(subject, me);
        me.robotJoin = timer.schedule(() -> {
            synchronized (store) {
                if (waiting.get(subject) != me) return;
                waiting.remove(subject);
                Player robot = new Player();
                robot.user = Store.obj("user_id", ROBOT, "user_name", "PK陪练", "head_img", "");
                robot.subject = subject;
                start(subject, me, robot);
            }
        }, ROBOT_AFTER_MS, TimeUnit.MILLISECONDS);
    }

    private void start(String subject, Player a, Player b) {
        Game g = new Game(subject, draw(store, subject));
        for (Player p : new Player[]{a, b}) {
            p.game = g;
            g.players.add(p);
            if (p.conn != null) {
                charge(store, profile(store, p.id(), subject));
                p.sheet = sheet(store, p.id(), g.paper);
            }
        }
        for (Player p : g.players) {
            Player rival = p == a ? b : a;
            if (p.conn != null) p.conn.send(Store.obj("event", 11, "response_id", store.newId(), "room_id", g.roomId,
                    "matching_user", rival.user, "topic_num", g.topics.size(), "topic_score", g.topics.size() * TOPIC_SCORE,
                    "wait_interval", MATCH_WAIT).toString());
        }
        g.later(MATCH_WAIT * 1000L, () -> nextRound(g));
    }

    private void nextRound(Game g) {
        if (g.step >= g.topics.size()) {
            gameOver(g);
            return;
        }
        g.step++;
        g.roundStart = System.currentTimeMillis();
        JsonObject t = g.topic();
        JsonArray options = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("items"))
            options.add(Store.obj("option", str(e.getAsJsonObject(), "item_no"), "content", str(e.getAsJsonObject(), "content")));
        for (Player p : g.players) p.answered = p.left;
        g.send(Store.obj("event", 12, "response_id", g.roomId + "-" + g.step, "room_id", g.roomId,
                "topic_id", str(t, "id"), "step", String.valueOf(g.step), "wait_interval", ANSWER_SECONDS,
                "title", str(t, "topic_title"), "options", options));
        int step = g.step;
        for (Player p : g.players)
            if (p.conn == null) {
                // The practice opponent: right about two times in three, after 2 to ANSWER_SECONDS-2 seconds.
                List<String> right = correct(t);
                List<String> all = new ArrayList<>();
                for (JsonElement e : options) all.add(str(e.getAsJsonObject(), "option"));
                String pick = random.nextInt(3) < 2 ? right.get(0) : all.get(random.nextInt(all.size()));
                g.later(2000L + random.nextInt((ANSWER_SECONDS - 4) * 1000), () -> {
                    if (g.step == step) record(g, p, pick);
                });
            }
        g.later(ANSWER_SECONDS * 1000L, () -> {
            if (g.step == step) endRound(g);
        });
    }

    private void answer(Player p, JsonObject m) {
        if (p == null || p.game == null || p.answered) return;
        Game g = p.game;
        if (!g.roomId.equals(str(m, "room_id")) || !str(g.topic(), "id").equals(str(m, "topic_id"))) return;
        record(g, p, str(m, "answer_option"));
    }

    /** One player's pick: scored, told to both players, and the round closes once all have answered. */
    private void record(Game g, Player p, String pick) {
        if (p.answered) return;
        p.answered = true;
        String right = correct(g.topic()).get(0);
        int score = right.equals(pick) ? TOPIC_SCORE : 0;
        p.score += score;
        p.used += (int) ((System.currentTimeMillis() - g.roundStart) / 1000);
        p.done++;
        if (p.sheet != null) answer(p.sheet, g.topic(), List.of(pick));
        g.send(Store.obj("event", 15, "user_id", p.id(), "answer_option", right, "option", pick, "score", score));
        if (g.players.stream().allMatch(x -> x.answered)) endRound(g);
    }

    private void endRound(Game g) {
        int step = g.step;
        for (Player p : g.players) if (!p.answered) p.used += ANSWER_SECONDS;
        g.players.forEach(p -> p.answered = true);
        g.send(Store.obj("event", 13, "wait_interval", ROUND_GAP, "answer", correct(g.topic()).get(0)));
        g.later(ROUND_GAP * 1000L, () -> {
            if (g.step == step && !g.paused) nextRound(g);
        });
    }

    private void gameOver(Game g) {
        if (g.over) return;
        g.over = true;
        g.pending.forEach(f -> f.cancel(false));
        for (Player p : g.players) {
            if (p.conn == null) continue;
            Player rival = g.players.get(0) == p ? g.players.get(1) : g.players.get(0);
            // Leaving early loses; otherwise the higher score wins.
            int result = p.left ? 2 : rival.left || p.score > rival.score ? 1 : p.score == rival.score ? 0 : 2;
            int right = p.score / TOPIC_SCORE;
            close(p.sheet, p.used, p.done);
            JsonObject rec = finish(store, p.id(), g.subject, DOUBLE, result, result == 1 ? 10 : result == 0 ? 5 : 0, p.used,
                    right, p.done, g.topics.size(), p.score, rival.user, rival.score, rival.used);
            rec.addProperty("sheet_id", str(p.sheet, "id"));
            if (!p.left && p.conn.isOpen())
                p.conn.send(Store.obj("event", 14, "pk_id", str(rec, "pk_id"), "sheet_id", str(rec, "sheet_id")).toString());
        }
    }

    private void onClose(WebSocket conn) {
        Player p = players.remove(conn);
        if (p == null) return;
        if (waiting.get(p.subject) == p) {
            waiting.remove(p.subject);
            p.robotJoin.cancel(false);
        }
        Game g = p.game;
        if (g == null || g.over) return;
        p.left = true;
        p.answered = true;
        Player other = g.players.get(0) == p ? g.players.get(1) : g.players.get(0);
        if (other.conn == null || other.left) {
            gameOver(g);
            return;
        }
        // The one who stays decides (event 7); without an answer the game ends after LEFT_WAIT seconds.
        g.paused = true;
        g.pending.forEach(f -> f.cancel(false));
        other.conn.send(Store.obj("event", 4, "response_id", store.newId(), "wait_interval", LEFT_WAIT).toString());
        g.later(LEFT_WAIT * 1000L, () -> {
            if (g.paused) gameOver(g);
        });
    }

    // ---- helpers

    static String subjectName(Store st, String id) {
        return str(st.find("subject_categories", "id", id), "name");
    }

    private static List<JsonObject> latest(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "time")).reversed());
        return out;
    }

    static String day() {
        return format("yyyy-MM-dd");
    }

    static String now() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    private static String format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date());
    }

    static String str(JsonObject o, String f) {
        return HomeRoutes.str(o, f);
    }

    static int num(JsonObject o, String f) {
        return HomeRoutes.num(o, f);
    }

    static boolean bool(JsonObject o, String f) {
        return HomeRoutes.bool(o, f);
    }
}
