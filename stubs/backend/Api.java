// Stand-in for the app's backend server: in-memory state and the handlers of every API path (see BackendServer).
package backend;

import com.hyphenate.chat.EMService;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, tokens, SMS sessions, friendships, groups, stickers, uploads and records, and one
 * handler per path. Replies carry code (a string), message and msg (the same text) and data.
 * Paths registered with auth() need a known token, else "502".
 */
final class Api {

    static final String FILES = "files/";
    static final long SMS_VALID_MS = 10 * 60 * 1000L;
    static final long ONLINE_WINDOW_MS = 3 * 60 * 1000L;
    static final int PAGE = 10;
    /** Add-way flag order: type 1 id number, 2 mobile, 3 group, 4 QR code, 5 contact card. */
    static final String[] ADD_WAYS = {"is_add_byidcard", "is_add_bymobile", "is_add_bygroup", "is_add_byewm", "is_add_bymingpian"};

    interface Handler {
        Map<String, Object> run(Req r);
    }

    static final class Req {
        final Map<String, String> p;
        final String base;
        final String ip;
        final String device;
        User me;

        Req(Map<String, String> p, String base, String ip, String device) {
            this.p = p;
            this.base = base;
            this.ip = ip;
            this.device = device;
        }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static final class User {
        String id, idCard, mobile, nationcode, name, portrait = "", password = "", chatPassword;
        final String[] addWays = {"1", "1", "1", "1", "1"};
        final Map<String, Friend> friends = new LinkedHashMap<>();
        final Map<String, String> invites = new LinkedHashMap<>(); // applicant id -> greeting
        final Map<String, String> askedRemarks = new HashMap<>(); // asked user id -> remark set when asking
        final Set<String> pins = new LinkedHashSet<>(); // type + ":" + target id
        final Map<String, String> backgrounds = new HashMap<>();
        final List<Map<String, Object>> trace = new ArrayList<>();
        final List<Map<String, Object>> phiz = new ArrayList<>();
        long lastSeen;
    }

    static final class Friend {
        String remark = "";
        int star;
        int shield;
        String yhjf = "0";
    }

    static final class Group {
        String id, name, portrait, owner, notice = "";
        int type;
        int allBanned;
        long created;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<String> revoked = new ArrayList<>();
    }

    static final class Member {
        String userId, rowId, nickname = "", inviter = "";
        boolean manager;
        int pingbi;
        long joined, muteStart, muteEnd;
        final Map<String, Long> focus = new LinkedHashMap<>(); // followed user id -> since
    }

    static final class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> auth = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> smsSessions = new HashMap<>(); // id -> {mobile, code, time}
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Long> verifiedMobiles = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private int seq;
    private int userSeq;
    private int groupSeq;
    private int androidCode;
    private List<String> adverts;

    Api() {
        reset0();
        authRoutes();
        userRoutes();
        friendRoutes();
        groupRoutes();
        memberRoutes();
        miscRoutes();
    }

    // ----------------------------------------------------------------- plumbing

    synchronized Map<String, Object> handle(String path, Map<String, String> params, String base, String ip, String device) {
        Req r = new Req(params, base, ip, device);
        Handler h = open.get(path);
        if (h != null) {
            return h.run(r);
        }
        h = auth.get(path);
        if (h == null) {
            return null;
        }
        String userId = tokens.get(r.s("token"));
        if (userId == null) {
            return err("502", "登录已过期,请重新登录");
        }
        r.me = users.get(userId);
        r.me.lastSeen = System.currentTimeMillis();
        return h.run(r);
    }

    synchronized void reset() {
        reset0();
        chat("reset", EMService::reset);
        BackendServer.log("state cleared");
    }

    private void reset0() {
        users.clear();
        tokens.clear();
        smsSessions.clear();
        lastCodes.clear();
        verifiedMobiles.clear();
        groups.clear();
        files.clear();
        reports.clear();
        seq = 0;
        userSeq = 0;
        groupSeq = 0;
        androidCode = BackendServer.androidCodeSetting();
        adverts = BackendServer.advertsSetting();
    }

    synchronized String lastSmsCode(String mobile) {
        return lastCodes.get(mobile);
    }

    synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    synchronized void setAndroidCode(int code) {
        androidCode = code;
    }

    synchronized void setAdverts(List<String> urls) {
        adverts = new ArrayList<>(urls);
    }

    synchronized String storeFile(String base, String fileName, String contentType, byte[] data) {
        String ext = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
        String name = "f" + (++seq) + ext;
        files.put(name, new Upload(contentType, data));
        return base + FILES + name;
    }

    synchronized Upload file(String name) {
        return files.get(name);
    }

    private void open(String path, Handler h) {
        open.put(path, h);
    }

    private void auth(String path, Handler h) {
        auth.put(path, h);
    }

