/*
 * Part of the backend stand-in: monitoring — staff desktop screenshots, which staff are monitored,
 * the capture interval, and the servers and web apps whose health it checks.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class InspectorApi {

    private static final List<String> INTERVALS = Arrays.asList("5", "10", "20", "30", "60", "120");
    private static final int PROBE_TIMEOUT_MS = 1500;

    static void register(StubServer s) {
        Store store = s.store;

        s.on("GET", "api/inspector/latest", call -> {
            JsonObject company = CompanyApi.company(store, call);
            if (company == null) {
                return error("100001", "请先登录");
            }
            JsonArray result = new JsonArray();
            for (JsonObject user : store.all("users", "clFrCompanyid", company.get("id").getAsString())) {
                JsonObject row = new JsonObject();
                row.add("CL_ID", user.get("clId"));
                row.add("CL_USEUSERNAME", user.get("useUserName"));
                row.add("DEP_NAME", user.get("depName"));
                List<JsonObject> shots = shots(store, user.get("clId").getAsString(), null);
                if (!shots.isEmpty()) {
                    row.add("dateTime", shots.get(0).get("modify_time"));
                    row.add("url", shots.get(0).get("objurl"));
                }
                result.add(row);
            }
            JsonObject reply = ok("查询成功");
            reply.add("result", result);
            return reply;
        });

        s.on("GET", "api/inspector/userpic", call -> {
            JsonObject reply = ok("查询成功");
            reply.add("result", Store.array(shots(store, need(call.queryJson(), "owerid"), need(call.queryJson(), "date"))));
            return reply;
        });

        s.on("GET", "api/inspector/user/list", call -> {
            JsonObject company = CompanyApi.company(store, call);
            if (company == null) {
                return error("100001", "请先登录");
            }
            JsonObject reply = ok("查询成功");
            reply.add("users", Store.array(store.all("inspectorUsers", "companyId", company.get("id").getAsString())));
            return reply;
        });

        s.on("PUT", "api/inspector/user/list", call -> {
            JsonObject company = CompanyApi.company(store, call);
            if (company == null) {
                return error("100001", "请先登录");
            }
            String cid = company.get("id").getAsString();
            store.table("inspectorUsers").removeIf(row -> row.get("companyId").getAsString().equals(cid));
            for (JsonElement e : CompanyApi.arrayBody(call)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", store.newId());
                row.addProperty("companyId", cid);
                row.add("creatorId", call.user().get("clId"));
                row.addProperty("userId", need(e.getAsJsonObject(), "userId"));
                store.table("inspectorUsers").add(row);
            }
            return ok("设置成功");
        });

        s.on("GET", "api/inspector/intervalapp", call -> {
            JsonObject company = CompanyApi.company(store, call);
            if (company == null) {
                return error("100001", "请先登录");
            }
            JsonObject reply = ok("查询成功");
            reply.add("interval", company.get("timeInterval"));
            return reply;
        });

        s.on("POST", "api/inspector/intervalapp", call -> {
            JsonObject company = CompanyApi.company(store, call);
            String interval = need(call.queryJson(), "interval");
            if (company == null || !INTERVALS.contains(interval)) {
                return error("100002", "时间间隔无效");
            }
            company.addProperty("timeInterval", interval);
            return ok("设置成功");
        });

        s.on("GET", "api/inspector/app/list", call -> {
            List<JsonObject> apps = store.all("inspectorApps", "companyid", need(call.queryJson(), "companyId"));
            for (JsonObject app : apps) {
                app.addProperty("status", probe(app.get("appType").getAsString(), app.get("ipAddress").getAsString()));
            }
            JsonObject reply = ok("查询成功");
            reply.add("applist", Store.array(apps));
            return reply;
        });

        s.on("POST", "api/inspector/app/add", call -> {
            JsonObject req = call.json();
            JsonObject app = fields(req);
            app.addProperty("id", store.newId());
            app.addProperty("companyid", need(req, "companyid"));
            store.table("inspectorApps").add(app);
            return ok("添加成功");
        });

        s.on("PUT", "api/inspector/app/{id}", call -> {
            JsonObject app = app(store, call);
            if (app == null) {
                return error("100003", "监控服务不存在");
            }
            for (Map.Entry<String, JsonElement> e : fields(call.json()).entrySet()) {
                app.add(e.getKey(), e.getValue());
            }
            return ok("修改成功");
        });

        s.on("DELETE", "api/inspector/app/{id}", call -> {
            JsonObject app = app(store, call);
            if (app == null) {
                return error("100003", "监控服务不存在");
            }
            store.table("inspectorApps").remove(app);
            return ok("删除成功");
        });

        s.on("GET", "move/download.html", call -> UserApi.page("如何打开监控",
                "在员工的电脑上安装桌面监控客户端并用其公司账号登录，客户端即按设定的间隔截图上传。"));
    }

    /** The server or web app that the path api/inspector/app/{id} names, or null. */
    private static JsonObject app(Store store, StubServer.Call call) {
        return store.find("inspectorApps", "id", call.path.split("/")[3]);
    }

    /** The name, type and address of a server or web app, each required. */
    private static JsonObject fields(JsonObject req) {
        JsonObject app = new JsonObject();
        for (String field : new String[]{"name", "appType", "ipAddress"}) {
            app.addProperty(field, need(req, field));
        }
        return app;
    }

    /** One employee's screenshots, newest first; only those of the day ("yyyy-MM-dd") when one is given. */
    private static List<JsonObject> shots(Store store, String userId, String day) {
        List<JsonObject> shots = new ArrayList<>();
        for (JsonObject shot : store.all("screenshots", "userId", userId)) {
            if (day == null || shot.get("modify_time").getAsString().startsWith(day)) {
                shots.add(shot);
            }
        }
        shots.sort(Comparator.comparing((JsonObject shot) -> shot.get("modify_time").getAsString()).reversed());
        return shots;
    }

    /** 1 when the server answers at its address, or the web app accepts a connection at its URL; else 0. */
    private static int probe(String type, String address) {
        try {
            if ("WEB应用".equals(type)) {
                URL url = new URL(address);
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort()), PROBE_TIMEOUT_MS);
                }
                return 1;
            }
            return InetAddress.getByName(address).isReachable(PROBE_TIMEOUT_MS) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }
}
