/*
 * Part of the backend stand-in: votes (options, voters, ballots, comments).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class VoteApi {

    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        Store store = s.store;

        s.on("GET", "api/vote/getVotes", call -> {
            JsonObject q = call.queryJson();
            String uid = need(q, "uid");
            boolean issued = "issue".equals(need(q, "type"));
            List<JsonObject> votes = new ArrayList<>();
            for (JsonObject vote : store.table("votes")) {
                boolean mine = vote.get("userId").getAsString().equals(uid);
                if (issued ? mine : mine || isVoter(vote, uid)) {
                    votes.add(0, view(store, vote, uid));
                }
            }
            int begin = Integer.parseInt(need(q, "beginNum"));
            int size = Integer.parseInt(need(q, "pageSize"));
            JsonObject reply = ok("查询成功");
            reply.add("voteList", Store.array(votes.subList(Math.min(begin, votes.size()), Math.min(begin + size, votes.size()))));
            return reply;
        });

        s.on("GET", "api/vote/getVote", call -> {
            JsonObject vote = store.find("votes", "id", need(call.queryJson(), "vid"));
            if (vote == null) {
                return error("700001", "投票不存在");
            }
            JsonObject user = call.user();
            JsonObject reply = ok("查询成功");
            reply.add("vote", view(store, vote, user == null ? "" : user.get("clId").getAsString()));
            return reply;
        });

        s.on("POST", "api/vote/addVote", call -> {
            JsonObject req = call.json();
            JsonObject user = store.find("users", "clId", need(req, "userId"));
            if (user == null) {
                return error("100001", "用户不存在");
            }
            JsonObject vote = new JsonObject();
            String id = store.newId();
            vote.addProperty("id", id);
            vote.addProperty("userId", user.get("clId").getAsString());
            vote.addProperty("userName", user.get("useUserName").getAsString());
            vote.addProperty("title", need(req, "title"));
            vote.addProperty("content", req.has("content") ? req.get("content").getAsString() : "");
            vote.addProperty("isShown", req.get("isShown").getAsInt());
            vote.addProperty("choice", req.get("choice").getAsInt());
            vote.addProperty("deadlineTime", deadline(need(req, "deadline")));
            vote.addProperty("users", need(req, "users"));
            for (String name : need(req, "names").split("_")) {
                JsonObject option = new JsonObject();
                option.addProperty("id", store.newId());
                option.addProperty("voteId", id);
                option.addProperty("name", name.substring(name.indexOf(':') + 1));
                store.table("voteOptions").add(option);
            }
            store.table("votes").add(vote);
            return ok("发起投票成功");
        });

        s.on("POST", "api/vote/vote", call -> {
            JsonObject req = call.json();
            JsonObject user = call.user();
            JsonObject vote = store.find("votes", "id", need(req, "voteId"));
            if (user == null || vote == null) {
                return error("700001", user == null ? "请先登录" : "投票不存在");
            }
            String uid = user.get("clId").getAsString();
            if (!isVoter(vote, uid)) {
                return error("700002", "你不是该投票的参与人");
            }
            if (LocalDateTime.parse(vote.get("deadlineTime").getAsString(), SECONDS).isBefore(LocalDateTime.now())) {
                return error("700003", "投票已截止");
            }
            if (!ballots(store, vote, uid).isEmpty()) {
                return error("700004", "你已经投过票了");
            }
            List<String> chosen = Arrays.asList(need(req, "result").split(","));
            Set<String> options = new HashSet<>();
            for (JsonObject option : store.all("voteOptions", "voteId", vote.get("id").getAsString())) {
                options.add(option.get("id").getAsString());
            }
            if (!options.containsAll(chosen) || (vote.get("choice").getAsInt() == 1 && chosen.size() != 1)) {
                return error("700005", "选项不正确");
            }
            for (String optionId : chosen) {
                JsonObject ballot = new JsonObject();
                ballot.addProperty("voteId", vote.get("id").getAsString());
                ballot.addProperty("optionId", optionId);
                ballot.addProperty("userId", uid);
                store.table("ballots").add(ballot);
            }
            return ok("投票成功");
        });

        s.on("PUT", "api/vote/editVote", call -> {
            JsonObject req = call.json();
            JsonObject vote = store.find("votes", "id", need(req, "id"));
            if (vote == null) {
                return error("700001", "投票不存在");
            }
            if (!vote.get("userId").getAsString().equals(need(req, "userId"))) {
                return error("100007", "只能修改自己发起的投票");
            }
            vote.addProperty("deadlineTime", deadline(need(req, "deadline")));
            return ok("修改成功");
        });

        s.on("DELETE", "api/vote/delVote", call -> {
            JsonObject vote = store.find("votes", "id", need(call.queryJson(), "id"));
            JsonObject user = call.user();
            if (vote == null) {
                return error("700001", "投票不存在");
            }
            if (user == null || !vote.get("userId").getAsString().equals(user.get("clId").getAsString())) {
                return error("100007", "只能删除自己发起的投票");
            }
            store.table("votes").remove(vote);
            return ok("删除成功");
        });

        s.on("POST", "api/vote/addComment", call -> {
            JsonObject req = call.json();
            JsonObject user = call.user();
            JsonObject vote = store.find("votes", "id", need(req, "belongId"));
            if (user == null || vote == null) {
                return error("700001", user == null ? "请先登录" : "投票不存在");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", store.newId());
            comment.addProperty("belongId", vote.get("id").getAsString());
            comment.addProperty("comment", need(req, "comment"));
            comment.addProperty("time", LocalDateTime.now().format(SECONDS));
            comment.addProperty("userName", user.get("useUserName").getAsString());
            store.table("voteComments").add(comment);
            return ok("评论成功");
        });
    }

    /** The deadline a form sends, "yyyy-MM-dd HH:mm:00", checked and kept with seconds. */
    private static String deadline(String text) {
        return LocalDateTime.parse(text, SECONDS).format(SECONDS);
    }

    private static boolean isVoter(JsonObject vote, String uid) {
        return Arrays.asList(vote.get("users").getAsString().split("_")).contains(uid);
    }

    private static List<JsonObject> ballots(Store store, JsonObject vote, String uid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject ballot : store.all("ballots", "voteId", vote.get("id").getAsString())) {
            if (ballot.get("userId").getAsString().equals(uid)) {
                mine.add(ballot);
            }
        }
        return mine;
    }

    /** A vote as this user sees it: counts per option, whether the user may still vote, comments, voters. */
    private static JsonObject view(Store store, JsonObject vote, String uid) {
        JsonObject v = vote.deepCopy();
        String id = vote.get("id").getAsString();
        List<JsonObject> ballots = store.all("ballots", "voteId", id);
        Set<String> voters = new HashSet<>();
        for (JsonObject ballot : ballots) {
            voters.add(ballot.get("userId").getAsString());
        }
        JsonArray options = new JsonArray();
        for (JsonObject option : store.all("voteOptions", "voteId", id)) {
            JsonObject o = option.deepCopy();
            o.addProperty("number", store.all("ballots", "optionId", option.get("id").getAsString()).size());
            o.addProperty("totalNumber", ballots.size());
            options.add(o);
        }
        v.add("options", options);
        boolean open = LocalDateTime.parse(vote.get("deadlineTime").getAsString(), SECONDS).isAfter(LocalDateTime.now());
        v.addProperty("voted", open && isVoter(vote, uid) && !voters.contains(uid));
        v.add("comments", Store.array(store.all("voteComments", "belongId", id)));
        JsonArray partners = new JsonArray();
        for (String voterId : vote.get("users").getAsString().split("_")) {
            JsonObject user = store.find("users", "clId", voterId);
            if (user != null) {
                JsonObject p = new JsonObject();
                p.add("clId", user.get("clId"));
                p.add("username", user.get("useUserName"));
                p.add("photo", user.get("photo"));
                partners.add(p);
            }
        }
        v.add("parternerlist", partners);
        return v;
    }
}