    static Map<String, Object> err(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("msg", message);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = err("200", "成功");
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> ok() {
        return ok(null);
    }

    /** "501" with data = the real current state (1 = on), for the switches that reset themselves. */
    static Map<String, Object> state501(String message, int state) {
        Map<String, Object> m = err("501", message);
        m.put("data", state);
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String flag(boolean on) {
        return on ? "1" : "0";
    }

    private String secret(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    /** An image value as stored: absolute URLs stay, a bare uploaded name gets this server's files/ URL. */
    private static String img(Req r, String value) {
        if (value.isEmpty() || value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        return r.base + FILES + value;
    }

    private static boolean chatMissing;

    /** A chat-side effect through EMService; skipped (logged once) when the chat stand-in is not loadable. */
    private static void chat(String what, Runnable call) {
        if (chatMissing) {
            return;
        }
        try {
            call.run();
        } catch (LinkageError e) {
            chatMissing = true;
            BackendServer.log("chat side not available, its effects are skipped: " + e);
        } catch (RuntimeException e) {
            BackendServer.log("chat side " + what + " failed: " + e);
        }
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private String displayName(User viewer, User u) {
        Friend f = viewer.friends.get(u.id);
        return f != null && !f.remark.isEmpty() ? f.remark : u.name;
    }

    // ----------------------------------------------------------------- auth

    private User newUser(String mobile, String nationcode, String name, String password) {
        User u = new User();
        int n = 10000 + (++userSeq);
        u.id = "u" + n;
        u.idCard = String.valueOf(n);
        u.mobile = mobile;
        u.nationcode = nationcode.isEmpty() ? "86" : nationcode;
        u.name = name.isEmpty() ? "用户" + mobile.substring(Math.max(0, mobile.length() - 4)) : name;
        u.password = password;
        u.chatPassword = secret(8);
        users.put(u.id, u);
        final String id = u.id, chatPassword = u.chatPassword;
        chat("registerAccount", () -> EMService.registerAccount(id, chatPassword));
        BackendServer.log("new user " + u.id + " (mobile " + mobile + ")");
        return u;
    }

    private void trace(User u, Req r, String type, String content) {
        u.trace.add(0, obj("create_time", time(System.currentTimeMillis()), "device", r.device.isEmpty() ? "Android" : r.device,
                "ipadd", r.ip, "typeStr", type, "content", content));
    }

    private Map<String, Object> login(User u, Req r, String type) {
        String token = secret(16);
        tokens.put(token, u.id);
        u.lastSeen = System.currentTimeMillis();
        trace(u, r, type, "登录成功");
        return ok(obj("token", token, "username", u.id, "password", u.chatPassword, "nickname", u.name, "portrait", u.portrait));
    }

    /** True (and used up) when this mobile passed verifySms within the last 10 minutes. */
    private boolean takeVerified(String mobile) {
        Long at = verifiedMobiles.remove(mobile);
        return at != null && System.currentTimeMillis() - at < SMS_VALID_MS;
    }

    private Map<String, Object> register(Req r, String name) {
        String mobile = r.s("mobile");
        String password = r.p.containsKey("password") ? r.p.get("password") : "";
        if (mobile.isEmpty() || password.isEmpty()) {
            return err("500", "手机号和密码不能为空");
        }
        if (byMobile(mobile) != null) {
            return err("500", "该手机号已注册");
        }
        if (!takeVerified(mobile)) {
            return err("500", "请先获取并验证短信验证码");
        }
        return login(newUser(mobile, r.s("nationcode"), name, password), r, "注册");
    }

    private Map<String, Object> passwordLogin(Req r) {
        User u = byMobile(r.s("mobile"));
        for (User other : users.values()) { // the login field takes a phone number or an account number
            if (u == null && other.idCard.equals(r.s("mobile"))) {
                u = other;
            }
        }
        if (u == null) {
            return err("500", "该手机号未注册");
        }
        if (u.password.isEmpty() || !u.password.equals(r.p.get("password"))) {
            return err("500", "账号或密码错误");
        }
        return login(u, r, "密码登录");
    }

    private Map<String, Object> smsLogin(Req r) {
        String mobile = r.s("mobile");
        if (mobile.isEmpty()) {
            return err("500", "手机号不能为空");
        }
        if (!takeVerified(mobile)) {
            return err("500", "请先获取并验证短信验证码");
        }
        User u = byMobile(mobile);
        return login(u != null ? u : newUser(mobile, r.s("nationcode"), "", ""), r, "验证码登录");
    }

    private void authRoutes() {
        open("api/register/newSendSms", r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("\\d{5,15}")) {
                return err("500", "请输入正确的手机号");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            String session = secret(12);
            smsSessions.put(session, new String[]{mobile, code, String.valueOf(System.currentTimeMillis())});
            lastCodes.put(mobile, code);
            String nation = r.s("nationcode").isEmpty() ? "86" : r.s("nationcode");
            BackendServer.log("SMS to +" + nation + " " + mobile + ": verification code " + code);
            return ok(session);
        });
        open("api/register/verifySms", r -> {
            String[] s = smsSessions.get(r.s("session_id"));
            if (s == null || System.currentTimeMillis() - Long.parseLong(s[2]) > SMS_VALID_MS) {
                return err("500", "验证码已失效,请重新获取");
            }
            if (!s[1].equals(r.s("code"))) {
                return err("500", "验证码错误");
            }
            smsSessions.remove(r.s("session_id"));
            verifiedMobiles.put(s[0], System.currentTimeMillis());
            return ok();
        });
        open("api/register/loginPassword", r -> "1".equals(r.s("way_type")) ? passwordLogin(r) : smsLogin(r));
        open("api/register/registerLogin", r -> register(r, r.s("user_name")));
        open("register/login", r -> {
            if (r.s("password").isEmpty()) {
                return smsLogin(r);
            }
            return byMobile(r.s("mobile")) != null ? passwordLogin(r) : register(r, "");
        });
        auth("api/register/resetPassword", r -> {
            String password = r.p.containsKey("password") ? r.p.get("password") : "";
            if (password.trim().isEmpty()) {
                return err("500", "密码不能为空");
            }
            r.me.password = password;
            trace(r.me, r, "修改密码", "密码已修改");
            return ok();
        });
    }

    // ----------------------------------------------------------------- users

    private Map<String, Object> userWeb(User viewer, User u) {
        Friend f = viewer.friends.get(u.id);
        Map<String, Object> m = obj("user_id", u.id, "user_name", u.name, "portrait", u.portrait, "id_card", u.idCard,
                "is_friend", flag(f != null), "is_star", flag(f != null && f.star == 1), "is_yhjf", f == null ? "0" : f.yhjf);
        for (int i = 0; i < ADD_WAYS.length; i++) {
            m.put(ADD_WAYS[i], u.addWays[i]);
        }
        return m;
    }

    private String lastOnlineText(User u) {
        long ago = System.currentTimeMillis() - u.lastSeen;
        if (u.lastSeen == 0) {
            return "离线";
        }
        if (ago < ONLINE_WINDOW_MS) {
            return "在线";
        }
        if (ago < 3600_000L) {
            return (ago / 60_000L) + "分钟前在线";
        }
        if (ago < 24 * 3600_000L) {
            return (ago / 3600_000L) + "小时前在线";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.lastSeen)) + "在线";
    }

    private boolean online(String userId) {
        User u = users.get(userId);
        return u != null && u.lastSeen != 0 && System.currentTimeMillis() - u.lastSeen < ONLINE_WINDOW_MS;
    }

    private Map<String, Object> setAddWay(Req r, String value) {
        int type;
        try {
            type = Integer.parseInt(r.s("type"));
        } catch (NumberFormatException e) {
            type = 0;
        }
        if (type < 1 || type > ADD_WAYS.length) {
            return err("500", "类型错误");
        }
        r.me.addWays[type - 1] = value;
        return ok();
    }

    private void userRoutes() {
        auth("api/user/userInfo", r -> ok(obj("db", obj("user_id", r.me.id, "user_name", r.me.name, "portrait", r.me.portrait,
                "mobile", r.me.mobile, "id_card", r.me.idCard))));
        auth("api/user/updateMobile", r -> {
            String mobile = r.s("mobile");
            User other = byMobile(mobile);
            if (mobile.isEmpty()) {
                return err("500", "手机号不能为空");
            }
            if (other != null && other != r.me) {
                return err("500", "该手机号已被使用");
            }
            if (!takeVerified(mobile)) {
                return err("500", "请先验证新手机号");
            }
            r.me.mobile = mobile;
            trace(r.me, r, "修改手机号", "手机号已改为" + mobile);
            return ok();
        });
        auth("api/user/updateUserName", r -> {
            if (r.s("userName").isEmpty()) {
                return err("500", "昵称不能为空");
            }
            r.me.name = r.s("userName");
            return ok();
        });
        auth("api/user/updatePortrait", r -> {
            if (r.s("portrait").isEmpty()) {
                return err("500", "头像不能为空");
            }
            r.me.portrait = img(r, r.s("portrait"));
            return ok();
        });
        auth("api/user/getUserByMobile", r -> {
            String text = r.s("mobile");
            for (User u : users.values()) {
                boolean mobileHit = u.mobile.equals(text) && (u == r.me || "1".equals(u.addWays[1]));
                boolean idHit = u.idCard.equals(text) && (u == r.me || "1".equals(u.addWays[0]));
                if (!text.isEmpty() && (mobileHit || idHit)) {
                    return ok(userWeb(r.me, u));
                }
            }
            return err("500", "没有找到该用户");
        });
        auth("api/user/getUserByUserId", r -> {
            User u = users.get(r.s("user_id"));
            return u == null ? err("500", "用户不存在") : ok(userWeb(r.me, u));
        });
        auth("api/user/getLoginTrace", r -> ok(page(r.me.trace, r.s("pageIndex"))));
        auth("api/user/getUserLastOnlineTime", r -> {
            User u = users.get(r.s("target_id"));
            if (u == null) {
                return err("500", "用户不存在");
            }
            return ok(obj("time", lastOnlineText(u), "status", flag(online(u.id))));
        });
        auth("api/user/setAddType", r -> setAddWay(r, "1"));
        auth("api/user/cancelAddType", r -> setAddWay(r, "0"));
        auth("api/user/setChatBackground", r -> {
            if (r.s("target_id").isEmpty() || r.s("img_path").isEmpty()) {
                return err("500", "参数错误");
            }
            String url = img(r, r.s("img_path"));
            r.me.backgrounds.put(r.s("target_id"), url);
            return ok(url);
        });
        auth("api/user/getChatBackground", r -> {
            String url = r.me.backgrounds.get(r.s("target_id"));
            return ok(url == null ? "" : url);
        });
    }

    private static <T> List<T> page(List<T> all, String pageIndex) {
        if (pageIndex.isEmpty()) {
            return all;
        }
        int p;
        try {
            p = Math.max(1, Integer.parseInt(pageIndex));
        } catch (NumberFormatException e) {
            p = 1;
        }
        int from = Math.min(all.size(), (p - 1) * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    // ----------------------------------------------------------------- friends

    private interface FriendEdit {
        void apply(Friend mine, Friend theirs);
    }

    /** Runs an edit on an existing friendship (both directions), else "500". */
    private Map<String, Object> onFriend(Req r, FriendEdit edit) {
        User other = users.get(r.s("target_user_id"));
        Friend mine = r.me.friends.get(r.s("target_user_id"));
        if (other == null || mine == null) {
            return err("500", "对方不是你的好友");
        }
        edit.apply(mine, other.friends.get(r.me.id));
        return ok();
    }

    private void friendRoutes() {
        auth("api/contacts/friendList", r -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Friend> e : r.me.friends.entrySet()) {
                User u = users.get(e.getKey());
                Friend f = e.getValue();
                list.add(obj("user_id", u.id, "target_user_nickname", u.name, "friend_self_name", f.remark, "is_star", f.star,
                        "is_shield", f.shield, "portrait", u.portrait, "is_yhjf", f.yhjf, "id_card", u.idCard));
            }
            return ok(list);
        });
        auth("api/contacts/inviteList", r -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> e : r.me.invites.entrySet()) {
                User u = users.get(e.getKey());
                list.add(0, obj("user_id", u.id, "user_name", u.name, "portrait", u.portrait, "remark", e.getValue(), "id_card", u.idCard));
            }
            return ok(list);
        });
        auth("api/contacts/applyFor", r -> {
            User target = users.get(r.s("target_user_id"));
            if (target == null) {
                return err("500", "用户不存在");
            }
            if (target == r.me) {
                return err("500", "不能添加自己为好友");
            }
            if (r.me.friends.containsKey(target.id)) {
                return err("500", "对方已是你的好友");
            }
            target.invites.remove(r.me.id);
            target.invites.put(r.me.id, r.s("remark"));
            r.me.askedRemarks.put(target.id, r.s("target_user_name"));
            return ok();
        });
        auth("api/contacts/agree", r -> {
            User applicant = users.get(r.s("target_user_id"));
            if (applicant == null || !r.me.invites.containsKey(applicant.id)) {
                return err("500", "好友申请不存在");
            }
            r.me.invites.remove(applicant.id);
            applicant.invites.remove(r.me.id);
            r.me.friends.put(applicant.id, new Friend());
            Friend forApplicant = new Friend();
            String asked = applicant.askedRemarks.remove(r.me.id);
            forApplicant.remark = asked == null ? "" : asked;
            applicant.friends.put(r.me.id, forApplicant);
            final String a = r.me.id, b = applicant.id;
            chat("addContact", () -> EMService.addContact(a, b));
            return ok();
        });
        auth("api/contacts/refuse", r -> r.me.invites.remove(r.s("target_user_id")) == null
                ? err("500", "好友申请不存在") : ok());
        auth("api/contacts/delFriend", r -> {
            User other = users.get(r.s("target_user_id"));
            if (other == null || r.me.friends.remove(other.id) == null) {
                return err("500", "对方不是你的好友");
            }
            other.friends.remove(r.me.id);
            r.me.pins.remove("1:" + other.id);
            final String a = r.me.id, b = other.id;
            chat("deleteContact", () -> EMService.deleteContact(a, b));
            return ok();
        });
        auth("api/contacts/editFriendNickname", r -> onFriend(r, (mine, theirs) -> mine.remark = r.s("newName")));
        auth("api/contacts/changeStar", r -> onFriend(r, (mine, theirs) -> mine.star = 1 - mine.star));
        auth("api/contacts/changeShield", r -> onFriend(r, (mine, theirs) -> mine.shield = 1 - mine.shield));
        auth("api/contacts/setYhjf", r -> onFriend(r, (mine, theirs) -> {
            mine.yhjf = "1";
            theirs.yhjf = "1";
        }));
        auth("api/contacts/cancelYhjf", r -> onFriend(r, (mine, theirs) -> {
            mine.yhjf = "0";
            theirs.yhjf = "0";
        }));
        auth("api/contacts/zhiding", r -> {
            if (r.s("target_id").isEmpty()) {
                return err("500", "参数错误");
            }
            r.me.pins.add(r.s("type") + ":" + r.s("target_id"));
            return ok();
        });
        auth("api/contacts/delZhiding", r -> {
            r.me.pins.remove(r.s("type") + ":" + r.s("target_id"));
            return ok();
        });
        auth("api/contacts/checkZhiding", r -> ok(obj("type", flag(r.me.pins.contains(r.s("type") + ":" + r.s("target_id"))))));
        auth("api/contacts/getTopData", r -> {
            List<Object> list = new ArrayList<>();
            for (String pin : r.me.pins) {
                int colon = pin.indexOf(':');
                list.add(obj("target_id", pin.substring(colon + 1), "type", pin.substring(0, colon)));
            }
            return ok(list);
        });
    }

    // ----------------------------------------------------------------- groups

    /** The caller's group, or null after putting the failure reply (code) into out[0]. */
    private Group myGroup(Req r, String failCode, Map<String, Object>[] out) {
        Group g = groups.get(r.s("group_id"));
        if (g == null || !g.members.containsKey(r.me.id)) {
            out[0] = err(failCode, g == null ? "该群不存在" : "你不是该群成员");
            return null;
        }
        return g;
    }

    private interface GroupAction {
        Map<String, Object> run(Group g, Member me);
    }

    /** Runs the action in the caller's group; failCode when the group is gone or the caller is not in it. */
    private Map<String, Object> inGroup(Req r, String failCode, GroupAction action) {
        @SuppressWarnings("unchecked")
        Map<String, Object>[] fail = new Map[1];
        Group g = myGroup(r, failCode, fail);
        return g == null ? fail[0] : action.run(g, g.members.get(r.me.id));
    }

    private static boolean isOwner(Group g, String userId) {
        return g.owner.equals(userId);
    }

    private static boolean isAdmin(Group g, Member m) {
        return isOwner(g, m.userId) || m.manager;
    }

    private static boolean muted(Member m, long now) {
        return m.muteEnd > now;
    }

    private Member addMember(Group g, String userId, String inviter) {
        Member m = new Member();
        m.userId = userId;
        m.rowId = String.valueOf(++seq);
        m.inviter = inviter;
        m.joined = System.currentTimeMillis();
        g.members.put(userId, m);
        return m;
    }

    private void dropMember(Group g, String userId) {
        g.members.remove(userId);
        for (Member m : g.members.values()) {
            m.focus.remove(userId);
        }
    }

    /** Owner first, then admins, then the others in joining order. */
    private static List<Member> ordered(Group g) {
        List<Member> out = new ArrayList<>();
        for (Member m : g.members.values()) {
            if (isOwner(g, m.userId)) {
                out.add(m);
            }
        }
        for (Member m : g.members.values()) {
            if (m.manager && !isOwner(g, m.userId)) {
                out.add(m);
            }
        }
        for (Member m : g.members.values()) {
            if (!m.manager && !isOwner(g, m.userId)) {
                out.add(m);
            }
        }
        return out;
    }

    private Map<String, Object> memberRow(Group g, Member m, User viewer) {
        User u = users.get(m.userId);
        Friend f = viewer.friends.get(u.id);
        long now = System.currentTimeMillis();
        return obj("create_time", time(m.joined), "group_id", g.id, "user_id", u.id, "is_administrator", flag(isOwner(g, u.id)),
                "is_manager", flag(m.manager), "portrait", u.portrait, "groupuser_id", m.rowId,
                "group_user_nickname", m.nickname.isEmpty() ? u.name : m.nickname, "id_card", u.idCard, "user_name", u.name,
                "friend_name", f == null ? "" : f.remark, "is_shield", flag(muted(m, now)), "now_time", String.valueOf(now),
                "jinyan_time_start", String.valueOf(m.muteStart), "jinyan_time_end", String.valueOf(m.muteEnd));
    }

    private Map<String, Object> detail(Group g, Member me, User viewer) {
        long now = System.currentTimeMillis();
        List<Object> focus = new ArrayList<>();
        for (Map.Entry<String, Long> e : me.focus.entrySet()) {
            focus.add(obj("create_time", time(e.getValue()), "group_id", g.id, "user_id", viewer.id, "target_user_id", e.getKey(),
                    "groupuserfocus_id", me.rowId + "-" + e.getKey()));
        }
        return obj("group_id", g.id, "group_name", g.name, "group_portrait", g.portrait, "create_time", time(g.created),
                "administrator_id", g.owner, "is_admin", flag(isOwner(g, viewer.id)), "is_manager", flag(me.manager),
                "is_top", viewer.pins.contains("2:" + g.id) ? 1 : 0, "group_type", g.type, "is_all_banned", g.allBanned,
                "is_pingbi", me.pingbi, "groupUserSum", String.valueOf(g.members.size()),
                "myName", me.nickname.isEmpty() ? viewer.name : me.nickname, "joinGroupTime", me.joined,
                "now_time", String.valueOf(now), "jinyan_time_start", String.valueOf(me.muteStart),
                "jinyan_time_end", String.valueOf(me.muteEnd), "focusList", focus);
    }

    private Map<String, Object> allBanned(Req r, int wanted) {
        return inGroup(r, "500", (g, me) -> {
            if (!isAdmin(g, me)) {
                return state501("只有群主和管理员可以设置", g.allBanned);
            }
            if (g.allBanned == wanted) {
                return state501(wanted == 1 ? "已开启全体禁言" : "未开启全体禁言", g.allBanned);
            }
            g.allBanned = wanted;
            return ok();
        });
    }

    private void groupRoutes() {
        auth("api/group/create", r -> {
            if (r.s("group_name").isEmpty()) {
                return err("500", "群名称不能为空");
            }
            Group g = new Group();
            g.id = "g" + (20000 + (++groupSeq));
            g.name = r.s("group_name");
            g.portrait = img(r, r.s("group_portrait"));
            g.type = "1".equals(r.s("group_type")) ? 1 : 2;
            g.owner = r.me.id;
            g.created = System.currentTimeMillis();
            addMember(g, r.me.id, "");
            groups.put(g.id, g);
            final String id = g.id, name = g.name, owner = g.owner;
            chat("createGroup", () -> EMService.createGroup(id, name, owner, new ArrayList<String>()));
            return ok(g.id);
        });
        auth("api/group/detail", r -> inGroup(r, "501", (g, me) -> ok(detail(g, me, r.me))));
        auth("api/group/edit", r -> inGroup(r, "500", (g, me) -> {
            if (!isAdmin(g, me)) {
                return err("500", "只有群主和管理员可以修改群资料");
            }
            if (!r.s("group_name").isEmpty()) {
                g.name = r.s("group_name");
                final String id = g.id, name = g.name;
                chat("setGroupName", () -> EMService.setGroupName(id, name));
            }
            if (!r.s("group_portrait").isEmpty()) {
                g.portrait = img(r, r.s("group_portrait"));
            }
            return ok();
        }));
        auth("api/group/delete", r -> inGroup(r, "500", (g, me) -> {
            if (!isOwner(g, r.me.id)) {
                return err("500", "只有群主可以解散群");
            }
            groups.remove(g.id);
            final String id = g.id;
            chat("destroyGroup", () -> EMService.destroyGroup(id));
            return ok();
        }));
        auth("api/group/chatgroups", r -> inGroup(r, "500", (g, me) -> {
            Member next = g.members.get(r.s("newowner_id"));
            if (!isOwner(g, r.me.id)) {
                return err("500", "只有群主可以转让群");
            }
            if (next == null || next == me) {
                return err("500", "新群主必须是群成员");
            }
            g.owner = next.userId;
            next.manager = false;
            final String id = g.id, owner = next.userId;
            chat("changeGroupOwner", () -> EMService.changeGroupOwner(id, owner));
            return ok();
        }));
        auth("api/group/getNotice", r -> inGroup(r, "500", (g, me) -> {
            Map<String, Object> m = ok();
            m.put("notice", g.notice);
            return m;
        }));
        auth("api/group/submitNotice", r -> inGroup(r, "500", (g, me) -> {
            if (!isAdmin(g, me)) {
                return err("500", "只有群主和管理员可以发布群公告");
            }
            g.notice = r.s("notice");
            return ok();
        }));
        auth("api/group/setAllBanned", r -> allBanned(r, 1));
        auth("api/group/cancelAllBanned", r -> allBanned(r, 0));
        auth("api/group/saveRevokeMessageRecord", r -> inGroup(r, "500", (g, me) -> {
            if (r.s("message_id").isEmpty()) {
                return err("500", "参数错误");
            }
            if (!g.revoked.contains(r.s("message_id"))) {
                g.revoked.add(r.s("message_id"));
            }
            return ok();
        }));
        auth("api/group/getRevokeMessageRecord", r -> {
            List<Object> list = new ArrayList<>();
            for (String id : BackendServer.splitIds(r.s("groupIds"))) {
                Group g = groups.get(id);
                if (g == null || !g.members.containsKey(r.me.id) || g.revoked.isEmpty()) {
                    continue;
                }
                List<Object> rows = new ArrayList<>();
                for (String messageId : g.revoked) {
                    rows.add(obj("message_id", messageId, "group_id", g.id));
                }
                list.add(obj("dataList", rows));
            }
            return ok(list);
        });
    }

    // ----------------------------------------------------------------- group members

    private interface MemberAction {
        Map<String, Object> run(Group g, Member me, Member target);
    }

    /** An owner/admin action on another member named by the given field. */
    private Map<String, Object> onMember(Req r, String field, MemberAction action) {
        return inGroup(r, "500", (g, me) -> {
            Member target = g.members.get(r.s(field));
            if (target == null) {
                return err("500", "该用户不在群中");
            }
            if (!isAdmin(g, me) || isOwner(g, target.userId) || (target.manager && !isOwner(g, r.me.id))) {
                return err("500", "没有权限");
            }
            return action.run(g, me, target);
        });
    }

    private Map<String, Object> focus(Req r, boolean on) {
        return inGroup(r, "500", (g, me) -> {
            String target = r.s("focusUserId");
            boolean now = me.focus.containsKey(target);
            if (!g.members.containsKey(target) || target.equals(r.me.id)) {
                return state501("该用户不在群中", now ? 1 : 0);
            }
            if (now == on) {
                return state501(on ? "已关注该成员" : "未关注该成员", now ? 1 : 0);
            }
            if (on) {
                me.focus.put(target, System.currentTimeMillis());
            } else {
                me.focus.remove(target);
            }
            return ok();
        });
    }

    private Map<String, Object> mute(Req r, long seconds) {
        return onMember(r, "groupUserId", (g, me, target) -> {
            long now = System.currentTimeMillis();
            target.muteStart = seconds > 0 ? now : 0;
            target.muteEnd = seconds > 0 ? now + seconds * 1000L : 0;
            return ok();
        });
    }

    private Map<String, Object> manager(Req r, String field, boolean on) {
        return inGroup(r, "500", (g, me) -> {
            Member target = g.members.get(r.s(field));
            if (!isOwner(g, r.me.id)) {
                return err("500", "只有群主可以设置管理员");
            }
            if (target == null || target == me) {
                return err("500", "该用户不在群中");
            }
            if (target.manager == on) {
                return err("500", on ? "该成员已是管理员" : "该成员不是管理员");
            }
            target.manager = on;
            final String id = g.id, user = target.userId;
            if (on) {
                chat("addGroupAdmin", () -> EMService.addGroupAdmin(id, user));
            } else {
                chat("removeGroupAdmin", () -> EMService.removeGroupAdmin(id, user));
            }
            return ok();
        });
    }

    private List<Object> myGroups(User me, boolean onlyIds) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) {
            Member m = g.members.get(me.id);
            if (m == null) {
                continue;
            }
            list.add(onlyIds ? obj("group_id", g.id, "is_pingbi", m.pingbi)
                    : obj("group_id", g.id, "group_name", g.name, "group_portrait", g.portrait, "group_type", String.valueOf(g.type),
                    "administrator_id", g.owner));
        }
        return list;
    }

