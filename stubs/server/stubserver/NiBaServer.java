/*
 * 泥巴装 App 的远端服务器（index.php?s= 接口、样板房页面、图片与升级包），在此重建为只监听 127.0.0.1 的小型替身。
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 服务器替身：状态都在内存里，起点是 seed.json，之后只由请求改变。
 */
public class NiBaServer {

    /**
     * Only requests to this path that carry an s query parameter reach api(); every other request
     * is matched against the house page, images, the apk path, or ends in 404.
     */
    private static final String API = "/niba/client/index.php";
    /**
     * img() builds image URLs with this prefix, and handle() serves them; the rest of the path
     * after the prefix is looked up as a key in the seed's images object.
     */
    private static final String IMG = "/niba/img/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject seed;
    /**
     * Users keyed by id, in registration order; byMobile scans them in that order and returns the
     * earliest user with a matching number.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Token to user id; every sign-in adds a token and keeps the old ones, so one user can hold
     * several valid tokens until logOut or tokenDel removes one.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * The latest code per mobile; a new getMsgCode overwrites it, and nothing removes codes, so a
     * code stays usable after it has been checked.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Hall visits are keyed by mobile rather than by user, so a booking can exist for a number
     * with no account.
     */
    private final Map<String, Visit> visits = new HashMap<>();
    /**
     * One booking per user id; /Order/Booking refuses a second one.
     */
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Random random = new Random();
    /**
     * Pre-incremented before use, so the first user id is "10001".
     */
    private int lastUser = 10000;
    /**
     * Visit and message ids start from 0 and are pre-incremented, so the first id is 1; lastMsg is
     * shared by all users, which makes msg_id unique across the server.
     */
    private int lastVisit;
    private int lastMsg;

    private static class User {
        /**
         * device holds the phone_code from registration or first login, and login compares against
         * it to decide bind.
         */
        String id, mobile, passwd, device, pushCid, realName = "", address = "";
        /**
         * Kept in creation order; box() reverses it per kind so the newest comes first.
         */
        final List<Msg> msgs = new ArrayList<>();
    }

    /** kind：1 系统消息，2 装修消息 */
    private static class Msg {
        int id, kind;
        String title, content, time;
        /**
         * New messages start unread; msgStationDel with a type marks a whole kind as read.
         */
        boolean read;
    }

    /** status：1 已提交，2 展厅已对接，3 参观完成 */
    private static class Visit {
        /**
         * Starts at 1 when booked; only setVisitStatus moves it.
         */
        int id, status = 1;
        String name;
        /**
         * doTime and finishTime stay null until status reaches 2 and 3; packHallProgress leaves
         * out the matching fields while they are null.
         */
        Date time, doTime, finishTime;
    }

