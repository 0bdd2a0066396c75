/*
 * Backend stand-in: the "mine" calls. The signed-in student's profile, bindings, password, phone
 * and e-mail changes, study target and statistics, weekly report, grades, purchased courses, cart,
 * coupons, collections, evaluations, learning records, Q&A, notes, feedback, settings, PC login and
 * the ORS image upload. Everything is read from and written to the store.
 *
 * Collections read: users, products, courses, directories, nodes, articles, article_likes,
 * student_products, study_records, answer_sheets, grades, coupons, feedback_types. Kept per
 * student (field user_id):
 * carts, student_coupons, product_collects, course_collects, article_collects, course_evaluations,
 * questions (answers in question_feedbacks), notes, feedbacks, system_settings, pc_logins.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MineRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
        // ---- profile and bindings

        s.get("api/app/student/getstudentinfo", r -> userInfo(r, r.user()));

        s.post("api/app/student/updatestudent", r -> {
            JsonObject u = r.user();
            String photo = r.str("head_photo"), nick = r.str("nickname"), sex = r.str("sex");
            if (photo == null && nick == null && sex == null) throw new Req.Fail(1, "没有要修改的内容");
            if (nick != null && nick.trim().isEmpty()) throw new Req.Fail(1, "昵称不能为空");
            if (sex != null && !sex.matches("[012](\\.0)?")) throw new Req.Fail(1, "性别格式错误");
            if (photo != null) u.addProperty("head_photo", photo);
            if (nick != null) u.addProperty("nickname", nick.trim());
            if (sex != null) u.addProperty("sex", r.integer("sex", 0));
            r.msg = "修改成功";
            return null;
        });

        s.post("api/app/student/updatestudentsignature", r -> {
            String v = r.str("signature", "").trim();
            if (v.length() > 60) throw new Req.Fail(1, "签名不能超过60字");
            r.user().addProperty("signature", v);
            r.msg = "修改成功";
            return null;
        });

        s.post("api/app/student/updatestudentname", r -> {
            r.user().addProperty("name", r.need("name").trim());
            r.msg = "修改成功";
            return null;
        });

        s.post("api/app/student/bindwechat", r -> {
            JsonObject u = r.user();
            String openid = "o" + Store.md5("wx:" + r.need("code")).substring(0, 27);
            JsonObject other = r.store.find("users", "wx_openid", openid);
            if (other != null && other != u) throw new Req.Fail(1, "该微信已绑定其他账号");
            u.addProperty("wx_openid", openid);
            u.addProperty("wx_nick_name", "微信用户" + openid.substring(openid.length() - 4));
            r.msg = "绑定成功";
            return null;
        });

        s.post("api/app/student/unbindwechat", r -> {
            JsonObject u = r.user();
            if (!u.has("wx_openid")) throw new Req.Fail(1, "未绑定微信");
            u.remove("wx_openid");
            u.remove("wx_nick_name");
            r.msg = "解绑成功";
            return null;
        });

        s.post("api/app/student/updatestudentpassword", r -> {
            JsonObject u = r.user();
            String old = r.need("old_password"), now = r.need("new_password");
            if (!r.store.passwordMatches(u, old)) throw new Req.Fail(1, "原密码错误");
            if (old.equals(now)) throw new Req.Fail(1, "新密码不能与原密码相同");
            u.addProperty("password", now);
            r.msg = "密码修改成功";
            return null;
        });

        s.post("api/app/sms/sendverifycodetostudent", r -> {
            JsonObject u = r.user();
            checkImage(r);
            r.store.newCode("sms:" + str(u, "phone"), 6);
            r.msg = "发送成功";
            return null;
        });

        s.post("api/app/student/updatestudentphone", r -> {
            JsonObject u = r.user();
            String phone = r.need("new_phone");
            if (!phone.matches("1[3-9]\\d{9}")) throw new Req.Fail(1, "手机号格式错误");
            if (r.store.find("users", "phone", phone) != null) throw new Req.Fail(1, "该手机号已注册");
            if (!r.store.checkCode("sms:" + phone, r.need("verify_code"))) throw new Req.Fail(1, "短信验证码错误");
            if (!r.store.checkCode("reset:" + str(u, "phone"), "ok")) throw new Req.Fail(1, "请先验证原手机号");
            u.addProperty("phone", phone);
            r.msg = "修改成功";
            return null;
        });

        s.post("api/app/email/sendverifycodetostudent", r -> {
            String email = str(r.user(), "email");
            if (email.isEmpty()) throw new Req.Fail(1, "未绑定邮箱");
            checkImage(r);
            r.store.newCode("email:" + email, 6);
            r.msg = "发送成功";
            return null;
        });

        s.post("api/app/student/verifystudentemail", r -> {
            JsonObject u = r.user();
            if (!r.store.checkCode("email:" + str(u, "email"), r.need("verify_code"))) throw new Req.Fail(1, "邮箱验证码错误");
            r.store.codes.put("emailok:" + str(u, "id"), "ok");
            return null;
        });

        s.post("api/app/email/sendverifycodetoemail", r -> {
            r.user();
            String email = r.need("email");
            if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new Req.Fail(1, "邮箱格式错误");
            checkImage(r);
            r.store.newCode("email:" + email, 6);
            r.msg = "发送成功";
            return null;
        });

        s.post("api/app/student/updatestudentemail", r -> {
            JsonObject u = r.user();
            String email = r.need("new_email");
            JsonObject other = r.store.find("users", "email", email);
            if (other != null && other != u) throw new Req.Fail(1, "该邮箱已被绑定");
            if (!r.store.checkCode("email:" + email, r.need("verify_code"))) throw new Req.Fail(1, "邮箱验证码错误");
            if (!str(u, "email").isEmpty() && !r.store.checkCode("emailok:" + str(u, "id"), "ok"))
                throw new Req.Fail(1, "请先验证原邮箱");
            u.addProperty("email", email);
            r.msg = "绑定成功";
            return null;
        });

        s.post("api/app/student/appauthorizationpc", r -> {
            JsonObject u = r.user();
            r.store.insert("pc_logins", Store.obj("codekey", r.need("codekey"), "user_id", str(u, "id"), "time", now()));
            r.msg = "授权成功";
            return null;
        });

        s.post("api/store/ors/UploadImagesBase", r -> {
            List<String> imgs = r.strs("imgs_base64");
            if (imgs.isEmpty()) throw new Req.Fail(1, "请选择图片");
            JsonArray urls = new JsonArray();
            for (String img : imgs) {
                String data = img.contains(",") ? img.substring(img.indexOf(',') + 1) : img;
                try {
                    Base64.getMimeDecoder().decode(data);
                } catch (IllegalArgumentException e) {
                    throw new Req.Fail(1, "图片格式错误");
                }
                urls.add(img.startsWith("data:") ? img : "data:image/jpeg;base64," + data);
            }
            r.msg = "上传成功";
            return Store.obj("imgs", urls);
        });

        // ---- study target, statistics, weekly report, grades

        s.post("api/app/study/gettodaystudytarget", r -> {
            JsonObject u = r.user();
            int target = num(u, "total_minutes_long"), today = 0;
            for (JsonObject o : records(r, u)) if (str(o, "start").startsWith(day(0))) today += num(o, "study_long_second");
            return Store.obj("reminder_time", str(u, "reminder_time"), "total_minutes_long", target,
                    "completion", target == 0 ? 0f : Math.min(1f, today / 60f / target), "study_time", today / 60);
        });

        s.post("api/app/study/settingtarget", r -> {
            JsonObject u = r.user();
            String time = r.need("reminder_time");
            int minutes = r.integer("total_minutes_long", -1);
            if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) throw new Req.Fail(1, "提醒时间格式错误");
            if (minutes < 0 || minutes > 1440) throw new Req.Fail(1, "学习目标时长错误");
            u.addProperty("reminder_time", time);
            u.addProperty("total_minutes_long", minutes);
            r.msg = "设置成功";
            return null;
        });

        s.post("api/app/statistics/studystatisticsresponse", r -> {
            JsonObject u = r.user();
            int seconds = 0;
            Set<String> nodes = new LinkedHashSet<>();
            for (JsonObject o : records(r, u)) {
                seconds += num(o, "study_long_second");
                nodes.add(str(o, "node_id"));
            }
            String today = day(0);
            return Store.obj("record_time", seconds, "record_num", String.valueOf(nodes.size()),
                    "note_num", String.valueOf(mine(r, "notes", u).size()),
                    "query_num", String.valueOf(mine(r, "questions", u).size()),
                    "evaluation_num", String.valueOf(mine(r, "course_evaluations", u).stream().filter(o -> str(o, "time").startsWith(today)).count()),
                    "sheet_num", String.valueOf(mine(r, "answer_sheets", u).size()));
        });

        s.get("api/app/statistics/getthisweekstudycourse", r -> {
            Map<String, JsonObject> courses = new LinkedHashMap<>();
            for (JsonObject o : records(r, r.user())) {
                JsonObject c = courseOfNode(r, str(o, "node_id"));
                if (c != null && weekOffset(str(o, "start")) == 0)
                    courses.put(str(c, "id"), Store.obj("course_id", str(c, "id"), "course_name", str(c, "name")));
            }
            return new ArrayList<>(courses.values());
        });

        s.get("api/app/statistics/getstudyweekreport", r -> {
            String course = r.str("course_Id", "");
            float[] last = new float[7], cur = new float[7];
            String lastTime = "";
            Set<String> names = new LinkedHashSet<>();
            for (JsonObject o : records(r, r.user())) {
                JsonObject c = courseOfNode(r, str(o, "node_id"));
                if (!course.isEmpty() && (c == null || !course.equals(str(c, "id")))) continue;
                String start = str(o, "start");
                if (start.compareTo(lastTime) > 0) lastTime = start;
                int week = weekOffset(start), dow = weekday(start);
                if (dow < 0) continue;
                float hours = num(o, "study_long_second") / 3600f;
                if (week == 0) {
                    cur[dow] += hours;
                    if (c != null) names.add(str(c, "name"));
                } else if (week == -1) last[dow] += hours;
            }
            float total = 0;
            List<Float> l = new ArrayList<>(), t = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                l.add(round(last[i]));
                t.add(round(cur[i]));
                total += cur[i];
            }
            long topics = mine(r, "answer_sheets", r.user()).stream().filter(o -> weekOffset(str(o, "time")) == 0).count();
            return Store.obj("last_week", l, "this_week", t, "last_study_time", lastTime, "done_topic_count", String.valueOf(topics),
                    "hour", String.valueOf(round(total)), "course_name", new ArrayList<>(names));
        });

        s.get("api/app/studentgrade/getfeedbacktypelist", r -> {
            JsonObject u = r.user();
            Map<String, JsonArray> byDate = new LinkedHashMap<>();
            for (JsonObject g : mine(r, "grades", u))
                byDate.computeIfAbsent(str(g, "grade_date"), k -> new JsonArray())
                        .add(Store.obj("time", str(g, "time"), "subject_name", str(g, "subject_name"), "score", str(g, "score")));
            List<JsonObject> grade = new ArrayList<>();
            byDate.forEach((d, items) -> grade.add(Store.obj("grade_date", d, "item_list", items)));
            return Store.obj("name", str(u, "name"), "sex", num(u, "sex"), "phone", str(u, "phone"), "grade", grade);
        });

        // ---- purchased courses, cart, coupons

        s.get("api/app/course/getmyproductcourselist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject sp : mine(r, "student_products", r.user())) {
                JsonObject p = r.store.find("products", "id", str(sp, "product_id"));
                if (p == null) continue;
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : r.store.where("courses", c -> str(c, "product_id").equals(str(p, "id"))))
                    list.add(Store.obj("course_id", str(c, "id"), "name", str(c, "name"), "type", num(c, "course_type")));
                out.add(Store.obj("id", str(p, "id"), "name", str(p, "name"), "list", list));
            }
            return out;
        });

        s.post("api/app/cart/getcartlist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : mine(r, "carts", r.user())) {
                JsonObject p = r.store.find("products", "id", str(c, "product_id"));
                if (p == null) continue;
                out.add(Store.obj("id", str(c, "id"), "pid", str(p, "id"), "name", str(p, "name"), "img", r.link(str(p, "img")),
                        "state", str(p, "state"), "oprice", str(p, "oprice"), "sprice", new BigDecimal(str(p, "sprice").isEmpty() ? "0" : str(p, "sprice")),
                        "qty", str(c, "qty").isEmpty() ? "1" : str(c, "qty"), "time", str(c, "time"), "indate_type", num(p, "indate_type"),
                        "expireTime", str(p, "expireTime"), "expireDays", str(p, "expireDays")));
            }
            return out;
        });

        s.post("api/app/cart/movetofacorites", r -> {
            JsonObject u = r.user();
            for (JsonObject c : owned(r, "carts", u, "id", ids(r, "ids"))) {
                if (findMine(r, "product_collects", u, "product_id", str(c, "product_id")) == null)
                    r.store.insert("product_collects", Store.obj("user_id", str(u, "id"), "product_id", str(c, "product_id"), "time", now()));
                r.store.remove("carts", c);
            }
            r.msg = "已移入收藏";
            return null;
        });

        s.post("api/app/cart/batremove", r -> {
            for (JsonObject c : owned(r, "carts", r.user(), "id", ids(r, "ids"))) r.store.remove("carts", c);
            r.msg = "删除成功";
            return null;
        });

        s.get("api/app/studentcoupon/getstudentcouponlist", r -> {
            int state = r.integer("state", 0);
            String now = now();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject sc : mine(r, "student_coupons", r.user())) {
                JsonObject c = r.store.find("coupons", "id", str(sc, "coupon_id"));
                if (c == null) continue;
                int st = num(sc, "state");
                if (st == 0 && !str(c, "end_time").isEmpty() && str(c, "end_time").compareTo(now) < 0) st = 3;
                if (st != state) continue;
                JsonObject o = c.deepCopy();
                o.addProperty("id", str(sc, "id"));
                o.addProperty("state", st);
                list.add(o);
            }
            return pageOf(r, list);
        });

        // ---- collections

        s.get("api/app/product/getmycollectproductlist", r -> {
            JsonObject u = r.user();
            Set<String> bought = new LinkedHashSet<>();
            for (JsonObject sp : mine(r, "student_products", u)) bought.add(str(sp, "product_id"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : latest(mine(r, "product_collects", u))) {
                JsonObject p = r.store.find("products", "id", str(c, "product_id"));
                if (p == null) continue;
                long courses = r.store.where("courses", o -> str(o, "product_id").equals(str(p, "id"))).size();
                list.add(Store.obj("product_id", str(p, "id"), "name", str(p, "name"), "img", r.link(str(p, "img")),
                        "course_count", String.valueOf(courses), "time", str(c, "time"), "is_purchased", bought.contains(str(p, "id")) ? "1" : "0"));
            }
            return pageOf(r, list);
        });

        s.post("api/app/product/batcancelcollectproduct", r -> {
            for (JsonObject c : owned(r, "product_collects", r.user(), "product_id", ids(r, "product_ids"))) r.store.remove("product_collects", c);
            r.msg = "取消收藏成功";
            return null;
        });

        s.post("api/app/statistics/getstudentcollection", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : latest(mine(r, "course_collects", r.user()))) {
                JsonObject n = r.store.find("nodes", "id", str(c, "node_id"));
                JsonObject course = r.store.find("courses", "id", n != null ? str(n, "course_id") : str(c, "course_id"));
                if (course == null) continue;
                list.add(Store.obj("product_gid", str(course, "product_id"), "course_id", str(course, "id"),
                        "course_img", r.link(str(course, "img")), "course_name", n != null ? str(n, "name") : str(course, "name"),
                        "collection_time", str(c, "time"), "intro", str(course, "intro"),
                        "node_num", String.valueOf(r.store.where("nodes", o -> str(o, "course_id").equals(str(course, "id"))).size()),
                        "node_id", n != null ? str(n, "id") : "", "lectureType", num(course, "lecture_type"), "play_code", n != null ? str(n, "play_code") : ""));
            }
            return r.page(list);
        });

        s.post("api/app/study/batchcancelcollectioncourse", r -> {
            List<String> ids = ids(r, "course_ids");
            JsonObject u = r.user();
            for (JsonObject c : mine(r, "course_collects", u)) {
                JsonObject n = r.store.find("nodes", "id", str(c, "node_id"));
                if (ids.contains(str(c, "course_id")) || (n != null && ids.contains(str(n, "course_id")))) r.store.remove("course_collects", c);
            }
            r.msg = "取消收藏成功";
            return null;
        });

        s.get("api/app/article/getmycollectarticlelist", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : latest(mine(r, "article_collects", r.user()))) {
                JsonObject a = r.store.find("articles", "id", str(c, "article_id"));
                if (a == null) continue;
                list.add(Store.obj("article_id", str(a, "id"), "article_code", str(a, "code"), "cover", r.link(str(a, "cover")),
                        "name", str(a, "name").isEmpty() ? str(a, "title") : str(a, "name"), "digest", str(a, "digest"),
                        "click_count", String.valueOf(num(a, "click_count")), "collect_time", str(c, "time"),
                        "like_count", String.valueOf(num(a, "like_count")),
                        "is_like", findMine(r, "article_likes", r.user(), "article_id", str(a, "id")) != null));
            }
            return pageOf(r, list);
        });

        s.post("api/app/article/batcancelcollectarticle", r -> {
            for (JsonObject c : owned(r, "article_collects", r.user(), "article_id", ids(r, "article_ids"))) r.store.remove("article_collects", c);
            r.msg = "取消收藏成功";
            return null;
        });

        // ---- evaluations, learning records, Q&A, notes

        s.get("api/app/courseevaluation/getmycourseevaluationlist", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : latest(mine(r, "course_evaluations", u))) {
                JsonObject n = r.store.find("nodes", "id", str(e, "node_id")), c = n == null ? null : courseOf(r, n);
                if (c == null) continue;
                list.add(Store.obj("course_evaluation_id", str(e, "id"), "headphoto", str(u, "head_photo"), "course_id", str(c, "id"),
                        "course_name", str(c, "name"), "course_img", r.link(str(c, "img")), "chapter_id", str(n, "id"),
                        "chapter_name", str(n, "name"), "course_evaluation_time", str(e, "time"), "content", str(e, "content"),
                        "is_collect", findMine(r, "course_collects", u, "node_id", str(n, "id")) != null,
                        "type", num(c, "lecture_type"), "vid", str(n, "play_code")));
            }
            return pageOf(r, list);
        });

        s.post("api/app/courseevaluation/batdeletemycourseevaluation", r -> {
            for (JsonObject e : owned(r, "course_evaluations", r.user(), "id", ids(r, "course_evaluation_ids"))) r.store.remove("course_evaluations", e);
            r.msg = "删除成功";
            return null;
        });

        s.post("api/app/study/getstudyhistory", r -> {
            String type = r.str("lecturetype", "");
            Map<String, List<JsonObject>> byCourse = new LinkedHashMap<>();
            for (JsonObject o : latestBy(records(r, r.user()), "start")) {
                JsonObject c = courseOfNode(r, str(o, "node_id"));
                if (c != null && (type.isEmpty() || type.equals(String.valueOf(num(c, "lecture_type")))))
                    byCourse.computeIfAbsent(str(c, "id"), k -> new ArrayList<>()).add(o);
            }
            List<JsonObject> list = new ArrayList<>();
            byCourse.forEach((id, recs) -> {
                JsonObject c = r.store.find("courses", "id", id), lastNode = r.store.find("nodes", "id", str(recs.get(0), "node_id"));
                List<JsonObject> nodes = r.store.where("nodes", n -> str(n, "course_id").equals(id));
                int length = 0, studied = 0;
                for (JsonObject n : nodes) length += length(n);
                Set<String> seen = new LinkedHashSet<>();
                for (JsonObject o : recs) {
                    studied += num(o, "study_long_second");
                    seen.add(str(o, "node_id"));
                }
                list.add(Store.obj("course_id", id, "course_img", r.link(str(c, "img")), "course_name", str(c, "name"),
                        "node_id", str(lastNode, "id"), "node_name", str(lastNode, "name"), "course_long_str", hms(length),
                        "study_time_str", hms(studied), "node_num", nodes.size(), "study_num", seen.size(),
                        "history_time", str(recs.get(0), "start"), "lecturetype_val", num(c, "lecture_type")));
            });
            return r.page(list);
        });

        s.get("api/app/study/getstudydetails", r -> {
            String course = r.need("course_id");
            Map<String, List<JsonObject>> byNode = new LinkedHashMap<>();
            for (JsonObject o : latestBy(records(r, r.user()), "start")) {
                JsonObject n = r.store.find("nodes", "id", str(o, "node_id"));
                if (n != null && course.equals(str(n, "course_id"))) byNode.computeIfAbsent(str(n, "id"), k -> new ArrayList<>()).add(o);
            }
            JsonObject c = r.store.find("courses", "id", course);
            List<JsonObject> list = new ArrayList<>();
            byNode.forEach((id, recs) -> {
                JsonObject n = r.store.find("nodes", "id", id);
                int studied = 0;
                for (JsonObject o : recs) studied += num(o, "study_long_second");
                list.add(Store.obj("course_id", course, "lecture_type", num(c, "lecture_type"), "course_name", str(c, "name"),
                        "dir_name", str(r.store.find("directories", "id", str(n, "directory_id")), "name"), "node_id", id, "node_name", str(n, "name"), "play_code", str(n, "play_code"),
                        "node_time", length(n), "study_time", studied, "study_num", String.valueOf(recs.size()),
                        "history_time", str(recs.get(0), "start")));
            });
            return r.page(list);
        });

        s.get("api/app/courseanswerquestion/getmyquestionlist", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject q : latest(mine(r, "questions", u))) {
                JsonObject n = r.store.find("nodes", "id", str(q, "node_id")), c = n == null ? null : courseOf(r, n);
                List<JsonObject> answers = latest(r.store.where("question_feedbacks", f -> str(f, "question_id").equals(str(q, "id"))));
                list.add(Store.obj("question_id", str(q, "id"), "course_id", str(c, "id"), "chapter_id", str(n, "id"),
                        "course_name", str(c, "name"), "chapter_name", str(n, "name"), "course_img", r.link(str(c, "img")),
                        "question_content", str(q, "content"), "feedback_content", answers.isEmpty() ? "" : str(answers.get(0), "content"),
                        "question_time", str(q, "time"), "feedback_count", String.valueOf(answers.size()),
                        "questioner", str(u, "nickname"), "questioner_img", str(u, "head_photo")));
            }
            return pageOf(r, list);
        });

        s.get("api/app/courseanswerquestion/getmyquestionfeedbacklist", r -> {
            r.user();
            String id = r.need("question_id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : latest(r.store.where("question_feedbacks", f -> str(f, "question_id").equals(id)))) {
                JsonObject who = r.store.find("users", "id", str(f, "user_id"));
                list.add(Store.obj("headphoto", who == null ? "" : str(who, "head_photo"),
                        "nickname", who == null ? str(f, "nickname") : str(who, "nickname"), "content", str(f, "content"), "time", str(f, "time")));
            }
            return pageOf(r, list);
        });

        s.post("api/app/courseanswerquestion/batdeletemyquestion", r -> {
            for (JsonObject q : owned(r, "questions", r.user(), "id", ids(r, "question_ids"))) {
                r.store.remove("questions", q);
                for (JsonObject f : r.store.where("question_feedbacks", f -> str(f, "question_id").equals(str(q, "id"))))
                    r.store.remove("question_feedbacks", f);
            }
            r.msg = "删除成功";
            return null;
        });

        s.get("api/app/courseanswerquestion/getmyfeedbacklist", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : latest(mine(r, "question_feedbacks", u))) {
                JsonObject q = r.store.find("questions", "id", str(f, "question_id"));
                JsonObject n = q == null ? null : r.store.find("nodes", "id", str(q, "node_id")), c = n == null ? null : courseOf(r, n);
                JsonObject asker = q == null ? null : r.store.find("users", "id", str(q, "user_id"));
                list.add(Store.obj("feedback_id", str(f, "id"), "head_photo", str(asker, "head_photo"), "nickname", str(asker, "nickname"),
                        "question_content", str(q, "content"), "question_time", str(q, "time"), "feedback_content", str(f, "content"),
                        "feedback_time", str(f, "time"), "course_id", str(c, "id"), "course_name", str(c, "name"),
                        "chapter_id", str(n, "id"), "chapter_name", str(n, "name"), "feedback_photo", str(u, "head_photo")));
            }
            return pageOf(r, list);
        });

        s.post("api/app/courseanswerquestion/batdeletemyfeedback", r -> {
            for (JsonObject f : owned(r, "question_feedbacks", r.user(), "id", ids(r, "feedback_ids"))) r.store.remove("question_feedbacks", f);
            r.msg = "删除成功";
            return null;
        });

        s.post("api/app/study/notepagelist", r -> {
            List<JsonObject> list = new ArrayList<>();
            String node = r.str("node_id", "");
            for (JsonObject o : latest(mine(r, "notes", r.user()))) {
                if (!node.isEmpty() && !node.equals(str(o, "node_id"))) continue;
                JsonObject n = r.store.find("nodes", "id", str(o, "node_id")), c = n == null ? null : courseOf(r, n);
                JsonObject note = Store.obj("node_id", str(o, "node_id"), "note_id", str(o, "id"), "course_name", str(c, "name"),
                        "course_img", r.link(str(c, "img")), "node_name", str(n, "name"), "note_content", str(o, "content"),
                        "notice_time", str(o, "time"), "note_img", o.has("img") ? str(o, "img") : null);
                if (o.has("duration")) note.addProperty("duration", num(o, "duration"));
                list.add(note);
            }
            return r.page(list);
        });

        s.post("api/app/study/delnote", r -> {
            for (JsonObject o : owned(r, "notes", r.user(), "id", ids(r, "note_ids"))) r.store.remove("notes", o);
            r.msg = "删除成功";
            return null;
        });

        s.post("api/app/study/updatestudynote", r -> {
            String content = r.need("note_content").trim();
            List<JsonObject> notes = owned(r, "notes", r.user(), "id", List.of(r.need("note_id")));
            if (notes.isEmpty()) throw new Req.Fail(1, "笔记不存在");
            notes.get(0).addProperty("content", content);
            r.msg = "修改成功";
            return null;
        });

        // ---- feedback and settings

        s.get("api/app/studentfeedback/getfeedbacktypelist", r -> r.store.where("feedback_types", o -> true));

        s.post("api/app/studentfeedback/submitfeedback", r -> {
            JsonObject u = r.user();
            String type = r.need("type"), desc = r.need("desc").trim();
            if (desc.length() < 10 || desc.length() > 250) throw new Req.Fail(1, "反馈内容需为10-250字");
            JsonElement images = r.json().get("images");
            JsonObject t = r.store.find("feedback_types", "value", type);
            r.store.insert("feedbacks", Store.obj("user_id", str(u, "id"), "feedback_type", t == null ? type : str(t, "name"),
                    "feedback_content", desc, "feedback_time", now(), "feedback_imgs", images != null && images.isJsonArray() ? images : new JsonArray(),
                    "reply_time", ""));
            r.msg = "提交成功";
            return null;
        });

        s.get("api/app/studentfeedback/getstudentfeedbackpage", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : latestBy(mine(r, "feedbacks", r.user()), "feedback_time")) {
                JsonObject o = f.deepCopy();
                o.remove("user_id");
                list.add(o);
            }
            return pageOf(r, list);
        });

        s.get("api/app/systemsetting/getsystemsetting", r -> settings(r, r.user()));

        s.post("api/app/systemsetting/systemset", r -> {
            JsonObject o = settings(r, r.user());
            if (!str(o, "id").equals(r.need("id"))) throw new Req.Fail(1, "设置不存在");
            for (String k : new String[]{"isNotificationsRemind", "isStudyRemind", "isWifiLookLoad"})
                if (r.str(k) != null) o.addProperty(k, Boolean.parseBoolean(r.str(k)));
            r.msg = "设置成功";
            return null;
        });
    }

    // ---- helpers

    private static JsonObject userInfo(Req r, JsonObject u) {
        String id = str(u, "id");
        int collects = 0;
        for (String c : new String[]{"product_collects", "course_collects", "article_collects"}) collects += mine(r, c, u).size();
        JsonObject o = Store.obj("id", id, "code", str(u, "code"), "sex", num(u, "sex"), "phone", str(u, "phone"),
                "is_adult_grade", u.has("is_adult_grade") && u.get("is_adult_grade").getAsBoolean(),
                "fans_count", num(u, "fans_count"), "attention_count", num(u, "attention_count"), "collect_count", collects,
                "post_count", num(u, "post_count"), "is_bind", u.has("wx_openid"), "wx_head_url", "");
        for (String k : new String[]{"head_photo", "nickname", "signature", "name", "email", "wx_nick_name"})
            o.add(k, u.has(k) && !u.get(k).isJsonNull() && !str(u, k).isEmpty() ? u.get(k) : null);
        return o;
    }

    private static JsonObject settings(Req r, JsonObject u) {
        JsonObject o = r.store.find("system_settings", "user_id", str(u, "id"));
        if (o == null) o = r.store.insert("system_settings", Store.obj("user_id", str(u, "id"),
                "isNotificationsRemind", true, "isStudyRemind", true, "isWifiLookLoad", true));
        return o;
    }

    private static void checkImage(Req r) {
        if (!r.store.checkCode("img:" + r.str("key", ""), r.str("code"))) throw new Req.Fail(1, "图形验证码错误");
    }

    static String str(JsonObject o, String f) {
        if (o == null || !o.has(f) || o.get(f).isJsonNull()) return "";
        JsonElement e = o.get(f);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String f) {
        try {
            return str(o, f).isEmpty() ? 0 : (int) Double.parseDouble(str(o, f));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<JsonObject> mine(Req r, String coll, JsonObject u) {
        String id = str(u, "id");
        return r.store.where(coll, o -> id.equals(str(o, "user_id")));
    }

    private static JsonObject findMine(Req r, String coll, JsonObject u, String field, String value) {
        for (JsonObject o : mine(r, coll, u)) if (value.equals(str(o, field))) return o;
        return null;
    }

    /** The student's items whose field is one of ids; a failure when ids is empty. */
    private static List<JsonObject> owned(Req r, String coll, JsonObject u, String field, List<String> ids) {
        if (ids.isEmpty()) throw new Req.Fail(1, "请选择要操作的内容");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : mine(r, coll, u)) if (ids.contains(str(o, field))) out.add(o);
        return out;
    }

    private static List<String> ids(Req r, String name) {
        List<String> out = new ArrayList<>();
        JsonElement e = r.json().get(name);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        else out.addAll(r.strs(name));
        return out;
    }

    private static JsonObject pageOf(Req r, List<JsonObject> all) {
        return Store.obj("count", String.valueOf(all.size()), "list", r.page(all));
    }

    private static List<JsonObject> latest(List<JsonObject> list) {
        return latestBy(list, "time");
    }

    private static List<JsonObject> latestBy(List<JsonObject> list, String field) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> str(o, field)).reversed());
        return out;
    }

    private static List<JsonObject> records(Req r, JsonObject u) {
        return mine(r, "study_records", u);
    }

    /** A node's length in seconds: its duration, or the span of a live node. */
    private static int length(JsonObject n) {
        if (num(n, "duration") > 0) return num(n, "duration");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return (int) ((f.parse(str(n, "end_time")).getTime() - f.parse(str(n, "start_time")).getTime()) / 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    private static JsonObject courseOf(Req r, JsonObject node) {
        return r.store.find("courses", "id", str(node, "course_id"));
    }

    private static JsonObject courseOfNode(Req r, String nodeId) {
        JsonObject n = r.store.find("nodes", "id", nodeId);
        return n == null ? null : courseOf(r, n);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "yyyy-MM-dd" of today plus the given days. */
    private static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static Calendar parse(String time) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time.length() >= 10 ? time.substring(0, 10) : time));
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    /** 0 for Monday .. 6 for Sunday; -1 when the time can't be read. */
    private static int weekday(String time) {
        Calendar c = parse(time);
        return c == null ? -1 : (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** 0 for this week (from Monday), -1 for last week, and so on. */
    private static int weekOffset(String time) {
        Calendar c = parse(time), monday = parse(day(-weekday(day(0))));
        if (c == null) return Integer.MIN_VALUE;
        long days = (c.getTimeInMillis() - monday.getTimeInMillis()) / 86_400_000L;
        return (int) Math.floorDiv(days, 7);
    }

    private static float round(float v) {
        return Math.round(v * 100) / 100f;
    }

    private static String hms(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
