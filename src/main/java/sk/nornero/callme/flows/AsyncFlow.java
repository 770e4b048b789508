/*
 * Runs a flow's work once in the background: onStart hands the stored input to an AsyncTask, which
 * calls onBackground off the main thread and then passes the input and result to onBackgroundDone
 * on the main thread.
 */
package sk.nornero.callme.flows;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class AsyncFlow<D, I, O> extends BaseFlow<D> {

    protected I mInput = null;
    /**
     * An AsyncTask can execute only once, so onStart may be called once per flow; a second call
     * throws IllegalStateException.
     */
    private AsyncTask<I, Void, O> mAsyncTask = new AsyncTask<I, Void, O>() {

        @Override
        protected O doInBackground(I... params) {
            return AsyncFlow.this.onBackground(params != null && params.length > 0 ? params[0] : null);
        }

        @Override
        protected void onPostExecute(O response) {
            AsyncFlow.this.onBackgroundDone(mInput, response);
        }
    };

    public AsyncFlow() {
    }

    public AsyncFlow(@NonNull I inputs) {
        this();
        mInput = inputs;
    }

    @Override
    public void onStart() {
        mAsyncTask.execute(mInput);
    }

    protected abstract O onBackground(@Nullable I inputs);

    protected void onBackgroundDone(@Nullable I input, @Nullable O output) {
    }

    @Override
    protected void onTimeout() {
        onDestroy();
    }
}