    public NiBaServer(int port) {
        // seed is read once and never written; all mutable state lives in the maps and counters
        // above.
        try (Reader reader = new InputStreamReader(NiBaServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
            // Binds to loopback only; port 0 gets a free port, which port() then reports. Backlog
            // 0 uses the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // One context for "/" sends every path to handle(), which does its own routing.
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges that are still running.
        server.stop(0);
    }

    public int port() {
        // Reads the bound port, so it is correct even when the server was created with port 0.
        return server.getAddress().getPort();
    }

    /** 展厅一方推进某手机号的参观进度（测试用） */
    public synchronized void setVisitStatus(String mobile, int status) {
        // Precondition: the mobile must already have a visit booked through /user/packHallVisit,
        // because v is used without a null check.
        Visit v = visits.get(mobile);
        v.status = status;
        // Moving status back clears the later times; for example, status 3 and then 2 gives a
        // fresh doTime and a null finishTime.
        v.doTime = status >= 2 ? new Date() : null;
        v.finishTime = status >= 3 ? new Date() : null;
    }

    /** 某用户的装修预约：style_id、house_type、pack_type、contact_time、time（测试用） */
    public synchronized Map<String, String> order(String userId) {
        // Returns the stored map itself, or null when the user has made no booking.
        return orders.get(userId);
    }

    /** 服务器记录的某手机号的推送 clientid（测试用） */
    public synchronized String pushCid(String mobile) {
        User u = byMobile(mobile);
        // null both when no user has this number and when that user never sent push_cid.
        return u == null ? null : u.pushCid;
    }

    public static void main(String[] args) {
        // The port comes from the first argument, or 8080 if there is none; the printed base URL
        // tells callers where the server is.
        NiBaServer server = new NiBaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println(server.base());
    }

    /**
     * synchronized because the maps and counters are plain collections; the public test helpers
     * lock the same monitor, so they never see a request half done.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // s is read from the query string before the body is merged, so a body field named s
        // cannot change the route.
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        String s = p.get("s");
        // Body fields override query fields with the same name.
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        // A null answer means either a non-API path or an s that api() does not know; both fall
        // through to the remaining routes.
        Object answer = API.equals(path) && s != null ? api(s, p) : null;
        JsonObject images = seed.getAsJsonObject("images");
        if (answer != null) {
            send(ex, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
        } else if (path.equals("/niba/h5/house/") || path.equals("/niba/h5/house")) {
            send(ex, "text/html; charset=utf-8", house().getBytes(UTF_8));
        } else if (path.startsWith(IMG) && images.has(path.substring(IMG.length()))) {
            send(ex, "image/png", png(images.get(path.substring(IMG.length())).getAsString()));
        } else if (path.equals(apkPath())) {
            send(ex, "application/vnd.android.package-archive", ("NiBaZhuang " + version() + " apk").getBytes(UTF_8));
        } else {
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
        }
        // Closing here ends the exchange on every branch, including the 404.
        ex.close();
    }

    /** 按 s 参数分发接口，未知接口返回 null */
    private Object api(String s, Map<String, String> p) {
        // bad receives the name of the first missing parameter, which is used both in the message
        // and as error_arg.
        String bad;
        User u;
        switch (s) {
            case "/user/index/getMsgCode": {
                String mobile = p.get("mobile");
                if (!isMobile(mobile)) {
                    return fail("请输入正确的手机号", "mobile");
                }
                // %06d pads with zeros, so a draw of 4271 becomes "004271"; the code always has
                // six digits and is returned in msgCode.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                return ok("验证码已发送", map("msgCode", code, "error_arg", ""));
            }
            case "/user/index/checkMsgCode": {
                // No mobile is read here: the code matches if it equals one issued to any number.
                // flag is a boolean in this answer, and the answer has no data object.
                boolean match = p.get("msg_code") != null && codes.containsValue(p.get("msg_code"));
                return map("flag", match, "msg", match ? "验证码正确" : "验证码错误");
            }
            case "/user/register": {
                // Checks run in this order: missing parameters, number format, number already
                // registered, code.
                if ((bad = missing(p, "user_name", "passwd", "msg_code")) != null) {
                    return fail("缺少参数 " + bad, bad);
                }
                String mobile = p.get("user_name");
                if (!isMobile(mobile)) {
                    return fail("请输入正确的手机号", "user_name");
                }
                if (byMobile(mobile) != null) {
                    return fail("该手机号已注册", "");
                }
                if (!codeOk(mobile, p.get("msg_code"))) {
                    return fail("验证码错误", "");
                }
                // phone_code becomes the recorded device, and the real name starts empty.
                u = newUser(mobile, p.get("passwd"), p.get("phone_code"), "");
                u.pushCid = p.get("push_cid");
                // A new registration always reports bind 0.
                return signedIn(u, 0, "注册成功");
            }
            case "/user/login": {
                if ((bad = missing(p, "user_name", "passwd")) != null) {
                    return fail("缺少参数 " + bad, bad);
                }
                u = byMobile(p.get("user_name"));
                if (u == null) {
                    return fail("该手机号未注册", "");
                }
                if (!u.passwd.equals(p.get("passwd"))) {
                    return fail("密码错误", "");
                }
                // A user with no recorded device adopts this phone_code, so that login reports
                // bind 0.
                if (u.device == null) {
                    u.device = p.get("phone_code");
                }
                // bind is 1 when phone_code differs from the recorded device, e.g. device "A" with
                // a login from "B"; a token is issued either way, and setDevice with is_update=1
                // switches the device.
                return signedIn(u, Objects.equals(u.device, p.get("phone_code")) ? 0 : 1, "登录成功");
            }
            case "/user/setDevice": {
                if ((u = auth(p)) == null) {
                    return refused();
                }
                // is_update is required, but any value other than "1" only acknowledges and
                // changes nothing.
                if ((bad = missing(p, "is_update")) != null) {
                    return fail("缺少参数 " + bad, bad);
                }
                if ("1".equals(p.get("is_update"))) {
                    // A missing push_cid stores null, because form() drops empty values.
                    u.device = p.get("phone_code");
                    u.pushCid = p.get("push_cid");
                }
                return done("设备设置成功");
            }
            case "/user/autoRegister": {
                String mobile = p.get("mobile");
                if (!isMobile(mobile)) {
                    return fail("请输入正确的手机号", "mobile");
                }
                // An existing number answers flag 2 before any code is checked, so the client can
                // send the user to login.
                if (byMobile(mobile) != null) {
                    return map("flag", 2, "msg", "该手机号已注册，请登录", "data", map("error_arg", ""));
                }
                if ((bad = missing(p, "real_name", "msg_code")) != null) {
                    return fail("缺少参数 " + bad, bad);
                }
                if (!codeOk(mobile, p.get("msg_code"))) {
                    return fail("验证码错误", "");
                }
                // The generated 32-character password is returned only in data.passwd; after that,
                // resetPwd is the way to set a known one.
                String passwd = UUID.randomUUID().toString().replace("-", "");
                u = newUser(mobile, passwd, p.get("phone_code"), p.get("real_name"));
                u.pushCid = p.get("push_cid");
                // Unlike signedIn, the token and user id sit inside data, and there is no bind
                // field.
                return map("flag", 1, "msg", "注册成功", "msgAdd", "已用手机号 " + mobile + " 为您自动注册账号",
                        "data", map("error_arg", "", "token_login", token(u), "user_id", u.id, "passwd", passwd));
            }
            case "/user/resetPwd": {
                if ((bad = missing(p, "user_name", "passwd", "msg_code")) != null) {
                    return fail("缺少参数 " + bad, bad);
                }
                u = byMobile(p.get("user_name"));
                if (u == null) {
                    return fail("该手机号未注册", "");
                }
                // The code must be the one sent to the account's current mobile.
                if (!codeOk(u.mobile, p.get("msg_code"))) {
                    return fail("验证码错误", "");
                }
                // Tokens issued before the reset stay valid.
                u.passwd = p.get("passwd");
                return done("密码已重置");
            }
            case "/user/checkToken":
                // Only checks that the token exists; user_id is not compared as it is in auth().
                return tokens.containsKey(p.get("token_login")) ? done("登录有效") : refused();
            case "/user/tokenDel":
                // Needs no user_id, and reports success even for an unknown token.
                tokens.remove(p.get("token_login"));
                return done("已清除登录状态");
            case "/user/logOut":
                if (auth(p) == null) {
                    return refused();
                }
                // Removes only the token in this request; the same user's other tokens keep
                // working.
                tokens.remove(p.get("token_login"));
                return done("已退出登录");
            case "/user/info":
                if ((u = auth(p)) == null) {
                    return refused();
                }
                // The avatar URL is the same image for every user.
                return ok("成功", map("avator", img("avatar.png"), "mobile", u.mobile, "real_name", u.realName,
                        "address", u.address));
            case "/user/setInfo":
                return setInfo(p);
            case "/home/index/homeBanner": {
                List<Object> list = new ArrayList<>();
                for (JsonElement name : seed.getAsJsonArray("banners")) {
                    list.add(map("img_url", img(name.getAsString())));
                }
                return ok("成功", list);
            }
            case "/home/index/homePack": {
                List<Object> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("packs")) {
                    JsonObject pack = e.getAsJsonObject();
                    // The home list shows only the first cover image of each pack.
                    list.add(map("pack_id", pack.get("pack_id").getAsInt(), "name", str(pack, "name"),
                            "price", str(pack, "price"), "img_url", imgs(pack.getAsJsonArray("cover_imgs")).get(0)));
                }
                return ok("成功", list);
            }
            case "/pack/pack_hall": {
                JsonObject hall = seed.getAsJsonObject("hall");
                List<Object> covers = new ArrayList<>();
                for (String url : imgs(hall.getAsJsonArray("cover_imgs"))) {
                    covers.add(map("img_url", url));
                }
                List<Object> sites = new ArrayList<>();
                for (JsonElement e : hall.getAsJsonArray("cont_imgs")) {
                    JsonObject c = e.getAsJsonObject();
                    sites.add(map("img_url", img(str(c, "img")), "title", str(c, "title"), "summary", str(c, "summary")));
                }
                return ok("成功", map("full_name", str(hall, "full_name"), "address", str(hall, "address"),
                        "service_phone", str(hall, "service_phone"), "latitude", str(hall, "latitude"),
                        "longitude", str(hall, "longitude"), "cover_imgs", covers, "cont_imgs", sites));
            }
            case "/pack/info": {
                JsonObject pack = pack(p.get("pack_id"));
                if (pack == null) {
                    return fail("套餐不存在", "pack_id");
                }
                // Counts the entries in every material group's cont array; groups of 3 and 5 give
                // "8", sent as a string.
                int count = 0;
                for (JsonElement m : pack.getAsJsonArray("materials")) {
                    count += m.getAsJsonObject().getAsJsonArray("cont").size();
                }
                JsonArray comments = pack.getAsJsonArray("comments");
                // materials is passed through as raw seed JSON, and only the first three comments
                // are included.
                return ok("成功", map("name", str(pack, "name"), "price", str(pack, "price"),
                        "space_nums", str(pack, "space_nums"), "style_id", pack.get("style_id").getAsInt(),
                        "info", str(pack, "info"), "materials_count", String.valueOf(count),
                        "cover_imgs", imgs(pack.getAsJsonArray("cover_imgs")), "materials", pack.get("materials"),
                        "comments", slice(comments, 0, 3)));
            }
            case "/user/comment": {
                JsonObject pack = pack(p.get("pack_id"));
                if (pack == null) {
                    return fail("套餐不存在", "pack_id");
                }
                // A missing or non-numeric start or num parses to -1 and is rejected; start=3,
                // num=5 on six comments returns indexes 3 to 5.
                int start = number(p.get("start")), num = number(p.get("num"));
                if (start < 0 || num < 0) {
                    return fail("参数错误", start < 0 ? "start" : "num");
                }
                List<JsonElement> comments = slice(pack.getAsJsonArray("comments"), start, num);
                // An empty page, including num 0 or a start past the end, is reported as a
                // failure, which tells the client there is nothing more to load.
                return comments.isEmpty() ? fail("暂无更多评论", "") : ok("成功", map("comments", comments));
            }
            case "/user/packHallVisit":
                return hallVisit(p);
            case "/user/packHallProgress": {
                // Here the token owner is checked against the mobile parameter instead of user_id.
                String uid = tokens.get(p.get("token_login"));
                u = uid == null ? null : users.get(uid);
                if (u == null || !u.mobile.equals(p.get("mobile"))) {
                    return refused();
                }
                Visit v = visits.get(u.mobile);
                if (v == null) {
                    return fail("当前用户没有展厅预约", "");
                }
                JsonObject hall = seed.getAsJsonObject("hall");
                Map<String, Object> data = map("error_arg", "", "status", v.status, "visiter_name", v.name,
                        "visiter_mobile", u.mobile, "house_name", str(hall, "full_name"), "house_phone", str(hall, "service_phone"),
                        "start_time1", format(v.time, "yyyy-MM-dd"), "start_time2", format(v.time, "HH:mm"));
                // Handling times are added only once setVisitStatus has reached 2.
                if (v.doTime != null) {
                    data.put("do_time1", format(v.doTime, "yyyy-MM-dd"));
                    data.put("do_time2", format(v.doTime, "HH:mm"));
                }
                if (v.finishTime != null) {
                    // finish_time gives month and day in short form, next to the separate date and
                    // time fields.
                    data.put("finish_time", format(v.finishTime, "MM月dd日"));
                    data.put("finish_time1", format(v.finishTime, "yyyy-MM-dd"));
                    data.put("finish_time2", format(v.finishTime, "HH:mm"));
                }
                return ok("成功", data);
            }
            case "/Order/Booking": {
                if ((u = auth(p)) == null) {
                    return refused();
                }
                // A second booking answers flag 2 without validating the new parameters.
                if (orders.containsKey(u.id)) {
                    return map("flag", 2, "msg", "您已预约过装修", "data", map("error_arg", ""));
                }
                String[] names = {"style_id", "house_type", "pack_type", "contact_time"};
                if ((bad = missing(p, names)) != null) {
                    return fail("缺少参数 " + bad, bad);
                }
                Map<String, String> order = new LinkedHashMap<>();
                for (String name : names) {
                    order.put(name, p.get(name));
                }
                // The booking time is stored with the order and later appended to the text of the
                // first finished stage step.
                order.put("time", format(new Date(), "yyyy-MM-dd HH:mm"));
                orders.put(u.id, order);
                // Kind 2 puts this message in the decoration box (a2).
                message(u, 2, "装修预约成功", "您于 " + order.get("time") + " 提交的装修预约已受理，装修顾问会尽快与您联系。");
                return done("预约成功");
            }
            case "/Order/getBookingStatus": {
                u = auth(p);
                // Both not signed in and no booking answer flag 0 but still include the stage
                // list, all unfinished, so the client can draw the timeline.
                Map<String, String> order = u == null ? null : orders.get(u.id);
                if (order == null) {
                    return map("flag", 0, "msg", u == null ? "登录后查看装修进度" : "您还没有预约装修",
                            "data", map("error_arg", "", "order_status", stages(null)));
                }
                return ok("成功", map("order_status", stages(order)));
            }
            case "/User/msgStation": {
                if ((u = auth(p)) == null) {
                    return refused();
                }
                // unread is the sum of both boxes; the casts read back the Integer that box()
                // stored.
                Map<String, Object> a1 = box(u, 1), a2 = box(u, 2);
                return ok("成功", map("msgs", map("a1", a1, "a2", a2),
                        "unread", (int) a1.get("unread") + (int) a2.get("unread")));
            }
            case "/User/msgStationDel": {
                if ((u = auth(p)) == null) {
                    return refused();
                }
                String id = p.get("msg_id"), type = p.get("type");
                // msg_id takes precedence over type; it is matched by its string form and only
                // among this user's own messages.
                if (id != null) {
                    return u.msgs.removeIf(m -> String.valueOf(m.id).equals(id)) ? done("删除成功")
                            : fail("没有这条消息", "msg_id");
                }
                // With only a type, nothing is deleted; every message of that kind is marked read.
                if (!"1".equals(type) && !"2".equals(type)) {
                    return fail("缺少参数 msg_id 或 type", "type");
                }
                for (Msg m : u.msgs) {
                    if (String.valueOf(m.kind).equals(type)) {
                        m.read = true;
                    }
                }
                return done("已全部标为已读");
            }
            case "/User/appVersion": {
                if ((bad = missing(p, "app_version")) != null) {
                    return fail("缺少参数 " + bad, bad);
                }
                // compare() is positive only when the seed version is newer, so equal versions, or
                // a newer client version, get "already latest".
                if (compare(version(), p.get("app_version")) <= 0) {
                    return fail("已是最新版本", "");
                }
                // down_url points at apkPath(), which handle() serves.
                return ok("发现新版本", map("version", map("version", version(), "down_url", base() + apkPath())));
            }
            default:
                // null makes handle() fall through, and an API path then ends in 404.
                return null;
        }
    }

    /** 修改资料：real_name、address、mobile_new（验证码发给新号码）或 passwd_new（验证码发给当前号码）之一 */
    private Object setInfo(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return refused();
        }
        String mobile = p.get("mobile_new");
        // Only the first field present, in this order, is applied; sending both real_name and
        // address changes only real_name.
        if (p.get("real_name") != null) {
            u.realName = p.get("real_name");
        } else if (p.get("address") != null) {
            u.address = p.get("address");
        } else if (mobile != null) {
            // A new mobile must be well formed, not used by another account, and carry the code
            // sent to that new number.
            if (!isMobile(mobile)) {
                return fail("请输入正确的手机号", "mobile_new");
            }
            if (byMobile(mobile) != null) {
                return fail("该手机号已注册", "");
            }
            if (!codeOk(mobile, p.get("msg_code"))) {
                return fail("验证码错误", "");
            }
            // Tokens still work after the change because they map to the user id, not to the
            // number.
            u.mobile = mobile;
        } else if (p.get("passwd_new") != null) {
            // A password change needs the code sent to the current number.
            if (!codeOk(u.mobile, p.get("msg_code"))) {
                return fail("验证码错误", "");
            }
            u.passwd = p.get("passwd_new");
        } else {
            return fail("没有要修改的内容", "real_name");
        }
        return done("修改成功");
    }

