/*
 * Part of the backend stand-in: approvals (requests, the approver chain, withdrawal, monthly
 * statistics) and the photo upload that reimbursements use.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class ApplyApi {

    /** Type code to the name the app's forms are labelled with. */
    private static final Map<Integer, String> TYPES = new LinkedHashMap<>();
    /** Type code to the reply fields countApplys fills for it: departments, then staff. */
    private static final Map<Integer, String[]> COUNT_FIELDS = new LinkedHashMap<>();

    static {
        TYPES.put(1, "请假");
        TYPES.put(2, "出差");
        TYPES.put(690, "加班");
        TYPES.put(691, "物品领用");
        TYPES.put(3, "报销");
        COUNT_FIELDS.put(1, new String[]{"levalDepts", "leaveUsers"});
        COUNT_FIELDS.put(2, new String[]{"businessDepts", "businessUsers"});
        COUNT_FIELDS.put(690, new String[]{"workDepts", "workUsers"});
        COUNT_FIELDS.put(691, new String[]{"goodsDepts", "goodsUsers"});
        COUNT_FIELDS.put(3, new String[]{"payDepts", "payUsers"});
    }

    static final int PENDING = 11, FIRST_PASSED = 12, FIRST_REFUSED = 13, PASSED = 14, REFUSED = 15;

    static void register(StubServer s) {
        Store store = s.store;

        s.on("POST", "api/apply/addApply", call -> {
            JsonObject req = call.json();
            JsonObject user = store.find("users", "clId", need(req, "userId"));
            if (user == null) {
                return error("100001", "用户不存在");
            }
            int type = Integer.parseInt(need(req, "type"));
            if (!TYPES.containsKey(type)) {
                return error("300001", "未知的申请类型");
            }
            List<String> approvers = new ArrayList<>();
            for (String step : need(req, "approvals").split("_")) {
                String uid = step.substring(step.indexOf(':') + 1);
                if (store.find("users", "clId", uid) == null) {
                    return error("100001", "审批人不存在");
                }
                approvers.add(uid);
            }
            String id = store.newId();
            JsonObject apply = new JsonObject();
            apply.addProperty("id", id);
            apply.addProperty("userId", user.get("clId").getAsString());
            apply.addProperty("username", user.get("useUserName").getAsString());
            apply.addProperty("depId", user.get("depId").getAsString());
            apply.addProperty("deptName", user.get("depName").getAsString());
            apply.addProperty("applyPhoto", user.has("photo") ? user.get("photo").getAsString() : "");
            apply.addProperty("type", type);
            apply.addProperty("typeName", TYPES.get(type));
            apply.addProperty("status", PENDING);
            apply.addProperty("flag", 1);
            apply.addProperty("applyDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            apply.addProperty("opinion", req.has("opinion") ? req.get("opinion").getAsString() : "");
            if (type == 691) {
                addRows(store, "goods", id, req, new String[]{"names", "name", "nums", "num", "moneys", "price", "purposes", "purpose"});
            } else if (type == 3) {
                addRows(store, "pays", id, req, new String[]{"moneys", "money", "types", "type", "payDates", "date", "purposes", "purpose"});
                for (JsonObject pay : store.all("pays", "applyId", id)) {
                    pay.addProperty("totalMoney", pay.get("money").getAsDouble());
                }
                String urls = req.has("url") ? req.get("url").getAsString() : "";
                for (String url : urls.split("(?=upload/)")) {
                    if (!url.isEmpty()) {
                        JsonObject file = new JsonObject();
                        file.addProperty("id", store.newId());
                        file.addProperty("belongId", id);
                        file.addProperty("url", url);
                        store.table("files").add(file);
                    }
                }
            } else {
                LocalDateTime begin = LocalDateTime.parse(need(req, "begin"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                LocalDateTime end = LocalDateTime.parse(need(req, "end"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                if (end.isBefore(begin)) {
                    return error("300002", "结束时间不能早于开始时间");
                }
                apply.addProperty("beginDate", need(req, "begin"));
                apply.addProperty("endDate", need(req, "end"));
                apply.addProperty("days", Float.parseFloat(need(req, "days")));
            }
            for (int i = 0; i < approvers.size(); i++) {
                JsonObject approver = store.find("users", "clId", approvers.get(i));
                JsonObject row = new JsonObject();
                row.addProperty("id", store.newId());
                row.addProperty("belongId", id);
                row.addProperty("partakeId", approvers.get(i));
                row.addProperty("name", approver.get("useUserName").getAsString());
                row.addProperty("photo", approver.has("photo") ? approver.get("photo").getAsString() : "");
                row.addProperty("num", i + 1);
                row.addProperty("flag", 0);
                row.addProperty("type", "approval");
                store.table("applyUsers").add(row);
            }
            store.table("applys").add(apply);
            return ok("添加申请成功");
        });

        s.on("GET", "api/apply/getApplys", call -> {
            JsonObject q = call.queryJson();
            String uid = need(q, "uid");
            String type = need(q, "type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject apply : store.all("applys", "flag", "1")) {
                String id = apply.get("id").getAsString();
                boolean mine = apply.get("userId").getAsString().equals(uid);
                JsonObject current = currentApprover(store, apply);
                boolean toDo = current != null && current.get("partakeId").getAsString().equals(uid);
                boolean handled = !store.all("approvals", "applyId", id).stream()
                        .filter(a -> a.get("approval").getAsString().equals(uid)).toList().isEmpty();
                if ("apply".equals(type) ? mine : "do".equals(type) ? toDo : "approval".equals(type) && handled) {
                    rows.add(apply);
                }
            }
            rows.sort(Comparator.comparing((JsonObject a) -> a.get("applyDate").getAsString())
                    .thenComparing(a -> Integer.parseInt(a.get("id").getAsString())).reversed());
            JsonObject reply = ok("查询成功");
            reply.add("applys", Store.array(rows));
            JsonObject user = store.find("users", "clId", uid);
            JsonArray results = new JsonArray();
            if (user != null) {
                for (JsonObject dept : store.all("depts", "comid", user.get("clFrCompanyid").getAsString())) {
                    JsonObject row = new JsonObject();
                    row.add("id", dept.get("id"));
                    row.add("name", dept.get("name"));
                    row.addProperty("pid", dept.has("pid") ? dept.get("pid").getAsInt() : 0);
                    row.addProperty("type", "dept");
                    results.add(row);
                }
            }
            reply.add("results", results);
            JsonArray types = new JsonArray();
            for (Map.Entry<Integer, String> t : TYPES.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("id", t.getKey());
                row.addProperty("name", t.getValue());
                row.addProperty("pid", 0);
                row.addProperty("type", "apply");
                types.add(row);
            }
            reply.add("types", types);
            return reply;
        });

        s.on("GET", "api/apply/getApply", call -> {
            JsonObject apply = store.find("applys", "id", need(call.queryJson(), "id"));
            if (apply == null || apply.get("flag").getAsInt() != 1) {
                return error("300003", "申请不存在");
            }
            String id = apply.get("id").getAsString();
            JsonObject detail = apply.deepCopy();
            detail.add("files", Store.array(store.all("files", "belongId", id)));
            JsonObject reply = ok("查询成功");
            reply.add("apply", detail);
            List<JsonObject> chain = new ArrayList<>(store.all("applyUsers", "belongId", id));
            chain.sort(Comparator.comparingInt(a -> a.get("num").getAsInt()));
            reply.add("userList", Store.array(chain));
            reply.add("approvals", Store.array(store.all("approvals", "applyId", id)));
            int type = apply.get("type").getAsInt();
            if (type == 691) {
                reply.add("goodsList", Store.array(store.all("goods", "applyId", id)));
            } else if (type == 3) {
                reply.add("pays", Store.array(store.all("pays", "applyId", id)));
            }
            return reply;
        });

        s.on("POST", "api/apply/addApproval", call -> {
            JsonObject req = call.json();
            JsonObject apply = store.find("applys", "id", need(req, "applyId"));
            if (apply == null || apply.get("flag").getAsInt() != 1) {
                return error("300003", "申请不存在");
            }
            JsonObject current = currentApprover(store, apply);
            String uid = need(req, "approval");
            if (current == null || !current.get("partakeId").getAsString().equals(uid)) {
                return error("300004", "不是当前审批人");
            }
            boolean agree = "1".equals(need(req, "status"));
            boolean last = current.get("num").getAsInt() == store.all("applyUsers", "belongId", apply.get("id").getAsString()).size();
            current.addProperty("flag", agree ? 1 : 2);
            apply.addProperty("status", agree ? (last ? PASSED : FIRST_PASSED) : (last ? REFUSED : FIRST_REFUSED));
            JsonObject approval = new JsonObject();
            approval.addProperty("id", store.newId());
            approval.addProperty("applyId", apply.get("id").getAsString());
            approval.addProperty("approval", uid);
            approval.addProperty("name", current.get("name").getAsString());
            approval.addProperty("status", agree ? "1" : "2");
            approval.addProperty("opinion", req.has("opinion") ? req.get("opinion").getAsString() : "");
            approval.addProperty("createDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            store.table("approvals").add(approval);
            return ok("审批成功");
        });

        s.on("DELETE", "api/apply/delApply", call -> {
            JsonObject apply = store.find("applys", "id", need(call.queryJson(), "id"));
            JsonObject user = call.user();
            if (apply == null || apply.get("flag").getAsInt() != 1) {
                return error("300003", "申请不存在");
            }
            if (user == null || !apply.get("userId").getAsString().equals(user.get("clId").getAsString())) {
                return error("100007", "没有权限");
            }
            if (apply.get("status").getAsInt() != PENDING) {
                return error("300005", "申请已在审批中，不能撤回");
            }
            apply.addProperty("flag", 0);
            return ok("删除成功");
        });

        s.on("GET", "api/apply/countApplys", call -> {
            JsonObject q = call.queryJson();
            JsonObject user = store.find("users", "clId", need(q, "uid"));
            if (user == null) {
                return error("100001", "用户不存在");
            }
            int type = Integer.parseInt(need(q, "type"));
            String month = need(q, "year") + "-" + String.format("%02d", Integer.parseInt(need(q, "month")));
            String depId = q.has("depId") && !q.get("depId").getAsString().isEmpty() ? q.get("depId").getAsString() : null;
            JsonObject reply = ok("查询成功");
            for (Map.Entry<Integer, String[]> category : COUNT_FIELDS.entrySet()) {
                if (type != 0 && type != category.getKey()) {
                    continue;
                }
                int code = category.getKey();
                OrgApi.countByDept(store, user.get("clFrCompanyid").getAsString(), depId,
                        uid -> userCount(store, uid, code, month), reply, category.getValue()[0], category.getValue()[1], "applyNum");
            }
            return reply;
        });

        s.on("POST", "api/user/upload", call -> upload(store, call));

        s.on("GET", "upload/{name}", call -> {
            JsonObject file = store.find("uploads", "url", call.path);
            if (file == null) {
                return error("404", "文件不存在");
            }
            return java.util.Base64.getDecoder().decode(file.get("data").getAsString());
        });
    }

    /** Stores the first file of a multipart upload; the reply's url serves it back. */
    static JsonObject upload(Store store, StubServer.Call call) {
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        Multipart.Part part = Multipart.file(call.body, type);
        if (part == null) {
            return error("400001", "没有上传的文件");
        }
        String url = "upload/" + store.newId() + "_" + part.filename;
        JsonObject file = new JsonObject();
        file.addProperty("url", url);
        file.addProperty("data", java.util.Base64.getEncoder().encodeToString(part.data));
        store.table("uploads").add(file);
        JsonObject reply = ok("上传成功");
        reply.addProperty("url", url);
        return reply;
    }

    /** The approver whose turn it is, or null when the chain has ended. */
    private static JsonObject currentApprover(Store store, JsonObject apply) {
        int status = apply.get("status").getAsInt();
        if (status != PENDING && status != FIRST_PASSED) {
            return null;
        }
        List<JsonObject> chain = new ArrayList<>(store.all("applyUsers", "belongId", apply.get("id").getAsString()));
        chain.sort(Comparator.comparingInt(a -> a.get("num").getAsInt()));
        for (JsonObject step : chain) {
            if (step.get("flag").getAsInt() == 0) {
                return step;
            }
        }
        return null;
    }

    /** Fills rows of a table from "_"-joined request fields: pairs of request field and row field. */
    private static void addRows(Store store, String table, String applyId, JsonObject req, String[] fields) {
        String[][] values = new String[fields.length / 2][];
        for (int f = 0; f < fields.length; f += 2) {
            values[f / 2] = (req.has(fields[f]) ? req.get(fields[f]).getAsString() : "").split("_", -1);
        }
        for (int i = 0; i < values[0].length; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("id", store.newId());
            row.addProperty("applyId", applyId);
            for (int f = 0; f < fields.length; f += 2) {
                String v = i < values[f / 2].length ? values[f / 2][i] : "";
                if (fields[f + 1].equals("num")) {
                    row.addProperty("num", v.isEmpty() ? 0 : Integer.parseInt(v));
                } else if (fields[f + 1].equals("price") || fields[f + 1].equals("money")) {
                    row.addProperty(fields[f + 1], v.isEmpty() ? 0 : Double.parseDouble(v));
                } else {
                    row.addProperty(fields[f + 1], v);
                }
            }
            store.table(table).add(row);
        }
    }

    private static int userCount(Store store, String uid, int type, String month) {
        int count = 0;
        for (JsonObject apply : store.all("applys", "userId", uid)) {
            if (apply.get("flag").getAsInt() == 1 && apply.get("type").getAsInt() == type
                    && apply.get("applyDate").getAsString().startsWith(month)) {
                count++;
            }
        }
        return count;
    }

}
