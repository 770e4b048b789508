/*
 * Holds fixed settings: service base URLs, TURN and STUN URIs, log levels and the client id and
 * secret. Loading the class decodes the credentials and sets the app log level. server() lets the
 * callme.server system property redirect any http or https URL.
 */
package sk.nornero.callme.utils;

import retrofit.RestAdapter;

public final class Config {

    public static final String URL_BASE_API = "https://api.voiceapp.example/";
    public static final String URL_BASE_API_VERSION = "v1";
    /**
     * Joined by plain concatenation, so the base's trailing slash is what separates the version
     * segment; URL_OAUTH is built the same way.
     */
    public static final String URL_API = URL_BASE_API + URL_BASE_API_VERSION;

    private static final String URL_BASE_OAUTH = "https://core.voiceapp.example/oauth/";
    private static final String URL_BASE_OAUTH_VERSION = "v2";
    public static final String URL_OAUTH = URL_BASE_OAUTH + URL_BASE_OAUTH_VERSION;

    private static final String URL_BASE = "voiceapp.example";
    public static final String URL_CORE = "https://core.voiceapp.example";
    public static final String URL_SYS_SERVER = "https://sys.voiceapp.example";
    public static final String URL_WEB = "https://www.voiceapp.example";
    public static final String URL_FORGOT_PASS = URL_CORE + "/resetting/request";
    public static final RestAdapter.LogLevel LOG_LEVEL_REST = RestAdapter.LogLevel.NONE;
    public static final Log.Level LOG_LEVEL_APP = Log.Level.NONE;

    public static final String URL_TURN_TCP = "turn:turn.voiceapp.example:3478?transport=tcp";
    public static final String URL_TURN_UDP = "turn:turn.voiceapp.example:3478?transport=udp";
    public static final String URL_STUN = "stun:turn.voiceapp.example:3478";

    public static final String A = "AG0EBwJfREJMVgFCEhkfCkUGVwdVEFQNUwtaXxtCDwRGVh0KVgIDXw1VUF9KXxIcUUZM";
    /**
     * Computed once at class load by passing A through Strings.decode; CLIENT_SECRET comes from B
     * the same way.
     */
    public static final String CLIENT_ID = Strings.decode(A);
    public static final String B = "AFxVBlZZX0FIXxsYChUDQQYCXwMKSw8JCAMJWx8VTFdOAQkOBVFYRwEGDwhOCAJHCkI=";
    public static final String CLIENT_SECRET = Strings.decode(B);

    /**
     * The setting callme.server (for example http://127.0.0.1:8080) points every service at one
     * server: it takes the place of the scheme and host of the given url.
     */
    public static String server(String url) {
        String server = System.getProperty("callme.server");
        // Only a leading http or https scheme and host are replaced, so TURN and STUN URIs come
        // back unchanged. replaceFirst reads the property as a replacement string, so a $ or
        // backslash in it is treated specially.
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    static {
        // Runs when Config is first loaded; until then Log keeps its own default level.
        Log.setLogLevel(LOG_LEVEL_APP);
    }

}
