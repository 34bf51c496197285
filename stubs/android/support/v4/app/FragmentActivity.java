/*
 * Stand-in for the support library's FragmentActivity, under the member names that the project
 * calls: hands on to the framework's own fragment support.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager fragmentManager;

    /** Its FragmentManager. */
    public final FragmentManager c() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }
}