    /** 展厅参观：type=check 只查询，否则用 name、mobile 预约 */
    private Object hallVisit(Map<String, String> p) {
        String mobile = p.get("mobile");
        // The lookup comes before validation, so a check with a malformed or missing mobile simply
        // answers "not booked".
        Visit v = mobile == null ? null : visits.get(mobile);
        // A check needs no login: flag 2 with the visit id when booked, flag 0 otherwise.
        if ("check".equals(p.get("type"))) {
            return v != null ? map("flag", 2, "msg", "该手机号已预约", "data", map("visited_id", v.id, "error_arg", ""))
                    : fail("该手机号尚未预约", "");
        }
        if (!isMobile(mobile)) {
            return fail("请输入正确的手机号", "mobile");
        }
        // A repeat booking returns the existing visit id with flag 2 instead of creating a second
        // visit.
        if (v != null) {
            return map("flag", 2, "msg", "该手机号已预约过参观，请到个人中心查看进度",
                    "data", map("visited_id", v.id, "error_arg", ""));
        }
        if (p.get("name") == null) {
            return fail("请输入姓名", "name");
        }
        v = new Visit();
        v.id = ++lastVisit;
        v.name = p.get("name");
        v.time = new Date();
        // Stored under the mobile even without an account; the system message goes out only if a
        // user has this number at the time of booking.
        visits.put(mobile, v);
        User u = byMobile(mobile);
        if (u != null) {
            message(u, 1, "展厅预约成功", "您已预约参观" + str(seed.getAsJsonObject("hall"), "full_name") + "，我们会尽快与您联系。");
        }
        return ok("预约成功", map("visited_id", v.id, "error_arg", ""));
    }

