/*
 * Backend stand-in: products (detail, outline, reviews, recommendations), cart add, product
 * collect, order preview with coupons, submit, list by state, detail, cancel, the pay-way
 * dictionary, the app pay-order call and the daily sign-in. Everything is read from and written
 * to the store.
 *
 * Collections read: products, courses, directories, nodes, product_evaluations, coupons,
 * dictionaries, users, wisdoms. Kept per student (field user_id): carts, product_collects,
 * student_coupons, orders, student_products, sign_records.
 *
 * Payment never completes here: the pay-order call hands out a pay body and the order stays
 * unpaid. Only an order of amount 0 is paid at submit; a test marks any other order paid through
 * markPaid.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommerceRoutes implements StubServer.Routes {
    static final int WECHAT = 23, ALIPAY = 12;

    @Override
    public void register(StubServer s) {
        // ---- products

        s.get("api/app/product/getproductinfo", r -> {
            JsonObject p = product(r, r.need("id")), u = r.userOrNull();
            JsonObject o = Store.obj("id", str(p, "id"), "img", r.link(str(p, "img")), "name", str(p, "name"),
                    "desc", str(p, "desc"), "oprice", str(p, "oprice"), "sprice", str(p, "sprice"),
                    "indate_type", num(p, "indate_type"), "expire_time", str(p, "expireTime"), "expire_days", str(p, "expireDays"),
                    "total_hour", str(p, "total_hour"), "content", str(p, "content"), "category_name", str(p, "category_name"),
                    "pid", str(p, "pid"), "purchased_count", String.valueOf(num(p, "purchased_count")),
                    "is_purchased", u != null && mineOf(r, "student_products", u, "product_id", str(p, "id")) != null,
                    "is_collected", u != null && mineOf(r, "product_collects", u, "product_id", str(p, "id")) != null);
            return o;
        });

        s.get("api/app/product/getqualityrecommendproducts", r -> {
            String pid = r.str("pid", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : r.store.where("products", p -> num(p, "state") == 1 && (pid.isEmpty() || pid.equals(str(p, "pid")))))
                out.add(Store.obj("id", str(p, "id"), "img", r.link(str(p, "img")), "name", str(p, "name"),
                        "desc", str(p, "desc"), "sprice", str(p, "sprice"), "oprice", str(p, "oprice")));
            return out;
        });

        s.get("api/app/product/getproductoutline", r -> {
            JsonObject p = product(r, r.need("id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : sorted(r.store.where("courses", c -> str(c, "product_id").equals(str(p, "id"))))) {
                List<JsonObject> dirs = new ArrayList<>();
                for (JsonObject d : sorted(r.store.where("directories", d -> str(d, "course_id").equals(str(c, "id"))))) {
                    List<JsonObject> nodes = new ArrayList<>();
                    for (JsonObject n : sorted(r.store.where("nodes", n -> str(n, "directory_id").equals(str(d, "id")))))
                        nodes.add(Store.obj("node_id", str(n, "id"), "node_name", str(n, "name"),
                                "vid", str(n, "play_code").isEmpty() ? null : str(n, "play_code"),
                                "startTime", str(n, "start_time"), "endTime", str(n, "end_time")));
                    dirs.add(Store.obj("directory_id", str(d, "id"), "directory_name", str(d, "name"), "node_list", nodes));
                }
                out.add(Store.obj("id", str(c, "id"), "course_name", str(c, "name"), "course_desc", str(c, "intro"),
                        "course_img", r.link(str(c, "img")), "course_type", num(c, "course_type"), "course_content", str(c, "intro"),
                        "state", num(c, "state"), "preview_type", num(c, "preview_type"), "directory_list", dirs));
            }
            return out;
        });

        s.get("api/app/product/getproductevaluation", r -> {
            String id = product(r, r.need("id")).get("id").getAsString();
            List<JsonObject> all = r.store.where("product_evaluations", e -> str(e, "product_id").equals(id));
            all.sort(Comparator.comparing((JsonObject e) -> str(e, "time")).reversed());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : r.page(all)) {
                JsonObject u = r.store.find("users", "id", str(e, "user_id"));
                list.add(Store.obj("id", str(e, "id"), "name", u == null ? "" : str(u, "nickname"),
                        "img", u == null ? "" : r.link(str(u, "head_photo")), "grade", Double.parseDouble(str(e, "grade", "5")),
                        "content", str(e, "content"), "time", str(e, "time")));
            }
            return Store.obj("count", String.valueOf(all.size()), "list", list);
        });

        // ---- cart and collect

        s.post("api/app/cart/add", r -> {
            JsonObject u = r.user(), p = product(r, r.need("pid"));
            if (mineOf(r, "carts", u, "product_id", str(p, "id")) != null) throw new Req.Fail(1, "该商品已在购物车中");
            r.store.insert("carts", Store.obj("user_id", str(u, "id"), "product_id", str(p, "id"), "qty", "1", "time", now()));
            r.msg = "加入成功";
            return null;
        });

        s.post("api/app/product/collectproduct", r -> {
            JsonObject u = r.user(), p = product(r, r.need("id"));
            if (mineOf(r, "product_collects", u, "product_id", str(p, "id")) == null)
                r.store.insert("product_collects", Store.obj("user_id", str(u, "id"), "product_id", str(p, "id"), "time", now()));
            r.msg = "收藏成功";
            return null;
        });

        // ---- orders

        s.post("api/app/order/getorderpreview", r -> {
            JsonObject u = r.user();
            List<JsonObject> products = products(r);
            BigDecimal amount = total(products);
            JsonObject coupon = coupon(r, u, amount, products);
            BigDecimal off = coupon == null ? BigDecimal.ZERO : discount(coupon, amount);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : products) rows.add(cartRow(r, p));
            List<JsonObject> usable = new ArrayList<>();
            for (JsonObject sc : mine(r, "student_coupons", u)) {
                JsonObject c = r.store.find("coupons", "id", str(sc, "coupon_id"));
                if (num(sc, "state") == 0 && c != null && applies(c, amount, products)) {
                    JsonObject o = c.deepCopy();
                    o.addProperty("id", str(sc, "id"));
                    o.addProperty("state", 0);
                    usable.add(o);
                }
            }
            return Store.obj("products", rows, "coupouns", usable, "amount", money(amount),
                    "coupon_money", money(off), "real_money", money(amount.subtract(off).max(BigDecimal.ZERO)));
        });

        s.post("api/app/order/submitorder", r -> {
            JsonObject u = r.user();
            List<JsonObject> products = products(r);
            BigDecimal amount = total(products);
            JsonObject coupon = coupon(r, u, amount, products);
            BigDecimal off = coupon == null ? BigDecimal.ZERO : discount(coupon, amount), real = amount.subtract(off).max(BigDecimal.ZERO);
            JsonArray items = new JsonArray();
            for (JsonObject p : products) {
                items.add(Store.obj("order_item_id", r.store.newId(), "product_id", str(p, "id"), "product_img", str(p, "img"),
                        "product_name", str(p, "name"), "oprice", str(p, "oprice"), "sprice", str(p, "sprice"), "qty", "1",
                        "indate_type", num(p, "indate_type"), "expireTime", str(p, "expireTime"), "expireDays", str(p, "expireDays")));
                JsonObject inCart = mineOf(r, "carts", u, "product_id", str(p, "id"));
                if (inCart != null) r.store.remove("carts", inCart);
            }
            String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + r.store.list("orders").size());
            JsonObject order = r.store.insert("orders", Store.obj("no", no, "user_id", str(u, "id"), "items", items,
                    "oprice", money(amount), "dprice", money(off), "rprice", money(real), "state", 0, "submit_time", now(),
                    "remark", r.str("memo", ""), "paytype", null));
            if (coupon != null) {
                JsonObject sc = mineOf(r, "student_coupons", u, "coupon_id", str(coupon, "id"));
                if (sc == null) sc = r.store.insert("student_coupons", Store.obj("user_id", str(u, "id"), "coupon_id", str(coupon, "id")));
                sc.addProperty("state", 1);
                order.addProperty("student_coupon_id", str(sc, "id"));
            }
            if (real.signum() == 0) markPaid(r.store, str(order, "id"), 0);
            r.msg = "下单成功";
            return Store.obj("order_id", str(order, "id"), "order_no", no, "amount", real.floatValue());
        });

        s.get("api/app/order/getorders", r -> {
            JsonObject u = r.user();
            String state = r.str("state", "");
            List<JsonObject> all = mine(r, "orders", u);
            all.sort(Comparator.comparing((JsonObject o) -> str(o, "submit_time")).reversed());
            List<JsonObject> picked = new ArrayList<>();
            int[] counts = new int[4];
            for (JsonObject o : all) {
                counts[num(o, "state")]++;
                if (state.isEmpty() || state.equals(String.valueOf(num(o, "state")))) picked.add(o);
            }
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject o : r.page(picked))
                orders.add(Store.obj("order_id", str(o, "id"), "order_no", str(o, "no"), "submit_time", str(o, "submit_time"),
                        "oprice", str(o, "oprice"), "dprice", str(o, "dprice"), "rprice", str(o, "rprice"),
                        "state", num(o, "state"), "items", items(r, o)));
            return Store.obj("count", String.valueOf(picked.size()), "orders", orders.isEmpty() ? null : orders,
                    "state_count_info", Store.obj("all", all.size(), "wait_pay", counts[0], "paid", counts[1],
                            "cancel", counts[3], "return_money", counts[2]));
        });

        s.get("api/app/order/getorderinfo", r -> {
            JsonObject o = order(r, r.user(), r.need("id"));
            return Store.obj("id", str(o, "id"), "no", str(o, "no"), "real_price", Float.parseFloat(str(o, "rprice")),
                    "original_price", str(o, "oprice"), "discounts_price", str(o, "dprice"), "submit_time", str(o, "submit_time"),
                    "state", num(o, "state"), "remark", str(o, "remark"), "paytype", str(o, "paytype").isEmpty() ? null : str(o, "paytype"),
                    "items", items(r, o));
        });

        s.post("api/app/order/cancelorder", r -> {
            JsonObject u = r.user(), o = order(r, u, r.need("order_id"));
            if (num(o, "state") != 0) throw new Req.Fail(1, "该订单不能取消");
            o.addProperty("state", 3);
            o.addProperty("cancel_remark", r.str("remark", ""));
            JsonObject sc = r.store.find("student_coupons", "id", str(o, "student_coupon_id"));
            if (sc != null) sc.addProperty("state", 0);
            r.msg = "取消成功";
            return null;
        });

        s.get("api/app/dictionary/getdictionarylist", r -> {
            String code = r.need("code");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : r.store.where("dictionaries", d -> code.equals(str(d, "code"))))
                out.add(Store.obj("name", str(d, "name"), "value", num(d, "value")));
            return out;
        });

        s.post("api/app/order/getapppayorderurl", r -> {
            JsonObject u = r.user(), o = order(r, u, r.need("order_id"));
            int category = r.integer("pay_category", 0);
            if (num(o, "state") != 0) throw new Req.Fail(1, "订单状态不可支付");
            String nonce = r.store.newId().replace("-", ""), time = String.valueOf(System.currentTimeMillis() / 1000);
            o.addProperty("pay_category", category);
            if (category == WECHAT) {
                // This body differs from the parameters WeChat Pay gives an app for an APP
                // payment. It has no package field, which WeChat sets to "Sign=WXPay". Its sign
                // below is an MD5 of the JSON text, not of the sorted key=value pairs joined with
                // the merchant key.
                JsonObject body = Store.obj("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", "wx" + nonce,
                        "noncestr", nonce, "timestamp", time);
                body.addProperty("sign", Store.md5(body.toString()));
                return Store.obj("body", body.toString());
            }
            if (category == ALIPAY) {
                String biz = Store.obj("out_trade_no", str(o, "no"), "total_amount", str(o, "rprice"), "subject", "订单" + str(o, "no")).toString();
                // Alipay's app order string carries a sign_type and signs the sorted, URL-encoded
                // parameters with RSA or RSA2. This string has no sign_type, leaves biz_content
                // unencoded and signs with an MD5 of the string as it stands.
                String body = "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + time + "&biz_content=" + biz;
                return Store.obj("body", body + "&sign=" + Store.md5(body));
            }
            throw new Req.Fail(1, "不支持的支付方式");
        });

        // ---- sign-in

        for (String path : List.of("images/sign_bg.png", "images/sign_word.png")) s.get(path, r -> StartRoutes.picture(path));

        s.post("api/app/integral/studentsign", r -> {
            JsonObject u = r.user();
            String today = day(0);
            if (mineOf(r, "sign_records", u, "date", today) == null) {
                r.store.insert("sign_records", Store.obj("user_id", str(u, "id"), "date", today, "integral", 5));
                u.addProperty("integral", num(u, "integral") + 5);
            }
            int streak = 0;
            while (mineOf(r, "sign_records", u, "date", day(-streak)) != null) streak++;
            JsonArray week = new JsonArray();
            Calendar c = Calendar.getInstance();
            int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            for (int i = 0; i < 7; i++) {
                String d = day(i - back);
                week.add(Store.obj("sign_time", d, "is_sign", mineOf(r, "sign_records", u, "date", d) != null));
            }
            JsonArray wisdoms = r.store.list("wisdoms");
            String wisdom = wisdoms.size() == 0 ? "" : wisdoms.get(c.get(Calendar.DAY_OF_YEAR) % wisdoms.size()).getAsString();
            return Store.obj("back_img", r.link("images/sign_bg.png"), "word_img", r.link("images/sign_word.png"),
                    "wisdom", wisdom, "is_sign_remind", u.has("sign_remind") && u.get("sign_remind").getAsBoolean(),
                    "sign_streak", String.valueOf(streak), "sign_days", String.valueOf(mine(r, "sign_records", u).size()),
                    "integral", String.valueOf(num(u, "integral")), "week_list", week);
        });
    }

    /**
     * Marks an unpaid order paid (payCategory 23 WeChat, 12 Alipay, 0 nothing to pay) and opens its
     * products to the student. The stand-in never calls it for a paid amount; a test does.
     */
    public static void markPaid(Store store, String orderId, int payCategory) {
        synchronized (store) {
            JsonObject o = store.find("orders", "id", orderId);
            if (o == null || num(o, "state") != 0) throw new IllegalStateException("no unpaid order " + orderId);
            o.addProperty("state", 1);
            o.addProperty("paytype", payCategory == WECHAT ? "微信支付" : payCategory == ALIPAY ? "支付宝" : "");
            o.addProperty("pay_time", now());
            for (JsonElement e : o.getAsJsonArray("items")) {
                String pid = str(e.getAsJsonObject(), "product_id");
                store.insert("student_products", Store.obj("user_id", str(o, "user_id"), "product_id", pid, "time", now()));
                JsonObject p = store.find("products", "id", pid);
                if (p != null) p.addProperty("purchased_count", num(p, "purchased_count") + 1);
            }
        }
    }

    // ---- helpers

    private static JsonObject product(Req r, String id) {
        JsonObject p = r.store.find("products", "id", id);
        if (p == null) throw new Req.Fail(1, "商品不存在");
        return p;
    }

    /** The products named by the ids of the body; a failure when there is none. */
    private static List<JsonObject> products(Req r) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement ids = r.json().get("ids");
        if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) out.add(product(r, id.getAsString()));
        if (out.isEmpty()) throw new Req.Fail(1, "请选择要购买的商品");
        return out;
    }

    private static JsonObject order(Req r, JsonObject u, String id) {
        JsonObject o = r.store.find("orders", "id", id);
        if (o == null || !str(o, "user_id").equals(str(u, "id"))) throw new Req.Fail(1, "订单不存在");
        return o;
    }

    private static List<JsonObject> items(Req r, JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            i.addProperty("order_id", str(o, "id"));
            i.addProperty("product_img", r.link(str(i, "product_img")));
            out.add(i);
        }
        return out;
    }

    private static JsonObject cartRow(Req r, JsonObject p) {
        return Store.obj("id", str(p, "id"), "pid", str(p, "id"), "name", str(p, "name"), "img", r.link(str(p, "img")),
                "state", str(p, "state"), "oprice", str(p, "oprice"), "sprice", new BigDecimal(str(p, "sprice", "0")), "qty", "1",
                "time", now(), "indate_type", num(p, "indate_type"), "expireTime", str(p, "expireTime"), "expireDays", str(p, "expireDays"));
    }

    private static BigDecimal total(List<JsonObject> products) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject p : products) sum = sum.add(new BigDecimal(str(p, "sprice", "0")));
        return sum;
    }

    /**
     * The coupon the body's coupon_code names, or null without one; a failure when it can't be
     * used. The student's own unused copy counts, and so does a public coupon the student lacks.
     */
    private static JsonObject coupon(Req r, JsonObject u, BigDecimal amount, List<JsonObject> products) {
        String code = r.str("coupon_code", "");
        if (code.isEmpty()) return null;
        JsonObject c = r.store.find("coupons", "code", code);
        if (c == null) throw new Req.Fail(1, "优惠券不存在");
        JsonObject sc = mineOf(r, "student_coupons", u, "coupon_id", str(c, "id"));
        if (sc == null ? !c.has("public") || !c.get("public").getAsBoolean() : num(sc, "state") != 0)
            throw new Req.Fail(1, "优惠券不可用");
        if (!applies(c, amount, products)) throw new Req.Fail(1, "订单不满足该优惠券的使用条件");
        return c;
    }

    /** Within its dates, the amount reaches its limit, and its range (1 all, 2 products, 3 categories) covers the order. */
    private static boolean applies(JsonObject c, BigDecimal amount, List<JsonObject> products) {
        String today = now();
        if (!str(c, "start_time").isEmpty() && str(c, "start_time").compareTo(today) > 0) return false;
        if (!str(c, "end_time").isEmpty() && str(c, "end_time").compareTo(today) < 0) return false;
        if (amount.compareTo(new BigDecimal(str(c, "limit", "0"))) < 0) return false;
        int range = num(c, "range");
        for (JsonObject p : products) {
            if (range == 2 && !contains(c, "product_ids", str(p, "id"))) return false;
            if (range == 3 && !contains(c, "category_names", str(p, "category_name"))) return false;
        }
        return true;
    }

    /** Type 1 takes reduce_amount off; any other type pays reduce_discount tenths of the amount. */
    private static BigDecimal discount(JsonObject c, BigDecimal amount) {
        BigDecimal off = num(c, "type") == 1 ? new BigDecimal(str(c, "reduce_amount", "0"))
                : amount.subtract(amount.multiply(new BigDecimal(str(c, "reduce_discount", "10"))).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP));
        return off.min(amount).max(BigDecimal.ZERO);
    }

    private static boolean contains(JsonObject o, String field, String value) {
        if (!o.has(field) || !o.get(field).isJsonArray()) return false;
        for (JsonElement e : o.getAsJsonArray(field)) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static List<JsonObject> mine(Req r, String coll, JsonObject u) {
        String id = str(u, "id");
        return r.store.where(coll, o -> id.equals(str(o, "user_id")));
    }

    private static JsonObject mineOf(Req r, String coll, JsonObject u, String field, String value) {
        for (JsonObject o : mine(r, coll, u)) if (value.equals(str(o, field))) return o;
        return null;
    }

    private static List<JsonObject> sorted(List<JsonObject> list) {
        list.sort(Comparator.comparingInt((JsonObject o) -> num(o, "sort")));
        return list;
    }

    static String str(JsonObject o, String f) {
        return str(o, f, "");
    }

    static String str(JsonObject o, String f, String def) {
        if (o == null || !o.has(f) || o.get(f).isJsonNull()) return def;
        JsonElement e = o.get(f);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String f) {
        try {
            return (int) Double.parseDouble(str(o, f, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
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
}
