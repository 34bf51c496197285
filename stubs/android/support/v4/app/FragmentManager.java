/*
 * Stand-in for the support library's FragmentManager: hands on to android.app.FragmentManager.
 */
package android.support.v4.app;

public final class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** The fragment in that container. */
    public android.app.Fragment a(int containerId) {
        return manager.findFragmentById(containerId);
    }

    /** The fragment with that tag. */
    public Fragment a(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }
}