    /** 装修阶段；有订单时第一步已完成，文字带下单时间 */
    private List<Object> stages(Map<String, String> order) {
        List<Object> stages = new ArrayList<>();
        // first is cleared after the first step is processed, so at most the very first step of
        // the first stage can be finished.
        boolean first = true;
        for (JsonElement e : seed.getAsJsonArray("stages")) {
            JsonObject stage = e.getAsJsonObject();
            List<Object> steps = new ArrayList<>();
            boolean all = true;
            for (JsonElement t : stage.getAsJsonArray("steps")) {
                JsonObject step = t.getAsJsonObject();
                // Example: with stages of 2 and 3 steps and an order, only step one is finished,
                // and stage one reports 0 because all needs every step; if stage one had a single
                // step, it would report 1.
                boolean finished = first && order != null;
                first = false;
                all &= finished;
                steps.add(map("title", str(step, "title"), "finished", finished ? 1 : 0,
                        "text", finished ? str(step, "text") + "（" + order.get("time") + "）" : str(step, "text"),
                        "imgs", finished && step.has("imgs") ? pics(step.getAsJsonArray("imgs")) : new ArrayList<>()));
            }
            // A stage with no steps keeps all true and reports finished 1, even without an order.
            stages.add(map("title", str(stage, "title"), "finished", all ? 1 : 0, "childStatus", steps));
        }
        return stages;
    }

