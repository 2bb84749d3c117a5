/*
 * Part of the backend stand-in: accounts (login, logout, verify codes, registration, password reset)
 * and the plain pages the About screens open.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Random;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class UserApi {

    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        Store store = s.store;

        s.on("POST", "api/user/login", call -> {
            JsonObject req = call.json();
            JsonObject user = store.find("users", "clUsername", need(req, "username"));
            if (user == null) {
                return error("100001", "用户不存在");
            }
            if (!user.get("clPassword").getAsString().equalsIgnoreCase(need(req, "pwd"))) {
                return error("100002", "密码错误");
            }
            String uid = user.get("clId").getAsString();
            String cid = user.get("clFrCompanyid").getAsString();
            call.startSession(uid);
            JsonObject reply = ok("登录成功");
            reply.add("user", user.deepCopy());
            reply.add("company", copy(store.find("companies", "id", cid)));
            JsonObject signConfig = copy(store.find("signConfigs", "comid", cid));
            if (signConfig != null) {
                signConfig.addProperty("uid", uid);
            }
            reply.add("signConfig", signConfig);
            reply.add("card", PersonApi.card(store, user).deepCopy());
            reply.add("euser", copy(store.find("eusers", "userId", uid)));
            return reply;
        });

        s.on("PUT", "api/user/logout", call -> {
            JsonObject user = store.find("users", "clId", need(call.json(), "uid"));
            if (user == null) {
                return error("100001", "用户不存在");
            }
            call.endSession();
            return ok("注销成功");
        });

        s.on("GET", "api/user/getVerifyCode", call -> {
            String mobile = call.query.get("mobile");
            if (mobile == null || mobile.isEmpty()) {
                return error("100003", "手机号码为空");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JsonObject kept = store.find("verifyCodes", "mobile", mobile);
            if (kept == null) {
                kept = new JsonObject();
                kept.addProperty("mobile", mobile);
                store.table("verifyCodes").add(kept);
            }
            kept.addProperty("code", code);
            JsonObject reply = ok("验证码已发送");
            reply.addProperty("verifyCode", code);
            return reply;
        });

        s.on("POST", "api/user/reg", call -> {
            JsonObject req = call.json();
            String mobile = need(req, "username");
            if (!codeMatches(store, mobile, need(req, "verifyCode"))) {
                return error("100004", "验证码错误");
            }
            if (store.find("users", "clUsername", mobile) != null) {
                return error("100005", "该手机号已注册");
            }
            JsonObject company = new JsonObject();
            company.addProperty("id", store.newId());
            company.addProperty("companyName", need(req, "eaname"));
            company.addProperty("peopleCount", need(req, "eascal"));
            company.addProperty("abbreviation", need(req, "abbreviation"));
            JsonObject dept = new JsonObject();
            dept.addProperty("id", store.newId());
            dept.addProperty("name", need(req, "eaname"));
            dept.addProperty("comid", company.get("id").getAsString());
            JsonObject user = new JsonObject();
            user.addProperty("clId", store.newId());
            user.addProperty("clUsername", mobile);
            user.addProperty("clPhone", mobile);
            user.addProperty("clPassword", need(req, "password"));
            user.addProperty("useUserName", need(req, "realName"));
            user.addProperty("clFrCompanyid", company.get("id").getAsString());
            user.addProperty("comName", need(req, "eaname"));
            user.addProperty("abbreviation", need(req, "abbreviation"));
            user.addProperty("depId", dept.get("id").getAsString());
            user.addProperty("depName", need(req, "eaname"));
            user.addProperty("clRol", "1");
            store.table("companies").add(company);
            store.table("depts").add(dept);
            store.table("users").add(user);
            store.table("verifyCodes").remove(store.find("verifyCodes", "mobile", mobile));
            return ok("注册成功");
        });

        s.on("PUT", "api/user/findPwd", call -> {
            JsonObject req = call.json();
            String mobile = need(req, "mobile");
            JsonObject user = store.find("users", "clUsername", mobile);
            if (user == null) {
                return error("100001", "用户不存在");
            }
            if (!codeMatches(store, mobile, need(req, "verifyCode"))) {
                return error("100004", "验证码错误");
            }
            if (!need(req, "newPwd").equals(need(req, "confirmPwd"))) {
                return error("100006", "两次输入的密码不一致");
            }
            user.addProperty("clPassword", need(req, "newPwd"));
            store.table("verifyCodes").remove(store.find("verifyCodes", "mobile", mobile));
            return ok("密码修改成功");
        });

        s.on("GET", "fwtk.jsp", call -> page("服务条款", "使用本服务即表示您同意遵守本服务条款。"));
        s.on("GET", "bmxy.jsp", call -> page("隐私协议", "我们只为提供服务而保存您的资料，不会向第三方提供。"));
    }

    static boolean codeMatches(Store store, String mobile, String code) {
        JsonObject kept = store.find("verifyCodes", "mobile", mobile);
        return kept != null && kept.get("code").getAsString().equals(code);
    }

    static JsonObject copy(JsonObject row) {
        return row == null ? null : row.deepCopy();
    }

    static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }
}
