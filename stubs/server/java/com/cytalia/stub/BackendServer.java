// Stand-in for the app's backend HTTP server, which cannot be had: a small in-memory replacement on
// the JDK's com.sun.net.httpserver, seeded from stubs/server/seed.json, images from stubs/server/img/.
// Alone: mvn -B -ntp -q test-compile exec:java (listens on the port of -Dcytalia.server, default 8080).
// Tests: BackendServer.start(0), port(), reset(), lastCode(phone), failing(on), stop().
package com.cytalia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final int PAGE = 10;
    private static final String[] TRADE_TYPES = {"", "", "充值", "提现", "投资", "收益", "回收本金"};
    private static final int[] TRADE_DAYS = {0, 0, 7, 30, 90};
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final List<String> AUTHED = Arrays.asList("usercenter", "account", "propertytotal", "bindphone",
            "bindemail", "changeemail", "setpaypassword", "realname", "uploadhead", "messages", "traderecords",
            "totalaward", "addbankcard", "bankcards", "withdraw", "checkinvest", "payinvest");

    private final HttpServer server;
    private final Path dir = findDir();
    private final SecureRandom random = new SecureRandom();
    private JSONObject seed;
    private long t0;
    private List<JSONObject> users, projects, investments, trades, coupons, integrals, messages, cards, orders;
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>(), resetTokens = new HashMap<>();
    private final Map<String, Long> codeExpiry = new HashMap<>(), verified = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private volatile boolean failing;

    private interface Row {
        JSONObject of(JSONObject o) throws Exception;
    }

    private BackendServer(InetSocketAddress address) {
        reset();
        try {
            server = HttpServer.create(address, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        return new BackendServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public static void main(String[] args) throws Exception {
        URI uri = URI.create(System.getProperty("cytalia.server", "http://127.0.0.1:8080/"));
        BackendServer s = new BackendServer(new InetSocketAddress(InetAddress.getByName(uri.getHost()),
                uri.getPort() < 0 ? 80 : uri.getPort()));
        System.out.println("BackendServer listening on http://" + uri.getHost() + ":" + s.port() + "/");
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** While on, every API call is dropped unanswered, as when the network fails (tests of the app's error paths). */
    public void failing(boolean on) {
        failing = on;
    }

    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** (Re)loads the seed; tokens, codes and uploads are dropped. */
    public synchronized void reset() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), UTF_8));
            t0 = now();
            users = list("users");
            projects = list("projects");
            investments = list("investments");
            trades = list("trades");
            coupons = list("coupons");
            integrals = list("integrals");
            messages = list("messages");
            cards = list("cards");
            orders = new ArrayList<>();
            for (int i = 0; i < trades.size(); i++) trades.get(i).put("order_num", 10001 + i);
            for (int i = 0; i < coupons.size(); i++) coupons.get(i).put("id", i + 1);
            for (int i = 0; i < integrals.size(); i++) integrals.get(i).put("jid", i + 1);
            for (int i = 0; i < messages.size(); i++) messages.get(i).put("mid", i + 1);
            for (int i = 0; i < cards.size(); i++) cards.get(i).put("id", i + 1);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load stubs/server/seed.json (run from the project directory)", e);
        }
        codes.clear();
        lastCodes.clear();
        resetTokens.clear();
        codeExpiry.clear();
        verified.clear();
        uploads.clear();
        failing = false;
    }

    private List<JSONObject> list(String name) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = seed.getJSONArray(name);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            o.put("time", t0 - o.optLong("ago") * 86400);
            if (o.has("expires")) o.put("expired_time", t0 + o.getLong("expires") * 86400);
            l.add(o);
        }
        return l;
    }

    private static Path findDir() {
        Path d = Paths.get("stubs", "server");
        try {
            for (Path x = Paths.get(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                 !Files.exists(d.resolve("seed.json")) && x != null; x = x.getParent()) {
                d = x.resolve("stubs").resolve("server");
            }
        } catch (Exception ignored) {
        }
        return d;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                image(ex, path.substring(5));
                return;
            }
            Map<String, String> q = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), q);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            JSONObject r;
            synchronized (this) {
                if (failing) {
                    ex.close();
                    return;
                }
                r = api(path.replaceFirst("^/api/", ""), q, base);
            }
            send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    "{\"status\":0,\"message\":\"服务器错误\",\"resultCode\":0}".getBytes(UTF_8));
        }
    }

    private static void parse(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private synchronized void image(HttpExchange ex, String name) throws IOException {
        byte[] b = uploads.get(name);
        Path f = dir.resolve("img").resolve(name);
        if (b == null && name.matches("[\\w.-]+") && Files.isRegularFile(f)) b = Files.readAllBytes(f);
        if (b == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png", b);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject api(String name, Map<String, String> q, String base) throws Exception {
        String img = base + "img/";
        JSONObject u = auth(q);
        switch (name) {
            case "firstpage": {
                JSONObject f = flexible();
                double money = f.getDouble("money");
                JSONArray slides = new JSONArray();
                for (JSONObject s : list("sliders")) {
                    slides.put(new JSONObject().put("img", img + s.getString("img") + ".png").put("title", s.getString("title")));
                }
                return ok("成功").put("slider_data", slides).put("recommend_data", new JSONObject().put("id", f.getInt("id"))
                        .put("interest_rate", f.getDouble("rate")).put("funds", money)
                        .put("raise_funds", r2(money - f.getDouble("need"))).put("repayment_period", f.getInt("duration")));
            }
            case "projects": {
                String type = q.get("type");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject p : projects) {
                    int t = p.getInt("type");    // the untyped list serves the kinds the projects tab opens
                    if (type == null ? t < 4 : t < 5 && type.equals("" + t)) l.add(p);
                }
                return ok("成功").put("borrow_data", page(l, q, this::project));
            }
            case "projectdetail": {
                JSONObject p = find(projects, "id", q.get("bid"));
                return p == null ? fail("未找到数据") : ok("成功").put("data", project(p));
            }
            case "debenturedetail": {
                JSONObject p = find(projects, "id", q.get("bid"));
                return p == null ? fail("未找到数据") : ok("成功").put("detail", project(p)).put("investlog", investLog(p, q, "investor_uname"));
            }
            case "investrecords": {
                JSONObject p = find(projects, "id", q.get("bid"));
                return p == null ? fail("未找到数据") : ok("成功").put("data", investLog(p, q, "user_name"));
            }
            case "monthprofitdetail": {
                JSONObject p = find(projects, "id", q.get("bid"));
                if (p == null) return fail("未找到数据");
                JSONArray imgs = new JSONArray();
                JSONArray names = p.optJSONArray("imgs");
                for (int i = 0; names != null && i < names.length(); i++) imgs.put(img + names.getString(i) + ".png");
                return ok("成功").put("borrow_info", p.optString("info").replaceAll("<[^>]*>", "")).put("borrow_img_thumb", imgs).put("borrow_img_hd", imgs)
                        .put("borrow_capital", p.optString("capital")).put("borrow_use", p.optString("use"))
                        .put("borrow_risk", p.optString("risk").replace("{img}", img));
            }
            case "repayments": {
                JSONObject p = find(projects, "id", q.get("bid"));
                if (p == null) return fail("未找到数据");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject i : investments) if (i.getInt("bid") == p.getInt("id")) l.add(i);
                l.sort((a, b) -> Long.compare(a.optLong("time"), b.optLong("time")));
                return ok("成功").put("data", page(l, q, i -> new JSONObject()
                        .put("user_name", nickname(i.getInt("uid"))).put("borrow_interest_rate", "" + p.getDouble("rate"))
                        .put("investor_money", r2(i.getDouble("money") + interest(p, i.getDouble("money"))))
                        .put("is_auto", i.optBoolean("auto") ? 1 : 0)
                        .put("add_time", i.getLong("time") + p.getLong("duration") * 86400)));
            }
            case "flexible": {
                JSONObject f = flexible();
                return ok("成功").put("data", project(f).put("left_time", Math.max(0, t0 + f.getLong("left_days") * 86400 - now())));
            }
            case "investaward":
                return ok("成功").put("data", seed.getJSONArray("awards"));
            case "partners": {
                JSONArray a = new JSONArray();
                JSONArray names = seed.getJSONArray("partners");
                for (int i = 0; i < names.length(); i++) a.put(img + names.getString(i) + ".png");
                return ok("成功").put("data", a);
            }
            case "comments":
                return ok("成功").put("data", page(newest(list("comments"), -1), q, c -> new JSONObject()
                        .put("name", c.getString("name")).put("content", c.getString("content")).put("release_time", c.getLong("time"))));

            // ------------------------------------------------ codes, register, login, password
            case "sendcode": {
                String phone = q.getOrDefault("cellphone", "");
                if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
                if (find(users, "phone", phone) != null) return fail("该手机号已注册").put("resultCode", 1);
                issueCode(phone);
                return ok("验证码已发送").put("resultCode", 4);
            }
            case "checkcode": {
                String phone = q.get("cellphone");
                if (!checkCode(phone, q.get("code"))) return fail("验证码错误或已过期");
                verified.put(phone, now() + 600);
                return ok("验证成功");
            }
            case "register": {
                String nick = q.getOrDefault("nickname", ""), pwd = q.getOrDefault("password", ""), phone = q.get("cellphone");
                if (verified.getOrDefault(phone, 0L) < now()) return fail("请先验证手机号");
                if (nick.isEmpty() || pwd.isEmpty()) return fail("用户名和密码不能为空");
                if (!pwd.equals(q.get("repassword"))) return fail("两次输入的密码不一致");
                if (find(users, "nickname", nick) != null) return fail("用户名已存在");
                if (find(users, "phone", phone) != null) return fail("该手机号已注册");
                verified.remove(phone);
                users.add(new JSONObject().put("uid", nextId(users, "uid")).put("nickname", nick).put("password", pwd)
                        .put("phone", phone).put("balance", 0).put("freeze", 0).put("earned", 0));
                return ok("注册成功");
            }
            case "login": {
                JSONObject user = find(users, "nickname", q.get("username"));
                if (user == null || !user.getString("password").equals(q.get("password"))) return fail("用户名或密码错误");
                user.put("token", token());
                return ok("登录成功").put("uid", user.getInt("uid")).put("app_token", user.getString("token"))
                        .put("head_url", img + user.optString("head", "head.png")).put("user_name", user.getString("nickname"));
            }
            case "retrievepassword": {
                String phone = q.getOrDefault("cellphone", "");
                if (find(users, "phone", phone) == null) return fail("该手机号未注册").put("resultCode", 1);
                issueCode(phone);
                return ok("验证码已发送").put("resultCode", 2);
            }
            case "retrievecheckcode": {
                String phone = q.get("cellphone");
                if (find(users, "phone", phone) == null || !checkCode(phone, q.get("code"))) {
                    return fail("验证码错误或已过期");
                }
                resetTokens.put(phone, token());
                return ok("验证成功").put("app_token", resetTokens.get(phone));
            }
            case "findchangepassword": {
                String phone = q.get("cellphone"), pwd = q.getOrDefault("password", "");
                JSONObject user = find(users, "phone", phone);
                if (user == null || resetTokens.get(phone) == null || !resetTokens.get(phone).equals(q.get("app_token"))) {
                    return fail("验证已失效，请重新获取验证码").put("resultCode", 12);
                }
                if (pwd.isEmpty()) return fail("密码不能为空");
                if (!pwd.equals(q.get("repassword"))) return fail("两次输入的密码不一致");
                resetTokens.remove(phone);
                user.put("password", pwd);
                return ok("密码修改成功");
            }

            // ------------------------------------------------ endpoints that send no token
            case "readmessage":
            case "deletemessage": {
                JSONObject m = find(messages, "mid", q.get("mid"));
                if (m == null || !("" + m.getInt("uid")).equals(q.get("uid"))) return fail("消息不存在");
                if (name.equals("readmessage")) {
                    m.put("read", true);
                    return ok("已读");
                }
                messages.remove(m);
                return ok("删除成功");
            }
            case "coupons": {
                JSONObject user = find(users, "uid", q.get("uid"));
                if (user == null) return fail("用户不存在");
                String type = q.getOrDefault("type", "1");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject o : coupons) {
                    if (o.getInt("uid") == user.getInt("uid") && (type.equals("4") ? o.optBoolean("used")
                            : type.equals("3") ? !o.optBoolean("used") && !usable(o) : usable(o))) l.add(o);
                }
                return ok("成功").put("expand_list", page(l, q, this::coupon));
            }
            case "integrals": {
                JSONObject user = find(users, "uid", q.get("uid"));
                if (user == null) return fail("用户不存在");
                return ok("成功").put("data", page(newest(integrals, user.getInt("uid")), q, i -> new JSONObject()
                        .put("jid", i.getInt("jid")).put("add_time", i.getLong("time")).put("type", i.getInt("type"))
                        .put("info", i.getString("info")).put("affect_integral", i.getLong("points"))));
            }
            case "banktypes": {
                JSONArray a = new JSONArray(), names = seed.getJSONArray("bank_types");
                for (int i = 0; i < names.length(); i++) a.put(new JSONObject().put("bank_code", i + 1).put("bank_name", names.get(i)));
                return ok("成功").put("bank_list", a);
            }
            case "recharge": {
                JSONObject c = find(users, "uid", q.get("login_id"));
                double m = num(q.get("money"));
                if (c == null || !(m > 0) || q.get("OrderId") == null) return fail("订单信息有误");
                boolean offline = "2".equals(q.get("type"));
                trade(c, "充值", m, offline ? "线下充值申请，待审核" : "在线充值订单，未支付", "充值");
                orders.add(new JSONObject().put("order", q.get("OrderId")).put("uid", c.getInt("uid")).put("money", m)
                        .put("trade", trades.get(trades.size() - 1)));
                return offline ? reply(7, "线下充值申请已提交，请等待审核", 0) : ok("订单已创建");
            }
            case "rechargecallback": {
                JSONObject o = find(orders, "order", q.get("OrderId"));
                if (o == null || o.optBoolean("paid")) return fail("订单不存在或已处理");
                JSONObject c = find(users, "uid", "" + o.getInt("uid"));
                o.put("paid", true);
                c.put("balance", r2(c.getDouble("balance") + o.getDouble("money")));
                o.getJSONObject("trade").put("info", "在线充值，已支付");
                return ok("充值成功");
            }
        }

        // ---------------------------------------------------- the rest need uid + app_token
        if (!AUTHED.contains(name)) return fail("未知接口: " + name);
        // Logged out (no session saved, uid 0): not an expired session, so no forced-logout code.
        if (u == null && "0".equals(q.get("uid"))) return fail("请先登录");
        if (u == null) return reply(0, "登录已失效，请重新登录", 12);
        int uid = u.getInt("uid");
        switch (name) {
            case "usercenter":
                return ok("成功").put("user_data", new JSONObject().put("user_name", u.getString("nickname"))
                        .put("leijishouyi", u.getDouble("earned")).put("keyongjine", u.getDouble("balance"))
                        .put("zichanzonge", assets(u).getDouble("total")).put("touxiang", img + u.optString("head", "head.png")));
            case "account":
                return ok("成功").put("base_data", new JSONObject().put("head_img", img + u.optString("head", "head.png"))
                        .put("user_name", u.getString("nickname")).put("real_name", u.optString("real_name", "未实名认证"))
                        .put("idcard", u.optString("idcard")).put("phone", u.optString("phone", "未手机认证"))
                        .put("user_email", u.optString("email", "未进行邮箱验证")).put("is_pin", u.has("pin")));
            case "propertytotal":
                return ok("成功").put("data", assets(u));
            case "bindphone": {
                String phone = q.get("cellphone");
                if (verified.getOrDefault(phone, 0L) < now()) return fail("请先验证手机号");
                if (find(users, "phone", phone) != null) return fail("该手机号已被绑定");
                verified.remove(phone);
                u.put("phone", phone);
                return ok("手机绑定成功");
            }
            case "bindemail": {
                if (u.has("email")) return fail("已绑定邮箱");
                if (!q.getOrDefault("user_email", "").matches(EMAIL)) return fail("邮箱格式不正确");
                u.put("email", q.get("user_email"));
                return ok("邮箱绑定成功");
            }
            case "changeemail": {
                if (!u.optString("email", "").equals(q.get("old_email")) || !u.has("email")) return fail("原邮箱不正确");
                if (!q.getOrDefault("new_email", "").matches(EMAIL)) return fail("邮箱格式不正确");
                u.put("email", q.get("new_email"));
                return ok("邮箱修改成功");
            }
            case "setpaypassword": {
                String old = q.get("oldpwd"), pin = q.getOrDefault("newpwd1", "");
                if (u.has("pin") && !u.getString("pin").equals(old)) return fail(old == null ? "请输入原支付密码" : "原支付密码错误");
                if (!pin.matches("\\d{6}")) return fail("支付密码须为6位数字");
                u.put("pin", pin);
                return ok("设置成功");
            }
            case "realname": {
                if (u.has("real_name")) return fail("已完成实名认证");
                String real = q.getOrDefault("real_name", "").trim(), id = q.getOrDefault("idcard", "").trim();
                if (real.isEmpty()) return fail("请输入真实姓名");
                if (!id.matches("\\d{17}[\\dXx]|\\d{15}")) return fail("身份证号码格式不正确");
                u.put("real_name", real).put("idcard", id);
                return ok("实名认证成功");
            }
            case "uploadhead": {
                byte[] b = Base64.getMimeDecoder().decode(q.getOrDefault("image", ""));
                if (b.length == 0) return fail("图片不能为空");
                String file = "u" + uid + "_" + (uploads.size() + 1) + ".png";
                uploads.put(file, b);
                u.put("head", file);
                return ok("头像上传成功").put("head_url", img + file);
            }
            case "messages":
                return ok("成功").put("list", page(newest(messages, uid), q, m -> new JSONObject()
                        .put("mid", m.getInt("mid")).put("send_time", m.getLong("time")).put("msg_status", m.optBoolean("read") ? 1 : 0)
                        .put("title", m.getString("title")).put("msg", m.getString("msg"))));
            case "traderecords": {
                int type = (int) num(q.get("type")), days = TRADE_DAYS[Math.max(0, Math.min(4, (int) num(q.get("time"))))];
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject t : newest(trades, uid)) {
                    String tt = t.getString("type");
                    boolean match = type <= 1 || (type < 7 ? TRADE_TYPES[type].equals(tt) : !Arrays.asList(TRADE_TYPES).contains(tt));
                    if (match && (days == 0 || t.getLong("time") >= now() - days * 86400L)) l.add(t);
                }
                JSONArray a = page(l, q, t -> new JSONObject().put("order_num", t.getInt("order_num")).put("time", t.getLong("time"))
                        .put("type", t.getString("type")).put("affect_money", t.getDouble("money"))
                        .put("info", t.getString("info")).put("target_uname", t.getString("target")));
                return ok("成功").put("resultCode", a.length() == 0 && page(q) == 1 ? 3 : 0).put("list", a);
            }
            case "totalaward": {
                int n = 0;
                double nMoney = 0, yMoney = 0, exMoney = 0;
                long gained = 0, spent = 0;
                for (JSONObject c : coupons) {
                    if (c.getInt("uid") != uid) continue;
                    if (c.optBoolean("used")) yMoney += c.getDouble("money");
                    else if (usable(c)) {
                        n++;
                        nMoney += c.getDouble("money");
                    } else exMoney += c.getDouble("money");
                }
                for (JSONObject i : integrals) {
                    if (i.getInt("uid") == uid && i.getInt("type") == 1) gained += i.getLong("points");
                    else if (i.getInt("uid") == uid) spent += i.getLong("points");
                }
                return ok("成功").put("data", new JSONObject().put("n_num", n).put("n_money", r2(nMoney)).put("y_money", r2(yMoney))
                        .put("ex_money", r2(exMoney)).put("integral", gained).put("active_integral", gained - spent).put("invest_credits", spent));
            }
            case "addbankcard": {
                int code = (int) num(q.get("bank_name"));
                String number = q.getOrDefault("bank_num", "").replace(" ", "");
                if (code < 1 || code > seed.getJSONArray("bank_types").length()) return fail("请选择银行");
                if (!number.matches("\\d{12,19}")) return fail("银行卡号格式不正确");
                if (q.getOrDefault("address", "").trim().isEmpty()) return fail("开户行不能为空");
                if (!checkCode(q.get("cellphone"), q.get("code"))) return fail("验证码错误或已过期");
                cards.add(new JSONObject().put("id", nextId(cards, "id")).put("uid", uid).put("bank_code", code).put("bank_num", number)
                        .put("province", q.get("province")).put("city", q.get("city")).put("address", q.get("address"))
                        .put("phone", q.get("cellphone")));
                return ok("添加成功");
            }
            case "bankcards": {
                JSONArray a = new JSONArray();
                for (JSONObject c : cards) {
                    if (c.getInt("uid") == uid) {
                        a.put(new JSONObject().put("id", c.getInt("id")).put("bank_code", c.getInt("bank_code")).put("bank_num", c.getString("bank_num")));
                    }
                }
                return ok("成功").put("card_list", a).put("real_name", u.optString("real_name", "未实名认证"));
            }
            case "withdraw": {
                JSONObject c = find(cards, "id", q.get("bank_id"));
                double m = num(q.get("amount"));
                if (c == null || c.getInt("uid") != uid) return fail("请选择银行卡");
                String err = pinError(u, q.get("pwd"));
                if (err != null) return fail(err);
                if (!(m > 0)) return fail("请输入正确的金额");
                if (m > u.getDouble("balance")) return fail("可用余额不足");
                u.put("balance", r2(u.getDouble("balance") - m));
                String bank = seed.getJSONArray("bank_types").getString(c.getInt("bank_code") - 1);
                String cardNo = c.getString("bank_num");
                trade(u, "提现", m, "提现到" + bank + "尾号" + cardNo.substring(cardNo.length() - 4), bank);
                notify(uid, "提现申请", "您的" + money(m) + "元提现申请已提交。");
                return ok("提现申请已提交");
            }
            case "checkinvest":
            case "payinvest": {
                JSONObject p = find(projects, "id", q.get("id"));
                int type = (int) num(q.get("type"));
                double m = num(q.get("money")), balance = u.getDouble("balance");
                if (p == null) return fail("项目不存在");
                String err = name.equals("payinvest") ? pinError(u, q.get("pin")) : null;
                if (err == null) err = investError(p, m);
                if (err != null) return fail(err);
                if (name.equals("checkinvest")) {
                    if (m > balance) return fail("可用余额不足");
                    double in = interest(p, m);
                    JSONObject r = ok("成功").put("bid", p.getInt("id")).put("money", m).put("have_money", balance)
                            .put("end_money", r2(balance - m)).put("receive_account", r2(m + in)).put("income", type == 5 ? r2(m + in) : in)
                            .put("interest", in).put("term", p.getInt("duration"));
                    JSONArray list = new JSONArray();
                    for (JSONObject c : coupons) {
                        if (c.getInt("uid") == uid && usable(c) && c.getDouble("invest_money") <= m) list.put(coupon(c));
                    }
                    return r.put("list", list);
                }
                JSONObject c = type >= 1 && type <= 3 ? find(coupons, "id", q.get("coupon")) : null;
                if (c != null && (c.getInt("uid") != uid || !usable(c))) return fail("优惠券不可用");
                if (c != null && m < c.getDouble("invest_money")) return fail("投资金额未达到优惠券使用条件");
                double cost = r2(m - (c == null ? 0 : c.getDouble("money")));
                if (cost > balance) return fail("可用余额不足");
                if (c != null) c.put("used", true);
                p.put("need", r2(p.getDouble("need") - m));
                u.put("balance", r2(balance - cost));
                investments.add(new JSONObject().put("bid", p.getInt("id")).put("uid", uid).put("money", m).put("time", now()));
                String pn = p.getString("name");
                trade(u, "投资", cost, "投资" + pn + (c == null ? "" : "，使用优惠券" + money(c.getDouble("money")) + "元"), pn);
                if (m >= 100) {
                    integrals.add(new JSONObject().put("jid", nextId(integrals, "jid")).put("uid", uid).put("type", 1)
                            .put("info", "投资" + pn + "获得积分").put("points", (long) (m / 100)).put("time", now()));
                }
                notify(uid, "投资成功", "您已成功投资" + pn + "，金额" + money(m) + "元。");
                return ok("投资成功");
            }
        }
        throw new IllegalStateException(name);
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject project(JSONObject p) throws Exception {
        int type = p.getInt("type"), days = p.getInt("duration");
        double money = p.getDouble("money"), need = p.getDouble("need"), rate = p.getDouble("rate");
        return new JSONObject().put("id", "" + p.getInt("id")).put("borrow_name", p.getString("name"))
                .put("borrow_interest_rate", rate).put("borrow_money", money).put("need", need)
                .put("progress", r2((money - need) / money * 100)).put("repayment_type", p.getString("repay"))
                .put("borrow_duration", type != 4 ? days + "天" : days > 0 ? "" + days : "过期")
                .put("ico", p.optString("ico")).put("borrow_type", type == 1 ? "6" : type == 2 ? "7" : "" + type)
                .put("borrow_status", need <= 0 ? "已满标" : type == 4 && days <= 0 ? "已过期" : "投标中")
                .put("title", p.optString("title")).put("addtime", p.optString("addtime")).put("lefttime", p.optString("lefttime"))
                .put("day", days).put("rge", interest(p, 100000)).put("reward", p.optDouble("reward", 0))
                .put("borrow_info", p.optString("info")).put("old_rate", p.optDouble("old_rate", rate))
                .put("debt_et", p.optString("debt_et"));
    }

    private JSONArray investLog(JSONObject p, Map<String, String> q, String nameKey) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject i : newest(investments, -1)) if (i.getInt("bid") == p.getInt("id")) l.add(i);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return page(l, q, i -> new JSONObject().put("add_time", f.format(new Date(i.getLong("time") * 1000)))
                .put(nameKey, nickname(i.getInt("uid"))).put("investor_capital", money(i.getDouble("money")))
                .put("is_auto", i.optBoolean("auto") ? 1 : 0));
    }

    private JSONObject coupon(JSONObject c) throws Exception {
        return new JSONObject().put("id", c.getInt("id")).put("money", c.getDouble("money"))
                .put("invest_money", c.getDouble("invest_money")).put("expired_time", c.getLong("expired_time"))
                .put("coupon_type", c.getString("kind"));
    }

    private boolean usable(JSONObject c) throws Exception {
        return !c.optBoolean("used") && c.getLong("expired_time") > now();
    }

    /** total = usable + freeze + capital + income, capital and income from the user's investments. */
    private JSONObject assets(JSONObject u) throws Exception {
        double capital = 0, income = 0, coupon = 0;
        for (JSONObject i : investments) {
            if (i.getInt("uid") != u.getInt("uid")) continue;
            capital += i.getDouble("money");
            income += interest(find(projects, "id", "" + i.getInt("bid")), i.getDouble("money"));
        }
        for (JSONObject c : coupons) if (c.getInt("uid") == u.getInt("uid") && usable(c)) coupon += c.getDouble("money");
        double usable = u.getDouble("balance"), freeze = u.optDouble("freeze", 0);
        return new JSONObject().put("total", r2(usable + freeze + capital + income)).put("usable", usable)
                .put("income", r2(income)).put("capital", r2(capital)).put("coupon", r2(coupon)).put("freeze", freeze);
    }

    private String investError(JSONObject p, double m) throws Exception {
        if (!(m > 0)) return "请输入正确的金额";
        if (p.getDouble("need") <= 0) return "项目已投资完成，请选择其他项目";
        if (p.getInt("type") == 4 && p.getInt("duration") <= 0) return "项目已过期";
        if (m > p.getDouble("need")) return "输入金额大于可投金额";
        if (p.getInt("type") == 5 && m != Math.floor(m)) return "起投1元，或1元的整数倍";
        return null;
    }

    private static String pinError(JSONObject u, String pin) throws Exception {
        if (!u.has("pin")) return "请先设置支付密码";
        return u.getString("pin").equals(pin) ? null : "支付密码错误";
    }

    private JSONObject auth(Map<String, String> q) throws Exception {
        JSONObject u = find(users, "uid", q.get("uid"));
        return u != null && u.has("token") && u.getString("token").equals(q.get("app_token")) ? u : null;
    }

    private JSONObject flexible() throws Exception {
        return find(projects, "type", "5");
    }

    private String nickname(int uid) throws Exception {
        JSONObject u = find(users, "uid", "" + uid);
        return u == null ? "" : u.getString("nickname");
    }

    private void issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        codeExpiry.put(phone, now() + 600);
        System.out.println("[BackendServer] SMS to " + phone + ": verification code " + code);
    }

    /** True once per issued code (then it is spent). */
    private boolean checkCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone)) || codeExpiry.get(phone) < now()) return false;
        codes.remove(phone);
        return true;
    }

    private void trade(JSONObject u, String type, double m, String info, String target) throws Exception {
        trades.add(new JSONObject().put("order_num", nextId(trades, "order_num")).put("uid", u.getInt("uid")).put("type", type)
                .put("money", m).put("info", info).put("target", target).put("time", now()));
    }

    private void notify(int uid, String title, String msg) throws Exception {
        messages.add(new JSONObject().put("mid", nextId(messages, "mid")).put("uid", uid).put("title", title).put("msg", msg)
                .put("time", now()));
    }

    /** Rows of uid (all if uid < 0), newest first; equal times keep the later-added row first. */
    private static List<JSONObject> newest(List<JSONObject> l, int uid) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (int i = l.size() - 1; i >= 0; i--) if (uid < 0 || l.get(i).getInt("uid") == uid) r.add(l.get(i));
        r.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        return r;
    }

    private static int page(Map<String, String> q) {
        return Math.max(1, (int) num(q.getOrDefault("p", "1")));
    }

    private static JSONArray page(List<JSONObject> l, Map<String, String> q, Row row) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = (page(q) - 1) * PAGE; i < Math.min(l.size(), page(q) * PAGE); i++) a.put(row.of(l.get(i)));
        return a;
    }

    private static JSONObject find(List<JSONObject> l, String key, String value) {
        for (JSONObject o : l) if (value != null && value.equals(o.optString(key, null))) return o;
        return null;
    }

    private static int nextId(List<JSONObject> l, String key) {
        int max = 0;
        for (JSONObject o : l) max = Math.max(max, o.optInt(key));
        return max + 1;
    }

    private static double interest(JSONObject p, double m) throws Exception {
        return r2(m * p.getDouble("rate") / 100 * p.getInt("duration") / 365);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static double r2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String money(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String token() {
        StringBuilder b = new StringBuilder();
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < 32; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private static JSONObject reply(int status, String message, int resultCode) throws Exception {
        return new JSONObject().put("status", status).put("message", message).put("resultCode", resultCode);
    }

    private static JSONObject ok(String message) throws Exception {
        return reply(1, message, 0);
    }

    private static JSONObject fail(String message) throws Exception {
        return reply(0, message, 0);
    }
}
