/*
 * Subclass of HSounds that runs initializeAsync on a background executor instead of the calling
 * thread, so the listener is called from that background thread; getInstance_ builds a new
 * instance holding the given context on every call.
 */
package com.elritor.nightlight.helpers;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class HSounds_
    extends HSounds {

    private Context context_;
    private Object rootFragment_;

    private HSounds_(Context context) {
        context_ = context;
        init_();
    }

    private HSounds_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static HSounds_ getInstance_(Context context) {
        return new HSounds_(context);
    }

    public static HSounds_ getInstance_(Context context, Object rootFragment) {
        return new HSounds_(context, rootFragment);
    }

    private void init_() {
    }

    /**
     * Swaps in a new context for later use.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void initializeAsync(final Context ctx, final HSounds.ISounds listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    // Any exception from the load is passed to the default uncaught-exception
                    // handler rather than being lost on the worker thread.
                    HSounds_.super.initializeAsync(ctx, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
