package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelPipeline;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the app's backend, which cannot be had here: the REST API (ServiceInterface,
 * OAuthInterface, CoreInterface, WebInterface) and the socket.io signalling server, written from
 * the app's own calls. Users, tokens, friendships, groups and presence live in memory only.
 *
 * Everything is served on ONE port of 127.0.0.1, because the app derives all its bases from one
 * setting, -Dcallme.server=http://127.0.0.1:PORT: socket.io (netty-socketio, protocol 1.x as
 * socket.io-client 0.6.0 speaks it) under /socket.io/, and the REST paths through a handler added
 * to the same netty pipeline. Issue 7 names the JDK HTTP server for REST; a second server would
 * need a second port, so the one setting wins.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.StubServer -Dexec.args=8080
 * (port 0 picks a free one). Tests start it in-process with StubServer.start(0).
 */
public final class StubServer {

    private final State state = new State();
    private final Signalling signalling = new Signalling(state);
    private final SocketIOServer io;
    private final int port;

    private StubServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // Lets REST requests pass the socket.io handlers on to Rest.
        config.setAllowCustomRequests(true);
        config.setRandomSession(true);
        // Long polling only: on a websocket upgrade this server sends one noop to the pending poll,
        // and a client that polls again before pausing waits for the upgrade for good, its emits unsent.
        config.setTransports(Transport.POLLING);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        signalling.attach(io);
        Rest rest = new Rest(state, signalling);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "rest", rest);
            }
        });
        try {
            ChannelFuture bound = (ChannelFuture) io.startAsync().syncUninterruptibly();
            this.port = ((InetSocketAddress) bound.channel().localAddress()).getPort();
        } catch (RuntimeException e) {
            io.stop();
            throw e;
        }
    }

    /** Listens on 127.0.0.1:port; 0 picks a free port. */
    public static StubServer start(int port) {
        return new StubServer(port);
    }

    public int port() {
        return port;
    }

    /** The value for -Dcallme.server. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        io.stop();
    }

    /** Registers a user directly, skipping the form; returns the user id. */
    public String addUser(String username, String email, String password) {
        synchronized (state) {
            return state.addUser(username, email, password).id;
        }
    }

    /** Makes two users (id, username or email) friends at once. */
    public void befriend(String a, String b) {
        synchronized (state) {
            State.User u = user(a), v = user(b);
            u.outgoing.remove(v.id);
            v.outgoing.remove(u.id);
            u.friends.add(v.id);
            v.friends.add(u.id);
            signalling.pushContactList(u.id);
            signalling.pushContactList(v.id);
        }
    }

    /** Makes every access token of the user (id, username or email) expired, so the next call gets 401. */
    public void expireAccessToken(String user) {
        synchronized (state) {
            state.expireAccessTokens(user(user));
        }
    }

    /** Whether a socket is bound to the user (id, username or email) through peer.add or peer.attach. */
    public boolean isOnline(String user) {
        synchronized (state) {
            return user(user).online;
        }
    }

    private State.User user(String key) {
        State.User u = state.find(key);
        if (u == null) throw new IllegalArgumentException("No user " + key);
        return u;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.url());
        System.out.flush();
        new CountDownLatch(1).await();
    }
}
