/*
 * Backend stand-in: the community calls (api/app/post, api/app/postcomment, api/app/operatemsg).
 * Plates, topics, posts, comments and replies, likes, collects, follows, reports, publishing and
 * the community notifications, all computed from the store.
 *
 * Collections: plates {plate_id, name, img, is_show, sort}, themes {theme_id, name, img, desc},
 * posts {post_id, student_id, type, post_type, title, content, cover, imgs, plate_id, theme_id,
 * create_time, is_top, state, read_count}, post_comments {id, post_id, student_id, parent_id,
 * reply_comment_id, reply_student_id, comment, create_time, is_deleted}, post_likes, post_collects
 * {post_id, student_id, time}, comment_likes {comment_id, student_id}, student_follows
 * {student_id, target_id, time}, theme_follows {student_id, theme_id, time}, post_reports,
 * post_report_types {name, value}, operate_msgs {id, to_id, student_id, operate_type (1 comment,
 * 2 reply, 3 post like, 4 comment like, 5 follow, 6 collect), post_id, comment_id,
 * reply_comment_id, send_time, is_read}. Users keep fans_count, attention_count and post_count in
 * step. The unread info also counts "notices" {user_id?, is_read} as system notices.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CommunityRoutes implements StubServer.Routes {
    private static final String P = "api/app/post/", C = "api/app/postcomment/", M = "api/app/operatemsg/";

    @Override
    public void register(StubServer s) {
        for (JsonObject u : s.store.where("users", o -> true)) syncCounts(s.store, str(u, "id"));

        // ---- plates and topics

        s.get(P + "getpostplates", r -> byNum(r.store.where("plates", o -> true), "sort").stream()
                .map(p -> Store.obj("plate_id", str(p, "plate_id"), "name", str(p, "name"),
                        "is_show", !p.has("is_show") || p.get("is_show").getAsBoolean(), "img", r.link(str(p, "img"))))
                .collect(Collectors.toList()));

        s.get(P + "getplateinfo", r -> section(r, plate(r, r.need("plate_id"))));

        s.get(P + "getresubmitpostplate", r -> {
            String key = r.str("key", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : byNum(r.store.where("plates", o -> str(o, "name").contains(key)
                    && (!o.has("is_show") || o.get("is_show").getAsBoolean())), "sort"))
                out.add(section(r, p));
            return out;
        });

        s.get(P + "gethotthemes", r -> pageOf(r, hotThemes(r), t -> theme(r, t)));
        s.get(P + "getpostthemes", r -> pageOf(r, hotThemes(r), t -> theme(r, t)));
        s.get(P + "getpostthemessearch", r -> {
            String key = r.str("key", "");
            return hotThemes(r).stream().filter(t -> str(t, "name").contains(key)).map(t -> theme(r, t))
                    .collect(Collectors.toList());
        });
        s.get(P + "getattentionthemes", r -> {
            String uid = target(r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : latest(r.store.where("theme_follows", o -> uid.equals(str(o, "student_id"))), "time")) {
                JsonObject t = r.store.find("themes", "theme_id", str(f, "theme_id"));
                if (t != null) list.add(t);
            }
            return pageOf(r, list, t -> theme(r, t));
        });

        s.get(P + "getthemeinfo", r -> {
            JsonObject t = themeOf(r, r.need("theme_id"));
            String id = str(t, "theme_id");
            Set<String> students = new LinkedHashSet<>();
            for (JsonObject p : latest(posts(r, p -> id.equals(str(p, "theme_id"))), "create_time"))
                students.add(str(p, "student_id"));
            JsonArray shown = new JsonArray();
            for (String sid : students) {
                JsonObject u = r.store.find("users", "id", sid);
                if (u != null && shown.size() < 4)
                    shown.add(Store.obj("id", sid, "name", str(u, "nickname"), "headPhoto", r.link(str(u, "head_photo"))));
            }
            JsonObject o = theme(r, t);
            o.addProperty("post_count", String.valueOf(o.get("post_count").getAsInt()));
            o.addProperty("attention_count", String.valueOf(o.get("attention_count").getAsInt()));
            o.add("post_students", shown);
            o.addProperty("post_student_count", String.valueOf(students.size()));
            return o;
        });

        s.post(P + "addthemeattention", r -> {
            JsonObject u = r.user();
            String id = str(themeOf(r, r.need("theme_id")), "theme_id");
            if (themeFollow(r, str(u, "id"), id) != null) throw new Req.Fail(1, "已关注该话题");
            r.store.insert("theme_follows", Store.obj("student_id", str(u, "id"), "theme_id", id, "time", now()));
            r.msg = "关注成功";
            return null;
        });

        s.post(P + "cancelthemeattention", r -> {
            JsonObject f = themeFollow(r, str(r.user(), "id"), r.need("theme_id"));
            if (f == null) throw new Req.Fail(1, "未关注该话题");
            r.store.remove("theme_follows", f);
            r.msg = "取消成功";
            return null;
        });

        // ---- post lists

        s.get(P + "gethotposts", r -> plateList(r, r.need("plate_id"), 0));
        s.get(P + "getnewposts", r -> plateList(r, r.need("plate_id"), 1));
        s.get(P + "getplateposts", r -> plateList(r, r.need("plate_id"), r.integer("sort_type", 0)));
        s.get(P + "getthemehotposts", r -> {
            String id = r.need("theme_id");
            return postPage(r, hot(r, posts(r, p -> id.equals(str(p, "theme_id")))), false);
        });
        s.get(P + "getthemenewposts", r -> {
            String id = r.need("theme_id");
            return postPage(r, latest(posts(r, p -> id.equals(str(p, "theme_id"))), "create_time"), false);
        });
        s.get(P + "getstudentposts", r -> {
            String uid = target(r);
            JsonObject viewer = r.userOrNull();
            boolean own = viewer != null && uid.equals(str(viewer, "id"));
            return postPage(r, latest(r.store.where("posts", p -> uid.equals(str(p, "student_id"))
                    && (own || num(p, "state") == 1)), "create_time"), false);
        });
        s.get(P + "getattentionposts", r -> {
            String uid = str(r.user(), "id");
            return postPage(r, latest(posts(r, p -> !uid.equals(str(p, "student_id"))
                    && (follows(r, uid, str(p, "student_id")) || themeFollow(r, uid, str(p, "theme_id")) != null)),
                    "create_time"), false);
        });
        s.get(P + "getcollectposts", r -> {
            String uid = str(r.user(), "id");
            return postPage(r, joined(r, "post_collects", uid), false);
        });
        s.get(P + "getlikeposts", r -> {
            String uid = target(r), viewer = viewerId(r);
            List<JsonObject> likes = latest(r.store.where("post_likes", o -> uid.equals(str(o, "student_id"))), "time");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject like : likes) {
                JsonObject p = postOf(r, str(like, "post_id"));
                if (p == null) continue;
                JsonObject o = post(r, p, viewer, false);
                for (String k : new String[]{"isTop", "is_attention", "like_count", "collect_count", "is_collect", "comment_count"})
                    o.addProperty(k, o.get(k).getAsString());
                o.addProperty("like_id", str(like, "post_id") + ":" + uid);
                o.addProperty("collect_time", str(like, "time"));
                list.add(o);
            }
            return Store.obj("count", String.valueOf(list.size()), "list", r.page(list));
        });

        // ---- one post and the actions on it

        s.get(P + "getpostinfo", r -> {
            JsonObject p = postOf(r, r.need("post_id"));
            String viewer = viewerId(r);
            if (p == null || (num(p, "state") != 1 && !viewer.equals(str(p, "student_id")))) return null;
            p.addProperty("read_count", num(p, "read_count") + 1);
            return post(r, p, viewer, false);
        });

        s.post(P + "submitpost", r -> {
            JsonObject u = r.user();
            String content = r.need("content").trim(), plate = str(plate(r, r.need("plate")), "plate_id");
            String theme = r.str("theme", "");
            if (!theme.isEmpty()) themeOf(r, theme);
            JsonArray imgs = new JsonArray();
            JsonElement given = r.json().get("imgs");
            if (given != null && given.isJsonArray()) imgs = given.getAsJsonArray();
            if (imgs.size() > 9) throw new Req.Fail(1, "最多上传9张图片");
            int type = r.integer("type", 1);
            r.store.list("posts").add(Store.obj("post_id", r.store.newId(), "student_id", str(u, "id"), "type", type,
                    "post_type", type, "title", null, "content", content, "cover", null, "imgs", imgs, "plate_id", plate,
                    "theme_id", theme, "create_time", now(), "is_top", false, "state", 1, "read_count", 0));
            syncCounts(r.store, str(u, "id"));
            r.msg = "发布成功";
            return null;
        });

        s.post(P + "deletepost", r -> {
            JsonObject u = r.user(), p = livePost(r, r.need("post_id"));
            if (!str(u, "id").equals(str(p, "student_id"))) throw new Req.Fail(1, "只能删除自己的帖子");
            r.store.remove("posts", p);
            syncCounts(r.store, str(u, "id"));
            r.msg = "删除成功";
            return null;
        });

        s.post(P + "addpostlike", r -> {
            JsonObject u = r.user(), p = livePost(r, r.need("post_id"));
            if (mark(r, "post_likes", "post_id", str(p, "post_id"), str(u, "id")) != null) throw new Req.Fail(1, "已点赞");
            r.store.insert("post_likes", Store.obj("post_id", str(p, "post_id"), "student_id", str(u, "id"), "time", now()));
            message(r, str(p, "student_id"), str(u, "id"), 3, str(p, "post_id"), null, null);
            r.msg = "点赞成功";
            return null;
        });

        s.post(P + "cancelpostlike", r -> {
            unmark(r, "post_likes", "post_id", r.need("post_id"), "未点赞");
            r.msg = "取消成功";
            return null;
        });

        s.get(P + "addpostcollect", r -> {
            JsonObject u = r.user(), p = livePost(r, r.need("post_id"));
            if (mark(r, "post_collects", "post_id", str(p, "post_id"), str(u, "id")) != null) throw new Req.Fail(1, "已收藏");
            r.store.insert("post_collects", Store.obj("post_id", str(p, "post_id"), "student_id", str(u, "id"), "time", now()));
            message(r, str(p, "student_id"), str(u, "id"), 6, str(p, "post_id"), null, null);
            r.msg = "收藏成功";
            return null;
        });

        s.get(P + "delpostcollect", r -> {
            unmark(r, "post_collects", "post_id", r.need("post_id"), "未收藏");
            r.msg = "取消收藏";
            return null;
        });

        s.get(P + "getpostreporttypes", r -> r.store.where("post_report_types", o -> true));

        s.post(P + "addpostreport", r -> {
            JsonObject u = r.user(), p = livePost(r, r.need("post_id"));
            String type = r.need("report_type");
            if (r.store.find("post_report_types", "value", type.replaceAll("\\.0$", "")) == null)
                throw new Req.Fail(1, "举报类型错误");
            r.store.insert("post_reports", Store.obj("post_id", str(p, "post_id"), "student_id", str(u, "id"),
                    "report_type", type, "time", now()));
            r.msg = "举报成功";
            return null;
        });

        s.get(P + "GetPostLikeStudents", r -> {
            String id = r.need("post_id"), viewer = viewerId(r);
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject l : latest(r.store.where("post_likes", o -> id.equals(str(o, "post_id"))), "time"))
                users.add(Store.obj("id", str(l, "student_id")));
            return authorPage(r, users, viewer);
        });

        // ---- people

        s.get(P + "getpoststudentinfo", r -> {
            String uid = target(r), viewer = viewerId(r);
            JsonObject u = r.store.find("users", "id", uid);
            if (u == null) throw new Req.Fail(1, "用户不存在");
            syncCounts(r.store, uid);
            return Store.obj("id", uid, "nickname", str(u, "nickname"), "headPhoto", r.link(str(u, "head_photo")),
                    "signature", str(u, "signature"), "fans_count", String.valueOf(num(u, "fans_count")),
                    "attention_count", String.valueOf(num(u, "attention_count")),
                    "post_count", String.valueOf(num(u, "post_count")),
                    "collect_count", String.valueOf(r.store.where("post_collects", o -> uid.equals(str(o, "student_id"))).size()),
                    "is_attention", follows(r, viewer, uid));
        });

        s.post(P + "addstudentattention", r -> {
            String me = str(r.user(), "id"), id = r.need("id");
            if (r.store.find("users", "id", id) == null) throw new Req.Fail(1, "用户不存在");
            if (me.equals(id)) throw new Req.Fail(1, "不能关注自己");
            if (follows(r, me, id)) throw new Req.Fail(1, "已关注");
            r.store.insert("student_follows", Store.obj("student_id", me, "target_id", id, "time", now()));
            syncCounts(r.store, me);
            syncCounts(r.store, id);
            message(r, id, me, 5, null, null, null);
            r.msg = "关注成功";
            return null;
        });

        s.post(P + "cancelstudentattention", r -> {
            String me = str(r.user(), "id"), id = r.need("id");
            JsonObject f = follow(r, me, id);
            if (f == null) throw new Req.Fail(1, "未关注");
            r.store.remove("student_follows", f);
            syncCounts(r.store, me);
            syncCounts(r.store, id);
            r.msg = "取消关注";
            return null;
        });

        s.get(P + "getfans", r -> {
            String uid = target(r);
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject f : latest(r.store.where("student_follows", o -> uid.equals(str(o, "target_id"))), "time"))
                users.add(Store.obj("id", str(f, "student_id")));
            return authorPage(r, users, viewerId(r));
        });

        s.get(P + "getattentionstudents", r -> {
            String uid = target(r);
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject f : latest(r.store.where("student_follows", o -> uid.equals(str(o, "student_id"))), "time"))
                users.add(Store.obj("id", str(f, "target_id")));
            return authorPage(r, users, viewerId(r));
        });

        s.get(P + "getthemeattentionstudents", r -> {
            String id = str(themeOf(r, r.need("theme_id")), "theme_id");
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject f : latest(r.store.where("theme_follows", o -> id.equals(str(o, "theme_id"))), "time"))
                users.add(Store.obj("id", str(f, "student_id")));
            return authorPage(r, users, viewerId(r));
        });

        s.get(P + "getrecommendauthors", r -> {
            String viewer = viewerId(r);
            List<JsonObject> users = r.store.where("users", u -> !viewer.equals(str(u, "id")));
            users.sort(Comparator.comparing((JsonObject u) -> num(u, "fans_count")).thenComparing(u -> num(u, "post_count")).reversed());
            return authorPage(r, users, viewer);
        });

        s.get(P + "getstudentpostcomments", r -> {
            String uid = target(r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : latest(r.store.where("post_comments", o -> uid.equals(str(o, "student_id"))
                    && !bool(o, "is_deleted")), "create_time")) {
                JsonObject p = postOf(r, str(c, "post_id")), u = r.store.find("users", "id", uid);
                if (p == null) continue;
                JsonObject target = r.store.find("post_comments", "id", str(c, "reply_comment_id"));
                JsonObject replied = target == null ? null : r.store.find("users", "id", str(target, "student_id"));
                list.add(Store.obj("id", str(c, "id"), "student_id", uid, "headPhoto", r.link(str(u, "head_photo")),
                        "nickname", str(u, "nickname"), "reply_name", str(replied, "nickname"), "time", str(c, "create_time"),
                        "content", str(c, "comment"), "post_id", str(p, "post_id"), "title", str(p, "title"),
                        "post_content", str(p, "content"), "comment_type", target == null ? 1 : 2,
                        "reply_content", str(target, "comment"), "post_type", num(p, "post_type"),
                        "reply_comment_is_deleted", target != null && bool(target, "is_deleted"), "is_deleted", false));
            }
            return Store.obj("count", String.valueOf(list.size()), "list", r.page(list));
        });

        // ---- comments and replies

        s.get(C + "getpostcomments", r -> {
            String id = r.need("post_id"), viewer = viewerId(r);
            int page = Math.max(1, r.integer("comment_page", 1)), limit = Math.max(1, r.integer("comment_limit", 20));
            int replySize = r.integer("reply_size", 2), total = 0;
            List<JsonObject> tops = new ArrayList<>();
            for (JsonObject c : latest(r.store.where("post_comments", o -> id.equals(str(o, "post_id"))
                    && str(o, "parent_id").isEmpty()), "create_time")) {
                int replies = replies(r, str(c, "id")).size();
                total += replies + (bool(c, "is_deleted") ? 0 : 1);
                if (!bool(c, "is_deleted") || replies > 0) tops.add(c);
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : tops.subList(Math.min(tops.size(), (page - 1) * limit), Math.min(tops.size(), page * limit)))
                list.add(comment(r, c, viewer, replySize));
            return Store.obj("total_comment_count", total, "comment_count", list.size(), "count", tops.size(), "list", list);
        });

        s.get(C + "getpostcommentreplys", r -> {
            String viewer = viewerId(r);
            List<JsonObject> all = replies(r, r.need("comment_id"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : r.page(all)) list.add(comment(r, c, viewer, 0));
            return Store.obj("total_comment_count", all.size(), "comment_count", list.size(), "count", all.size(), "list", list);
        });

        s.post(C + "submitcomment", r -> {
            JsonObject u = r.user(), p = livePost(r, r.need("post_id"));
            String text = r.need("content").trim(), me = str(u, "id"), replyTo = r.str("comment_id", "");
            JsonObject c = Store.obj("post_id", str(p, "post_id"), "student_id", me, "parent_id", "",
                    "reply_comment_id", "", "reply_student_id", "", "comment", text, "create_time", now(), "is_deleted", false);
            if (!replyTo.isEmpty()) {
                JsonObject target = r.store.find("post_comments", "id", replyTo);
                if (target == null || bool(target, "is_deleted")) throw new Req.Fail(1, "该评论已删除");
                String top = str(target, "parent_id").isEmpty() ? str(target, "id") : str(target, "parent_id");
                c.addProperty("parent_id", top);
                c.addProperty("reply_comment_id", replyTo);
                c.addProperty("reply_student_id", str(target, "student_id"));
            }
            r.store.insert("post_comments", c);
            if (replyTo.isEmpty()) message(r, str(p, "student_id"), me, 1, str(p, "post_id"), str(c, "id"), null);
            else message(r, str(c, "reply_student_id"), me, 2, str(p, "post_id"), str(c, "id"), replyTo);
            r.msg = "评论成功";
            return comment(r, c, me, 0);
        });

        s.post(C + "deletecomment", r -> {
            JsonObject c = liveComment(r, r.need("comment_id"));
            if (!str(r.user(), "id").equals(str(c, "student_id"))) throw new Req.Fail(1, "只能删除自己的评论");
            c.addProperty("is_deleted", true);
            r.msg = "删除成功";
            return null;
        });

        s.post(C + "addpostcommentlike", r -> {
            JsonObject u = r.user(), c = liveComment(r, r.need("comment_id"));
            if (mark(r, "comment_likes", "comment_id", str(c, "id"), str(u, "id")) != null) throw new Req.Fail(1, "已点赞");
            r.store.insert("comment_likes", Store.obj("comment_id", str(c, "id"), "student_id", str(u, "id"), "time", now()));
            message(r, str(c, "student_id"), str(u, "id"), 4, str(c, "post_id"), str(c, "id"), null);
            r.msg = "点赞成功";
            return null;
        });

        s.post(C + "cancelpostcommentlike", r -> {
            unmark(r, "comment_likes", "comment_id", r.need("comment_id"), "未点赞");
            r.msg = "取消成功";
            return null;
        });

        // ---- notifications

        s.get(M + "getlikemsgs", r -> messages(r, 3, 4));
        s.get(M + "getpostcommentmsgs", r -> messages(r, 1, 2));
        s.get(M + "getattentionmsgs", r -> messages(r, 5));
        s.get(M + "getcollectmsgs", r -> messages(r, 6));

        s.get(M + "getunreadmsginfo", r -> {
            String uid = str(r.user(), "id");
            int[] n = new int[7];
            for (JsonObject m : r.store.where("operate_msgs", o -> uid.equals(str(o, "to_id")) && !bool(o, "is_read")))
                n[num(m, "operate_type")]++;
            int sns = n[1] + n[2] + n[3] + n[4] + n[5] + n[6];
            int sys = r.store.where("notices", o -> (!o.has("user_id") || uid.equals(str(o, "user_id"))) && !bool(o, "is_read")).size();
            return Store.obj("sys_unread_count", String.valueOf(sys), "sns_unread_count", sns,
                    "total_unread_count", String.valueOf(sys + sns), "sns_unread_msg_info",
                    Store.obj("comment_unread_count", n[1] + n[2], "like_unread_count", n[3] + n[4],
                            "attention_unread_count", n[5], "collect_unread_count", n[6]));
        });
    }

    // ---- lists

    private static JsonObject plateList(Req r, String plateId, int sortType) {
        String id = str(plate(r, plateId), "plate_id");
        List<JsonObject> all = posts(r, p -> id.equals(str(p, "plate_id")));
        List<JsonObject> ordered = sortType == 1 ? latest(all, "create_time") : hot(r, all);
        ordered.sort(Comparator.comparing((JsonObject p) -> !bool(p, "is_top")));
        return postPage(r, ordered, true);
    }

    static JsonObject postPage(Req r, List<JsonObject> posts, boolean pinned) {
        String viewer = viewerId(r);
        return pageOf(r, posts, p -> post(r, p, viewer, pinned));
    }

    private static JsonObject pageOf(Req r, List<JsonObject> all, Function<JsonObject, JsonObject> f) {
        return Store.obj("count", String.valueOf(all.size()),
                "list", r.page(all).stream().map(f).collect(Collectors.toList()));
    }

    static JsonObject authorPage(Req r, List<JsonObject> ids, String viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : r.page(ids)) {
            JsonObject a = author(r, str(o, "id"), viewer);
            if (a != null) list.add(a);
        }
        return Store.obj("count", ids.size(), "list", list);
    }

    /** The posts whose marks (likes, collects) the student made, newest mark first. */
    private static List<JsonObject> joined(Req r, String coll, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : latest(r.store.where(coll, o -> uid.equals(str(o, "student_id"))), "time")) {
            JsonObject p = postOf(r, str(m, "post_id"));
            if (p != null && num(p, "state") == 1) out.add(p);
        }
        return out;
    }

    /** Most liked and commented first, newer first among equals. */
    private static List<JsonObject> hot(Req r, List<JsonObject> posts) {
        List<JsonObject> out = latest(posts, "create_time");
        out.sort(Comparator.comparing((JsonObject p) -> count(r, "post_likes", "post_id", str(p, "post_id"))
                + count(r, "post_comments", "post_id", str(p, "post_id"))).reversed());
        return out;
    }

    private static List<JsonObject> hotThemes(Req r) {
        List<JsonObject> themes = new ArrayList<>();
        for (JsonObject t : r.store.where("themes", o -> true)) {
            JsonObject c = t.deepCopy();
            String id = str(t, "theme_id");
            c.addProperty("heat", posts(r, p -> id.equals(str(p, "theme_id"))).size()
                    + r.store.where("theme_follows", o -> id.equals(str(o, "theme_id"))).size());
            themes.add(c);
        }
        themes.sort(Comparator.comparing((JsonObject t) -> num(t, "heat")).reversed());
        return themes;
    }

    private static JsonObject messages(Req r, Integer... types) {
        String uid = str(r.user(), "id");
        List<Integer> kinds = Arrays.asList(types);
        List<JsonObject> all = latest(r.store.where("operate_msgs", o -> uid.equals(str(o, "to_id"))
                && kinds.contains(num(o, "operate_type"))), "send_time");
        int unread = 0;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : all) if (!bool(m, "is_read")) unread++;
        for (JsonObject m : r.page(all)) {
            JsonObject actor = r.store.find("users", "id", str(m, "student_id"));
            JsonObject p = postOf(r, str(m, "post_id")), c = r.store.find("post_comments", "id", str(m, "comment_id"));
            JsonObject replied = r.store.find("post_comments", "id", str(m, "reply_comment_id"));
            list.add(Store.obj("id", str(m, "id"), "is_read", bool(m, "is_read"), "send_time", str(m, "send_time"),
                    "nickname", str(actor, "nickname"), "student_id", str(m, "student_id"),
                    "headPhoto", r.link(str(actor, "head_photo")), "comment", str(c, "comment"),
                    "operate_type", num(m, "operate_type"), "post_type", num(p, "post_type"), "post_id", str(m, "post_id"),
                    "post_title", str(p, "title"), "post_content", str(p, "content"), "reply_comment", str(replied, "comment"),
                    "reply_comment_is_deleted", replied != null && bool(replied, "is_deleted"),
                    "comment_is_deleted", c != null && bool(c, "is_deleted")));
        }
        if (r.integer("page", 1) == 1) for (JsonObject m : all) m.addProperty("is_read", true);
        return Store.obj("re_read_count", unread, "count", String.valueOf(all.size()), "list", list);
    }

    // ---- beans

    private static JsonObject post(Req r, JsonObject p, String viewer, boolean pinned) {
        String id = str(p, "post_id"), sid = str(p, "student_id");
        JsonObject u = r.store.find("users", "id", sid), plate = r.store.find("plates", "plate_id", str(p, "plate_id"));
        JsonObject theme = r.store.find("themes", "theme_id", str(p, "theme_id"));
        JsonArray imgs = new JsonArray();
        if (p.has("imgs") && p.get("imgs").isJsonArray())
            for (JsonElement e : p.getAsJsonArray("imgs"))
                imgs.add(e.getAsString().startsWith("data:") ? e.getAsString() : r.link(e.getAsString()));
        return Store.obj("post_id", id, "nickname", str(u, "nickname"), "student_id", sid, "type", num(p, "type"),
                "cover", p.has("cover") && !p.get("cover").isJsonNull() ? r.link(str(p, "cover")) : null,
                "headPhoto", r.link(str(u, "head_photo")), "isTop", pinned && bool(p, "is_top"),
                "title", p.has("title") && !p.get("title").isJsonNull() ? str(p, "title") : null,
                "content", str(p, "content"), "plate_id", str(p, "plate_id"), "plate_name", str(plate, "name"),
                "theme_id", str(p, "theme_id"), "theme_name", theme == null ? null : str(theme, "name"),
                "is_attention", follows(r, viewer, sid), "like_count", count(r, "post_likes", "post_id", id),
                "is_like", mark(r, "post_likes", "post_id", id, viewer) != null,
                "collect_count", String.valueOf(count(r, "post_collects", "post_id", id)),
                "is_collect", mark(r, "post_collects", "post_id", id, viewer) != null,
                "comment_count", r.store.where("post_comments", o -> id.equals(str(o, "post_id")) && !bool(o, "is_deleted")).size(),
                "create_time", str(p, "create_time"), "imgs", imgs, "post_type", num(p, "post_type"),
                "read_count", String.valueOf(num(p, "read_count")), "state", num(p, "state"));
    }

    private static JsonObject comment(Req r, JsonObject c, String viewer, int replySize) {
        String id = str(c, "id");
        JsonObject u = r.store.find("users", "id", str(c, "student_id"));
        JsonObject replied = r.store.find("users", "id", str(c, "reply_student_id"));
        List<JsonObject> replies = str(c, "parent_id").isEmpty() ? replies(r, id) : new ArrayList<>();
        JsonArray shown = new JsonArray();
        for (JsonObject x : replies.subList(0, Math.min(replySize, replies.size()))) shown.add(comment(r, x, viewer, 0));
        return Store.obj("id", id, "create_time", str(c, "create_time"), "student_id", str(c, "student_id"),
                "nickname", str(u, "nickname"), "headPhoto", r.link(str(u, "head_photo")), "comment", str(c, "comment"),
                "reply_name", str(replied, "nickname"), "reply_student_id", str(c, "reply_student_id"),
                "is_like", mark(r, "comment_likes", "comment_id", id, viewer) != null,
                "like_count", count(r, "comment_likes", "comment_id", id), "reply_count", replies.size(),
                "reply_total_count", replies.size(), "reply_list", shown, "is_deleted", bool(c, "is_deleted"));
    }

    /** The live replies under a top comment, oldest first. */
    private static List<JsonObject> replies(Req r, String topId) {
        List<JsonObject> out = r.store.where("post_comments", o -> topId.equals(str(o, "parent_id")) && !bool(o, "is_deleted"));
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "create_time")));
        return out;
    }

    private static JsonObject author(Req r, String uid, String viewer) {
        JsonObject u = r.store.find("users", "id", uid);
        if (u == null) return null;
        return Store.obj("id", uid, "nickname", str(u, "nickname"), "head_photo", r.link(str(u, "head_photo")),
                "is_attention", follows(r, viewer, uid), "post_count", String.valueOf(num(u, "post_count")),
                "attention_count", num(u, "fans_count"),
                "comment_count", String.valueOf(r.store.where("post_comments", o -> uid.equals(str(o, "student_id"))
                        && !bool(o, "is_deleted")).size()));
    }

    private static JsonObject theme(Req r, JsonObject t) {
        String id = str(t, "theme_id");
        return Store.obj("theme_id", id, "name", str(t, "name"), "img", r.link(str(t, "img")), "desc", str(t, "desc"),
                "is_attention", themeFollow(r, viewerId(r), id) != null,
                "post_count", posts(r, p -> id.equals(str(p, "theme_id"))).size(),
                "attention_count", r.store.where("theme_follows", o -> id.equals(str(o, "theme_id"))).size());
    }

    private static JsonObject section(Req r, JsonObject p) {
        String id = str(p, "plate_id");
        List<JsonObject> posts = posts(r, o -> id.equals(str(o, "plate_id")));
        Set<String> ids = posts.stream().map(o -> str(o, "post_id")).collect(Collectors.toSet());
        List<JsonObject> comments = r.store.where("post_comments", o -> ids.contains(str(o, "post_id")) && !bool(o, "is_deleted"));
        String students = String.valueOf(comments.stream().map(o -> str(o, "student_id")).distinct().count());
        return Store.obj("plate_id", id, "img", r.link(str(p, "img")), "name", str(p, "name"),
                "post_count", String.valueOf(posts.size()), "comment_count", String.valueOf(comments.size()),
                "comment_student_count", students, "id", id, "count", String.valueOf(posts.size()));
    }

    // ---- store access

    /** Approved posts matching the test. */
    private static List<JsonObject> posts(Req r, java.util.function.Predicate<JsonObject> test) {
        return r.store.where("posts", p -> num(p, "state") == 1 && test.test(p));
    }

    private static JsonObject postOf(Req r, String id) {
        return r.store.find("posts", "post_id", id);
    }

    private static JsonObject livePost(Req r, String id) {
        JsonObject p = postOf(r, id);
        if (p == null) throw new Req.Fail(1, "该帖子未通过审核或已被删除");
        return p;
    }

    private static JsonObject liveComment(Req r, String id) {
        JsonObject c = r.store.find("post_comments", "id", id);
        if (c == null || bool(c, "is_deleted") || postOf(r, str(c, "post_id")) == null) throw new Req.Fail(1, "该评论已删除");
        return c;
    }

    private static JsonObject plate(Req r, String id) {
        JsonObject p = r.store.find("plates", "plate_id", id);
        if (p == null) throw new Req.Fail(1, "版块不存在");
        return p;
    }

    private static JsonObject themeOf(Req r, String id) {
        JsonObject t = r.store.find("themes", "theme_id", id);
        if (t == null) throw new Req.Fail(1, "话题不存在");
        return t;
    }

    /** The id parameter, or the signed-in student when it is absent. */
    private static String target(Req r) {
        String id = r.str("id", "");
        return id.isEmpty() ? str(r.user(), "id") : id;
    }

    static String viewerId(Req r) {
        JsonObject u = r.userOrNull();
        return u == null ? "" : str(u, "id");
    }

    private static JsonObject mark(Req r, String coll, String field, String value, String uid) {
        for (JsonObject o : r.store.where(coll, o -> value.equals(str(o, field)) && uid.equals(str(o, "student_id")))) return o;
        return null;
    }

    private static void unmark(Req r, String coll, String field, String value, String missing) {
        JsonObject m = mark(r, coll, field, value, str(r.user(), "id"));
        if (m == null) throw new Req.Fail(1, missing);
        r.store.remove(coll, m);
    }

    private static int count(Req r, String coll, String field, String value) {
        return r.store.where(coll, o -> value.equals(str(o, field))).size();
    }

    private static JsonObject follow(Req r, String from, String to) {
        for (JsonObject o : r.store.where("student_follows", o -> from.equals(str(o, "student_id")) && to.equals(str(o, "target_id"))))
            return o;
        return null;
    }

    private static boolean follows(Req r, String from, String to) {
        return !from.isEmpty() && follow(r, from, to) != null;
    }

    private static JsonObject themeFollow(Req r, String uid, String themeId) {
        for (JsonObject o : r.store.where("theme_follows", o -> uid.equals(str(o, "student_id")) && themeId.equals(str(o, "theme_id"))))
            return o;
        return null;
    }

    /** A notification for the receiver; none for one's own doings. */
    private static void message(Req r, String to, String from, int type, String postId, String commentId, String replyId) {
        if (to.isEmpty() || to.equals(from)) return;
        r.store.insert("operate_msgs", Store.obj("to_id", to, "student_id", from, "operate_type", type, "post_id", postId,
                "comment_id", commentId, "reply_comment_id", replyId, "send_time", now(), "is_read", false));
    }

    private static void syncCounts(Store st, String uid) {
        JsonObject u = st.find("users", "id", uid);
        if (u == null) return;
        u.addProperty("fans_count", st.where("student_follows", o -> uid.equals(str(o, "target_id"))).size());
        u.addProperty("attention_count", st.where("student_follows", o -> uid.equals(str(o, "student_id"))).size());
        u.addProperty("post_count", st.where("posts", o -> uid.equals(str(o, "student_id"))).size());
    }

    // ---- values

    private static List<JsonObject> latest(List<JsonObject> list, String field) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> str(o, field)).reversed());
        return out;
    }

    private static List<JsonObject> byNum(List<JsonObject> list, String field) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> num(o, field)));
        return out;
    }

    private static String str(JsonObject o, String f) {
        if (o == null || !o.has(f) || o.get(f).isJsonNull()) return "";
        JsonElement e = o.get(f);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String f) {
        try {
            return str(o, f).isEmpty() ? 0 : (int) Double.parseDouble(str(o, f));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String f) {
        return o != null && o.has(f) && !o.get(f).isJsonNull() && o.get(f).getAsBoolean();
    }

    /** The app reads times as GMT+8 "yyyy-MM-dd HH:mm:ss". */
    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date());
    }
}
