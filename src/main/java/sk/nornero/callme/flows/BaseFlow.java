/*
 * Base lifecycle for every flow: construction arms a timeout on the shared FlowManager handler and
 * registers the flow with EventBus. onDestroy undoes both, drops the delegate and removes the flow
 * from the FlowManager model. Subclasses supply onStart and onTimeout, and restart re-arms the
 * timer. FlowManager must be initialised before any flow is built.
 */
package sk.nornero.callme.flows;

import android.content.ContentResolver;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import sk.nornero.callme.sessions.SessionModel;

public abstract class BaseFlow<D> {

    /**
     * 30 * 1000 ms, so a flow that is neither destroyed nor restarted gets onTimeout after 30
     * seconds.
     */
    private static final long TIMEOUT_DEFAULT = 30 * 1000;

    private WeakReference<D> mWeakRefDelegate = null;

    private Runnable mTimeoutRunner = new Runnable() {
        @Override
        public void run() {
            BaseFlow.this.onTimeout();
        }
    };

    protected BaseFlow() {
        // Runs from the constructor, before subclass fields are initialised, so a subclass
        // override that sets a field which has its own initializer would see that value
        // overwritten.
        onCreate();
    }

    protected BaseFlow(D delegate) {
        this();
        setDelegate(delegate);
    }

    protected void onCreate() {
        handler().postDelayed(mTimeoutRunner, getTimeout());
        EventBus.getDefault().register(this);
    }

    public synchronized void onDestroy() {
        if (mWeakRefDelegate != null) {
            mWeakRefDelegate.clear();
            mWeakRefDelegate = null;
        }
        handler().removeCallbacks(mTimeoutRunner);
        EventBus.getDefault().unregister(this);
        FlowManager.get().model().delete(this);
    }

    public abstract void onStart();

    protected abstract void onTimeout();

    public void setDelegate(@NonNull D delegate) {
        mWeakRefDelegate = new WeakReference<D>(delegate);
    }

    @Nullable
    public D getDelegate() {
        return mWeakRefDelegate != null ? mWeakRefDelegate.get() : null;
    }

    public void onEventMainThread(Object data) {

    }

    protected synchronized void restart() {
        handler().removeCallbacks(mTimeoutRunner);
        handler().postDelayed(mTimeoutRunner, getTimeout());
    }

    protected ContentResolver contentResolver() {
        return FlowManager.get().contentResolver();
    }

    protected SessionModel sessions() {
        return FlowManager.get().sessions();
    }

    protected Handler handler() {
        return FlowManager.get().handler();
    }

    protected long getTimeout() {
        return TIMEOUT_DEFAULT;
    }
}
