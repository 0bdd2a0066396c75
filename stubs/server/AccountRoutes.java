/*
 * Backend stand-in: the account calls (image code, SMS codes, phone and WeChat login, register,
 * password reset, agreement articles and pages, login record). Passwords are stored as the app sends them;
 * connect/token (StartRoutes) accepts a password or an externalkey issued here.
 */
package server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class AccountRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer s) {
        s.get("api/app/imageverifycode/getverifyimagecode", r -> {
            String key = r.store.newId();
            String code = r.store.newCode("img:" + key, 4);
            return Store.obj("key", key, "imgBase64", "data:image/png;base64," + Base64.getEncoder().encodeToString(captcha(code)));
        });

        s.post("api/app/sms/loginsendverifycode", AccountRoutes::sendSms);
        s.post("api/app/sms/sendverifycodetophone", AccountRoutes::sendSms);

        s.post("api/app/student/phonelogininfo", r -> {
            String phone = checkSms(r);
            JsonObject user = r.store.find("users", "phone", phone);
            if (user == null) throw new Req.Fail(1, "该手机号未注册");
            return loginInfo(r, user, "", "");
        });

        s.post("api/app/student/wxloginisbindphone", r -> {
            // The openid here comes from a hash of the code instead of WeChat's OAuth access-token
            // exchange. As a result, the same code always yields the same openid and can be sent
            // again, whereas a WeChat authorization code is accepted only once.
            String openid = "o" + Store.md5("wx:" + r.need("code")).substring(0, 27);
            JsonObject user = r.store.find("users", "wx_openid", openid);
            if (user != null) return loginInfo(r, user, openid, "");
            String token = r.store.newId();
            r.store.codes.put("wxbind:" + token, openid);
            return Store.obj("is_bind", false, "phone", "", "md5key", "", "openid", openid, "token", token);
        });

        s.post("api/app/student/wxloginbindphone", r -> {
            String openid = r.need("openid");
            if (!openid.equals(r.store.codes.get("wxbind:" + r.need("token")))) throw new Req.Fail(1, "微信授权已失效，请重新登录");
            String phone = checkSms(r);
            r.store.codes.remove("wxbind:" + r.str("token"));
            JsonObject user = r.store.find("users", "phone", phone);
            if (user == null) user = newUser(r, phone, null);
            user.addProperty("wx_openid", openid);
            return loginInfo(r, user, openid, "");
        });

        s.post("api/app/student/registerstudent", r -> {
            String password = r.need("password");
            String phone = checkSms(r);
            if (r.store.find("users", "phone", phone) != null) throw new Req.Fail(1, "该手机号已注册");
            newUser(r, phone, password).addProperty("reg_source", r.str("reg_source", ""));
            r.msg = "注册成功";
            return null;
        });

        s.post("api/app/student/verifystudentphone", r -> {
            String phone = checkSms(r);
            if (r.store.find("users", "phone", phone) == null) throw new Req.Fail(1, "该手机号未注册");
            r.store.codes.put("reset:" + phone, "ok");
            return null;
        });

        s.post("api/app/student/resetstudentpassword", r -> {
            String phone = r.need("phone"), password = r.need("password");
            JsonObject user = r.store.find("users", "phone", phone);
            if (user == null || !r.store.checkCode("reset:" + phone, "ok")) throw new Req.Fail(1, "请先验证手机号");
            user.addProperty("password", password);
            r.msg = "密码修改成功";
            return null;
        });

        s.get("api/app/article/getarticlemodel", r -> {
            JsonObject a = r.store.find("article_models", "another_name", r.need("another_name"));
            if (a == null) throw new Req.Fail(1, "文章不存在");
            return Store.obj("title", a.get("title").getAsString(), "content", a.get("content").getAsString());
        });

        // The H5 agreement pages (id=UserAgreement or Privacy) that AgreementActivity loads.
        s.get("html/h5/privacy.html", r -> {
            JsonObject a = r.store.find("article_models", "another_name", r.need("id"));
            if (a == null) throw new Req.Fail(1, "文章不存在");
            String title = a.get("title").getAsString();
            return new StubServer.Page("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h2>" + title + "</h2>" + a.get("content").getAsString() + "</body></html>");
        });

        s.post("api/app/loginrecord/addloginrecord", r -> {
            JsonObject o = r.json().deepCopy();
            o.add("user_id", r.user().get("id"));
            o.addProperty("add_time", System.currentTimeMillis());
            r.store.insert("login_records", o);
            r.msg = "登录成功";
            return null;
        });
    }

    /** {phone, code, key}: checks the image code, then generates and logs a 6-digit SMS code. */
    private static Object sendSms(Req r) {
        String phone = r.need("phone");
        if (!phone.matches("1[3-9]\\d{9}")) throw new Req.Fail(1, "手机号格式错误");
        if (!r.store.checkCode("img:" + r.str("key", ""), r.str("code"))) throw new Req.Fail(1, "图形验证码错误");
        r.store.newCode("sms:" + phone, 6);
        r.msg = "发送成功";
        return null;
    }

    /** {phone, verify_code}: the phone whose SMS code matches; the code is used up. */
    private static String checkSms(Req r) {
        String phone = r.need("phone");
        if (!r.store.checkCode("sms:" + phone, r.need("verify_code"))) throw new Req.Fail(1, "短信验证码错误");
        return phone;
    }

    /** WxLoginBean for a bound user, with an externalkey that connect/token takes instead of a password. */
    private static JsonObject loginInfo(Req r, JsonObject user, String openid, String token) {
        String phone = user.get("phone").getAsString(), key = r.store.newId().replace("-", "");
        r.store.externalKeys.put(key, phone);
        return Store.obj("is_bind", true, "phone", phone, "md5key", key, "openid", openid, "token", token);
    }

    private static JsonObject newUser(Req r, String phone, String password) {
        int n = r.store.list("users").size() + 1;
        JsonObject u = Store.obj("code", String.format("S%04d", n), "phone", phone, "nickname", "学员" + phone.substring(7),
                "name", "", "sex", 0, "signature", "");
        if (password != null) u.addProperty("password", password);
        u.add("email", null);
        u.add("head_photo", null);
        return r.store.insert("users", u);
    }

    // ---- the image code as a PNG: digits drawn as seven segments

    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    static byte[] captcha(String code) {
        int w = 16 + 22 * code.length(), h = 40;
        boolean[][] ink = new boolean[h][w];
        for (int i = 0; i < code.length(); i++) {
            int m = SEGMENTS[code.charAt(i) - '0'], x = 10 + 22 * i, y = 6;
            if ((m & 1) != 0) fill(ink, x, y, 14, 3);
            if ((m & 2) != 0) fill(ink, x + 12, y, 3, 15);
            if ((m & 4) != 0) fill(ink, x + 12, y + 13, 3, 15);
            if ((m & 8) != 0) fill(ink, x, y + 25, 14, 3);
            if ((m & 16) != 0) fill(ink, x, y + 13, 3, 15);
            if ((m & 32) != 0) fill(ink, x, y, 3, 15);
            if ((m & 64) != 0) fill(ink, x, y + 12, 14, 3);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (boolean[] row : ink) {
            raw.write(0);
            for (boolean on : row) {
                raw.write(on ? 0x1f : 0xee);
                raw.write(on ? 0x4e : 0xee);
                raw.write(on ? 0x9a : 0xee);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void fill(boolean[][] ink, int x, int y, int w, int h) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) ink[j][i] = true;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes());
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
