/*
 * Replacement for the app's own backend, which can't be had here (shared/API.md is the contract).
 * Plain JDK HTTP server with Gson: users, SMS codes, tokens, likes, works and collections, uploads,
 * feedback, balance records, orders and activation reports are kept in memory per user. The catalog
 * (categories, resources, member plans, point packages, app config) comes from catalog.json beside
 * this file; the media it names are placeholders served by this server under /media/.
 * Stand-ins: SMS (the code is printed to standard output), WeChat and Alipay sign-in (always refused,
 * no merchant keys), payment (orders stay unpaid) and AI generation (a task turns done after
 * GENERATION_MS with a result taken from its own input files, or fails when it has none).
 * Run: java -cp <gson.jar> stubs/backend/src/backend/Backend.java [port]  (default 18080)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {
    public static long GENERATION_MS = Long.getLong("backend.generationMs", 3000);
    private static final Gson GSON = new Gson();
    private static final int OK = 200;

    private final HttpServer server;
    private final String base;
    public final JsonObject catalog;
    private final AtomicLong ids = new AtomicLong(1000);
    private final Random random = new Random();

    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> userByMobile = new ConcurrentHashMap<>();
    private final Map<String, String> userByToken = new ConcurrentHashMap<>();
    private final Map<String, String> userByRefresh = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> tasks = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> collections = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> materials = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    public final Map<String, Integer> deviceFree = new ConcurrentHashMap<>();
    public final List<String> activations = new ArrayList<>();
    /** Network time to stand in for, per path (ms); none unless set. */
    public final Map<String, Long> delays = new ConcurrentHashMap<>();

    public Backend(int port, Path catalogFile) throws IOException {
        catalog = JsonParser.parseString(Files.readString(catalogFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
    }

    public static Backend start(int port, Path catalogFile) throws IOException {
        Backend backend = new Backend(port, catalogFile);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path dir = Path.of(System.getProperty("backend.dir", "stubs/backend"));
        Backend backend = start(port, dir.resolve("catalog.json"));
        System.out.println("backend listening on " + backend.base);
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            Thread.sleep(delays.getOrDefault(path, 0L));
            if (path.startsWith("media/") || path.startsWith("files/")) {
                serveFile(ex, path);
                return;
            }
            if (path.equals("notebook/vol/text/chat/v2")) {
                streamPolish(ex);
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject body = type.startsWith("multipart") || raw.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject user = userOf(ex);
            send(ex, route(method, path, query, body, raw, type, user, ex));
        } catch (Exception e) {
            send(ex, fail(500, "服务器错误: " + e.getMessage()));
        }
    }

    private JsonObject route(String method, String path, Map<String, String> q, JsonObject body, byte[] raw,
                             String type, JsonObject user, HttpExchange ex) {
        switch (path) {
            case "user/sendMsgCode": return sendCode(body);
            case "user/login": return login(body);
            case "user/refresh/token": return refresh(body);
            case "user/zfb/url": return fail(500, "获取授权信息失败：未配置支付宝");
            case "user/deviceInfo": return deviceInfo(ex, user);
            case "user/hw/app/activate":
            case "user/hw/app/track/activate":
            case "user/hw/app/awaken":
                synchronized (activations) { activations.add(path + " oaid=" + ex.getRequestHeaders().getFirst("oaid")); }
                return ok(null);
            case "app/config/tab": return ok(catalog.get("appConfig"));
            case "app/config/pay": return ok(catalog.get("payConfig"));
            case "app/config/free": return ok(catalog.get("freeConfig"));
            case "app/recharge/list": return ok(shapeB(catalog.getAsJsonArray("rechargePlans")));
            case "platform/memberPlans/list/v": return ok(shapeB(catalog.getAsJsonArray("memberPlans")));
            case "platform/oss/product/cate/list/V2": return ok(shapeB(media(catalog.getAsJsonArray("categories"))));
            case "platform/oss/product/cate/resource/list": return ok(shapeB(resources(q.get("categoryIds"))));
            case "notebook/file/upload": return upload(raw, type);
            case "notebook/refresh/newCheckWord": return checkWord(body);
            default: break;
        }
        if (user == null) return fail(401, "请先登录");
        String uid = user.get("userId").getAsString();
        switch (path) {
            case "user/login/info": return ok(user);
            case "user/log/out": return deleteAccount(user);
            case "user/reportInfo/add":
                body.addProperty("userId", uid);
                synchronized (feedback) { feedback.add(body); }
                return ok(null);
            case "user/balance/record/list": return ok(shapeB(toArray(records.getOrDefault(uid, List.of()))));
            case "app/resourceUser/list": return likeList(uid);
            case "app/resourceUser/like": return like(uid, body);
            case "pay/payOrder/creat": return createOrder(uid, body);
            case "pay/payOrder/zfb/payOrder": return fail(500, "支付宝支付未配置");
            case "pay/payOrder/wx/payOrder": return fail(500, "微信支付未配置");
            case "pay/payOrder/edit/ali_agreement": return fail(500, "您未开通续费功能");
            case "notebook/vol/dance/v2/more/param/video": return generate(user, body, 60, "/vol/dance/v2/more/param/video");
            case "notebook/vol/dance/v2/more/frames": return generate(user, body, 61, "/vol/dance/v2/more/frames");
            case "notebook/vol/story/task/result": return taskResult(uid, q.get("id"));
            case "notebook/vol/image/info/list/v2": return works(uid, q);
            case "notebook/resourceCollection":
                if (method.equals("POST")) return createCollection(uid, body);
                break;
            case "notebook/resourceCollection/list": return ok(myCollections(uid));
            case "notebook/resourceCollection/chile/list": return ok(collectionChildren(uid, q.get("id")));
            case "notebook/scriptMaterial":
                if (method.equals("POST")) return addMaterial(uid, body);
                break;
            case "notebook/scriptMaterial/list": return materialList(uid, q);
            case "notebook/scriptMaterial/create/image_to_image": return ok(id(newTask(uid, 71, body, inputs(body))));
            case "notebook/vol/ai/image/plan/v2": return imageTask(uid, raw, type);
            case "notebook/vol/emotion/video": return ok(id(newTask(uid, 54, body, storyImages(body))));
            case "notebook/vol/story/text": return ok(id(newTask(uid, 53, body, storyImages(body))));
            case "notebook/vol/story/create/story": return createStory(uid, body);
            case "notebook/vol/story/create/section": return storySections(uid, body);
            case "notebook/vol/story/update/story": return updateStory(uid, body);
            case "notebook/vol/story/task/chile/List": return ok(shapeB(toArray(sections(uid, q.get("parentId")))));
            case "notebook/vol/story/update": return updateSection(uid, raw, type);
            default: break;
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("notebook/scriptMaterial/" + last)) {
            if (method.equals("GET")) {
                JsonObject m = materials.get(last);
                return m != null && owned(m, uid) ? ok(m) : fail(404, "素材不存在");
            }
            for (String id : last.split(",")) materials.computeIfPresent(id, (k, m) -> owned(m, uid) ? null : m);
            return ok(null);
        }
        if (path.equals("notebook/vol/story/mix/story/" + last)) return mixStory(uid, last);
        if (path.equals("notebook/vol/story/del/section/" + last)) {
            for (String id : last.split(",")) tasks.computeIfPresent(id, (k, t) -> owned(t, uid) && t.has("parentId") ? null : t);
            return ok(null);
        }
        if (method.equals("GET") && path.equals("notebook/vol/" + last)) return taskResult(uid, last);
        if (method.equals("DELETE") && path.startsWith("notebook/ocr/ai_image/")) {
            for (String id : path.substring("notebook/ocr/ai_image/".length()).split(",")) tasks.computeIfPresent(id, (k, t) -> owned(t, uid) ? null : t);
            return ok(null);
        }
        if (method.equals("DELETE") && path.startsWith("notebook/resourceCollection/")) {
            for (String id : path.substring("notebook/resourceCollection/".length()).split(",")) {
                if (collections.containsKey(id) && owned(collections.get(id), uid)) {
                    collections.remove(id);
                    tasks.values().removeIf(t -> id.equals(str(t, "uscId")));
                }
            }
            return ok(null);
        }
        return fail(404, "接口不存在: " + path);
    }

    // ---------------------------------------------------------------- account

    private JsonObject sendCode(JsonObject body) {
        String mobile = str(body, "mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail(400, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok(null);
    }

    private JsonObject login(JsonObject body) {
        int platform = body.has("platform") ? body.get("platform").getAsInt() : -1;
        if (platform == 2) return fail(500, "微信登录未配置");
        if (platform == 3) return fail(500, "支付宝登录未配置");
        String mobile = str(body, "mobile");
        String code = str(body, "code");
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) return fail(400, "验证码错误");
        smsCodes.remove(mobile);
        String uid = userByMobile.computeIfAbsent(mobile, m -> {
            JsonObject u = new JsonObject();
            String id = String.valueOf(ids.incrementAndGet());
            u.addProperty("userId", id);
            u.addProperty("username", "用户" + m.substring(7));
            u.addProperty("nickName", "用户" + m.substring(7));
            u.addProperty("avatar", base + "media/avatar.png");
            u.addProperty("status", false);
            u.addProperty("freeNumber", 3);
            u.addProperty("balance", "0");
            users.put(id, u);
            return id;
        });
        return ok(issueTokens(uid));
    }

    private JsonObject issueTokens(String uid) {
        String access = "at-" + uid + "-" + Long.toHexString(random.nextLong());
        String refresh = "rt-" + uid + "-" + Long.toHexString(random.nextLong());
        userByToken.put(access, uid);
        userByRefresh.put(refresh, uid);
        long now = System.currentTimeMillis();
        JsonObject r = new JsonObject();
        r.addProperty("accessToken", access);
        r.addProperty("refreshToken", refresh);
        r.addProperty("tokenExpired", time(now + 7L * 24 * 3600_000));
        r.addProperty("refreshTokenExpired", time(now + 30L * 24 * 3600_000));
        r.addProperty("accessTokenExpireTime", now + 7L * 24 * 3600_000);
        r.addProperty("refreshTokenExpireTime", now + 30L * 24 * 3600_000);
        return r;
    }

    private JsonObject refresh(JsonObject body) {
        String uid = userByRefresh.remove(String.valueOf(str(body, "refreshToken")));
        if (uid == null || !users.containsKey(uid)) return fail(401, "登录已过期");
        userByToken.values().removeIf(uid::equals);
        return ok(issueTokens(uid));
    }

    private JsonObject userOf(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("header-token");
        if (token == null) token = ex.getRequestHeaders().getFirst("header_token");
        String uid = token == null ? null : userByToken.get(token);
        return uid == null ? null : users.get(uid);
    }

    private JsonObject deleteAccount(JsonObject user) {
        String uid = user.get("userId").getAsString();
        users.remove(uid);
        userByMobile.values().removeIf(uid::equals);
        userByToken.values().removeIf(uid::equals);
        userByRefresh.values().removeIf(uid::equals);
        likes.remove(uid);
        tasks.values().removeIf(t -> owned(t, uid));
        collections.values().removeIf(c -> owned(c, uid));
        return ok(null);
    }

    private JsonObject deviceInfo(HttpExchange ex, JsonObject user) {
        String device = String.valueOf(ex.getRequestHeaders().getFirst("deviceID"));
        int free = deviceFree.computeIfAbsent(device, d -> 3);
        if (user != null) user.addProperty("freeNumber", free);
        return ok(new JsonPrimitive(String.valueOf(free)));
    }

    // ---------------------------------------------------------------- likes, orders

    private JsonObject likeList(String uid) {
        JsonArray list = new JsonArray();
        for (String pcrId : likes.getOrDefault(uid, Set.of())) {
            JsonObject like = new JsonObject();
            like.addProperty("pcrId", pcrId);
            like.addProperty("userId", uid);
            like.addProperty("userLike", 1);
            list.add(like);
        }
        return ok(list);
    }

    private JsonObject like(String uid, JsonObject body) {
        String pcrId = str(body, "pcrId");
        if (pcrId == null) return fail(400, "缺少 pcrId");
        Set<String> set = likes.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
        if (body.has("userLike") && body.get("userLike").getAsInt() == 1) set.add(pcrId); else set.remove(pcrId);
        return ok(null);
    }

    private JsonObject createOrder(String uid, JsonObject body) {
        String planId = str(body, "planId");
        boolean points = body.has("walletType");
        JsonObject plan = find(catalog.getAsJsonArray(points ? "rechargePlans" : "memberPlans"), "planId", planId);
        if (plan == null) return fail(400, "套餐不存在");
        JsonObject order = new JsonObject();
        order.addProperty("outOrderId", "O" + ids.incrementAndGet());
        order.addProperty("orderStatus", "UNPAID");
        order.addProperty("userId", uid);
        order.addProperty("planId", planId);
        order.addProperty("price", str(plan, points ? "price" : "salePrice"));
        orders.put(order.get("outOrderId").getAsString(), order);
        JsonObject data = new JsonObject();
        data.addProperty("outOrderId", order.get("outOrderId").getAsString());
        data.addProperty("orderStatus", "UNPAID");
        return ok(data);
    }

    // ---------------------------------------------------------------- uploads, text

    private JsonObject upload(byte[] raw, String type) {
        Object[] file = parts(raw, type).get("file");
        if (file == null) return fail(400, "没有文件");
        return ok(new JsonPrimitive(store((String) file[0], (byte[]) file[1])));
    }

    /** Keeps an uploaded file and gives the URL this server serves it under. */
    private String store(String name, byte[] data) {
        String key = ids.incrementAndGet() + "-" + (name == null ? "file" : name).replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(key, data);
        return base + "files/" + key;
    }

    /** The parts of a multipart body by name: {file name or null, bytes}. */
    private static Map<String, Object[]> parts(byte[] raw, String type) {
        String boundary = "--" + type.replaceFirst(".*boundary=", "");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, Object[]> parts = new LinkedHashMap<>();
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int head = text.indexOf("\r\n\r\n", at);
            int next = head < 0 ? -1 : text.indexOf("\r\n" + boundary, head);
            if (next < 0) break;
            String headers = text.substring(at, head);
            String name = headers.replaceFirst("(?s).*; name=\"([^\"]*)\".*", "$1");
            String file = headers.contains("filename=\"") ? headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
            parts.put(name, new Object[]{file, java.util.Arrays.copyOfRange(raw, head + 4, next)});
            at = next + 2;
        }
        return parts;
    }

    private static String part(Map<String, Object[]> parts, String name) {
        return parts.containsKey(name) ? new String((byte[]) parts.get(name)[1], StandardCharsets.UTF_8) : null;
    }

    private JsonObject checkWord(JsonObject body) {
        String word = String.valueOf(str(body, "word"));
        for (JsonElement banned : catalog.getAsJsonArray("bannedWords")) {
            if (word.contains(banned.getAsString())) return fail(400, "内容包含敏感词：" + banned.getAsString());
        }
        return ok(null);
    }

    /**
     * Streams the text after the prompt's first line back in pieces, closed with a full stop, as
     * the text model's answer.
     */
    private void streamPolish(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String prompt = body.getAsJsonArray("messageList").get(0).getAsJsonObject().get("content").getAsString();
        String source = prompt.contains("\n") ? prompt.substring(prompt.indexOf('\n') + 1) : prompt;
        if (!source.endsWith("。")) source += "。";
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0; i < source.length(); i += 8) {
                String piece = source.substring(i, Math.min(source.length(), i + 8));
                String frame = "{\"choices\":[{\"message\":{\"content\":" + GSON.toJson(piece) + "}}]}";
                out.write(("data: " + frame + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- generation, works, collections

    private JsonObject generate(JsonObject user, JsonObject body, int type, String freePath) {
        String uid = user.get("userId").getAsString();
        if (!user.get("status").getAsBoolean()) {
            String free = str(catalog.getAsJsonObject("freeConfig"), "requestUrl");
            int left = user.has("freeNumber") ? user.get("freeNumber").getAsInt() : 0;
            if (!freePath.equals(free) || left <= 0) return fail(403, "请开通会员");
            user.addProperty("freeNumber", left - 1);
        }
        String uscId = str(body, "uscId");
        if (uscId != null && !uscId.isEmpty() && !(collections.containsKey(uscId) && owned(collections.get(uscId), uid))) {
            return fail(400, "合集不存在");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("tableName", str(body, "tableName"));
        fields.addProperty("title", str(body, "title"));
        fields.addProperty("text", str(body, "prompt"));
        fields.addProperty("uscId", uscId);
        fields.add("videoFiles", body.get("videoFiles"));
        return ok(id(newTask(uid, type, fields, body.get("imageFiles"))));
    }

    /**
     * A generating task of the given type for the user: the request's own fields, with the inputs
     * as the files that the generation stand-in takes its result from.
     */
    private JsonObject newTask(String uid, int type, JsonObject fields, JsonElement inputs) {
        JsonObject task = fields.deepCopy();
        String id = String.valueOf(ids.incrementAndGet());
        task.addProperty("id", id);
        task.addProperty("taskId", id);
        task.addProperty("userId", uid);
        task.addProperty("type", type);
        task.addProperty("status", 0);
        if (fields.has("content")) task.addProperty("text", str(fields, "content"));
        task.add("imageFiles", inputs);
        task.addProperty("createdAt", time(System.currentTimeMillis()));
        task.addProperty("created", System.currentTimeMillis());
        tasks.put(id, task);
        return task;
    }

    private static JsonPrimitive id(JsonObject task) {
        return new JsonPrimitive(task.get("id").getAsString());
    }

    /** Every http URL among the request's values, as the inputs of an image-to-image task. */
    private static JsonArray inputs(JsonObject body) {
        JsonArray urls = new JsonArray();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("http")) urls.add(e.getValue());
        }
        return urls;
    }

    /** The pictures of a story's roles, scenes and props. */
    private static JsonArray storyImages(JsonObject body) {
        JsonArray urls = new JsonArray();
        if (body.has("storyImageListViews")) {
            for (JsonElement v : body.getAsJsonArray("storyImageListViews")) {
                String url = str(v.getAsJsonObject(), "resourceUrl");
                if (url != null && !url.isEmpty()) urls.add(url);
            }
        }
        return urls;
    }

    /** Text to image: the uploaded picture is the input; without one, a picture drawn from the prompt. */
    private JsonObject imageTask(String uid, byte[] raw, String type) {
        Map<String, Object[]> parts = parts(raw, type);
        JsonObject fields = new JsonObject();
        for (String key : new String[]{"prompt", "style", "size", "resolution", "tableName"}) fields.addProperty(key, part(parts, key));
        fields.addProperty("text", part(parts, "prompt"));
        JsonArray inputs = new JsonArray();
        Object[] file = parts.get("file");
        inputs.add(file != null ? store((String) file[0], (byte[]) file[1])
            : base + "media/image-" + Integer.toHexString(String.valueOf(part(parts, "prompt")).hashCode()) + ".png");
        return ok(id(newTask(uid, 70, fields, inputs)));
    }

    private JsonObject addMaterial(String uid, JsonObject body) {
        JsonObject resource = null;
        for (Map.Entry<String, JsonElement> e : catalog.getAsJsonObject("resources").entrySet()) {
            if (resource == null) resource = find(resources(e.getKey()), "id", str(body, "id"));
        }
        if (resource == null) return fail(404, "素材不存在");
        JsonObject m = new JsonObject();
        String id = String.valueOf(ids.incrementAndGet());
        m.addProperty("id", id);
        m.addProperty("mid", str(resource, "id"));
        m.addProperty("userId", uid);
        m.addProperty("materialCate", str(body, "materialCate"));
        m.addProperty("name", String.valueOf(str(resource, "title")).split("#")[0]);
        m.addProperty("imageUrl", str(resource, resource.has("resourcePreviewUrl") ? "resourcePreviewUrl" : "resourceUrl"));
        m.addProperty("roleDesc", str(resource, "description"));
        m.addProperty("status", 1);
        m.addProperty("created", System.currentTimeMillis());
        materials.put(id, m);
        return ok(null);
    }

    private JsonObject materialList(String uid, Map<String, String> q) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : materials.values()) {
            if (owned(m, uid) && String.valueOf(q.get("materialCate")).equals(str(m, "materialCate"))) mine.add(m);
        }
        mine.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        if ("desc".equals(q.get("isAsc"))) java.util.Collections.reverse(mine);
        return page(mine, q);
    }

    /** A story and one storyboard section per line of its abbreviated content. */
    private JsonObject createStory(String uid, JsonObject body) {
        JsonObject story = newTask(uid, 50, body, storyImages(body));
        story.addProperty("status", 1);
        newSections(uid, story);
        return ok(id(story));
    }

    private void newSections(String uid, JsonObject story) {
        String parentId = story.get("id").getAsString();
        tasks.values().removeIf(t -> parentId.equals(str(t, "parentId")));
        JsonArray lines = story.has("abbreviationContent") ? story.getAsJsonArray("abbreviationContent") : new JsonArray();
        for (JsonElement line : lines) {
            JsonObject fields = new JsonObject();
            fields.addProperty("parentId", parentId);
            fields.addProperty("text", line.getAsString());
            fields.addProperty("abbreviationContent", line.getAsString());
            newTask(uid, 51, fields, story.getAsJsonArray("imageFiles"));
        }
    }

    private JsonObject ownedStory(String uid, String id) {
        JsonObject story = id == null ? null : tasks.get(id);
        return story != null && owned(story, uid) && story.get("type").getAsInt() == 50 ? story : null;
    }

    /** The story's new fields, when sent, then its sections made again. */
    private JsonObject storySections(String uid, JsonObject body) {
        JsonObject story = ownedStory(uid, str(body, "id"));
        if (story == null) return fail(404, "故事不存在");
        if (body.size() > 1) {
            body.entrySet().forEach(e -> story.add(e.getKey(), e.getValue()));
            story.add("imageFiles", storyImages(story));
        }
        newSections(uid, story);
        return ok(id(story));
    }

    private JsonObject updateStory(String uid, JsonObject body) {
        JsonObject story = ownedStory(uid, str(body, "id"));
        if (story == null) return fail(404, "故事不存在");
        body.entrySet().forEach(e -> story.add(e.getKey(), e.getValue()));
        story.add("imageFiles", storyImages(story));
        if (story.has("content")) story.addProperty("text", str(story, "content"));
        return ok(id(story));
    }

    private List<JsonObject> sections(String uid, String parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tasks.values()) {
            if (owned(t, uid) && parentId != null && parentId.equals(str(t, "parentId"))) list.add(advance(t));
        }
        list.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        return list;
    }

    /** A section's new prompt and picture; a new picture makes it again. */
    private JsonObject updateSection(String uid, byte[] raw, String type) {
        Map<String, Object[]> parts = parts(raw, type);
        JsonObject section = tasks.get(String.valueOf(part(parts, "taskId")));
        if (section == null || !owned(section, uid) || !section.has("parentId")) return fail(404, "分镜不存在");
        if (part(parts, "prompt") != null) section.addProperty("text", part(parts, "prompt"));
        Object[] file = parts.get("file");
        if (file != null) {
            JsonArray inputs = new JsonArray();
            inputs.add(store((String) file[0], (byte[]) file[1]));
            section.add("imageFiles", inputs);
            section.addProperty("status", 0);
            section.addProperty("created", System.currentTimeMillis());
        }
        return ok(null);
    }

    /** The final cut of a story from its finished sections, as a task that #31 follows. */
    private JsonObject mixStory(String uid, String id) {
        JsonObject story = ownedStory(uid, id);
        if (story == null) return fail(404, "故事不存在");
        JsonArray cuts = new JsonArray();
        for (JsonObject section : sections(uid, id)) {
            if (section.get("status").getAsInt() == 1) cuts.add(section.get("imageMessage"));
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("parentStory", id);
        fields.addProperty("tableName", str(story, "tableName"));
        return ok(id(newTask(uid, 52, fields, cuts)));
    }

    /** Moves a generating task on once its time is up: done with its own first file, or failed. */
    private JsonObject advance(JsonObject task) {
        if (task.get("status").getAsInt() == 0 && System.currentTimeMillis() - task.get("created").getAsLong() >= GENERATION_MS) {
            String image = first(task.get("imageFiles"));
            String video = first(task.get("videoFiles"));
            String result = video != null ? video : image;
            if (result == null) {
                task.addProperty("status", -1);
                task.addProperty("imageMessage", "没有可用的素材");
            } else {
                task.addProperty("status", 1);
                task.addProperty("imageMessage", result);
                task.addProperty("resourcePreviewUrl", image != null ? image : result);
            }
        }
        return task;
    }

    private JsonObject taskResult(String uid, String id) {
        JsonObject task = id == null ? null : tasks.get(id);
        if (task == null || !owned(task, uid)) return fail(404, "任务不存在");
        return ok(advance(task));
    }

    private JsonObject works(String uid, Map<String, String> q) {
        List<String> types = List.of(q.getOrDefault("typeList", "60,61").split(","));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : tasks.values()) {
            if (owned(t, uid) && types.contains(t.get("type").getAsString())) mine.add(advance(t));
        }
        mine.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
        return page(mine, q);
    }

    private JsonObject createCollection(String uid, JsonObject body) {
        String title = str(body, "title");
        if (title == null || title.isBlank() || title.length() > 20) return fail(400, "合集名称不正确");
        JsonObject c = new JsonObject();
        String id = String.valueOf(ids.incrementAndGet());
        c.addProperty("id", id);
        c.addProperty("userId", uid);
        c.addProperty("title", title);
        c.addProperty("description", str(body, "description"));
        c.addProperty("resourcePreviewUrl", str(body, "resourcePreviewUrl"));
        c.addProperty("resourceUrl", str(body, "imageUrl"));
        collections.put(id, c);
        return ok(new JsonPrimitive(id));
    }

    private JsonArray myCollections(String uid) {
        JsonArray list = new JsonArray();
        for (JsonObject c : collections.values()) {
            if (!owned(c, uid)) continue;
            JsonObject item = c.deepCopy();
            item.addProperty("count", collectionChildren(uid, c.get("id").getAsString()).size());
            list.add(item);
        }
        return list;
    }

    private JsonArray collectionChildren(String uid, String id) {
        JsonArray list = new JsonArray();
        for (JsonObject t : tasks.values()) {
            if (!owned(t, uid) || id == null || !id.equals(str(t, "uscId"))) continue;
            advance(t);
            JsonObject child = new JsonObject();
            child.addProperty("id", t.get("id").getAsString());
            child.addProperty("title", str(t, "title"));
            child.addProperty("status", t.get("status").getAsInt());
            if (t.get("status").getAsInt() == 1) child.addProperty("resourceUrl", str(t, "imageMessage"));
            child.addProperty("resourcePreviewUrl", str(t, "resourcePreviewUrl"));
            child.addProperty("imageMessage", str(t, "imageMessage"));
            list.add(child);
        }
        return list;
    }

    // ---------------------------------------------------------------- catalog, media

    private JsonArray resources(String categoryId) {
        JsonObject all = catalog.getAsJsonObject("resources");
        return all.has(String.valueOf(categoryId)) ? media(all.getAsJsonArray(categoryId)) : new JsonArray();
    }

    /** Media names in the catalog ("media/x.png") become URLs of this server. */
    private JsonArray media(JsonArray items) {
        return JsonParser.parseString(items.toString().replace("\"media/", "\"" + base + "media/")).getAsJsonArray();
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = path.startsWith("files/") ? uploads.get(path.substring(6)) : placeholder(path);
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
            : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A solid 64x64 PNG whose colour follows the name, for every catalog medium. */
    private static byte[] placeholder(String name) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(name.getBytes(StandardCharsets.UTF_8));
        int rgb = (int) crc.getValue() & 0x7f7f7f | 0x404040;
        int size = 64;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            rows.write(0);
            for (int x = 0; x < size; x++) {
                rows.write(rgb >> 16 & 0xff);
                rows.write(rgb >> 8 & 0xff);
                rows.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", OK);
        r.addProperty("msg", "ok");
        r.addProperty("message", "ok");
        if (data != null) r.add("data", data);
        return r;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.addProperty("message", msg);
        return r;
    }

    /** One page (pageNum from 1, pageSize) of a list, with the list's total. */
    private static JsonObject page(List<JsonObject> list, Map<String, String> q) {
        int pageNum = Integer.parseInt(q.getOrDefault("pageNum", "1"));
        int pageSize = Integer.parseInt(q.getOrDefault("pageSize", "20"));
        int from = Math.min(list.size(), (pageNum - 1) * pageSize);
        JsonObject r = ok(toArray(list.subList(from, Math.min(list.size(), from + pageSize))));
        r.addProperty("total", list.size());
        return r;
    }

    private static JsonObject shapeB(JsonArray list) {
        JsonObject r = new JsonObject();
        r.add("data", list);
        r.addProperty("total", list.size());
        return r;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String first(JsonElement files) {
        return files != null && files.isJsonArray() && files.getAsJsonArray().size() > 0
            ? files.getAsJsonArray().get(0).getAsString() : null;
    }

    private static boolean owned(JsonObject o, String uid) {
        return uid.equals(str(o, "userId"));
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, JsonObject response) throws IOException {
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
