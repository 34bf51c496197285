/*
 * Stand-in for the support library's FragmentTransaction: hands on to
 * android.app.FragmentTransaction.
 */
package android.support.v4.app;

public final class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds the fragment into that container under that tag. */
    public FragmentTransaction a(int containerId, android.app.Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** Adds the fragment into the activity's content view. */
    public FragmentTransaction a(android.app.Fragment fragment) {
        transaction.add(android.R.id.content, fragment);
        return this;
    }

    /** Removes. */
    public FragmentTransaction b(android.app.Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** Hides. */
    public FragmentTransaction c(android.app.Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** Shows. */
    public FragmentTransaction d(android.app.Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** Commits. */
    public int b() {
        return transaction.commit();
    }
}
