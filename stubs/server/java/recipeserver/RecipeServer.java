/*
 * A plain stand-in for the app's recipe server, written from the app's calls (HttpService,
 * SpiceDataService, DataParser, ApiEndpointInterface and the entities they fill). Used by the tests
 * and the start command. It runs in-process on 127.0.0.1 and serves the seed in seed.json
 * (categories, recipes, users, comments) in the language of the path prefix (en/, ru/, uk/). It
 * keeps devices, users, sign-in tokens, comments and uploaded pictures in memory, and serves every
 * image URL it hands out. Only the JDK's HttpServer and Gson are used.
 */
package recipeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecipeServer implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern API = Pattern.compile("/(en|ru|uk)/api/([a-z-]+/[a-z-]+)/?");
    /** "pot_size.png" or "pot_800x800.png" is served as "pot.png". */
    private static final Pattern SIZE = Pattern.compile("_(size|\\d+x\\d+)(\\.\\w+)$");
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");
    private static final int PER_PAGE = 24;
    private static final List<String> READ_CALLS = Arrays.asList("blog/main-list", "topic/blog",
            "topic/notification", "topic/search", "topic/read", "comment/list");
    private static final List<String> POST_CALLS = Arrays.asList("device/add", "comment/add",
            "common/register", "common/login", "common/logout", "common/upload");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;
    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    // The fields below are guarded by this.
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new TreeMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextUserId = 1;
    private int nextCommentId = 1;

    private static class User {
        int id;
        String login;
        String password;
        String mail;
        String avatar;
    }

    private static class Comment {
        int id;
        int recipeId;
        int pid;
        String login;
        String date;
        String text;
        List<String> images = new ArrayList<>();
    }

    private RecipeServer(HttpServer server, ExecutorService executor) throws IOException {
        this.server = server;
        this.executor = executor;
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        JsonObject seed;
        try (InputStream in = RecipeServer.class.getResourceAsStream("seed.json")) {
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        long now = System.currentTimeMillis();
        catalog = new Catalog(seed, url, now);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.login = o.get("login").getAsString();
            u.password = o.get("password").getAsString();
            u.mail = o.get("mail").getAsString();
            u.avatar = o.get("avatar").getAsString();
            users.put(key(u.login), u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = o.get("id").getAsInt();
            c.recipeId = o.get("recipe").getAsInt();
            c.pid = o.get("reply").getAsInt();
            c.login = o.get("user").getAsString();
            c.date = date(now, o.get("days_ago").getAsInt());
            c.text = o.get("text").getAsString();
            if (o.has("images")) {
                for (JsonElement image : o.getAsJsonArray("images")) {
                    c.images.add(catalog.image(image.getAsString()));
                }
            }
            comments.put(c.id, c);
            nextCommentId = Math.max(nextCommentId, c.id + 1);
        }
    }

    /** Binds 127.0.0.1 (port 0 = any free port) and starts serving. */
    public static RecipeServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "recipe-server");
                t.setDaemon(true);
                return t;
            });
            RecipeServer recipeServer = new RecipeServer(server, executor);
            server.createContext("/", recipeServer);
            server.setExecutor(executor);
            server.start();
            return recipeServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/", the value for the app's host. */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Devices sent to device/add: uid -> lang as received. */
    public synchronized Map<String, String> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** A recipe's comments in id order, each as comment/list answers it. */
    public synchronized List<JsonObject> comments(int recipeId) {
        List<JsonObject> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.recipeId == recipeId) {
                JsonObject o = new JsonObject();
                o.addProperty("comment_id", c.id);
                o.addProperty("comment_text", c.text);
                o.addProperty("comment_pid", c.pid);
                JsonArray images = new JsonArray();
                for (String image : c.images) {
                    images.add(image);
                }
                o.add("comment_images", images);
                o.addProperty("comment_date", c.date);
                o.addProperty("cmt_target_id", c.recipeId);
                User u = users.get(key(c.login));
                JsonObject user = new JsonObject();
                user.addProperty("user_id", u.id);
                user.addProperty("user_login", u.login);
                user.addProperty("user_profile_avatar", catalog.image(u.avatar));
                o.add("user", user);
                list.add(o);
            }
        }
        return list;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the answer had already started
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        int amp = path.indexOf('&');
        if (amp >= 0) {
            // Signed in, the app appends "&hash=<token>" to every URL, even one without '?'.
            query = path.substring(amp + 1) + (query == null ? "" : "&" + query);
            path = path.substring(0, amp);
        }
        Map<String, List<String>> p = new HashMap<>();
        parseForm(query, p);
        String method = ex.getRequestMethod();
        boolean read = method.equals("GET") || method.equals("HEAD");
        if (read && path.startsWith("/images/")) {
            image(ex, path.substring("/images/".length()));
            return;
        }
        if (read && path.startsWith("/uploads/")) {
            byte[] bytes;
            synchronized (this) {
                bytes = uploads.get(path.substring("/uploads/".length()));
            }
            sendBytes(ex, bytes);
            return;
        }
        Matcher m = API.matcher(path);
        if (!m.matches() || !READ_CALLS.contains(m.group(2)) && !POST_CALLS.contains(m.group(2))) {
            notFound(ex);
            return;
        }
        String lang = m.group(1);
        String call = m.group(2);
        boolean readCall = READ_CALLS.contains(call);
        if (readCall ? !read : !method.equals("POST")) {
            send(ex, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = readCall ? new byte[0] : readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
        }
        JsonObject answer;
        int status = 200;
        switch (call) {
            case "blog/main-list":
                answer = ok(catalog.blogs(lang));
                break;
            case "topic/blog": {
                int blogId = intParam(p, "blog_id", -1);
                answer = catalog.hasCategory(blogId)
                        ? ok(catalog.page(catalog.inBlog(blogId), intParam(p, "page", 1), perPage(p), lang))
                        : error(t(lang, "Category not found", "Категория не найдена", "Категорію не знайдено"));
                break;
            }
            case "topic/notification":
                answer = ok(catalog.page(catalog.since(param(p, "date")), intParam(p, "page", 1), perPage(p), lang));
                break;
            case "topic/search": {
                // The term arrives as "{words}" (braces and spaces percent-encoded).
                String term = param(p, "term") == null ? "" : param(p, "term").trim();
                if (term.startsWith("{") && term.endsWith("}")) {
                    term = term.substring(1, term.length() - 1).trim();
                }
                answer = ok(catalog.page(catalog.search(term, lang), 1, Integer.MAX_VALUE, lang));
                break;
            }
            case "topic/read": {
                JsonObject recipe = catalog.recipe(intParam(p, "id", -1), lang);
                answer = recipe != null ? ok(recipe) : error(t(lang, "Recipe not found", "Рецепт не найден", "Рецепт не знайдено"));
                status = recipe != null ? 200 : 404;
                break;
            }
            case "device/add":
                answer = addDevice(p, lang);
                break;
            case "comment/list":
                answer = commentList(p, lang);
                break;
            case "comment/add":
                answer = addComment(p, lang);
                break;
            case "common/register":
                answer = register(p, lang);
                break;
            case "common/login":
                answer = login(p, lang);
                break;
            case "common/logout":
                synchronized (this) {
                    tokens.remove(String.valueOf(param(p, "hash")));
                }
                answer = ok(new JsonObject());
                break;
            case "common/upload":
                answer = upload(p, lang, body, contentType);
                break;
            default:
                notFound(ex);
                return;
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JsonObject addDevice(Map<String, List<String>> p, String lang) {
        String uid = param(p, "uid");
        JsonObject result = new JsonObject();
        if (uid == null || uid.isEmpty()) {
            result.addProperty("result", "error");
            JsonObject answer = error(t(lang, "No device id", "Нет идентификатора устройства", "Немає ідентифікатора пристрою"));
            answer.add("response", result);
            return answer;
        }
        devices.put(uid, param(p, "lang"));
        result.addProperty("result", "ok");
        return ok(result);
    }

    private synchronized JsonObject commentList(Map<String, List<String>> p, String lang) {
        int recipeId = intParam(p, "id", -1);
        if (!catalog.hasRecipe(recipeId)) {
            return error(t(lang, "Recipe not found", "Рецепт не найден", "Рецепт не знайдено"));
        }
        // Keyed by comment id, as the app's Collection reads it.
        JsonObject collection = new JsonObject();
        for (JsonObject o : comments(recipeId)) {
            collection.add(o.get("comment_id").getAsString(), o);
        }
        JsonObject response = new JsonObject();
        response.addProperty("count", collection.size());
        response.add("collection", collection);
        return ok(response);
    }

    private synchronized JsonObject addComment(Map<String, List<String>> p, String lang) {
        String login = tokens.get(String.valueOf(param(p, "hash")));
        if (login == null) {
            return error(t(lang, "Please sign in", "Войдите в аккаунт", "Увійдіть в обліковий запис"));
        }
        int recipeId = intParam(p, "cmt_target_id", -1);
        if (!catalog.hasRecipe(recipeId)) {
            return error(t(lang, "Recipe not found", "Рецепт не найден", "Рецепт не знайдено"));
        }
        Comment c = new Comment();
        c.text = param(p, "comment_text") == null ? "" : param(p, "comment_text");
        for (String image : p.containsKey("comment_images[]") ? p.get("comment_images[]") : Collections.<String>emptyList()) {
            if (!image.isEmpty()) {
                c.images.add(image);
            }
        }
        if (c.text.trim().isEmpty() && c.images.isEmpty()) {
            return error(t(lang, "The comment is empty", "Комментарий пуст", "Коментар порожній"));
        }
        c.pid = Math.max(intParam(p, "reply", 0), 0);
        Comment parent = comments.get(c.pid);
        if (c.pid > 0 && (parent == null || parent.recipeId != recipeId)) {
            return error(t(lang, "The comment to reply to was not found", "Комментарий для ответа не найден",
                    "Коментар для відповіді не знайдено"));
        }
        c.id = nextCommentId++;
        c.recipeId = recipeId;
        c.login = login;
        c.date = date(System.currentTimeMillis(), 0);
        comments.put(c.id, c);
        return ok(new JsonPrimitive(true));
    }

    private synchronized JsonObject register(Map<String, List<String>> p, String lang) {
        String login = param(p, "login");
        String password = param(p, "password");
        String mail = param(p, "mail");
        if (login == null || login.trim().isEmpty() || password == null || password.isEmpty()
                || mail == null || mail.trim().isEmpty()) {
            return error(t(lang, "Fill in all fields", "Заполните все поля", "Заповніть усі поля"));
        }
        if (!password.equals(param(p, "password_confirm"))) {
            return error(t(lang, "The passwords do not match", "Пароли не совпадают", "Паролі не збігаються"));
        }
        if (users.containsKey(key(login.trim()))) {
            return error(t(lang, "This login is already taken", "Этот логин уже занят", "Цей логін уже зайнятий"));
        }
        if (userByMail(mail.trim()) != null) {
            return error(t(lang, "This e-mail is already registered", "Этот e-mail уже зарегистрирован",
                    "Цей e-mail уже зареєстровано"));
        }
        User u = new User();
        u.id = nextUserId++;
        u.login = login.trim();
        u.password = password;
        u.mail = mail.trim();
        u.avatar = "avatar_default.png";
        users.put(key(u.login), u);
        JsonObject response = new JsonObject();
        response.addProperty("user_id", u.id);
        response.addProperty("user_login", u.login);
        return ok(response);
    }

    private synchronized JsonObject login(Map<String, List<String>> p, String lang) {
        // The app sends the login or the e-mail in "login".
        String login = param(p, "login") == null ? "" : param(p, "login").trim();
        User u = users.containsKey(key(login)) ? users.get(key(login)) : userByMail(login);
        if (u == null || !u.password.equals(param(p, "password"))) {
            return error(t(lang, "Wrong login or password", "Неверный логин или пароль", "Невірний логін або пароль"));
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokens.put(token.toString(), u.login);
        JsonObject response = new JsonObject();
        response.addProperty("hash", token.toString());
        return ok(response);
    }

    private synchronized JsonObject upload(Map<String, List<String>> p, String lang, byte[] body, String contentType) {
        if (!tokens.containsKey(String.valueOf(param(p, "hash")))) {
            return error(t(lang, "Please sign in", "Войдите в аккаунт", "Увійдіть в обліковий запис"));
        }
        byte[] file = contentType == null ? null : filePart(body, contentType, "img_file");
        if (file == null || file.length == 0) {
            return error(t(lang, "No picture received", "Изображение не получено", "Зображення не отримано"));
        }
        String name = (uploads.size() + 1) + (isPng(file) ? ".png" : ".jpg");
        uploads.put(name, file);
        return ok(new JsonPrimitive(url + "uploads/" + name));
    }

    private User userByMail(String mail) {
        for (User u : users.values()) {
            if (u.mail.equalsIgnoreCase(mail)) {
                return u;
            }
        }
        return null;
    }

    private void image(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        if (FILE_NAME.matcher(name).matches()) {
            String file = SIZE.matcher(name).replaceFirst("$2");
            bytes = images.get(file);
            if (bytes == null) {
                InputStream in = RecipeServer.class.getResourceAsStream("images/" + file);
                if (in != null) {
                    try {
                        bytes = readAll(in);
                    } finally {
                        in.close();
                    }
                    images.put(file, bytes);
                }
            }
        }
        sendBytes(ex, bytes);
    }

    private static void sendBytes(HttpExchange ex, byte[] bytes) throws IOException {
        if (bytes == null) {
            notFound(ex);
        } else {
            boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
            send(ex, 200, isPng(bytes) ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream", bytes);
        }
    }

    private static boolean isPng(byte[] bytes) {
        return bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD") || body.length == 0) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JsonObject ok(JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("bStateError", false);
        o.addProperty("sMsgTitle", "");
        o.addProperty("sMsg", "");
        o.add("response", response);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("bStateError", true);
        o.addProperty("sMsgTitle", "error");
        o.addProperty("sMsg", message);
        return o;
    }

    private static String t(String lang, String en, String ru, String uk) {
        return lang.equals("ru") ? ru : lang.equals("uk") ? uk : en;
    }

    private static String key(String login) {
        return login.toLowerCase(Locale.ROOT);
    }

    /** "yyyy-MM-dd HH:mm:ss", daysAgo days before now. */
    static String date(long now, int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now - daysAgo * 86400000L);
    }

    private static String param(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int intParam(Map<String, List<String>> p, String name, int fallback) {
        try {
            return Integer.parseInt(param(p, name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int perPage(Map<String, List<String>> p) {
        int perPage = intParam(p, "per_page", PER_PAGE);
        return perPage > 0 ? perPage : PER_PAGE;
    }

    /** Adds "a=1&b=2" (percent-encoded UTF-8) to p; repeated names keep every value. */
    private static void parseForm(String text, Map<String, List<String>> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!p.containsKey(name)) {
                p.put(name, new ArrayList<String>());
            }
            p.get(name).add(value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** The bytes of the multipart part with this name, or null. */
    private static byte[] filePart(byte[] body, String contentType, String name) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                return null;
            }
            int end = indexOf(body, delimiter, headersEnd + 4);
            if (end < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, end);
            }
            pos = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
