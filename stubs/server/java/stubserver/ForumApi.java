/*
 * Part of the backend stand-in: the forum (boards, topics, replies, collections).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class ForumApi {

    static void register(StubServer s) {
        Store store = s.store;

        list(s, "getBbsList", (topic, q) -> topic.get("comId").getAsString().equals(need(q, "cid")));
        list(s, "getCreateTopics", (topic, q) -> topic.get("authorId").getAsString().equals(need(q, "uid")));
        list(s, "getCollectTopics", (topic, q) -> collection(store, need(q, "uid"), topic.get("id").getAsString()) != null);

        s.on("GET", "api/bbs/getBbs", call -> {
            JsonObject topic = store.find("topics", "id", need(call.queryJson(), "id"));
            if (topic == null) {
                return error("600001", "帖子不存在");
            }
            JsonObject reply = ok("查询成功");
            JsonObject user = call.user();
            JsonObject t = view(store, topic, user == null ? "" : user.get("clId").getAsString());
            t.add("replys", Store.array(store.all("replys", "topicId", topic.get("id").getAsString())));
            reply.add("topic", t);
            return reply;
        });

        s.on("POST", "api/bbs/addTopic", call -> {
            JsonObject req = call.json();
            JsonObject user = store.find("users", "clId", need(req, "uid"));
            JsonObject board = store.find("boards", "id", need(req, "mid"));
            if (user == null || board == null) {
                return error("600002", user == null ? "用户不存在" : "板块不存在");
            }
            JsonObject topic = new JsonObject();
            topic.addProperty("id", store.newId());
            topic.addProperty("comId", need(req, "cid"));
            topic.addProperty("moduleId", board.get("id").getAsString());
            topic.addProperty("module", board.get("name").getAsString());
            topic.addProperty("title", need(req, "title"));
            topic.addProperty("content", need(req, "content"));
            topic.addProperty("authorId", user.get("clId").getAsString());
            topic.addProperty("author", user.get("useUserName").getAsString());
            topic.addProperty("photo", user.get("photo").getAsString());
            topic.addProperty("createTime", now());
            topic.addProperty("replyCount", 0);
            topic.addProperty("praise", 0);
            topic.add("files", new com.google.gson.JsonArray());
            store.table("topics").add(topic);
            return ok("发帖成功");
        });

        s.on("POST", "api/bbs/addReply", call -> {
            JsonObject req = call.json();
            JsonObject user = store.find("users", "clId", need(req, "replyId"));
            JsonObject topic = store.find("topics", "id", need(req, "topicId"));
            if (user == null || topic == null) {
                return error("600001", user == null ? "用户不存在" : "帖子不存在");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", store.newId());
            reply.addProperty("topicId", topic.get("id").getAsString());
            reply.addProperty("replyId", user.get("clId").getAsString());
            reply.addProperty("username", user.get("useUserName").getAsString());
            reply.addProperty("photo", user.get("photo").getAsString());
            reply.addProperty("content", need(req, "content"));
            reply.addProperty("createTime", now());
            store.table("replys").add(reply);
            topic.addProperty("replyCount", topic.get("replyCount").getAsInt() + 1);
            return ok("评论成功");
        });

        s.on("PUT", "api/bbs/collectTopic", call -> {
            JsonObject req = call.json();
            if (store.find("topics", "id", need(req, "tid")) == null) {
                return error("600001", "帖子不存在");
            }
            if (collection(store, need(req, "uid"), need(req, "tid")) != null) {
                return error("600003", "已经收藏过了");
            }
            JsonObject row = new JsonObject();
            row.addProperty("uid", need(req, "uid"));
            row.addProperty("tid", need(req, "tid"));
            store.table("collections").add(row);
            return ok("收藏成功");
        });

        s.on("DELETE", "api/bbs/delCollectTopic", call -> {
            JsonObject q = call.queryJson();
            JsonObject row = collection(store, need(q, "uid"), need(q, "tid"));
            if (row == null) {
                return error("600004", "没有收藏该帖子");
            }
            store.table("collections").remove(row);
            return ok("已取消收藏");
        });

        s.on("DELETE", "api/bbs/delTopic", call -> {
            JsonObject q = call.queryJson();
            JsonObject user = store.find("users", "clId", need(q, "uid"));
            JsonObject topic = store.find("topics", "id", need(q, "tid"));
            if (topic == null) {
                return error("600001", "帖子不存在");
            }
            if (user == null || !"1".equals(user.get("clRol").getAsString())) {
                return error("100007", "只有管理员可以删除帖子");
            }
            store.table("topics").remove(topic);
            return ok("删除成功");
        });
    }

    /** A list endpoint: a page of the topics that pass the test, newest first, with the boards. */
    private static void list(StubServer s, String name, BiPredicate<JsonObject, JsonObject> test) {
        Store store = s.store;
        s.on("GET", "api/bbs/" + name, call -> {
            JsonObject q = call.queryJson();
            String uid = q.has("uid") ? q.get("uid").getAsString() : (call.user() == null ? "" : call.user().get("clId").getAsString());
            String mid = q.has("mid") ? q.get("mid").getAsString() : "all";
            List<JsonObject> topics = new ArrayList<>();
            for (JsonObject topic : store.table("topics")) {
                if (test.test(topic, q) && ("all".equals(mid) || topic.get("moduleId").getAsString().equals(mid))) {
                    topics.add(0, view(store, topic, uid));
                }
            }
            int begin = Integer.parseInt(need(q, "beginNum"));
            int size = Integer.parseInt(need(q, "pageSize"));
            JsonObject reply = ok("查询成功");
            reply.add("topics", Store.array(topics.subList(Math.min(begin, topics.size()), Math.min(begin + size, topics.size()))));
            String cid = call.user() == null ? (q.has("cid") ? q.get("cid").getAsString() : "") : call.user().get("clFrCompanyid").getAsString();
            reply.add("modules", Store.array(store.all("boards", "comId", cid)));
            return reply;
        });
    }

    /** A topic as this user sees it: collectFlag 1 when the user collected it. */
    private static JsonObject view(Store store, JsonObject topic, String uid) {
        JsonObject t = topic.deepCopy();
        t.addProperty("collectFlag", collection(store, uid, topic.get("id").getAsString()) == null ? 0 : 1);
        return t;
    }

    private static JsonObject collection(Store store, String uid, String tid) {
        for (JsonObject row : store.all("collections", "uid", uid)) {
            if (row.get("tid").getAsString().equals(tid)) {
                return row;
            }
        }
        return null;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