    private void memberRoutes() {
        auth("api/groupUser/addBatch", r -> inGroup(r, "500", (g, me) -> {
            List<String> added = new ArrayList<>();
            for (String id : BackendServer.splitIds(r.s("group_user_ids"))) {
                if (users.containsKey(id) && !g.members.containsKey(id)) {
                    addMember(g, id, r.me.id);
                    added.add(id);
                }
            }
            if (added.isEmpty()) {
                return err("500", "没有可添加的成员");
            }
            final String gid = g.id;
            chat("addGroupMembers", () -> EMService.addGroupMembers(gid, added));
            return ok();
        }));
        auth("api/groupUser/addOneLinshi", r -> {
            Group g = groups.get(r.s("group_id"));
            if (g == null) {
                return err("500", "该群不存在");
            }
            if (g.members.containsKey(r.me.id)) {
                return ok();
            }
            addMember(g, r.me.id, "");
            final String gid = g.id;
            final List<String> one = Collections.singletonList(r.me.id);
            chat("addGroupMembers", () -> EMService.addGroupMembers(gid, one));
            return ok();
        });
        auth("api/groupUser/groupUserList", r -> inGroup(r, "500", (g, me) -> {
            List<Object> rows = new ArrayList<>();
            for (Member m : ordered(g)) {
                rows.add(memberRow(g, m, r.me));
            }
            return ok(page(rows, r.s("pageIndex")));
        }));
        auth("api/groupUser/getOneGroupUserInfo", r -> inGroup(r, "500", (g, me) -> {
            Member m = g.members.get(r.s("target_user_id"));
            if (m == null) {
                return err("500", "该用户不在群中");
            }
            User u = users.get(m.userId);
            User inviter = users.get(m.inviter);
            Map<String, Object> row = memberRow(g, m, r.me);
            row.put("inv_name", inviter == null ? "" : inviter.name);
            row.put("is_friend", r.me.friends.containsKey(u.id) ? 1 : 0);
            for (int i = 0; i < ADD_WAYS.length; i++) {
                row.put(ADD_WAYS[i], u.addWays[i]);
            }
            return ok(row);
        }));
        auth("api/groupUser/exit", r -> inGroup(r, "500", (g, me) -> {
            if (isOwner(g, r.me.id)) {
                return err("500", "群主不能退出群,请先转让群主或解散群");
            }
            dropMember(g, r.me.id);
            final String gid = g.id;
            final List<String> one = Collections.singletonList(r.me.id);
            chat("removeGroupMembers", () -> EMService.removeGroupMembers(gid, one));
            return ok();
        }));
        auth("api/groupUser/removeBatch", r -> inGroup(r, "500", (g, me) -> {
            if (!isAdmin(g, me)) {
                return err("500", "没有权限");
            }
            List<String> removed = new ArrayList<>();
            for (String id : BackendServer.splitIds(r.s("group_user_ids"))) {
                Member m = g.members.get(id);
                if (m != null && !isOwner(g, id) && !id.equals(r.me.id) && (!m.manager || isOwner(g, r.me.id))) {
                    dropMember(g, id);
                    removed.add(id);
                }
            }
            if (removed.isEmpty()) {
                return err("500", "没有可移除的成员");
            }
            final String gid = g.id;
            chat("removeGroupMembers", () -> EMService.removeGroupMembers(gid, removed));
            return ok();
        }));
        auth("api/groupUser/getMyGroup", r -> ok(myGroups(r.me, false)));
        auth("api/groupUser/getMyGroupOnlyGroupId", r -> ok(myGroups(r.me, true)));
        auth("api/groupUser/getMyGroupForZhuanfa", r -> {
            List<Object> list = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Group g : groups.values()) {
                Member m = g.members.get(r.me.id);
                if (m != null) {
                    list.add(obj("group_id", g.id, "user_id", r.me.id, "is_administrator", isOwner(g, r.me.id) ? 1 : 0,
                            "is_manager", m.manager ? 1 : 0, "is_all_banned", g.allBanned, "is_shield", muted(m, now) ? 1 : 0,
                            "is_pingbi", m.pingbi, "now_time", String.valueOf(now), "jinyan_time_start", String.valueOf(m.muteStart),
                            "jinyan_time_end", String.valueOf(m.muteEnd), "create_time", time(m.joined), "inv_id", m.inviter,
                            "groupuser_id", m.rowId, "group_user_nickname", m.nickname));
                }
            }
            return ok(list);
        });
        auth("api/groupUser/editNickName", r -> inGroup(r, "500", (g, me) -> {
            me.nickname = r.s("nickname");
            return ok();
        }));
        auth("api/groupUser/editNormalNickName", r -> inGroup(r, "500", (g, me) -> {
            Member target = g.members.get(r.s("target_user_id"));
            if (target == null) {
                return err("500", "该用户不在群中");
            }
            if (!isAdmin(g, me) && target != me) {
                return err("500", "没有权限");
            }
            target.nickname = r.s("nickname");
            return ok();
        }));
        auth("api/groupUser/addManager", r -> manager(r, "newManager_id", true));
        auth("api/groupUser/delManager", r -> manager(r, "oldManager_id", false));
        auth("api/groupUser/setFocus", r -> focus(r, true));
        auth("api/groupUser/cancelFocus", r -> focus(r, false));
        auth("api/groupUser/setShieldSingleTime", r -> {
            long seconds;
            try {
                seconds = Long.parseLong(r.s("jinyan_time"));
            } catch (NumberFormatException e) {
                seconds = 0;
            }
            return seconds <= 0 ? err("500", "禁言时间错误") : mute(r, seconds);
        });
        auth("api/groupUser/cancelShieldSingleTime", r -> mute(r, 0));
        auth("api/groupUser/setShieldSingle", r -> mute(r, 100L * 365 * 24 * 3600));
        auth("api/groupUser/cancelShieldSingle", r -> mute(r, 0));
        auth("api/groupUser/setPingbi", r -> inGroup(r, "500", (g, me) -> {
            me.pingbi = 1;
            return ok();
        }));
        auth("api/groupUser/cancelPingbi", r -> inGroup(r, "500", (g, me) -> {
            me.pingbi = 0;
            return ok();
        }));
    }

    // ----------------------------------------------------------------- stickers, common, reports

    private void miscRoutes() {
        auth("api/phiz/list", r -> ok(new ArrayList<>(r.me.phiz)));
        auth("api/phiz/save", r -> {
            if (r.s("phiz_name").isEmpty()) {
                return err("500", "表情不能为空");
            }
            String url = img(r, r.s("phiz_name"));
            Upload up = url.startsWith(r.base + FILES) ? files.get(url.substring((r.base + FILES).length())) : null;
            Map<String, Object> phiz = obj("phiz_id", String.valueOf(++seq), "phiz_url", url,
                    "phiz_size", up == null ? "" : String.valueOf(up.data.length));
            r.me.phiz.add(phiz);
            return ok(phiz);
        });
        auth("api/phiz/delBatch", r -> {
            List<String> ids = BackendServer.splitIds(r.s("phiz_ids"));
            for (Iterator<Map<String, Object>> it = r.me.phiz.iterator(); it.hasNext(); ) {
                if (ids.contains(String.valueOf(it.next().get("phiz_id")))) {
                    it.remove();
                }
            }
            return ok();
        });
        open("api/common/time", r -> ok(String.valueOf(System.currentTimeMillis())));
        open("api/common/getVersion", r -> ok(obj("android_code", androidCode)));
        open("api/common/advertQuery", r -> {
            List<Object> list = new ArrayList<>();
            for (String url : adverts) {
                list.add(obj("picture_url", url));
            }
            return ok(list);
        });
        open("api/common/upload", r -> {
            for (String value : r.p.values()) {
                if (value.startsWith(r.base + FILES)) {
                    return ok(value);
                }
            }
            return err("500", "没有上传文件");
        });
        auth("api/common/heartbeat", r -> ok());
        auth("api/common/getOnlineUserId", r -> {
            List<Object> list = new ArrayList<>();
            for (String id : BackendServer.splitIds(r.s("userIds"))) {
                if (online(id)) {
                    list.add(obj("id", id));
                }
            }
            return ok(list);
        });
        auth("api/inform/create", r -> {
            if (r.s("by_inform_id").isEmpty()) {
                return err("500", "举报对象不能为空");
            }
            if (r.s("information").isEmpty() && r.s("other_information").isEmpty()) {
                return err("500", "请选择举报原因");
            }
            Map<String, Object> report = obj("user_id", r.me.id, "by_inform_id", r.s("by_inform_id"), "inform_type", r.s("inform_type"),
                    "information", r.s("information"), "other_information", r.s("other_information"),
                    "create_time", time(System.currentTimeMillis()));
            reports.add(report);
            BackendServer.log("report " + report);
            return ok();
        });
    }
}
