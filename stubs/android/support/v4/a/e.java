/*
 * Stand-in for the support library's Loader (short name e): holds the framework loader that does
 * the work.
 */
package android.support.v4.a;

import android.content.Loader;

public class e<D> {
    public final Loader<D> loader;

    protected e(Loader<D> loader) {
        this.loader = loader;
    }
}
