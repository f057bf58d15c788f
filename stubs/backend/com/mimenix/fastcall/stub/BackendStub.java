/*
 * Stand-in for the app's REST backend (the host behind ApiModule.BASE_URL and the SDK's
 * ApiServiceUtils URL), written from the app's own callers: it is not the real service.
 *
 * Every endpoint of domain/ApiService.kt (NoAuth and Auth) and of sdk/service/api/ApiService.java
 * is served as a POST with a multipart/form-data body and answers {"status", "message", "data"}
 * ("0" = success, "1" = refused, as BaseSingleObserver reads it). The data lives in memory,
 * loaded from seed.json (class path, else stubs/backend/seed.json under the working directory).
 * Auth calls need "Authorization: Bearer <token from auth/login.io>", else HTTP 401.
 * GET (or HEAD) recordings/<name>.wav serves a short generated WAV, the call recording of auto notes.
 *
 * Start alone: BackendStub.main(new String[]{"8080"}) (optional 2nd argument: seed file path).
 */
package com.mimenix.fastcall.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern SERVICE_ID = Pattern.compile("services_ids\\[\\d+\\]");
    private static final Pattern RADIO = Pattern.compile("radio\\[([^\\]]+)\\]");
    private static final Pattern TEXT = Pattern.compile("text\\[([^\\]]+)\\]\\[content\\]");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject db;
    /** Tokens are the process's: one issued by a stub holds at every stub started beside it. */
    private static final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private HttpServer server;
    private int port;

    /** Per-request state: the form, the caller's account, the base URL clients reached. */
    private static final class Call {
        Map<String, String> form;
        JsonObject me;
        String baseUrl;
    }

    private interface Handler {
        JsonObject handle(Call c);
    }

    private final Map<String, Handler> noAuth = new HashMap<>();
    private final Map<String, Handler> auth = new HashMap<>();

    public BackendStub() {
        this(null);
    }

    public BackendStub(String seedPath) {
        db = loadSeed(seedPath);
        noAuth.put("auth/login.io", this::login);
        noAuth.put("api/get-password.io", this::getPassword);
        auth.put("api/get-user-info.io", this::getUserInfo);
        auth.put("api/get-root-phone.io", this::getRootPhone);
        auth.put("api/change-agent-status.io", this::changeAgentStatus);
        auth.put("api/get-service-by-account.io", c -> ok(search(all("services"), c, "name")));
        auth.put("api/get-support-channel.io", c -> ok(search(all("channels"), c, "name")));
        auth.put("api/get-all-enterprises.io", c -> ok(search(all("enterprises"), c, "name")));
        auth.put("api/get-list-campaign.io", this::getTypeCampaign);
        auth.put("api/get-hotline.io", this::getHotline);
        auth.put("api/save-hotline.io", this::saveHotline);
        auth.put("api/add-customer-note.io", this::addCustomerNote);
        auth.put("api/add-ticket-note.io", this::addTicketNote);
        auth.put("api/get-customer-note.io", this::getCustomerNote);
        auth.put("api/save-ticket.io", this::saveTicket);
        auth.put("api/get-ticket.io", this::getTicket);
        auth.put("api/get-list-ticket.io", this::getListTicket);
        auth.put("api/create-note-auto.io", this::createNoteAuto);
        auth.put("api/get-customer-by-phone.io", this::getCustomerByPhone);
        auth.put("api/get-customer.io", this::getCustomer);
        auth.put("api/get-list-customer.io", this::getListCustomer);
        auth.put("api/save-customer.io", this::saveCustomer);
        auth.put("api/save-telesale-script.io", this::saveTelesaleScript);
        auth.put("api/get-call-history-by-account.io", this::getCallHistory);
        auth.put("api/get-account-child.io", this::getAccountChild);
        auth.put("api/get-list-agent.io", this::getListAgent);
        auth.put("api/get-list-customer-by-campaign.io", this::getListCustomerByCampaign);
        auth.put("api/get-contact-manualcall-info.io", this::getManualCallInfo);
        auth.put("api/save-manualcall-telesale-script.io", this::saveManualCallTelesaleScript);
    }

    // ---------------------------------------------------------------- server

    /** Binds 127.0.0.1:port (0 = a free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public int getPort() {
        return port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(args.length > 1 ? args[1] : null);
        int bound = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stub on http://127.0.0.1:" + bound + "/ (-Dfastcall.backend=http://127.0.0.1:" + bound + "/)");
        Object block = new Object();
        synchronized (block) {
            try {
                block.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            boolean head = "HEAD".equals(ex.getRequestMethod());
            if ((head || "GET".equals(ex.getRequestMethod())) && path.startsWith("recordings/") && path.endsWith(".wav")) {
                ex.getResponseHeaders().set("Content-Type", "audio/wav");
                if (head) ex.sendResponseHeaders(200, -1);
                else send(ex, 200, wav());
                return;
            }
            Handler open = noAuth.get(path);
            Handler closed = auth.get(path);
            if (!"POST".equals(ex.getRequestMethod()) || (open == null && closed == null)) {
                reply(ex, 404, fail("Không tìm thấy " + path));
                return;
            }
            Call c = new Call();
            c.baseUrl = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            c.form = parseForm(ex.getRequestHeaders().getFirst("Content-Type"), body);
            JsonObject result;
            synchronized (db) {
                if (closed != null) {
                    String header = ex.getRequestHeaders().getFirst("Authorization");
                    Integer id = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7).trim()) : null;
                    c.me = id == null ? null : find("accounts", "account_id", String.valueOf(id));
                    if (c.me == null) {
                        reply(ex, 401, fail("Phiên đăng nhập không hợp lệ"));
                        return;
                    }
                    result = closed.handle(c);
                } else {
                    result = open.handle(c);
                }
            }
            reply(ex, 200, result);
        } catch (RuntimeException e) {
            reply(ex, 500, fail(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void reply(HttpExchange ex, int code, JsonObject json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** multipart/form-data as OkHttp's MultipartBody writes it: text parts only. */
    static Map<String, String> parseForm(String contentType, byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return form;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher m = PART_NAME.matcher(part.substring(0, split));
            if (!m.find()) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            form.put(m.group(1), value);
        }
        return form;
    }

    /** One second of a 440 Hz tone, 8 kHz 8-bit mono PCM. */
    static byte[] wav() {
        int rate = 8000;
        byte[] pcm = new byte[rate];
        for (int i = 0; i < rate; i++) pcm[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + pcm.length, 4);
        for (char ch : "WAVEfmt ".toCharArray()) out.write(ch);
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate, 4); le(out, 1, 2); le(out, 8, 2);
        for (char ch : "data".toCharArray()) out.write(ch);
        le(out, pcm.length, 4);
        out.write(pcm, 0, pcm.length);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    private JsonObject loadSeed(String seedPath) {
        try {
            InputStream in = seedPath != null ? new FileInputStream(seedPath) : BackendStub.class.getResourceAsStream("seed.json");
            if (in == null) in = new FileInputStream(new File("stubs/backend/seed.json"));
            try {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found (class path or stubs/backend/seed.json)", e);
        }
    }

    // ---------------------------------------------------------------- answers and helpers

    private static JsonObject ok(JsonElement data) {
        return answer("0", "Thành công", data);
    }

    private static JsonObject fail(String message) {
        return answer("1", message, JsonNull.INSTANCE);
    }

    private static JsonObject answer(String status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private JsonArray all(String table) {
        return db.getAsJsonArray(table);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : all(table)) {
            if (!value.isEmpty() && str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private int nextId(String table, String key) {
        int max = 0;
        for (JsonElement e : all(table)) {
            try {
                max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), key)));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String fold(String s) {
        String n = Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}", "").replace('đ', 'd');
    }

    private static String digits(String phone) {
        String d = phone.replaceAll("\\D", "");
        return d.startsWith("84") && d.length() > 9 ? "0" + d.substring(2) : d;
    }

    /** Items whose named fields contain the form's "search" (case and accent folded). */
    private static JsonArray search(JsonArray items, Call c, String... fields) {
        String q = fold(c.form.containsKey("search") ? c.form.get("search").trim() : "");
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            boolean hit = q.isEmpty();
            for (String f : fields) hit |= fold(str(e.getAsJsonObject(), f)).contains(q);
            if (hit) out.add(e);
        }
        return out;
    }

    private static int num(Call c, String key, int fallback) {
        try {
            return Integer.parseInt(c.form.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** page (from firstPage) of size; no size = everything. */
    private static JsonArray page(JsonArray items, int page, int size, int firstPage) {
        if (size <= 0) return items;
        JsonArray out = new JsonArray();
        int from = Math.max(page - firstPage, 0) * size;
        for (int i = from; i < Math.min(from + size, items.size()); i++) out.add(items.get(i));
        return out;
    }

    private static JsonArray page(JsonArray items, Call c) {
        return page(items, num(c, "page", 0), num(c, "page_size", 0), 0);
    }

    private static JsonArray newestFirst(JsonArray items) {
        JsonArray out = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) out.add(items.get(i));
        return out;
    }

    private static JsonArray filter(JsonArray items, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) if (str(e.getAsJsonObject(), key).equals(value)) out.add(e);
        return out;
    }

    private String form(Call c, String key) {
        String v = c.form.get(key);
        return v == null ? "" : v.trim();
    }

    // ---------------------------------------------------------------- views of stored records

    private JsonObject accountView(JsonObject a) {
        JsonObject v = a.deepCopy();
        v.remove("password");
        v.remove("hot_line_id");
        return v;
    }

    private JsonObject noteView(JsonObject n, Call c) {
        JsonObject v = n.deepCopy();
        if (v.has("file") && v.get("file").isJsonObject()) {
            JsonObject f = v.getAsJsonObject("file");
            String src = str(f, "src");
            if (!src.isEmpty() && !src.startsWith("http")) f.addProperty("src", c.baseUrl + src);
        }
        return v;
    }

    /** A ticket's notes oldest first (the detail plays the first note's recording), a customer's newest first. */
    private JsonArray notesOf(String key, String id, Call c) {
        JsonArray notes = filter(all("notes"), key, id);
        JsonArray out = new JsonArray();
        for (JsonElement e : key.equals("ticket_id") ? notes : newestFirst(notes)) out.add(noteView(e.getAsJsonObject(), c));
        return out;
    }

    private JsonObject scriptView(String scriptId) {
        JsonObject s = find("telesale_scripts", "id", scriptId);
        return s == null ? null : s.deepCopy();
    }

    private JsonObject customerView(JsonObject cu, Call c, boolean detail) {
        JsonObject v = cu.deepCopy();
        v.remove("services_ids");
        v.addProperty("customer_name", str(cu, "name"));
        v.addProperty("numberPhone", str(cu, "phone"));
        JsonObject ent = find("enterprises", "id", str(cu, "enterprise_id"));
        v.addProperty("enterprises_name", ent == null ? "" : str(ent, "name"));
        JsonObject parent = find("accounts", "account_id", str(cu, "parent_id"));
        v.addProperty("parent_name", parent == null ? "" : str(parent, "fullname"));
        JsonArray services = new JsonArray();
        if (cu.has("services_ids")) {
            for (JsonElement id : cu.getAsJsonArray("services_ids")) {
                JsonObject s = find("services", "id", id.getAsString());
                if (s != null) services.add(s);
            }
        }
        v.add("services", services);
        v.add("telesale_script", scriptView(str(cu, "telesale_script_id")));
        if (detail) {
            String id = str(cu, "id");
            v.add("note", notesOf("customer_id", id, c));
            JsonArray tickets = new JsonArray();
            for (JsonElement t : newestFirst(filter(all("tickets"), "customer_id", id))) tickets.add(ticketView(t.getAsJsonObject(), c, false));
            v.add("ticket", tickets);
        }
        return v;
    }

    private JsonObject ticketView(JsonObject t, Call c, boolean detail) {
        JsonObject v = t.deepCopy();
        JsonObject cu = find("customers", "id", str(t, "customer_id"));
        v.addProperty("customer_name", cu == null ? null : str(cu, "name"));
        v.addProperty("customer_phone", cu == null ? null : str(cu, "phone"));
        JsonObject agent = find("accounts", "account_id", str(t, "account_id"));
        v.addProperty("agent_username", agent == null ? null : str(agent, "username"));
        v.addProperty("agent_name", agent == null ? null : str(agent, "fullname"));
        JsonObject channel = find("channels", "id", str(t, "support_chanel"));
        v.addProperty("support_channel_name", channel == null ? null : str(channel, "name"));
        if (detail) {
            JsonObject parent = new JsonObject();
            JsonArray notes = notesOf("ticket_id", str(t, "id"), c);
            parent.add("models", notes);
            parent.addProperty("totalItems", String.valueOf(notes.size()));
            v.add("note", parent);
        }
        return v;
    }

    private JsonObject hotlineOf(String id) {
        return find("hotlines", "hot_line_id", id);
    }

    // ---------------------------------------------------------------- NoAuth

    private JsonObject login(Call c) {
        JsonObject a = find("accounts", "username", form(c, "username"));
        if (a == null || !str(a, "password").equals(c.form.get("password"))) {
            return fail("Tên đăng nhập hoặc mật khẩu không đúng");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.get("account_id").getAsInt());
        JsonObject v = accountView(a);
        v.addProperty("token", token);
        return answer("0", "Đăng nhập thành công", v);
    }

    private JsonObject getPassword(Call c) {
        String email = form(c, "email");
        for (JsonElement e : all("accounts")) {
            if (!email.isEmpty() && str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return answer("0", "Thông tin tài khoản đã được gửi đến địa chỉ email: <b>" + email + "</b>", JsonNull.INSTANCE);
            }
        }
        return fail("Thông tin tài khoản không được gửi đến địa chỉ email: " + email);
    }

    // ---------------------------------------------------------------- account, agents, hotlines

    private JsonObject getUserInfo(Call c) {
        JsonObject a = find("accounts", "account_id", form(c, "account_id"));
        return a == null ? fail("Không tìm thấy tài khoản") : ok(accountView(a));
    }

    private JsonObject changeAgentStatus(Call c) {
        String status = form(c, "status");
        if (status.isEmpty()) return fail("Thiếu trạng thái");
        if (!c.me.has("sip_settings") || !c.me.get("sip_settings").isJsonObject()) c.me.add("sip_settings", new JsonObject());
        c.me.getAsJsonObject("sip_settings").addProperty("status_sip", status);
        return answer("0", "Đã cập nhật trạng thái", JsonNull.INSTANCE);
    }

    private JsonObject getAccountChild(Call c) {
        String parent = form(c, "account_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : search(all("accounts"), c, "fullname", "username", "phone")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "account_id").equals(parent) && !str(a, "parent_id").equals(parent)) continue;
            JsonObject v = new JsonObject();
            v.add("id", a.get("account_id"));
            v.addProperty("account_id", str(a, "account_id"));
            v.addProperty("name", str(a, "fullname"));
            v.addProperty("customer_name", str(a, "fullname"));
            v.addProperty("phone", str(a, "phone"));
            v.addProperty("parent_id", str(a, "parent_id"));
            out.add(v);
        }
        return ok(out);
    }

    private JsonObject getListAgent(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(all("accounts"), "cp_id", str(c.me, "cp_id"))) {
            JsonObject a = e.getAsJsonObject();
            JsonObject v = new JsonObject();
            v.addProperty("account_id", str(a, "account_id"));
            for (String k : new String[]{"username", "fullname", "phone", "email", "acc_type"}) v.addProperty(k, str(a, k));
            out.add(v);
        }
        return ok(page(search(out, c, "username", "fullname", "phone", "email"), c));
    }

    private JsonObject getRootPhone(Call c) {
        JsonObject h = hotlineOf(str(c.me, "hot_line_id"));
        return h == null ? fail("Tài khoản chưa chọn hotline") : ok(h);
    }

    private JsonObject getHotline(Call c) {
        return ok(search(all("hotlines"), c, "hot_line", "partner_name", "description"));
    }

    private JsonObject saveHotline(Call c) {
        JsonObject h = hotlineOf(form(c, "hot_line_id"));
        if (h == null) return fail("Hotline không tồn tại");
        if (!form(c, "phone").isEmpty()) h.addProperty("hot_line", form(c, "phone"));
        if (c.form.containsKey("partner_name")) h.addProperty("partner_name", form(c, "partner_name"));
        if (c.form.containsKey("description")) h.addProperty("description", form(c, "description"));
        c.me.addProperty("hot_line_id", str(h, "hot_line_id"));
        JsonObject campaign = find("campaigns", "id", form(c, "campaign_id"));
        if (campaign != null) campaign.addProperty("hot_line_id", str(h, "hot_line_id"));
        return answer("0", "Đã lưu hotline", h);
    }

    // ---------------------------------------------------------------- customers

    private JsonObject getListCustomer(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : page(search(newestFirst(all("customers")), c, "name", "phone"), c)) {
            out.add(customerView(e.getAsJsonObject(), c, false));
        }
        return ok(out);
    }

    private JsonObject getCustomer(Call c) {
        JsonObject cu = find("customers", "id", form(c, "customer_id"));
        return cu == null ? fail("Không tìm thấy khách hàng") : ok(customerView(cu, c, true));
    }

    private JsonObject getCustomerByPhone(Call c) {
        String phone = digits(form(c, "phone"));
        for (JsonElement e : all("customers")) {
            if (!phone.isEmpty() && digits(str(e.getAsJsonObject(), "phone")).equals(phone)) {
                return ok(customerView(e.getAsJsonObject(), c, true));
            }
        }
        return fail("Không tìm thấy khách hàng có số " + form(c, "phone"));
    }

    private JsonObject saveCustomer(Call c) {
        String id = form(c, "id");
        JsonObject cu = id.isEmpty() ? null : find("customers", "id", id);
        if (!id.isEmpty() && cu == null) return fail("Không tìm thấy khách hàng");
        String phone = cu == null || c.form.containsKey("phone") ? form(c, "phone") : str(cu, "phone");
        String name = cu == null || c.form.containsKey("name") ? form(c, "name") : str(cu, "name");
        if (name.isEmpty() || phone.isEmpty()) return fail("Tên và số điện thoại không được để trống");
        for (JsonElement e : all("customers")) {
            if (e != cu && digits(str(e.getAsJsonObject(), "phone")).equals(digits(phone))) return fail("Số điện thoại đã tồn tại");
        }
        if (cu == null) {
            cu = new JsonObject();
            cu.addProperty("id", nextId("customers", "id"));
            cu.addProperty("created_time", now());
            cu.addProperty("account_id", str(c.me, "account_id"));
            cu.addProperty("avatar", "");
            cu.addProperty("company", "");
            all("customers").add(cu);
        }
        cu.addProperty("name", name);
        cu.addProperty("phone", phone);
        for (String k : new String[]{"rank", "parent_id", "enterprise_id", "status"}) {
            if (c.form.containsKey(k)) cu.addProperty(k, form(c, k));
        }
        JsonArray services = new JsonArray();
        for (Map.Entry<String, String> p : c.form.entrySet()) {
            if (SERVICE_ID.matcher(p.getKey()).matches()) services.add(p.getValue().trim());
        }
        if (services.size() > 0 || id.isEmpty()) cu.add("services_ids", services);
        return answer("0", id.isEmpty() ? "Đã thêm khách hàng" : "Đã cập nhật khách hàng", customerView(cu, c, true));
    }

    private JsonObject addCustomerNote(Call c) {
        JsonObject cu = find("customers", "id", form(c, "customer_id"));
        if (cu == null) return fail("Không tìm thấy khách hàng");
        return addNote(c, str(cu, "id"), null, null);
    }

    private JsonObject getCustomerNote(Call c) {
        return ok(page(notesOf("customer_id", form(c, "customer_id"), c), c));
    }

    private JsonObject addNote(Call c, String customerId, String ticketId, JsonObject file) {
        String content = file != null ? "Cuộc gọi lúc " + now() : form(c, "content");
        if (content.isEmpty()) return fail("Nội dung ghi chú không được để trống");
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId("notes", "id"));
        if (customerId != null) n.addProperty("customer_id", customerId);
        if (ticketId != null) n.addProperty("ticket_id", ticketId);
        n.addProperty("title", file != null ? "Ghi âm cuộc gọi" : form(c, "title"));
        n.addProperty("content", content);
        n.addProperty("created_time", now());
        n.addProperty("account_id", str(c.me, "account_id"));
        n.add("file", file);
        all("notes").add(n);
        if (ticketId != null) find("tickets", "id", ticketId).addProperty("updated_time", now());
        return answer("0", "Đã thêm ghi chú", noteView(n, c));
    }

    // ---------------------------------------------------------------- tickets

    private JsonObject getListTicket(Call c) {
        JsonArray tickets = newestFirst(all("tickets"));
        if (c.form.containsKey("customer_id")) tickets = filter(tickets, "customer_id", form(c, "customer_id"));
        JsonArray views = new JsonArray();
        for (JsonElement e : tickets) views.add(ticketView(e.getAsJsonObject(), c, false));
        return ok(page(search(views, c, "name", "customer_name", "customer_phone"), c));
    }

    private JsonObject getTicket(Call c) {
        JsonObject t = find("tickets", "id", form(c, "ticket_id"));
        return t == null ? fail("Không tìm thấy ticket") : ok(ticketView(t, c, true));
    }

    private JsonObject saveTicket(Call c) {
        String id = form(c, "id");
        JsonObject t = id.isEmpty() ? null : find("tickets", "id", id);
        if (!id.isEmpty() && t == null) return fail("Không tìm thấy ticket");
        String customerId = t == null || c.form.containsKey("customer_id") ? form(c, "customer_id") : str(t, "customer_id");
        if (find("customers", "id", customerId) == null) return fail("Không tìm thấy khách hàng");
        if (t == null && form(c, "name").isEmpty()) return fail("Tên ticket không được để trống");
        if (t == null) {
            t = new JsonObject();
            t.addProperty("id", String.valueOf(nextId("tickets", "id")));
            t.addProperty("account_id", str(c.me, "account_id"));
            t.addProperty("status", "0");
            t.addProperty("priority", "1");
            t.addProperty("reason", "");
            t.addProperty("support_chanel", "1");
            t.addProperty("created_time", now());
            all("tickets").add(t);
        }
        t.addProperty("customer_id", customerId);
        for (String k : new String[]{"name", "account_id", "support_chanel", "status", "priority", "reason"}) {
            if (!form(c, k).isEmpty()) t.addProperty(k, form(c, k));
        }
        t.addProperty("updated_time", now());
        return answer("0", id.isEmpty() ? "Đã tạo ticket" : "Đã cập nhật ticket", ticketView(t, c, true));
    }

    private JsonObject addTicketNote(Call c) {
        JsonObject t = find("tickets", "id", form(c, "ticket_id"));
        if (t == null) return fail("Không tìm thấy ticket");
        return addNote(c, null, str(t, "id"), null);
    }

    /** The call that made the ticket ended: note it on the ticket with its recording. */
    private JsonObject createNoteAuto(Call c) {
        JsonObject t = find("tickets", "id", form(c, "ticket_id"));
        if (t == null) return fail("Không tìm thấy ticket");
        JsonObject cu = find("customers", "id", str(t, "customer_id"));
        String uiid = UUID.randomUUID().toString();
        String sip = c.me.has("sip_settings") ? str(c.me.getAsJsonObject("sip_settings"), "name") : "";
        boolean out = "1".equals(str(t, "reason"));
        JsonObject file = new JsonObject();
        file.addProperty("uiid", uiid);
        file.addProperty("call_from", out ? sip : str(cu, "phone"));
        file.addProperty("call_to", out ? str(cu, "phone") : sip);
        file.addProperty("call_start", now());
        file.addProperty("call_duration", "1");
        file.addProperty("src", "recordings/" + uiid + ".wav");
        return addNote(c, null, str(t, "id"), file);
    }

    // ---------------------------------------------------------------- telesale, campaigns, calls

    /** radio[<question id>] = chosen answer index, text[<question id>][content] = text. */
    private JsonObject answers(Call c, JsonObject stored) {
        JsonObject result = stored == null ? new JsonObject() : stored.deepCopy();
        for (String kind : new String[]{"radio", "text"}) {
            if (!result.has(kind) || !result.get(kind).isJsonArray()) result.add(kind, new JsonArray());
        }
        for (Map.Entry<String, String> p : c.form.entrySet()) {
            Matcher radio = RADIO.matcher(p.getKey());
            Matcher text = TEXT.matcher(p.getKey());
            String kind = radio.matches() ? "radio" : text.matches() ? "text" : null;
            if (kind == null) continue;
            String question = radio.matches() ? radio.group(1) : text.group(1);
            JsonArray list = result.getAsJsonArray(kind);
            List<JsonElement> keep = new ArrayList<>();
            for (JsonElement e : list) if (!str(e.getAsJsonObject(), "id").equals(question)) keep.add(e);
            JsonObject v = new JsonObject();
            v.addProperty("id", question);
            v.addProperty(kind.equals("radio") ? "value" : "content", p.getValue());
            keep.add(v);
            JsonArray replaced = new JsonArray();
            for (JsonElement e : keep) replaced.add(e);
            result.add(kind, replaced);
        }
        return result;
    }

    private int answered(Call c) {
        int n = 0;
        for (String k : c.form.keySet()) if (RADIO.matcher(k).matches() || TEXT.matcher(k).matches()) n++;
        return n;
    }

    private JsonObject saveTelesaleScript(Call c) {
        JsonObject cu = find("customers", "id", form(c, "customer_id"));
        if (cu == null) return fail("Không tìm thấy khách hàng");
        if (scriptView(form(c, "telesale_script_id")) == null) return fail("Không tìm thấy kịch bản");
        if (answered(c) == 0) return fail("Chưa có câu trả lời");
        cu.addProperty("telesale_script_id", form(c, "telesale_script_id"));
        JsonObject stored = cu.has("customer_telesale_script") && cu.get("customer_telesale_script").isJsonObject() ? cu.getAsJsonObject("customer_telesale_script") : null;
        cu.add("customer_telesale_script", answers(c, stored));
        c.form.put("title", "Kịch bản telesale");
        c.form.put("content", "Cập nhật " + answered(c) + " câu trả lời kịch bản telesale");
        return addNote(c, str(cu, "id"), null, null);
    }

    private JsonObject getTypeCampaign(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : search(all("campaigns"), c, "name")) {
            JsonObject v = new JsonObject();
            v.add("id", e.getAsJsonObject().get("id"));
            v.addProperty("name", str(e.getAsJsonObject(), "name"));
            out.add(v);
        }
        return ok(out);
    }

    private JsonObject getListCustomerByCampaign(Call c) {
        JsonArray calls = all("manual_calls");
        if (c.form.containsKey("campaign_id")) calls = filter(calls, "campaign_id", form(c, "campaign_id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : page(search(calls, c, "name", "phone"), c)) {
            JsonObject m = e.getAsJsonObject();
            JsonObject v = new JsonObject();
            for (String k : new String[]{"id", "name", "phone", "call_status"}) v.add(k, m.get(k));
            out.add(v);
        }
        return ok(out);
    }

    private JsonObject manualCallView(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.add("telesale_script", scriptView(str(m, "telesale_script_id")));
        return v;
    }

    private JsonObject getManualCallInfo(Call c) {
        JsonObject m = find("manual_calls", "id", form(c, "id"));
        return m == null ? fail("Không tìm thấy cuộc gọi của chiến dịch") : ok(manualCallView(m));
    }

    private JsonObject saveManualCallTelesaleScript(Call c) {
        JsonObject m = find("manual_calls", "id", form(c, "id"));
        if (m == null) return fail("Không tìm thấy cuộc gọi của chiến dịch");
        if (answered(c) == 0) return fail("Chưa có câu trả lời");
        if (!form(c, "telesale_script_id").isEmpty()) m.addProperty("telesale_script_id", form(c, "telesale_script_id"));
        JsonObject stored = m.has("customer_telesale_script") && m.get("customer_telesale_script").isJsonObject() ? m.getAsJsonObject("customer_telesale_script") : null;
        m.add("customer_telesale_script", answers(c, stored));
        JsonObject note = new JsonObject();
        note.addProperty("content", "Cập nhật " + answered(c) + " câu trả lời cho " + str(m, "name"));
        note.addProperty("created_time", now());
        return answer("0", "Đã lưu kịch bản", note);
    }

    /** customer_id carries the agent's account id; page counts from 1 and last_group is its size. */
    private JsonObject getCallHistory(Call c) {
        JsonArray mine = filter(all("call_history"), "account_id", form(c, "customer_id"));
        JsonArray found = search(newestFirst(mine), c, "customer", "hot_line", "agent_name");
        return ok(page(found, num(c, "page", 1), num(c, "last_group", 0), 1));
    }
}
