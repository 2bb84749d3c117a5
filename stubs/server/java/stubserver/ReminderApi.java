/*
 * Part of the backend stand-in: reminders (memos) with their sharers and confirmations.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiPredicate;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class ReminderApi {

    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        Store store = s.store;

        list(s, "getAllReminders", "allList", (r, uid) -> isCreator(r, uid) || isSharer(store, r, uid));
        list(s, "getCreateReminders", "createList", ReminderApi::isCreator);
        list(s, "getAboutReminders", "aboutList", (r, uid) -> isSharer(store, r, uid));

        s.on("POST", "api/reminder/addReminder", call -> {
            JsonObject req = call.json();
            JsonObject user = store.find("users", "clId", need(req, "createUser"));
            if (user == null) {
                return error("100001", "用户不存在");
            }
            JsonObject reminder = new JsonObject();
            reminder.addProperty("id", store.newId());
            reminder.addProperty("companyId", need(req, "companyId"));
            reminder.addProperty("createUser", user.get("clId").getAsString());
            reminder.addProperty("createUserName", user.get("useUserName").getAsString());
            reminder.addProperty("createTime", LocalDateTime.now().format(SECONDS));
            fill(store, reminder, req);
            store.table("reminders").add(reminder);
            return ok("添加成功");
        });

        s.on("PUT", "api/reminder/editReminder", call -> {
            JsonObject req = call.json();
            JsonObject reminder = store.find("reminders", "id", need(req, "id"));
            if (reminder == null) {
                return error("500001", "提醒不存在");
            }
            if (!isCreator(reminder, need(req, "createUser")) && !isSharer(store, reminder, need(req, "createUser"))) {
                return error("100007", "只能修改自己创建或共享给自己的提醒");
            }
            fill(store, reminder, req);
            return ok("修改成功");
        });

        s.on("DELETE", "api/reminder/delReminder", call -> {
            JsonObject q = call.queryJson();
            JsonObject reminder = store.find("reminders", "id", need(q, "reminderId"));
            if (reminder == null) {
                return error("500001", "提醒不存在");
            }
            if (!isCreator(reminder, need(q, "userId"))) {
                return error("100007", "只能删除自己创建的提醒");
            }
            store.table("reminders").remove(reminder);
            store.table("reminderUsers").removeAll(store.all("reminderUsers", "rid", reminder.get("id").getAsString()));
            return ok("删除成功");
        });

        s.on("GET", "api/reminder/getReminder", call -> {
            JsonObject reminder = store.find("reminders", "id", need(call.queryJson(), "rid"));
            if (reminder == null) {
                return error("500001", "提醒不存在");
            }
            JsonObject reply = ok("查询成功");
            reply.add("reminder", view(store, reminder, need(call.queryJson(), "uid")));
            return reply;
        });

        s.on("PUT", "api/reminder/confirmReminder", call -> {
            JsonObject req = call.json();
            for (JsonObject sharer : store.all("reminderUsers", "rid", need(req, "rid"))) {
                if (sharer.get("userid").getAsString().equals(need(req, "uid"))) {
                    sharer.addProperty("confirm", "1");
                    return ok("确认成功");
                }
            }
            return error("500002", "不是该提醒的共享人");
        });
    }

    /** A list endpoint: one page of the user's reminders that pass the test, grouped by day. */
    private static void list(StubServer s, String name, String field, BiPredicate<JsonObject, String> test) {
        Store store = s.store;
        s.on("GET", "api/reminder/" + name, call -> {
            JsonObject q = call.queryJson();
            String uid = need(q, "uid");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject reminder : store.table("reminders")) {
                if (test.test(reminder, uid)) {
                    mine.add(reminder);
                }
            }
            mine.sort(Comparator.comparing((JsonObject r) -> r.get("remindTime").getAsString()).reversed());
            int begin = Integer.parseInt(need(q, "beginNum"));
            int size = Integer.parseInt(need(q, "pageSize"));
            List<JsonObject> page = mine.subList(Math.min(begin, mine.size()), Math.min(begin + size, mine.size()));
            JsonArray days = new JsonArray();
            JsonArray day = null;
            String date = null;
            for (JsonObject reminder : page) {
                String d = reminder.get("remindTime").getAsString().substring(0, 10);
                if (!d.equals(date)) {
                    JsonObject group = new JsonObject();
                    day = new JsonArray();
                    group.add("reminders", day);
                    days.add(group);
                    date = d;
                }
                day.add(view(store, reminder, uid));
            }
            JsonObject reply = ok("查询成功");
            reply.addProperty("size", page.size());
            reply.add(field, days);
            return reply;
        });
    }

    /** Sets the fields a create or an edit sends, and replaces the sharers; a refused request changes nothing. */
    private static void fill(Store store, JsonObject reminder, JsonObject req) {
        String title = need(req, "title");
        LocalDateTime time = LocalDateTime.parse(need(req, "remindDate"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        store.table("reminderUsers").removeAll(store.all("reminderUsers", "rid", reminder.get("id").getAsString()));
        reminder.addProperty("title", title);
        reminder.addProperty("content", req.has("content") ? req.get("content").getAsString() : "");
        reminder.addProperty("remindTime", time.format(SECONDS));
        reminder.addProperty("shortFlag", req.has("shortFlag") ? req.get("shortFlag").getAsInt() : 0);
        reminder.addProperty("longFlag", req.has("longFlag") ? req.get("longFlag").getAsInt() : 0);
        String sharers = req.has("sharedPeoples") ? req.get("sharedPeoples").getAsString() : "";
        for (String uid : sharers.split("_")) {
            JsonObject user = store.find("users", "clId", uid);
            if (user != null) {
                JsonObject sharer = OrgApi.member(user);
                sharer.addProperty("rid", reminder.get("id").getAsString());
                sharer.addProperty("confirm", "0");
                store.table("reminderUsers").add(sharer);
            }
        }
    }

    /** A reminder as the user sees it: the sharers, whether the user confirmed, whether it is over. */
    private static JsonObject view(Store store, JsonObject reminder, String uid) {
        JsonObject r = reminder.deepCopy();
        JsonArray users = Store.array(store.all("reminderUsers", "rid", reminder.get("id").getAsString()));
        r.add("userList", users);
        String confirm = "0";
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getAsJsonObject().get("userid").getAsString().equals(uid)) {
                confirm = users.get(i).getAsJsonObject().get("confirm").getAsString();
            }
        }
        r.addProperty("confirm", confirm);
        boolean over = LocalDateTime.parse(reminder.get("remindTime").getAsString(), SECONDS).isBefore(LocalDateTime.now());
        r.addProperty("isTerminate", over ? "0" : "1");
        return r;
    }

    private static boolean isCreator(JsonObject reminder, String uid) {
        return reminder.get("createUser").getAsString().equals(uid);
    }

    private static boolean isSharer(Store store, JsonObject reminder, String uid) {
        for (JsonObject sharer : store.all("reminderUsers", "rid", reminder.get("id").getAsString())) {
            if (sharer.get("userid").getAsString().equals(uid)) {
                return true;
            }
        }
        return false;
    }
}
