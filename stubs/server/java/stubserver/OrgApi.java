/*
 * Part of the backend stand-in: the organisation (departments and staff).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.ToIntFunction;

import static stubserver.StubServer.error;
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
                row.addProperty("pname", parentNames(store, dept));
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

        s.on("POST", "api/org/addDept", call -> {
            JsonObject req = call.json();
            JsonObject dept = new JsonObject();
            dept.addProperty("id", store.newId());
            dept.addProperty("name", need(req, "depName"));
            dept.addProperty("comid", need(req, "companyId"));
            if (req.has("pid") && store.find("depts", "id", req.get("pid").getAsString()) != null) {
                dept.addProperty("pid", req.get("pid").getAsString());
            }
            store.table("depts").add(dept);
            return ok("添加部门成功");
        });

        s.on("PUT", "api/org/editDept", call -> {
            JsonObject req = call.json();
            JsonObject dept = store.find("depts", "id", need(req, "id"));
            if (dept == null) {
                return error("100001", "部门不存在");
            }
            String pid = req.has("pid") ? req.get("pid").getAsString() : "";
            for (String p = pid; !p.isEmpty(); p = parentId(store, p)) {
                if (p.equals(dept.get("id").getAsString())) {
                    return error("100002", "不能移到自己的下级");
                }
            }
            dept.addProperty("name", need(req, "name"));
            if (pid.isEmpty()) {
                dept.remove("pid");
            } else {
                dept.addProperty("pid", pid);
            }
            for (JsonObject user : store.all("users", "depId", dept.get("id").getAsString())) {
                user.addProperty("depName", dept.get("name").getAsString());
            }
            return ok("修改成功");
        });

        s.on("DELETE", "api/org/delDept", call -> {
            String id = need(call.queryJson(), "deptId");
            if (!store.all("users", "depId", id).isEmpty() || !store.all("depts", "pid", id).isEmpty()) {
                return error("100003", "部门下还有员工或下级部门");
            }
            store.table("depts").remove(store.find("depts", "id", id));
            return ok("删除成功");
        });

        s.on("POST", "api/org/addUser", call -> {
            JsonObject req = call.json();
            String phone = need(req, "phone");
            if (store.find("users", "clUsername", phone) != null) {
                return error("100004", "该手机号已注册");
            }
            JsonObject company = store.find("companies", "id", need(req, "cid"));
            JsonObject user = new JsonObject();
            user.addProperty("clId", store.newId());
            user.addProperty("clUsername", phone);
            user.addProperty("clFrCompanyid", company.get("id").getAsString());
            user.addProperty("comName", company.get("companyName").getAsString());
            user.addProperty("clRol", "0");
            user.addProperty("photo", "");
            user.addProperty("clStatus", "0");
            edit(store, user, req);
            store.table("users").add(user);
            return ok("添加员工成功");
        });

        s.on("PUT", "api/org/editUser", call -> {
            JsonObject req = call.json();
            JsonObject user = store.find("users", "clId", need(req, "userid"));
            if (user == null) {
                return error("100005", "员工不存在");
            }
            edit(store, user, req);
            return ok("修改成功");
        });

        s.on("DELETE", "api/org/delUser", call -> {
            JsonObject user = store.find("users", "clId", need(call.queryJson(), "uid"));
            if (user == null) {
                return error("100005", "员工不存在");
            }
            store.table("users").remove(user);
            return ok("删除成功");
        });
    }

    /** Writes a staff member's fields from an addUser or editUser body. */
    private static void edit(Store store, JsonObject user, JsonObject req) {
        JsonObject dept = store.find("depts", "id", need(req, "department"));
        user.addProperty("useUserName", need(req, "realname"));
        user.addProperty("clPhone", need(req, "phone"));
        user.addProperty("depId", dept.get("id").getAsString());
        user.addProperty("depName", dept.get("name").getAsString());
        user.addProperty("gender", "1".equals(req.has("sex1") ? req.get("sex1").getAsString() : "") ? "男" : "女");
        for (String[] f : new String[][]{{"position", "position"}, {"email", "clEamil"}, {"degree", "degree"},
                {"graduateschool", "graduateschool"}, {"pstLevel", "pstLevel"}, {"worknum", "worknum"}}) {
            if (req.has(f[0])) {
                user.add(f[1], req.get(f[0]));
            }
        }
    }

    private static String parentId(Store store, String depId) {
        JsonObject dept = store.find("depts", "id", depId);
        return dept == null || !dept.has("pid") ? "" : dept.get("pid").getAsString();
    }

    /** The names of a department's parents, top first, each followed by "-". */
    private static String parentNames(Store store, JsonObject dept) {
        String names = "";
        for (String p = parentId(store, dept.get("id").getAsString()); !p.isEmpty(); p = parentId(store, p)) {
            names = store.find("depts", "id", p).get("name").getAsString() + "-" + names;
        }
        return names;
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
        u.add("pstLevel", user.get("pstLevel"));
        u.addProperty("sex1", "男".equals(user.has("gender") ? user.get("gender").getAsString() : "") ? "1" : "0");
        u.add("degree", user.get("degree"));
        u.add("graduateschool", user.get("graduateschool"));
        return u;
    }
}
