/*
 * Stand-in for the store platform's server (the backend behind api.store.example, web.shop.example,
 * web.store.example, web.store-service.example and web.example), which can't be had. JDK only.
 * It listens on 127.0.0.1 and the app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort),
 * so requests are routed by path, compared without case, whatever the host. Its data lives in memory,
 * loaded at start from the file named by -Dplatform.data (default stubs/server/data.json, relative to
 * the working directory; times there are "Ago": days before the start); every reply is computed from
 * that data and the request. Verification codes are "sent" by writing them to standard output (the
 * SMS gateway's stand-in).
 * Run alone: java stubs/server/java/platform/PlatformServer.java [port] [data file]
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class PlatformServer {
    private static final long DAY = 86400000L;
    private final HttpServer http;
    private final Map<String, Object> db;
    private final Map<String, String> codes = new HashMap<>();    // mobile|purpose -> code
    private final Map<String, String> lastCode = new HashMap<>(); // mobile -> last code sent
    private final Map<String, byte[]> files = new HashMap<>();    // lower-case path -> content
    private final Map<String, String> uploadedBy = new HashMap<>(); // lower-case path -> MemberId of the upload
    private final Map<String, Map<String, Object>> pendingAuth = new HashMap<>(); // MemberId -> authentication of a store not yet created
    private final Random random = new Random();
    private int uploads;

    private PlatformServer(int port, File data) throws IOException {
        db = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        for (Object table : db.values()) {
            if (table instanceof List) {
                for (Object r : (List<Object>) table) {
                    Object ago = ((Map<String, Object>) r).remove("Ago");
                    if (ago != null) ((Map<String, Object>) r).put("Time", now - (long) (((Number) ago).doubleValue() * DAY));
                }
            }
        }
        images(db);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static PlatformServer start(int port) {
        try {
            return new PlatformServer(port, new File(System.getProperty("platform.data", "stubs/server/data.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        if (args.length > 1) System.setProperty("platform.data", args[1]);
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Platform server stand-in on 127.0.0.1:" + server.port());
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public synchronized String codeSentTo(String mobile) { return lastCode.get(mobile); }

    public synchronized void setAppVersion(String version, boolean force) {
        Map<String, Object> app = (Map<String, Object>) db.get("app");
        app.put("AppVersion", version);
        app.put("ForceUpdate", force);
    }

    public synchronized String orderStatus(String orderId) {
        Map<String, Object> o = find("orders", "Id", orderId);
        return o == null ? null : str(o, "Status");
    }

    public synchronized double balance(String memberId) { return num(find("members", "Id", memberId), "Balance"); }

    public synchronized Map<String, Object> store(String userId) { return copy(find("stores", "UserId", userId)); }

    public synchronized Map<String, Object> member(String name) { return copy(find("members", "Name", name)); }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getPath();
        String path = (raw == null ? "" : raw).toLowerCase(Locale.ROOT).replaceAll("/+$", "");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Map<String, String> q = params(ex);
            Object r;
            synchronized (this) {
                r = route(path, q);
            }
            if (r == null) {
                status = 404;
                type = "text/plain";
                out = "Not Found".getBytes(StandardCharsets.UTF_8);
            } else if (r instanceof byte[]) {
                out = (byte[]) r;
                type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
            } else {
                String text = r instanceof String ? (String) r : Json.write(r);
                if (text.startsWith("<")) type = "text/html; charset=utf-8";
                out = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Query, form and JSON-body parameters in one map; names without case, as the platform binds them. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        form(q, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.parse(body)).entrySet()) {
                q.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        } else {
            form(q, body);
        }
        return q;
    }

    private static void form(Map<String, String> q, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private Object route(String p, Map<String, String> q) {
        switch (p) {
            case "/account/login": return login(q);
            case "/account/postsendcodetomobile": return sendCode(q);
            case "/account/register": return register(q);
            case "/account/findpassword": return findPassword(q);
            case "/app/getappvision": return new LinkedHashMap<>((Map<String, Object>) db.get("app"));
            case "/business/getstoreorder": return storeOrders(q);
            case "/business/updateorderstatus": return updateOrderStatus(q);
            case "/api/businessapi/getstoreinfo": return storeInfo(param(q, "userId"));
            case "/business/getbuinessrange": return districts(param(q, "address"));
            case "/business/poststoreedit": return storeEdit(q);
            case "/business/storeauth": return storeAuth(q);
            case "/api/uploadapi/postuploadfile": return upload(q);
            case "/home/customerpagedata": return customers(q);
            case "/finance/withdrawcashdetail": return withdraw(q);
            case "/business/getuserwdetails": return cashBackSummary(param(q, "userId"));
            case "/business/getbackhistorybyuserid": return list(rows("cashback", "UserId", param(q, "userId")), q, "CreateTime");
            case "/business/getwcoinhistorybyuserid": return list(rows("wcoins", "UserId", param(q, "userId")), q, "CreateTime");
            case "/api/member/getuserrealnameauth": return orNull(copy(find("realNameAuth", "UserId", param(q, "userId"))));
            case "/api/member/postadduserrealnameauth": return realNameAuth(q);
            case "/news/index": return helpPage();
            case "/account/logout": return html("退出登录", "<p>您已退出登录</p>");
        }
        int cut = p.lastIndexOf('/');
        String arg = p.substring(cut + 1);
        switch (p.substring(0, Math.max(cut, 0))) {
            case "/account/getaccount": return orNull(memberView(find("members", "Id", arg)));
            case "/api/newsapi/getnewslist": return list(rows("news", "Category", arg), q, "PublishTime");
            case "/home/discoverpagedata": return list(rows("discover", "Category", arg), q, "PublishTime");
            case "/finance/indexpage": return finance(arg, q);
            case "/news/detail": return newsPage(arg);
            case "/account/memberaccount": return accountPage(arg);
        }
        return files.get(p);
    }

    // ---- members ----

    private Object login(Map<String, String> q) {
        Map<String, Object> m = find("members", "Name", param(q, "Name"));
        if (m == null || !str(m, "Password").equals(param(q, "Password"))) return obj("Suc", false, "Msg", "用户名或密码错误", "Model", null);
        return obj("Suc", true, "Msg", "登录成功", "Model", memberView(m));
    }

    private Object sendCode(Map<String, String> q) {
        String mobile = param(q, "Entryway"), purpose = param(q, "Type");
        boolean known = find("members", "Name", mobile) != null;
        if (!mobile.matches("1\\d{10}")) return msg(false, "手机号码格式不正确");
        if ("1".equals(purpose) && known) return msg(false, "该手机号已注册");
        if ("4".equals(purpose) && !known) return msg(false, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + purpose, code);
        lastCode.put(mobile, code);
        System.out.println("[SMS] to " + mobile + " (purpose " + purpose + "): verification code " + code);
        return msg(true, "验证码已发送");
    }

    /** True, and the code is used up, when it is the one last sent to that mobile for that purpose. */
    private boolean useCode(String mobile, String purpose, String code) {
        return !code.isEmpty() && codes.remove(mobile + "|" + purpose, code);
    }

    private Object register(Map<String, String> q) {
        String name = param(q, "Name"), password = param(q, "Password"), role = param(q, "Role");
        String error = find("members", "Name", name) != null ? "该手机号已注册"
                : password.isEmpty() ? "密码不能为空"
                : !((Map<String, Object>) db.get("roles")).containsKey(role) ? "角色不存在"
                : !useCode(name, "1", param(q, "Code")) ? "验证码错误" : null;
        if (error != null) return obj("Suc", false, "Msg", error, "Model", null);
        Map<String, Object> m = obj("Id", nextId("members"), "Name", name, "Password", password, "Role", Long.valueOf(role),
                "Status", 0L, "Remark", "", "Balance", 0.0);
        table("members").add(m);
        return obj("Suc", true, "Msg", "注册成功", "Model", memberView(m));
    }

    private Object findPassword(Map<String, String> q) {
        String name = param(q, "Name"), password = param(q, "Password");
        Map<String, Object> m = find("members", "Name", name);
        if (m == null) return msg(false, "该手机号未注册");
        if (password.isEmpty()) return msg(false, "密码不能为空");
        if (!useCode(name, "4", param(q, "Code"))) return msg(false, "验证码错误");
        m.put("Password", password);
        return msg(true, "密码重置成功");
    }

    private Map<String, Object> memberView(Map<String, Object> m) {
        if (m == null) return null;
        return obj("Id", m.get("Id"), "Name", m.get("Name"), "Mobile", m.get("Name"), "Role", m.get("Role"),
                "RoleTag", str((Map<String, Object>) db.get("roles"), str(m, "Role")), "Status", m.get("Status"),
                "Remark", m.get("Remark"), "Balance", m.get("Balance"));
    }

    // ---- orders, customers ----

    private Object storeOrders(Map<String, String> q) {
        Map<String, Object> store = find("stores", "UserId", param(q, "userid"));
        List<Object> page = list(store == null ? new ArrayList<Map<String, Object>>() : rows("orders", "StoreId", str(store, "Id")), q, null);
        for (Object o : page) {
            Map<String, Object> order = (Map<String, Object>) o;
            order.put("CreateDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date((Long) order.remove("Time"))));
            order.put("StatusTag", str((Map<String, Object>) db.get("orderStatus"), str(order, "Status")));
            order.put("PayWayTag", str((Map<String, Object>) db.get("payWays"), str(order, "PayWay")));
            order.put("StoreName", store.get("StoreName"));
        }
        return page;
    }

    private Object updateOrderStatus(Map<String, String> q) {
        Map<String, Object> order = find("orders", "Id", param(q, "id"));
        String status = param(q, "status");
        if (order == null) return msg(false, "订单不存在");
        if (!((Map<String, Object>) db.get("orderStatus")).containsKey(status)) return msg(false, "订单状态不正确");
        if ("3".equals(status) && !"2".equals(str(order, "Status"))) return msg(false, "该订单不是待确认订单");
        order.put("Status", Long.valueOf(status));
        return msg(true, "订单状态已更新");
    }

    /** The store's customers; visit count and last visit come from their paid orders at the store. */
    private Object customers(Map<String, String> q) {
        String storeId = param(q, "storeId");
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> c : rows("customers", "StoreId", storeId)) {
            long times = 0, last = (Long) c.get("Time");
            for (Map<String, Object> o : rows("orders", "StoreId", storeId)) {
                if (str(c, "Name").equals(str(o, "Mobile")) && num(o, "Status") >= 2) {
                    times++;
                    last = Math.max(last, (Long) o.get("Time"));
                }
            }
            result.add(obj("Id", c.get("Id"), "Name", c.get("Name"), "Nickname", c.get("Nickname"), "HeadImg", c.get("HeadImg"),
                    "Balance", c.get("Balance"), "ConsumptionTimes", times, "Time", last));
        }
        return list(result, q, "CreateTime");
    }

    // ---- store ----

    private Object storeInfo(String userId) {
        Map<String, Object> store = copy(find("stores", "UserId", userId));
        if (store == null) return "null";
        store.put("BusinessName", str(find("districts", "BusinessId", str(store, "BusinessId")), "Name"));
        return store;
    }

    private Object districts(String address) {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> d : table("districts")) {
            if (!address.isEmpty() && address.contains(str(d, "Area"))) result.add(obj("BusinessId", d.get("BusinessId"), "Name", d.get("Name")));
        }
        return obj("business", result);
    }

    /** "1" when the member's store is created or changed, "0" when refused. */
    private Object storeEdit(Map<String, String> q) {
        String userId = param(q, "UserId"), id = param(q, "Id");
        Map<String, Object> member = find("members", "Id", userId), store = find("stores", "UserId", userId);
        if (member == null || !"2".equals(str(member, "Role")) || param(q, "StoreName").isEmpty()
                || find("districts", "BusinessId", param(q, "BusinessId")) == null
                || !id.isEmpty() && (store == null || !id.equals(str(store, "Id")))) return "0";
        Map<String, Object> numbers;
        try {
            numbers = obj("StoreType", Long.valueOf(param(q, "StoreType")), "Discount", Long.valueOf(param(q, "Discount")),
                    "Lati", finite(Double.parseDouble(param(q, "Lati"))), "Long", finite(Double.parseDouble(param(q, "Long"))));
        } catch (NumberFormatException e) {
            return "0";
        }
        if (store == null) {
            store = obj("Id", nextId("stores"), "UserId", userId, "Status", "0", "IsAuth", "", "RealName", "", "IDNo", "",
                    "BusinessLicense", "", "Star", 0L, "CommentNumber", 0L, "Details", "",
                    "CreateDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
            table("stores").add(store);
            Map<String, Object> auth = pendingAuth.remove(userId);
            if (auth != null) store.putAll(auth);
        }
        for (String k : new String[]{"StoreName", "BusinessId", "Start", "Stop", "Mobile", "AreaCode", "AreaName", "Address", "ImgUrl"}) {
            store.put(k, param(q, k));
        }
        store.putAll(numbers);
        return "1";
    }

    /** For a store not yet created, the authentication is kept for the member who uploaded the licence. */
    private Object storeAuth(Map<String, String> q) {
        Map<String, Object> store = find("stores", "Id", param(q, "Id"));
        String owner = uploadedBy.get(key(param(q, "BusinessLicense")));
        if (store == null && (owner == null || find("stores", "UserId", owner) != null)) return msg(false, "店铺不存在，请先提交店铺信息");
        Map<String, Object> auth = obj("IsAuth", 0L);
        for (String k : new String[]{"RealName", "IDNo", "BusinessLicense"}) {
            if (param(q, k).isEmpty()) return msg(false, "认证资料不完整");
            auth.put(k, param(q, k));
        }
        if (store == null) pendingAuth.put(owner, auth);
        else store.putAll(auth);
        return msg(true, "认证资料已提交，请等待审核");
    }

    private Object upload(Map<String, String> q) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(param(q, "FileData"));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (data.length == 0) return obj("succ", false, "msg", "文件内容为空", "Model", null);
        String name = param(q, "FileName").replaceAll("[^\\w.-]", "_");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        String path = "Upload/" + ("0".equals(param(q, "Source")) ? "Store/" : "File/")
                + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + (++uploads) + ext;
        files.put(key(path), data);
        if (!param(q, "MemberId").isEmpty()) uploadedBy.put(key(path), param(q, "MemberId"));
        return obj("succ", true, "msg", "上传成功", "Model", obj("FileName", name, "FilePath", path, "FileSize", (long) data.length));
    }

    // ---- money ----

    private Object finance(String memberId, Map<String, String> q) {
        Map<String, Object> m = find("members", "Id", memberId);
        if (m == null) return "null";
        return obj("Balance", m.get("Balance"), "Model", list(rows("finance", "MemberId", memberId), q, "CreateTime"));
    }

    private Object withdraw(Map<String, String> q) {
        Map<String, Object> m = find("members", "Id", param(q, "MemberId"));
        double amount;
        try {
            amount = Double.parseDouble(param(q, "Quota"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        String bank = param(q, "BankName"), account = param(q, "BankAcount");
        if (m == null) return msg(false, "用户不存在");
        if (!(amount > 0)) return msg(false, "提现金额不正确");
        if (bank.isEmpty() || account.isEmpty() || param(q, "Holders").isEmpty()) return msg(false, "收款信息不完整");
        if (amount > num(m, "Balance")) return msg(false, "余额不足");
        m.put("Balance", round(num(m, "Balance") - amount));
        table("finance").add(obj("Id", nextId("finance"), "MemberId", m.get("Id"), "Quota", -round(amount),
                "Remarks", "提现至" + bank + "(尾号" + account.substring(Math.max(0, account.length() - 4)) + ")",
                "Time", System.currentTimeMillis()));
        return msg(true, "提现申请已提交");
    }

    /**
     * The cash-back summary under the keys SalesReturnActivity1 reads: platform totals (yesterday's
     * returns, W-coins, all returns), the member's progress to the next W-coin (confirmed takings of
     * the store modulo coinThreshold) and the member's own yesterday's / remaining / total returns and
     * W-coins held (each W-coin returns at most coinReturnCap).
     */
    private Object cashBackSummary(String userId) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        c.add(Calendar.DATE, -1);
        long yesterday = c.getTimeInMillis();
        double allYesterday = 0, all = 0, allCoins = 0, mineYesterday = 0, mine = 0, coins = 0, takings = 0;
        for (Map<String, Object> r : table("cashback")) {
            double amount = num(r, "BackMoney"), t = num(r, "Time");
            boolean y = t >= yesterday && t < today, own = userId.equals(str(r, "UserId"));
            all += amount;
            allYesterday += y ? amount : 0;
            mine += own ? amount : 0;
            mineYesterday += own && y ? amount : 0;
        }
        for (Map<String, Object> r : table("wcoins")) {
            allCoins += num(r, "Amount");
            coins += userId.equals(str(r, "UserId")) ? num(r, "Amount") : 0;
        }
        Map<String, Object> store = find("stores", "UserId", userId);
        for (Map<String, Object> o : store == null ? new ArrayList<Map<String, Object>>() : rows("orders", "StoreId", str(store, "Id"))) {
            takings += num(o, "Status") >= 3 ? num(o, "Pay") : 0;
        }
        return obj("\u6628\u65e5\u5927\u76d8\u603b\u8fd4\u8fd8", round(allYesterday),
                "\u7cfb\u7edf\u603bW\u5e01", (long) allCoins,
                "\u7cfb\u7edf\u5df2\u8fd4\u8fd8", round(all),
                "\u518d\u6d88\u8d39", round(takings % num(db, "coinThreshold")),
                "\u6628\u65e5\u83b7\u5f97\u56de\u8fd4", round(mineYesterday),
                "\u5269\u4f59\u53ef\u8fd4\u56de", round(Math.max(0, coins * num(db, "coinReturnCap") - mine)),
                "\u6301\u6709W\u5e01", (long) coins,
                "\u603b\u83b7\u5f97\u56de\u8fd4", round(mine));
    }

    private Object realNameAuth(Map<String, String> q) {
        String userId = param(q, "UserId");
        if (find("members", "Id", userId) == null) return msg(false, "用户不存在");
        Map<String, Object> record = obj("UserId", userId);
        for (String k : new String[]{"RealName", "IdNo", "BankAccount", "BankName", "Subbranch"}) {
            if (param(q, k).isEmpty()) return msg(false, "认证资料不完整");
            record.put(k, param(q, k));
        }
        Map<String, Object> old = find("realNameAuth", "UserId", userId);
        if (old != null && !"-1".equals(str(old, "Status"))) {
            return msg(false, "0".equals(str(old, "Status")) ? "实名认证审核中，请勿重复提交" : "已通过实名认证");
        }
        table("realNameAuth").remove(old);
        record.put("Status", 0L);
        record.put("Remark", "");
        table("realNameAuth").add(record);
        return msg(true, "提交成功，请等待审核");
    }

    // ---- web pages ----

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private Object newsPage(String id) {
        Map<String, Object> n = find("news", "Id", id);
        if (n == null) return null;
        return html(str(n, "Title"), "<h3>" + str(n, "Title") + "</h3><p>"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date((Long) n.get("Time"))) + "</p>" + str(n, "Content"));
    }

    private Object helpPage() {
        StringBuilder b = new StringBuilder("<h3>帮助中心</h3><ul>");
        for (Map<String, Object> n : rows("news", "Category", str(db, "helpCategory"))) {
            b.append("<li><a href=\"/News/Detail/").append(str(n, "Id")).append("\">").append(str(n, "Title")).append("</a></li>");
        }
        return html("帮助中心", b.append("</ul>").toString());
    }

    private Object accountPage(String memberId) {
        Map<String, Object> m = memberView(find("members", "Id", memberId));
        if (m == null) return null;
        return html("账户管理", "<p>账号：" + str(m, "Name") + "</p><p>角色：" + str(m, "RoleTag") + "</p><p>余额："
                + str(m, "Balance") + "</p><p><a href=\"/Account/LogOut\">退出登录</a></p>");
    }

    // ---- files ----

    private static String key(String path) { return ("/" + path).replaceAll("^/+", "/").toLowerCase(Locale.ROOT); }

    /** Every image path the data names is served as a small solid placeholder picture. */
    private void images(Object v) throws IOException {
        if (v instanceof Map) {
            for (Object o : ((Map<String, Object>) v).values()) images(o);
        } else if (v instanceof List) {
            for (Object o : (List<Object>) v) images(o);
        } else if (v instanceof String) {
            for (String path : ((String) v).split("\\|")) {
                if (!path.matches("(?i)[\\w/.-]+\\.(jpe?g|png)")) continue;
                BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
                for (int y = 0; y < 90; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, path.toLowerCase(Locale.ROOT).endsWith(".png") ? "png" : "jpg", out);
                files.put(key(path), out.toByteArray());
            }
        }
    }

    // ---- data helpers ----

    private List<Map<String, Object>> table(String name) { return (List<Map<String, Object>>) db.get(name); }

    private Map<String, Object> find(String table, String k, String value) {
        for (Map<String, Object> r : table(table)) if (str(r, k).equals(value)) return r;
        return null;
    }

    private List<Map<String, Object>> rows(String table, String k, String value) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> r : table(table)) if (str(r, k).equalsIgnoreCase(value)) result.add(r);
        return result;
    }

    /**
     * Newest first, one page of copies (page or pageIndex from 1, pageSize default 10), each record's
     * Time written under timeKey as a .NET date; timeKey null keeps Time as it is.
     */
    private static List<Object> list(List<Map<String, Object>> rows, Map<String, String> q, String timeKey) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> Long.compare((Long) b.get("Time"), (Long) a.get("Time")));
        int page = Math.max(1, toInt(param(q, "page").isEmpty() ? param(q, "pageIndex") : param(q, "page"), 1));
        int size = Math.max(1, toInt(param(q, "pageSize"), 10));
        List<Object> result = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(sorted.size(), page * size); i++) {
            Map<String, Object> r = copy(sorted.get(i));
            if (timeKey != null) r.put(timeKey, "/Date(" + r.remove("Time") + ")/");
            result.add(r);
        }
        return result;
    }

    private String nextId(String table) {
        long max = 0;
        for (Map<String, Object> r : table(table)) max = Math.max(max, toInt(str(r, "Id"), 0));
        return String.valueOf(max + 1);
    }

    private static Map<String, Object> copy(Map<String, Object> m) { return m == null ? null : new LinkedHashMap<>(m); }

    private static Object orNull(Object v) { return v == null ? "null" : v; }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> msg(boolean ok, String text) { return obj("succ", ok, "msg", text); }

    private static String param(Map<String, String> q, String k) {
        String v = q.get(k);
        return v == null ? "" : v.trim();
    }

    private static String str(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    private static double num(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double round(double d) { return Math.round(d * 100) / 100.0; }

    private static double finite(double d) { return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d; }

    /** A small JSON reader and writer (objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double). */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.space();
            if (j.i != s.length()) throw new IllegalArgumentException("JSON: unexpected text at " + j.i);
            return v;
        }

        private void space() { while (i < s.length() && s.charAt(i) <= ' ') i++; }

        private void expect(char c) {
            space();
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + i);
            i++;
        }

        private boolean next(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private Object value() {
            space();
            if (next('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (next('}')) return m;
                do {
                    space();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (next(','));
                expect('}');
                return m;
            }
            if (next('[')) {
                List<Object> l = new ArrayList<>();
                if (next(']')) return l;
                do l.add(value()); while (next(','));
                expect(']');
                return l;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON: value expected at " + start);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                c = s.charAt(i++);
                int at = "bfnrt".indexOf(c);
                if (at >= 0) {
                    b.append("\b\f\n\r\t".charAt(at));
                } else if (c == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }

        /** Non-ASCII text is written as escapes, so replies are plain ASCII. */
        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map) {
                b.append('{');
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    if (b.charAt(b.length() - 1) != '{') b.append(',');
                    quote(b, e.getKey());
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                for (Object o : (Collection<Object>) v) {
                    if (b.charAt(b.length() - 1) != '[') b.append(',');
                    write(b, o);
                }
                b.append(']');
            } else if (v == null || v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(b, v.toString());
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
