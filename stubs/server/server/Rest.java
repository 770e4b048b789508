package server;

import static server.State.map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): the REST side (ServiceInterface under /v1,
 * OAuthInterface under /oauth/v2, CoreInterface's /register/ and WebInterface's /legal/...),
 * answering JSON computed from State. It sits in the socket.io pipeline just before the wrong-URL
 * handler, so both share one port.
 */
@ChannelHandler.Sharable
final class Rest extends ChannelInboundHandlerAdapter {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final String CSRF_FIELD = "fos_user_registration_form[_token]";
    private static final String FORM = "fos_user_registration_form";
    private static final String COOKIE = "PHPSESSID";

    private static final class Call {
        final String method, path;
        final Map<String, List<String>> query;
        final String body, cookie;

        Call(FullHttpRequest req) {
            QueryStringDecoder uri = new QueryStringDecoder(req.uri());
            method = req.method().name();
            path = uri.path();
            query = uri.parameters();
            body = req.content().toString(StandardCharsets.UTF_8);
            cookie = req.headers().get(HttpHeaderNames.COOKIE);
        }

        String param(String name) {
            return value(query, name);
        }

        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(body);
                return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        Map<String, List<String>> form() {
            return new QueryStringDecoder("?" + body).parameters();
        }
    }

    private static final class Reply {
        final int status;
        final Object body;
        String cookie;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private interface Route {
        Reply run(State.User me, Call call);
    }

    private final State state;
    private final Signalling signalling;
    private final Map<String, Route> open = new HashMap<>(), secured = new HashMap<>();

