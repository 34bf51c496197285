/*
 * Stand-in for the support library's ListFragment (short name r), under the member names that
 * the project calls: hands on to android.app.ListFragment.
 */
package android.support.v4.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class r extends android.app.ListFragment {
    /** Item click. */
    public void a(ListView list, int position, long id) {
    }

    /** Activity created. */
    public void c(Bundle savedInstanceState) {
    }

    /** Pause. */
    public void o() {
    }

    @Override
    public final void onListItemClick(ListView list, View view, int position, long id) {
        a(list, position, id);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public final void onPause() {
        super.onPause();
        o();
    }

    /** Empty text. */
    public final void a(CharSequence text) {
        setEmptyText(text);
    }

    /** Adapter. */
    public final void a(ListAdapter adapter) {
        setListAdapter(adapter);
    }

    /** List shown. */
    public final void a(boolean shown, boolean animate) {
        if (animate) {
            setListShown(shown);
        } else {
            setListShownNoAnimation(shown);
        }
    }

    /** Its ListView. */
    public final ListView c() {
        return getListView();
    }

    public final FragmentActivity i() {
        return (FragmentActivity) getActivity();
    }

    public final Resources j() {
        return getResources();
    }

    /** Is resumed. */
    public final boolean l() {
        return isResumed();
    }

    /** Its loader manager. */
    public final s m() {
        return new s(getLoaderManager());
    }
}
