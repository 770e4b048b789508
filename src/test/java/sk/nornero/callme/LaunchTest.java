package sk.nornero.callme;

import org.junit.Test;

import sk.nornero.callme.activities.LoginActivity;
import sk.nornero.callme.activities.MainActivity;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends Phone {

    @Test
    public void withoutStoredUserShowsLogin() {
        launch();
        follow(LoginActivity.class);
    }

    @Test
    public void signInReachesMainWithSocketBound() {
        SERVER.addUser("ann", "ann@mail.example", "secret1");
        signIn("ann", "secret1");
        assertTrue(SERVER.isOnline("ann"));
    }

    @Test
    public void friendComesOnline() throws Exception {
        SERVER.addUser("bob", "bob@mail.example", "secret2");
        SERVER.addUser("cid", "cid@mail.example", "secret3");
        SERVER.befriend("bob", "cid");
        signIn("bob", "secret2");
        final Peer cid = new Peer(SERVER.url(), "cid", "secret3").online();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return cid.last("peer.contactlist") != null; }
        });
        cid.offline();
    }
}
