/*
 * Part of the backend stand-in: praise and criticism between colleagues, counted per week and month.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class PraiseApi {

    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        Store store = s.store;

        s.on("GET", "api/praise/getPraises", call -> {
            JsonObject q = call.queryJson();
            String type = need(q, "type");
            String period = need(q, "peoid");
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject user : store.all("users", "clFrCompanyid", need(q, "cid"))) {
                String uid = user.get("clId").getAsString();
                JsonObject u = new JsonObject();
                u.addProperty("userId", uid);
                u.add("name", user.get("useUserName"));
                u.add("gender", user.get("gender"));
                u.add("photo", user.get("photo"));
                u.add("deptName", user.get("depName"));
                u.add("position", user.get("position"));
                u.addProperty("empNum", uid);
                u.addProperty("praiseNum", String.valueOf(count(store, uid, "1", period)));
                u.addProperty("noNum", String.valueOf(count(store, uid, "0", period)));
                users.add(u);
            }
            Comparator<JsonObject> order = "1".equals(type) ? Comparator.comparingInt(u -> -num(u, "praiseNum"))
                    : "0".equals(type) ? Comparator.comparingInt(u -> -num(u, "noNum"))
                    : Comparator.comparingInt(u -> num(u, "noNum") - num(u, "praiseNum"));
            users.sort(order);
            JsonObject reply = ok("查询成功");
            reply.add("users", Store.array(users));
            return reply;
        });

        s.on("GET", "api/praise/getComments", call -> {
            JsonObject q = call.queryJson();
            JsonArray comments = new JsonArray();
            for (JsonObject praise : given(store, need(q, "uid"), need(q, "type"), need(q, "peoid"))) {
                JsonObject c = new JsonObject();
                c.add("comment", praise.get("comment"));
                c.add("time", praise.get("time"));
                comments.add(c);
            }
            JsonObject reply = ok("查询成功");
            reply.add("comments", comments);
            return reply;
        });

        s.on("POST", "api/praise/addPraise", call -> {
            JsonObject req = call.json();
            if (store.find("users", "clId", need(req, "clOperUserid")) == null
                    || store.find("users", "clId", need(req, "clPraiseUserid")) == null) {
                return error("100001", "用户不存在");
            }
            String kind = need(req, "clType");
            JsonObject praise = new JsonObject();
            praise.addProperty("from", need(req, "clOperUserid"));
            praise.addProperty("to", need(req, "clPraiseUserid"));
            praise.addProperty("type", kind);
            praise.addProperty("comment", req.has("comment") ? req.get("comment").getAsString() : "");
            praise.addProperty("time", LocalDateTime.now().format(SECONDS));
            store.table("praises").add(praise);
            return ok("1".equals(kind) ? "点赞成功" : "踩成功");
        });
    }

    /** The praise (type "1") or criticism ("0") a colleague got this week or month, newest first. */
    private static List<JsonObject> given(Store store, String uid, String type, String period) {
        LocalDate today = LocalDate.now();
        LocalDate from = "week".equals(period) ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : today.withDayOfMonth(1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject praise : store.all("praises", "to", uid)) {
            LocalDate day = LocalDateTime.parse(praise.get("time").getAsString(), SECONDS).toLocalDate();
            if (praise.get("type").getAsString().equals(type) && !day.isBefore(from)) {
                rows.add(0, praise);
            }
        }
        return rows;
    }

    private static int count(Store store, String uid, String type, String period) {
        return given(store, uid, type, period).size();
    }

    private static int num(JsonObject user, String field) {
        return Integer.parseInt(user.get(field).getAsString());
    }
}
