/*
 * Stand-in for the app's backend at Constant.IP, which can't be had here. A MockWebServer on
 * 127.0.0.1 answers the app's calls from in-memory state (companies, users, captcha keys, SMS codes,
 * tokens, notices, news, files). The public methods below do what the real back office does
 * elsewhere: creating an account, auditing a company, sending (logging) an SMS, publishing a notice
 * or a news item, hosting a file. Built for the tests and the start command only, not into the app.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * MockWebServer hands every request to dispatch. Dispatch and every public back-office method
 * synchronize on this instance, so the server thread and the test thread never change the plain
 * HashMaps at the same time. Records are live JSONObjects that are stored once and returned as
 * they are, so a caller's put shows up in later responses.
 */
public class StubBackend extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private final Random random = new Random();
    /**
     * Keyed by the internal id "c<n>". The company number customers type is a separate field, so
     * lookups by number scan the values.
     */
    private final Map<String, JSONObject> companies = new HashMap<>();
    /**
     * Keyed by "u<n>". addCompany gives the admin user the same n as its company.
     */
    private final Map<String, JSONObject> users = new HashMap<>();
    /**
     * Each key comes from one /index page and is removed on first use by phoneCaptcha or token, so
     * a key works once.
     */
    private final Set<String> captchaKeys = new HashSet<>();
    /** phone + "/" + useType -> SMS code */
    private final Map<String, String> smsCodes = new HashMap<>();
    /**
     * Phone -> text of the most recent message, overwritten on each send and read by sms().
     */
    private final Map<String, String> lastSms = new HashMap<>();
    /** token -> user id */
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * Newest first, because publishNotice inserts at index 0.
     */
    private final List<JSONObject> notices = new ArrayList<>();
    private final List<JSONObject> news = new ArrayList<>();
    /**
     * Keyed by the name that follows "/files/" in the address.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    /**
     * One counter shared by companies and news, so their numbers interleave: addCompany then
     * publishNews gives c1/100001, then n2.
     */
    private int seq;

    /** Starts on a free port of 127.0.0.1 and returns the address to use as Constant.IP. */
    public String start() throws IOException {
        // Lets only warnings from MockWebServer's own logger through.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        // Set before starting, so no request reaches the server's default queue dispatcher.
        server.setDispatcher(this);
        // Port 0 lets the system pick a free port, and url() reads the one actually bound.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    // ---- back office ----

    /** A company with its admin user; returns the company number. */
    public synchronized String addCompany(String name, String phone, String password) {
        JSONObject company = new JSONObject();
        // Pre-increment, so the first company gets id "c1", number "100001" and admin user "u1".
        company.put("id", "c" + ++seq);
        company.put("companyNo", String.valueOf(100000 + seq));
        company.put("name", name);
        // Stays 0 until audit() sets 1.
        company.put("auditStatus", 0);
        company.put("singleReminder", 0);
        companies.put(company.getString("id"), company);
        JSONObject user = new JSONObject();
        user.put("id", "u" + seq);
        // Duplicate phones are not checked. user(phone) then returns whichever match the HashMap
        // iteration reaches first.
        user.put("phone", phone);
        user.put("password", password);
        user.put("companyId", company.getString("id"));
        user.put("admin", true);
        users.put(user.getString("id"), user);
        return company.getString("companyNo");
    }

    /** The live record: name, creditCode, address, auditStatus, singleReminder and the done parts scope, propaganda, solution. */
    public synchronized JSONObject company(String companyNo) {
        // Linear scan, because the map is keyed by id and not by number. Gives null when nothing
        // matches.
        for (JSONObject company : companies.values()) {
            if (companyNo.equals(company.getString("companyNo"))) {
                return company;
            }
        }
        return null;
    }

    /** The live record: phone, password, realname, gender, headPortraitUrl, admin, linkMan, stopped. */
    public synchronized JSONObject user(String phone) {
        for (JSONObject user : users.values()) {
            // Matches the current phone field, so after changePhone a lookup needs the new number.
            if (phone.equals(user.getString("phone"))) {
                return user;
            }
        }
        return null;
    }

    public synchronized void audit(String companyNo) {
        // An unknown number makes company() return null, so this throws NullPointerException.
        company(companyNo).put("auditStatus", 1);
    }

    /** The last SMS sent to the phone. */
    public synchronized String sms(String phone) {
        // Null if nothing was sent to that phone.
        return lastSms.get(phone);
    }

    /** Each request served so far, as "METHOD /path". */
    public synchronized List<String> requests() {
        // A copy, so the caller's list does not grow as the server thread logs more requests.
        return new ArrayList<>(requests);
    }

    /** Returns the live record: noticeTypeLabel, content, releaseStatus. */
    public synchronized JSONObject publishNotice(String label, String content, boolean released) {
        JSONObject notice = new JSONObject();
        notice.put("noticeTypeLabel", label);
        notice.put("content", content);
        notice.put("releaseStatus", released ? "HAVE_RELEASE" : "NOT_RELEASE");
        // Inserting at index 0 makes /api/supplier/notice list the newest notice first.
        notices.add(0, notice);
        return notice;
    }

    /** Returns the news item's id. */
    public synchronized String publishNews(String title, boolean released) {
        JSONObject item = new JSONObject();
        // Draws from the same counter as companies.
        item.put("id", "n" + ++seq);
        item.put("title", title);
        item.put("releaseStatus", released ? "HAVE_RELEASE" : "NOT_RELEASE");
        news.add(0, item);
        return item.getString("id");
    }

    /** Returns the file's address. */
    public synchronized String putFile(String name, byte[] content) {
        files.put(name, content);
        // The address includes the current port, so it only resolves while this server runs.
        // Putting the same name again replaces the content.
        return url() + "/files/" + name;
    }

    private void sendSms(String phone, String text) {
        lastSms.put(phone, text);
        // Only logged and printed; nothing leaves the process.
        System.out.println("[SMS to " + phone + "] " + text);
    }

    // ---- HTTP ----

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        // Logged before routing, so requests that get 404 or 401 are listed too.
        requests.add(method + " " + path);
        String body = request.getBody().readUtf8();
        // Only bodies starting with "{" are parsed. Form or empty bodies give an empty object,
        // whose getString returns null.
        JSONObject json = body.startsWith("{") ? JSONObject.parseObject(body) : new JSONObject();
        if (path.equals("/index")) {
            // The page's slider calls the page's testInterface object with this key. The app must
            // then send the key back as captcha to phoneCaptcha or token.
            String key = UUID.randomUUID().toString();
            captchaKeys.add(key);
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<!DOCTYPE html><html><body>"
                    + "<div id=\"slider\" data-key=\"" + key + "\" onclick=\"window.testInterface.captchaSuccess(this.dataset.key)\">向右滑动完成验证</div>"
                    + "<button onclick=\"window.testInterface.captchaClose()\">关闭</button></body></html>");
        }
        // substring(7) drops "/files/", so "/files/a.png" looks up "a.png". An unknown name falls
        // through and ends at the 404 below.
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            return new MockResponse().setBody(new Buffer().write(files.get(path.substring(7))));
        }
        // These four endpoints need no token.
        if (path.equals("/phoneCaptcha/getPhoneCaptcha")) {
            return json(phoneCaptcha(json));
        }
        if (path.equals("/supplier/register/saveRegister")) {
            return json(register(json));
        }
        if (path.equals("/oauth/token")) {
            return json(token(url));
        }
        if (path.equals("/sys/user/forgetPassword")) {
            return json(forgetPassword(json));
        }
        if (!path.startsWith("/api/")) {
            return new MockResponse().setResponseCode(404);
        }
        String auth = request.getHeader("Authorization");
        // The header must start with lowercase "bearer". substring(6) drops that word and trim
        // drops the space, so "bearer abc" looks up "abc". A missing, unknown or revoked token
        // gives 401.
        String userId = auth == null || !auth.startsWith("bearer") ? null : tokens.get(auth.substring(6).trim());
        if (userId == null) {
            return new MockResponse().setResponseCode(401).setBody("{\"error\":\"unauthorized\"}");
        }
        // Tokens are only issued by token() for a stored user, so the user and its company are
        // found.
        JSONObject user = users.get(userId);
        JSONObject company = companies.get(user.getString("companyId"));
        // The last path segment, e.g. "/api/supplier/company/c1" gives "c1". It serves as the id
        // in the checks below.
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/api/sys/user/currentuser")) {
            return json(userJson(user));
        }
        if (path.startsWith("/api/supplier/linkman/getByUserId/")) {
            JSONObject model = new JSONObject();
            // The model gets an id only when the path names the caller's own id and the user is
            // flagged linkMan. Otherwise an empty model comes back, not an error.
            if (last.equals(userId) && user.getBooleanValue("linkMan")) {
                model.put("id", "lm" + userId);
            }
            return json(ok().fluentPut("model", model));
        }
        // Company and register endpoints need the last segment to be the caller's company id. Any
        // other id gets an error body with status 200.
        if ((path.startsWith("/api/supplier/company/") || path.startsWith("/api/supplier/register/"))
                && !last.equals(company.getString("id"))) {
            return json(error("无权访问该公司"));
        }
        if (path.startsWith("/api/supplier/company/")) {
            // PUT changes only the three fields present in the body. Any other method just reads,
            // and the reply carries the recomputed perfectDegree.
            if (method.equals("PUT")) {
                for (String field : new String[]{"name", "creditCode", "address"}) {
                    if (json.containsKey(field)) {
                        company.put(field, json.getString(field));
                    }
                }
            }
            return json(ok().fluentPut("model", companyJson(company)));
        }
        if (path.startsWith("/api/supplier/register/popUpWindows/")) {
            JSONObject model = new JSONObject();
            model.put("popWindowType", popWindowType(company));
            // Stays 0 until handleSinglePop is called, whatever the pop window type.
            model.put("singleReminder", company.getIntValue("singleReminder"));
            return json(ok().fluentPut("model", model));
        }
        if (path.startsWith("/api/supplier/register/handleSinglePop/")) {
            // Any method marks it, and repeated calls change nothing more.
            company.put("singleReminder", 1);
            return json(ok());
        }
        if (path.equals("/api/supplier/notice")) {
            // Every notice is returned whatever its releaseStatus, without paging.
            return json(ok().fluentPut("rows", notices).fluentPut("total", notices.size()));
        }
        if (path.equals("/api/supplier/pressRelease/queryReleaseNews")) {
            return json(queryNews(json));
        }
        if (path.equals("/api/sys/user/changePhone")) {
            return json(changePhone(user, json));
        }
        if (path.equals("/api/sys/user/modifyUserInfo")) {
            // Only these two fields can change. Others in the body are ignored.
            for (String field : new String[]{"realname", "gender"}) {
                if (json.containsKey(field)) {
                    user.put(field, json.getString(field));
                }
            }
            return json(ok());
        }
        if (path.equals("/api/sys/user/stopAccount")) {
            if (user.getBooleanValue("linkMan")) {
                return json(error("企业联络员不能注销，请先更换联络员"));
            }
            user.put("stopped", true);
            // Removes every token of this user, so later /api calls get 401, and token() refuses
            // new logins because of the stopped flag.
            tokens.values().removeIf(userId::equals);
            return json(ok());
        }
        return new MockResponse().setResponseCode(404);
    }

    private JSONObject phoneCaptcha(JSONObject json) {
        String phone = json.getString("mobilePhone");
        String useType = json.getString("useType");
        // The key is used up before the other checks, so a request that then fails on the phone
        // format still needs a fresh /index. String.valueOf turns a missing captcha into "null",
        // which matches no UUID key.
        if (!captchaKeys.remove(String.valueOf(json.getString("captcha")))) {
            return error("滑动验证已失效，请重新验证");
        }
        // Eleven digits starting with 1, e.g. "13800000000".
        if (phone == null || !phone.matches("1\\d{10}")) {
            return error("手机号格式不正确");
        }
        boolean used = user(phone) != null;
        // For ANDROID_FORGET_PWD the phone must be registered. For every other useType it must not
        // be, which also makes a new phone for ANDROID_CHANG_PHONE unused.
        if (useType.equals("ANDROID_FORGET_PWD") ? !used : used) {
            return error(used ? "该手机号已注册" : "该手机号未注册");
        }
        // Zero-padded to six digits, e.g. 4271 becomes "004271". A new request for the same phone
        // and useType replaces the earlier code.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "/" + useType, code);
        sendSms(phone, "验证码 " + code + "（" + useType + "）");
        return ok();
    }

    /** Checks and uses up the SMS code. */
    private boolean smsCode(String phone, String useType, String code) {
        String key = phone + "/" + useType;
        // The code is removed only on a match, so a wrong code leaves the stored one usable. A
        // null code always fails.
        return code != null && code.equals(smsCodes.get(key)) && smsCodes.remove(key) != null;
    }

    private JSONObject register(JSONObject json) {
        String phone = json.getString("mobilePhone");
        // The code is used up before the password check, so mismatched passwords need a new SMS
        // code.
        if (!smsCode(phone, "ANDROID_REGISTER", json.getString("verificationCode"))) {
            return error("短信验证码错误");
        }
        if (!json.getString("password").equals(json.getString("confirmPassword"))) {
            return error("两次输入密码不一致");
        }
        String companyNo = addCompany(json.getString("companyName"), phone, json.getString("password"));
        sendSms(phone, "注册成功，企业编号 " + companyNo);
        // perfectDegree is 0 here, since only the name is set.
        return ok().fluentPut("model", companyJson(company(companyNo)));
    }

    private JSONObject token(HttpUrl url) {
        // Login reads query parameters, not the body, and uses up the captcha key first.
        if (!captchaKeys.remove(String.valueOf(url.queryParameter("captcha")))) {
            return error("滑动验证已失效，请重新验证");
        }
        JSONObject user = user(String.valueOf(url.queryParameter("username")));
        JSONObject company = company(String.valueOf(url.queryParameter("companyNo")));
        // Unknown phone, unknown company, a phone from another company and a wrong password all
        // give the same message. The stopped flag is checked only after these.
        if (user == null || company == null || !company.getString("id").equals(user.getString("companyId"))
                || !user.getString("password").equals(url.queryParameter("password"))) {
            return error("企业编号、手机号或密码错误");
        }
        if (user.getBooleanValue("stopped")) {
            return error("该账户已注销");
        }
        // A fresh token per login. Earlier tokens stay valid.
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("id"));
        JSONObject result = new JSONObject();
        result.put("access_token", token);
        // Matches the "bearer" prefix that dispatch expects.
        result.put("token_type", "bearer");
        return result;
    }

    private JSONObject forgetPassword(JSONObject json) {
        String phone = json.getString("username");
        JSONObject user = user(String.valueOf(phone));
        JSONObject company = company(String.valueOf(json.getString("companyNo")));
        // No captcha is needed here. The account is checked before the code, so a wrong company
        // number leaves the SMS code unused.
        if (user == null || company == null || !company.getString("id").equals(user.getString("companyId"))) {
            return error("企业编号或手机号错误");
        }
        if (!smsCode(phone, "ANDROID_FORGET_PWD", json.getString("verificationCode"))) {
            return error("短信验证码错误");
        }
        if (!json.getString("newPassword").equals(json.getString("confirmPassword"))) {
            return error("两次输入密码不一致");
        }
        user.put("password", json.getString("newPassword"));
        return ok();
    }

    private JSONObject changePhone(JSONObject user, JSONObject json) {
        String newPhone = json.getString("newPhone");
        // The userId in the body must be the token's own user.
        if (!user.getString("id").equals(json.getString("userId"))) {
            return error("用户信息不一致");
        }
        // The code must be the one sent to the new phone for ANDROID_CHANG_PHONE. Existing tokens
        // stay valid after the change.
        if (!smsCode(newPhone, "ANDROID_CHANG_PHONE", json.getString("verificationCode"))) {
            return error("短信验证码错误");
        }
        user.put("phone", newPhone);
        return ok();
    }

    private JSONObject queryNews(JSONObject json) {
        JSONArray fields = json.getJSONArray("field");
        JSONArray values = json.getJSONArray("value");
        JSONArray rows = new JSONArray();
        // field and value are parallel arrays. An item matches only if, for every i, the text of
        // value[i] equals its field[i]. No fields returns all news. For example, field
        // ["releaseStatus"] with value ["HAVE_RELEASE"] keeps released items only.
        for (JSONObject item : news) {
            boolean match = true;
            for (int i = 0; fields != null && i < fields.size(); i++) {
                match &= String.valueOf(values.get(i)).equals(item.getString(fields.getString(i)));
            }
            if (match) {
                rows.add(item);
            }
        }
        return ok().fluentPut("rows", rows).fluentPut("total", rows.size());
    }

    private static String popWindowType(JSONObject company) {
        // Checked in this order: basic info first, then the scope, propaganda and solution flags.
        // No endpoint sets those flags; only callers do, on the live record.
        if (perfectDegree(company) == 0) {
            return "COMPLETE_COMPANY_INFO";
        } else if (!company.getBooleanValue("scope")) {
            return "COMPLETE_BUSINESS_SCOPE";
        } else if (!company.getBooleanValue("propaganda")) {
            return "COMPLETE_ENTERPRISE_PROPAGANDA";
        } else if (!company.getBooleanValue("solution")) {
            return "COMPLETE_INDUSTRY_SOLUTION";
        }
        return "NO_POP_window";
    }

    /** 1 once the name, credit code and address are all filled in. */
    private static int perfectDegree(JSONObject company) {
        for (String field : new String[]{"name", "creditCode", "address"}) {
            // Whitespace-only counts as empty.
            if (company.getString(field) == null || company.getString(field).trim().isEmpty()) {
                return 0;
            }
        }
        return 1;
    }

    private static JSONObject companyJson(JSONObject company) {
        JSONObject model = new JSONObject();
        // Only these fields plus the derived perfectDegree. singleReminder and the done flags stay
        // out.
        for (String field : new String[]{"id", "companyNo", "name", "creditCode", "address", "auditStatus"}) {
            model.put(field, company.get(field));
        }
        model.put("perfectDegree", perfectDegree(company));
        return model;
    }

    private static JSONObject userJson(JSONObject user) {
        JSONObject result = new JSONObject();
        for (String field : new String[]{"id", "realname", "phone", "gender", "headPortraitUrl", "companyId", "admin"}) {
            result.put(field, user.get(field));
        }
        // username mirrors the phone. The password is never included.
        result.put("username", user.get("phone"));
        return result;
    }

    private static JSONObject ok() {
        // errorCode is the string "0" here and "1" in error().
        return new JSONObject().fluentPut("errorCode", "0").fluentPut("success", true);
    }

    private static JSONObject error(String message) {
        return new JSONObject().fluentPut("errorCode", "1").fluentPut("success", false).fluentPut("errorMessage", message);
    }

    private static MockResponse json(JSONObject json) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8").setBody(json.toJSONString());
    }
}
