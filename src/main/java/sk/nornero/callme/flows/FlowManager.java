/*
 * Process-wide holder of the shared pieces flows use: the application context and its
 * ContentResolver, the flow model, the factory, a Handler and the session model. initWithContext
 * must run before any flow is created, because BaseFlow reaches everything through get(), which
 * returns null until then.
 */
package sk.nornero.callme.flows;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import sk.nornero.callme.sessions.SessionModel;
import sk.nornero.callme.utils.Log;

public final class FlowManager {

    private static FlowManager INSTANCE = null;

    public static FlowManager initWithContext(@NonNull Context context) {
        return INSTANCE = new FlowManager(context);
    }

    public static FlowManager get() {
        return INSTANCE;
    }

    private Context mContext = null;
    private FlowModel mModel = null;
    private FlowFactory mFactory = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the FlowManager,
     * so initWithContext must be called on a thread with a Looper; flow timeouts and posted
     * callbacks run there.
     */
    private Handler mHandler = new Handler();
    private SessionModel mSessions;

    private FlowManager(Context context) {
        mContext = context;
        mModel = new FlowModel();
        mFactory = new FlowFactory();
        mSessions = new SessionModel();
    }

    public void reset() {
        Log.p(this, "reset");
        new Thread() {
            @Override
            public void run() {
                super.run();
                mModel.reset();
                mSessions.reset();
            }
        }.start();
    }

    public synchronized ContentResolver contentResolver() {
        return mContext.getContentResolver();
    }

    public synchronized Context context() {
        return mContext;
    }

    public synchronized FlowFactory factory() {
        return mFactory;
    }

    public synchronized FlowModel model() {
        return mModel;
    }

    public synchronized Handler handler() {
        return mHandler;
    }

    public synchronized SessionModel sessions() {
        return mSessions;
    }
}
