/*
 * Sets up process-wide state at startup: WebRTC globals, the flow manager, a service locator with
 * four REST interfaces whose base URLs pass through Config.server, and the socket manager, then
 * caches the version name. The app is also the locator's request interceptor. Each request made
 * through it gets a user-agent header once the version name is read, and an access_token query
 * parameter while a user is logged in.
 */
package sk.nornero.callme;

import android.app.Application;

import org.webrtc.PeerConnectionFactory;

import retrofit.RequestInterceptor;

import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.services.CoreInterface;
import sk.nornero.callme.services.OAuthInterface;
import sk.nornero.callme.services.ServiceInterface;
import sk.nornero.callme.services.ServiceLocator;
import sk.nornero.callme.services.WebInterface;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.utils.Config;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;

public class CallMeApp extends Application implements RequestInterceptor
{
    /**
     * Null until the end of onCreate; intercept skips the header while this is not a valid string.
     */
    private String mVersionName = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        PeerConnectionFactory.initializeAndroidGlobals(this, true, true, true);

        FlowManager.initWithContext(this);

        new ServiceLocator.Builder()
            .init(ServiceInterface.class, Config.server("https://api.service.example/v1"))
            .init(OAuthInterface.class, Config.server("https://core.service.example/oauth/v2"))
            .init(CoreInterface.class, Config.server("https://core.service.example"))
            .init(WebInterface.class, Config.server("https://www.service.example"))
            .build()
            .setRequestInterceptor(this);

        SocketManager.get();

        mVersionName = Strings.getVersionName(this);
    }

    @Override
    public void intercept(RequestFacade request)
    {
        if (Strings.isValid(mVersionName))
            request.addHeader("user-agent", mVersionName);

        // Both checks are needed, since isLogged alone does not rule out a null instance.
        if (User.isLogged() && User.getInstance() != null)
            request.addQueryParam("access_token", User.getInstance().getAccessToken());
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();

        Log.p(this, "onTerminate");
    }
}
