/*
 * Part of the backend stand-in: the company address book. A person's row comes from their user
 * record (primary mobile and email); the extra phones and emails they add live in "addresses".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class AddressApi {

    static void register(StubServer s) {
        Store store = s.store;

        s.on("GET", "api/address/getAddresses", call -> {
            JsonArray addresses = new JsonArray();
            for (JsonObject user : store.all("users", "clFrCompanyid", need(call.queryJson(), "cid"))) {
                addresses.add(address(store, user));
            }
            JsonObject reply = ok("查询成功");
            reply.add("addresses", addresses);
            return reply;
        });

        s.on("GET", "api/address/getAddress", call -> {
            JsonObject user = store.find("users", "clId", need(call.queryJson(), "uid"));
            if (user == null) {
                return error("100001", "查无此人");
            }
            JsonObject reply = ok("查询成功");
            reply.add("address", address(store, user));
            return reply;
        });

        s.on("POST", "api/address/addAddress", call -> {
            JsonObject me = call.user();
            if (me == null) {
                return error("100008", "请先登录");
            }
            for (JsonElement e : call.json().getAsJsonArray("list")) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                if (!me.get("clId").getAsString().equals(need(entry, "belongId"))) {
                    return error("100009", "只能修改自己的联系方式");
                }
                entry.addProperty("id", store.newId());
                entry.addProperty("flag", 1);
                store.table("addresses").add(entry);
            }
            return ok("保存成功");
        });

        s.on("DELETE", "api/address/delAddress", call -> {
            JsonObject me = call.user();
            JsonObject entry = store.find("addresses", "id", need(call.queryJson(), "id"));
            if (me == null || entry == null || !entry.get("belongId").getAsString().equals(me.get("clId").getAsString())) {
                return error("100009", "删除失败");
            }
            store.table("addresses").remove(entry);
            return ok("删除成功");
        });
    }

    private static JsonObject address(Store store, JsonObject user) {
        String uid = user.get("clId").getAsString();
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.add("name", user.get("useUserName"));
        row.add("photo", user.get("photo"));
        row.add("deptName", user.get("depName"));
        row.add("mobile", user.get("clPhone"));
        row.add("email", user.get("clEamil"));
        JsonArray mobiles = new JsonArray();
        JsonArray emails = new JsonArray();
        for (JsonObject entry : store.all("addresses", "belongId", uid)) {
            ("email".equals(entry.get("type").getAsString()) ? emails : mobiles).add(entry.deepCopy());
        }
        row.add("mobiles", mobiles);
        row.add("emails", emails);
        return row;
    }
}
