/*
 * Replacement for Strava's server (the one StravaManager.stravaUrl names): its sign-in page hands
 * out a code (what the sign-in stand-in StravaLoginActivity asks for), a code it issued is traded
 * once for an access token, a token it issued may upload activity files (kept here, answered with
 * an id) and be revoked (then forgotten). Anything else is refused.
 *   GET  /oauth/mobile/authorize?redirect_uri=..  -> 302 to redirect_uri?code=<new code>; 400 no redirect_uri
 *   POST /oauth/token       code=..                 -> 200 {token_type, access_token}; 400 unknown code
 *   POST /oauth/deauthorize access_token=..         -> 200 {access_token}; 401 unknown token
 *   POST /api/v3/uploads    Authorization: Bearer <token>, multipart file and data_type
 *                                                  -> 201 {id, status}; 401 unknown token; 400 no file
 * Start: StravaManager.stravaUrl = StravaServer.start().
 */
package com.dorlebex.hitfitpro.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StravaServer {

    static final String AUTHORIZE = "/oauth/mobile/authorize";
    static final String TOKEN = "/oauth/token";
    static final String DEAUTHORIZE = "/oauth/deauthorize";
    static final String UPLOADS = "/api/v3/uploads";

    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static HttpServer server;

    private static final Set<String> codes = new HashSet<>();
    private static final Set<String> tokens = new HashSet<>();
    private static final List<String> uploads = new ArrayList<>();      // an upload's id is its place, from 1

    /** Starts the server on a free localhost port (once) and returns its address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            Map<String, HttpHandler> contexts = new HashMap<>();
            contexts.put("/", StravaServer::handle);
            server = FormApi.start(contexts);
        }
        return FormApi.baseUrl(server);
    }

    /** Whether the token was issued here and not revoked. */
    public static synchronized boolean knowsToken(String token) {
        return tokens.contains(token);
    }

    /** The uploaded files, oldest first. */
    public static synchronized List<String> getUploads() {
        return Collections.unmodifiableList(new ArrayList<>(uploads));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(AUTHORIZE)) {
            String redirect = FormApi.fields(exchange.getRequestURI().getRawQuery()).get("redirect_uri");
            if (redirect != null) {
                String code = UUID.randomUUID().toString();
                synchronized (StravaServer.class) {
                    codes.add(code);
                }
                exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            }
            FormApi.send(exchange, redirect == null ? 400 : 302, "text/plain", new byte[0]);
            return;
        }
        String body = FormApi.readBody(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.startsWith("multipart/form-data") ? parts(type, body) : FormApi.fields(body);
        JsonObject reply = new JsonObject();
        int status = answer(path, exchange.getRequestHeaders().getFirst("Authorization"), form, reply);
        FormApi.send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized int answer(String path, String authorization, Map<String, String> form, JsonObject reply) {
        switch (path) {
            case TOKEN:
                if (!codes.remove(form.get("code"))) {
                    return refuse(reply, 400, "Bad Request: unknown code");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                reply.addProperty("token_type", "Bearer");
                reply.addProperty("access_token", token);
                return 200;
            case DEAUTHORIZE:
                if (!tokens.remove(form.get("access_token"))) {
                    return refuse(reply, 401, "Authorization Error");
                }
                reply.addProperty("access_token", form.get("access_token"));
                return 200;
            case UPLOADS:
                if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                    return refuse(reply, 401, "Authorization Error");
                }
                if (form.get("file") == null || form.get("file").isEmpty() || form.get("data_type") == null) {
                    return refuse(reply, 400, "Bad Request: file and data_type are needed");
                }
                uploads.add(form.get("file"));
                reply.addProperty("id", uploads.size());
                reply.addProperty("status", "Your activity is still being processed.");
                return 201;
            default:
                return refuse(reply, 404, "Record Not Found");
        }
    }

    private static int refuse(JsonObject reply, int status, String message) {
        reply.addProperty("message", message);
        return status;
    }

    /** The fields of a multipart/form-data body; a file field holds the file's text. */
    private static Map<String, String> parts(String type, String body) {
        Map<String, String> parts = new HashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (head > 0 && name.find() && name.start() < head && part.endsWith("\r\n")) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2));
            }
        }
        return parts;
    }
}
