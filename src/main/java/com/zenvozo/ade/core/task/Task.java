package com.zenvozo.ade.core.task;

import android.os.AsyncTask;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.dispose.IDisposable;

/**
 * Background work bound to a screen: onBackground runs off the main thread, onFinished on it,
 * and nothing is delivered once the screen's dispose helper has disposed the task.
 */
public abstract class Task<Params, Progress, Res> extends AsyncTask<Params, Progress, Res> implements IDisposable {
    private final DisposeHelper disposeHelper;
    private boolean disposed;

    public Task(DisposeHelper disposeHelper) {
        this.disposeHelper = disposeHelper;
        disposeHelper.register(this);
    }

    protected abstract Res onBackground(Params... params) throws InterruptedException;

    protected void onFinished(Res result) {
    }

    @Override
    protected final Res doInBackground(Params... params) {
        try {
            return onBackground(params);
        } catch (InterruptedException e) {
            // Interrupted by dispose(): AsyncTask then calls onCancelled, not onPostExecute.
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Res result) {
        disposeHelper.unregister(this);
        if (!disposed) {
            onFinished(result);
        }
    }

    @Override
    protected void onCancelled(Res result) {
        disposeHelper.unregister(this);
    }

    @Override
    public boolean isDispose() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        cancel(true);
    }
}
