/*
 * Part of the backend stand-in: attendance (sign-in settings, sign records, department statistics,
 * marking a record normal).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class SignApi {

    static void register(StubServer s) {
        Store store = s.store;

        s.on("GET", "api/sign/getSignConfig", call -> {
            JsonObject config = store.find("signConfigs", "comid", need(call.queryJson(), "cid"));
            if (config == null) {
                return error("200001", "未设置考勤");
            }
            JsonObject reply = ok("查询成功");
            reply.add("config", config.deepCopy());
            return reply;
        });

        s.on("PUT", "api/sign/editSignConfig", call -> {
            JsonObject req = call.json();
            JsonObject config = store.find("signConfigs", "id", need(req, "id"));
            if (config == null || !config.get("comid").getAsString().equals(need(req, "comid"))) {
                return error("200001", "未设置考勤");
            }
            config.addProperty("weekdays", need(req, "weekdays"));
            config.addProperty("inTime", need(req, "in"));
            config.addProperty("outTime", need(req, "out"));
            config.addProperty("wifi", need(req, "wifi"));
            config.addProperty("location", need(req, "location"));
            config.addProperty("name", req.has("name") ? req.get("name").getAsString() : "");
            config.addProperty("address", req.has("address") ? req.get("address").getAsString() : "");
            return ok("修改成功");
        });

        s.on("GET", "api/sign/getSigns", call -> {
            JsonObject q = call.queryJson();
            if (store.find("users", "clId", need(q, "uid")) == null) {
                return error("100001", "用户不存在");
            }
            JsonObject reply = ok("查询成功");
            reply.add("signs", Store.array(signsOf(store, need(q, "uid"), month(q))));
            return reply;
        });

        s.on("GET", "api/sign/getDeptSigns", call -> {
            JsonObject q = call.queryJson();
            JsonObject user = store.find("users", "clId", need(q, "uid"));
            if (user == null) {
                return error("100001", "用户不存在");
            }
            String month = month(q);
            String depId = q.has("depId") ? q.get("depId").getAsString() : null;
            JsonObject reply = ok("查询成功");
            OrgApi.countByDept(store, user.get("clFrCompanyid").getAsString(), depId,
                    uid -> userErrors(store, uid, month), reply, "depts", "users", "signError");
            return reply;
        });

        StubServer.Handler normal = call -> {
            JsonObject user = call.user();
            if (user == null || !"1".equals(user.get("clRol").getAsString())) {
                return error("100007", "没有权限");
            }
            JsonObject sign = store.find("signs", "id", call.path.split("/")[2]);
            if (sign == null) {
                return error("200002", "签到记录不存在");
            }
            sign.addProperty("errorFlag", 1);
            return ok("已设为正常");
        };
        s.on("PUT", "api/sign/{id}/normal", normal);
        s.on("POST", "api/sign/{id}/normal", normal);
    }

    /** The month a query names, as "yyyy-MM". */
    private static String month(JsonObject q) {
        return need(q, "year") + "-" + String.format("%02d", Integer.parseInt(need(q, "month")));
    }

    private static List<JsonObject> signsOf(Store store, String uid, String month) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sign : store.all("signs", "userid", uid)) {
            if (sign.get("signIn").getAsString().startsWith(month + "-")) {
                rows.add(sign);
            }
        }
        return rows;
    }

    private static int userErrors(Store store, String uid, String month) {
        int count = 0;
        for (JsonObject sign : signsOf(store, uid, month)) {
            if (sign.get("errorFlag").getAsInt() == 0) {
                count++;
            }
        }
        return count;
    }

}
