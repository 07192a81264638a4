/*
 * Replacement for the app's account server (the one ApiClient.baseUrl names), answering the
 * account client's form requests for real: a user store (e-mail, password hash, profile,
 * third-party bindings, login tokens), four-digit verify codes it makes (the real server mails
 * them; here a run reads them with getVerifyCode), feedback it keeps, and a catalogue (minimum app
 * version, firmware, watch faces, files to download) that a run fills.
 * Start: ApiClient.baseUrl = AccountServer.start(); stop: AccountServer.stop().
 *
 * Reply codes, as the app's handlers read them:
 *   check_email     0 address free, 1 address registered, 2 address not valid
 *   send_verify     0 code made, 1 address not valid
 *   register        0 done, 1 address registered or not valid, 2 wrong code, 3 no code or expired
 *   reset_password  0 done, 1 address not registered, 2 wrong code, 3 no code or expired
 *   login           0 done (Login_token, Email, userinfo); e-mail: 1 no such account,
 *                   2 wrong password; third party: 3 token bound to no account, 4 no token
 *   binding         0 done ("unbind" removes), 1 login token unknown or no token,
 *                   2 third-party account bound to another user
 *   userinfo        0 saved, 1 login token unknown
 *   feedback        0 kept, 1 no description
 *   version, firmware, watchface_list   0 with the entry, 1 none
 *   device_ver, device_list            1 none (no catalogue of device versions or lists)
 *   any method      9 signature wrong (FormApi), 1 unknown method
 */
package com.dorlebex.hitfitpro.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

public class AccountServer {

    /** The API path, as in the app's own server address. */
    public static final String PATH = "/app_v2/index.php/Api/api";
    static final String FILES = "/files/";
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;

    /** One account. */
    static final class User {
        String email;
        String password;                                    // as the app sends it, hashed
        final Map<String, JsonElement> profile = new LinkedHashMap<>();
        final Map<Integer, String> bindings = new HashMap<>();   // login type -> third-party token
    }

    private static final Map<String, User> users = new HashMap<>();          // by e-mail
    private static final Map<String, String> tokens = new HashMap<>();       // login token -> e-mail
    private static final Map<String, String[]> codes = new HashMap<>();      // e-mail -> {code, time}
    private static final List<String> feedback = new ArrayList<>();
    private static String minAppVersion;
    private static final Map<String, JsonElement> firmware = new HashMap<>();    // by Blu_name
    private static final Map<String, JsonElement> watchFaces = new HashMap<>();  // by Model
    private static final Map<String, byte[]> files = new HashMap<>();

    /** Starts the server on a free localhost port (once) and returns the API address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            Map<String, HttpHandler> contexts = new HashMap<>();
            contexts.put(PATH, FormApi.formHandler(SIGN_KEY, AccountServer::answer));
            contexts.put(FILES, AccountServer::download);
            server = FormApi.start(contexts);
        }
        return getUrl();
    }

    public static synchronized void stop() {
        if (server != null) {
            FormApi.stop(server);
            server = null;
        }
    }

    /** The API address, for ApiClient.baseUrl; null when not started. */
    public static synchronized String getUrl() {
        return server == null ? null : FormApi.baseUrl(server) + PATH;
    }

    /** The download address of a file put with putFile. */
    public static synchronized String getFileUrl(String name) {
        return server == null ? null : FormApi.baseUrl(server) + FILES + name;
    }

    /** Empties every table. */
    public static synchronized void reset() {
        users.clear();
        tokens.clear();
        codes.clear();
        feedback.clear();
        minAppVersion = null;
        firmware.clear();
        watchFaces.clear();
        files.clear();
    }

    // ---- what a run fills and reads back ----

    /** The verify code last sent to the address, or null. */
    public static synchronized String getVerifyCode(String email) {
        String[] code = codes.get(email.toLowerCase());
        return code == null ? null : code[0];
    }

    /** The feedback received, each as its content JSON. */
    public static synchronized List<String> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** The lowest app version still supported (answered to "version"). */
    public static synchronized void setMinAppVersion(String version) {
        minAppVersion = version;
    }

    /** The firmware entry (a JSON object) for a band name. */
    public static synchronized void putFirmware(String bandName, String dataJson) {
        firmware.put(bandName, new JsonParser().parse(dataJson));
    }

    /** The watch-face list (JSON) for a band model. */
    public static synchronized void putWatchFaces(String model, String dataJson) {
        watchFaces.put(model, new JsonParser().parse(dataJson));
    }

