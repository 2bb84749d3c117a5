/*
 * Part of the backend stand-in: company settings. Company info and its certification, logo and
 * licence uploads, the industry lists, the company's admins, and purchases: api/app/pay makes a
 * charge for the amount and reason (no money moves here), api/app/deal applies what was bought.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class CompanyApi {

    static void register(StubServer s) {
        Store store = s.store;

        s.on("GET", "api/user/company", call -> {
            JsonObject company = company(store, call);
            if (company == null) {
                return error("100008", "请先登录");
            }
            JsonObject copy = company.deepCopy();
            copy.addProperty("usercount", store.all("users", "clFrCompanyid", company.get("id").getAsString()).size());
            JsonObject reply = ok("查询成功");
            reply.add("company", copy);
            return reply;
        });

        s.on("POST", "api/company/saveCompany", call -> {
            JsonObject req = call.json();
            JsonObject company = store.find("companies", "id", need(req, "id"));
            if (company == null) {
                return error("100001", "公司不存在");
            }
            for (String field : new String[]{"companyName", "abbreviation", "businessName", "address", "phone"}) {
                if (req.has(field)) {
                    company.add(field, req.get(field));
                }
            }
            return ok("保存成功");
        });

        s.on("POST", "api/company/logo", call -> saveUpload(store, call, "logo"));
        s.on("POST", "api/company/blicence", call -> saveUpload(store, call, "licence"));

        s.on("GET", "api/company/getCertificateInfo", call -> {
            JsonObject company = company(store, call);
            if (company == null) {
                return error("100008", "请先登录");
            }
            JsonObject certificate = store.find("certificates", "companyId", company.get("id").getAsString());
            JsonObject reply = ok("查询成功");
            reply.add("certificate", certificate == null ? new JsonObject() : certificate.deepCopy());
            return reply;
        });

        s.on("POST", "api/company/saveCertificate", call -> {
            JsonObject req = call.json();
            String companyId = need(req, "companyId");
            store.table("certificates").remove(store.find("certificates", "companyId", companyId));
            JsonObject certificate = new JsonObject();
            certificate.addProperty("companyId", companyId);
            certificate.addProperty("applyApproved", 0);
            for (String field : new String[]{"applyManName", "applyManPhone", "applyManEmail"}) {
                certificate.addProperty(field, need(req, field));
            }
            store.table("certificates").add(certificate);
            return ok("提交成功");
        });

        s.on("GET", "api/company/bigBusiness", call -> {
            JsonObject reply = ok("查询成功");
            reply.add("bigBusiness", Store.array(store.all("industries", "pid", "0")));
            return reply;
        });

        s.on("GET", "api/company/smallBusiness", call -> {
            JsonObject reply = ok("查询成功");
            reply.add("smallBusiness", Store.array(store.all("industries", "pid", need(call.queryJson(), "pid"))));
            return reply;
        });

        s.on("PUT", "api/company/admin/list/add", call -> {
            JsonObject me = admin(call);
            if (me == null) {
                return error("100009", "只有管理员可以设置管理员");
            }
            for (JsonElement id : arrayBody(call)) {
                JsonObject user = store.find("users", "clId", id.getAsString());
                if (user != null && user.get("clFrCompanyid").equals(me.get("clFrCompanyid"))) {
                    user.addProperty("clRol", "1");
                }
            }
            return ok("设置成功");
        });

        s.on("DELETE", "api/company/admin/{userid}/delete", call -> {
            JsonObject me = admin(call);
            JsonObject user = store.find("users", "clId", call.path.split("/")[3]);
            if (me == null || user == null || user.get("clId").equals(me.get("clId"))) {
                return error("100009", "不能取消该管理员");
            }
            user.addProperty("clRol", "0");
            return ok("取消成功");
        });

        s.on("POST", "api/app/pay", call -> {
            JsonObject req = call.json();
            JsonObject charge = new JsonObject();
            charge.addProperty("id", "ch_" + store.newId());
            charge.addProperty("amount", Math.round(Double.parseDouble(need(req, "amount")) * 100));
            charge.addProperty("subject", need(req, "reason"));
            charge.addProperty("paid", false);
            JsonObject reply = ok("下单成功");
            reply.addProperty("charge", charge.toString());
            return reply;
        });

        s.on("POST", "api/app/deal", call -> {
            JsonObject req = call.json();
            JsonObject company = store.find("companies", "id", need(req, "companyid"));
            JsonObject reply = new JsonObject();
            if (company == null) {
                reply.addProperty("result", "100001");
                return reply;
            }
            if (req.has("usercount")) {
                company.addProperty("maxusercount", Integer.parseInt(need(req, "usercount")) + (company.get("paid").getAsInt() == 0 ? 0 : company.get("maxusercount").getAsInt()));
                company.addProperty("paid", 1);
            }
            if (req.has("enddate")) {
                company.addProperty("endTime", need(req, "enddate"));
            }
            if (req.has("storage")) {
                long gb = 1024L * 1024 * 1024;
                company.addProperty("stroageAll", String.valueOf(Long.parseLong(company.get("stroageAll").getAsString()) + Long.parseLong(need(req, "storage")) * gb));
            }
            reply.addProperty("result", "000000");
            return reply;
        });
    }

    static JsonArray arrayBody(StubServer.Call call) {
        return JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static JsonObject company(Store store, StubServer.Call call) {
        JsonObject user = call.user();
        return user == null ? null : store.find("companies", "id", user.get("clFrCompanyid").getAsString());
    }

    private static JsonObject admin(StubServer.Call call) {
        JsonObject user = call.user();
        return user != null && "1".equals(user.get("clRol").getAsString()) ? user : null;
    }

    private static JsonObject saveUpload(Store store, StubServer.Call call, String field) {
        JsonObject company = company(store, call);
        if (company == null) {
            return error("100008", "请先登录");
        }
        JsonObject reply = ApplyApi.upload(store, call);
        if (reply.has("url")) {
            company.addProperty(field, reply.get("url").getAsString());
        }
        return reply;
    }
}
