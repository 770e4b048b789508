/*
 * Keeps screens open only for a logged-in user, checked on create and on every resume, and reacts
 * to socket events on the main thread. A connect restarts login unless a register flow exists, a
 * timeout disconnect reconnects, and an incoming call opens CallActivity or is declined as busy.
 */
package sk.nornero.callme.abs.activities;

import android.os.Bundle;
import android.widget.Toast;

import sk.nornero.callme.activities.CallActivity;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.flows.impl.RegisterFlow;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.services.models.sys.CallInit;
import sk.nornero.callme.services.models.sys.Connect;
import sk.nornero.callme.services.models.sys.Disconnect;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.impl.CallSession;
import sk.nornero.callme.utils.Log;

public abstract class CredentialActivity extends ToolbarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handleUserLoginState();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        handleUserLoginState();
    }

    private void handleUserLoginState()
    {
        if (!User.isLogged())
            finish();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Connect connect)
    {
        Log.p(this, "onEventMainThread(Connect)");

        // Skipping this when a RegisterFlow exists keeps a reconnect from starting a second login
        // sequence.
        if (FlowManager.get().model().flows(RegisterFlow.class).isEmpty())
            startLoginProcess();
    }

    @SuppressWarnings({"unused", "ConstantConditions"})
    public void onEventMainThread(Disconnect disconnect)
    {
        if (disconnect.type == Disconnect.Type.TIMEOUT)
            SocketManager.get().connect();
    }

    @Override
    protected void onAPILogin()
    {
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CallInit callInit)
    {
        // One call session at a time: a second call is cancelled with the reason busy, and the
        // user is told.
        if (FlowManager.get().sessions().count(CallSession.class) > 0)
        {
            Toast.makeText(this, "You have another incoming call", Toast.LENGTH_SHORT).show();
            FlowManager.get().factory().callCancel(callInit, "busy").onStart();
        }
        else
            startActivity(CallActivity.getIntent(this, callInit));
    }
}