    /** A file served at getFileUrl(name). */
    public static synchronized void putFile(String name, byte[] content) {
        files.put(name, content.clone());
    }

    /** The stored profile of an account (userinfo as the login reply gives it), or null. */
    public static synchronized String getUserInfo(String email) {
        User user = users.get(email.toLowerCase());
        return user == null ? null : userInfo(user, null).toString();
    }

    // ---- the API ----

    static synchronized JsonObject answer(FormApi.Request request) {
        JsonObject c = request.content;
        switch (request.method) {
            case "check_email":
                return checkEmail(FormApi.text(c, "Email").toLowerCase());
            case "send_verify":
                return sendVerify(FormApi.text(c, "Email").toLowerCase());
            case "register":
                return register(c);
            case "reset_password":
                return resetPassword(c);
            case "login":
                return login(c);
            case "binding":
                return asUser(c, AccountServer::binding);
            case "userinfo":
                return asUser(c, AccountServer::updateUserInfo);
            case "feedback":
                if (FormApi.text(c, "Description").trim().isEmpty()) {
                    return FormApi.error(1, "The description is empty.");
                }
                feedback.add(c.toString());
                return FormApi.ok("Thank you for the feedback.");
            case "version":
                return minAppVersion == null ? FormApi.error(1, "No version information.")
                        : versionReply(minAppVersion);
            case "device_ver":
                return FormApi.error(1, "No device version for " + FormApi.text(c, "Id") + ".");
            case "device_list":
                return FormApi.error(1, "No device list for " + FormApi.text(c, "Ver") + ".");
            case "firmware":
                return entry(firmware, FormApi.text(c, "Blu_name"), "firmware");
            case "watchface_list":
                return entry(watchFaces, FormApi.text(c, "Model"), "watch face list");
            default:
                return FormApi.error(1, "Unknown method " + request.method + ".");
        }
    }

    private static JsonObject checkEmail(String email) {
        if (!EMAIL.matcher(email).matches()) {
            return FormApi.error(2, "address is not valid.");
        }
        if (users.containsKey(email)) {
            return FormApi.error(1, "already registered.");
        }
        return FormApi.ok("The address is free.");
    }

    private static JsonObject sendVerify(String email) {
        if (!EMAIL.matcher(email).matches()) {
            return FormApi.error(1, "The address is not valid.");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        codes.put(email, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return FormApi.ok("The verification code was sent.");
    }

    /** null when the code is right and fresh (it is then used up), else the error reply. */
    private static JsonObject useCode(String email, String code) {
        String[] sent = codes.get(email);
        if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME_MS) {
            return FormApi.error(3, "Please request a new verification code.");
        }
        if (!sent[0].equals(code)) {
            return FormApi.error(2, "The verification code is wrong.");
        }
        codes.remove(email);
        return null;
    }

    private static JsonObject register(JsonObject c) {
        String email = FormApi.text(c, "Email").toLowerCase();
        if (!EMAIL.matcher(email).matches()) {
            return FormApi.error(1, "The address is not valid.");
        }
        if (users.containsKey(email)) {
            return FormApi.error(1, "The address is already registered.");
        }
        JsonObject wrong = useCode(email, FormApi.text(c, "Code"));
        if (wrong != null) {
            return wrong;
        }
        User user = new User();
        user.email = email;
        user.password = FormApi.text(c, "Password");
        // the profile a new account starts with
        user.profile.put("First_name", new JsonPrimitive(""));
        user.profile.put("Last_name", new JsonPrimitive(""));
        user.profile.put("Head_url", new JsonPrimitive(""));
        user.profile.put("Gender", new JsonPrimitive(1));
        user.profile.put("Birth", new JsonPrimitive("1990-01-01"));
        user.profile.put("Height", new JsonPrimitive(175));
        user.profile.put("Weight", new JsonPrimitive(70));
        user.profile.put("Max_heart", new JsonPrimitive(0));
        user.profile.put("Exercise_type", new JsonPrimitive(3));
        keepClient(user, c);
        users.put(email, user);
        return FormApi.ok("The account was registered.");
    }

    private static JsonObject resetPassword(JsonObject c) {
        String email = FormApi.text(c, "Email").toLowerCase();
        User user = users.get(email);
        if (user == null) {
            return FormApi.error(1, "The address is not registered.");
        }
        JsonObject wrong = useCode(email, FormApi.text(c, "Code"));
        if (wrong != null) {
            return wrong;
        }
        user.password = FormApi.text(c, "Password");
        // the old sessions end with the old password
        tokens.values().removeIf(email::equals);
        return FormApi.ok("The password was changed.");
    }

    private static JsonObject login(JsonObject c) {
        int type = c.has("Login_type") ? c.get("Login_type").getAsInt() : 0;
        User user;
        if (type == 0) {
            user = users.get(FormApi.text(c, "Email").toLowerCase());
            if (user == null) {
                return FormApi.error(1, "The account does not exist.");
            }
            if (!user.password.equals(FormApi.text(c, "Password"))) {
                return FormApi.error(2, "The password is wrong.");
            }
        } else {
            String third = FormApi.text(c, "Third_token");
            if (third.isEmpty()) {
                return FormApi.error(4, "The sign-in gave no token.");
            }
            user = boundUser(type, third);
            if (user == null) {
                return FormApi.error(3, "The account is not bound yet.");
            }
        }
        keepClient(user, c);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.email);
        JsonObject reply = FormApi.ok();
        reply.addProperty("Login_token", token);
        reply.addProperty("Email", user.email);
        reply.add("userinfo", userInfo(user, token));
        return reply;
    }

