/*
 * Stand-in for the support library's DialogFragment, under the member names that the project
 * calls: hands on to android.app.DialogFragment.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment {
    /** The arguments. */
    public Bundle p;

    /** Creates the Dialog. */
    public Dialog c() {
        return super.onCreateDialog(null);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return c();
    }

    /** Cancelable. */
    public final void b(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** Shows the dialog. */
    public final void a(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        p = args;
    }

    /** Sets the arguments. */
    public final void e(Bundle args) {
        setArguments(args);
    }

    public final FragmentActivity i() {
        return (FragmentActivity) getActivity();
    }

    /** Starts an activity. */
    public final void a(Intent intent) {
        startActivity(intent);
    }
}
