/*
 * Stand-in for the support library's Fragment, under the member names that the project calls:
 * hands on to android.app.Fragment. The hooks a(...), c(Bundle), f() and o() are called from the
 * framework's own lifecycle methods.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {
    /** The arguments. */
    public Bundle p;

    /** Creates the view. */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** Create. */
    public void a(Bundle savedInstanceState) {
    }

    /** Attach. */
    public void a(Context context) {
    }

    /** Activity created. */
    public void c(Bundle savedInstanceState) {
    }

    /** View destroyed. */
    public void f() {
    }

    /** Pause. */
    public void o() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return a(inflater, container);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        f();
    }

    @Override
    public final void onPause() {
        super.onPause();
        o();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        p = args;
    }

    public final FragmentActivity i() {
        return (FragmentActivity) getActivity();
    }

    public final Resources j() {
        return getResources();
    }

    /** The child FragmentManager. */
    public final FragmentManager k() {
        return new FragmentManager(getChildFragmentManager());
    }

    /** Is resumed. */
    public final boolean l() {
        return isResumed();
    }

    /** Its loader manager. */
    public final s m() {
        return new s(getLoaderManager());
    }

    /** Sets the arguments. */
    public final void e(Bundle args) {
        setArguments(args);
    }

    /** Starts an activity. */
    public final void a(Intent intent) {
        startActivity(intent);
    }
}
