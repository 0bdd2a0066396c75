/*
 * Backend stand-in: sign-in (connect/token), the calls the app makes at start-up (and the update
 * package), and the client error log.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StartRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
        s.post("connect/token", StartRoutes::token);

        s.get("api/app/renewal/getnewestrenewal", r -> {
            String type = r.need("renewal_type");
            return r.store.where("renewals", o -> o.get("renewal_type").getAsString().equals(type)).stream()
                    .max(Comparator.comparing(o -> versionKey(o.get("version_number").getAsString())))
                    .map(o -> {
                        JsonObject e = o.deepCopy();
                        e.addProperty("download_link", r.link(e.get("download_link").getAsString()));
                        return e;
                    })
                    .orElseThrow(() -> new Req.Fail(1, "暂无版本信息"));
        });

        // The install package each seeded renewal links to: a few bytes standing in for the APK.
        for (JsonObject o : s.store.where("renewals", o -> true)) {
            String text = "dnwx " + o.get("version_number").getAsString();
            s.get(o.get("download_link").getAsString(), r -> new StubServer.Page("application/vnd.android.package-archive", text));
        }

        // A plain placeholder picture for each image path the seed names (CommerceRoutes serves its own two).
        Set<String> paths = new TreeSet<>();
        for (Matcher m = Pattern.compile("images/[^\"]+\\.(png|gif)").matcher(s.store.json()); m.find(); ) paths.add(m.group());
        for (String path : paths) s.get(path, r -> picture(path));

        s.get("api/app/systemnotice/getsystemnotice", r -> {
            String type = r.need("sys_client_type");
            return r.store.where("system_notices", o -> !o.has("sys_client_type")
                    || o.get("sys_client_type").getAsString().equals(type));
        });

        s.get("api/app/systemnotice/getalertnoticeimg", r -> {
            r.user();
            List<JsonObject> all = r.store.where("alert_notices", o -> true);
            if (all.isEmpty()) return null;
            JsonObject e = all.get(all.size() - 1).deepCopy();
            e.addProperty("img_url", r.link(e.get("img_url").getAsString()));
            return e;
        });

        s.post("api/app/installlog/addinstalllog", r -> {
            JsonObject o = r.json().deepCopy();
            o.addProperty("add_time", System.currentTimeMillis());
            r.store.insert("install_logs", o);
            r.msg = "添加成功";
            return null;
        });

        s.post("api/app/study/addstudyrecordlist", r -> {
            JsonObject user = r.user();
            JsonElement list = r.json().get("param");
            if (list == null || !list.isJsonArray()) throw new Req.Fail(1, "param 不能为空");
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.add("user_id", user.get("id"));
                o.addProperty("source", r.str("source", ""));
                r.store.insert("study_records", o);
            }
            r.msg = "保存成功";
            return null;
        });

        s.post("Logs/ClientAPI", r -> {
            JsonObject o = new JsonObject();
            r.params.forEach((k, v) -> o.addProperty(k, v.get(0)));
            r.store.insert("client_logs", o);
            r.store.log("client log: " + o.get("title") + " " + o.get("message"));
            return null;
        });
    }

    /** OAuth password grant (phone + password, or phone + externalkey header) and refresh_token grant. */
    /** One small solid picture in the format the path's extension names: PNG, or a single-frame GIF. */
    static StubServer.Page picture(String path) {
        String format = path.endsWith(".gif") ? "gif" : "png";
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x9FB8D8));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new StubServer.Page("image/" + format, out.toByteArray());
    }

    private static Object token(Req r) {
        String grant = r.need("grant_type");
        if (grant.equals("refresh_token")) {
            JsonObject t = r.store.refresh(r.str("refresh_token"));
            if (t == null) throw new Req.Fail(1, "refresh_token无效");
            return t;
        }
        if (!grant.equals("password")) throw new Req.Fail(1, "不支持的授权类型");
        String phone = r.need("username"), password = r.str("password"), key = r.headers.get("externalkey");
        JsonObject user = r.store.find("users", "phone", phone);
        boolean ok = user != null && (password != null ? r.store.passwordMatches(user, password)
                : key != null && phone.equals(r.store.externalKeys.get(key)));
        if (!ok) throw new Req.Fail(1, "账号或密码错误");
        return r.store.issueTokens(user.get("id").getAsString());
    }

    /** "1.2.10" -> comparable key, part by part. */
    private static String versionKey(String v) {
        StringBuilder sb = new StringBuilder();
        for (String p : v.split("\\.")) sb.append(String.format("%06d", Integer.parseInt(p.replaceAll("\\D", "0"))));
        return sb.toString();
    }
}
