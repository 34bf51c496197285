/*
 * Stand-in for the support library's LoaderManager (short name s) and its callbacks (s.a):
 * hands on to android.app.LoaderManager.
 */
package android.support.v4.app;

import android.content.Loader;
import android.os.Bundle;
import android.support.v4.a.e;

public final class s {
    /** The loader callbacks. */
    public interface a {
        /** Creates the loader. */
        e<?> g_();

        /** The data loaded. */
        void a(Object data);

        /** The loader reset. */
        void h_();
    }

    private final android.app.LoaderManager manager;

    s(android.app.LoaderManager manager) {
        this.manager = manager;
    }

    /** Starts the loader of those callbacks. */
    public void a(final a callbacks) {
        manager.initLoader(0, null, new android.app.LoaderManager.LoaderCallbacks<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                return (Loader<Object>) callbacks.g_().loader;
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object data) {
                callbacks.a(data);
            }

            @Override
            public void onLoaderReset(Loader<Object> loader) {
                callbacks.h_();
            }
        });
    }
}