    /** 施工图片：[{"path": 图片地址}] */
    private List<Object> pics(JsonArray names) {
        List<Object> pics = new ArrayList<>();
        for (String url : imgs(names)) {
            pics.add(map("path", url));
        }
        return pics;
    }

    private Map<String, Object> box(User u, int kind) {
        List<Object> list = new ArrayList<>();
        int unread = 0;
        for (Msg m : u.msgs) {
            if (m.kind == kind) {
                // Inserting at index 0 reverses creation order, so the newest message of the kind
                // comes first.
                list.add(0, map("msg_id", String.valueOf(m.id), "title", m.title, "content", m.content,
                        "send_time", m.time, "is_read", m.read ? "1" : "0"));
                unread += m.read ? 0 : 1;
            }
        }
        // unread is stored as an Integer, which msgStation reads back with a cast.
        return map("unread", unread, "msg", list);
    }

    private User newUser(String mobile, String passwd, String device, String realName) {
        User u = new User();
        u.id = String.valueOf(++lastUser);
        u.mobile = mobile;
        u.passwd = passwd;
        u.device = device;
        u.realName = realName;
        users.put(u.id, u);
        // Every new account, whether from register or autoRegister, starts with one unread system
        // welcome message.
        message(u, 1, "欢迎加入泥巴装", "您已用手机号 " + mobile + " 注册泥巴装账号，祝您装修愉快！");
        return u;
    }

