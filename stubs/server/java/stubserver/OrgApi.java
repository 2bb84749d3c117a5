/*
 * Part of the backend stand-in: the organisation (departments and staff).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.ToIntFunction;

import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class OrgApi {

    static void register(StubServer s) {
        Store store = s.store;

        s.on("GET", "api/org/getAll", call -> {
            String cid = need(call.queryJson(), "cid");
            JsonArray users = new JsonArray();
            for (JsonObject user : store.all("users", "clFrCompanyid", cid)) {
                users.add(member(user));
            }
            JsonArray depts = new JsonArray();
            for (JsonObject dept : store.all("depts", "comid", cid)) {
                JsonObject row = new JsonObject();
                row.addProperty("depId", dept.get("id").getAsString());
                row.addProperty("depName", dept.get("name").getAsString());
                JsonArray userList = new JsonArray();
                for (JsonObject user : store.all("users", "depId", dept.get("id").getAsString())) {
                    JsonObject u = new JsonObject();
                    u.add("photo", user.get("photo"));
                    u.add("realname", user.get("useUserName"));
                    u.add("position", user.get("position"));
                    u.add("phone", user.get("clPhone"));
                    userList.add(u);
                }
                row.add("userList", userList);
                depts.add(row);
            }
            JsonObject reply = ok("查询成功");
            reply.add("depts", depts);
            reply.add("users", users);
            return reply;
        });
    }

    /**
     * Figures per department and person one level below a department (null: the company's top
     * level): the departments under deptsField with their staff's figures added up, the department's
     * own staff under usersField with their figure under countField.
     */
    static void countByDept(Store store, String cid, String depId, ToIntFunction<String> perUser,
                            JsonObject reply, String deptsField, String usersField, String countField) {
        JsonArray depts = new JsonArray();
        for (JsonObject dept : store.all("depts", "comid", cid)) {
            String parent = dept.has("pid") ? dept.get("pid").getAsString() : null;
            if (depId == null ? parent == null : depId.equals(parent)) {
                JsonObject row = new JsonObject();
                row.addProperty("depId", dept.get("id").getAsString());
                row.addProperty("depName", dept.get("name").getAsString());
                row.addProperty("total", deptTotal(store, dept.get("id").getAsString(), perUser));
                depts.add(row);
            }
        }
        JsonArray users = new JsonArray();
        if (depId != null) {
            for (JsonObject member : store.all("users", "depId", depId)) {
                JsonObject row = new JsonObject();
                row.addProperty("userid", member.get("clId").getAsString());
                row.addProperty("realname", member.get("useUserName").getAsString());
                row.addProperty(countField, perUser.applyAsInt(member.get("clId").getAsString()));
                users.add(row);
            }
        }
        reply.add(deptsField, depts);
        reply.add(usersField, users);
    }

    /** A department's figure: its staff's, its sub-departments' included. */
    private static int deptTotal(Store store, String depId, ToIntFunction<String> perUser) {
        int total = 0;
        for (JsonObject member : store.all("users", "depId", depId)) {
            total += perUser.applyAsInt(member.get("clId").getAsString());
        }
        for (JsonObject sub : store.all("depts", "pid", depId)) {
            total += deptTotal(store, sub.get("id").getAsString(), perUser);
        }
        return total;
    }

    /** A staff member as the organisation replies name them. */
    static JsonObject member(JsonObject user) {
        JsonObject u = new JsonObject();
        u.add("userid", user.get("clId"));
        u.add("username", user.get("clUsername"));
        u.add("realname", user.get("useUserName"));
        u.add("role", user.get("clRol"));
        u.add("photo", user.get("photo"));
        u.add("department", user.get("depName"));
        u.add("deptId", user.get("depId"));
        u.add("phone", user.get("clPhone"));
        u.add("email", user.get("clEamil"));
        u.add("position", user.get("position"));
        return u;
    }
}
