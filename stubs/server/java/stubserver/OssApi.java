/*
 * Part of the backend stand-in: the company cloud disk. Objects live in "ossFiles" under keys that
 * start with the company id; a key ending in "/" is a folder. A file's bytes are stored as an upload
 * and served back at its objurl, which points at this server.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class OssApi {

    static void register(StubServer s) {
        Store store = s.store;

        s.on("GET", "api/oss/files", call -> {
            String prefix = need(call.queryJson(), "prefix");
            if (!ownPrefix(call, prefix)) {
                return error("100009", "无权访问");
            }
            String host = "http://" + call.exchange.getRequestHeaders().getFirst("Host") + "/";
            JsonArray objects = new JsonArray();
            for (JsonObject file : store.table("ossFiles")) {
                String key = file.get("key").getAsString();
                String rest = key.startsWith(prefix) ? key.substring(prefix.length()) : "";
                if (!rest.isEmpty() && (rest.indexOf('/') == -1 || rest.indexOf('/') == rest.length() - 1)) {
                    JsonObject row = file.deepCopy();
                    row.remove("url");
                    if (file.has("url")) {
                        String objurl = host + URLEncoder.encode(file.get("url").getAsString(), "UTF-8").replace("%2F", "/").replace("+", "%20");
                        row.addProperty("objurl", objurl);
                        String name = key.toLowerCase();
                        if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp")) {
                            row.addProperty("thumb_url", objurl);
                        }
                    }
                    objects.add(row);
                }
            }
            JsonObject reply = ok("查询成功");
            reply.add("ossObj", objects);
            return reply;
        });

        s.on("DELETE", "api/oss/files", call -> delete(store, call, need(call.queryJson(), "key")));

        s.on("DELETE", "api/oss/deleteMore", call -> {
            for (String key : need(call.queryJson(), "keys").split(",")) {
                if (!key.isEmpty() && delete(store, call, key).get("respCode").getAsString().equals("100009")) {
                    return error("100009", "无权删除");
                }
            }
            return ok("删除成功");
        });

        s.on("POST", "api/oss/folder", call -> {
            String prefix = need(call.json(), "prefix");
            String name = call.json().has("foldername") ? call.json().get("foldername").getAsString().trim() : "";
            if (!ownPrefix(call, prefix)) {
                return error("100009", "无权访问");
            }
            if (name.isEmpty() || name.contains("/")) {
                return error("100010", "文件夹名称不能为空");
            }
            if (store.find("ossFiles", "key", prefix + name + "/") != null) {
                return error("100011", "文件夹已存在");
            }
            store.table("ossFiles").add(object(prefix + name + "/", name, 0, null));
            return ok("创建成功");
        });

        s.on("POST", "api/oss/upload", call -> {
            String prefix = need(call.queryJson(), "prefix");
            if (!ownPrefix(call, prefix)) {
                return error("100009", "无权访问");
            }
            JsonObject reply = ApplyApi.upload(store, call);
            if (reply.has("url")) {
                JsonObject upload = store.find("uploads", "url", reply.get("url").getAsString());
                String url = reply.get("url").getAsString();
                String name = url.substring(url.indexOf('_') + 1);
                store.table("ossFiles").remove(store.find("ossFiles", "key", prefix + name));
                store.table("ossFiles").add(object(prefix + name, name, Base64.getDecoder().decode(upload.get("data").getAsString()).length, url));
            }
            return reply;
        });
    }

    private static JsonObject object(String key, String name, int size, String url) {
        JsonObject file = new JsonObject();
        file.addProperty("key", key);
        file.addProperty("name", name);
        file.addProperty("size", String.valueOf(size));
        file.addProperty("modify_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (url != null) {
            file.addProperty("url", url);
        }
        return file;
    }

    /** Deletes an object, and a folder's contents with it. */
    private static JsonObject delete(Store store, StubServer.Call call, String key) {
        if (!ownPrefix(call, key)) {
            return error("100009", "无权删除");
        }
        for (JsonObject file : new ArrayList<>(store.table("ossFiles"))) {
            String k = file.get("key").getAsString();
            if (k.equals(key) || key.endsWith("/") && k.startsWith(key)) {
                store.table("ossFiles").remove(file);
            }
        }
        return ok("删除成功");
    }

    private static boolean ownPrefix(StubServer.Call call, String key) {
        JsonObject user = call.user();
        return user != null && key.startsWith(user.get("clFrCompanyid").getAsString() + "/");
    }
}