    private static User boundUser(int type, String third) {
        for (User user : users.values()) {
            if (third.equals(user.bindings.get(type))) {
                return user;
            }
        }
        return null;
    }

    /** Answers for the user whose login token the content holds; code 1 when the token is unknown. */
    private static JsonObject asUser(JsonObject c, BiFunction<User, JsonObject, JsonObject> answer) {
        User user = users.get(tokens.get(FormApi.text(c, "Login_token")));
        if (user == null) {
            return FormApi.error(1, "Please log in again.");
        }
        return answer.apply(user, c);
    }

    private static JsonObject binding(User user, JsonObject c) {
        int type = c.has("Login_type") ? c.get("Login_type").getAsInt() : 0;
        String third = FormApi.text(c, "Third_token");
        if ("unbind".equals(third)) {
            user.bindings.remove(type);
            return FormApi.ok("The account was unbound.");
        }
        if (third.isEmpty()) {
            return FormApi.error(1, "The sign-in gave no token.");
        }
        User other = boundUser(type, third);
        if (other != null && other != user) {
            return FormApi.error(2, "This account is bound to another user.");
        }
        user.bindings.put(type, third);
        return FormApi.ok("The account was bound.");
    }

    private static JsonObject updateUserInfo(User user, JsonObject c) {
        for (String key : new String[]{"First_name", "Last_name", "Head_url", "Gender", "Birth", "Height",
                "Weight", "Max_heart", "Exercise_type"}) {
            if (c.has(key) && !c.get(key).isJsonNull()) {
                user.profile.put(key, c.get(key));
            }
        }
        keepClient(user, c);
        return FormApi.ok("The profile was saved.");
    }

    /** Phone, OS, App_name and App_ver of the account's latest request. */
    private static void keepClient(User user, JsonObject c) {
        for (String key : new String[]{"Phone", "OS", "App_name", "App_ver"}) {
            if (c.has(key)) {
                user.profile.put(key, c.get(key));
            }
        }
    }

    private static JsonObject userInfo(User user, String token) {
        JsonObject info = new JsonObject();
        info.addProperty("Email", user.email);
        if (token != null) {
            info.addProperty("Login_token", token);
        }
        for (Map.Entry<String, JsonElement> e : user.profile.entrySet()) {
            info.add(e.getKey(), e.getValue());
        }
        return info;
    }

    private static JsonObject versionReply(String version) {
        JsonObject reply = FormApi.ok();
        reply.addProperty("version", version);
        return reply;
    }

    private static JsonObject entry(Map<String, JsonElement> table, String key, String what) {
        JsonElement data = table.get(key);
        return data == null ? FormApi.error(1, "No " + what + " for " + key + ".") : FormApi.ok(data);
    }

    /** GET /files/<name>: a file put with putFile. */
    private static void download(HttpExchange exchange) throws IOException {
        byte[] content;
        synchronized (AccountServer.class) {
            content = files.get(exchange.getRequestURI().getPath().substring(FILES.length()));
        }
        if (content == null) {
            FormApi.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            FormApi.send(exchange, 200, "application/octet-stream", content);
        }
    }
}
