/*
 * Keeps users, groups, registration CSRF tokens, invites, and the access and refresh token maps,
 * with user and group ids counted up from 1. authorize checks an access token against the clock,
 * which TOKEN_TTL seconds after issue makes it expire. redeem removes a refresh token when it uses
 * it. contact and contacts build the contact maps sent to clients, and map leaves out null values.
 */
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the server stand-in (see StubServer): everything it knows, in memory only. Callers hold
 * the lock of this object while they read or change it.
 */
final class State {

    static final int TOKEN_TTL = 3600;

    static final class User {
        final String id, peerId, socketToken, socketTokenRef;
        final long crdate = System.currentTimeMillis() / 1000;
        String username, email, password;
        int status;
        String statusMessage;
        String realName, realMiddleName, realSurname, emailAlternative;
        String address1, address2, zip, city, region, country, gender;
        long tstamp = crdate;
        boolean online;
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> outgoing = new LinkedHashSet<>();
        final Set<String> favorites = new LinkedHashSet<>();

        User(String id, String peerId, String socketToken, String socketTokenRef) {
            this.id = id;
            this.peerId = peerId;
            this.socketToken = socketToken;
            this.socketTokenRef = socketTokenRef;
        }

        String displayName() {
            String name = join(realName, realSurname);
            return name.isEmpty() ? username : name;
        }
    }

    static final class Group {
        final int id;
        final String owner;
        String name;
        final Set<String> members = new LinkedHashSet<>();

        Group(int id, String owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    private static final class Token {
        final String userId;
        long expires;

        Token(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    /** Registration session cookie value to its CSRF token. */
    final Map<String, String> csrf = new HashMap<>();
    final List<String> invites = new ArrayList<>();
    private final Map<String, Token> access = new HashMap<>();
    private final Map<String, String> refresh = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastUser, lastGroup;

    User addUser(String username, String email, String password) {
        User u = new User(Integer.toString(++lastUser), UUID.randomUUID().toString(), randomToken(), randomToken());
        u.username = username;
        u.email = email;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    /** By id, or by username or email in any case. */
    User find(String key) {
        if (key == null) return null;
        User u = users.get(key.trim());
        if (u != null) return u;
        for (User v : users.values()) {
            if (key.trim().equalsIgnoreCase(v.username) || key.trim().equalsIgnoreCase(v.email)) return v;
        }
        return null;
    }

    User authorize(String accessToken) {
        Token t = accessToken != null ? access.get(accessToken) : null;
        return t != null && t.expires > System.currentTimeMillis() ? users.get(t.userId) : null;
    }

    Map<String, Object> issueTokens(User u) {
        String accessToken = randomToken(), refreshToken = randomToken();
        access.put(accessToken, new Token(u.id, System.currentTimeMillis() + TOKEN_TTL * 1000L));
        refresh.put(refreshToken, u.id);
        return map("access_token", accessToken, "refresh_token", refreshToken,
                "accessToken", accessToken, "refreshToken", refreshToken,
                "expires_in", TOKEN_TTL, "token_type", "bearer");
    }

    /** A refresh token works once. */
    User redeem(String refreshToken) {
        String id = refreshToken != null ? refresh.remove(refreshToken) : null;
        return id != null ? users.get(id) : null;
    }

    void expireAccessTokens(User u) {
        for (Token t : access.values()) {
            if (t.userId.equals(u.id)) t.expires = 0;
        }
    }

    List<User> incoming(User u) {
        List<User> result = new ArrayList<>();
        for (User v : users.values()) {
            if (v.outgoing.contains(u.id)) result.add(v);
        }
        return result;
    }

    void unfriend(User a, User b) {
        a.friends.remove(b.id);
        b.friends.remove(a.id);
        a.outgoing.remove(b.id);
        b.outgoing.remove(a.id);
        a.favorites.remove(b.id);
        b.favorites.remove(a.id);
        for (Group g : groups.values()) {
            if (g.owner.equals(a.id)) g.members.remove(b.id);
            if (g.owner.equals(b.id)) g.members.remove(a.id);
        }
    }

    List<Group> groupsOf(User u) {
        List<Group> result = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.owner.equals(u.id)) result.add(g);
        }
        return result;
    }

    Group addGroup(User owner, String name) {
        Group g = new Group(++lastGroup, owner.id, name);
        groups.put(g.id, g);
        return g;
    }

    static Map<String, Object> group(Group g, boolean member) {
        return map("id", g.id, "name", g.name, "member", member, "size", g.members.size());
    }

    /** The contact object of peer.contactlist, search and destroy, as viewer sees friend. */
    Map<String, Object> contact(User viewer, User friend) {
        List<String> ids = new ArrayList<>();
        for (Group g : groupsOf(viewer)) {
            if (g.members.contains(friend.id)) ids.add(Integer.toString(g.id));
        }
        return map("user_id", friend.id, "peer_id", friend.peerId, "username", friend.username,
                "displayname", friend.displayName(), "online", friend.online, "groups", ids,
                "status", friend.status, "statusmessage", friend.statusMessage,
                "favorite", viewer.favorites.contains(friend.id));
    }

    List<Map<String, Object>> contacts(User viewer) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String id : viewer.friends) {
            result.add(contact(viewer, users.get(id)));
        }
        return result;
    }

    String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Key, value, key, value...; null values are left out, as the app's Gson leaves them out. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p != null && !p.trim().isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(p.trim());
        }
        return sb.toString();
    }
}