    Rest(State state, Signalling signalling) {
        this.state = state;
        this.signalling = signalling;

        open.put("POST /oauth/v2/token", (me, c) -> token(c));
        open.put("GET /register/", (me, c) -> csrf(c));
        open.put("POST /register/", (me, c) -> register(c));
        open.put("GET /legal/terms-of-use", (me, c) -> ok(map("content",
                "<h1>Terms of use</h1><p>This is a test server. Accounts and messages live in memory only.</p>")));
        open.put("GET /legal/privacy-policy", (me, c) -> ok(map("content",
                "<h1>Privacy policy</h1><p>This test server keeps no data after it stops.</p>")));

        secured.put("GET /v1/users/show.json", (me, c) -> ok(show(me)));
        secured.put("GET /v1/account/settings.json", (me, c) -> ok(map("id", me.id, "display_name", me.displayName(),
                "name", me.username, "email", me.email, "email_alternative", me.emailAlternative,
                "entities", map("description", ""), "peer_id", me.peerId, "profilePictures", map(),
                "real_name", me.realName, "real_middlename", me.realMiddleName, "real_surname", me.realSurname,
                "socketio_token", me.socketToken, "status", me.status, "status_message", me.statusMessage)));
        secured.put("POST /v1/account/update_profile.json", (me, c) -> updateProfile(me, c.json()));
        secured.put("POST /v1/users/status.json", (me, c) -> status(me, c.json()));
        secured.put("GET /v1/users/search.json", (me, c) -> search(me, c.param("q")));
        secured.put("GET /v1/users/lookup.json", (me, c) -> lookup(c.param("user_id")));
        secured.put("GET /v1/friendships/incoming.json", (me, c) -> ok(map("ids", ids(state.incoming(me)))));
        secured.put("GET /v1/friendships/outgoing.json", (me, c) -> ok(map("ids", String.join(",", me.outgoing))));
        secured.put("POST /v1/friendships/create.json", (me, c) -> befriend(me, str(c.json(), "_email_userid")));
        secured.put("POST /v1/friendships/destroy.json", (me, c) -> unfriend(me, str(c.json(), "user_id")));
        secured.put("POST /v1/friendships/invite.json", (me, c) -> invite(str(c.json(), "invite")));
        secured.put("GET /v1/friends/groups/list.json", (me, c) -> {
            List<Object> groups = new ArrayList<>();
            for (State.Group g : state.groupsOf(me)) groups.add(State.group(g, false));
            return ok(map("groups", groups));
        });
        secured.put("PUT /v1/friends/groups/create.json", (me, c) -> createGroup(me, str(c.json(), "groupname")));
        secured.put("POST /v1/friends/groups/update.json", (me, c) -> updateGroup(me, c.json()));
        secured.put("PUT /v1/friends/groups/delete.json", (me, c) -> {
            State.Group g = ownGroup(me, c.json());
            if (g == null) return error(404, "Group not found");
            state.groups.remove(g.id);
            return ok(map("status", "OK"));
        });
        secured.put("PUT /v1/friends/groups/favorite.json", (me, c) -> {
            JsonObject body = c.json();
            String friend = str(body, "user_id");
            if (friend == null || !me.friends.contains(friend)) return error(404, "Friend not found");
            if (body.has("newValue") && body.get("newValue").getAsBoolean()) me.favorites.add(friend);
            else me.favorites.remove(friend);
            return ok(map("status", "OK"));
        });
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io/")) {
            ctx.fireChannelRead(msg);
            return;
        }
        FullHttpRequest req = (FullHttpRequest) msg;
        try {
            Reply reply;
            try {
                synchronized (state) {
                    reply = handle(new Call(req));
                }
            } catch (RuntimeException e) {
                reply = error(500, String.valueOf(e));
            }
            byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(bytes));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=UTF-8");
            res.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
            if (reply.cookie != null) res.headers().set(HttpHeaderNames.SET_COOKIE, reply.cookie);
            boolean keepAlive = HttpUtil.isKeepAlive(req);
            HttpUtil.setKeepAlive(res, keepAlive);
            if (keepAlive) ctx.writeAndFlush(res);
            else ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        } finally {
            req.release();
        }
    }

    private Reply handle(Call c) {
        String key = c.method + " " + c.path;
        Route route = open.get(key);
        if (route != null) return route.run(null, c);
        route = secured.get(key);
        if (route == null) {
            for (String k : open.keySet()) if (k.endsWith(" " + c.path)) return error(405, "Method not allowed");
            for (String k : secured.keySet()) if (k.endsWith(" " + c.path)) return error(405, "Method not allowed");
            return error(404, "Not found");
        }
        State.User me = state.authorize(c.param("access_token"));
        if (me == null) {
            return new Reply(401, map("error", "invalid_grant", "error_description", "The access token provided is invalid."));
        }
        return route.run(me, c);
    }

    /** The grant type comes in the query, the credentials in the form body. */
    private Reply token(Call c) {
        String grant = String.valueOf(c.param("grant_type"));
        Map<String, List<String>> form = c.form();
        State.User u;
        if (grant.equals("password")) {
            u = state.find(value(form, "username"));
            if (u != null && !u.password.equals(value(form, "password"))) u = null;
        } else if (grant.equals("refresh_token")) {
            u = state.redeem(value(form, "refresh_token"));
        } else {
            return new Reply(400, map("error", "unsupported_grant_type", "error_description", "Invalid grant_type parameter."));
        }
        if (u == null) {
            return new Reply(400, map("error", "invalid_grant", "error_description",
                    grant.equals("password") ? "Invalid username and password combination" : "Invalid refresh token"));
        }
        return ok(state.issueTokens(u));
    }

    private Reply csrf(Call c) {
        String session = session(c.cookie);
        if (session == null || !state.csrf.containsKey(session)) {
            session = state.randomToken();
            state.csrf.put(session, state.randomToken());
        }
        Reply reply = ok(map("fields", map(CSRF_FIELD, map("value", state.csrf.get(session)))));
        reply.cookie = COOKIE + "=" + session + "; path=/; HttpOnly";
        return reply;
    }

    /** Validation errors come back as 200 with a non-OK status: the app treats any other code as no connection. */
    private Reply register(Call c) {
        Map<String, List<String>> form = c.form();
        String email = field(form, "[email]").trim(), username = field(form, "[username]").trim();
        String password = field(form, "[plainPassword][first]"), second = field(form, "[plainPassword][second]");
        String session = session(c.cookie);
        List<String> errors = new ArrayList<>();
        if (session == null || !state.csrf.containsKey(session) || !state.csrf.get(session).equals(field(form, "[_token]"))) {
            errors.add("The CSRF token is invalid. Please try to resubmit the form.");
        }
        if (email.isEmpty() || !email.matches(EMAIL)) errors.add("The email is not valid.");
        else if (state.find(email) != null) errors.add("The email is already used.");
        if (username.isEmpty()) errors.add("Please enter a username.");
        else if (username.contains("@") || username.contains(",")) errors.add("The username may not contain '@' or ','.");
        else if (state.find(username) != null) errors.add("The username is already used.");
        if (password.isEmpty()) errors.add("Please enter a password.");
        else if (!password.equals(second)) errors.add("The entered passwords don't match.");
        if (!errors.isEmpty()) return ok(statusBody("ERROR", 400, "Registration failed", errors));
        state.addUser(username, email, password);
        return ok(statusBody("OK", 200, "Registration successful", new ArrayList<>()));
    }

    private Map<String, Object> show(State.User me) {
        return map("user_id", me.id, "username", me.username, "email", me.email, "peer_id", me.peerId,
                "socketio_token", me.socketToken, "socketio_token_ref", me.socketTokenRef,
                "status", me.status, "status_message", me.statusMessage,
                "real_name", me.realName, "real_middlename", me.realMiddleName, "real_surname", me.realSurname,
                "display_name", me.displayName(), "email_alternative", me.emailAlternative, "gender", me.gender,
                "address_line1", me.address1, "address_line2", me.address2, "zip", me.zip, "city", me.city,
                "country", me.country, "crdate", me.crdate, "tstamp", me.tstamp,
                "subscription_active", 0, "subscription_begin", 0, "subscription_end", 0, "subscription_type", 0);
    }

    /** A key left out keeps its value. */
    private Reply updateProfile(State.User me, JsonObject b) {
        String alternative = str(b, "emailAlternative");
        if (alternative != null && !alternative.isEmpty() && !alternative.matches(EMAIL)) {
            List<String> errors = new ArrayList<>();
            errors.add("The alternative email is not valid.");
            return ok(statusBody("ERROR", 400, "Profile not saved", errors));
        }
        if (b.has("realName")) me.realName = str(b, "realName");
        if (b.has("realMiddleName")) me.realMiddleName = str(b, "realMiddleName");
        if (b.has("realSurname")) me.realSurname = str(b, "realSurname");
        if (b.has("emailAlternative")) me.emailAlternative = alternative;
        if (b.has("addressLine1")) me.address1 = str(b, "addressLine1");
        if (b.has("addressLine2")) me.address2 = str(b, "addressLine2");
        if (b.has("zip")) me.zip = str(b, "zip");
        if (b.has("city")) me.city = str(b, "city");
        if (b.has("state")) me.region = str(b, "state");
        if (b.has("country")) me.country = str(b, "country");
        me.tstamp = System.currentTimeMillis() / 1000;
        return ok(statusBody("OK", 200, "Profile saved", new ArrayList<>()));
    }

    /** Always echoes both values: the app emits peer.status and peer.statusmessage from this answer. */
    private Reply status(State.User me, JsonObject b) {
        if (b.has("status")) {
            int status = b.get("status").getAsInt();
            if (status < 0 || status > 3) return error(422, "Unknown status");
            me.status = status;
        }
        if (b.has("status_message")) me.statusMessage = str(b, "status_message");
        return ok(map("status", me.status, "statusMessage", me.statusMessage, "message", "Status saved"));
    }

    /** Exact id, username or email first, then usernames that contain the text. */
    private Reply search(State.User me, String q) {
        List<Object> result = new ArrayList<>();
        if (q == null || q.trim().isEmpty()) return ok(result);
        State.User exact = state.find(q);
        if (exact != null && exact != me) result.add(detailed(me, exact));
        for (State.User u : state.users.values()) {
            if (u != me && u != exact && u.username.toLowerCase().contains(q.trim().toLowerCase())) {
                result.add(detailed(me, u));
            }
        }
        return ok(result);
    }

    private Map<String, Object> detailed(State.User me, State.User u) {
        Map<String, Object> m = state.contact(me, u);
        m.putAll(map("crdate", u.crdate, "tstamp", u.tstamp, "real_name", u.realName, "real_middlename", u.realMiddleName,
                "real_surname", u.realSurname, "email", u.email, "email_alternative", u.emailAlternative, "gender", 0,
                "address_line1", u.address1, "address_line2", u.address2, "zip", u.zip, "city", u.city,
                "country", u.country, "profilePictures", map(), "subscription_type", 0, "subscription_active", 0,
                "subscription_begin", 0, "subscription_end", 0, "status_message", u.statusMessage));
        return m;
    }

    private Reply lookup(String ids) {
        List<Object> result = new ArrayList<>();
        for (String id : String.valueOf(ids).split(",")) {
            State.User u = state.users.get(id.trim());
            if (u != null) {
                result.add(map("id", u.id, "user_id", u.id, "name", u.displayName(), "username", u.username,
                        "message", u.statusMessage != null ? u.statusMessage : ""));
            }
        }
        return ok(result);
    }

    /** Accepts the other user's request if there is one, otherwise sends a request. */
    private Reply befriend(State.User me, String key) {
        State.User to = state.find(key);
        if (to == null) return error(404, "User not found");
        if (to == me) return error(422, "You cannot add yourself");
        if (me.friends.contains(to.id)) return error(422, "You are already friends with " + to.username);
        if (to.outgoing.remove(me.id)) {
            me.outgoing.remove(to.id);
            me.friends.add(to.id);
            to.friends.add(me.id);
            signalling.pushContactList(to.id);
            return ok(statusBody("OK", 200, "You are now friends with " + to.username, new ArrayList<>()));
        }
        me.outgoing.add(to.id);
        return ok(statusBody("OK", 200, "Friend request sent to " + to.username, new ArrayList<>()));
    }

    /** Ends a friendship, or declines or withdraws a request. */
    private Reply unfriend(State.User me, String id) {
        State.User other = state.find(id);
        if (other == null || other == me) return error(404, "User not found");
        boolean friends = me.friends.contains(other.id);
        state.unfriend(me, other);
        if (friends) signalling.pushContactList(other.id);
        return ok(map("users", state.contacts(me), "next_cursor", 0, "previous_cursor", 0));
    }

    private Reply invite(String email) {
        if (email == null || !email.matches(EMAIL)) return error(422, "The email is not valid");
        state.invites.add(email);
        return ok(map("message", "Invitation sent to " + email));
    }

    private Reply createGroup(State.User me, String name) {
        if (name == null || name.trim().isEmpty()) return error(422, "The group needs a name");
        State.Group g = state.addGroup(me, name.trim());
        return ok(map("id", g.id, "name", g.name, "status", "OK"));
    }

    /** NAME renames; USER adds the friend, or removes a member, and member tells which. */
    private Reply updateGroup(State.User me, JsonObject b) {
        State.Group g = ownGroup(me, b);
        if (g == null) return error(404, "Group not found");
        String type = String.valueOf(str(b, "type"));
        boolean member = false;
        if (type.equals("NAME")) {
            String name = str(b, "group_name");
            if (name == null || name.trim().isEmpty()) return error(422, "The group needs a name");
            g.name = name.trim();
        } else if (type.equals("USER")) {
            String user = str(b, "user_id");
            if (user == null || !me.friends.contains(user)) return error(404, "Friend not found");
            member = !g.members.remove(user);
            if (member) g.members.add(user);
        } else {
            return error(422, "Unknown type");
        }
        return ok(map("group", State.group(g, member), "status", "OK"));
    }

    private State.Group ownGroup(State.User me, JsonObject b) {
        State.Group g = b.has("group_id") ? state.groups.get(b.get("group_id").getAsInt()) : null;
        return g != null && g.owner.equals(me.id) ? g : null;
    }

    private static String ids(List<State.User> users) {
        List<String> ids = new ArrayList<>();
        for (State.User u : users) ids.add(u.id);
        return String.join(",", ids);
    }

    private static String session(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
        }
        return null;
    }

    private static String field(Map<String, List<String>> form, String name) {
        String v = value(form, FORM + name);
        return v != null ? v : "";
    }

    /** The first value of a query or form parameter, or null. */
    private static String value(Map<String, List<String>> params, String name) {
        List<String> v = params.get(name);
        return v != null && !v.isEmpty() ? v.get(0) : null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() ? e.getAsString() : null;
    }

    private static Map<String, Object> statusBody(String status, int code, String message, List<String> errors) {
        return map("status", status, "code", code, "errors", errors, "message", message);
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    /** ErrorResponse {code, errors, message}; 400 and 401 are kept for the OAuth cases. */
    private static Reply error(int status, String message) {
        List<String> errors = new ArrayList<>();
        errors.add(message);
        return new Reply(status, map("code", status, "errors", errors, "message", message));
    }
}
