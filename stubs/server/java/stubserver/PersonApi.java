/*
 * Part of the backend stand-in: a user's own settings (photo, display name, business card,
 * password) and the About page. The user is the one of the session cookie where no id is sent.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;

class PersonApi {

    static void register(StubServer s) {
        Store store = s.store;

        s.on("POST", "api/user/editPhoto", call -> {
            JsonObject user = call.user();
            if (user == null) {
                return error("100008", "请先登录");
            }
            JsonObject reply = ApplyApi.upload(store, call);
            if (reply.has("url")) {
                user.addProperty("photo", reply.get("url").getAsString());
            }
            return reply;
        });

        s.on("PUT", "api/org/editUserName", call -> {
            JsonObject user = call.user();
            if (user == null) {
                return error("100008", "请先登录");
            }
            user.addProperty("useUserName", need(call.json(), "username"));
            return ok("修改成功");
        });

        s.on("PUT", "api/user/editPwd", call -> {
            JsonObject req = call.json();
            JsonObject user = call.user();
            if (user == null) {
                return error("100008", "请先登录");
            }
            if (!user.get("clPassword").getAsString().equalsIgnoreCase(need(req, "oldPwd"))) {
                return error("100002", "原密码错误");
            }
            if (!need(req, "newPwd").equals(need(req, "confirmPwd"))) {
                return error("100006", "两次输入的密码不一致");
            }
            user.addProperty("clPassword", need(req, "newPwd"));
            return ok("密码修改成功");
        });

        s.on("GET", "api/user/getCard", call -> {
            String uid = need(call.queryJson(), "uid");
            JsonObject user = store.find("users", "clId", uid);
            if (user == null) {
                return error("100001", "用户不存在");
            }
            JsonObject card = card(store, user);
            JsonObject reply = ok("查询成功");
            reply.add("card", card.deepCopy());
            return reply;
        });

        s.on("PUT", "api/user/editCard", call -> {
            JsonObject req = call.json();
            JsonObject card = store.find("cards", "id", need(req, "id"));
            if (card == null || !card.get("uid").getAsString().equals(need(req, "uid"))) {
                return error("100009", "名片不存在");
            }
            for (String field : new String[]{"name", "comName", "email", "mobile", "position", "comAddress", "url", "companyShortName", "companyPinyin", "templateNo"}) {
                if (req.has(field)) {
                    card.add(field, req.get(field));
                }
            }
            qrCode(store, card);
            return ok("修改成功");
        });

        s.on("GET", "gywm.jsp", call -> UserApi.page("关于", "企业移动办公：审批、考勤、云盘、邮件、论坛等。"));
    }

    /** The user's business card, made from the user's own details the first time it is asked for. */
    static JsonObject card(Store store, JsonObject user) throws WriterException, IOException {
        String uid = user.get("clId").getAsString();
        JsonObject card = store.find("cards", "uid", uid);
        if (card == null) {
            JsonObject company = store.find("companies", "id", user.get("clFrCompanyid").getAsString());
            card = new JsonObject();
            card.addProperty("id", store.newId());
            card.addProperty("uid", uid);
            card.add("name", user.get("useUserName"));
            card.add("position", user.get("position"));
            card.add("mobile", user.get("clPhone"));
            card.add("email", user.get("clEamil"));
            card.add("comName", company.get("companyName"));
            card.add("companyShortName", company.get("abbreviation"));
            card.add("comAddress", company.get("address"));
            card.addProperty("templateNo", 0);
            qrCode(store, card);
            store.table("cards").add(card);
        }
        return card;
    }

    /** Makes the card's QR code from its details, kept as an upload whose path the card's cardUrl names. */
    private static void qrCode(Store store, JsonObject card) throws WriterException, IOException {
        StringBuilder vcard = new StringBuilder("BEGIN:VCARD\nVERSION:3.0");
        String[][] lines = {{"FN", "name"}, {"ORG", "comName"}, {"TITLE", "position"}, {"TEL", "mobile"}, {"EMAIL", "email"}, {"ADR", "comAddress"}, {"URL", "url"}};
        for (String[] line : lines) {
            if (card.has(line[1]) && !card.get(line[1]).isJsonNull()) {
                vcard.append('\n').append(line[0]).append(':').append(card.get(line[1]).getAsString());
            }
        }
        BitMatrix matrix = new QRCodeWriter().encode(vcard.append("\nEND:VCARD").toString(), BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        if (card.has("cardUrl")) {
            store.table("uploads").remove(store.find("uploads", "url", card.get("cardUrl").getAsString()));
        }
        JsonObject file = new JsonObject();
        file.addProperty("url", "upload/" + store.newId() + "_card.png");
        file.addProperty("data", Base64.getEncoder().encodeToString(png.toByteArray()));
        store.table("uploads").add(file);
        card.addProperty("cardUrl", file.get("url").getAsString());
    }
}
