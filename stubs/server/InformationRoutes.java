/*
 * Backend stand-in: the information (article) calls. Categories by exam channel, articles by
 * category page by page, like and unlike, collect and uncollect, the article detail and the H5
 * article page the app shows in its WebView.
 *
 * Collections read: article_categories, articles. Kept per student (field user_id):
 * article_likes, article_collects.
 */
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class InformationRoutes implements StubServer.Routes {
    private static final String A = "api/app/article/";

    @Override
    public void register(StubServer s) {
        s.get("api/app/articlecategory/getarticlecategorylist", r -> {
            String channel = r.need("channel");
            List<JsonObject> cats = r.store.where("article_categories", c -> channel.equals(str(c, "channel")));
            cats.sort(Comparator.comparingInt((JsonObject c) -> num(c, "sort")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : cats)
                out.add(Store.obj("article_category_id", str(c, "id"), "article_category_code", str(c, "code"),
                        "article_category_name", str(c, "name")));
            return out;
        });

        s.get(A + "getarticlelist", r -> {
            String cat = r.str("article_category_id", ""), channel = r.str("channel", "");
            List<JsonObject> all = r.store.where("articles", a -> (cat.isEmpty() || cat.equals(str(a, "category_id")))
                    && (channel.isEmpty() || channel.equals(str(a, "channel"))));
            all.sort(Comparator.comparing((JsonObject a) -> str(a, "time")).reversed());
            JsonObject u = r.userOrNull();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : r.page(all))
                list.add(Store.obj("article_id", str(a, "id"), "name", str(a, "name"), "cover", r.link(str(a, "cover")),
                        "click_count", String.valueOf(num(a, "click_count")), "show_time", str(a, "time"),
                        "like_count", num(a, "like_count"), "isLike", mark(r, "article_likes", u, a) != null));
            return Store.obj("count", String.valueOf(all.size()), "list", list);
        });

        s.post(A + "likearticle", r -> {
            JsonObject u = r.user(), a = article(r);
            if (mark(r, "article_likes", u, a) != null) throw new Req.Fail(1, "已点赞");
            r.store.insert("article_likes", Store.obj("user_id", str(u, "id"), "article_id", str(a, "id"), "time", now()));
            a.addProperty("like_count", num(a, "like_count") + 1);
            r.msg = "点赞成功";
            return null;
        });

        s.post(A + "cancellikearticle", r -> {
            JsonObject u = r.user(), a = article(r), like = mark(r, "article_likes", u, a);
            if (like == null) throw new Req.Fail(1, "尚未点赞");
            r.store.remove("article_likes", like);
            a.addProperty("like_count", Math.max(0, num(a, "like_count") - 1));
            r.msg = "已取消点赞";
            return null;
        });

        s.post(A + "collectarticle", r -> {
            JsonObject u = r.user(), a = article(r);
            if (mark(r, "article_collects", u, a) == null)
                r.store.insert("article_collects", Store.obj("user_id", str(u, "id"), "article_id", str(a, "id"), "time", now()));
            r.msg = "收藏成功";
            return null;
        });

        s.post(A + "cancelcollectarticle", r -> {
            JsonObject u = r.user(), a = article(r), c = mark(r, "article_collects", u, a);
            if (c != null) r.store.remove("article_collects", c);
            r.msg = "已取消收藏";
            return null;
        });

        s.get(A + "getarticledetail", r -> {
            JsonObject a = article(r), u = r.userOrNull(), cat = r.store.find("article_categories", "id", str(a, "category_id"));
            a.addProperty("click_count", num(a, "click_count") + 1);
            List<JsonObject> same = r.store.where("articles", o -> str(o, "category_id").equals(str(a, "category_id")));
            same.sort(Comparator.comparing((JsonObject o) -> str(o, "time")).reversed());
            int at = same.indexOf(a);
            return Store.obj("categor_id", str(a, "category_id"), "category_code", str(cat, "code"), "article_code", str(a, "code"),
                    "article_id", str(a, "id"), "title", str(a, "name"), "cover", r.link(str(a, "cover")), "source", str(a, "source"),
                    "time", str(a, "time"), "click_count", String.valueOf(num(a, "click_count")), "content", str(a, "content"),
                    "tags", a.has("tags") ? a.get("tags") : new com.google.gson.JsonArray(),
                    "isLike", String.valueOf(mark(r, "article_likes", u, a) != null),
                    "isCollect", mark(r, "article_collects", u, a) != null,
                    "preArticle", at > 0 ? brief(same.get(at - 1)) : null,
                    "nextArticle", at >= 0 && at < same.size() - 1 ? brief(same.get(at + 1)) : null);
        });

        // The H5 article page: the text, and a collect button wired to the app's JS bridge.
        s.get("html/h5/article.html", r -> {
            JsonObject a = article(r);
            return new StubServer.Page("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(str(a, "name")) + "</title></head><body>"
                    + "<h2>" + esc(str(a, "name")) + "</h2><p>" + esc(str(a, "source")) + " " + esc(str(a, "time")) + "</p>"
                    + str(a, "content")
                    + "<p><button id=\"sc\" onclick=\"android.addCollect('" + esc(str(a, "id")) + "')\">收藏</button></p>"
                    + "<script>function getSCStatus(s){document.getElementById('sc').innerText=s=='true'?'已收藏':'收藏';}</script>"
                    + "</body></html>");
        });
    }

    private static JsonObject article(Req r) {
        JsonObject a = r.store.find("articles", "id", r.need("article_id"));
        if (a == null) throw new Req.Fail(1, "资讯不存在");
        return a;
    }

    /** The student's like or collect of article a, or null (also when nobody is signed in). */
    private static JsonObject mark(Req r, String coll, JsonObject u, JsonObject a) {
        if (u == null) return null;
        for (JsonObject o : r.store.where(coll, o -> str(o, "user_id").equals(str(u, "id")) && str(o, "article_id").equals(str(a, "id"))))
            return o;
        return null;
    }

    private static JsonObject brief(JsonObject a) {
        return Store.obj("title", str(a, "name"), "article_code", str(a, "code"), "article_id", str(a, "id"));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static String str(JsonObject o, String f) {
        return CommerceRoutes.str(o, f);
    }

    private static int num(JsonObject o, String f) {
        return CommerceRoutes.num(o, f);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