    private void message(User u, int kind, String title, String content) {
        Msg m = new Msg();
        m.id = ++lastMsg;
        m.kind = kind;
        m.title = title;
        m.content = content;
        // Uses the server's default time zone.
        m.time = format(new Date(), "yyyy-MM-dd HH:mm:ss");
        u.msgs.add(m);
    }

    private String token(User u) {
        // A random UUID without dashes gives a 32-character hex token; existing tokens for the
        // user are kept.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    private Object signedIn(User u, int bind, String msg) {
        // The token and user id are at the top level here, while data carries only error_arg.
        return map("flag", 1, "bind", bind, "msg", msg, "user_id", u.id, "token_login", token(u),
                "data", map("error_arg", ""));
    }

    /** token_login 有效且属于 user_id 时返回该用户 */
    private User auth(Map<String, String> p) {
        String uid = tokens.get(p.get("token_login"));
        // The token must exist and belong to the user_id that was sent; a valid token with another
        // user's id returns null, which callers turn into refused().
        return uid != null && uid.equals(p.get("user_id")) ? users.get(uid) : null;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            // Returns the first match in registration order.
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private boolean codeOk(String mobile, String code) {
        // A null code never matches; only the latest code issued for this exact mobile counts.
        return code != null && code.equals(codes.get(mobile));
    }

    private JsonObject pack(String id) {
        for (JsonElement e : seed.getAsJsonArray("packs")) {
            // Compared as strings, so a numeric pack_id 1 in the seed matches "1", and a null id
            // matches nothing.
            if (e.getAsJsonObject().get("pack_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String version() {
        return str(seed, "version");
    }

    private String apkPath() {
        return "/niba/download/NiBaZhuang-" + version() + ".apk";
    }

    private String base() {
        // The host is always loopback and the port is the bound one, so every built URL points
        // back to this server.
        return "http://127.0.0.1:" + port();
    }

    private String img(String name) {
        return base() + IMG + name;
    }

    private List<String> imgs(JsonArray names) {
        List<String> urls = new ArrayList<>();
        for (JsonElement name : names) {
            urls.add(img(name.getAsString()));
        }
        return urls;
    }

    /** 样板房页面：列出初始数据里的套餐 */
    private String house() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>样板房</title>"
                + "</head><body><h1>泥巴装样板房</h1>");
        for (JsonElement e : seed.getAsJsonArray("packs")) {
            JsonObject pack = e.getAsJsonObject();
            // Each entry shows the first cover, and the style name is looked up in the seed's
            // styles object using style_id as a string key.
            html.append("<div><img src=\"").append(imgs(pack.getAsJsonArray("cover_imgs")).get(0)).append("\" width=\"160\">")
                    .append("<h2>").append(str(pack, "name")).append("</h2><p>")
                    .append(str(seed.getAsJsonObject("styles"), pack.get("style_id").getAsString()))
                    .append(" · ").append(str(pack, "space_nums")).append("㎡ · ¥").append(str(pack, "price"))
                    .append("</p></div>");
        }
        return html.append("</body></html>").toString();
    }

    private static byte[] png(String color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        // The first character of the colour is skipped and the rest is read as a hexadecimal RGB
        // value; TYPE_INT_RGB ignores any bits above 24.
        Arrays.fill(pixels, Integer.parseInt(color.substring(1), 16));
        // Fills the whole 64x64 image with that one colour; the scan size of 64 matches the row
        // width.
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The body length is known up front, so the response is sent with a fixed length.
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    /** 表单解析：同名取最后一个，空值视为没有 */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        // getRawQuery gives null when there is no query, which yields an empty map.
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int i = pair.indexOf('=');
            // Each pair is split before it is decoded, so encoded & and = inside values survive;
            // "a=1&b=&a=2" gives a="2", and b is absent.
            String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8);
            String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8);
            if (value.isEmpty()) {
                // An empty value also removes an earlier value for the same name, so missing()
                // treats "x=" as absent.
                map.remove(name);
            } else {
                map.put(name, value);
            }
        }
        return map;
    }

    private static String missing(Map<String, String> p, String... names) {
        for (String name : names) {
            // Returns the first absent name, in argument order.
            if (p.get(name) == null) {
                return name;
            }
        }
        return null;
    }

    private static boolean isMobile(String mobile) {
        // Requires exactly 11 digits with a leading 1; spaces or a country prefix fail.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static int number(String text) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so a missing value also
            // becomes -1.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<JsonElement> slice(JsonArray array, int start, int num) {
        List<JsonElement> list = new ArrayList<>();
        // Stops at whichever comes first, the array end or start+num; a five-element array with
        // start 3 and num 10 gives indexes 3 and 4.
        for (int i = start; i < array.size() && i < start + num; i++) {
            list.add(array.get(i));
        }
        return list;
    }

    /** 比较点分版本号，各段按数字比 */
    private static int compare(String a, String b) {
        // "1.10" against "1.9" gives 10-9=1, so 1.10 is newer; "1.2" equals "1.2.0" because
        // missing parts count as 0.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        // Non-digits are removed first, so "2b" reads as 2 and "beta" as 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static String format(Date date, String pattern) {
        // A new formatter on every call uses the default time zone and locale; SimpleDateFormat
        // instances are not safe to share.
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Object ok(String msg, Object data) {
        // flag 1 means success and 0 failure; some endpoints use 2 for "already exists" or
        // "already booked".
        return map("flag", 1, "msg", msg, "data", data);
    }

    private static Object done(String msg) {
        return ok(msg, map("error_arg", ""));
    }

    private static Object fail(String msg, String arg) {
        return map("flag", 0, "msg", msg, "data", map("error_arg", arg));
    }

    private static Object refused() {
        // error_arg token_login tells the client that it must sign in again.
        return fail("登录已失效，请重新登录", "token_login");
    }

    /**
     * Arguments alternate key and value; the LinkedHashMap keeps the order they were given, so
     * JSON fields come out in that order.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
